import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;

import java.awt.Window;

/*****************************************************************************
 *	Navigator of the test assistant wizard: main frame (menu), setup page,
 *  and the run pages of the command tester, the completeness tester and
 *  the stress generator. The MessageMatcher setup opens a NomMatcherNavigator.
 ****************************************************************************/
class TestAssistCmdNavigator
	implements	RWizardNavigatorInterface
{
	private static final String[] OPERATION_NAMES = { "", "Command Tester", "Completeness Tester",
													"IEC 60870-5-101/-104 Stress Generator" };

	TestAssistMainFrame			MainFRM;
	TestAssistSetupFrame		SetupFRM;
	TestAssistCmdRunFrame		CmdRunFRM;
	TestAssistCompletRunFrame	CompletRunFRM;
	TestAssistStressRunFrame	StressRunFRM;
	volatile NomMatcherNavigator	NomMatcherNAV;

	/**
	 * The operation chosen in the main frame when its setup page was shown.
	 */
	int							Operation;

	//******************************************************************************************
	//	Create the pages and show the main frame ...
	public void Setup()
	{
		MainFRM			= new TestAssistMainFrame(this, "Test Assistant", "Choose a test");
		SetupFRM		= new TestAssistSetupFrame(this, "Test Setup", "Enter the parameters of the test");
		CmdRunFRM		= new TestAssistCmdRunFrame(this, OPERATION_NAMES[TestAssistMainFrame.CMD_TESTER],
												"Send the commands of the range");
		CompletRunFRM	= new TestAssistCompletRunFrame(this, OPERATION_NAMES[TestAssistMainFrame.COMPLETE_TESTER],
												"Each object of the range is counted when it is received");
		StressRunFRM	= new TestAssistStressRunFrame(this, OPERATION_NAMES[TestAssistMainFrame.STRESS_TESTER],
												"Sends single point information for the range, round after round");
		MainFRM.showFrame();
	}

	//******************************************************************************************
	//	Move forward from the main frame or the setup page ...
	public void Continue(Window w)
	{
		if (w == MainFRM)
		{
			if (MainFRM.SelectedOperation == TestAssistMainFrame.NOMMATCHER_SETUP)
			{
				// The navigator is handed on only once its page is set up, as UECLoop may run
				// meanwhile.
				if (NomMatcherNAV == null)
				{	NomMatcherNavigator MatcherNAV = new NomMatcherNavigator();
					MatcherNAV.Setup();
					NomMatcherNAV = MatcherNAV;	}
				else
				{	NomMatcherNAV.Setup();	}
				return;
			}
			Operation = MainFRM.SelectedOperation;
			MainFRM.setVisible(false);
			SetupFRM.setHeading(OPERATION_NAMES[Operation] + " Setup");
			SetupFRM.setVisible(true);
		}
		else if (w == SetupFRM  &&  SetupFRM.readValues())
		{
			SetupFRM.setVisible(false);
			if (Operation == TestAssistMainFrame.CMD_TESTER)
			{
				CmdRunFRM.CommandsDescription = new StringBuffer(SetupFRM.CmdTypeCHO.getSelectedItem() + " command, "
						+ SetupFRM.ExecutionCHO.getSelectedItem() + ", value " + SetupFRM.Value
						+ ", device " + SetupFRM.DeviceAddr + ", objects " + SetupFRM.ObjRangeTXF.getText());
				CmdRunFRM.showFrame(SetupFRM.DeviceAddr, SetupFRM.ObjRange, SetupFRM.CmdType,
									SetupFRM.DirectSBO, SetupFRM.Value, SetupFRM.InterCmdDelay);
			}
			else if (Operation == TestAssistMainFrame.COMPLETE_TESTER)
			{	CompletRunFRM.showFrame(SetupFRM.DeviceAddr, SetupFRM.ObjRange, SetupFRM.ObjType);	}
			else
			{	StressRunFRM.showFrame(SetupFRM.DeviceAddr, SetupFRM.ObjRange, SetupFRM.InterCmdDelay);	}
		}
	}

	//******************************************************************************************
	//	Back to the previous page ...
	public void Back(Window w)
	{
		w.setVisible(false);
		if (w == SetupFRM)
		{	MainFRM.showFrame();	}
		else
		{	SetupFRM.setVisible(true);	}
	}

	//******************************************************************************************
	//	Back to the main frame ...
	public void Cancel(Window w)
	{
		w.setVisible(false);
		MainFRM.showFrame();
	}

	//******************************************************************************************
	//	Pass the messages to the pages that are showing ...
	public void UECLoop(jCPlibTDMessage[] IncomingMessages, jCPlibTDMessage[] OutgoingMessages)
	{
		if (CmdRunFRM.isVisible())
		{	CmdRunFRM.UECLoop(IncomingMessages, OutgoingMessages);	}
		if (CompletRunFRM.isVisible())
		{	CompletRunFRM.UECLoop(IncomingMessages, OutgoingMessages);	}
		if (NomMatcherNAV != null)
		{	NomMatcherNAV.UECLoop(IncomingMessages, OutgoingMessages);	}
	}

	//******************************************************************************************
	//	Dispose everything ...
	public void Finish()
	{
		StressRunFRM.stopSending();
		MainFRM.dispose();
		SetupFRM.dispose();
		CmdRunFRM.dispose();
		CompletRunFRM.dispose();
		StressRunFRM.dispose();
		if (NomMatcherNAV != null)
		{	NomMatcherNAV.Finish();	}
	}
}
