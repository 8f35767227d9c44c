/*
 * A wizard frame that sends control commands to one device, one object address at a time, over a
 * range of addresses, either one step per button press or on a timed auto-advance thread.
 * showFrame stores the device, range, command type, execution mode, value and delay. The button
 * handlers build an enumeration over the range and start a worker thread that calls sendCmd for
 * each address. sendCmd builds and sends a message, then waits on CaptureSEM until UECLoop reports
 * a matching confirm or refuse reply or ten seconds pass. The capture fields and CmdRangeENUM are
 * shared between the Swing-free AWT event thread, the worker and UECLoop, and every button stops a
 * running worker before acting.
 */
import DE.realthoughts.comprotware.nom.CPNOMV1Message;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECNoLicenseException;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RLabel;
import DE.realthoughts.coreware.awt.RMessageDialog;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;
import DE.realthoughts.coreware.util.Errorcode;
import DE.realthoughts.coreware.util.InRangeTester;
import DE.realthoughts.coreware.util.MessageClass;
import DE.realthoughts.coreware.util.TextFormat;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Enumeration;

class TestAssistCmdRunFrame extends RWizardFrame {
	private static final long serialVersionUID = 5928216314749333553L;

	// Command Types
	public static final int SINGLE = 1;
	public static final int DOUBLE = 2;
	public static final int REGULATION = 3;
	/**
	 * sendCmd treats any CmdType other than SINGLE, DOUBLE or REGULATION as SETPOINT and sends
	 * Value unchanged as a scaled 16-bit measured value.
	 */
	public static final int SETPOINT = 4;

	// Execution Types
	public static final int DIRECT = 1;
	/**
	 * With SBO, sendCmd sends a control-select first and sends the execute only after a confirming
	 * reply; any other value sends the execute at once.
	 */
	public static final int SBO = 2;

	// State Types
	public static final int OFF = 0;
	public static final int ON = 1;
	/**
	 * LOWER shares 1 with ON. Single and double commands test Value against OFF, regulation tests
	 * it against LOWER, so for example Value 0 in a regulation command is sent as HIGHER.
	 */
	public static final int LOWER = 1;
	public static final int HIGHER = 2;

	// Other Fields
	public StringBuffer CommandsDescription;

	/**
	 * Set by showFrame; UECLoop also ignores every reply whose device address differs from it.
	 */
	private int DeviceAddr;
	private int CmdType;
	private int DirectSBO;
	private int Value;
	/**
	 * Milliseconds AutoRunThread sleeps after each command, including the last one.
	 */
	int InterCmdDelay;

	/**
	 * Object address of the awaited reply. sendCmd arms it before each send, and both sendCmd and
	 * UECLoop set it to -1 when a wait ends, so stray replies no longer match.
	 */
	private volatile int CaptureCmdObj;
	/**
	 * Object type and variation that a reply must also carry to count as the answer.
	 */
	private int CaptureCmdType;
	private int CaptureCmdVar;

	private RLabel CurrCmdLBL;
	private RLabel CmdDescrLBL;
	private Button FirstCmdBTN;
	private Button AutoAdvCmdBTN;
	private Button PauseAutoAdvCmdBTN;
	Button NxtCmdBTN;
	/**
	 * Monitor on which sendCmd waits and UECLoop notifies; its success flag tells whether the last
	 * awaited reply was a confirm.
	 */
	private CaptureNomSemaphore CaptureSEM;

	RWizardNavigatorInterface NAV;
	InRangeTester CommandRange; // The Range of commands to send
	/**
	 * Null means no run is in progress, so the next Next or Auto Advance press starts from the
	 * range's first element.
	 */
	Enumeration CmdRangeENUM; // Enumeration over the range
	Thread CmdTHRD; // The command thread

	class CaptureNomSemaphore {
		public boolean success;
	}

	/**
	 * Sends only the next address. When that was the last one, it shows a completion dialog and
	 * clears the enumeration so the range can start over.
	 */
	class SingleShotThread implements Runnable {
		@Override
		public void run() {
			if ((CmdRangeENUM != null) && CmdRangeENUM.hasMoreElements()) {
				int cmdObjAddr = ((Integer) CmdRangeENUM.nextElement()).intValue();
				sendCmd(cmdObjAddr);
				if (!CmdRangeENUM.hasMoreElements()) {
					RMessageDialog msgDlg = new RMessageDialog(TestAssistCmdRunFrame.this, MessageClass.SUCCESS,
							"Range completed");
					Toolkit.getDefaultToolkit().beep();
					msgDlg.show();
					CmdRangeENUM = null;
				}
			}
		}
	};

	/**
	 * Sends the remaining addresses with InterCmdDelay between them. Stopping this thread leaves
	 * the enumeration at its current position for a later resume. An already exhausted enumeration
	 * ends the loop at once and still shows the dialog.
	 */
	class AutoRunThread implements Runnable {
		@Override
		public void run() {
			while ((CmdRangeENUM != null) && CmdRangeENUM.hasMoreElements()) {
				int cmdObjAddr = ((Integer) CmdRangeENUM.nextElement()).intValue();
				sendCmd(cmdObjAddr);
				try {
					// An interrupt only cuts the delay short; the loop goes on with the next
					// address.
					Thread.sleep(InterCmdDelay); // Wait between commands
				} catch (InterruptedException ie) {
				}
			}
			RMessageDialog msgDlg = new RMessageDialog(TestAssistCmdRunFrame.this, MessageClass.SUCCESS,
					"Range completed");
			Toolkit.getDefaultToolkit().beep();
			msgDlg.show();
			CmdRangeENUM = null;
		}
	};

	public TestAssistCmdRunFrame(RWizardNavigatorInterface n, String title, String subTitle) {
		super(title, subTitle, true);

		NAV = n;
		CmdRangeENUM = null;
		CmdTHRD = null;

		CaptureSEM = new CaptureNomSemaphore();

		// Focus the Next Command button when the frame is shown
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				NxtCmdBTN.requestFocus();
			}
		});

		// Any exception while building the layout is printed, and the frame keeps whatever
		// components were added before it.
		try {
			/*
			 * ======================================================= Components
			 * for Center Panel
			 * =======================================================
			 */
			RLabel label = new RLabel("Command last sent");
			label.setFont(new Font("Dialog", Font.BOLD, 12));
			label.setAlignment(RLabel.CENTER);
			AWTHelper.addComponentGI(CenterPanel, label, -1, -1, 0, 1, 10, 5, 0, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			CurrCmdLBL = new RLabel("Command last sent");
			CurrCmdLBL.setFont(new Font("Dialog", Font.BOLD, 24));
			CurrCmdLBL.setAlignment(RLabel.CENTER);
			AWTHelper.addComponentGI(CenterPanel, CurrCmdLBL, -1, -1, 0, 1, 10, 5, 10, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			CmdDescrLBL = new RLabel("Command Description");
			CmdDescrLBL.setAlignment(RLabel.CENTER);
			AWTHelper.addComponentGI(CenterPanel, CmdDescrLBL, -1, -1, 0, 1, 10, 5, 5, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			FirstCmdBTN = new RButton("First Command");
			FirstCmdBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
					// Always takes a fresh enumeration, so the range restarts at its first address
					// and any paused position is discarded.
					CmdRangeENUM = CommandRange.elements();
					advanceCmd((Frame) AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(CenterPanel, FirstCmdBTN, -1, -1, 0, 1, 10, 5, 0, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			NxtCmdBTN = new RButton("Next Command");
			NxtCmdBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
					// Keeps an existing enumeration, so after a paused auto run this steps on from
					// where it stopped.
					if (CmdRangeENUM == null) {
						CmdRangeENUM = CommandRange.elements();
					}
					advanceCmd((Frame) AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(CenterPanel, NxtCmdBTN, -1, -1, 0, 1, 10, 5, 0, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);
			Panel FlowPan = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			AutoAdvCmdBTN = new RButton("Auto Advance Command");
			AutoAdvCmdBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Resumes from the current position, so a paused auto run continues where it
					// stopped. An auto run that still runs is ended first.
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
					if (CmdRangeENUM == null) {
						CmdRangeENUM = CommandRange.elements();
					}
					CmdTHRD = new Thread(new AutoRunThread());
					CmdTHRD.start();
				}
			});
			FlowPan.add(AutoAdvCmdBTN);
			PauseAutoAdvCmdBTN = new RButton("Pause Auto Advance");
			PauseAutoAdvCmdBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only stops the worker. CmdRangeENUM keeps its position, so Auto Advance or
					// Next resumes from there.
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
				}
			});
			FlowPan.add(PauseAutoAdvCmdBTN);
			AWTHelper.addComponentGI(CenterPanel, FlowPan, -1, -1, 0, 1, 10, 5, 0, 5, GridBagConstraints.CENTER,
					GridBagConstraints.NONE);

			/* ======================================================= Buttons
			 * =======================================================
			 */
			Button BackBTN = new RButton("< Back");
			BackBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
					// The worker is stopped first so no command keeps running after leaving the
					// frame.
					NAV.Back(AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(BottomPanel, BackBTN, -1, -1, 1, 1, 5, 5, 5, 5, GridBagConstraints.EAST,
					GridBagConstraints.NONE);
			Button CancelBTN = new RButton("Cancel");
			CancelBTN.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if ((CmdTHRD != null) && CmdTHRD.isAlive())
						CmdTHRD.stop();
					NAV.Cancel(AWTHelper.getParentWindow(e));
				}
			});
			AWTHelper.addComponentGI(BottomPanel, CancelBTN, -1, -1, 0, 1, 5, 0, 5, 10, GridBagConstraints.EAST, GridBagConstraints.NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * CommandsDescription must be non-null before this call, because its text fills the
	 * description label. Clearing CmdRangeENUM makes the next run start at the range's first
	 * address.
	 */
	public void showFrame(int DeviceAddr, InRangeTester CmdRange, int CmdType, int DirectSBO, int Value, int InterCmdDelay) {
		this.DeviceAddr = DeviceAddr;
		this.CommandRange = CmdRange;
		this.CmdType = CmdType;
		this.DirectSBO = DirectSBO;
		this.Value = Value;
		this.InterCmdDelay = InterCmdDelay;

		CmdRangeENUM = null;
		CurrCmdLBL.setText(TextFormat.Spaces(10));
		CmdDescrLBL.setText(CommandsDescription.toString());

		this.setVisible(true);
	}

	/**
	 * The caller must set CmdRangeENUM non-null. A worker starts only if an address remains;
	 * otherwise the enumeration is cleared. For example, with range 5..6, First sends 5, Next
	 * sends 6 and shows the dialog, and a further Next sends 5 again.
	 */
	void advanceCmd(Frame parent) {
		if (CmdRangeENUM.hasMoreElements()) {
			CmdTHRD = new Thread(new SingleShotThread());
			CmdTHRD.start();
		} else {
			CmdRangeENUM = null;
		}
	}

	/**
	 * Runs on the worker thread and blocks it for up to ten seconds per wait. Only the level-1
	 * object address is flagged as present in the message.
	 */
	void sendCmd(int CurrentCmdObj) {
		// Build NOM
		CPNOMV1Message TxMsg = new CPNOMV1Message();
		TxMsg.DeviceAddress = DeviceAddr;
		TxMsg.ObjectLevel1Address = CurrentCmdObj;
		TxMsg.Flag.ol1aav = true;
		TxMsg.Flag.ol2aav = false;
		TxMsg.Flag.ol3aav = false;
		if (DirectSBO == SBO) {
			TxMsg.Function = CPNOMV1Message.FUNC_CONTROL_SELECT;
		} else {
			TxMsg.Function = CPNOMV1Message.FUNC_CONTROL_EXECUTE;
		}
		// Example: DOUBLE with Value 1 gives an indication object with DPI variation and
		// VAL_DPI_ON.
		if (CmdType == SINGLE) {
			TxMsg.ObjectType = CPNOMV1Message.OBJ_TYP_IND;
			TxMsg.ObjectVariation = CPNOMV1Message.OBJ_TYP_IND_VAR_SPI;
			if (Value == OFF) {
				TxMsg.Value = CPNOMV1Message.VAL_SPI_OFF;
			} else {
				TxMsg.Value = CPNOMV1Message.VAL_SPI_ON;
			}
		} else if (CmdType == DOUBLE) {
			TxMsg.ObjectType = CPNOMV1Message.OBJ_TYP_IND;
			TxMsg.ObjectVariation = CPNOMV1Message.OBJ_TYP_IND_VAR_DPI;
			if (Value == OFF) {
				TxMsg.Value = CPNOMV1Message.VAL_DPI_OFF;
			} else {
				TxMsg.Value = CPNOMV1Message.VAL_DPI_ON;
			}
		} else if (CmdType == REGULATION) {
			TxMsg.ObjectType = CPNOMV1Message.OBJ_TYP_IND;
			TxMsg.ObjectVariation = CPNOMV1Message.OBJ_TYP_IND_VAR_RCO;
			if (Value == LOWER) {
				TxMsg.Value = CPNOMV1Message.VAL_RCO_LOWER;
			} else {
				TxMsg.Value = CPNOMV1Message.VAL_RCO_HIGHER;
			}
		} else { // assume SETPOINT
			TxMsg.ObjectType = CPNOMV1Message.OBJ_TYP_MEA;
			TxMsg.ObjectVariation = CPNOMV1Message.OBJ_TYP_MEA_VAR_SCAL_S16;
			TxMsg.Value = Value;
		}

		// Set Capture Fields
		CaptureCmdType = TxMsg.ObjectType;
		// Type and variation come from the built message, so UECLoop accepts only a reply for the
		// same kind of object.
		CaptureCmdVar = TxMsg.ObjectVariation;
		// The object address is armed before the send, so UECLoop also matches a reply that comes
		// before this thread waits; a matched reply sets it back to -1. No reply leaves success
		// false.
		CaptureSEM.success = false;
		CaptureCmdObj = CurrentCmdObj;

		// Send the NOM
		if (sendNom(TxMsg) != Errorcode.OK) {
			// Disarming first keeps UECLoop from matching a late reply. Stopping CmdTHRD then ends
			// the worker, so no further addresses of the range are sent.
			CaptureCmdObj = -1;
			// kill the thread that called this!
			if (CmdTHRD != null)
				CmdTHRD.stop();
			return;
		}
		try {
			synchronized (CaptureSEM) {
				// Blocks for at most 10 seconds, unless the reply has come already; a confirm or
				// refuse from UECLoop wakes it earlier.
				if (CaptureCmdObj != -1)
					CaptureSEM.wait(10000); // wait for confirmation or timeout
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Disarms after a timeout as well, so a reply that arrives late is ignored, and success
		// stays false.
		CaptureCmdObj = -1;

		// send execute if SBO and captured on CurrentCmdObj
		if ((DirectSBO == SBO) && CaptureSEM.success) {
			TxMsg.Function = CPNOMV1Message.FUNC_CONTROL_EXECUTE;
			// Re-arms the same address, type and variation so the execute's reply is matched like
			// the select's.
			CaptureCmdObj = CurrentCmdObj;
			// Send the NOM
			if (sendNom(TxMsg) != Errorcode.OK) {
				CaptureCmdObj = -1;
				// kill the thread that called this!
				if (CmdTHRD != null)
					CmdTHRD.stop();
				return;
			}
			try {
				synchronized (CaptureSEM) {
					if (CaptureCmdObj != -1)
						CaptureSEM.wait(10000); // wait for confirmation or timeout
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CaptureCmdObj = -1;
		}
	}

	/**
	 * Checks that calls are enabled and the link is up, then sends. Every failure shows an error
	 * dialog and returns a non-OK code, which sendCmd uses to end the run.
	 */
	private Errorcode sendNom(CPNOMV1Message msg) {
		Errorcode errorcode;
		if (!CPUECV3Support.isCallUECEnabled()) {
			RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR, "Call UEC is not enabled");
			msgdlg.show();
			return Errorcode.ANY_ERROR;
		}
		if (!CPUECV3Support.isOperating() || !CPUECV3Support.isLinkUp()) {
			RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR, "Link is not up");
			msgdlg.show();
			return Errorcode.ANY_ERROR;
		}
		// The label is updated before the send, so it shows the address even when the send then
		// fails.
		CurrCmdLBL.setText(String.valueOf(msg.ObjectLevel1Address));
		try {
			errorcode = CPUECV3Support.sendNom(msg, 0, 0);
			if (errorcode != Errorcode.OK) {
				if (errorcode == Errorcode.BUILD_ERROR) {
					RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR, "Error building native message");
					msgdlg.show();
				} else {
					RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR,
							"Error " + errorcode.getValue() + " encountered");
					msgdlg.show();
				}
			}
		} catch (CPUECNoLicenseException e) {
			RMessageDialog msgdlg = new RMessageDialog(this, MessageClass.ERROR, "No License for sendNom()");
			msgdlg.show();
			errorcode = Errorcode.NO_LICENSE;
		}
		return errorcode;
	}

	// ==============================================================
	// UECv3 Framework
	// ==============================================================
	public void UECLoop(jCPlibTDMessage TXArray[], jCPlibTDMessage RXArray[]) {
		int msgcount, i, nomcount, j;

		// Check for incoming data
		if (RXArray != null) {
			msgcount = RXArray.length;
			if (msgcount > 0) {
				for (i = 0; i < msgcount; i++) {
					nomcount = RXArray[i].Nomlist.size();
					if (nomcount > 0) {
						for (j = 0; j < nomcount; j++) {
							CPNOMV1Message m = RXArray[i].Nomlist.elementAt(j);
							if (m.DeviceAddress == DeviceAddr) {
								if (m.ObjectLevel1Address == CaptureCmdObj) {
									if (m.ObjectType == CaptureCmdType) {
										if (m.ObjectVariation == CaptureCmdVar) {
											if (m.Function == CPNOMV1Message.FUNC_MONITOR_CONF) {
												// Setting success, disarming and notifying all
												// happen under the lock sendCmd waits on. Because
												// sendCmd checks CaptureCmdObj inside that lock
												// before waiting, a reply handled first is not
												// missed, and a duplicate reply no longer matches.
												synchronized (CaptureSEM) {
													CaptureSEM.success = true;
													CaptureCmdObj = -1;
													CaptureSEM.notify();
												}
											} else if (m.Function == CPNOMV1Message.FUNC_MONITOR_REFUSE) {
												synchronized (CaptureSEM) {
													CaptureSEM.success = false;
													CaptureCmdObj = -1;
													CaptureSEM.notify();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
