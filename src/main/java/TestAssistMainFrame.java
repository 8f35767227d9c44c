/*
 * Opening page of a wizard that offers four operations as buttons stacked in the centre panel.
 * Pressing a button stores that operation's code in SelectedOperation and then asks the navigator
 * to continue. The navigator can therefore read SelectedOperation to pick the next page. showFrame
 * only makes the page visible.
 */
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestAssistMainFrame
	extends		RWizardFrame
{
	//******************************************************************************************
	//	Operation codes and statics ...
	public static final int	CMD_TESTER		= 1;
	public static final int	COMPLETE_TESTER	= 2;
	public static final int	STRESS_TESTER	= 3;
	public static final int	NOMMATCHER_SETUP = 4;

	/**
	 * One fixed width applied to every button, so the stacked menu lines up regardless of caption
	 * length.
	 */
	private static final int MENUBUTTON_WIDTH	= 250;

	/**
	 * Holds the code of the last pressed button; as an int field it is 0 until any button is
	 * pressed.
	 */
	int					SelectedOperation;
			
    private static final long serialVersionUID = 5928216314749333553L;
	    
    
    //-------------------------------------------------------------------------
    //	Important references ...
    RWizardNavigatorInterface	NAV;

	//******************************************************************************************
	//	Constructor ...
	public  TestAssistMainFrame(RWizardNavigatorInterface NAVIN, String Heading, String Instruction)
	{
		super(Heading, Instruction, true);
		
		NAV	= NAVIN;

		//---------------------------------------------------------------------
		//	Paint the judge's frame ...
		try
		{	RButton OperationCMDBTN	= new RButton("Command Tester");
			OperationCMDBTN.setFixedWidth(MENUBUTTON_WIDTH);
			AWTHelper.addComponentGI(CenterPanel, OperationCMDBTN,
									-1,-1, 0,1, 10,5, 0,0, 17,0);
			OperationCMDBTN.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent ev)
				{	SelectedOperation	= CMD_TESTER;
					NAV.Continue(AWTHelper.getParentWindow(ev));	}
			});
	
			RButton OperationCOMPLBTN	= new RButton("Completeness Tester");
			OperationCOMPLBTN.setFixedWidth(MENUBUTTON_WIDTH);
			AWTHelper.addComponentGI(CenterPanel, OperationCOMPLBTN,
									-1,-1, 0,1, 10,5, 0,0, 17,0);
			OperationCOMPLBTN.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent ev)
				{	SelectedOperation	= COMPLETE_TESTER;
					NAV.Continue(AWTHelper.getParentWindow(ev));	}
			});
	
			RButton OperationSTRBTN	= new RButton("IEC 60870-5-101/-104 Stress Generator");
			OperationSTRBTN.setFixedWidth(MENUBUTTON_WIDTH);
			AWTHelper.addComponentGI(CenterPanel, OperationSTRBTN,
									-1,-1, 0,1, 10,5, 0,0, 17,0);
			OperationSTRBTN.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent ev)
				{	SelectedOperation	= STRESS_TESTER;
					NAV.Continue(AWTHelper.getParentWindow(ev));	}
			});
	
			RButton OperationNOMMATCHSBTN	= new RButton("MessageMatcher setup ...");
			OperationNOMMATCHSBTN.setFixedWidth(MENUBUTTON_WIDTH);
			AWTHelper.addComponentGI(CenterPanel, OperationNOMMATCHSBTN,
									-1,-1, 0,1, 10,5, 0,0, 17,0);
			OperationNOMMATCHSBTN.addActionListener(new ActionListener()
			{	public void actionPerformed(ActionEvent ev)
				{	SelectedOperation	= NOMMATCHER_SETUP;
					NAV.Continue(AWTHelper.getParentWindow(ev));	}
			});
	
		
		}
		catch (Exception E)
		{	E.printStackTrace();	}
	}

	//******************************************************************************************
	//	Commandable to display frame ...
	public void showFrame()
	{	//Show this frame ...
		super.setVisible(true);		
	}
}
