/*
 * Feeds I-frames to the V1 sequence number checker and compares what it prints: one line for each
 * gap in either direction's send sequence numbers, and on restart the lost totals per direction.
 * setUp turns listening on and restarts the UEC.
 */
import static org.junit.Assert.assertEquals;

import DE.realthoughts.comprotware.testtool.CPTTGui;

import org.junit.Before;
import org.junit.Test;

public class SeqNoTest
{
UECV1_TestIEC104SeqNo uec;

@Before
public void setUp() throws Exception
{
Host.reset();
CPTTGui.Parameters.Listening = true;
uec = new UECV1_TestIEC104SeqNo();
uec.Restart();
}

/** An I-frame with send sequence number ssn, carrying a single point ASDU. */
static String iFrame(int direction, int ssn)
{
// The 15-bit number is shifted left by one across two control octets, with bit 0 left clear to
// mark an I-frame. For ssn 300, (300 << 1) & 0xFF = 0x58 and 300 >> 7 = 2, which gives "58 02".
return String.format("F %d 68 0E %02X %02X 00 00 01 01 03 00 05 00 0A 00 00 01", direction, (ssn << 1) & 0xFF, ssn >> 7);
}

@Test
public void gapsAreReportedAndRestartSumsTheLostMessages() throws Exception
{
assertEquals("", Host.run(uec, iFrame(1, 0), iFrame(1, 1), iFrame(2, 7), iFrame(2, 8), iFrame(1, 2)));
// After 2, SSN 4 skips 3 (1 lost); after 8, SSN 12 skips 9-11 (3 lost); after 4, SSN 10 skips 5-9
// (5 lost).
assertEquals("UECV1_TestIEC104SeqNo: Message with SSN=3 from Controlling expected (1 message(s) lost)\n"
    + "UECV1_TestIEC104SeqNo: Message with SSN=9 from Controlled expected (3 message(s) lost)\n"
    + "UECV1_TestIEC104SeqNo: Message with SSN=5 from Controlling expected (5 message(s) lost)\n",
    Host.run(uec, iFrame(1, 4), iFrame(2, 12), iFrame(1, 10)).replace("\r", ""));
// Controlling lost 1 + 5 = 6; the totals are then cleared, so the next restart reports no losses.
assertEquals("UECV1_TestIEC104SeqNo: 6 message(s) lost from Controlling, 3 lost from Controlled\n"
    + "UECV1_TestIEC104SeqNo: Restarted\n", Host.run(uec, "restart").replace("\r", ""));
assertEquals("UECV1_TestIEC104SeqNo: Restarted\n", Host.run(uec, "restart").replace("\r", ""));
}

@Test
public void sequenceNumbersWrapAt32768() throws Exception
{
// 32767 followed by 0 is no gap, because the numbers wrap at 2^15.
assertEquals("", Host.run(uec, iFrame(2, 32766), iFrame(2, 32767), iFrame(2, 0), iFrame(2, 1)));
assertEquals("UECV1_TestIEC104SeqNo: Message with SSN=2 from Controlled expected (1 message(s) lost)\n",
    Host.run(uec, iFrame(2, 3)).replace("\r", ""));
}

@Test
public void framesThatAreNotSupervisedAreIgnored() throws Exception
{
// S- and U-frames, a frame that is no I-frame, and idle calls
Host.run(uec, iFrame(1, 1), "F 1 68 04 01 00 08 00", "F 1 68 04 43 00 00 00", "",
              "F 1 68 0E 03 00 00 00 01 01 03 00 05 00 0A 00 00 01", "F 1 10 4B 05 50 16");
// while the link is down or the host is not listening
Host.run(uec, "link down", iFrame(1, 5), "link up");
CPTTGui.Parameters.Listening = false;
Host.run(uec, iFrame(1, 9));
CPTTGui.Parameters.Listening = true;
// 2 and 3 follow 1 without a gap, so none of the frames above changed the expected number.
assertEquals("", Host.run(uec, iFrame(1, 2), iFrame(1, 3)));
assertEquals("UECV1_TestIEC104SeqNo: Restarted\n", Host.run(uec, "restart").replace("\r", ""));
}
}
