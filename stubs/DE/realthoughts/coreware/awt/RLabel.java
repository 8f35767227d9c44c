// Replacement of the maker's widget library: a label that can be given a fixed width and height
// (0 keeps the natural size).
package DE.realthoughts.coreware.awt;

import java.awt.Dimension;
import java.awt.Label;

public class RLabel extends Label
{
private static final long serialVersionUID = 1L;
private int FixedWidth;
private int FixedHeight;

public RLabel(String text)
{
super(text);
}

public RLabel(String text, int width, int height)
{
this(text, width, height, Label.LEFT);
}

public RLabel(String text, int width, int height, int alignment)
{
super(text, alignment);
FixedWidth  = width;
FixedHeight = height;
}

public void setFixedWidth(int width)
{
FixedWidth = width;
}

public Dimension getPreferredSize()
{
Dimension d = super.getPreferredSize();
if (FixedWidth > 0) d.width = FixedWidth;
if (FixedHeight > 0) d.height = FixedHeight;
return d;
}
}
