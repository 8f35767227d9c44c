/*
 * Drives the test-assist UEC's wizard from the main menu through the setup page to each run page
 * (command tester, completeness tester, stress generator) and to the matcher page, using Host
 * clicks, waits and dialog closes. Each test starts from a reset host and a fresh UEC whose
 * navigator holds the windows. The completeness page is fed NOMs with Host.run, and ApplLayerSink
 * catches the stress generator's output. tearDown finishes the UEC and clears the static expired
 * counter that one test sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Message;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.AWTHelper;

import java.awt.Color;
import java.awt.Label;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestAssistTest
{
UECV3_NGT_TestAssist uec;
TestAssistCmdNavigator nav;

@Before
public void setUp()
{
Host.reset();
uec = new UECV3_NGT_TestAssist();
nav = uec.TestAssistCmdNAV;
}

@After
public void tearDown()
{
// nav is null when the UEC was built with Call UEC disabled, and then there is nothing to finish.
if (nav != null) uec.Finish();
Host.disposeWindows();
CPUECV3Support.NomMatchSummary.nExpired = 0;
}

/** From the menu button through the setup page with these values to the run page. */
private void setup(String menuButton, String device, String range, String delay) throws Exception
{
// There is no wait after Continue, because a bad value leaves the setup page open behind an error
// dialog, which the caller closes.
assertTrue(nav.MainFRM.isShowing());
Host.click(nav.MainFRM, menuButton);
Host.waitFor(() -> nav.SetupFRM.isShowing());
nav.SetupFRM.DeviceAddrTXF.setText(device);
nav.SetupFRM.ObjRangeTXF.setText(range);
nav.SetupFRM.DelayTXF.setText(delay);
Host.click(nav.SetupFRM, "Continue >");
}

@Test
public void commandTesterReachesSendNomWhichHasNoLicence() throws Exception
{
setup("Command Tester", "5", "1-3", "10");
Host.waitFor(() -> nav.CmdRunFRM.isShowing());
assertFalse(nav.MainFRM.isShowing());
assertNotNull(Host.label(nav.CmdRunFRM, "Single command, Direct execute, value 1, device 5, objects 1-3"));
// after each refusal the command thread ends before the next button is pressed
Host.click(nav.CmdRunFRM, "Next Command");
assertEquals("ERROR: No License for sendNom()", Host.closeDialog());
Host.waitFor(() -> !nav.CmdRunFRM.CmdTHRD.isAlive());
Host.click(nav.CmdRunFRM, "Auto Advance Command");
assertEquals("ERROR: No License for sendNom()", Host.closeDialog());
Host.waitFor(() -> !nav.CmdRunFRM.CmdTHRD.isAlive());
// With the link down, the refusal names the link instead of the licence.
CPTTGui.Parameters.LinkUp = false;
Host.click(nav.CmdRunFRM, "First Command");
assertEquals("ERROR: Link is not up", Host.closeDialog());
Host.waitFor(() -> !nav.CmdRunFRM.CmdTHRD.isAlive());
// a second press of Auto Advance ends the auto run that runs, so Pause stops the only one left
final Thread before = nav.CmdRunFRM.CmdTHRD;
Host.click(nav.CmdRunFRM, "Auto Advance Command");
Host.waitFor(() -> nav.CmdRunFRM.CmdTHRD != before);
final Thread first = nav.CmdRunFRM.CmdTHRD;
Host.click(nav.CmdRunFRM, "Auto Advance Command");
Host.waitFor(() -> !first.isAlive());
Host.click(nav.CmdRunFRM, "Pause Auto Advance");
Host.waitFor(() -> !nav.CmdRunFRM.CmdTHRD.isAlive());
Host.click(nav.CmdRunFRM, "< Back");
Host.waitFor(() -> nav.SetupFRM.isShowing());
Host.click(nav.SetupFRM, "Cancel");
Host.waitFor(() -> nav.MainFRM.isShowing());
}

@Test
public void completenessTesterCountsEachObjectOfTheRange() throws Exception
{
setup("Completeness Tester", "3", "1-7", "0");
Host.waitFor(() -> nav.CompletRunFRM.isShowing());
assertEquals("Digital Input Completeness Test ...", nav.CompletRunFRM.getTitle());
Label exactly1 = Host.label(nav.CompletRunFRM, "Exactly 1 for all");
Label atLeast1 = Host.label(nav.CompletRunFRM, "At least 1 for all");
// rows of five: addresses 1-5, end of line, their status labels, end of line; then 6-7 the same
Label[] status = new Label[8];
java.awt.Container list = Host.label(nav.CompletRunFRM, "1").getParent();
// A full row of five takes 12 components (5 addresses, a line end, 5 status labels, a line end);
// the last row of two takes 2 + 1 + 2 + 1 = 6.
assertEquals(12 + 6, list.getComponentCount());
for (int i = 1; i <= 7; i++)
  {
  int row = (i - 1) / 5, col = (i - 1) % 5;
  assertEquals(String.valueOf(i), ((Label) list.getComponent(12 * row + col)).getText());
  // Status labels start after their row's addresses and line end: at 6 in the full first row and
  // at 3 in the last row, so address 7 gives 12 * 1 + 3 + 1 = 16.
  status[i] = (Label) list.getComponent(12 * row + (row == 0 ? 6 : 3) + col);
  assertEquals("---", status[i].getText());
  }
// not counted: another device, a command function, an analog object, an address outside the range
Host.run(uec, "N 2 4 1 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_INRO 1",
              "N 2 3 1 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_CONTROL_EXECUTE 1",
              "N 2 3 1 OBJ_TYP_MEA OBJ_TYP_MEA_VAR_SCAL_S16 FUNC_MONITOR_EVENT 1",
              "N 2 3 8 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT 1");
assertEquals("---", status[1].getText());
// Sends one NOM per address, 1-3 by interrogation and 4-7 as events; both functions count, and
// double points count as well as single ones.
for (int i = 1; i <= 7; i++)
  Host.run(uec, "N 2 3 " + i + " OBJ_TYP_IND OBJ_TYP_IND_VAR_DPI " + (i < 4 ? "FUNC_MONITOR_INRO" : "FUNC_MONITOR_EVENT") + " 2");
// With every address seen once, address 7 reads 1x in the same light green that the exactly-1
// label turns.
assertEquals("1x", status[7].getText());
assertEquals(new Color(0x33, 0xFF, 0x33), status[7].getForeground());
assertEquals(new Color(0x33, 0xFF, 0x33), exactly1.getForeground());
assertEquals(AWTHelper.DARK_YELLOW, atLeast1.getForeground());
// A value of 0 counts like any other, raising address 2 to 3x; the exactly-1 label then turns dark
// green and the at-least-1 label yellow.
Host.run(uec, "N 2 3 2 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT 0",
              "N 2 3 2 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT 1");
assertEquals("3x", status[2].getText());
assertEquals(Color.yellow, status[2].getForeground());
assertEquals(AWTHelper.DARK_GREEN, exactly1.getForeground());
assertEquals(Color.yellow, atLeast1.getForeground());
// shown again: a repeat comes before the last object's first receipt
Host.click(nav.CompletRunFRM, "< Back");
Host.waitFor(() -> nav.SetupFRM.isShowing());
Host.click(nav.SetupFRM, "Continue >");
Host.waitFor(() -> nav.CompletRunFRM.isShowing());
// The at-least-1 label stays dark yellow until 7 arrives, which shows that the counts started over
// when the page was shown again.
for (int i : new int[] {1, 2, 3, 4, 5, 6, 2})
  Host.run(uec, "N 2 3 " + i + " OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT 1");
assertEquals(AWTHelper.DARK_YELLOW, atLeast1.getForeground());
Host.run(uec, "N 2 3 7 OBJ_TYP_IND OBJ_TYP_IND_VAR_SPI FUNC_MONITOR_EVENT 1");
assertEquals(AWTHelper.DARK_GREEN, exactly1.getForeground());
assertEquals(Color.yellow, atLeast1.getForeground());
}

@Test
public void stressGeneratorSendsSinglePointsOverTheRange() throws Exception
{
final List<int[]> sent = new ArrayList<int[]>();
// Collects each sent message's octets instead of printing them; the lock is needed because the
// stress thread adds while the test thread reads.
CPTTEngUserV2Support.ApplLayerSink = (CPTTEngUserV2Message m) -> { synchronized (sent) { sent.add(m.asIntArray()); } };
setup("IEC 60870-5-101/-104 Stress Generator", "261", "10-11", "1");
Host.waitFor(() -> nav.StressRunFRM.isShowing());
Host.click(nav.StressRunFRM, "Start");
Host.waitFor(() -> { synchronized (sent) { return sent.size() >= 4; } });
Host.click(nav.StressRunFRM, "Pause");
Host.waitFor(() -> !nav.StressRunFRM.StressTHRD.isAlive());
// Octets are type 1, VSQ 1, COT 3, originator 0, CA 261 as 05 01, IOA 10 or 11 as three octets,
// then the value: the range is walked with value 1, then again with 0.
assertEquals("[1, 1, 3, 0, 5, 1, 10, 0, 0, 1]", Arrays.toString(sent.get(0)));
assertEquals("[1, 1, 3, 0, 5, 1, 11, 0, 0, 1]", Arrays.toString(sent.get(1)));
assertEquals("[1, 1, 3, 0, 5, 1, 10, 0, 0, 0]", Arrays.toString(sent.get(2)));
assertEquals("[1, 1, 3, 0, 5, 1, 11, 0, 0, 0]", Arrays.toString(sent.get(3)));
// The list is read after the thread has ended, so its size is the final count the page shows.
assertNotNull(Host.label(nav.StressRunFRM, sent.size() + " messages sent"));
CPTTGui.Parameters.LinkUp = false;
Host.click(nav.StressRunFRM, "Start");
assertEquals("ERROR: Link is not up", Host.closeDialog());
}

@Test
public void messageMatcherSetupOpensTheMatcherPage() throws Exception
{
// The page shows the counter when it opens, and the idle Loop call below refreshes it; the main
// window stays open beside it.
CPUECV3Support.NomMatchSummary.nExpired = 2;
Host.click(nav.MainFRM, "MessageMatcher setup ...");
Host.waitFor(() -> nav.NomMatcherNAV != null && nav.NomMatcherNAV.MatcherFRM.isShowing());
assertTrue(nav.MainFRM.isShowing());
assertEquals("2", nav.NomMatcherNAV.ExpiredLBL.getText());
CPUECV3Support.NomMatchSummary.nExpired = 3;
Host.run(uec, "");
assertEquals("3", nav.NomMatcherNAV.ExpiredLBL.getText());
}

@Test
public void badSetupValueShowsAnErrorAndTheSetupPageStays() throws Exception
{
// Device "x" is refused first; once it is fixed, the open-ended range "7-" is refused, and the run
// page never opens.
setup("Completeness Tester", "x", "1-7", "0");
assertEquals("ERROR: Bad device address \"x\"", Host.closeDialog());
assertTrue(nav.SetupFRM.isShowing());
nav.SetupFRM.DeviceAddrTXF.setText("3");
nav.SetupFRM.ObjRangeTXF.setText("7-");
Host.click(nav.SetupFRM, "Continue >");
assertEquals("ERROR: Bad range \"7-\"", Host.closeDialog());
assertTrue(nav.SetupFRM.isShowing());
assertFalse(nav.CompletRunFRM.isShowing());
}

@Test
public void withoutCallUecNoWizardOpens() throws Exception
{
uec.Finish();
Host.disposeWindows();
// Windows are disposed first so that the dialog closed below is the new error; the matcher UEC
// refuses in the same way.
CPTTGui.Parameters.CallUECEnabled = false;
uec = new UECV3_NGT_TestAssist();
nav = uec.TestAssistCmdNAV;
assertNull(nav);
assertEquals("ERROR: Call UEC is not enabled", Host.closeDialog());
UECV3_NomMatcher matcher = new UECV3_NomMatcher();
assertNull(matcher.NomMatcherNAV);
assertEquals("ERROR: Call UEC is not enabled", Host.closeDialog());
}
}
