// Stand-in for the host test tool. It holds the host's state (Parameters) and communication
// library (CPlib), and its main is the runner that does the host's part for one UEC:
//   java -cp target/classes DE.realthoughts.comprotware.testtool.CPTTGui [options] CLASS < script
// Options: -protocol 101|103|104, -listening, -nocalluec, -nolinklayerengine, -speech FILE.
// It creates CLASS (a V3 UEC, a V1 UEC or a noise buffer element), calls Restart, makes one call
// per script line and calls Finish at end of input. Script lines (hex octets; dir 1 = from the
// controlling station, 2 = from the controlled station):
//   F dir octets...   a frame             M dir octets...   a message (ASDU octets)
//   N dir device object type variation function value [invalid]   a message carrying one NOM
//   (empty line)      an idle call        link up | link down | restart | # comment
//   length offset factor [IC]             for a noise buffer element
package DE.realthoughts.comprotware.testtool;

import DE.realthoughts.comprotware.noise.CPNoiseV1BufferDescr;
import DE.realthoughts.comprotware.noise.CPNoiseV1BufferElement;
import DE.realthoughts.comprotware.nom.CPNOMV1Flag;
import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CPTTGui
{
/** The host's state; the support classes read it. */
public static class Parameters
{
public static int     Protocol               = jCPComprot.IEC60870_5_104;
public static boolean DisableLinkLayerEngine = false;
public static boolean LinkUp                 = true;
public static boolean Listening              = false;
public static boolean Controlling            = true;
public static boolean CallUECEnabled         = true;
public static boolean Operating              = false;
}

/** The host's communication library. */
public static class CPlib
{
/** Hands a frame to the link: here it prints its first length octets. */
public static void sendMessage(int level, int port, int msgId, int length, int[] data)
{
System.out.println("Sent: " + hex(length, data));
}

/** Describes a frame in one line: its kind, found from its octets, and a hex dump. */
public static CPTTFormattedCleartext[] dissect(int len, int[] data)
{
String kind = "Frame";
if (len >= 8 && data[0] == 0x68 && data[3] == 0x68) kind = "Variable length frame";
else if (len >= 6 && data[0] == 0x68)
  kind = (data[2] & 1) == 0 ? "I-format APDU" : (data[2] & 3) == 1 ? "S-format APDU" : "U-format APDU";
else if (len == 5 && data[0] == 0x10) kind = "Fixed length frame";
else if (len == 1 && data[0] == 0xE5) kind = "Single character";
return new CPTTFormattedCleartext[] { new CPTTFormattedCleartext(kind + ", " + len + " octets: " + hex(len, data)) };
}
}

/** The first len octets as two-digit hex numbers separated by blanks. */
public static String hex(int len, int[] data)
{
StringBuilder sb = new StringBuilder();
for (int i = 0; i < len; i++) sb.append(i > 0 ? " " : "").append(String.format("%02X", data[i] & 0xFF));
return sb.toString();
}

public static void main(String[] args) throws Exception
{
int a = 0;
for (; a < args.length && args[a].startsWith("-"); a++)
  {
  if (args[a].equals("-protocol")) Parameters.Protocol = Integer.parseInt(args[++a]);
  else if (args[a].equals("-listening")) Parameters.Listening = true;
  else if (args[a].equals("-nocalluec")) Parameters.CallUECEnabled = false;
  else if (args[a].equals("-nolinklayerengine")) Parameters.DisableLinkLayerEngine = true;
  else if (args[a].equals("-speech")) CPUECV3Support.SpeechFile = args[++a];
  else throw new IllegalArgumentException("Unknown option " + args[a]);
  }
if (a != args.length - 1)
  {
  System.err.println("usage: CPTTGui [-protocol 101|103|104] [-listening] [-nocalluec] [-nolinklayerengine] [-speech FILE] CLASS < script");
  System.exit(2);
  }
Object uec;
try
  {
  Constructor<?> constructor = Class.forName(args[a]).getDeclaredConstructor();
  constructor.setAccessible(true);
  uec = constructor.newInstance();
  }
catch (InvocationTargetException e)
  {
  System.out.println("Exception: " + e.getCause());
  System.exit(1);
  return;
  }
Parameters.Operating = true;
BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
String line = "restart";
do
  {
  try
    {
    step(uec, line.trim());
    }
  catch (Exception e)
    {
    System.out.println("Exception: " + e);
    }
  }
while ((line = in.readLine()) != null);
Parameters.Operating = false;
if (uec instanceof CPUECV3Interface) ((CPUECV3Interface) uec).Finish();
else if (uec instanceof CPTTEngUserV1Interface) ((CPTTEngUserV1Interface) uec).Finish();
System.exit(0);
}

/** Does what one script line says. */
public static void step(Object uec, String line) throws Exception
{
String[] w = line.isEmpty() ? new String[0] : line.split("\\s+");
if (line.startsWith("#")) return;
if (uec instanceof CPNoiseV1BufferElement)
  {
  if (w.length == 0 || line.equals("restart")) return;
  CPNoiseV1BufferDescr descr = new CPNoiseV1BufferDescr();
  descr.EvaluatedLength = Integer.parseInt(w[0]);
  descr.LengthOffset    = Integer.parseInt(w[1]);
  descr.LengthFactor    = Integer.parseInt(w[2]);
  CPNoiseV1BufferElement element = (CPNoiseV1BufferElement) uec;
  element.Function(descr, w.length > 3 ? Integer.parseInt(w[3]) : 0);
  System.out.println("EvaluatedValue: " + element.EvaluatedValue);
  return;
  }
if (line.equals("link up") || line.equals("link down"))
  {
  Parameters.LinkUp = line.equals("link up");
  return;
  }
if (line.equals("restart"))
  {
  if (uec instanceof CPUECV3Interface) ((CPUECV3Interface) uec).Restart();
  else ((CPTTEngUserV1Interface) uec).Restart();
  return;
  }
jCPlibTDMessage t = null;
if (w.length > 0)
  {
  if (w.length < 2 || !(w[0].equals("F") || w[0].equals("M") || w[0].equals("N")))
    throw new IllegalArgumentException("Bad script line: " + line);
  int direction = Integer.parseInt(w[1]);
  if (w[0].equals("N"))
    {
    CPNOMV1Message nom = new CPNOMV1Message();
    nom.DeviceAddress       = field(w[2]);
    nom.ObjectLevel1Address = field(w[3]);
    nom.ObjectType          = field(w[4]);
    nom.ObjectVariation     = field(w[5]);
    nom.Function            = field(w[6]);
    nom.Value               = field(w[7]);
    nom.Flag.ol1aav         = true;
    if (w.length > 8 && w[8].equals("invalid")) nom.Flag.iv = CPNOMV1Flag.IV_INVALID;
    t = new jCPlibTDMessage(direction, new int[0]);
    t.Nomlist.add(nom);
    }
  else
    {
    int[] octets = new int[w.length - 2];
    for (int i = 0; i < octets.length; i++) octets[i] = Integer.parseInt(w[i + 2], 16);
    t = new jCPlibTDMessage(direction, octets);
    }
  }
jCPlibTDMessage[] list = t == null ? null : new jCPlibTDMessage[] { t };
if (uec instanceof CPUECV3Interface)
  {
  boolean frame = w.length > 0 && w[0].equals("F");
  ((CPUECV3Interface) uec).Loop(frame ? list : null, frame ? null : list);
  }
else ((CPTTEngUserV1Interface) uec).Loop(t);
}

/** A number, or the name of a CPNOMV1Message constant. */
private static int field(String s) throws Exception
{
return s.matches("-?\\d+") ? Integer.parseInt(s) : CPNOMV1Message.class.getField(s).getInt(null);
}
}
