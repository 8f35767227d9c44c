// Replacement of the maker's widget library: a small canvas whose square moves one step on each
// increment, to show that something happens.
package DE.realthoughts.coreware.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

public class RSquareDancer extends Canvas
{
private static final long serialVersionUID = 1L;
private static final int SQUARE = 8;
private int Steps;

public void increment(int n)
{
Steps += n;
repaint();
}

public void paint(Graphics g)
{
int room = Math.max(1, getWidth() - SQUARE);
int x = (Steps * SQUARE) % (2 * room);
g.fillRect(x < room ? x : 2 * room - x, (getHeight() - SQUARE) / 2, SQUARE, SQUARE);
}

public Dimension getPreferredSize()
{
return new Dimension(80, SQUARE + 4);
}
}
