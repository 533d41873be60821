/*
 * Draws a checkbox as a check glyph followed by its label, and holds a checked flag plus a group
 * name kept as an Expression. Both are read from option keywords, exposed as properties, set back
 * through setProperty and written out only when they differ from the unchecked, ungrouped default.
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
 * A checkbox.
 */
public class Checkbox extends FormObject {

  public static String PROP_CHECKED;
  public static final int CHECKED = 0;

  public static String PROP_GROUP;
  public static final int GROUP = 1;

  private boolean checked=false;
  private Expression group = new Expression("");

  Font checkFont = Font.getFont(4);

  public int autoWidth()
  {
    return super.autoWidth()+18;
  }

  /**
   * Gives the copy its own group Expression, so editing one checkbox's group cannot change the
   * other's.
   */
  protected Object clone() throws CloneNotSupportedException
  {
    Checkbox obj = (Checkbox) super.clone();
    obj.group = new Expression(group);
    return obj;
  }

  public void getProperties(Properties p)
  {
    super.getProperties(p);
    Keywords.setDefault(this);
    p.addProperty(PROP_CHECKED,FormObject.boolStrings,checked ? 0 : 1);
    p.addProperty(PROP_GROUP,group.getExpression());
  }

  public void paint(Graphics g)
  {
    g.setColor(usable ? Color.black : Color.lightGray);
    // Glyph 1 of checkFont is drawn when checked and glyph 0 otherwise; the label starts 17 pixels
    // right, inside the 18 added by autoWidth.
    checkFont.drawChar(g,(char)(checked ? 1 : 0),x,y);
    getFont().drawString(g,TextTools.unescape(label),x+17,y);
    g.setColor(Color.black);
  }

  protected boolean parseOption(StreamTokenizer st) throws IOException
  {
    if (super.parseOption(st))
      return true;
    switch (Keywords.get(this,st.sval))
    {
      case CHECKED:
        checked=true;
	break;
      case GROUP:
        // next option is expression string for group name
        group.setExpression(readNormalString(st));
	break;
      default:
        return false;
    }
    return true;
  }

  public boolean setProperty(String name,String value,int extra)
  {
    // Names are compared by reference, so they must be the same PROP_ strings that getProperties
    // registered; index 0 means true.
    if (name == PROP_CHECKED)
      checked = extra == 0;
    else if (name == PROP_GROUP)
      group.setExpression(value);
    else
      return super.setProperty(name,value,extra);
    evaluatePosition();
    return true;
  }

  protected void writeOptions(StringBuffer buf)
  {
    super.writeOptions(buf);
    if (checked)
      buf.append(' ').append(Keywords.get(this,CHECKED));
    if (!group.isEmpty())
      buf.append(' ').append(Keywords.get(this,GROUP)).append(' ').append(group);
  }

}
