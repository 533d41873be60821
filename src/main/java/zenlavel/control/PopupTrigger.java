/*
 * Form object that draws its label beside a small down-pointing triangle and can be paired with a
 * List that pops up in its place. The pair share visibility: the trigger counts as visible only
 * while its list is hidden, and List.popUp and popDown swap the two. Popup-menu entries create,
 * remove or pop up the list, and write adds a line pairing this object's ID with the list's ID.
 */
package zenlavel.control;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.Vector;

import zenlavel.DimensionExpression;
import zenlavel.Form;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.PreviousExpression;
import zenlavel.Properties;
import zenlavel.TextTools;

public class PopupTrigger extends FormObject {

  public static String		PROP_POPPED_UP;
  public static String		REMOVE_LIST;
  public static String		POPUP_LIST;
  public static String		CREATE_LIST;

  private List				list;

  /**
   * Adds room for the triangle, drawn from x + 3, and the label, whose text starts at x + 15.
   */
  public int autoWidth() {
    return super.autoWidth() + 18;
  }

  public void doubleClicked() {
    if (list != null) {
      list.popUp();
    }
  }

  public void getPopupMenuItems(final Vector v) {

    super.getPopupMenuItems(v);
    v.addElement("-");
    if (list != null) {
      v.addElement(REMOVE_LIST);
      v.addElement(POPUP_LIST);
    } else {
      v.addElement(CREATE_LIST);
    }

  }

  public void getProperties(final Properties props) {

    super.getProperties(props);
    if (list != null) {
      props.addProperty(PROP_POPPED_UP, boolStrings, 1);
    }

  }

  public boolean isVisible() {
    return (list == null) || (!list.isVisible());
  }

  /**
   * Triangle rows are 8, 6, 4 and 2 pixels wide, each one pixel lower and one pixel further in.
   */
  public void paint(final Graphics g) {

    getFont().drawString(g, TextTools.unescape(label), x + 15, y);
    int ax = x + 3;
    int ay = y + 4;
    g.drawLine(ax, ay, ax + 7, ay);
    g.drawLine(ax + 1, ay + 1, ax + 6, ay + 1);
    g.drawLine(ax + 2, ay + 2, ax + 5, ay + 2);
    g.drawLine(ax + 3, ay + 3, ax + 4, ay + 3);

  }

  public boolean popupMenuItemSelected(final String item) {

    if (item == REMOVE_LIST) {
      form.remove(list);
      list = null;
    } else if (item == POPUP_LIST) {
      list.popUp();
    } else if (item == CREATE_LIST) {
      // A new list takes the previous object's left and top with automatic size, is paired with
      // this trigger and popped up at once.
      final List list = new List();
      form.insert(list, this);
      list.setDimensions(
                         Keywords.get(PreviousExpression.class, PreviousExpression.PREVLEFT),
                         Keywords.get(PreviousExpression.class, PreviousExpression.PREVTOP),
                         Keywords.get(DimensionExpression.class, DimensionExpression.AUTO),
                         Keywords.get(DimensionExpression.class, DimensionExpression.AUTO));
      setList(list);
      list.popUp();
    } else {
      return super.popupMenuItemSelected(item);
    }
    return true;

  }

  /**
   * Links both ways; an empty or missing label takes the list's first item. Passing null only
   * clears the link on this side.
   */
  public void setList(final List l) {

    if ((list = l) != null) {
      list.setPopupTrigger(this);
      if ((label == null) || (label.equals(""))) {
        label = list.getSelected();
      }
    }

  }

  public boolean setProperty(
                             final String prop, final String value,
                             final int cookie) {

    // This property is only offered while a list is paired (see getProperties).
    if (prop == PROP_POPPED_UP) {
      list.popUp();
      evaluatePosition();
    } else {
      return super.setProperty(prop, value, cookie);
    }
    return true;

  }

  public void write(final PrintStream out) {

    super.write(out);
    if (list != null) {
      out.println(
                  "  " + Keywords.get(form, Form.POPUPLIST) + " " + id
                          + " " + list.getID());
    }

  }

}
