/*
 * Checks file transfer between two engines that are joined through the example's connect, pump and
 * step, which deliver each side's ASDUs to the other. Each test writes a source file in a
 * temporary folder, sets up the controlled side on it and the controlling side on an empty target,
 * then starts a select or directory call and pumps until both sides are idle. The printed status
 * lines and the target's bytes are compared with what is expected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Two engines joined by the example, as its main joins them. */
public class FiletransferTest
{
@Rule
public TemporaryFolder folder = new TemporaryFolder();

/**
 * Both engines are reused across the setup calls within a test; connect clears the queues and
 * restarts them each time.
 */
CPUECIec101n4Filetransfer controlling = new CPUECIec101n4Filetransfer();
CPUECIec101n4Filetransfer controlled = new CPUECIec101n4Filetransfer();
File source, target;

@Before
public void setUp() throws Exception
{
Host.reset();
source = new File(folder.getRoot(), "source.bin");
target = folder.newFile("target.bin");
}

/** Sets up both sides on a source file of length bytes, all values from 0 to 0xFF. */
void setup(int length, int segmentsPerSection, int segmentlength) throws Exception
{
byte[] data = new byte[length];
// For example, i = 1 gives 7, and i = 37 gives 259, which is 3 as a byte; adding i / 256 shifts
// the pattern for each block of 256.
for (int i = 0; i < length; i++) data[i] = (byte) (i * 7 + i / 256);
Files.write(source.toPath(), data);
assertEquals(CPUECIec101n4Filetransfer.OK, controlled.setup(1, 1000, 7, segmentsPerSection, segmentlength, source.getPath(), false));
assertEquals(CPUECIec101n4Filetransfer.OK, controlling.setup(1, 1000, 7, segmentsPerSection, segmentlength, target.getPath(), true));
FiletransferExample.connect(controlling, controlled);
}

/** Runs both sides until they are idle and returns what they printed. */
String pump() throws Exception
{
// pump ends once no message is left and both Machinestates are 1, or throws after 100000 rounds.
return Host.printed(() -> { FiletransferExample.pump(controlling, controlled); return null; });
}

void assertTransferred(String out) throws Exception
{
assertFalse(out, out.contains("Bad"));
assertFalse(out, out.contains("Expected != received"));
assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
}

@Test
public void fileIsSentOverSeveralSections() throws Exception
{
// 1050 bytes at 100 per segment give 10 full segments and one of 50, the 11 segments that the
// status lines report.
setup(1050, 3, 100);
controlling.sendSelectFile();
String out = pump();
assertTrue(out, out.contains("Controlled: 1050 of 1050 bytes/11 of 11 segments sent\n"
                           + "Controlling: 1050 of 1050 bytes/11 of 11 segments received\n"));
assertTransferred(out);
}

@Test
public void fileOfWholeSegmentsIsCompleted() throws Exception
{
// 480 bytes fill exactly two segments of 240, and 720 fill three; the second setup reruns the same
// engines on a new file.
setup(480, 2, 240);
controlling.sendSelectFile();
assertTransferred(pump());
setup(720, 2, 240);
controlling.sendSelectFile();
assertTransferred(pump());
}

@Test
public void interruptDuringSendingDeactivatesBothSides() throws Exception
{
setup(2000, 4, 100);
controlling.sendSelectFile();
// Steps until the controlled side reaches Machinestate 201, with at most 100 steps, then one more
// step before the interrupt is requested.
for (int i = 0; controlled.Machinestate != 201 && i < 100; i++) FiletransferExample.step(controlling, controlled);
FiletransferExample.step(controlling, controlled);
controlled.interruptTransfer();
String out = pump();
assertTrue(out, out.contains("Controlling: Deactivation received\n"));
assertTrue(out, out.contains("Controlled: Deactivation sent (Quick)\n"));
// The full length never appearing shows the interrupt came before the last segment.
assertFalse(out, out.contains("2000 of 2000"));
assertEquals(1, controlling.Machinestate);
assertEquals(1, controlled.Machinestate);
}

@Test
public void callDirectoryIsAnsweredWithTheFileLength() throws Exception
{
setup(70000, 15, 200);
controlling.sendCallDirectory();
// 70000 is 0x011170, so the example reads io[2] = 0x70, io[3] = 0x11 and io[4] = 1: 112 + 4352 +
// 65536.
assertEquals("Controlling: directory: file 7, 70000 bytes\n", pump());
}

@Test
public void setupRefusesAMissingOrTooLargeFile() throws Exception
{
// The path is never created in the folder, so the file cannot be opened.
assertEquals(CPUECIec101n4Filetransfer.CANNOT_OPEN_FILE,
             controlled.setup(1, 1000, 7, 1, 1, new File(folder.getRoot(), "missing").getPath(), false));
assertEquals("Cannot read file", controlled.Statusline);
assertFalse(controlled.isFilebufferSet());
Files.write(source.toPath(), new byte[256]);
// With one segment of one byte per section, a 256-byte file is refused, and no buffer is kept
// after either failure.
assertEquals(CPUECIec101n4Filetransfer.TOO_LARGE, controlled.setup(1, 1000, 7, 1, 1, source.getPath(), false));
assertEquals("File too large", controlled.Statusline);
assertFalse(controlled.isFilebufferSet());
}
}
