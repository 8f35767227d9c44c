/*
 * Runs an IEC 60870-5-103 disturbance-data transfer as a state machine kept in State and the
 * DataSet fields. Restart sets INIT. Loop then hands each received message, or null when it has
 * none, to ProcessMessage, which runs one state handler per call. WAIT_ states advance only on a
 * matching message that carries the latched CA and FUN. ORDER_ and ACK_ states send one order and
 * move on without reading the message. One cycle goes through announcement, select, tags, one or
 * more channels and a final acknowledgement, then returns to INIT for the next data set, and
 * matching abort messages send it back to INIT at any point.
 */
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Message;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.comprotware.testtool.CPTTGui;
import DE.realthoughts.comprotware.testtool.jCPComprot;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Interface;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.util.MessageClass;

/**
 * This Call UEC demonstrates how to retrieve disturbance records
 * via IEC 60870-5-103.
 */

public class UECV3_MIec103_Disturbances implements CPUECV3Interface
{
// version control header
public static final String FVMId      = "<$HeaderC: UECV3_MIec103_Disturbances.java\\-10\\-12-Jul-13 12:32:13$>";
/**
 * Printed in the constructor's second startup line.
 */
public static final String Version    = "<$Version: 10$>";

// states of the disturbance data transfer

enum MachineState {INIT                    ,
                   /**
                    * Waits for TYP_D_DATA_SET_PREPARED; the data set it announces fixes CA, FUN
                    * and FAN for the rest of the cycle.
                    */
                   WAIT_NEW_DATA_SET       ,
                   /**
                    * Sends order TOO 1 for the announced FAN.
                    */
                   ORDER_TRANSM_SELECT_FAULT,
                   /**
                    * Waits for the ready-for-transmission message that brings NOC and NOE.
                    */
                   WAIT_READY_TRANSM       ,

                   /**
                    * Sends order TOO 2.
                    */
                   ORDER_TRANSM_REQ_DATA   ,
                   /**
                    * Waits for the ready-for-tags message.
                    */
                   WAIT_READY_TAGS         ,
                   /**
                    * Sends order TOO 0x10 and resets the tag counters.
                    */
                   ORDER_TRANSM_REQ_TAGS   ,
                   /**
                    * Counts tag messages until an end message with TOO 38.
                    */
                   WAIT_TRANSM_TAGS        ,

                   /**
                    * Acknowledges the tags with TOO 0x44.
                    */
                   ACK_TRANSM_TAGS         ,
                   /**
                    * Waits for the first ready-for-channel message, which names the channel in ACC
                    * and zeroes the channel count.
                    */
                   WAIT_READY_CHANNELS     ,
                   /**
                    * Requests channel ACC with TOO 8.
                    */
                   ORDER_TRANSM_REQ_CHANNELS,
                   /**
                    * Counts disturbance values until an end message with TOO 35.
                    */
                   WAIT_TRANSM_CHANNELS    ,

                   /**
                    * Acknowledges the channel with TOO 0x42.
                    */
                   ACK_TRANSM_CHANNELS     ,
                   /**
                    * Either another channel is announced or the whole data set ends with TOO 32.
                    */
                   WAIT_READY_CHANNELS_OR_END_TRANSM,

                   /**
                    * Final acknowledgement TOO 0x40, then back to INIT.
                    */
                   ACK_TRANSM              }

    /**
     * Starts null, so ProcessMessage matches no state and does nothing until Restart sets INIT.
     */
    private MachineState State;

    /**
     * Latched from ASDU1 of the announcement. Every later message, and any identification message
     * that aborts, must repeat it in ASDU1.
     */
    private int DataSetCA;
    /**
     * Latched from ASDU2 of the announcement and checked the same way on every later message and
     * on the end-of-transmission abort.
     */
    private int DataSetFUN;
    /**
     * 16-bit fault number built from two octets, low octet first. Every order sends it back split
     * into the same two octets, and a message with another FAN is reported and otherwise ignored.
     */
    private int DataSetFAN;
    /**
     * Channel count announced in the ready-for-transmission message; compared with
     * DataSetNChannels at the final end message.
     */
    private int DataSetNOC;
    /**
     * Element count announced together with NOC; it is also the upper bound for the tag count and
     * for each TAP.
     */
    private int DataSetNOE;
    /**
     * Taken from each ready-for-channel message, even one whose FAN does not match, and sent back
     * in the channel order and in its acknowledgement.
     */
    private int DataSetACC;  // Actual Channel to transmit
    /**
     * Counts runs of equal consecutive TAP values; for example TAPs 0, 0, 5, 0 give 3.
     */
    private int DataSetNTags;
    /**
     * Sum of NOTE over accepted tag messages; reset by each tag request.
     */
    private int DataSetNTagElements;
    /**
     * -1 lies outside the 0..65535 range of a two-octet TAP, so the first tag message always
     * counts as a new tag.
     */
    private int DataSetLastTAP;
    /**
     * Channels finished with TOO 35. It is zeroed only at the first ready-for-channel message, so
     * it counts every channel of the data set.
     */
    private int DataSetNChannels;
    /**
     * Sum of NOQ for the current channel, reset by each channel order.
     */
    private int DataSetNChannelElements;


//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
// Constructor
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
/**
* This Call UEC demonstrates how to retrieve disturbance records.
*
*/
public               UECV3_MIec103_Disturbances         ( )
{
   /*---------------------------------------------------------*
   *------------ Output that the Call UEC is started --------*
   *---------------------------------------------------------*/

   CPUECV3Support.print(this.getClass().getName() + " instantiated");
   
   /*---------------------------------------------------------*
   *--------- Is call UEC enabled in Preferences ------------*
   *---------------------------------------------------------*/

   if (!CPUECV3Support.isCallUECEnabled())
   {
       // The dialog only reports the setting; construction continues, and nothing else in this
       // class reads it.
       RMessageDialog md = new RMessageDialog(
              CPUECV3Support.getMainFrame(),
              MessageClass.ERROR,
       "Call UEC is not enabled");

       md.showThreaded();
   }

   /*---------------------------------------------------------*
   *------- Output CORE and CPTT System infos --------------*
   *---------------------------------------------------------*/

   CPUECV3Support.print(this.getClass().getName()
                     + "Core " + Version
                     + "/CPTT " + CPUECV3Support.getCPTTRelease()
                     + " (Builddate " + CPUECV3Support.getCPTTBuilddate()
                     + ") instantiated"
                  );
} // UECV3_MIec103_Disturbances
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
// Restart
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
public void Restart( )
{
   // Enough to drop a transfer in progress. The fields are not cleared here but on the next
   // ProcessMessage call, which finds INIT.
   State = MachineState.INIT;
}
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
// Finish
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
public void Finish( )
{
   // Only prints; State and the data-set fields keep their values.
   CPUECV3Support.print(this.getClass().getName() + " finished");
}
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
// Loop
//== == == == == == == == == == == == == == == == == == == == == == == == == ==//
/*
Only active for IEC 60870-5-103 with the link up. Every received message of
the second list is passed to the state machine; if that list is empty, the
state machine is called without a message.
 */
 
public void              Loop               (jCPlibTDMessage Messages[],
                                                jCPlibTDMessage AllMessages[])
{
    // Outside IEC 60870-5-103 or with the link down nothing is read or sent, so pending ORDER_ and
    // ACK_ states wait too.
    if(   CPTTGui.Parameters.Protocol != jCPComprot.IEC60870_5_103
       || !CPTTEngUserV2Support.isLinkUp())
    {
      return;
    }
    
    // When the list holds messages but none of them is received, ProcessMessage is not called at
    // all, and pending ORDER_ or ACK_ states wait for a later call.
    if(null != AllMessages   // is called with parameter 'null', i.e. without real incoming messages
    && AllMessages.length > 0)
        {
		// Messages are processed in array order, one call each, so a single batch can carry
		// several steps. For example, a ready message moves the machine to an ORDER_ state, and
		// the next message in the same batch makes that order go out.
		for(int i=0; i<AllMessages.length; i++)
		    {
			if(AllMessages[i].Direction == 2)   // received
			    {
				ProcessMessage(AllMessages[i]);
			    }
		    }
        }
    else   // List is empty
        {
	     // Without a message the ORDER_ and ACK_ states still send their order.
	     ProcessMessage (null);      
        }
} // Loop




/**
 * Decodes the six header octets, clears the fields when State is INIT, and applies both abort
 * checks in every state. It then runs the handler of the current state only. Because the handlers
 * form one if/else-if chain, a state set here is acted on at the next call. Null is taken as an
 * empty message, which no WAIT_ state or abort check accepts. Messages shorter than six octets are
 * dropped before anything changes.
 */
void             ProcessMessage     (jCPlibTDMessage Message)
{
    // Only real messages are dropped for being shorter than six octets; null passes and is decoded
    // below as six zero octets.
    if( null != Message                      &&
          Message.len() < 6)
        {
        return;
        }

    // The zero-filled array keeps the header decoding valid for null, and a length of 0 fails
    // every length test below.
    int MessagePtr   [] = null == Message ? new int[6] : Message.asIntArray();
    int MessageLength   = null == Message ? 0 : Message.len();
    int MessageCounter  = 0;


    // Octet 0 is APCI0, octet 1 is split into APCI25 and APCI26, octet 2 is ACSI0 and octets 3 to
    // 5 are ASDU1 to ASDU3. MessageCounter ends at 6, where every handler starts reading the body.
    int          APCI0  = MessagePtr[MessageCounter++];
    // Low seven bits of octet 1; for example 0x83 gives APCI25 3 and APCI26 1.
    int          APCI25 = (MessagePtr[MessageCounter]) & 0b01111111;
    int          APCI26 = (MessagePtr[MessageCounter++] >> 7) & 0b1;
    int          ACSI0  = MessagePtr[MessageCounter++];
    int          ASDU1  = MessagePtr[MessageCounter++];
    int          ASDU2  = MessagePtr[MessageCounter++];
    int          ASDU3  = MessagePtr[MessageCounter++];

/* *************************************************************************/
/*                              initialise                                 */
/* *************************************************************************/

     if(MachineState.INIT == State)
     {
       // The reset runs only from INIT and moves to WAIT_NEW_DATA_SET in the same call, so the
       // current message is already checked as a possible announcement below. The fields not
       // cleared here are each reset or set at the start of their own phase before they are read.
       DataSetCA             = 0;
       DataSetFUN            = 0;
       DataSetFAN            = 0;
       DataSetNOC            = 0;
       DataSetNOE            = 0;
       DataSetNTags          = 0;
       DataSetNChannels      = 0;
       State = MachineState.WAIT_NEW_DATA_SET;
     }

/* *************************************************************************/
/*                  TYP_M_IDENTIFICATION_MESSAGE-> abort                   */
/* *************************************************************************/

    if(   19                   == MessageLength
       &&  5                   == APCI0
       &&  1                   == APCI26
       &&  1                   == APCI25
       && (3                   == ACSI0 && 2 == ASDU3
       ||  4                   == ACSI0 && 3 == ASDU3
       ||  5                   == ACSI0 && 4 == ASDU3  )

       && DataSetCA            == ASDU1
       )
     {
       // A 19-octet identification message with the latched CA and the ACSI0/ASDU3 pair 3/2, 4/3
       // or 5/4 ends the transfer. INIT matches no handler below, so the fields are cleared at the
       // next call.
       if(MachineState.INIT != State)
         {
           CPUECV3Support.print("TYP_M_IDENTIFICATION_MESSAGE received; abort");
           State = MachineState.INIT;
         }
      }

/* *************************************************************************/
/*                    TYP_M_END_OF_TRANSMISSION -> abort                   */
/* *************************************************************************/

    if(   11                   == MessageLength
       && 31                   == APCI0
       &&  1                   == APCI26
       &&  1                   == APCI25
       && 31                   == ACSI0


       && DataSetCA            == ASDU1
       && DataSetFUN           == ASDU2
       && 0                    == ASDU3

      )
       {
         // Body layout: TOO at offset 6, RII at 7, FAN at 8 and 9, AFN at 10. Only the TOO values
         // listed below abort; others such as 32, 35 and 38 leave State alone, so the WAIT_
         // handlers can take them as normal end markers.
         int ptr  = MessageCounter;
         int TOO  = MessagePtr[ptr++];  // TOO
         /* RII   */           ptr++;
         // Java evaluates the left operand first, so the low octet comes first; octets 0x34 and
         // 0x12 give 0x34 + 0x1200 = 4660.
         int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
         /* AFN   */           ptr++;
         // A foreign FAN is only reported and does not abort.
         if(DataSetFAN != FAN)
         {
           CPUECV3Support.print("*ERROR*: Bad FAN");
         }
         else
         {
           String TOO_st        = null;
           if( 3 == TOO)
             TOO_st = "\"abortion of disturbance data\""                        ; else
           if( 9 == TOO)
             TOO_st = "abortion of channel\""                                   ; else
           if(17 == TOO)
             TOO_st = "abortion of tags\""                                        ; else
           if(33 == TOO)
             TOO_st = "end of disturbance data transmission with abortion by control system\""   ; else
           if(34 == TOO)
             TOO_st = "end of disturbance data transmission with abortion by prot.equi.\""      ; else
           if(36 == TOO)
             TOO_st = "end of channel transmission with abortion by control system\""           ; else
           if(37 == TOO)
             TOO_st = "end of channel transmission with abortion by prot.equi.\""              ; else
           if(39 == TOO)
             TOO_st = "end of tag transmission with abortion by control system\""                 ; else
           if(40 == TOO)
             TOO_st = "end of tag transmission with abortion by prot.equi.\""                 ;

           if(null != TOO_st)
             {
               CPUECV3Support.print ("*ERROR*: TYP_M_END_OF_TRANSMISSION, TOO = "
                                                                          + TOO_st
                                                                          + " received; abort");

               // With State set to INIT here, no branch of the chain below runs in this call.
               State = MachineState.INIT;
             }
         }

      }

/* *************************************************************************/
/*           WAIT_NEW_DATA_SET: message  TYP_D_DATA_SET_PREPARED           */
/* *************************************************************************/

     if(MachineState.WAIT_NEW_DATA_SET == State)
     {
       // The announcement needs at least 13 octets, APCI0 23, APCI26 0, APCI25 from 1 to 8, ACSI0
       // 31 and ASDU3 0. CA and FUN are not compared because they are latched from this message.
       if(    6                  < MessageLength 
       &&    23                   == APCI0
       &&     0                   == APCI26
       &&     8                   >= APCI25
       && 31                      == ACSI0
       &&  0                      == ASDU3
       &&  0                      <  APCI25
       && 13                      <= MessageLength

         // check that bit 1 of the third data octet is clear

       && (MessagePtr[MessageCounter+2] & 0b00000010) == 0
         )
       {
         // From here on only messages with this CA and FUN advance the machine.
         DataSetCA      = ASDU1;
         DataSetFUN     = ASDU2;
         // FAN from body octets 6 and 7, low first; for example 0x05 and 0x01 give 261.
         DataSetFAN     = MessagePtr[MessageCounter++];
         DataSetFAN    += MessagePtr[MessageCounter++]<<8 ;
         // The select order goes out at the next call, not now.
         State = MachineState.ORDER_TRANSM_SELECT_FAULT;
       }
     }

/* *************************************************************************/
/*         ORDER_TRANSM_SELECT_FAULT: send order TOO = 1                   */
/* *************************************************************************/

      else if(MachineState.ORDER_TRANSM_SELECT_FAULT == State)
              {

                // Runs on the next call, idle or with whatever message of at least six octets comes
                // next. Every ORDER_ and ACK_ state below behaves the same way.
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                // Each order is built the same way: copy with a numeric code, one cat for the
                // common head with CA and FUN, then one cat with TOO, a second value, the FAN low
                // and high octets and a final octet. The states differ only in the code, TOO, the
                // second value and the final octet.
                NewMessage.copy(24);
                           NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                           // FAN is split back the way it was read; 4660 gives 0x34 then 0x12. The
                           // second value is 0 here and 1 in every later order.
                           NewMessage.cat(1   ,  0, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF, 0);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                // output text for debugging purposes
                CPUECV3Support.print("Requesting Data Set : CA " + DataSetCA + ", FAN " + DataSetFAN + " ...");
                // The answer is checked only in WAIT_READY_TRANSM; an unanswered order leaves the
                // machine waiting there.
                State = MachineState.WAIT_READY_TRANSM;
                }

/* *************************************************************************/
/*         WAIT_READY_TRANSM: message  TYP_M_READY_FOR_TRANSMISSION        */
/* *************************************************************************/

     else if(MachineState.WAIT_READY_TRANSM == State)
              {
                // Accepts only the 21-octet ready-for-transmission message with APCI0 26 and the
                // latched CA and FUN; anything else leaves it waiting.
                if( 21                   == MessageLength
                   &&26                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                   == ACSI0
                   && DataSetCA            == ASDU1
                   && DataSetFUN           == ASDU2
                   && 0                    == ASDU3
                )
                  {

                  // Body offsets: NOF at 6, BFT at 7, FAN at 8 and 9, AFT at 10 and 11, NOC at 12,
                  // NOE at 13 and 14.
                  int ptr  = MessageCounter;
                  /* NOF   */           ptr++;
                  /* BFT   */           ptr++;
                  int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                  /* AFT   */           ptr += 2;
                  int NOC  = MessagePtr[ptr++];  // Number of channels
                  // Low octet first; for example 0xE8 and 0x03 give 1000.
                  int NOE  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Number of elements / channel

                  // A foreign FAN keeps the machine waiting for another ready message.
                  if(DataSetFAN != FAN)
                  {
                    CPUECV3Support.print("*ERROR*: Bad FAN");
                  }
                  else
                  {
                    // NOC and NOE are stored only for the right FAN; they are checked against the
                    // channel and tag counts later.
                    DataSetNOC  = NOC;
                    DataSetNOE  = NOE;
                    State = MachineState.ORDER_TRANSM_REQ_DATA;
                  }
               }

      }
/* *************************************************************************/
/*                   ORDER_TRANSM_REQ_DATA: send order TOO = 2             */
/* *************************************************************************/

      else if(MachineState.ORDER_TRANSM_REQ_DATA == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(24);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // TOO 2.
                NewMessage.cat(2   ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF, 0);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                State = MachineState.WAIT_READY_TAGS;

                }


/* *************************************************************************/
/*             WAIT_READY_TAGS: message TYP_M_READY_FOR_TRANSMISSION       */
/* *************************************************************************/

     else if(MachineState.WAIT_READY_TAGS == State)
              {
                // 10-octet ready-for-tags message with APCI0 28; of its body only FAN at offsets 8
                // and 9 is checked.
                if( 10                   == MessageLength
                   &&28                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {
                    int ptr  = MessageCounter;
                    /* NOF   */           ptr++;
                    /* BFT   */           ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                  if(DataSetFAN != FAN)
                  {
                    CPUECV3Support.print("*ERROR*: Bad FAN");
                  }
                  else
                    {
                      State = MachineState.ORDER_TRANSM_REQ_TAGS;
                    }
                  }

              }
/* *************************************************************************/
/*               ORDER_TRANSM_REQ_TAGS: send order TOO = 0x10              */
/* *************************************************************************/

     else if(MachineState.ORDER_TRANSM_REQ_TAGS == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(24);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // TOO 16, that is 0x10.
                NewMessage.cat(16  ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF, 0);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                // The counters are reset only when the tags are requested, so they count this data
                // set's tags alone.
                DataSetNTags        = 0;
                DataSetNTagElements = 0;
                DataSetLastTAP      = -1;

                State = MachineState.WAIT_TRANSM_TAGS;

              }
/* *************************************************************************/
/*     WAIT_TRANSM_TAGS: collect messages  TYP_M_TRANSMISSION_OF_TAGS     */
/* *************************************************************************/

     else if(MachineState.WAIT_TRANSM_TAGS == State)
              {
                // Body offsets: FAN at 6 and 7, NOTE at 8, TAP at 9 and 10.
                if( 6                    < MessageLength

                   &&29                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {

                  int ptr  = MessageCounter;

                  int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                  int NOTE = MessagePtr[ptr++];
                  // For example NOTE 4 expects 11 + 12 = 23 octets. A mismatch is only printed,
                  // and the message still counts.
                  if(( 11 + 3*NOTE) != MessageLength)
                  {
                    CPUECV3Support.print("*ERROR*: Bad TYP_M_TRANSMISSION_OF_TAGS length");
                  }
                  int TAP  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Tag point
                  // An out-of-range TAP is also only printed.
                  if(DataSetNOE < TAP)
                  {
                    CPUECV3Support.print("*ERROR*: TAP out of range");
                  }
                  // Only a FAN mismatch stops the message from counting.
                  if(DataSetFAN != FAN)
                  {
                    CPUECV3Support.print("*ERROR*: Bad FAN");
                  }
                  else
                  {
                    DataSetNTagElements += NOTE;
                    // A new tag is counted only when TAP differs from the previous message's TAP.
                    if(DataSetLastTAP != TAP)
                    {
                         DataSetLastTAP = TAP;
                         DataSetNTags++;
                    }

                  }
                }
else if( 11                   == MessageLength
                   &&31                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {
                    // Body offsets: TOO at 6, RII at 7, FAN at 8 and 9, ACC at 10.
                    int ptr  = MessageCounter;
                    int TOO  = MessagePtr[ptr++];   // TOO
                                      /* RII */ ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                    int ACC  = MessagePtr[ptr++];   // ACC
                    // Tag transfer ends with ACC 0; any other value is only reported.
                    if(0 != ACC)
                    {
                          CPUECV3Support.print("*ERROR*: Bad ACC ");
                    }

                  if(DataSetFAN != FAN)
                    {
                      CPUECV3Support.print("*ERROR*: Bad FAN");
                    }
                    else
                    {

                    // Only TOO 38 ends the tags; other values leave the machine collecting.
                    if(38 == TOO)
                      {
                        // NOE is used as a maximum; for example NOE 1000 and 3 tags print GOOD.
                        if(DataSetNOE < DataSetNTags)
                        {
                          CPUECV3Support.print("*ERROR*: Number of tags  max.expected = "
                                                            + (DataSetNOE)
                                                            + ", received = " + (DataSetNTags));
                        }
                        else
                        {
                          CPUECV3Support.print("GOOD: Number of tags  max.expected = "
                                                                + (DataSetNOE)
                                                                + ", received = " + (DataSetNTags));
                        }

                        State = MachineState.ACK_TRANSM_TAGS;

                      }
                    }
                  }
                }
/* *************************************************************************/
/*               ACK_TRANSM_TAGS: send order TOO = 0x44                    */
/* *************************************************************************/

     else if(MachineState.ACK_TRANSM_TAGS == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(25);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // TOO 68, that is 0x44.
                NewMessage.cat(68  ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF, 0);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                State = MachineState.WAIT_READY_CHANNELS;

              }


/* *************************************************************************/
/*   WAIT_READY_CHANNELS: message  TYP_M_READY_FOR_CHANNEL_TRANSMISSION    */
/* *************************************************************************/

     else if(MachineState.WAIT_READY_CHANNELS == State)
              {
                // 23-octet ready-for-channel message with APCI0 27.
                if( 23                   == MessageLength
                   &&27                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25

                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {

                    int ptr  = MessageCounter;

                    /* NOF   */           ptr++;
                    /* BFT   */           ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                    // Stored before the FAN check, so a ready message with a foreign FAN still
                    // replaces the channel number.
                    DataSetACC = MessagePtr[ptr++];   // ACC
                    // skip info value, reference base and sampling interval
                    ptr += 4;
                    ptr += 4;
                    ptr += 4;

                    if(DataSetFAN != FAN)
                     {
                        CPUECV3Support.print("*ERROR*: Bad FAN");
                     }
                    else
                     {
                       // The count is zeroed here only, not in WAIT_READY_CHANNELS_OR_END_TRANSM,
                       // so it covers every channel of the data set.
                       DataSetNChannels = 0;
                       State = MachineState.ORDER_TRANSM_REQ_CHANNELS;
                      }
                  }
              }


/* *************************************************************************/
/*  ORDER_TRANSM_REQ_CHANNELS: send order TOO = 8                          */
/* *************************************************************************/

      else if(MachineState.ORDER_TRANSM_REQ_CHANNELS == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(24);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // The final octet DataSetACC names the requested channel.
                NewMessage.cat(8  ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF
                                , DataSetACC);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                // Each channel counts its values from zero.
                DataSetNChannelElements = 0;

                State = MachineState.WAIT_TRANSM_CHANNELS;

                }
/* *************************************************************************/
/* WAIT_TRANSM_CHANNELS:collect messages TYP_M_TRANSMISSION_OF_DISTURBANCE */
/* *************************************************************************/

     else if(MachineState.WAIT_TRANSM_CHANNELS == State)
              {
                // Body offsets: two skipped octets at 6 and 7, FAN at 8 and 9, ACC at 10, NOQ at
                // 11, NOC at 12 and 13.
                if( 6                    < MessageLength

                   &&30                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {

                  int ptr  = MessageCounter;

                  // skip two leading octets
                  ptr++;
                  ptr++;
                  int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                  int ACC  = MessagePtr[ptr++];   // ACC
                  if(DataSetACC != ACC)
                  {
                     CPUECV3Support.print("*ERROR*: Bad ACC ");
                  }
                  int NOQ  = MessagePtr[ptr++];
                  // For example NOQ 25 expects 14 + 50 = 64 octets; a mismatch is only printed.
                  if(( 14 + 2*NOQ) != MessageLength)
                  {
                    CPUECV3Support.print("*ERROR*: Bad TYP_M_TRANSMISSION_OF_DISTURBANCE_VALUES length");
                  }
                  // The field must equal the number of values already counted for this channel. A
                  // first message carries 0 and the count becomes its NOQ, which the next message
                  // must then carry. A mismatch is printed and the count still grows.
                  int NOC  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Number of elements
                  if(DataSetNChannelElements != NOC)
                  {
                          CPUECV3Support.print("*ERROR*: Number of elements  expected = "
                                                            + (NOC)
                                                            + ", received = " + (DataSetNChannelElements));
                  }
                  else
                  {
                          CPUECV3Support.print("GOOD: Number of elements  expected = "
                                                                + (NOC)
                                                                + ", received = " + (DataSetNChannelElements));
                  }
                  if(DataSetFAN != FAN)
                  {
                    CPUECV3Support.print("*ERROR*: Bad FAN");
                  }
                  else
                  {
                    // Only a FAN mismatch keeps these values out of the count.
                    DataSetNChannelElements += NOQ;
                  }
                }
else if( 11                   == MessageLength
                   &&31                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {
                    int ptr  = MessageCounter;
                    int TOO  = MessagePtr[ptr++];   // TOO
                                      /* RII */ ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                    int ACC  = MessagePtr[ptr++];   // ACC
                    // The end message must name the requested channel; a mismatch is only
                    // reported.
                    if(DataSetACC != ACC)
                    {
                      CPUECV3Support.print("*ERROR*: Bad ACC ");
                    }


                  if(DataSetFAN != FAN)
                           {
                              CPUECV3Support.print("*ERROR*: Bad FAN");
                           } else
                    {

                    // Only TOO 35 ends the channel; other values leave the machine collecting.
                    if(35 == TOO)
                      {
                          DataSetNChannels++;
                        State = MachineState.ACK_TRANSM_CHANNELS;

                      }
                    }
                  }
                }
/* *************************************************************************/
/*         ACK_TRANSM_CHANNELS: send order TOO = 0x42                      */
/* *************************************************************************/

     else if(MachineState.ACK_TRANSM_CHANNELS == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(25);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // TOO 66, that is 0x42, with the channel number as the final octet.
                NewMessage.cat(66  ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF
                                , DataSetACC);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                State = MachineState.WAIT_READY_CHANNELS_OR_END_TRANSM;
              }

/* *************************************************************************/
/* WAIT_READY_CHANNELS_OR_END_TRANS: message  TYP_M_READY_FOR_CHANNEL_TRANS*/
/*                               or   TYP_M_END_OF_TRANSMISSION            */
/* *************************************************************************/

     else if(MachineState.WAIT_READY_CHANNELS_OR_END_TRANSM == State)
              {
                // Same check as in WAIT_READY_CHANNELS, except that DataSetNChannels keeps
                // counting.
                if( 23                   == MessageLength
                   &&27                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25

                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {

                    int ptr  = MessageCounter;

                    /* NOF   */           ptr++;
                    /* BFT   */           ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                    DataSetACC = MessagePtr[ptr++];   // ACC

                    // skip info value, reference base and sampling interval
                    ptr += 4+ 4+ 4;
                     if(DataSetFAN != FAN)
                    {
                      CPUECV3Support.print("*ERROR*: Bad FAN");
                    }
                    else
                       {
                        // Back to the channel order, so each further channel repeats the request,
                        // collect and acknowledge steps.
                        State = MachineState.ORDER_TRANSM_REQ_CHANNELS;

                      }


                  }
else if( 11                   == MessageLength
                   &&31                   == APCI0
                   && 1                   == APCI26
                   && 1                   == APCI25
                   && 31                  == ACSI0
                   && DataSetCA           == ASDU1
                   && DataSetFUN          == ASDU2
                   && 0                   == ASDU3

                )
                  {
                    int ptr  = MessageCounter;
                    int TOO  = MessagePtr[ptr++];   // TOO
                                      /* RII */ ptr++;
                    int FAN  = MessagePtr[ptr++] + (MessagePtr[ptr++] << 8);   // Fault number
                    int ACC  = MessagePtr[ptr++];   // ACC
                    // The final end message must carry ACC 0; any other value is only reported.
                    if(0 != ACC)
                    {
                          CPUECV3Support.print("*ERROR*: Bad ACC ");
                    }

                  if(DataSetFAN != FAN)
                    {
                      CPUECV3Support.print("*ERROR*: Bad FAN");
                    }
                    else
                    {

                    // TOO 32 ends the whole data set. The counts must match exactly; for example
                    // NOC 8 with eight channels ended by TOO 35 prints GOOD.
                    if(32 == TOO)
                      {	if(DataSetNOC != DataSetNChannels)
                        {
                          CPUECV3Support.print("*ERROR*: Number of channels expected = "
                                                            + (DataSetNOC)
                                                            + ", received = " + (DataSetNChannels));
                        }
                      else
                        {
                          CPUECV3Support.print("GOOD: Number of channels  expected = "
                                                                + (DataSetNOC)
                                                                + ", received = " + (DataSetNChannels));
                        }

                        State = MachineState.ACK_TRANSM;

                      }
                    }
                 }
               }

/* *************************************************************************/
/*         ACK_TRANSM: send order TOO = 0x40                               */
/* *************************************************************************/

     else if(MachineState.ACK_TRANSM == State)
              {
                CPTTEngUserV2Message NewMessage = new CPTTEngUserV2Message();

                NewMessage.copy(25);
                NewMessage.cat(0x81, 31, DataSetCA, DataSetFUN, 0); // APCI, APDU0...2
                // TOO 64, that is 0x40, with final octet 0.
                NewMessage.cat(64  ,  1, DataSetFAN & 0xFF, (DataSetFAN >> 8) & 0xFF
                                , 0);

                // Send message to network
                CPTTEngUserV2Support.sendApplLayerMsg(NewMessage);

                // The next call clears the fields and waits for the next announcement.
                State = MachineState.INIT;

              }

   }

   } // class UECV3_MIec103_Disturbances
