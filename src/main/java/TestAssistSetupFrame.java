/*
 * Lets the user enter the parameters of a test and turns them into the numbers the run pages take.
 * The constructor fills the choices and lays out one labelled input per line, with Back, Continue
 * and Cancel sent to the navigator. readValues is called on Continue: it parses every field into
 * the public values, and if any field is bad it shows an error dialog and returns false, so the
 * navigator stays on this page.
 */
import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RLabel;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;
import DE.realthoughts.coreware.util.InRangeTester;
import DE.realthoughts.coreware.util.MessageClass;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************
 *	Setup page of the test assistant: it asks for the values that the run
 *  pages' showFrame take.
 ****************************************************************************/
class TestAssistSetupFrame
	extends		RWizardFrame
{
    private static final long serialVersionUID = 5928216314749333553L;

    /**
     * Receives the three navigation buttons' events.
     */
    RWizardNavigatorInterface	NAV;

	//-------------------------------------------------------------------------
	//	Input fields ...
	TextField	DeviceAddrTXF	= new TextField("1", 10);
	/**
	 * The text is parsed by InRangeTester when readValues runs, not while the user types.
	 */
	TextField	ObjRangeTXF		= new TextField("1-10", 20);
	Choice		CmdTypeCHO		= new Choice();
	Choice		ExecutionCHO	= new Choice();
	TextField	ValueTXF		= new TextField("1", 10);
	TextField	DelayTXF		= new TextField("1000", 10);
	Choice		ObjTypeCHO		= new Choice();

	//-------------------------------------------------------------------------
	//	Values read by readValues ...
	int				DeviceAddr;
	InRangeTester	ObjRange;
	int				CmdType;
	int				DirectSBO;
	int				Value;
	int				InterCmdDelay;
	int				ObjType;

	//******************************************************************************************
	//	Constructor ...
	public  TestAssistSetupFrame(RWizardNavigatorInterface NAVIN, String Heading, String Instruction)
	{
		super(Heading, Instruction, true);
		
		NAV	= NAVIN;

		// The choices are in the order of the run pages' codes, which count from 1.
		CmdTypeCHO.add("Single");
		CmdTypeCHO.add("Double");
		CmdTypeCHO.add("Regulation");
		CmdTypeCHO.add("Setpoint");
		ExecutionCHO.add("Direct execute");
		ExecutionCHO.add("Select before operate");
		ObjTypeCHO.add("Digital");
		ObjTypeCHO.add("Analog");

		// If building the layout throws, the stack trace is printed and the frame is left with
		// whatever was added before the failure.
		try {
			addField("Device address",					DeviceAddrTXF);
			addField("Object range (e.g. 1-10,15)",	ObjRangeTXF);
			addField("Command type",					CmdTypeCHO);
			addField("Execution",						ExecutionCHO);
			addField("Value",							ValueTXF);
			addField("Delay between commands (ms)",	DelayTXF);
			addField("Object type",					ObjTypeCHO);

			//***********************
			//	Build the bottom line ...
			Button	B0	= new RButton("< Back");
			B0.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{	NAV.Back(AWTHelper.getParentWindow(ev));	}
			});
			AWTHelper.addComponentGI(BottomPanel,	B0,					-1,-1,	1,1, 5,5, 5,5, 13, 0);

			Button	B1	= new RButton("Continue >");
			B1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{	NAV.Continue(AWTHelper.getParentWindow(ev));	}
			});
			AWTHelper.addComponentGI(BottomPanel,	B1,					-1,-1,	1,1, 5,5, 5,5, 13, 0);

			Button	B2	= new RButton("Cancel");
			B2.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{	NAV.Cancel(AWTHelper.getParentWindow(ev));	}
			});
			AWTHelper.addComponentGI(BottomPanel,	B2,					-1,-1,	0,1, 5,0, 5,10, 13, 0);
		}
		catch (Exception E) {
			E.printStackTrace(); }
	}

	//******************************************************************************************
	//	Help method to add a labelled input line ...
	private void addField(String Title, Component Field)
	{
		// Each call adds the title label and then its field, which keeps titles and fields in
		// matching pairs down the page.
		AWTHelper.addComponentGI(CenterPanel, new RLabel(Title), -1,-1, 1,1, 5,10, 0,5, 17,0);
		AWTHelper.addComponentGI(CenterPanel, Field,				-1,-1, 0,1, 5,5, 0,10, 17,0);
	}

	//******************************************************************************************
	//	Read the values; a bad one is shown in an error dialog and false returned ...
	boolean readValues()
	{
		// Fields are read in order, so when one is bad, the values before it are already
		// overwritten and the values after it keep their previous contents.
		try {
			DeviceAddr		= readNumber(DeviceAddrTXF, "device address");
			// An IllegalArgumentException from the range parser is caught below like a bad number.
			ObjRange		= new InRangeTester(ObjRangeTXF.getText());
			// A selected index of 1 ("Double") gives CmdType 2; DirectSBO comes out the same way,
			// 1 or 2.
			CmdType			= CmdTypeCHO.getSelectedIndex() + 1;
			DirectSBO		= ExecutionCHO.getSelectedIndex() + 1;
			Value			= readNumber(ValueTXF, "value");
			InterCmdDelay	= readNumber(DelayTXF, "delay");
			// Index 0 ("Digital") maps to the indication object type, and any other index maps to
			// the measurand type.
			if (ObjTypeCHO.getSelectedIndex() == 0) {
				ObjType		= CPNOMV1Message.OBJ_TYP_IND; }
			else {
				ObjType		= CPNOMV1Message.OBJ_TYP_MEA; }
			return true;
		}
		catch (IllegalArgumentException E) {
			// The exception's message, such as Bad value "x", is the text of the dialog.
			RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR, E.getMessage());
			msgdlg.show();
			return false;
		}
	}

	private int readNumber(TextField Field, String Name)
	{
		try {
			// Trimming lets " 12 " read as 12; an empty field still fails and gives the message
			// Bad delay "".
			return Integer.parseInt(Field.getText().trim()); }
		catch (NumberFormatException E) {
			throw new IllegalArgumentException("Bad " + Name + " \"" + Field.getText() + "\""); }
	}
}
