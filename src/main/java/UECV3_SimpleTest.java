import DE.realthoughts.comprotware.testtool.CPTTEngUserV2MessageIECASDU;
import DE.realthoughts.comprotware.testtool.CPTTFormattedCleartext;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;

/**
 * UEC client for testing (uec interface 3).
 * Sample implementation to dissect the IEC 101 Application Service Data Unit (ASDU)
 */
public class UECV3_SimpleTest implements CPUECV3Interface
{
/**
 *  File version meta information
 */
public static final String FVMId = "<$HeaderC: UECV3_SimpleTest.java\\-18\\-12-Jul-13 12:31:40$>";

/**
 * Fixed at 5, so every diagnostic guarded by a level of 3 or more is printed; a value below 3
 * silences the instantiation, restart, finish and loop traces.
 */
private static final int DiagnosisLevel = 5;

/**
 * Constructor
 */
public UECV3_SimpleTest()
{
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_SimpleTest.class.getName()+" instantiated");
}


/**
 * Dissect ASDU of frames or messages list (IEC 60870-5-101 or IEC 60870-5-104)
 * @param psa_Frames frames list
 * @param psa_Messages messages list
 */
public void DissectIec101o4Asdu(jCPlibTDMessage psa_Frames[],jCPlibTDMessage psa_Messages[])
{
int index,count;
CPTTEngUserV2MessageIECASDU iec101asdu;
StringBuffer line;

//Dissect application service data units from IEC 60870-5-101/104 frames list
if(psa_Frames!=null)
  {
  count = psa_Frames.length;
  if(count>0)
    {
    for(index=0;index<count;index++)
      {
      iec101asdu = CPTTEngUserV2MessageIECASDU.getInstanceFromFrame(psa_Frames[index]);
      CPUECV3Support.print("      IEC 101o4 ASDU from Frame: TypeId "+iec101asdu.getTypeIdent()+", VSQ "+iec101asdu.getVSQ()+", COT "+iec101asdu.getCOT()+", CA "+iec101asdu.getCA()+", IOA "+iec101asdu.getIOA());
      } // for loop
    } // frame count >0
  } // null check

//Dissect application service data units from IEC 60870-5-101/104 messages list
if(psa_Messages!=null)
  {
  count = psa_Messages.length;
  if(count>0)
    {
    for(index=0;index<count;index++)
      {
      iec101asdu = CPTTEngUserV2MessageIECASDU.getInstanceFromMessage(psa_Messages[index]);
      line=new StringBuffer("      IEC 101o4 ASDU from Message: TypeId "+iec101asdu.getTypeIdent()+", VSQ "+iec101asdu.getVSQ()+", COT "+iec101asdu.getCOT()+", CA "+iec101asdu.getCA()+", IOA "+iec101asdu.getIOA());
      // The byte loop is bounded by the reported length, not the array size, so the printed byte
      // count follows getIOBufferlength().
      int ioBufferlength=iec101asdu.getIOBufferlength();
      int p_ioBuffer[]=iec101asdu.getIOBuffer();
      // A message without an IO buffer still prints its header fields, just without the byte list.
      if(p_ioBuffer!=null)
        {
        line.append(", IOBuffer:");
        int ioBufferindex;
        for(ioBufferindex=0;ioBufferindex<ioBufferlength;ioBufferindex++)
          {
          // Each value prints as at least two hex digits, so 10 gives "0x0a", 300 gives "0x12c"
          // and -1 gives "0xffffffff".
          line.append(" "+String.format("0x%02x",p_ioBuffer[ioBufferindex]));
          } // ioBuffer loop
        } // ioBuffer null check
      CPUECV3Support.print(line.toString());
      } // for loop
    } // message count >0
  } // null check
} // DissectIec101o4Asdu


/**
 * UEC service routine
 */
public void Restart()
{
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_SimpleTest.class.getName()+" restarted");
}


/**
 * UEC service routine
 */
public void Finish()
{
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_SimpleTest.class.getName()+" finished");
}


/**
 * UEC service routine
 * @param psa_Frames list (array) of frames received from ASC
 * @param psa_Messages list (array) of messages received from ASC
 */
public void Loop(jCPlibTDMessage[] psa_Frames,jCPlibTDMessage[] psa_Messages)
{
int index,count;

if(DiagnosisLevel>=3)CPUECV3Support.print("Loop(): Frames/Messages received by UEC:","  ",psa_Frames,psa_Messages);

//dissect all received frames
if(psa_Frames!=null)
  {
  count = psa_Frames.length;
  for(index=0;index<count;index++)
    {
    // Each frame is dissected separately from its length and int array, and every cleartext line
    // it yields is printed.
    CPTTFormattedCleartext[] p_flCleartext=CPTTGui.CPlib.dissect(psa_Frames[index].len(),psa_Frames[index].asIntArray());
    for(int ii=0;ii<p_flCleartext.length;ii++)
      {
      CPUECV3Support.print("      IEC 101o4 Dissect: "+p_flCleartext[ii].WholeLineCleartext);
      } // for loop
    } //for loop
  } // Frames present
// Generic dissection above runs for every protocol; the ASDU field breakdown runs only for IEC
// 60870-5-101 and 104.
if((CPTTGui.Parameters.Protocol==jCPComprot.IEC60870_5_101)||
   (CPTTGui.Parameters.Protocol==jCPComprot.IEC60870_5_104))
  {
  // For these protocols every frame is printed twice, once as dissected cleartext and once as ASDU
  // fields.
  DissectIec101o4Asdu(psa_Frames,psa_Messages);
  } // protocol selected
} //Loop


} // Main class
