/*
 * Checks the lines the simple test UEC prints for each received frame or message. These are a hex
 * dump, the frame's dissection and, only under IEC 101 or 104, the ASDU fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;

import org.junit.Before;
import org.junit.Test;

public class SimpleTestUecTest
{
UECV3_SimpleTest uec;

@Before
public void setUp()
{
Host.reset();
uec = new UECV3_SimpleTest();
}

@Test
public void messagePrintsItsAsduFieldsAndIoBufferInHex() throws Exception
{
// The fields are little-endian: type 0x0D = 13, COT 0x14 = 20, CA 05 01 = 261, IOA 0A 00 01 =
// 65546; the four octets left over are the IO buffer.
assertEquals("Loop(): Frames/Messages received by UEC:\n"
    + "  Message from controlled: 0D 01 14 00 05 01 0A 00 01 E8 03 00 00\n"
    + "      IEC 101o4 ASDU from Message: TypeId 13, VSQ 1, COT 20, CA 261, IOA 65546, IOBuffer: 0xe8 0x03 0x00 0x00\n",
    Host.run(uec, "M 2 0D 01 14 00 05 01 0A 00 01 E8 03 00 00").replace("\r", ""));
}

@Test
public void iec101VariableFrameAsduStartsAtOctetSix() throws Exception
{
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_101;
// 18 octets = length 0x0D + 6, so checksum 7B and end octet 16 are dropped, and the ASDU starts
// after control 08 and address 05.
String out = Host.run(uec, "F 1 68 0D 0D 68 08 05 01 01 03 00 05 00 0A 00 00 01 7B 16");
assertTrue(out, out.contains("IEC 101o4 Dissect: Variable length frame, 18 octets: 68 0D 0D 68 08 05 01 01 03 00 05 00 0A 00 00 01 7B 16"));
assertTrue(out, out.contains("IEC 101o4 ASDU from Frame: TypeId 1, VSQ 1, COT 3, CA 5, IOA 10"));
}

@Test
public void otherProtocolsAreDissectedWithoutAsduFields() throws Exception
{
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_103;
String out = Host.run(uec, "F 1 10 4B 05 50 16", "M 2 05 81 04 01 80 03");
assertTrue(out, out.contains("IEC 101o4 Dissect: Fixed length frame, 5 octets: 10 4B 05 50 16"));
assertTrue(out, !out.contains("ASDU"));
}
}
