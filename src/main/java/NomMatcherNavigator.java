/*
 * Shows the host's message matching summary on a wizard page whose four counters are refreshed by
 * UECLoop. Setup builds the frame once and then shows it, while UECLoop reads a new summary on
 * each call and writes its four counts into the labels. UECLoop needs Setup to have run first, as
 * the labels are only made there. All three navigation buttons just hide the page, and Finish
 * disposes it if it was ever built.
 */
import DE.realthoughts.comprotware.testtool.jCPNomMatchingSummary;
import DE.realthoughts.comprotware.testtool.jCPlibTDMessage;
import DE.realthoughts.comprotware.uec.CPUECV3Support;
import DE.realthoughts.coreware.awt.AWTHelper;
import DE.realthoughts.coreware.awt.RButton;
import DE.realthoughts.coreware.awt.RLabel;
import DE.realthoughts.coreware.awt.RWizardFrame;
import DE.realthoughts.coreware.awt.RWizardNavigatorInterface;

import java.awt.Button;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*****************************************************************************
 *	Navigator of the message matcher page: the page shows the four counters
 *  of the host's NOM matching summary, refreshed on each UEC loop.
 ****************************************************************************/
class NomMatcherNavigator
	implements	RWizardNavigatorInterface
{
	/**
	 * Stays null until the first Setup, which is how Setup and Finish tell whether the page
	 * exists.
	 */
	RWizardFrame	MatcherFRM;
	RLabel			MatchedLBL;
	RLabel			ExpiredLBL;
	RLabel			ConnectionLostLBL;
	RLabel			QueueFullLBL;

	//******************************************************************************************
	//	Create (once) and show the page ...
	public void Setup()
	{
		// Later calls skip building, so the labels keep their places and only get new text.
		if (MatcherFRM == null)
		{
			MatcherFRM = new RWizardFrame("MessageMatcher", "Summary of the host's message matching", true);
			MatchedLBL			= addCounter("Successfully matched");
			ExpiredLBL			= addCounter("Expired");
			ConnectionLostLBL	= addCounter("During connection lost");
			QueueFullLBL		= addCounter("Queue full");

			// The page's only button hides it by way of Cancel, which finds its window from the
			// event.
			Button	B0	= new RButton("Close");
			B0.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{	Cancel(AWTHelper.getParentWindow(ev));	}
			});
			AWTHelper.addComponentGI(MatcherFRM.BottomPanel, B0, -1,-1, 0,1, 5,0, 5,10, 13, 0);
		}
		// Fills the counters before the page shows, so it never appears with stale or zero values;
		// no messages are passed, as UECLoop only reads the summary.
		UECLoop(null, null);
		MatcherFRM.setVisible(true);
	}

	//******************************************************************************************
	//	Help method to add a counter line ...
	private RLabel addCounter(String Title)
	{
		AWTHelper.addComponentGI(MatcherFRM.CenterPanel, new RLabel(Title), -1,-1, 1,1, 5,10, 0,5, 17,0);
		// The counter text starts at "0" and is replaced on the first refresh.
		RLabel CounterLBL = new RLabel("0", 80, 0);
		AWTHelper.addComponentGI(MatcherFRM.CenterPanel, CounterLBL, -1,-1, 0,1, 5,5, 0,10, 13,0);
		return CounterLBL;
	}

	//******************************************************************************************
	//	Every button closes the page ...
	public void Continue(Window w)	{	w.setVisible(false);	}
	/**
	 * Back and Continue do the same as Cancel, since the page has no other page to move to.
	 */
	public void Back(Window w)		{	w.setVisible(false);	}
	public void Cancel(Window w)	{	w.setVisible(false);	}

	//******************************************************************************************
	//	Refresh the counters ...
	public void UECLoop(jCPlibTDMessage[] IncomingMessages, jCPlibTDMessage[] OutgoingMessages)
	{
		// Each call asks for a new summary, so the labels always show the latest counts.
		jCPNomMatchingSummary Summary = CPUECV3Support.getNomMatchSummary(false);
		MatchedLBL.setText(String.valueOf(Summary.nSuccessfullyMatched));
		ExpiredLBL.setText(String.valueOf(Summary.nExpired));
		ConnectionLostLBL.setText(String.valueOf(Summary.nConnectionLost));
		QueueFullLBL.setText(String.valueOf(Summary.nQueueFull));
	}

	/**
	 * Calling this before Setup does nothing, as there is no frame yet.
	 */
	public void Finish()
	{
		if (MatcherFRM != null)
		{	MatcherFRM.dispose();	}
	}
}
