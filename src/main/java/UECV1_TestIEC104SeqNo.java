import DE.realthoughts.comprotware.testtool.CPTTEngUserV1Interface;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV1Support;
import DE.realthoughts.comprotware.testtool.jCPlibDTTelegram;

/*****************************************************************************
 *	User exit module that supervises the send sequence numbers of
 *	IEC 60870-5-104 I-format messages in both directions and reports
 *  gaps as lost messages.
 ****************************************************************************/
public class UECV1_TestIEC104SeqNo
		implements		CPTTEngUserV1Interface
{	
	public final static String		FVMId = "<$HeaderC: UECV1_TestIEC104SeqNo.java\\-13\\-12-Jul-13 12:32:55$>";

	//******************************************************************************************
	//	Diagnosis Level ...
	private static final int DiagnosisLevel = 0;
	/**
	 * Send sequence numbers have 15 bits and wrap at 32768, so after 32767 the expected value
	 * becomes 0.
	 */
	private static final int MaxSeqNo = 32 * 1024;
	
	private int LoopCounter;
	private int NextSSNControlling;
	private int NextSSNControlled;
	private int nLostMessagesControlling;
	private int nLostMessagesControlled;
	    
	//******************************************************************************************
	//	Constructor ...
	public  UECV1_TestIEC104SeqNo()
	{
		CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 3, "Instantiated");
		
		nLostMessagesControlling	= 0;
		nLostMessagesControlled		= 0;
	}
	
	//******************************************************************************************
	//	Restart method ...
	public void Restart()
	{
		if (nLostMessagesControlling > 0  ||  nLostMessagesControlled > 0)
		{	CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 3, "" + nLostMessagesControlling
				+ " message(s) lost from Controlling, " + nLostMessagesControlled + " lost from Controlled");	}
			
		LoopCounter				= 0;
		NextSSNControlling		= -1;
		NextSSNControlled		= -1;
		nLostMessagesControlling	= 0;
		nLostMessagesControlled		= 0;
		CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 3, "Restarted");
	}
	
	//******************************************************************************************
	//	Finish method ...
	public void Finish()
	{
		CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 3, "Finished");
	}

	//******************************************************************************************
	//	Main loop of external program ...
	public void Loop(jCPlibDTTelegram CurrentMessage)
	{
		//	Retrieve data fields of message ..
		int lm;
		int[] m;
		if(CurrentMessage != null)
		{	lm	= CurrentMessage.len();
			m	= CurrentMessage.asIntArray();
		}
		else
		{	lm	= 0;
			m	= null;
		}
		
		if (	CurrentMessage				== null			||
				!CPTTEngUserV1Support.isLinkUp()					||
				!CPTTEngUserV1Support.isListening()				||
				lm							<= 6			||
				m[0]						!= 0x68			||
				(m[2] & 1)					!= 0			||		// I format flag
				(m[4] & 1)					!= 0			)
		{	//	Messages like S-Frames...
			//	nop - Do nothing ...
		}
		else
		{	// This is an I message - Retrieve sequent numbers ...
			// The send number is bytes 2 and 3 shifted right by one. For example, m[2]=0x0A and
			// m[3]=0x01 give (256+10)>>1 = 133.
			int SSN	= (m[3] << 8) + m[2];
			SSN	>>= 1;
			LoopCounter++;
			if (CurrentMessage.Direction == 1)
			{	//	Controlling direction ... ...
				if (NextSSNControlling == -1)
				{	NextSSNControlling	= SSN+1; }
				else
				{	if(SSN > NextSSNControlling)
					{	CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 5, "Message with SSN="
								+ NextSSNControlling + " from Controlling expected ("
								+ (SSN - NextSSNControlling) + " message(s) lost)");
						// After a gap the expectation resyncs to the received number. The counter
						// adds the lost messages: expected 10 and received 13 logs 3 lost, adds 3
						// and then expects 14. An equal or lower number, as after a restart of the
						// numbering, resyncs the expectation without a report.
						nLostMessagesControlling	+= SSN - NextSSNControlling;
						NextSSNControlling	= SSN + 1;
					}
					else
					{	NextSSNControlling	= SSN + 1; }
				}
				NextSSNControlling	%= MaxSeqNo;
			}
			else if (CurrentMessage.Direction == 2)
			{	//	Controlled direction ...
				if (NextSSNControlled == -1)
				{	NextSSNControlled	= SSN+1; }
				else
				{	if(SSN > NextSSNControlled)
					{	CPTTEngUserV1Support.print(UECV1_TestIEC104SeqNo.class, 5, "Message with SSN="
								+ NextSSNControlled + " from Controlled expected ("
								+ (SSN - NextSSNControlled) + " message(s) lost)");
						nLostMessagesControlled		+= SSN - NextSSNControlled;
						NextSSNControlled	= SSN + 1;
					}
					else
					{	NextSSNControlled	= SSN + 1; }
				}
				NextSSNControlled	%= MaxSeqNo;
			}
		}
	}

}
