// Replacement of the maker's widget library: helpers to lay out AWT components.
package DE.realthoughts.coreware.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.util.EventObject;

public class AWTHelper
{
public static final Color DARK_GREEN  = new Color(0x00, 0x80, 0x00);
public static final Color DARK_YELLOW = new Color(0x99, 0x88, 0x00);

/** Adds a component to a GridBagLayout container with these constraints and no weight. */
public static void addComponentGI(Container container, Component component,
                                  int gridx, int gridy, int gridwidth, int gridheight,
                                  int top, int left, int bottom, int right, int anchor, int fill)
{
addComponentGWI(container, component, gridx, gridy, gridwidth, gridheight, 0.0, 0.0,
                top, left, bottom, right, anchor, fill);
}

/** Adds a component to a GridBagLayout container with these constraints and weights. */
public static void addComponentGWI(Container container, Component component,
                                   int gridx, int gridy, int gridwidth, int gridheight,
                                   double weightx, double weighty,
                                   int top, int left, int bottom, int right, int anchor, int fill)
{
container.add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
                                                anchor, fill, new Insets(top, left, bottom, right), 0, 0));
}

/** The window that holds the source of an event. */
public static Window getParentWindow(EventObject event)
{
Component c = (Component) event.getSource();
while (c != null && !(c instanceof Window)) c = c.getParent();
return (Window) c;
}
}
