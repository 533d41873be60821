/*
 * Form object whose text is fixed to a carriage-return character drawn in font 3, grey when not
 * usable; only its left and top are editable, parsed and written.
 */
package zenlavel.control;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.Properties;

public class GraffitiShift extends FormObject {

  public GraffitiShift() {
    label = "\r";
    setFont(3);
  }

  /**
   * Exposes only the position properties, as the object has no label or size to edit.
   */
  public void getProperties(Properties props) {

    this.props = props;
    props.addProperty(PROP_LEFT, xExp.getExpression());
    props.addProperty(PROP_TOP, yExp.getExpression());

  }

  public boolean hasLabel() {
    return false;
  }

  public boolean hasWidthAndHeight() {
    return false;
  }

  public void paint(Graphics g) {

    g.setColor(usable ? Color.black : Color.lightGray);
    getFont().drawString(g, label, x, y);
    g.setColor(Color.black);

  }

  public void parse(StreamTokenizer st) throws IOException {

    readLocation(st);
    evaluatePosition();

  }

  /**
   * Writes only the keyword and position, since no options are parsed.
   */
  public void write(PrintStream out) {
    out.println(Keywords.get(this, NAME) + " "
            + Keywords.get(this, AT) + " (" + xExp + " "
            + yExp + ")");
  }

}
