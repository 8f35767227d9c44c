/*
 * Starts the runner in a separate JVM on the test class path and writes a script to its standard
 * input. It then compares everything the runner printed, standard error included, with the
 * expected text once carriage returns are removed.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/** The runner as a user starts it: a process reading its script from standard input. */
public class RunnerTest
{
static String runner(String script, String... args) throws Exception
{
// Four fixed words come before the caller's options and class name: this JVM's java launcher, -cp,
// the current class path and the runner's class.
String[] command = new String[args.length + 4];
command[0] = System.getProperty("java.home") + "/bin/java";
command[1] = "-cp";
command[2] = System.getProperty("java.class.path");
command[3] = "DE.realthoughts.comprotware.testtool.CPTTGui";
System.arraycopy(args, 0, command, 4, args.length);
Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
// Closing the stream ends the script, so the runner's read loop stops, calls Finish and exits;
// without the close, the read below would wait forever.
try (OutputStream in = p.getOutputStream()) { in.write(script.getBytes("UTF-8")); }
ByteArrayOutputStream out = new ByteArrayOutputStream();
// The output is read to its end before waitFor, so the child cannot stall on a full pipe.
try (InputStream s = p.getInputStream()) { for (int b; (b = s.read()) >= 0; ) out.write(b); }
assertEquals(0, p.waitFor());
return out.toString("UTF-8").replace("\r", "");
}

@Test
public void simpleTestDissectsAnIec104IFrame() throws Exception
{
assertEquals("UECV3_SimpleTest instantiated\n"
    + "UECV3_SimpleTest restarted\n"
    + "Loop(): Frames/Messages received by UEC:\n"
    + "  Frame from controlling: 68 0E 00 00 00 00 01 01 03 00 05 00 0A 00 00 01\n"
    + "      IEC 101o4 Dissect: I-format APDU, 16 octets: 68 0E 00 00 00 00 01 01 03 00 05 00 0A 00 00 01\n"
    + "      IEC 101o4 ASDU from Frame: TypeId 1, VSQ 1, COT 3, CA 5, IOA 10\n"
    + "UECV3_SimpleTest finished\n",
    runner("F 1 68 0E 00 00 00 00 01 01 03 00 05 00 0A 00 00 01\n", "UECV3_SimpleTest"));
}

@Test
public void vsqCountsObjectsAndTheRunnerReportsADivisionByZero() throws Exception
{
// The comment line is skipped, and the exception on the second data line is caught and printed, so
// the third line still runs.
assertEquals("EvaluatedValue: 3\n"
    + "Exception: java.lang.ArithmeticException: / by zero\n"
    + "EvaluatedValue: 2\n",
    runner("10 4 3\n# factor 0\n10 4 0\n5 1 4 1\n", "VSQ"));
}
}
