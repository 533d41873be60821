/*
 * Models a table drawn as a grid from a row count, a column count and one width expression per
 * column. The widths start as an even split of the default width, and are replaced either by a
 * COLUMNWIDTHS option, which reads as many values as the current column count, or by a comma list
 * given to setColumnWidths, which also resets the column count and total width. That comma text is
 * cached in colWidthsString and dropped when the column count changes. paint draws the outline,
 * evenly spaced row lines, and column lines at the running sum of the widths.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;

import zenlavel.Expression;
import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;

/**
 * This form object represents a table. A table consists of a grid of
 * cells.
 */
public class Table extends FormObject
{

    public static String PROP_ROWS;
    public static String PROP_COLUMNS;
    public static String PROP_COLUMNWIDTHS;

    Expression rows = new Expression(2);
    Expression cols = new Expression(2);
    Expression[] colWidths;

    String colWidthsString;

    public Table()
    {
        // Split the default width evenly across the columns.
        int cw = autoWidth() / cols.getValue();
        // While the constructor runs, colWidths is still null, so autoWidth returns 50 and each of
        // the 2 default columns gets 25.
        colWidths = new Expression[cols.getValue()];
        for (int i = 0; i < colWidths.length; i++)
        {
            colWidths[i] = new Expression(cw);
        }
    }

    public int autoHeight()
    {
        // The default height gives each row one line of font 0: 3 rows of a 10-pixel font give 30.
        return Font.getFont(0).getHeight() * rows.getValue();
    }

    public int autoWidth()
    {
        if (colWidths == null)
        {
            return 50;
        }

        int wid = 0;
        // Only columns that have both a width and a place in the column count are summed: 3 widths
        // of 25 with cols at 2 give 50.
        final int max = Math.min(colWidths.length, cols.getValue());
        for (int i=0; i < max; i++)
        {
            wid += colWidths[i].getValue();
        }

        return wid;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        Table dup = (Table)super.clone();
        dup.rows = new Expression(rows);
        dup.cols = new Expression(cols);
        // Each width expression is copied on its own, so the clone's widths can be edited without
        // touching this table.
        if (colWidths != null)
        {
            dup.colWidths = new Expression[colWidths.length];
            for (int i=0; i < colWidths.length; i++)
            {
                dup.colWidths[i] = new Expression(colWidths[i]);
            }
        }

        return dup;
    }

    public void getProperties(Properties p)
    {
        super.getProperties(p);
        p.addProperty(PROP_ROWS, rows.getExpression());
        p.addProperty(PROP_COLUMNS, cols.getExpression());
        p.addProperty(PROP_COLUMNWIDTHS, getWidthsAsString(), Properties.LIST);
    }

    public String getWidthsAsString()
    {
        if (colWidths == null)
        {
            return null;
        }
        // Built once and then cached until the column count changes; setColumnWidths replaces the
        // cache with the caller's text as given. Columns without a width are 0 wide.
        if (colWidthsString == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(colWidths[0]);
            final int max = cols.getValue();
            // Entries are joined with commas up to the column count: cols 3 with widths 25 and 25
            // gives "25,25,0".
            for (int i=1; i < max; i++)
            {
                sb.append(',').append(i < colWidths.length ? colWidths[i].getExpression() : "0");
            }

            colWidthsString = sb.toString();
        }
        return colWidthsString;
    }

    public boolean hasLabel()
    {
        return false;
    }

    public void paint(Graphics g)
    {
        g.setColor(usable ? Color.black : Color.lightGray);
        // Draw the edges.
        g.drawRect(x, y, width, height);

        // Draw the rows
        int h = height / rows.getValue();
        // Row lines every h pixels; with height 30 and 2 rows one line is drawn at 15, and any
        // remainder goes to the last row. Rows less than a pixel high draw no lines.
        for (int i=h; h > 0 && i < height; i += h)
        {
            g.drawLine(x, y + i, x + width, y + i);
        }

        // Draw the columns, if known
        if (colWidths != null)
        {
            // Lines go only between columns, so there is one fewer than the columns that have
            // widths; i is the running x offset, so widths 20 and 30 draw a single line at x+20.
            final int max = Math.min(colWidths.length, cols.getValue()) - 1;
            int posn = 0;
            int i = colWidths[posn].getValue();
            while (posn < max)
            {
                g.drawLine(x + i, y, x + i, y + height);
                i += colWidths[posn + 1].getValue();
                posn++;
            }
        }
    }

    public void parse(StreamTokenizer st) throws IOException
    {
        readID(st);
        readLocation(st);
        parseOptions(st);
        // The position is evaluated once, after the id, location and every option have been read.
        evaluatePosition();
    }

    protected boolean parseOption(StreamTokenizer st) throws IOException
    {
        if (super.parseOption(st))
        {
            return true;
        }
        switch (Keywords.get(this, st.sval))
        {
            case ROWS:
                rows.setExpression(readNormalString(st));
                break;

            case COLUMNS:
                cols.setExpression(readNormalString(st));
                break;

            case COLUMNWIDTHS:
                // The number of width values read is the column count at this point, so COLUMNS
                // must come before COLUMNWIDTHS in the text; any earlier widths are replaced as a
                // whole.
                int max = cols.getValue();
                colWidths = new Expression[max];
                for (int i=0; i < max; i++)
                {
                    colWidths[i] = new Expression(readNormalString(st));
                }
                break;

            default:
                return false;
        }

        return true;
    }

    public void setColumnWidths(String cw)
    {
        colWidthsString = cw;

        StringTokenizer st = new StringTokenizer(cw, ",");
        int columns = st.countTokens();
        // The array only grows; a shorter list reuses it and leaves the entries past the list
        // unchanged, but cols is then set to the list length, so those entries are neither summed
        // nor drawn.
        if (colWidths == null || colWidths.length < columns)
        {
            colWidths = new Expression[columns];
        }
        int i = 0;
        int newWidth = 0;
        while (st.hasMoreTokens())
        {
            if (colWidths[i] == null)
            {
                colWidths[i] = new Expression(st.nextToken());
            }
            else
            {
                colWidths[i].setExpression(st.nextToken());
            }

            // width becomes the sum of the given widths: "20,30,15" gives 3 columns and a width of
            // 65.
            newWidth += colWidths[i].getValue();
            i++;
        }

        cols.setValue(columns);
        width = newWidth;
        // When a property sheet is attached, it is updated with the new column count and width so
        // that it matches the table.
        if (props != null)
        {
            props.setProperty(PROP_COLUMNS, cols.getExpression());
            props.setProperty(PROP_WIDTH, String.valueOf(width));
        }
    }

    public boolean setProperty(String key, String value, int flags)
    {
        try
        {
            if (key == PROP_ROWS)
            {
                rows.setExpression(value);
                // With height 50 and 3 rows, the height becomes 16*3 = 48, so every row is the
                // same whole number of pixels.
                int r = rows.getValue();
                // Round the height down to a multiple of the row count.
                height = (height / r) * r;
                props.setProperty(PROP_HEIGHT, String.valueOf(height));
            }
            else if (key == PROP_COLUMNS)
            {
                cols.setExpression(value);
                // Dropping the cached text makes getWidthsAsString rebuild it for the new count,
                // padding with 0 or leaving out extra widths.
                colWidthsString = null;
            }
            else if (key == PROP_COLUMNWIDTHS)
            {
                // setColumnWidths sets cols and width itself, and the position is then
                // re-evaluated as for the other keys.
                setColumnWidths(value);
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
            // Any NumberFormatException raised while setting a value is reported as an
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

        sb.append(' ').append(Keywords.get(ROWS)).append(' ').append(rows);
        // COLUMNS is written before the widths, so that on reading, cols is already known when
        // COLUMNWIDTHS reads that many values.
        sb.append(' ').append(Keywords.get(COLUMNS)).append(' ').append(cols);
        // Widths follow COLUMNS as cols space-separated values, so parsing reads them back with
        // the right count; columns without a width are written 0 wide.
        sb.append(' ').append(Keywords.get(COLUMNWIDTHS));
        final int max = cols.getValue();
        for (int i=0; i < max; i++)
        {
            sb.append(' ').append(i < colWidths.length ? colWidths[i].getExpression() : "0");
        }
    }

    // Options
    public static final int ROWS = 0;
    public static final int COLUMNS = 1;
    public static final int COLUMNWIDTHS = 2;
}
