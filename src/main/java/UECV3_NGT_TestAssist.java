/*
 * Forwards each Loop call to a TestAssistCmdNavigator, which the constructor creates and sets up
 * only when call UEC is enabled in the preferences. Loop passes both message arrays unchanged to
 * its UECLoop, Finish calls the navigator's Finish when one exists, and Restart does nothing.
 */
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.util.MessageClass;

//  Call UEC that passes the messages to a TestAssistCmdNavigator                              //



public class UECV3_NGT_TestAssist implements CPUECV3Interface
{
// version control header
public static final String FVMId      = "<$HeaderC: UECV3_NGT_TestAssist.java\\-63\\-09-Aug-17 17:18:45$>";
private static final int DiagnosisLevel            = 0 ;


/**
 * Null when call UEC is disabled; otherwise Setup has already run on it.
 */
TestAssistCmdNavigator TestAssistCmdNAV;
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// Constructor
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public                     UECV3_NGT_TestAssist ()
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
       TestAssistCmdNAV = null;
   }
   else
   {
      // Setup runs right after creation, so the navigator is ready before the first Loop or Finish
      // reaches it.
      TestAssistCmdNAV = new TestAssistCmdNavigator();
      TestAssistCmdNAV.Setup();
   }

} // UECV3_NGT_TestAssist
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// Restart
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Restart            (   )
{
}
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// Finish
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Finish             (   )
{	
	// Needed because the constructor leaves the navigator null when call UEC is disabled.
	if(TestAssistCmdNAV != null)
		{
		TestAssistCmdNAV.Finish();
		}
    // Printed whether or not a navigator existed.
    CPUECV3Support.print (this.getClass().getName() + " finished");
}
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
// Loop
//== == == == == == == == == == == == == == == == == == == == == == == == =- =A=
public void             Loop               (jCPlibTDMessage IncomingMessages[],
                                            jCPlibTDMessage OutgoingMessages[])
 {
   
   TestAssistCmdNAV.UECLoop( IncomingMessages, OutgoingMessages);


 } // Loop
 
 } // class UECV3_NGT_TestAssist
