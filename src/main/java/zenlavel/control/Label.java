/*
 * Form object that draws its label, unescaped, in its font at x and y, grey when not usable, and
 * offers no width or height properties.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;

import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.TextTools;

public class Label extends FormObject {

  public boolean hasWidthAndHeight() {
    return false;
  }

  public void paint(Graphics g) {

    Font font = getFont();
    g.setColor(usable ? Color.black : Color.lightGray);
    font.drawString(g, TextTools.unescape(label), x, y);
    g.setColor(Color.black);

  }

}
