// Stand-in for the host test tool: a telegram (frame or message octets) seen on the link.
// Direction 1 is from the controlling station, 2 from the controlled station.
package DE.realthoughts.comprotware.testtool;

public class jCPlibDTTelegram
{
public int Direction;
private final int[] Octets;

public jCPlibDTTelegram(int direction, int[] octets)
{
Direction = direction;
Octets = new int[octets.length];
for (int i = 0; i < octets.length; i++) Octets[i] = octets[i] & 0xFF;
}

public int len()
{
return Octets.length;
}

/** A copy of the octets, so a UEC may write over it. */
public int[] asIntArray()
{
return Octets.clone();
}
}
