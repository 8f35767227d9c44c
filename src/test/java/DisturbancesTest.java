/*
 * Drives the IEC 60870-5-103 disturbance data UEC through the host's script step, one line at a
 * time, and compares what it sends and reports. setUp resets the host, selects IEC 103 and
 * restarts a new UEC, so each test starts from an empty transfer. The helpers build the
 * monitor-direction lines with varying fields, and log keeps only the sent, good, error, abort and
 * requesting lines, so that loop traces do not affect the comparison.
 */
import static org.junit.Assert.assertEquals;

import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;

import org.junit.Before;
import org.junit.Test;

/** CA 1, FUN 0x80, FAN 0x1234; every order goes out when the next message arrives. */
public class DisturbancesTest
{
/**
 * Fixed script lines, already in the form CPTTGui.step takes.
 */
static final String PREPARED  = "M 2 17 01 1F 01 80 00 34 12 00 00 00 00 00";       // type 23
static final String NEXT      = "M 2 08 81 0A 01 80 00 00";                         // any message
static final String READY     = "M 2 1A 81 1F 01 80 00 00 00 34 12 00 00 02 0A 00 00 00 00 00 00 00"; // 26: NOC 2, NOE 10
static final String TAGSREADY = "M 2 1C 81 1F 01 80 00 00 00 34 12";                // 28

UECV3_MIec103_Disturbances uec;

@Before
public void setUp() throws Exception
{
Host.reset();
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_103;
uec = new UECV3_MIec103_Disturbances();
Host.run(uec, "restart");
}

/**
 * Fills in two fields as two hex digits, for example end(38, 0) gives "... 80 00 26 00 34 12 00".
 */
static String end(int too, int acc)
{
return String.format("M 2 1F 81 1F 01 80 00 %02X 00 34 12 %02X", too, acc);
}

static String channelReady(int acc)
{
return String.format("M 2 1B 81 1F 01 80 00 00 00 34 12 %02X 00 00 00 00 00 00 00 00 00 00 00 00", acc);
}

/**
 * For example, values(1, 2) gives "... 34 12 01 02 02 00 10 00 20 00".
 */
static String values(int acc, int first)
{
return String.format("M 2 1E 81 1F 01 80 00 00 00 34 12 %02X 02 %02X 00 10 00 20 00", acc, first);
}

/** The lines the UEC prints and sends, less its loop traces. */
static String log(String out)
{
StringBuilder sb = new StringBuilder();
// Splitting on an optional \r lets the check work with either line ending.
for (String line : out.split("\r?\n"))
  if (line.startsWith("Sent: ") || line.startsWith("GOOD") || line.startsWith("*ERROR*") || line.contains("abort")
      || line.startsWith("Requesting")) sb.append(line).append('\n');
return sb.toString();
}

@Test
public void wholeDataSetIsFetched() throws Exception
{
// Each reply is followed by NEXT, because the UEC's next order only goes out when the next message
// comes in; without it, the final order would be missing from the log.
assertEquals("Sent: 18 81 1F 01 80 00 01 00 34 12 00\n"
    + "Requesting Data Set : CA 1, FAN 4660 ...\n"
    + "Sent: 18 81 1F 01 80 00 02 01 34 12 00\n"
    + "Sent: 18 81 1F 01 80 00 10 01 34 12 00\n"
    + "GOOD: Number of tags  max.expected = 10, received = 2\n"
    + "Sent: 19 81 1F 01 80 00 44 01 34 12 00\n"
    + "Sent: 18 81 1F 01 80 00 08 01 34 12 01\n"
    + "GOOD: Number of elements  expected = 0, received = 0\n"
    + "GOOD: Number of elements  expected = 2, received = 2\n"
    + "Sent: 19 81 1F 01 80 00 42 01 34 12 01\n"
    + "Sent: 18 81 1F 01 80 00 08 01 34 12 02\n"
    + "GOOD: Number of elements  expected = 0, received = 0\n"
    + "Sent: 19 81 1F 01 80 00 42 01 34 12 02\n"
    + "GOOD: Number of channels  expected = 2, received = 2\n"
    + "Sent: 19 81 1F 01 80 00 40 01 34 12 00\n",
    log(Host.run(uec, PREPARED, NEXT, READY, NEXT, TAGSREADY, NEXT,
        "M 2 1D 81 1F 01 80 00 34 12 02 05 00 01 01 02 02 02 01",      // tags at TAP 5
        "M 2 1D 81 1F 01 80 00 34 12 01 07 00 03 01 02",                // a tag at TAP 7
        end(38, 0), NEXT,
        channelReady(1), NEXT, values(1, 0), values(1, 2), end(35, 1), NEXT,
        channelReady(2), NEXT, values(2, 0), end(35, 2), NEXT,
        end(32, 0), NEXT, NEXT)));
}

@Test
public void ordersAlsoGoOutOnAnIdleCall() throws Exception
{
// Empty script lines are idle calls, and as the expected sends show, they release the waiting
// orders just as a message does.
assertEquals("Sent: 18 81 1F 01 80 00 01 00 34 12 00\n"
    + "Requesting Data Set : CA 1, FAN 4660 ...\n"
    + "Sent: 18 81 1F 01 80 00 02 01 34 12 00\n",
    log(Host.run(uec, "", PREPARED, "", "", READY, "")));
}

@Test
public void identificationMessageAndAbortionEndTheTransfer() throws Exception
{
// The first run stops at the identification message; the second shows that READY after the abort
// end brings no further send.
assertEquals("TYP_M_IDENTIFICATION_MESSAGE received; abort\n",
    log(Host.run(uec, PREPARED, "M 2 05 81 04 01 80 03 02 00 00 00 00 00 00 00 00 00 00 00 00", NEXT)));
assertEquals("Sent: 18 81 1F 01 80 00 01 00 34 12 00\n"
    + "Requesting Data Set : CA 1, FAN 4660 ...\n"
    + "*ERROR*: TYP_M_END_OF_TRANSMISSION, TOO = \"abortion of disturbance data\" received; abort\n",
    log(Host.run(uec, PREPARED, NEXT, end(3, 0), READY, NEXT)));
}

@Test
public void wrongFanIsReportedAndWaitedPast() throws Exception
{
// replace changes the one FAN field of READY to 0x1235, which is reported as an error, and the
// correct READY that follows is then accepted.
assertEquals("Sent: 18 81 1F 01 80 00 01 00 34 12 00\n"
    + "Requesting Data Set : CA 1, FAN 4660 ...\n"
    + "*ERROR*: Bad FAN\n"
    + "Sent: 18 81 1F 01 80 00 02 01 34 12 00\n",
    log(Host.run(uec, PREPARED, NEXT, READY.replace("34 12", "35 12"), READY, NEXT)));
}

@Test
public void onlyIec103WithTheLinkUpIsWorkedOn() throws Exception
{
// Only the last run is checked: a PREPARED taken under IEC 104 or while the link was down would
// have made the UEC send its first order when NEXT came, and the same line with its 2 changed to 1
// by substring(4) is ignored as well.
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_104;
Host.run(uec, PREPARED);
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_103;
Host.run(uec, "link down", PREPARED, "link up");
assertEquals("", log(Host.run(uec, NEXT, "M 1 " + PREPARED.substring(4), NEXT)));
}
}
