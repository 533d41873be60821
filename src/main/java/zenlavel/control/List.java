package zenlavel.control;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Vector;

import zenlavel.DimensionExpression;
import zenlavel.Expression;
import zenlavel.Font;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.PreviousExpression;
import zenlavel.Properties;
import zenlavel.TextTools;

public class List extends FormObject {

  public static String[]		DEFAULT_LIST_ITEMS;

  public static String			PROP_VISIBLE_ITEMS;
  public static String			PROP_ITEMS;
  public static String			PROP_POPPED_UP;
  public static String			REMOVE_POPUP;
  public static String			CREATE_POPUP;
  public static String			POP_DOWN;

  public static final int		VISIBLE_ITEMS = 0x0000;

  Expression					visibleItems = new Expression(4);
  String[]					listItems = DEFAULT_LIST_ITEMS;
  boolean						dropdown = false;
  int							slack = 0;
  PopupTrigger				trigger;
  boolean						poppedup = false;

  public List() {

    setFont(0);

  }

  public int autoHeight() {

    return getFont().getHeight() * visibleItems.getValue();

  }

  public int autoWidth() {

    int result = 0;
    for (int i = 0; i < listItems.length; i++) {
      int w = getFont().stringWidth(listItems[i]);
      if (w > result) {
        result = w;
      }
    }
    return result + 12;

  }

  protected Object clone() throws CloneNotSupportedException {

    final List l = (List) super.clone();
    l.visibleItems = new Expression(visibleItems);
    return l;

  }

  public void doubleClicked() {
    if ((trigger != null) && (poppedup)) {
      popDown();
    }
  }

  public int getCursor(final int mx, final int my) {

    if (visibleItems.getValue() == 0) {
      return Cursor.MOVE_CURSOR;
    }
    return super.getCursor(mx, my);

  }

  public void getPopupMenuItems(final Vector v) {

    super.getPopupMenuItems(v);
    v.addElement("-");
    if (trigger != null) {
      v.addElement(REMOVE_POPUP);
      v.addElement(POP_DOWN);
    } else {
      v.addElement(CREATE_POPUP);
    }

  }

  public void getProperties(final Properties props) {

    super.getProperties(props);
    props.addProperty(PROP_VISIBLE_ITEMS, visibleItems.getExpression());
    props.addProperty(
                      PROP_ITEMS, TextTools.join(listItems, ','),
                      Properties.LIST, true);
    if (trigger != null) {
      props.addProperty(PROP_POPPED_UP, boolStrings, 0);
    }

  }

  public String getSelected() {
    return listItems[0];
  }

  public boolean hasLabel() {
    return false;
  }

  public boolean isPoppedUp() {
    return poppedup && (trigger != null);
  }

  public void paint(final Graphics g) {

    final int minx = x;
    final int miny = y;
    final int maxx = x + width - 1;
    final int maxy = y + height - 1;

    g.setColor((usable || (trigger != null)) ? Color.black : Color.lightGray);

    final int items = visibleItems.getValue();
    if (items == 0) {
      g.drawLine(x, y, x + width, y);
    } else {
      final Font f = getFont();
      g.fillRect(x, y, width, f.getHeight());
      for (int i = 0; (i < items) && (i < listItems.length); i++) {
        f.drawString(g, listItems[i], minx + 2, miny + f.getHeight()
                * i, i == 0);
        if ((i == items - 1) && (items < listItems.length)) {
          Font.getFont(3).drawChar(
                                                      g, '\u0007',
                                                      maxx - 9,
                                                      miny
                                                              + f.getHeight()
                                                              * i + 1);
        }
      }
      if (trigger != null) {
        g.drawLine(minx - 1, miny, minx - 1, maxy);
        g.drawLine(minx, maxy + 1, maxx + 1, maxy + 1);
        g.drawLine(minx + 1, maxy + 2, maxx, maxy + 2);
        g.drawLine(minx, miny - 1, maxx, miny - 1);
        g.drawLine(maxx + 1, miny, maxx + 1, maxy);
        g.drawLine(maxx + 2, miny + 1, maxx + 2, maxy);
      } else {
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
      }
    }
    g.setColor(Color.black);

  }

  public void parse(final StreamTokenizer st) throws IOException {

    String item;
    final Vector itemVector = new Vector();
    while ((item = readQuotedString(st)) != null) {
      itemVector.addElement(item);
    }
    listItems = new String[itemVector.size()];
    for (int i = 0; i < listItems.length; i++) {
      listItems[i] = (String) itemVector.elementAt(i);
    }

    readID(st);
    readLocation(st);
    heightExp.setAuto();
    parseOptions(st);
    height = 0;
    evaluatePosition();

  }

  protected boolean parseOption(final StreamTokenizer st) throws IOException {

    if (super.parseOption(st)) { return true; }
    switch (Keywords.get(this, st.sval)) {
      case VISIBLE_ITEMS:
        st.lowerCaseMode(false);
        st.nextToken();
        st.lowerCaseMode(true);
        visibleItems.setExpression(st.sval);
        return true;
    }
    return false;

  }

  /** Popdown from a trigger. */
  private void popDown() {

    poppedup = false;
    setVisible(false);
    trigger.setVisible(true);
    trigger.requestFocus();

  }

  /** Popup from a trigger. */
  public void popUp() {

    poppedup = true;
    setVisible(true);
    trigger.setVisible(false);
    this.requestFocus();

  }

  /** Called when a popup menu item has been selected. */
  public boolean popupMenuItemSelected(final String item) {

    if (item == POP_DOWN) {
      popDown();
      return true;
    } else if (item == REMOVE_POPUP) {
      form.remove(trigger);
      trigger = null;
      form.setDirty(getBounds());
      return true;
    } else if (item == CREATE_POPUP) {
      final PopupTrigger trigger = new PopupTrigger();
      form.insert(trigger, prev());
      trigger.setDimensions(
                            xExp.getExpression(), yExp.getExpression(),
                            Keywords.get(DimensionExpression.class, DimensionExpression.AUTO),
                            Keywords.get(DimensionExpression.class, DimensionExpression.AUTO));
      // Links the trigger back to this list
      trigger.setList(this);
      trigger.setLabel(getSelected());
      setDimensions(
                    Keywords.get(PreviousExpression.class, PreviousExpression.PREVLEFT),
                    Keywords.get(PreviousExpression.class, PreviousExpression.PREVTOP),
                    null, null);
      popDown();
      return true;
    } else {
      return super.popupMenuItemSelected(item);
    }

  }

  public void setPopupTrigger(final PopupTrigger trig) {
    setVisible((trigger = trig) == null);
  }

  public boolean setProperty(
                             final String prop, final String value,
                             final int cookie) {

    if (prop == PROP_VISIBLE_ITEMS) {
      visibleItems.setExpression(value);
    } else if (prop == PROP_ITEMS) {
      listItems = TextTools.split(value, ',');
    } else if (prop == PROP_POPPED_UP) {
      popDown();
    } else {
      return super.setProperty(prop, value, cookie);
    }
    evaluatePosition();
    return true;

  }

  public void transform(
                        final int dx, final int dy, final int dw, int dh) {

    if (dh != 0) {
      slack += dh;
      final int fh = getFont().getHeight();
      if (Math.abs(slack) >= fh) {
        height += slack;
        if (slack >= fh) {
          slack -= fh;
          visibleItems.setValue(visibleItems.getValue() + 1);
        } else {
          slack += fh;
          visibleItems.setValue(visibleItems.getValue() - 1);
        }
        props.setProperty(
                          PROP_VISIBLE_ITEMS,
                          String.valueOf(visibleItems.getValue()));
        evaluatePosition();
      }
      dh = 0;
    }
    super.transform(dx, dy, dw, dh);

  }

  public void write(final PrintStream out) {

    final StringBuffer line = new StringBuffer();
    line.append(getObjectType().toUpperCase());
    for (int i = 0; i < listItems.length; i++) {
      line.append(' ').append(TextTools.quote(listItems[i]));
    }
    line.append(id.toOutputString());
    line.append(' ').append(Keywords.get(this, AT)).append(" (")
            .append(xExp).append(" ").append(yExp);
    if (widthExp.isAuto()) {
      line.append(" ").append(width);
    } else {
      line.append(" ").append(widthExp);
    }
    line.append(" ").append(heightExp);
    line.append(")");
    writeOptions(line);
    out.println(line.toString());

  }

  protected void writeOptions(final StringBuffer line) {

    super.writeOptions(line);
    line.append(' ').append(Keywords.get(this, VISIBLE_ITEMS)).append(' ')
            .append(visibleItems);

  }

}
