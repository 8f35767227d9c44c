// Replacement of the maker's widget library: a button that can be given a fixed width.
package DE.realthoughts.coreware.awt;

import java.awt.Button;
import java.awt.Dimension;

public class RButton extends Button
{
private static final long serialVersionUID = 1L;
private int FixedWidth;

public RButton(String label)
{
super(label);
}

public void setFixedWidth(int width)
{
FixedWidth = width;
}

public Dimension getPreferredSize()
{
Dimension d = super.getPreferredSize();
if (FixedWidth > 0) d.width = FixedWidth;
return d;
}
}
