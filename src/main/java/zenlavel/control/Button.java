/*
 * Draws a push button as its centered label inside one of three outlines: none, a one-pixel
 * rounded frame, or a thicker bold frame. The frame style comes from option keywords during
 * parsing, is offered to the property editor as a three-way choice, changes through setProperty,
 * and is written back as a keyword only when it is not the plain frame.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;
import zenlavel.TextTools;

/**
 * Pushbutton object.
 */
public class Button extends FormObject {

  public static String[] FRAME_TYPES;
  public static final int BOLDFRAME = 0;
  public static final int NOFRAME = 1;
  public static final int FRAME = 2;
  public static final int PROP_FRAME = 3;

  /**
   * If both flags end up set, the bold frame wins in paint, getProperties and writeOptions.
   */
  private boolean boldFrame=false;
  private boolean noFrame=false;

  public int autoWidth()
  {
    // 12 pixels more than the text
    return super.autoWidth()+12;
  }

  public void getProperties(Properties p)
  {
    super.getProperties(p);
    // property index: 0 = no frame, 1 = frame, 2 = bold frame
    p.addProperty(Keywords.get(this,PROP_FRAME),FRAME_TYPES,boldFrame ? 2 : noFrame ? 0 : 1);
  }

  public void paint(Graphics g)
  {
    int left = x;
    int top = y;
    int right = left+width-1;
    int bottom = top+height-1;

    g.setColor(usable ? Color.black : Color.lightGray);
    String text = TextTools.unescape(label);
    Font font = getFont();
    // Centers the label: width 40 and text width 20 put it at x+10, since (40-20+1)/2 is 10.
    font.drawString(g,text,x+(width-font.stringWidth(text)+1)/2,y+(height-font.getHeight())/2);
    // Both outlines lie outside the object's box: the bold one reaches two pixels past each edge,
    // the plain one one pixel, with corners cut to look rounded.
    if (boldFrame)
    {
      // these are the top lines
      g.drawLine(left+3,top-2, right-3, top-2);
      g.drawLine(left+1,top-1, right-1, top-1);
      g.drawLine(left,top, left+3, top);
      g.drawLine(right-3,top, right, top);
      g.drawLine(left,top+1, left+1, top+1);
      g.drawLine(right-1,top+1, right, top+1);
      // these are the lines left and right
      g.drawLine(left,top+2, left, top+3);
      g.drawLine(right,top+2, right, top+3);
      g.drawLine(left-1,top+1, left-1, bottom-1);
      g.drawLine(right+1,top+1, right+1, bottom-1);
      g.drawLine(left-2,top+3, left-2, bottom-3);
      g.drawLine(right+2,top+3, right+2, bottom-3);
      // these are the bottom lines
      g.drawLine(left,bottom-2, left, bottom-3);
      g.drawLine(right,bottom-2, right, bottom-3);
      g.drawLine(right-1,bottom-1, right, bottom-1);
      g.drawLine(left,bottom-1, left+1, bottom-1);
      g.drawLine(right-3,bottom, right, bottom);
      g.drawLine(left,bottom, left+3, bottom);
      g.drawLine(left+1,bottom+1, right-1, bottom+1);
      g.drawLine(left+3,bottom+2, right-3, bottom+2);
    }
    else
    {
      if (!noFrame)
      {
        // these are the top lines
        g.drawLine(left,top, left+1, top);
        g.drawLine(left+2,top-1, right-2, top-1);
        g.drawLine(right-1,top, right, top);
        // these are the lines left and right
        g.drawLine(left,top+1, left, top+1);
        g.drawLine(right,top+1, right, top+1);
        g.drawLine(left-1,top+2, left-1, bottom-2);
        g.drawLine(right+1,top+2, right+1, bottom-2);
        // these are the bottom lines
        g.drawLine(left,bottom-1, left, bottom-1);
        g.drawLine(right,bottom-1, right, bottom-1);
        g.drawLine(left,bottom, left+1, bottom);
        g.drawLine(right-1,bottom, right, bottom);
        g.drawLine(left+2,bottom+1, right-2, bottom+1);
      }
    }
    // Resets the color that was grayed for unusable buttons, so later painting does not inherit
    // it.
    g.setColor(Color.black);
  }

  /**
   * Options known to FormObject are tried first; false tells the caller the word is no button
   * option. FRAME is accepted but changes nothing, as the plain frame is the default.
   */
  protected boolean parseOption(StreamTokenizer st) throws IOException
  {
    if (super.parseOption(st))
      return true;
    switch (Keywords.get(this,st.sval))
    {
      case BOLDFRAME:
        boldFrame=true;
	break;
      case NOFRAME:
        noFrame=true;
	break;
      case FRAME:
	break;
      default:
        return false;
    }
    return true;
  }

  public boolean setProperty(String name,String value,int extra)
  {
    if (Keywords.get(this,name) == PROP_FRAME)
    {
      // extra is the choice index: 0 gives no frame, 2 bold, and 1 clears both flags.
      noFrame = extra == 0;
      boldFrame = extra == 2;
      evaluatePosition();
      return true;
    }
    else
      return super.setProperty(name,value,extra);
  }

  protected void writeOptions(StringBuffer buf)
  {
    super.writeOptions(buf);
    // The plain frame writes nothing, since parsing starts from it.
    if (boldFrame)
      buf.append(' ').append(Keywords.get(this,BOLDFRAME));
    else if (noFrame)
      buf.append(' ').append(Keywords.get(this,NOFRAME));
  }

}
