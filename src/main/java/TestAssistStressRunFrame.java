/*
 * Sends single point information to load the link for as long as Start has been pressed and not
 * yet stopped. showFrame stores the device address, object range and delay, and resets the count.
 * Start runs StressThread, which sends through sendSinglePoint while Running is true. Pause, Back
 * and Cancel clear Running and interrupt the thread through stopSending, and the navigator calls
 * stopSending as well before disposing the frame. Running is shared between the buttons' event
 * thread and the sending thread.
 */
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2MessageIECASDU;
import DE.realthoughts.comprotware.testtool.CPTTEngUserV2Support;
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RLabel;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;
import DE.realthoughts.coreware.util.InRangeTester;
import DE.realthoughts.coreware.util.MessageClass;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

/*****************************************************************************
 *	IEC 60870-5-101/-104 Stress Generator: while running, a thread sends
 *  single point information (type 1) for each address of the range, round
 *  after round with the value toggled, and the page shows the count sent.
 ****************************************************************************/
class TestAssistStressRunFrame extends RWizardFrame {
	private static final long serialVersionUID = 5928216314749333553L;

	/**
	 * These are read by the sending thread: ObjRange when each round starts, InterMsgDelay before
	 * each pause and DeviceAddr on each send.
	 */
	private int DeviceAddr;
	private InRangeTester ObjRange;
	int InterMsgDelay;

	private RLabel SentLBL;
	int nSent;
	/**
	 * A single message object is reused and refilled for every send.
	 */
	private CPTTEngUserV2MessageIECASDU Message = new CPTTEngUserV2MessageIECASDU();

	RWizardNavigatorInterface NAV;
	Thread StressTHRD; // The sending thread
	volatile boolean Running;

	class StressThread implements Runnable {
		@Override
		public void run() {
			// The first round sends value 1, the second 0, then 1 again, and so on.
			int value = 1;
			while (Running) {
				// Running is checked before each element, so a stop takes effect in the middle of
				// a round.
				for (Enumeration e = ObjRange.elements(); Running && e.hasMoreElements();) {
					// With the link down, the thread stops by itself and reports it in an error
					// dialog, and Start can then begin a new thread.
					if (!CPTTEngUserV2Support.isLinkUp()) {
						Running = false;
						RMessageDialog msgdlg = new RMessageDialog(TestAssistStressRunFrame.this, MessageClass.ERROR, "Link is not up");
						msgdlg.show();
						return;
					}
					// An interrupt from stopSending ends a sleep early; it is ignored here and the
					// loop then sees Running is false.
					try {
						// Hold back while the send queue is nearly full, as the file transfer does.
						while (CPTTEngUserV2Support.getApplLayerQueueLevel(2) >= 85)
							Thread.sleep(10);
						// The range's elements are Integer object addresses.
						sendSinglePoint(((Integer) e.nextElement()).intValue(), value);
						Thread.sleep(InterMsgDelay); // Wait between messages
					} catch (InterruptedException ie) {
					}
				}
				// Toggled only after a full round, so every address in a round gets the same
				// value.
				value ^= 1;
			}
		}
	};

	public TestAssistStressRunFrame(RWizardNavigatorInterface n, String title, String subTitle) {
		super(title, subTitle, true);

		NAV = n;
		StressTHRD = null;

		try {
			SentLBL = new RLabel("0 messages sent", 250, 0, RLabel.CENTER);
			SentLBL.setFont(new Font("Dialog", Font.BOLD, 24));
			AWTHelper.addComponentGI(CenterPanel, SentLBL, -1, -1, 0, 1, 10, 5, 10, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			Panel FlowPan = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			Button StartBTN = new RButton("Start");
			StartBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new thread is started only when none is alive, so pressing Start twice
					// never runs two senders.
					if ((StressTHRD == null) || !StressTHRD.isAlive()) {
						Running = true;
						StressTHRD = new Thread(new StressThread());
						StressTHRD.start();
					}
				}
			});
			FlowPan.add(StartBTN);
			Button PauseBTN = new RButton("Pause");
			PauseBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stops sending; the count stays as it is, and Start resumes with value 1 from
					// the start of the range.
					stopSending();
				}
			});
			FlowPan.add(PauseBTN);
			AWTHelper.addComponentGI(CenterPanel, FlowPan, -1, -1, 0, 1, 10, 5, 0, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);

			/* ======================================================= Buttons
			 * =======================================================
			 */
			Button BackBTN = new RButton("< Back");
			BackBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Stops sending first, so no messages go out after leaving the page.
					stopSending();
					NAV.Back(AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(BottomPanel, BackBTN, -1, -1, 1, 1, 5, 5, 5, 5, GridBagConstraints.EAST,
					GridBagConstraints.NONE);
			Button CancelBTN = new RButton("Cancel");
			CancelBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopSending();
					NAV.Cancel(AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(BottomPanel, CancelBTN, -1, -1, 0, 1, 5, 0, 5, 10, GridBagConstraints.EAST, GridBagConstraints.NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFrame(int DeviceAddr, InRangeTester ObjRange, int InterMsgDelay) {
		this.DeviceAddr = DeviceAddr;
		this.ObjRange = ObjRange;
		this.InterMsgDelay = InterMsgDelay;

		// Each time the page is shown, the count starts again at zero.
		nSent = 0;
		SentLBL.setText("0 messages sent");

		this.setVisible(true);
	}

	/**
	 * The interrupt wakes the thread from a delay that may be long, so it ends at once rather than
	 * after the delay.
	 */
	void stopSending() {
		Running = false;
		if (StressTHRD != null)
			StressTHRD.interrupt();
	}

	void sendSinglePoint(int ObjAddr, int Value) {
		// Single point information, spontaneous, one object
		Message.setTypeIdent(1);
		// One information object in the ASDU.
		Message.setVSQ(1);
		Message.setCOT(3, 0);
		Message.setCA(DeviceAddr);
		Message.setIOA(ObjAddr);
		// Value holds the single point state, 0 or 1.
		Message.copy(Value);
		CPTTEngUserV2Support.sendApplLayerMsg(Message);
		// Counted after the send, and the label is updated from the sending thread.
		nSent++;
		SentLBL.setText(nSent + " messages sent");
	}
}
