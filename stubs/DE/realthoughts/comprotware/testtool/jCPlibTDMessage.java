// Stand-in for the host test tool: a frame or message handed to a V3 UEC, with the NOMs the
// host decoded from it.
package DE.realthoughts.comprotware.testtool;

import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import java.util.Vector;

public class jCPlibTDMessage extends jCPlibDTTelegram
{
public Vector<CPNOMV1Message> Nomlist = new Vector<CPNOMV1Message>();

public jCPlibTDMessage(int direction, int[] octets)
{
super(direction, octets);
}
}
