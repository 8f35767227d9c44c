// Stand-in for the host test tool: the protocol codes, numbered after the part of IEC 60870-5.
package DE.realthoughts.comprotware.testtool;

public class jCPComprot
{
public static final int IEC60870_5_101 = 101;
public static final int IEC60870_5_103 = 103;
public static final int IEC60870_5_104 = 104;
}
