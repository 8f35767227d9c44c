import DE.realthoughts.comprotware.testtool.CPTTEngUserV2MessageIECASDU;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Example: IEC 60870-5-101/104 file transfer between two CPUECIec101n4Filetransfer engines in one
 * process. It does the host's part: it calls both engines' Loop in turn, delivers each ASDU one side
 * sends to the other (Direction 1 from the controlling side, 2 from the controlled side) and sets
 * the host's controlling/controlled setting for the side whose Loop runs.
 *
 *   java -cp target/classes FiletransferExample SOURCEFILE TARGETFILE
 */
public class FiletransferExample
{
static final int COMMONADDRESS = 1;
static final int INFOOBJADDRESS = 1000;
static final int IECFILENAME = 7;
static final int SEGMENTS_PER_SECTION = 4;
static final int SEGMENTLENGTH = 200;

static final Deque<jCPlibTDMessage> ToControlling = new ArrayDeque<jCPlibTDMessage>();
static final Deque<jCPlibTDMessage> ToControlled = new ArrayDeque<jCPlibTDMessage>();

public static void main(String[] args) throws Exception
{
if (args.length != 2)
  {
  System.err.println("usage: FiletransferExample SOURCEFILE TARGETFILE");
  System.exit(2);
  }
// The controlling side reads the file it receives into, so it must exist.
new File(args[1]).createNewFile();
CPUECIec101n4Filetransfer controlled = new CPUECIec101n4Filetransfer();
CPUECIec101n4Filetransfer controlling = new CPUECIec101n4Filetransfer();
if (controlled.setup(COMMONADDRESS, INFOOBJADDRESS, IECFILENAME, SEGMENTS_PER_SECTION, SEGMENTLENGTH, args[0], false) != CPUECIec101n4Filetransfer.OK
    || controlling.setup(COMMONADDRESS, INFOOBJADDRESS, IECFILENAME, SEGMENTS_PER_SECTION, SEGMENTLENGTH, args[1], true) != CPUECIec101n4Filetransfer.OK)
  {
  System.out.println("Controlled: " + controlled.Statusline + ", controlling: " + controlling.Statusline);
  System.exit(1);
  }
connect(controlling, controlled);
controlling.sendSelectFile();
pump(controlling, controlled);
controlling.sendCallDirectory();
pump(controlling, controlled);
}

/** Starts both engines and lets each side's sent ASDUs go to the other side. */
public static void connect(CPUECIec101n4Filetransfer controlling, CPUECIec101n4Filetransfer controlled)
{
ToControlling.clear();
ToControlled.clear();
CPTTEngUserV2Support.ApplLayerSink = message ->
  {
  if (CPTTGui.Parameters.Controlling) ToControlled.add(new jCPlibTDMessage(1, message.asIntArray()));
  else                                ToControlling.add(new jCPlibTDMessage(2, message.asIntArray()));
  };
controlling.Restart();
controlled.Restart();
step(controlling, controlled);
}

/** Runs both sides until no message is left and both are idle again. */
public static void pump(CPUECIec101n4Filetransfer controlling, CPUECIec101n4Filetransfer controlled)
{
for (int round = 0; step(controlling, controlled) || controlling.Machinestate != 1 || controlled.Machinestate != 1; round++)
  if (round > 100000) throw new IllegalStateException("The transfer does not end");
}

/**
 * One Loop of each side, each with the oldest message sent to it; true when one was delivered.
 * The controlling side runs last, so what its engine is asked to send between steps goes out
 * from the controlling side.
 */
public static boolean step(CPUECIec101n4Filetransfer controlling, CPUECIec101n4Filetransfer controlled)
{
boolean delivered = loop(controlled, false);
return loop(controlling, true) || delivered;
}

private static boolean loop(CPUECIec101n4Filetransfer engine, boolean controllingSide)
{
String side = controllingSide ? "Controlling" : "Controlled";
CPTTGui.Parameters.Controlling = controllingSide;
jCPlibTDMessage message = (controllingSide ? ToControlling : ToControlled).poll();
int counter = engine.StatuslineRunningCounter;
engine.Loop(message);
if (engine.StatuslineRunningCounter != counter) System.out.println(side + ": " + engine.Statusline);
CPTTEngUserV2MessageIECASDU asdu = message == null ? null : CPTTEngUserV2MessageIECASDU.getInstanceFromMessage(message);
if (asdu != null && asdu.getTypeIdent() == 126)
  {
  int[] io = asdu.getIOBuffer();
  System.out.println(side + ": directory: file " + (io[0] + 256 * io[1]) + ", "
                     + (io[2] + 256 * io[3] + 65536 * io[4]) + " bytes");
  }
return message != null;
}
}
