/*
 * Models a text-field form object that has no label and paints only an optional dotted underline
 * per text row. Its alignment, editability, line mode, sizing, shift, numeric, scrollbar and
 * maxChars settings come from option keywords in parse, are listed as properties, change through
 * setProperty and are written back by writeOptions. parse starts with underlined off, so a field
 * read from text is underlined only if its keyword is present, while a newly built one starts
 * underlined.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import zenlavel.Expression;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;

/**
 * Text field object.
 */
public class Field extends FormObject {

  public static final int EDITABLE = 1;
  public static final int NONEDITABLE = 2;
  public static final int UNDERLINED = 3;
  public static final int SINGLELINE = 4;
  public static final int MULTIPLELINES = 5;
  public static final int DYNAMICSIZE = 6;
  public static final int LEFTALIGN = 7;
  public static final int HASSCROLLBAR = 8;
  public static final int RIGHTALIGN = 9;
  public static final int MAXCHARS = 10;
  public static final int AUTOSHIFT = 11;
  public static final int NUMERIC = 12;

  public static String[] ALIGN_TYPES;
  public static String[] LINE_TYPES;
  public static String[] SIZE_TYPES;

  public static String PROP_ALIGN;
  public static String PROP_EDITABLE;
  public static String PROP_UNDERLINED;
  public static String PROP_LINES;
  public static String PROP_SIZE;
  public static String PROP_MAXCHARS;
  public static String PROP_AUTOSHIFT;
  public static String PROP_NUMERIC;
  public static String PROP_SCROLLBAR;

  boolean leftAlign = true;
  boolean editable = true;
  boolean underlined = true;
  boolean multiline = false;
  boolean dynamicSize = false;
  /**
   * Kept as an expression, so it may name a value rather than give a number; clone gives each copy
   * its own.
   */
  Expression maxChars = new Expression();
  boolean autoShift = false;
  boolean numeric = false;
  boolean scrollBar = false;

  protected Object clone() throws CloneNotSupportedException
  {
    Field obj = (Field) super.clone();
    obj.maxChars = new Expression(maxChars);
    return obj;
  }

  public void getProperties(Properties p)
  {
    super.getProperties(p);
    p.addProperty(PROP_ALIGN,ALIGN_TYPES,leftAlign ? 0 : 1);
    p.addProperty(PROP_EDITABLE,FormObject.boolStrings,editable ? 0 : 1);
    p.addProperty(PROP_UNDERLINED,FormObject.boolStrings,underlined ? 0 : 1);
    p.addProperty(PROP_LINES,LINE_TYPES,multiline ? 1 : 0);
    p.addProperty(PROP_SIZE,SIZE_TYPES,dynamicSize ? 0 : 1);
    p.addProperty(PROP_MAXCHARS,maxChars.getExpression());
    p.addProperty(PROP_AUTOSHIFT,FormObject.boolStrings,autoShift ? 0 : 1);
    p.addProperty(PROP_NUMERIC,FormObject.boolStrings,numeric ? 0 : 1);
    p.addProperty(PROP_SCROLLBAR,FormObject.boolStrings,scrollBar ? 0 : 1);
  }

  public boolean hasLabel()
  {
    return false;
  }

  public void paint(Graphics g)
  {
    // Draws a dot every second pixel one pixel above each full row's bottom: height 22 and font
    // height 10 give dots at y+9 and y+19, and the partial third row gets none.
    if (underlined)
    {
      // dotted underline below each text line
      int rows = getFont().getHeight();
      g.setColor(usable ? Color.black : Color.lightGray);
      for (int i=1;i<=height/rows;i++)
        for (int j=x;j<x+width;j+=2)
          g.drawLine(j,y+i*rows-1,j,y+i*rows-1);
      g.setColor(Color.black);
    }
  }

  /**
   * Reads the id and location but no label, then the options, and only then evaluates the
   * position.
   */
  public void parse(StreamTokenizer st) throws IOException
  {
    underlined=false;

    // read id
    readID(st);
    // read position
    readLocation(st);

    parseOptions(st);

    // evaluate initial position
    evaluatePosition();
  }

  protected boolean parseOption(StreamTokenizer st) throws IOException
  {
    if (super.parseOption(st))
      return true;
    // Paired keywords such as EDITABLE and NONEDITABLE overwrite each other, so the last one in
    // the text wins.
    switch (Keywords.get(this,st.sval))
    {
      case EDITABLE:
        editable = true;
        break;
      case NONEDITABLE:
        editable = false;
        break;
      case UNDERLINED:
        underlined = true;
        break;
      case SINGLELINE:
        multiline = false;
        break;
      case MULTIPLELINES:
        multiline = true;
        break;
      case DYNAMICSIZE:
        dynamicSize = true;
        break;
      case RIGHTALIGN:
        leftAlign = false;
        break;
      case LEFTALIGN:
        leftAlign = true;
        break;
      case MAXCHARS:
        maxChars.setExpression(readNormalString(st));
        break;
      case AUTOSHIFT:
        autoShift = true;
        break;
      case NUMERIC:
        numeric = true;
        break;
      case HASSCROLLBAR:
        scrollBar = true;
        break;
      default:
        return false;
    }
    return true;
  }

  public boolean setProperty(String name,String str,int i)
  {
    if (name == PROP_ALIGN)
      leftAlign = i == 0;
    else if (name == PROP_EDITABLE)
      editable = i == 0;
    else if (name == PROP_UNDERLINED)
      underlined = i == 0;
    else if (name == PROP_LINES)
      multiline = i == 1;
    else if (name == PROP_SIZE)
      dynamicSize = i == 0;
    else if (name == PROP_MAXCHARS)
      maxChars.setExpression(str);
    else if (name == PROP_AUTOSHIFT)
      autoShift = i == 0;
    else if (name == PROP_NUMERIC)
      numeric = i == 0;
    else if (name == PROP_SCROLLBAR)
      scrollBar = i == 0;
    else
      return super.setProperty(name,str,i);
    evaluatePosition();
    return true;
  }

  protected void writeOptions(StringBuffer buf)
  {
    super.writeOptions(buf);

    // Only settings that differ from what parse starts with are written, so reading the output
    // back restores them; underlined is written when true because parse clears it.
    Keywords.setDefault(this);

    if (!leftAlign)
      buf.append(' ').append(Keywords.get(RIGHTALIGN));
    if (!editable)
      buf.append(' ').append(Keywords.get(NONEDITABLE));
    if (underlined)
      buf.append(' ').append(Keywords.get(UNDERLINED));
    if (multiline)
      buf.append(' ').append(Keywords.get(MULTIPLELINES));
    if (dynamicSize)
      buf.append(' ').append(Keywords.get(DYNAMICSIZE));
    // A named maxChars expression is written even where it evaluates to 0; an empty one is not.
    if (maxChars.getValue() != 0 || !(maxChars.isAbsolute() || maxChars.isEmpty()))
      buf.append(' ').append(Keywords.get(MAXCHARS)).append(' ').append(maxChars);
    if (autoShift)
      buf.append(' ').append(Keywords.get(AUTOSHIFT));
    if (numeric)
      buf.append(' ').append(Keywords.get(NUMERIC));
    if (scrollBar)
      buf.append(' ').append(Keywords.get(HASSCROLLBAR));
  }

}
