/*
 * Checks how the matcher UEC handles its summary. Building the UEC shows its window, and an idle
 * call copies the static summary counters into its labels. A restart prints the summary block only
 * while a counter is set, then clears the counters, so the next restart prints nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DE.realthoughts.comprotware.uec.CPUECV3Support;

import org.junit.After;
import org.junit.Test;

public class NomMatcherTest
{
@After
public void tearDown()
{
Host.disposeWindows();
}

@Test
public void restartPrintsAndResetsTheSummaryOnlyWhenACounterIsSet() throws Exception
{
Host.reset();
UECV3_NomMatcher uec = new UECV3_NomMatcher();
assertTrue(uec.NomMatcherNAV.MatcherFRM.isShowing());
assertEquals("", Host.run(uec, "restart"));
// These static counters are what the UEC reads; the counters left unset print as 0.
CPUECV3Support.NomMatchSummary.nSuccessfullyMatched = 4;
CPUECV3Support.NomMatchSummary.nQueueFull = 1;
Host.run(uec, "");
assertEquals("4", uec.NomMatcherNAV.MatchedLBL.getText());
assertEquals(String.format("-- Summary -------------------------------%n"
    + "Summary: 4 matched, 0 expired, 0 during connect.lost, 1 queue full%n"
    + "------------------------------------------%n"), Host.run(uec, "restart"));
assertEquals("", Host.run(uec, "restart"));
uec.Finish();
assertFalse(uec.NomMatcherNAV.MatcherFRM.isDisplayable());
}
}
