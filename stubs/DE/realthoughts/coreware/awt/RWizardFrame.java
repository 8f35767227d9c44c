// Replacement of the maker's widget library: a wizard page, a frame with its heading and
// instruction at the top, a CenterPanel and a BottomPanel (both GridBagLayout). It lays itself
// out each time it is shown, at least 420 x 300 pixels; closing it hides it.
package DE.realthoughts.coreware.awt;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class RWizardFrame extends Frame
{
private static final long serialVersionUID = 1L;

public Panel CenterPanel = new Panel(new GridBagLayout());
public Panel BottomPanel = new Panel(new GridBagLayout());
private Label HeadingLBL;

public RWizardFrame(String Heading, String Instruction, boolean Resizable)
{
super(Heading);
HeadingLBL = new Label(Heading);
HeadingLBL.setFont(new Font("Dialog", Font.BOLD, 16));
Panel top = new Panel(new GridLayout(0, 1));
top.add(HeadingLBL);
top.add(new Label(Instruction));
add(top, BorderLayout.NORTH);
add(CenterPanel, BorderLayout.CENTER);
add(BottomPanel, BorderLayout.SOUTH);
setResizable(Resizable);
addWindowListener(new WindowAdapter()
  {
  public void windowClosing(WindowEvent e) { setVisible(false); }
  });
}

public void setHeading(String Heading)
{
HeadingLBL.setText(Heading);
setTitle(Heading);
}

public void setVisible(boolean visible)
{
if (visible)
  {
  pack();
  setSize(Math.max(getWidth(), 420), Math.max(getHeight(), 300));
  }
super.setVisible(visible);
}
}
