/*
 * Models a scroll bar through four expressions (minimum, maximum, current value and page size),
 * each read from a keyword option, written back after the inherited options and exposed as a
 * property. paint draws an arrow triangle at each end and, between them, a track whose solid thumb
 * is sized by the page's share of the range and placed by the value within it. The automatic size
 * is fixed at 7 by 100 pixels, and setDimensions swaps the automatic keyword for those numbers
 * before the superclass sees them.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import zenlavel.DimensionExpression;
import zenlavel.Expression;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;

/**
 * This form object represents a scroll bar that is used to select a
 * value within a range of values.
 */
public class ScrollBar extends FormObject
{
    public static String PROP_VALUE;
    public static String PROP_MIN;
    public static String PROP_MAX;
    public static String PROP_PAGESIZE;

    Expression min = new Expression(0);
    Expression max = new Expression(100);
    Expression value = new Expression(0);
    Expression page = new Expression(10);

    public int autoHeight()
    {
        return 100;
    }

    public int autoWidth()
    {
        return 7;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        ScrollBar dup = (ScrollBar)super.clone();
        // The copy gets new Expression objects built from these ones, so editing one scroll bar's
        // range does not change the other's.
        dup.min = new Expression(min);
        dup.max = new Expression(max);
        dup.value = new Expression(value);
        dup.page = new Expression(page);
        return dup;
    }

    public void getProperties(Properties p)
    {
        super.getProperties(p);
        p.addProperty(PROP_VALUE, value.getExpression());
        p.addProperty(PROP_MIN, min.getExpression());
        p.addProperty(PROP_MAX, max.getExpression());
        p.addProperty(PROP_PAGESIZE, page.getExpression());
    }

    public boolean hasLabel()
    {
        return false;
    }

    public void paint(Graphics g)
    {
        g.setColor(usable ? Color.black : Color.lightGray);

        // len is the arrow depth, about half the width: width 7 gives (6+1)/2+1 = 4, and width 8
        // gives (8+1)/2+1 = 5.
        int len = (width / 2 * 2 + 1) / 2 + 1;
        for (int i = 0; i < len; i++)
        {
            // Row i of each triangle spans 2i+1 pixels centred on x+len-1; the top arrow widens
            // downward from y+1 and the bottom arrow widens upward from y+height-2.
            g.drawLine(x + len - i - 1, y + i + 1, x + len + i - 1, y + i + 1);
            g.drawLine(x + len - i - 1, y + height - i - 2,
                    x + len + i - 1, y + height - i - 2);
        }

        // Calculate size of inner scroll area. This is the region of the
        // scroll bar between the two arrows (minus 4 pixels for the edges).
        int sRange = height - 2 * len - 4;

        // Calculate the thumb size. If min==max then assume that max-min=1.
        int tmpMax = max.getValue();
        int tmpMin = min.getValue();
        tmpMax = (tmpMin == tmpMax) ? tmpMax + 1 : tmpMax;
        // The thumb's share of the track is page over range, with integer division: height 100 and
        // len 4 give a track of 88, and page 10 over 0..100 gives 88*10/100 = 8 pixels.
        int tSize = sRange * page.getValue() / (tmpMax - tmpMin);
        // Calculate the thumb position.
        int tMin = (value.getValue() - tmpMin) * (sRange - tSize) / (tmpMax - tmpMin);
        // tMax is the last thumb row, inclusive; continuing the example, value 50 gives tMin =
        // 50*(88-8)/100 = 40 and tMax = 47.
        int tMax = tMin + tSize - 1;

        for (int i = 0; i < sRange; i++)
        {
            // The blank rows are tested first, so when the thumb is empty (tMax = tMin-1) that row
            // stays blank rather than solid.
            if (i == tMin - 1 || i == tMax + 1)
            {
                // Draw nothing. This is a separate padding.
            }
            else if (i >= tMin && i <= tMax)
            {
                // Draw as a full line.
                g.drawLine(x + 2, y + len + 2 + i, x + width - 3, y + len + 2 + i);
            }
            else
            {
                // Draw dotted line.
                for (int j = 2 + i % 2; j < width - 2; j += 2)
                {
                    // A one-pixel line draws a single dot; the first column alternates between 2
                    // and 3 by row, so neighbouring rows are offset into a checkerboard.
                    g.drawLine(x + j, y + len + 2 + i, x + j, y + len + 2 + i);
                }
            }
        }
        // Black is restored so that later drawing is not left grey.
        g.setColor(Color.black);
    }

    protected boolean parseOption(StreamTokenizer st) throws IOException
    {
        if (super.parseOption(st))
        {
            return true;
        }
        // Only options the superclass did not take are matched here; each one's expression text is
        // the token read by readNormalString.
        switch (Keywords.get(this, st.sval))
        {
            case VALUE:
                value.setExpression(readNormalString(st));
                break;

            case MIN:
                min.setExpression(readNormalString(st));
                break;

            case MAX:
                max.setExpression(readNormalString(st));
                break;

            case PAGESIZE:
                page.setExpression(readNormalString(st));
                break;

            default:
                return false;
        }
        return true;
    }

    public void setDimensions(String x, String y, String width, String height)
    {
        // Replace the automatic-size keyword with the computed size.
        if (width != null && width.equals(Keywords.get(widthExp, DimensionExpression.AUTO)))
        {
            // A width equal to the automatic keyword becomes the literal 7, and a height the
            // literal 100, so the superclass receives plain numbers.
            width = String.valueOf(autoWidth());
        }
        if (height != null && height.equals(Keywords.get(heightExp, DimensionExpression.AUTO)))
        {
            height = String.valueOf(autoHeight());
        }
        super.setDimensions(x, y, width, height);
    }

    public boolean setProperty(String key, String value, int flags)
    {
        try
        {
            // Only the four range keys are handled here; each of them re-evaluates the position
            // before returning true, while other keys return whatever the superclass returns.
            if (key == PROP_MIN)
            {
                this.min.setExpression(value);
            }
            else if (key == PROP_MAX)
            {
                this.max.setExpression(value);
            }
            else if (key == PROP_VALUE)
            {
                this.value.setExpression(value);
            }
            else if (key == PROP_PAGESIZE)
            {
                this.page.setExpression(value);
            }
            else
            {
                return super.setProperty(key, value, flags);
            }
            evaluatePosition();
            return true;
        }
        catch (NumberFormatException e)
        {
            // Any NumberFormatException raised while setting an expression is reported as an
            // IllegalArgumentException without the original message.
            throw new IllegalArgumentException();
        }
    }

    protected void writeOptions(StringBuffer sb)
    {
        super.writeOptions(sb);
        // This is set before the single-argument Keywords.get calls below, which are not given an
        // object of their own.
        Keywords.setDefault(this);

        // All four options are always written, even when they hold their default values.
        sb.append(' ').append(Keywords.get(VALUE)).append(' ').append(value);
        sb.append(' ').append(Keywords.get(MIN)).append(' ').append(min);
        sb.append(' ').append(Keywords.get(MAX)).append(' ').append(max);
        sb.append(' ').append(Keywords.get(PAGESIZE)).append(' ').append(page);
    }

    public static final int VALUE = 0;
    public static final int MIN = 1;
    public static final int MAX = 2;
    public static final int PAGESIZE = 3;
}
