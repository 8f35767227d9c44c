import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.CPTTMetaMsgIdent;
import DE.realthoughts.comprotware.testtool.jCPComprot;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.util.MessageClass;

public class UECV3_SIec103_PartylineSlaves implements CPUECV3Interface {
	public final static String FVMId = "<$HeaderC: UECV3_SIec103_PartylineSlaves.java\\-4\\-15-Mar-17 09:54:12$>";
	public final static String Version = "<$Version: 4$>";

	public UECV3_SIec103_PartylineSlaves() {
										CPUECV3Support.print(getClass().getName()+" instantiated");
										// The dialog does not stop construction.
										if (! CPUECV3Support.isCallUECEnabled()) {
											RMessageDialog md = new RMessageDialog(CPUECV3Support.getMainFrame(), MessageClass.ERROR, "Call UEC is not enabled"); //$NON-NLS-1$
											md.showThreaded();
										}
										CPUECV3Support.print(getClass().getName()+"Core "+Version+"/CPTT "+CPUECV3Support.getCPTTRelease()+" (Builddate "+CPUECV3Support.getCPTTBuilddate()+") instantiated");
	}
	
	public void Restart()
	{
	
	}

	public void Finish()
										{
										CPUECV3Support.print(getClass().getName()+" finished");
										}

	/**
	 * @param messages - received messages
	 * @param otherMessages - other received messages
	 */
	public void Loop(jCPlibTDMessage[] messages, jCPlibTDMessage[] otherMessages)
	{
	
		// answer to IEC103 request
		if (   (jCPComprot.IEC60870_5_103 == CPTTGui.Parameters.Protocol)
			&& (null != messages)
			&& (0 < messages.length))
		{	
			// Frames are answered here only when the link layer engine is disabled. Otherwise they
			// are just logged.
			if  (! CPTTGui.Parameters.DisableLinkLayerEngine)
			{
				CPUECV3Support.print("Link Layer Engine is not disabled; Received Frames ignored");	
			}
			else
			{
				CPUECV3Support.print("Iec103-Frame/Message: ", "  ", messages, otherMessages);
				for (int i = 0; i < messages.length; i++)
				{
					// Only messages with Direction 1 are answered.
					if (1 == messages[i].Direction)
						ProcessFrame(messages[i]);
				}	
			}
		}
	}	// end of function Loop

	void ProcessFrame(jCPlibTDMessage m)
	{
	// A length of at least 5 covers the shortest fixed-length frame and keeps Buffer[Len-1] in
	// range for the diagnostic print.
	if ((null != m) && (5 <= m.len()))
	{
		// The reply is written over this same array, and only the first rlen entries are sent.
		int[] Buffer = m.asIntArray();		
		int Len = m.len();
	    CPUECV3Support.print("DIAG: "+Buffer[0]+" "+Len+" "+Buffer[Len-1]);	
	
		// Control Field mit richtiger fester Länge	
		if ((0x10 == Buffer[0]) && (5 == Len) && (0x16 == Buffer[Len-1]))
		{
			// Frame definieren
			int ControlField = Buffer[1];
			int Address = Buffer[2];
			int rlen = 0;						// Transmitted data length
			
			// Any other function code leaves rlen at 0, so no reply is sent.
			if (0 == (ControlField& 0x0F))		// ACK erwartet
			{
				// Send-Receiverbereites Frame
				// =============================================
				// 0xE5
				
				Buffer[rlen++] = 0xE5;
			}
			else if (0x0A == (ControlField& 0x0F))		// ACK erwartet
			{
				// Send-Request Respond Frame
				// =============================================
				// Startbyte, Control Field, Address Field 
				// Checksumme, Endbyte
				
				Buffer[rlen++] = 0x10;			// Startbyte
				Buffer[rlen++] = 0x09;			// Control Field
				Buffer[rlen++] = Address;		// Address Field
				// Buffer[1] and Buffer[2] already hold the new control field 0x09 and the address
				// here, so the checksum covers the reply, not the request. It is the arithmetic sum
				// modulo 256: address 0x05 gives 0x0E, address 0xF7 gives 0x100 % 256 = 0x00.
				Buffer[rlen++] = (Buffer[1] + Buffer[2]) % 256;		// Checke Summe
				Buffer[rlen++] = 0x16;			// Endbyte
			}
			else if (0x0B == (ControlField& 0x0F))		// ACK erwartet
			{
				// Send-Request Status 
				// =============================================
				// Startbyte, Control Field, Address Field 
				// Checksumme, Endbyte
				
				Buffer[rlen++] = 0x10;			// Startbyte
				Buffer[rlen++] = 0x09;			// Control Field
				Buffer[rlen++] = Address;		// Address Field
				Buffer[rlen++] = (Buffer[1] + Buffer[2]) % 256;		// Checke Summe
				Buffer[rlen++] = 0x16;			// Endbyte
			}
			
			// Send Response frame 

			if (0 < rlen)
			{
				CPTTGui.CPlib.sendMessage(0,		// short Level,    
									0,				// short Port,     
									CPTTMetaMsgIdent.LlFrmTrans.getNativeLibCode(),				// short MessageId
									rlen,			// int Length,     
									Buffer);		// int[] Data);
				CPUECV3Support.print("SIec103 Response Frame sent");
			}
		}
		// variable Länge
        else if ((104 == Buffer[0]) && 	//gültiger Start	
         (8 <= Len) && (104 == Buffer[3]) &&	
         (Len == Buffer[1]+6) && (Len == Buffer[2]+6) &&
         (22 == Buffer[Len-1]) )
        {                 
		  // This branch is reached only for a 0x68 frame whose two length bytes both equal Len-6
		  // and which ends with 0x16. The control field and address follow the 4-byte header.
		  int ControlField = Buffer[4];
		  int Address = Buffer[5];	
		  int rlen = 0;									// Transmitted data length	
  
          // Only function code 3 is acknowledged. All other variable-length frames get no reply.
          if (3 == (ControlField & 0x0f))			//  Sendebestätigung  	
          {
              Buffer[rlen++] = 0xe5;                    // Send Single Character
          }
		  
		  // Send Response frame 

		  if (0 < rlen)
		  {
		    CPTTGui.CPlib.sendMessage(0,		// short Level,    
					   0,				// short Port,     
  					   CPTTMetaMsgIdent.LlFrmTrans.getNativeLibCode(),				// short MessageId
					   rlen,			// int Length,     
					   Buffer);			// int[] Data);
		   CPUECV3Support.print("SIec103 Response Frame sent");
          }
        }
	}
	}	//end of  ProcessFrame


}
