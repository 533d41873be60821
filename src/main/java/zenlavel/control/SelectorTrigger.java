package zenlavel.control;

import java.awt.Graphics;

import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.TextTools;

/**
 * This form object is a rectangle with a label aligned to the left
 * edge of the rectangle.
 */
public class SelectorTrigger extends FormObject
{
    public int autoWidth()
    {
        return super.autoWidth() + 6;
    }

    public void clear(Graphics g)
    {
        // Reaches one pixel past each side so all four dotted edges are erased too.
        g.fillRect(x - 1, y - 1, width + 2, height + 2);
    }

    public void paint(Graphics g)
    {
        Font f = getFont();
        f.drawString(g, TextTools.unescape(label), x + 3, y);

        final int xmax = x + width;
        final int ymax = y + height;
        // Bottom and right dots shift by one when the size is even, keeping every dot on the same
        // x+y parity as the top-left corner.
        int skipOddY = 1 - height % 2;
        for (int i = x - 1; i < xmax; i += 2)
        {
            g.drawLine(i, y - 1, i, y - 1);
            // Stops the shifted dot from landing past the right edge.
            if (i + skipOddY < xmax)
            {
                g.drawLine(i + skipOddY, ymax, i + skipOddY, ymax);
            }
        }
        int skipOddX = 1 - width % 2;
        for (int i = y - 1; i < ymax; i += 2)
        {
            g.drawLine(x - 1, i, x - 1, i);
            if (i + skipOddX < ymax)
            {
                g.drawLine(xmax, i + skipOddX, xmax, i + skipOddX);
            }
        }
    }
}
