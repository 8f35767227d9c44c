import DE.realthoughts.comprotware.nom.CPNOMV1Flag;
import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;

/**
 * UEC client to speak CPNOMV1 messages (uec interface 3).
 * Sample implementation to speak meta values of this message type.
 */
public class UECV3_Text2Speech implements CPUECV3Interface
{
/**
 *  File version meta information
 */
public static final String FVMId = "<$HeaderC: UECV3_Text2Speech.java\\-18\\-22-May-17 08:17:10$>";

private static final int DiagnosisLevel = 5;

/**
 * Constructor
 */
public UECV3_Text2Speech() throws Exception
{
//start up information
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_Text2Speech.class.getName()+" instantiated");
// The constructor declares Exception, so anything speak throws reaches whoever creates this
// client.
CPUECV3Support.speak("C P T T Text to Speech is up");
}


/**
 * UEC service routine
 */
public void Restart()
{
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_Text2Speech.class.getName()+" restarted");
}


/**
 * UEC service routine
 */
public void Finish()
{
if(DiagnosisLevel>=3)CPUECV3Support.print(UECV3_Text2Speech.class.getName()+" finished");
}


/**
 * UEC service routine
 * @param psa_Frames list (array) of frames received from ASC
 * @param psa_Messages list (array) of messages received from ASC
 */
public void Loop(jCPlibTDMessage[] psa_Frames,jCPlibTDMessage[] psa_Messages) throws Exception
{
int index;
int count;
int innerIndex;
int innerCount;

if(DiagnosisLevel>=3)CPUECV3Support.print("Loop(): Frames/Messages received by UEC:","  ",psa_Frames,psa_Messages);

//process received messages
if(psa_Messages!=null)
  {
  count = psa_Messages.length;
  if(count>0)
    {
    // The buffers are created once per Loop call and shared by all messages and objects, so one
    // utterance joins them without separators. Two single points at addresses 5 and 7, on then
    // off, give "SingleSingle  57  onoff".
    StringBuffer sb_type=new StringBuffer();
    StringBuffer sb_address=new StringBuffer();
    StringBuffer sb_value=new StringBuffer();
    // process all messages
    for(index=0;index<count;index++)
      {
      // process all NOM information object lists
      innerCount = psa_Messages[index].Nomlist.size();
      if(innerCount>0)
        {
        for(innerIndex=0;innerIndex<innerCount;innerIndex++)
          {
          CPNOMV1Message nom=psa_Messages[index].Nomlist.elementAt(innerIndex);
          // Only indication, measurement and counter objects add type and value text, but any
          // object can still add its address below.
          if(nom.ObjectType==CPNOMV1Message.OBJ_TYP_IND)
            {
            if(nom.ObjectVariation==CPNOMV1Message.OBJ_TYP_IND_VAR_SPI)
              { // single point information
              sb_type.append("Single");
              // The invalid flag is checked first, so an invalid point says "invalid" whatever its
              // value.
              if(nom.Flag.iv==CPNOMV1Flag.IV_INVALID)sb_value.append("invalid");
              else if (nom.Value==CPNOMV1Message.VAL_SPI_OFF)sb_value.append("off");
              else if (nom.Value==CPNOMV1Message.VAL_SPI_ON)sb_value.append("on");
              } // single point information type
            else if(nom.ObjectVariation==CPNOMV1Message.OBJ_TYP_IND_VAR_DPI)
              { // double point information
              sb_type.append("Double");
              if(nom.Flag.iv==CPNOMV1Flag.IV_INVALID)sb_value.append("invalid");
              else if (nom.Value==CPNOMV1Message.VAL_DPI_OFF)sb_value.append("off");
              else if (nom.Value==CPNOMV1Message.VAL_DPI_ON)sb_value.append("on");
              else if (nom.Value==CPNOMV1Message.VAL_DPI_INTER)sb_value.append("intermediate");
              else if (nom.Value==CPNOMV1Message.VAL_DPI_INDET)sb_value.append("indetermined");
              } // double point information type
            } // indication
          else if(nom.ObjectType==CPNOMV1Message.OBJ_TYP_MEA)
            {
            sb_type.append("Measurement");
            sb_value.append("received");
            } // measured information
          else if(nom.ObjectType==CPNOMV1Message.OBJ_TYP_CNT)
            {
            sb_type.append("Counter");
            sb_value.append("received"); 
            } // counter
          // The address is added only when the ol1aav flag is set, regardless of object type.
          if(nom.Flag.ol1aav)sb_address.append(Integer.toString(nom.ObjectLevel1Address));
          } // for Nomlist loop
        } // Nomlist not empty
      } // for Messages loop
    // Speech happens at most once per Loop call and only if a recognised type was found.
    if(sb_type.length()>0)
      {
      CPUECV3Support.speak(sb_type.toString()+"  "+sb_address.toString()+"  "+sb_value.toString());
      } // type not empty
    } // Messages not empty
  } // Messages present

} // Loop


} // Main class
