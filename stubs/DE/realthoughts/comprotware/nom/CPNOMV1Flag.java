// Stand-in for the host test tool: the flags of a normalised object message (NOM).
package DE.realthoughts.comprotware.nom;

public class CPNOMV1Flag
{
public static final int IV_INVALID = 1;

public int iv;
public boolean ol1aav;
public boolean ol2aav;
public boolean ol3aav;
}
