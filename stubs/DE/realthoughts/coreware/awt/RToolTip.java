// Replacement of the maker's widget library: shows a text beside a component while the pointer
// rests on it.
package DE.realthoughts.coreware.awt;

import java.awt.Component;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class RToolTip
{
public static void setToolTipText(Component component, final String text)
{
component.addMouseListener(new MouseAdapter()
  {
  Window Tip;

  public void mouseEntered(MouseEvent e)
    {
    Tip = new Window(AWTHelper.getParentWindow(e));
    Tip.add(new Label(text));
    Tip.pack();
    Point p = e.getLocationOnScreen();
    Tip.setLocation(p.x + 10, p.y + 15);
    Tip.setVisible(true);
    }

  public void mouseExited(MouseEvent e)
    {
    if (Tip != null) Tip.dispose();
    Tip = null;
    }
  });
}
}
