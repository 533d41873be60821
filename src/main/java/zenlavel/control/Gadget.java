/*
 * Form object drawn as a rectangle with a second one inset by 2 pixels; it reads its ID, location
 * and options in that order, then computes its position.
 */
package zenlavel.control;

import java.awt.Graphics;
import java.io.IOException;
import java.io.StreamTokenizer;

import zenlavel.FormObject;

public class Gadget extends FormObject {

  public boolean hasLabel() {
    return false;
  }

  public void paint(Graphics g) {

    g.drawRect(x, y, width, height);
    g.drawRect(x + 2, y + 2, width - 4, height - 4);

  }

  public void parse(StreamTokenizer st) throws IOException {

    readID(st);
    readLocation(st);
    parseOptions(st);
    evaluatePosition();

  }

}
