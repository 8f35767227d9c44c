// Replacement of the maker's widget library: colours of the window system.
package DE.realthoughts.coreware.awt;

import java.awt.Color;
import java.awt.SystemColor;

public class RWmInfo
{
/** The background for a window: the given colour, or the system's window colour without one. */
public static Color getWindowBackground(Color proposed)
{
return proposed != null ? proposed : SystemColor.window;
}
}
