/*
 * Describes a framed, clickable text area on a form. On top of the inherited options it keeps a
 * group expression, which is read from a GROUP keyword, written back only when non-empty, and
 * exposed and set as a property. paint centres the unescaped label in the bounds and frames it
 * just outside them, drawing grey when the object is not usable.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import zenlavel.Expression;
import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;
import zenlavel.TextTools;

/**
 * A representation of a rectangular, clickable area with text.
 */
public class Pushbutton extends FormObject
{
    public static String PROP_GROUP;
    private Expression group = new Expression("");

    public int autoWidth()
    {
        return super.autoWidth() + 6;
    }

    public void getProperties(Properties p)
    {
        super.getProperties(p);
        p.addProperty(PROP_GROUP, group.getExpression());
    }

    public void paint(Graphics g)
    {
        Font f = getFont();
        g.setColor(usable ? Color.black : Color.lightGray);
        String text = TextTools.unescape(label);
        // Odd spare space puts the extra pixel on the left: width 40 and text width 31 give
        // (40-31+1)/2 = 5.
        f.drawString(g, text, x + (width - f.stringWidth(text) + 1) / 2,
                y + (height - f.getHeight()) / 2);
        // The frame lies one pixel outside the bounds on every side.
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(Color.black);
    }

    protected boolean parseOption(StreamTokenizer st) throws IOException
    {
        if (super.parseOption(st))
        {
            return true;
        }
        switch (Keywords.get(this, st.sval))
        {
            case GROUP:
                {
                    // The group text is read with lower-casing off so it keeps its case, and
                    // lower-casing is turned back on for the keywords after it.
                    st.lowerCaseMode(false);
                    st.nextToken();
                    st.lowerCaseMode(true);
                    group.setExpression(st.sval);
                    break;
                }
            default:
                return false;
        }
        return true;
    }

    public boolean setProperty(String key, String value, int flags)
    {
        if (key == PROP_GROUP)
        {
            group.setExpression(value);
        }
        else
        {
            return super.setProperty(key, value, flags);
        }
        evaluatePosition();
        return true;
    }

    protected void writeOptions(StringBuffer sb)
    {
        super.writeOptions(sb);
        // An empty group writes no keyword at all.
        if (!group.isEmpty())
        {
            sb.append(' ').append(Keywords.get(this, GROUP)).
                    append(' ').append(group);
        }
    }

    public static final int GROUP = 0;

}
