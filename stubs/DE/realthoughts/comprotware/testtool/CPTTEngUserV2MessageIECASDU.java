// Stand-in for the host test tool: an IEC 60870-5-101/104 ASDU with the IEC 104 header layout:
// type (1 octet), VSQ (1), COT (2: cause, originator), CA (2), IOA (3), then the IO buffer.
// copy and cat work on the IO buffer; len and asIntArray give the whole ASDU.
package DE.realthoughts.comprotware.testtool;

public class CPTTEngUserV2MessageIECASDU extends CPTTEngUserV2Message
{
private static final int HEADERLENGTH = 9;

private int TypeIdent;
private int VSQ;
private int COT;
private int Originator;
private int CA;
private int IOA;

public void setTypeIdent(int typeIdent) { TypeIdent = typeIdent & 0xFF; }
public void setVSQ(int vsq)             { VSQ = vsq & 0xFF; }
public void setCOT(int cot, int originator) { COT = cot & 0xFF; Originator = originator & 0xFF; }
public void setCA(int ca)               { CA = ca & 0xFFFF; }
public void setIOA(int ioa)             { IOA = ioa & 0xFFFFFF; }

public int getTypeIdent() { return TypeIdent; }
public int getVSQ()       { return VSQ; }
public int getCOT()       { return COT; }
public int getCA()        { return CA; }
public int getIOA()       { return IOA; }

public int getIOBufferlength() { return Length; }
public int[] getIOBuffer()     { return super.asIntArray(); }

public int len()
{
return HEADERLENGTH + Length;
}

public int[] asIntArray()
{
int[] asdu = new int[len()];
int[] header = { TypeIdent, VSQ, COT, Originator, CA & 0xFF, CA >> 8,
                 IOA & 0xFF, (IOA >> 8) & 0xFF, IOA >> 16 };
System.arraycopy(header, 0, asdu, 0, HEADERLENGTH);
System.arraycopy(Buffer, 0, asdu, HEADERLENGTH, Length);
return asdu;
}

/** Parses the octets of a message, which are an ASDU. */
public static CPTTEngUserV2MessageIECASDU getInstanceFromMessage(jCPlibTDMessage message)
{
return parse(message.asIntArray(), 0, message.len());
}

/**
 * Parses the ASDU inside a frame. It starts at octet 6 both in an IEC 104 APDU (68 L c1 c2 c3 c4)
 * and in an IEC 101 variable frame (68 L L 68 C A), where checksum and end octet are dropped.
 */
public static CPTTEngUserV2MessageIECASDU getInstanceFromFrame(jCPlibTDMessage frame)
{
int[] octets = frame.asIntArray();
int end = octets.length;
if (end >= 8 && octets[3] == 0x68 && end == octets[1] + 6) end -= 2;
return parse(octets, 6, end);
}

private static CPTTEngUserV2MessageIECASDU parse(int[] octets, int start, int end)
{
int[] h = new int[HEADERLENGTH];
for (int i = 0; i < HEADERLENGTH && start + i < end; i++) h[i] = octets[start + i];
CPTTEngUserV2MessageIECASDU asdu = new CPTTEngUserV2MessageIECASDU();
asdu.setTypeIdent(h[0]);
asdu.setVSQ(h[1]);
asdu.setCOT(h[2], h[3]);
asdu.setCA(h[4] + (h[5] << 8));
asdu.setIOA(h[6] + (h[7] << 8) + (h[8] << 16));
for (int i = start + HEADERLENGTH; i < end; i++) asdu.cat(octets[i]);
return asdu;
}
}
