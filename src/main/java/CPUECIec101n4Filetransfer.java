/*
 * Runs IEC 60870-5-101/104 file transfer as a state machine that serves both roles. As
 * ControlledSide it answers select, call and directory requests and sends a file held in memory in
 * sections of segments; as ControllingSide it calls an announced file and writes the received
 * segments to disk. setup fixes addresses, segment sizes and the file buffer, Restart sets state
 * 1, and the caller then invokes Loop repeatedly with each received message or null. Each Loop
 * call decodes one ASDU, moves Machinestate at most one step and answers through the shared
 * Message buffer. Every send method except sendResetProcess does nothing while no file buffer is
 * loaded, so even the receiving role depends on a successful setup.
 */
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2MessageIECASDU;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * This class implements IEC60870-5-101/104 filetransfer
 * as follows:
 *
 * ControlledSide       ControllingSide
 *                          FileReady (Clear or Confirm)
 *       FileReady  -->
 *                          SectionReady (Clear or Confirm)
 *      SectionReady -->
 *                          Call selected File
 *     Call selected File-->
 *     File             -->
 *     Segment          -->
 *     Last Segment     -->
 *  x               <--     Ack File/Section
 *                          Call Directory or selected File
 *  x              -->      File Directory or selected File Ready
 * if File Ready:
 *                          Call selected File
 *  x              <--     Call selected File
 *  x              -->      File
 *  x              -->      Segment
 *  x              -->      Last Segment
 * @version <$Version: 34$>
 */
public class CPUECIec101n4Filetransfer
{
    /**
     * Fully Version Identifier
     */
  public static final String FVMId = "<$HeaderC: CPUECIec101n4Filetransfer.java\\-34\\-12-Sep-17 14:24:56$>";
    /**
     * Version Identifier<br>
     * Use this for versioning the high-level code.
     */
  public static final String Version = "<$Version: 34$>";

  /**
   * Result codes of setup, getFileProperties and readFile; OK is zero, and every failure code
   * shown here leaves the file buffer null.
   */
  public static final int OK                = 0;
  public static final int TOO_LARGE         = 1;
  public static final int CANNOT_OPEN_FILE  = 2;
  public static final int CANNOT_READ_FILE  = 3;
  public static final int CANNOT_CLOSE_FILE = 4;
  
  // Diagnosis
  private static final int DiagnosisLevel = 0;

  // own address (common address)
  private int CommonAddress;
  // infoobjectaddress
  private int InfoObjAddr;
  // Machinestate
  public int Machinestate;
  /**
   * Holds the state in which the last Loop call that reached the switch ended; Restart sets -1 so
   * that no earlier step is recorded.
   */
  private int OldMachinestate;
  /**
   * Each status or log update raises its counter, so a reader comparing counters sees every update
   * even when the same text repeats.
   */
  public int StatuslineRunningCounter;
  public  String  Statusline;
  public int MessageLogRunningCounter;
  public  String  MessageLog;
  private Calendar FileLastModified;
  /**
   * 16-bit file name sent low byte first in the ControlledSide messages, and compared with the
   * name in received Call File, Call Section and acknowledgement requests.
   */
  private int IECFilename;
  /**
   * Sections are numbered from 1: section n starts at byte
   * (n-1)*MaxSegmentsPerSection*MaxSegmentlength of the file.
   */
  private static final int FIRST_SECTIONNAME = 1;
  private int Sectionname;
  private int Sectionlength;
  private int Segmentname;
  /**
   * Progress counters for the sending status line; they are reset on Call File and carried across
   * sections.
   */
  private int sentFilelength;
  private int sentSegments;
  private int NoOfSegmentsToSend;
  /**
   * Values the ControllingSide takes from File Ready and Section Ready, checked against the
   * received* counters when a section or file ends; a mismatch is printed but does not stop the
   * transfer.
   */
  private int expectedIECFilename;
  private int expectedFilelength;
  private int expectedNoOfSegments;
  private int expectedSectionlength;
  private int expectedSectionname;
  private int receivedFilelength;
  private int receivedSegments;
  private int receivedSectionlength;
  private int MaxSegmentsPerSection;
  /**
   * Caps the file size accepted by setup, e.g. 240-byte segments and 3 segments per section allow
   * 240*3*255 = 183600 bytes.
   */
  private static final int MAX_SECTIONS_PER_FILE = 255;
  private int MaxSegmentlength;
  /**
   * Running sums of the segment bytes modulo 256; SectionCHS restarts with each section, FileCHS
   * covers the whole file.
   */
  private int SectionCHS, FileCHS;
  /**
   * Output path for a received file; empty means received data is checked and counted but not
   * stored. setup sets it to the same path it read from when storeFilename is true.
   */
  private String PathNFilename = "";
  /**
   * Both flags are set together by interruptTransfer; the QuickSend flag is checked before each
   * segment in state 201, the other one in states 202 and 203.
   */
  private boolean TransferExternallyInterrupted;
  private boolean TransferExternallyInterrupted_QuickSend;
  // Buffer for message sent
  private CPTTEngUserV2MessageIECASDU Message;
  // File handling
  private byte Filebuffer[];
  /**
   * Filereader is used only within readFile; Filewriter stays open from state 100 until state 1
   * closes it.
   */
  private FileInputStream Filereader;
  private FileOutputStream Filewriter;
  private File Filerepresentation;
  /**
   * Length of the file loaded by setup; every ControlledSide offset, section length and segment
   * count is derived from it.
   */
  private long Filelength;

  /**
   * Constructor of the engine class
   */
  public CPUECIec101n4Filetransfer()
  {
    // One message object is created here and rebuilt from its type identifier onward by each send
    // method.
    Message = new CPTTEngUserV2MessageIECASDU();
    Statusline = "Ready";
    StatuslineRunningCounter = 0;
    MessageLog = "Ready";
    MessageLogRunningCounter = 0;
  }

  /**
   * Start this engine. 
   */
  public void Restart()
  {
    // State 1 is the idle wait for both roles, where a new transfer in either direction begins.
    Machinestate               = 1;
    OldMachinestate            = -1;
    TransferExternallyInterrupted = false;
    TransferExternallyInterrupted_QuickSend = false;
  }

  public void Finish()
  {
  }
  
  /**
   * Runs one step of the filetransfer state machine.
   * 
   * @param st_Message Message that has been received from the communication stack,
   *                   or null if no message is present.
   */
  public void Loop(jCPlibTDMessage st_Message)
  {
    // len stays 0 when no message is passed, so every "len > 8" test fails and states that wait
    // for input do nothing; states 201 and 202 act without a message.
    CPTTEngUserV2MessageIECASDU iecasdu;
    // define shortcuts for commonly used message data
    int         len = 0;
    int typeIdent = 0;
    int         vsq = 0;
    int         cot = 0;
    int          ca = 0;
    int         ioa = 0;
    int[] IOBuffer  = null;
    // if any message has been received, extract common parameters from it
    if (st_Message != null)
    {
      len      = st_Message.len();
      // extract and shortcut the message parameters
      iecasdu  = CPTTEngUserV2MessageIECASDU.getInstanceFromMessage(st_Message);
      // IOBuffer holds the information element bytes in the order the send methods append them:
      // index 0-1 the file name, index 2 the section name, then type-specific bytes.
      typeIdent= iecasdu.getTypeIdent();
      vsq      = iecasdu.getVSQ();
      cot      = iecasdu.getCOT();
      ca       = iecasdu.getCA();
      ioa      = iecasdu.getIOA();
      IOBuffer = iecasdu.getIOBuffer();
    }

    // Wait until link is up
    if (!CPTTEngUserV2Support.isLinkUp())
    {
      // Messages decoded while the link is down are dropped, not kept for a later call.
      return;
    }

    // Ignore own messages sent ('loopback')
    if (len > 0)
    {
      // Loopback filter, applied only to a received message: direction 1 is dropped while this
      // side is controlling, direction 2 while it is controlled.
      if ((st_Message.Direction == 1) && (CPUECIec101n4Filetransfer.isControlling()))
      {
        // Ignore outgoing message, if it is ControllingSide, but we are ControlledSide
        return;
      }
      if ((st_Message.Direction == 2) && (CPUECIec101n4Filetransfer.isControlled()))
      {
        // Ignore outgoing message, if it is ControlledSide, but we are ControllingSide
        return;
      }
    }

    /*
     * Process
     */
    switch (Machinestate)
    {
        // ControlledSide Wait Send File
      case 1:
        // A new ControlledSide transfer always starts at the first section, whatever section the
        // last one reached.
        if (Sectionname != FIRST_SECTIONNAME) Sectionname = FIRST_SECTIONNAME;
        TransferExternallyInterrupted = false;
        TransferExternallyInterrupted_QuickSend = false;
        // A reception that ended in state 101 or 102 leaves its output file open; it is closed
        // here on the next Loop call after the return to state 1.
        if (Filewriter != null)
        {
          try
          {
            Filewriter.close();
          }
          catch (Exception e)
          {
            CPTTEngUserV2Support.print(getClass(), 5, "Cannot close file \"" + this.PathNFilename + "\"");
          }
          Filewriter = null;
        }
        if (len > 8)
        {
          // File Ready with its trailing byte 0: IOBuffer {0x34,0x12,0xE8,0x03,0x00,0} gives file
          // name 4660 and length 1000; with 240-byte segments 1000/240 = 4 and remainder 40 adds
          // one, so 5 segments are expected.
          if ((typeIdent == 120) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr) && (IOBuffer[5] == 0))
          {
            expectedIECFilename   = IOBuffer[0] + 256 * IOBuffer[1];
            expectedFilelength    = IOBuffer[2] + 256 * IOBuffer[3] + 65536 * IOBuffer[4];
            expectedNoOfSegments  = expectedFilelength / MaxSegmentlength;
            if (expectedFilelength % MaxSegmentlength > 0) expectedNoOfSegments++;
            // Send Call File
            sendSelectCall(2);
            Machinestate=100;
            this.setStatusline("File ready received");
            this.appendMessageLog("File ready received");
          }
          // For COT 13 the AFQ in IOBuffer[3] selects the action: 1 (select) is answered with File
          // Ready and the state stays 1, 2 (call) starts sending.
          if ((typeIdent == 122) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            if (IOBuffer[3] == 1)
            {
              // Select File received
              //     Send File Ready
              sendFileReady();
            }
            if (IOBuffer[3] == 2)
            {
              // Call File received
              if (IOBuffer[0] + 256 * IOBuffer[1] != IECFilename)
              { CPTTEngUserV2Support.print("Bad IECFilename"); break; }
              // Prepare Section and send SectionReady
              expectedSectionname = IOBuffer[2];
              // Length of the current section: with Filelength 1000, 3 segments per section and
              // 240-byte segments, section 1 gets 720 and section 2 gets 1000-720 = 280.
              Sectionlength = MaxSegmentsPerSection*MaxSegmentlength;
              if (Filelength-((Sectionname-1)*MaxSegmentsPerSection*MaxSegmentlength) < Sectionlength)
              { Sectionlength = (int)(Filelength - ((Sectionname-1)*MaxSegmentsPerSection*MaxSegmentlength)); }
              sendSectionReady();
              // Progress and file checksum start from zero here because sendSegment adds to them
              // for every segment sent.
              FileCHS = 0;
              sentFilelength = 0;
              sentSegments = 0;
              Machinestate=200;
              this.setStatusline("Call File received");
              this.appendMessageLog("Call File received");
            }
          }
          // COT 5 is the directory request; it is answered only in state 1 and does not change
          // state.
          if ((typeIdent == 122) && (vsq == 1) && (cot ==  5) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            // Call Directory received: send directory
            sendDirectory();
          }
        
        }
        break;
        // ControllingSide File Ready Received
      case 100:
        if (len > 8)
        {
          // Section Ready, whose length is 3 bytes little-endian followed by a 0 at IOBuffer[6]:
          // {lo,hi,1,0xD0,0x02,0x00,0} announces section 1 with 720 bytes.
          if ((typeIdent == 121) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr) && (IOBuffer[6] == 0))
          {
            expectedSectionname = IOBuffer[2];
            expectedSectionlength = IOBuffer[3] + 256 * IOBuffer[4] + 65536 * IOBuffer[5];
            // Send Call Section
            this.sendSelectCall(6);
            SectionCHS    = 0;
            FileCHS       = 0;
            receivedFilelength   = 0;
            receivedSegments     = 0;
            receivedSectionlength= 0;
            Machinestate  = 101;
            // FileOutputStream creates or truncates the file; on failure a message is printed and
            // reception goes on without writing.
            try
            {
              if (PathNFilename.length() > 0)
              { Filewriter = new FileOutputStream(PathNFilename); }
              else
              { Filewriter = null; }
            }
            catch (Exception e)
            {
              CPTTEngUserV2Support.print(getClass(), 5, "Cannot create Writer for file \"" + this.PathNFilename + "\"");
              Filewriter = null;
            }
          }
        }
        break;
        // ControllingSide Section Ready Received
      case 101:
        if (len > 8)
        {
          // Segment: IOBuffer[3] is the byte count and the data start at index 4; a count beyond
          // the buffer is rejected before any sum. Bytes 0xFF and 0x02 give (255+2) % 256 = 1.
          if ((typeIdent == 125) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            int i,val;
            int count = IOBuffer[3];
            if ((count < 0) || (count > IOBuffer.length - 4))
            { CPTTEngUserV2Support.print("Bad segment length"); break; }
            for (i=0;i<count;i++)
            {
              val = IOBuffer[4+i];
              SectionCHS+=val;
              SectionCHS%=0x100;
              FileCHS+=val;
              FileCHS%=0x100;
            }
            receivedFilelength+=count;
            receivedSegments++;
            receivedSectionlength+=count;
            this.setStatusline(receivedFilelength+" of "+expectedFilelength+" bytes/"+receivedSegments+" of "+this.expectedNoOfSegments+" segments received");
            // A write error drops the writer, so the rest of the file is not stored while
            // reception and checksums go on.
            if (Filewriter != null)
            {
              try
              {
                for (i=0;i<count;i++)
                { Filewriter.write(IOBuffer[4+i]); }
              }
              catch (Exception e)
              {
                CPTTEngUserV2Support.print(getClass(), 5, "Cannot write file \"" + this.PathNFilename + "\"");
                Filewriter = null;
              }
            }
            if (TransferExternallyInterrupted_QuickSend)
            {
              // Do nothing. Stay on Machinestate 101. Just write received
              // segment to file.
            }
          }
          // Last segment of a section: AFQ 3 ends the section normally with its checksum in
          // IOBuffer[4], AFQ 4 is a deactivation; a checksum or length mismatch is printed but
          // still acknowledged.
          if ((typeIdent == 123) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            if (IOBuffer[3] == 3)
            {
              // Last Segment
              if (SectionCHS != IOBuffer[4])
              { CPTTEngUserV2Support.print("Bad Section CHS"); }
              if (expectedSectionlength != receivedSectionlength)
              { CPTTEngUserV2Support.print("Expected != received Sectionlength"); }
              // The acknowledgement carries expectedSectionname; receivedSectionlength is zeroed
              // so the next section can be counted from 0.
              this.sendAckFileSection(3);
              receivedSectionlength = 0;
              Machinestate = 102;
            }
            if (IOBuffer[3] == 4)
            {
              // Deactivation
              this.setStatusline("Deactivation received");
              this.appendMessageLog("Deactivation received");
              this.sendAckFileSection(4);
              // Returning to state 1 also closes the output file there on the next call.
              Machinestate = 1;
            }
          }
        }
        break;
        // ControllingSide Last Segment Received
      case 102:
        if (len > 8)
        {
          // After a section ends, AFQ 1 ends the file with the file checksum, AFQ 2 deactivates
          // it, and a new Section Ready starts the next section below.
          if ((typeIdent == 123) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            if (IOBuffer[3] == 1)
            {
              // Last Segment of File
              if (FileCHS != IOBuffer[4])
              { CPTTEngUserV2Support.print("Bad File CHS"); }
              if (expectedFilelength != receivedFilelength)
              { CPTTEngUserV2Support.print("Expected != received Filelength"); }
              this.sendAckFileSection(1);
              Machinestate = 1;
            }
            if (IOBuffer[3] == 2)
            {
              // Deactivation
              this.setStatusline("Deactivation received");
              this.appendMessageLog("Deactivation received");
              this.sendAckFileSection(2);
              Machinestate = 1;
            }
          }
          // Only SectionCHS restarts here; FileCHS and receivedFilelength keep running over the
          // whole file, and receivedSectionlength was zeroed when the previous section ended.
          if ((typeIdent == 121) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr) && (IOBuffer[6] == 0))
          {
            // Section Ready
            expectedSectionname = IOBuffer[2];
            expectedSectionlength = IOBuffer[3] + 256 * IOBuffer[4] + 65536 * IOBuffer[5];
            // Send Call Section
            this.sendSelectCall(6);
            SectionCHS    = 0;
            Machinestate  = 101;
          }
        }
        break;

        // ControlledSide Send Selected File received
      case 200:
        if (len > 8)
        {
          // Call Section (AFQ 6) must name this file and the current section; otherwise a message
          // is printed and the state stays 200.
          if ((typeIdent == 122) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr) && (IOBuffer[3] == 6))
          {
            // Call Section received
            if (IOBuffer[0] + 256 * IOBuffer[1] != IECFilename)
            { CPTTEngUserV2Support.print("Bad IECFilename"); break; }
            if (IOBuffer[2] != Sectionname)
            { CPTTEngUserV2Support.print("Bad Sectionname"); break; }
            // Segmentname counts segments within the current section from 0; the whole-file
            // segment count is recomputed for the status line.
            Segmentname = 0;
            SectionCHS = 0;
            Machinestate=201;
            // number of file segments
            NoOfSegmentsToSend = (int)(Filelength / MaxSegmentlength);
            if ((Filelength % MaxSegmentlength) > 0) NoOfSegmentsToSend++;
          }
        }
        break;

        // ControlledSide Segment send
      case 201:
        // With Filelength 1000, 3 segments per section and 240-byte segments, section 1 sends
        // three full segments (1000 > 240, 480, 720) and then hits the section limit; section 2
        // sends one full segment (1000 > 960) and then a last one of (999 % 240) + 1 = 40 bytes.
        if (Segmentname < MaxSegmentsPerSection)
        {
          if (TransferExternallyInterrupted_QuickSend)
          {
            // Quick Interrupt Handling: Deactivate a little bit quicker (e.g. while waiting for free
            // Appl-Queue space)
            sendLastSegmentSection(4,SectionCHS);
            this.setStatusline("Deactivation sent (Quick)");
            this.appendMessageLog("Deactivation sent (Quick)");
            TransferExternallyInterrupted_QuickSend = false;
            Machinestate = 1;
            break;
          }
          // A full segment is sent only while more file data lies beyond it. Otherwise the rest,
          // up to a full segment, is sent as the last segment. Only one segment is sent per call
          // of Loop.
          if (Filelength > ((Sectionname-1)*MaxSegmentsPerSection+Segmentname+1)*MaxSegmentlength)
          {
            // While the queue level is 85 or more nothing is sent, and the same segment is tried
            // again on the next Loop call.
            if (CPTTEngUserV2Support.getApplLayerQueueLevel(2) < 85)
            {
              // The first argument is the segment index within the file; sendSegment multiplies it
              // by MaxSegmentlength to find the byte offset.
              sendSegment(((Sectionname-1)*MaxSegmentsPerSection+Segmentname),MaxSegmentlength);
              sentFilelength+=MaxSegmentlength;
              sentSegments++;
              this.setStatusline(sentFilelength+" of "+Filelength+" bytes/"+sentSegments+" of "+NoOfSegmentsToSend+" segments sent");
              Segmentname++;
            }
            else
            {
              this.setStatusline("Waiting for free queue space");
            }
          }
          else
          {
            if (CPTTEngUserV2Support.getApplLayerQueueLevel(2) < 85)
            {
              // (Filelength-1) % MaxSegmentlength + 1 gives a full segment for an exact multiple:
              // 960 gives 239 + 1 = 240. For an empty file Java's remainder gives (-1 % 240) + 1 =
              // 0, so a zero-length last segment is sent.
              sendSegment(((Sectionname-1)*MaxSegmentsPerSection+Segmentname),(int)((Filelength-1) % MaxSegmentlength + 1));
              sentFilelength+=(int)((Filelength-1) % MaxSegmentlength + 1);
              sentSegments++;
              this.setStatusline(sentFilelength+" of "+Filelength+" bytes/"+sentSegments+" of "+NoOfSegmentsToSend+" segments sent");
              Segmentname++;
              Machinestate=202;
            }
            else
            {
              this.setStatusline("Waiting for free priority queue space");
            }
          }
        }
        else
        {
          // Section is full
          Machinestate=202;
        }
        break;

        // ControlledSide After last Segment (not necessarily complete) send
      case 202:
        // An interrupt during segment sending is already handled in state 201. One that arrives
        // once the section's segments are out ends the section here with AFQ 4 instead of the
        // normal last segment, and the machine returns to idle without waiting for an
        // acknowledgement.
        if (TransferExternallyInterrupted)
        {
          // Externally Interrupted: Switch to Deactivation Machinestate
          this.sendLastSegmentSection(4,SectionCHS);
          Machinestate  = 1;
          this.setStatusline("Deactivation sent");
          this.appendMessageLog("Deactivation sent");
          TransferExternallyInterrupted = false;
        }
        else
        {
          // AFQ 3 closes the section with its checksum; state 203 then waits for the
          // acknowledgement.
          sendLastSegmentSection(3,SectionCHS);
          Machinestate=203;
        }
        break;

        // ControlledSide Ack Last Segment received
      case 203:
        if (len > 8)
        {
          // Acknowledgement of the section end (AFQ 3); a wrong file or section name is printed
          // and the state stays 203.
          if ((typeIdent == 124) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr)  && (IOBuffer[3] == 3))
          {
            // Ack LastSegment of Section received
            if (IOBuffer[0] + 256 * IOBuffer[1] != IECFilename)
            { CPTTEngUserV2Support.print("Bad IECFilename"); break; }
            if (IOBuffer[2] != Sectionname)
            { CPTTEngUserV2Support.print("Bad Sectionname"); break; }
            // Byte offset reached so far: after section 2 with 2 segments (1*3+2)*240 = 1200 >=
            // 1000, so the file is complete; after section 1, (0+3)*240 = 720 < 1000, so another
            // section follows.
            if ((((Sectionname-1)*MaxSegmentsPerSection+Segmentname)*MaxSegmentlength) >= Filelength)
            {
              // We are at file end
              if (TransferExternallyInterrupted)
              {
                // Externally Interrupted: Switch to Deactivation Machinestate
                this.sendLastSegmentSection(2,FileCHS);
                Machinestate  = 1;
                this.setStatusline("Deactivation sent");
                this.appendMessageLog("Deactivation sent");
                TransferExternallyInterrupted = false;
              }
              else
              {
                // AFQ 1 ends the file with FileCHS; state 204 waits for the final acknowledgement.
                this.sendLastSegmentSection(1,FileCHS);
                Machinestate = 204;
              }
            }
            else
            {
              // We are not at file end
              // Increment Sectionname
              Sectionname++;
              // setup's size limit keeps a file within 255 sections, which this guard also
              // enforces.
              if (Sectionname > MAX_SECTIONS_PER_FILE)
              { CPTTEngUserV2Support.print("Sectionname>255"); Machinestate = 1; break; }
              Segmentname = 0;
              SectionCHS = 0;
              // Prepare Section and send SectionReady
              Sectionlength = MaxSegmentsPerSection*MaxSegmentlength;
              if (Filelength-((Sectionname-1)*MaxSegmentsPerSection*MaxSegmentlength) < Sectionlength)
              { Sectionlength = (int)(Filelength - ((Sectionname-1)*MaxSegmentsPerSection*MaxSegmentlength)); }
              // The next section is announced and the state goes back to 200 for its Call Section;
              // FileCHS and the progress counters keep running.
              sendSectionReady();
              Machinestate = 200;
            }
          }
        }
        break;

        // ControlledSide Ack Last Section (and File) received
        // After the File Ack, we go to Wait Send File (see there)
      case 204:
        if (len > 8)
        {
          // A wrong file name keeps the state at 204, while a wrong section name or AFQ is only
          // printed and the transfer still ends in state 1.
          if ((typeIdent == 124) && (vsq == 1) && (cot == 13) && (ca == CommonAddress) && (ioa == InfoObjAddr))
          {
            // Ack LastSegment of File received
            if (IOBuffer[0] + 256 * IOBuffer[1] != IECFilename)
            { CPTTEngUserV2Support.print("Bad IECFilename"); break; }
            if (0 != IOBuffer[2])
            { CPTTEngUserV2Support.print("Bad Sectionname"); }
            if (1 != IOBuffer[3])
            { CPTTEngUserV2Support.print("Bad AFQ"); }
            Machinestate = 1;
          }
        }
        break;
        
      // A new object starts with Machinestate 0, so a first Loop call without Restart lands here
      // and sets state 1.
      default:
        // Unknown state: restart
        Machinestate = 1;
        break;
      }
    // Reached after every break in the switch, but not after the early returns above it.
    OldMachinestate = Machinestate;
  }

  /**
   * Checks run in this order: file properties, size limit, then reading the file into memory; the
   * first failure stops the sequence and leaves the buffer null. Addresses and sizes are stored
   * even when it fails, PathNFilename is only changed on success, and Machinestate is not touched.
   */
  public int setup(int commonaddress, int infoobjaddress, int iecfilename, int maxsegmentspersection, int maxsegmentlength, String filename, boolean storeFilename)
  {
    int ErrorCode = OK;
    this.CommonAddress = commonaddress;
    this.InfoObjAddr   = infoobjaddress;
    this.IECFilename   = iecfilename;
    this.MaxSegmentsPerSection = maxsegmentspersection;
    this.MaxSegmentlength      = maxsegmentlength;
    if ((ErrorCode = this.getFileProperties(filename)) != OK)
    {
      this.setStatusline("Cannot get file properties");
      this.appendMessageLog("Cannot get file properties");
      this.Filebuffer = null;
    }
    else if (this.Filelength > (maxsegmentlength * maxsegmentspersection * MAX_SECTIONS_PER_FILE))
    {
      this.setStatusline("File too large");
      this.appendMessageLog("File too large");
      ErrorCode       = TOO_LARGE;
      this.Filebuffer = null;
    }
    else if ((ErrorCode = this.readFile(filename)) != OK)
    {
      this.setStatusline("Cannot read file");
      this.appendMessageLog("Cannot read file");
      this.Filebuffer = null;
    }
    else
    {
      if (storeFilename) this.PathNFilename = filename;
      else               this.PathNFilename = "";
    }
    return ErrorCode;
  }

  /**
   * Stores the file length and modification time used by setup's size check and by sendDirectory.
   * java.io.File reports length 0 and time 0 for a missing file, so such a file passes here and
   * fails in readFile.
   */
  public int getFileProperties(String filename)
  {
    int ErrorCode = OK;
    // Generate a File representation
    Filerepresentation = new File(filename);
    if (Filerepresentation == null)
    {
      CPTTEngUserV2Support.print(getClass(), 5, "Cannot create filerepresentation for file \"" + filename + "\"");
      this.Filelength       = 0;
      this.FileLastModified = new GregorianCalendar();
      this.FileLastModified.setTimeInMillis(0);
      ErrorCode = CANNOT_OPEN_FILE;
      this.Filebuffer = null;
    }
    else
    {
      this.Filelength       = Filerepresentation.length();
      this.FileLastModified = new GregorianCalendar();
      this.FileLastModified.setTimeInMillis(Filerepresentation.lastModified());
    }
    return ErrorCode;
  }
  
  /**
   * Opens the file, sizes the buffer from its current length and reads it with one read call. Any
   * open, read or close error returns its code and leaves the buffer null; Filereader is cleared
   * only on success.
   */
  public int readFile(String filename)
  {
    int ErrorCode = OK;
    try
    { Filerepresentation = new File(filename); Filereader = new FileInputStream(filename); }
    catch (Exception e)
    { ErrorCode = CANNOT_OPEN_FILE; }
    if (ErrorCode != OK) { this.Filebuffer = null; return ErrorCode; }
    // Any previous buffer is dropped before the new one is allocated.
    if (Filebuffer != null) { Filebuffer = null; System.runFinalization(); }
    this.Filelength = Filerepresentation.length();
    Filebuffer = new byte[(int)this.Filelength];
    try
    { Filereader.read(Filebuffer,0,(int)Filelength); }
    catch (Exception e)
    { ErrorCode = CANNOT_READ_FILE; }
    if (ErrorCode != OK) { this.Filebuffer = null; try { Filereader.close(); } catch (Exception e) {} return ErrorCode; }
    try
    { Filereader.close(); }
    catch (Exception e)
    {
      CPTTEngUserV2Support.print(getClass(), 5, "Cannot close file \"" + filename + "\"");
      ErrorCode = CANNOT_CLOSE_FILE;
    }
    if (ErrorCode != OK) { this.Filebuffer = null; return ErrorCode; }
    Filereader = null;
    return ErrorCode;
  }
  
  /**
   * Forces the idle state without clearing the interrupt flags; state 1 clears them on the next
   * Loop call.
   */
  public void resetMachine()
  {
    Machinestate = 1;
  }

  /**
   * What happens next depends on the state: in 200 or 201 the next segment step sends a quick
   * deactivation (AFQ 4); in 202 AFQ 4 replaces the normal section end; in 203 at file end AFQ 2
   * replaces AFQ 1. State 1 clears both flags.
   */
  public void interruptTransfer()
  {
    // Set Deactivation flag. If possible, loop() will react on that and stop
    // after several send segments.
    TransferExternallyInterrupted = true;
    TransferExternallyInterrupted_QuickSend = true;
  }
  
  public boolean isFilebufferSet() { return (Filebuffer != null); }

  /**
   * Layout: file name (2 bytes), length (3 bytes little-endian), 0. A 1000-byte file gives length
   * bytes 232, 3, 0, which state 1 decodes back to 232 + 256*3 = 1000.
   */
  public int sendFileReady()
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      int i_filesize = (int)Filelength;
      Message.setTypeIdent(120);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      Message.cat(i_filesize % 256,(i_filesize % 65536) / 256, i_filesize / 65536);
      Message.cat(0);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Layout: file name, Sectionname, Sectionlength (3 bytes), 0; a 280-byte section gives 24, 1, 0.
   * The trailing 0 is what state 100 checks at IOBuffer[6].
   */
  public int sendSectionReady()
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(121);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      Message.cat(this.Sectionname);
      Message.cat(Sectionlength % 256,(Sectionlength % 65536) / 256, Sectionlength / 65536);
      Message.cat(0);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Built from the expected* values received from the other side, so it belongs to the
   * ControllingSide; Loop passes AFQ 2 (call file) and 6 (call section).
   */
  public int sendSelectCall(int AFQ)
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(122);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.expectedIECFilename % 256,this.expectedIECFilename / 256);
      Message.cat(this.expectedSectionname);
      Message.cat(AFQ);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * A directory request with zero name, section and AFQ; the other side's state 1 answers its COT
   * 5 with sendDirectory. Loop never sends it.
   */
  public int sendCallDirectory()
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(122);
      Message.setVSQ(1);
      Message.setCOT(5,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(0,0);
      Message.cat(0);
      Message.cat(0);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Sends AFQ 1 for this side's own IECFilename; the other side's state 1 answers it with File
   * Ready. Loop never sends it.
   */
  public int sendSelectFile()
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(122);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      Message.cat(this.Sectionname);
      Message.cat(1);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Copies segmentlength bytes from offset segmentnumber*MaxSegmentlength, e.g. segment 4 of 40
   * bytes takes bytes 960 to 999, and adds each byte to both checksums as it is sent.
   */
  public int sendSegment(int segmentnumber, int segmentlength)
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      int i;
      byte val;
      Message.setTypeIdent(125);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      Message.cat(this.Sectionname);
      Message.cat(segmentlength);
      for (i=0;i<segmentlength;i++)
      {
        val = this.Filebuffer[segmentnumber*MaxSegmentlength+i];
        Message.cat(val);
        SectionCHS+=val;
        SectionCHS%=0x100;
        FileCHS+=val;
        FileCHS%=0x100;
      }
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * File-level AFQ 1 and 2 carry section 0, section-level AFQ 3 and 4 carry Sectionname; the
   * checksum byte follows the AFQ.
   */
  public int sendLastSegmentSection(int AFQ, int segmentCHS)
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(123);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      if ((AFQ == 1) || (AFQ == 2)) Message.cat(0);
      else Message.cat(this.Sectionname);
      Message.cat(AFQ);
      Message.cat(segmentCHS);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Uses the same section rule with expectedSectionname; the other side's state 204 expects
   * section 0 and AFQ 1 for the file acknowledgement.
   */
  public int sendAckFileSection(int AFQ)
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      Message.setTypeIdent(124);
      Message.setVSQ(1);
      Message.setCOT(13,0);
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.expectedIECFilename % 256,this.expectedIECFilename / 256);
      if ((AFQ == 1) || (AFQ == 2)) Message.cat(0);
      else Message.cat(this.expectedSectionname);
      Message.cat(AFQ);
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * Answers a directory request with one entry for the loaded file: name, 3-byte length, a 0, then
   * the modification time. Seconds go out as milliseconds in two bytes (30 s gives 30000, bytes 48
   * and 117, losing the millisecond part), then minute, hour, day, month (Calendar.MONTH counts
   * from 0, hence +1) and a two-digit year.
   */
  public int sendDirectory()
  {
    int ErrorCode = OK;
    if (Filebuffer != null)
    {
      int i_filesize = (int)Filelength;
      Message.setTypeIdent(126);
      Message.setVSQ(129); // VSQ = SQ | 1 --> SQ variant with 1 element
      Message.setCOT(3,0); // COT = spontaneous
      Message.setCA(this.CommonAddress);
      Message.setIOA(this.InfoObjAddr);
      Message.copy(this.IECFilename % 256,this.IECFilename / 256);
      Message.cat(i_filesize % 256,(i_filesize % 65536) / 256, i_filesize / 65536);
      Message.cat(0);

      int sec   = FileLastModified.get(Calendar.SECOND) * 1000;
      int min   = FileLastModified.get(Calendar.MINUTE);
      int hours = FileLastModified.get(Calendar.HOUR_OF_DAY);
      int day   = FileLastModified.get(Calendar.DAY_OF_MONTH);
      int mon   = FileLastModified.get(Calendar.MONTH) + 1;
      int year  = FileLastModified.get(Calendar.YEAR) % 100;

      Message.cat(sec % 256, sec / 256);
      Message.cat(min, hours);
      Message.cat(day, mon, year);
      
      CPTTEngUserV2Support.sendApplLayerMsg(Message);
    }
    return ErrorCode;
  }

  /**
   * A reset process command with COT 6, IOA 0 and element 1; unlike the other send methods it does
   * not need a file buffer, and Loop never sends it.
   */
  public int sendResetProcess()
  {
    int ErrorCode = OK;
    Message.setTypeIdent(105);
    Message.setVSQ(1);
    Message.setCOT(6,0);
    Message.setCA(this.CommonAddress);
    Message.setIOA(0);
    Message.copy(1);
    CPTTEngUserV2Support.sendApplLayerMsg(Message);
    return ErrorCode;
  }
  
  /**
   * Replaces the status text and raises its counter on every call.
   */
  private void setStatusline(String StatuslineMessage)
  {
    this.Statusline = StatuslineMessage;
    this.StatuslineRunningCounter++;
  }
  
  /**
   * Replaces MessageLog with the newest entry and raises its counter; earlier text is not kept.
   */
  private void appendMessageLog(String LogMessage)
  {
    this.MessageLog = LogMessage;
    this.MessageLogRunningCounter++;
  }

  /**
   * Static wrappers over the support class that Loop's loopback filter uses to decide which
   * message direction to ignore.
   */
  public static boolean isControlling()
  {
    return CPTTEngUserV2Support.isControlling();
  }
  
  public static boolean isControlled()
  {
    return CPTTEngUserV2Support.isControlled();
  }

}
