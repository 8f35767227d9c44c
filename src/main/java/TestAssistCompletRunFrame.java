/*
 * Runs a completeness check as a wizard page, counting how many valid monitor messages arrive for
 * each object address in a range. showFrame must run first: it stores the device address, range
 * and object type, builds one status label per address (five to a row), and fills a hashtable
 * keyed by address with one record per object. UECLoop is then fed batches of messages. Each
 * message that passes the filter raises its object's count, relabels the object and recolours the
 * two summary labels. The Back and Cancel buttons hand control to the navigator.
 */
import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RLabel;
import DE.realthoughts.coreware.awt.RSquareDancer;
import DE.realthoughts.coreware.awt.RToolTip;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;
import DE.realthoughts.coreware.awt.RWmInfo;
import DE.realthoughts.coreware.util.InRangeTester;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

/*****************************************************************************
 *	Here the real work is done:
 *  The Objects are shown in a list box by their address and the object's
 *  status. The object's status is updated on each message regarded as valid.
 ****************************************************************************/
 
class TestAssistCompletRunFrame
	extends			RWizardFrame
{
	//******************************************************************************************
	//	Variables ...
	private static final Color GREEN = new Color(0x33, 0xFF, 0x33);

    private static final long serialVersionUID = 5928216314749333553L;
	    
    
    //-------------------------------------------------------------------------
    //	Important references ...
    RWizardNavigatorInterface	NAV;

	//-------------------------------------------------------------------------
	//	Test parameters and state ...
	private InRangeTester			ObjRange;
	/**
	 * Filter values for UECLoop, set on each showFrame call; a message counts only if its device
	 * address and object type equal these.
	 */
	private int						DeviceAddr;
	private int						ObjType;
	
	/**
	 * SquareDance1 ticks once per non-null message batch, SquareDance2 once per message that
	 * passes the filter, so the pair shows traffic versus relevant traffic.
	 */
	private RSquareDancer			SquareDance1;
	private RSquareDancer			SquareDance2;

	/**
	 * nObjects is the number of addresses enumerated from the range; nObjectsWith1 and
	 * nObjectsWith2 count objects whose received count has reached one and two, and both only ever
	 * grow until showFrame resets them.
	 */
	private int						nObjects;
	private int						nObjectsWith1;
	private int						nObjectsWith2;
	
	private RLabel					Exactly1LBL;
	private RLabel					AtLeast1LBL;
	private ScrollPane				ObjListSCP;
	private Panel					ObjListPNL;
	
	/**
	 * Per-address record: the address key, the number of matching messages so far, and the status
	 * label that shows that number.
	 */
	class SupervisedObj
	{
		Integer ObjectAddress;
		int		Received;
		RLabel	LBL;
	};

	/**
	 * Keyed by Integer object address; showFrame empties and refills it, and UECLoop only reads
	 * entries and updates their counts.
	 */
	private Hashtable				SupervisedObjHST;

	//******************************************************************************************
	//	Constructor ...
	public  TestAssistCompletRunFrame(RWizardNavigatorInterface NAVIN, String Heading, String Instruction)
	{
		super(Heading, Instruction, true);
		
		NAV	= NAVIN;

		//	Initialize local permanent storage ...
		SupervisedObjHST	= new Hashtable();

		//---------------------------------------------------------------------
		//	Paint the judge's frame ...
		try {
			ObjListSCP		= new ScrollPane();
			// A scroll step of 15 pixels per arrow click keeps list scrolling at a usable speed.
			ObjListSCP.getVAdjustable().setUnitIncrement(15);

			AWTHelper.addComponentGWI(CenterPanel,	ObjListSCP,		-1,-1,
									0,1, 1.0,1.0, 10,10, 10,10, 10,1);

			SquareDance1 = new RSquareDancer();
			RToolTip.setToolTipText(SquareDance1, "Messages are received");
			AWTHelper.addComponentGWI(CenterPanel,	SquareDance1,		-1,-1,
									1,1, 1.0,0.0, 0,0, 1,5, 13,0);

			// Stays dark green while counting and turns bright green only when every object has
			// received exactly one message.
			Exactly1LBL	= new RLabel("Exactly 1 for all", 0, 0, 1);
			Exactly1LBL.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			Exactly1LBL.setForeground(AWTHelper.DARK_GREEN);
			AWTHelper.addComponentGWI(CenterPanel,	Exactly1LBL,		-1,-1,
									1,1, 0.0,0.0, 0,0, 1,5, 10,0);

			// Stays dark yellow and turns bright yellow once every object has at least one message
			// and some object has two or more.
			AtLeast1LBL	= new RLabel("At least 1 for all", 0, 0, 1);
			AtLeast1LBL.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			AtLeast1LBL.setForeground(AWTHelper.DARK_YELLOW);
			AWTHelper.addComponentGWI(CenterPanel,	AtLeast1LBL,		-1,-1,
									1,1, 0.0,0.0, 0,5, 1,0, 10,0);

			SquareDance2 = new RSquareDancer();
			RToolTip.setToolTipText(SquareDance2, "Messages relevant for test received");
			AWTHelper.addComponentGWI(CenterPanel,	SquareDance2,		-1,-1,
									0,1, 1.0,0.0, 0,5, 1,0, 17,0);


			//***********************
			//	Build the bottom line ...
			Button	B0	= new RButton("< Back");
			B0.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					// go back one page in the wizzard :
					NAV.Back(AWTHelper.getParentWindow(ev));
				}
			});
			AWTHelper.addComponentGI(BottomPanel,	B0,					-1,-1,	1,1, 5,5, 5,5, 13, 0);

			Button	B1	= new RButton("Cancel");
			B1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					// indicate logical cancellation of the wizzard actions :
					NAV.Cancel(AWTHelper.getParentWindow(ev));
				}
			});
			AWTHelper.addComponentGI(BottomPanel,	B1,					-1,-1,	0,1, 5,0, 5,10, 13, 0);
		}
		catch (Exception E) {
			E.printStackTrace(); }
	}

	//******************************************************************************************
	//	To fix the window color ...
	public Color getBackground() {
		return RWmInfo.getWindowBackground(super.getBackground()); }
	
	//******************************************************************************************
	//	Commandable to display frame ...
	public void showFrame(int _DeviceAddr, InRangeTester _ObjRange, int _ObjType)
	{
		SupervisedObj WkSupObj;
		
		//	Initialize local variables ...
		DeviceAddr		= _DeviceAddr;
		ObjRange		= _ObjRange;
		ObjType			= _ObjType;
		// Clearing drops the records of a previous run, so old counts cannot leak into the new
		// test.
		SupervisedObjHST.clear();
		
		//---------------------------------------------------------------------
		//	Display object's list ..
		RLabel[] AdrLBLarry = new RLabel[5];
		RLabel[] StaLBLarry = new RLabel[5];

		ObjListPNL	= new Panel();
		ObjListPNL.setLayout(new GridBagLayout());
		ObjListPNL.setBackground(	RWmInfo.getWindowBackground(ObjListPNL.getBackground()));
		// A ScrollPane holds a single child, so adding the new panel replaces the list from any
		// earlier showFrame call.
		ObjListSCP.add(ObjListPNL);
	
	
		nObjects	= 0;
		int fillpos		= 0;
		int i			= 0;

		// Example: a range of 7 addresses fills the buffers to 5, which flushes a full row and
		// resets fillpos; the last 2 are flushed after the loop as a short row.
		for (Enumeration eobj = _ObjRange.elements();	eobj.hasMoreElements();	)
		{
			nObjects++;
			i		= ((Integer) eobj.nextElement()).intValue();

			WkSupObj	= new SupervisedObj();
			WkSupObj.ObjectAddress = new Integer(i);
			WkSupObj.Received	= 0;

			AdrLBLarry[fillpos]	= new RLabel(String.valueOf(i), 0, 0, 1);
			AdrLBLarry[fillpos].setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
			AdrLBLarry[fillpos].setFixedWidth(80);
			
			WkSupObj.LBL = new RLabel("---", 0, 0, 1);
			WkSupObj.LBL.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
			WkSupObj.LBL.setForeground(Color.red);
			WkSupObj.LBL.setFixedWidth(80);
			StaLBLarry[fillpos]	= WkSupObj.LBL;
			
			fillpos++;
			if(fillpos >= AdrLBLarry.length)
			{
				showFrameObjLstLine(ObjListPNL, AdrLBLarry, StaLBLarry);
				// Nulling is needed because showFrameObjLstLine stops at the first null; stale
				// labels would otherwise reappear in a shorter final row.
				for (int j=0; j < AdrLBLarry.length; j++)
				{	AdrLBLarry[j]	= null;
					StaLBLarry[j]	= null;	}
				fillpos		= 0;
			}
			SupervisedObjHST.put(WkSupObj.ObjectAddress, WkSupObj);
		}	

		//	Put the last line ... if it was not yet done ...
		if(fillpos > 0)
		{	showFrameObjLstLine(ObjListPNL, AdrLBLarry, StaLBLarry);	}
		
		// Only the digital input type gets the digital heading; every other object type is
		// labelled analog.
		if(_ObjType == CPNOMV1Message.OBJ_TYP_IND) {
			setHeading("Digital Input Completeness Test ..."); }
		else {
			setHeading("Analog Input Completeness Test ..."); }

		// Resets the counters and summary colours so a rerun of the test starts from the
		// not-yet-complete state.
		nObjectsWith1	= 0;
		nObjectsWith2	= 0;
		Exactly1LBL.setForeground(AWTHelper.DARK_GREEN);
		AtLeast1LBL.setForeground(AWTHelper.DARK_YELLOW);

		//Show this frame ...
		super.setVisible(true);
	}
	
	//******************************************************************************************
	//	Help method to display a List line ...
	private void showFrameObjLstLine(Panel ObjListPNL, RLabel[] AdrLBLarry, RLabel[] StaLBLarry)
	{
		// Each call lays out two grid rows: first the address labels, then the matching status
		// labels beneath them. In both rows, an empty label follows the real labels to end the
		// row.
		try {
			int i;
			// The loop stops at the array end or the first null, so a partly filled buffer adds
			// only this row's labels.
			for (i=0; (i < AdrLBLarry.length)  &&  (AdrLBLarry[i] != null); i++)
			{	
				AWTHelper.addComponentGI(ObjListPNL, AdrLBLarry[i],		-1,-1,1,1, 0,0, 0,0, 10,0);
			}
			
			AWTHelper.addComponentGI(ObjListPNL, new RLabel("",0, 0),	-1,-1, 0,1, 0,0, 0,0, 10,0);

			for (i=0; (i < StaLBLarry.length)  &&  (StaLBLarry[i] != null); i++)
			{	
				AWTHelper.addComponentGI(ObjListPNL, StaLBLarry[i],		-1,-1,1,1, 0,0, 4,0, 10,0);
			}
				
			AWTHelper.addComponentGI(ObjListPNL, new RLabel("",0, 0),	-1,-1, 0,1, 0,0, 4,0, 10,0);
		}
		catch (Exception E)
		{
			E.printStackTrace();
		}
	}

	//******************************************************************************************
	//	Method to analyze a telegram ...
	public void UECLoop(jCPlibTDMessage[] OSMessages, jCPlibTDMessage[] SCMessages)		
	{
		// A null batch is ignored entirely, without even ticking SquareDance1.
		if (SCMessages != null)
		{
			int ml;
			int i,j;
			CPNOMV1Message	WkNom;

			SquareDance1.increment(1);
			ml = SCMessages.length;
			if (ml > 0)
			{	for(i=0; i < ml;i++)
				{	j	= SCMessages[i].Nomlist.size();
					if(j > 0)
					{	for(j=0; j < SCMessages[i].Nomlist.size(); j++)
						{	WkNom = SCMessages[i].Nomlist.elementAt(j);
							// A message counts only when all of these hold: its device address and
							// object type match, the ol1aav flag is set, its function is one of
							// the two monitor functions, and its level-1 address is in the range.
							if(WkNom.DeviceAddress == DeviceAddr
							   &&	WkNom.Flag.ol1aav
							   &&	(WkNom.Function == CPNOMV1Message.FUNC_MONITOR_INRO
							   ||	WkNom.Function == CPNOMV1Message.FUNC_MONITOR_EVENT)
							   &&	WkNom.ObjectType == ObjType
							   &&	ObjRange.isInRange(WkNom.ObjectLevel1Address))
							{	SquareDance2.increment(1);
								// The record is found through the table that showFrame filled from
								// the same range.
								SupervisedObj WkSupObj = (SupervisedObj)
										SupervisedObjHST.get(new Integer(WkNom.ObjectLevel1Address));
								WkSupObj.Received++;
								// Trace with 3 objects: each receives one message, so
								// nObjectsWith1 reaches 3 with nObjectsWith2 at 0 and Exactly1
								// turns bright green. If one then receives a second message,
								// Exactly1 reverts to dark green, nObjectsWith2 becomes 1 and
								// AtLeast1 turns bright yellow. Counts of 3 or more change no
								// counter.
								if(WkSupObj.Received == 1)
								{	nObjectsWith1++;
									if(nObjectsWith1 == nObjects  &&  nObjectsWith2 == 0)
									{	Exactly1LBL.setForeground(GREEN);  	}
									else if(nObjectsWith1 == nObjects)
									{	AtLeast1LBL.setForeground(	Color.yellow);  	}
								}
								else if(WkSupObj.Received == 2)
								{	if(nObjectsWith1 == nObjects  &&  nObjectsWith2 == 0)
									{	Exactly1LBL.setForeground(AWTHelper.DARK_GREEN);  	}
									nObjectsWith2++;
									if(nObjectsWith1 == nObjects  &&  nObjectsWith2 > 0)
									{	AtLeast1LBL.setForeground(	Color.yellow);  	}
								}
								// The label shows the count, such as "3x"; it is green only at
								// exactly one message and yellow at two or more.
								WkSupObj.LBL.setText(WkSupObj.Received + "x");
								if(WkSupObj.Received == 1) {
									WkSupObj.LBL.setForeground(GREEN);	}
								else {
									WkSupObj.LBL.setForeground(Color.yellow);	}
							}
						}
					}
				}
			}
		}
	}

}
