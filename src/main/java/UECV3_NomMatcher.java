/*
 * Forwards each Loop call to a NomMatcherNavigator, which the constructor creates and sets up only
 * when call UEC is enabled. Restart prints the nom-matching counters from
 * getNomMatchSummary(true), Finish calls the navigator's Finish when one exists, and Loop passes
 * both message arrays to its UECLoop.
 */
import DE.realthoughts.comprotware.testtool.jCPNomMatchingSummary;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.util.MessageClass;

//== == == == == == == == == == == == == == == == == == == == == == == == == ==
public class              UECV3_NomMatcher                   implements CPUECV3Interface
{
// version control header
public static final String FVMId      = "<$HeaderC: UECV3_NomMatcher.java\\-47\\-09-Aug-17 17:18:37$>";
private static final int DiagnosisLevel            = 0 ;

/**
 * Null when call UEC is disabled; otherwise Setup has already run on it.
 */
NomMatcherNavigator NomMatcherNAV;

//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// --------------- Constructor
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
 public               UECV3_NomMatcher           ()
{
   CPUECV3Support.print(this.getClass().getName() + " instantiated");
   
   
      /*---------------------------------------------------------*
      *--------- Is call UEC enabled in Preferences ------------*
      *---------------------------------------------------------*/
   
   if (!CPUECV3Support.isCallUECEnabled())
   {
       RMessageDialog md = new RMessageDialog(
              CPUECV3Support.getMainFrame(),
           MessageClass.ERROR,
       "Call UEC is not enabled");
   
       md.showThreaded();
       NomMatcherNAV = null;
   }
   else
   {
   // Setup runs right after creation, so the navigator is ready before the first Loop or Finish
   // reaches it.
   NomMatcherNAV = new NomMatcherNavigator();
   NomMatcherNAV.Setup();
   }

} // UECV3_NomMatcher
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// ---------------- Restart
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Restart            (   )
{
   // print summary
   jCPNomMatchingSummary Summary = CPUECV3Support.getNomMatchSummary(true);
   // Printed only when a summary exists and the four counters add up to more than zero. Counts of
   // all zero print nothing, while 5 matched and 1 expired print "5 matched, 1 expired, 0 during
   // connect.lost, 0 queue full".
   if(Summary != null                     &&
      Summary.nSuccessfullyMatched + Summary.nExpired 
      + Summary.nConnectionLost + Summary.nQueueFull > 0
      )
      {
      CPUECV3Support.print("-- Summary -------------------------------");
      CPUECV3Support.print("Summary: " + Summary.nSuccessfullyMatched + " matched, "
                            + Summary.nExpired + " expired, "
                            + Summary.nConnectionLost + " during connect.lost"
                            + ", " + Summary.nQueueFull + " queue full"
                            );
      CPUECV3Support.print("------------------------------------------");                      
      }                   
}
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// ----------------------- Finish
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Finish             (   )
{
		// Needed because the constructor leaves the navigator null when call UEC is disabled.
		if(NomMatcherNAV != null)
		{
		NomMatcherNAV.Finish();
		}
		CPUECV3Support.print(this.getClass().getName() + " finished");
}
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// ---------------------- Loop
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Loop               (jCPlibTDMessage IncomingMessages[],
                                            jCPlibTDMessage OutgoingMessages[])
{

	// Both arrays go to the navigator as they are, with no filtering here.
	NomMatcherNAV.UECLoop(IncomingMessages, OutgoingMessages);
} // Loop

} // class UECV3_NomMatcher
