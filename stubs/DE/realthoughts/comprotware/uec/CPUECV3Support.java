// Stand-in for the host test tool: the services the host offers a V3 UEC. sendNom is behind the
// host's licence check; this stand-in holds no licence and always refuses it. speak hands the
// text to espeak-ng, which writes it to the WAV file SpeechFile.
package DE.realthoughts.comprotware.uec;

import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPNomMatchingSummary;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.coreware.util.Errorcode;

import java.awt.Frame;
import java.io.IOException;

public class CPUECV3Support
{
public static String SpeechFile = "speech.wav";

/** The host's NOM matching counters. The stand-in's matcher sees no traffic. */
public static final jCPNomMatchingSummary NomMatchSummary = new jCPNomMatchingSummary();

public static void print(String text)
{
System.out.println(text);
}

/** Prints the title, then one indented line per frame and message with its NOMs. */
public static void print(String title, String indent, jCPlibTDMessage[] frames, jCPlibTDMessage[] messages)
{
System.out.println(title);
print(indent, "Frame", frames);
print(indent, "Message", messages);
}

private static void print(String indent, String kind, jCPlibTDMessage[] list)
{
for (int i = 0; list != null && i < list.length; i++)
  {
  System.out.println(indent + kind + " " + (list[i].Direction == 1 ? "from controlling: " : "from controlled: ")
                     + CPTTGui.hex(list[i].len(), list[i].asIntArray()));
  for (CPNOMV1Message nom : list[i].Nomlist) System.out.println(indent + indent + nom);
  }
}

public static Errorcode sendNom(CPNOMV1Message message, int level, int port) throws CPUECNoLicenseException
{
throw new CPUECNoLicenseException("No licence for sendNom");
}

public static void speak(String text) throws IOException, InterruptedException
{
System.out.println("Speak: " + text);
Process espeak = new ProcessBuilder("espeak-ng", "-w", SpeechFile, text).inheritIO().start();
if (espeak.waitFor() != 0) throw new IOException("espeak-ng failed");
}

/** The matching counters; when reset is true they are zeroed after reading. */
public static jCPNomMatchingSummary getNomMatchSummary(boolean reset)
{
synchronized (NomMatchSummary)
  {
  jCPNomMatchingSummary summary = new jCPNomMatchingSummary();
  summary.nSuccessfullyMatched = NomMatchSummary.nSuccessfullyMatched;
  summary.nExpired             = NomMatchSummary.nExpired;
  summary.nConnectionLost      = NomMatchSummary.nConnectionLost;
  summary.nQueueFull           = NomMatchSummary.nQueueFull;
  if (reset)
    NomMatchSummary.nSuccessfullyMatched = NomMatchSummary.nExpired = NomMatchSummary.nConnectionLost = NomMatchSummary.nQueueFull = 0;
  return summary;
  }
}

public static boolean isCallUECEnabled() { return CPTTGui.Parameters.CallUECEnabled; }
public static boolean isOperating()      { return CPTTGui.Parameters.Operating; }
public static boolean isLinkUp()         { return CPTTGui.Parameters.LinkUp; }

/** The host has no main window here, so dialogs get no owner. */
public static Frame getMainFrame()      { return null; }
public static String getCPTTRelease()   { return "stand-in 1.0"; }
public static String getCPTTBuilddate() { return "2026-12-17"; }
}
