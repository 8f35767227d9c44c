/*
 * Feeds IEC 60870-5-103 frames to the party-line slaves UEC and checks which frames it answers,
 * and how, from the lines it reports as sent. setUp selects the 103 protocol and disables the
 * host's link layer engine, which is the condition under which the UEC answers at all.
 */
import static org.junit.Assert.assertEquals;

import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;

import org.junit.Before;
import org.junit.Test;

public class PartylineSlavesTest
{
UECV3_SIec103_PartylineSlaves uec;

@Before
public void setUp()
{
Host.reset();
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_103;
CPTTGui.Parameters.DisableLinkLayerEngine = true;
uec = new UECV3_SIec103_PartylineSlaves();
}

static String sent(String out)
{
StringBuilder sb = new StringBuilder();
// Keeps only the lines starting with "Sent: " or "Link Layer", each ended by a newline; splitting
// on \r?\n gives the same result for either line ending.
for (String line : out.split("\r?\n")) if (line.startsWith("Sent: ") || line.startsWith("Link Layer")) sb.append(line).append('\n');
return sb.toString();
}

@Test
public void requestsFromTheControllingStationAreAnswered() throws Exception
{
// Each reply follows its request in order; the class 2 reply's checksum is 0x09 + 0x05 = 0x0E, by
// the same rule as the class 1 reply.
assertEquals("Sent: E5\n"              // reset of remote link
    + "Sent: 10 09 F7 00 16\n"             // request class 1 data, checksum (0x09 + 0xF7) % 256
    + "Sent: 10 09 05 0E 16\n"             // request class 2 data
    + "Sent: E5\n",                        // variable frame, send/confirm user data
    sent(Host.run(uec, "F 1 10 40 05 45 16", "F 1 10 4A F7 41 16", "F 1 10 4B 05 50 16",
                       "F 1 68 09 09 68 53 05 06 81 08 05 FF 00 00 00 16")));
}

@Test
public void otherFramesAreNotAnswered() throws Exception
{
assertEquals("", sent(Host.run(uec,
    "F 2 10 4A F7 41 16",                                   // from the controlled station
    "F 1 10 49 05 4E 16",                                   // request status of link (function 9)
    "F 1 68 09 09 68 54 05 06 81 08 05 FF 00 00 00 16",     // variable frame, function 4
    "F 1 68 09 08 68 53 05 06 81 08 05 FF 00 00 00 16",     // lengths differ
    "F 1 10 4A F7 41 00",                                   // no end octet
    "M 2 10 4A F7 41 16", "")));
// With the engine enabled, a received frame only yields the note; under IEC 101 the UEC prints
// nothing at all.
CPTTGui.Parameters.DisableLinkLayerEngine = false;
assertEquals("Link Layer Engine is not disabled; Received Frames ignored\n", sent(Host.run(uec, "F 1 10 4A F7 41 16")));
CPTTGui.Parameters.Protocol = jCPComprot.IEC60870_5_101;
assertEquals("", Host.run(uec, "F 1 10 4A F7 41 16"));
}
}
