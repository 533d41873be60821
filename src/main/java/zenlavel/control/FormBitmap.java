/*
 * Form object that shows a project bitmap resource, resolved from a numeric ID read from the form
 * source, and lets the user pick or create one from a properties list. The resolved Bitmap and its
 * cached Image are shared by sizing, painting and writing. fetchImage fills the cache lazily, and
 * the cache is cleared whenever the bitmap, its image or the colour-depth preference changes, so
 * the next paint or size query reloads it. The object listens to its current bitmap, and to the
 * project's bitmap collection only between getProperties and propertiesClosed.
 */
package zenlavel.control;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;

import zenlavel.Bitmap;
import zenlavel.ChangeListener;
import zenlavel.Expression;
import zenlavel.FormObject;
import zenlavel.Keywords;
import zenlavel.ZenlaVel;
import zenlavel.Preferences;
import zenlavel.Properties;
import zenlavel.ResourceCollection;

public class FormBitmap extends FormObject implements ChangeListener {

  public static String			PROP_BITMAP;

  public static String		NEW_BITMAP;

  public static final int		BITMAP	= 0x0000;

  /**
   * Raw BITMAP text as parsed, kept so write can emit it unchanged while no Bitmap is resolved;
   * bmpID is its evaluated value, where -1 means resolution failed and 0 means the collection
   * entry at index 2.
   */
  String						bmpString;
  int							bmpID;
  Image						im;
  ResourceCollection			rc;
  Bitmap						bitmap;
  /**
   * Set when the user chose the new-bitmap entry; the next getProperties then selects the last
   * listed bitmap and clears it.
   */
  boolean						newBitmap = false;

  public FormBitmap() {

    // Registers so a colour-depth change clears the cached image (see objectChanged).
    Preferences.addChangeListener("Color Depth", this);

  }

  /**
   * Returns the image height, resolving the image first if needed, or 10 when no image can be had.
   */
  public int autoHeight() {

    if (im == null) {
      if (fetchImage()) {
        return im.getHeight(null);
      }
      return 10;
    }
    return im.getHeight(null);

  }

  public int autoWidth() {

    if (im == null) {
      if (fetchImage()) {
        return im.getWidth(null);
      }
      return 10;
    }
    return im.getWidth(null);

  }

  public void doubleClicked() {

    ZenlaVel.getZenlaVel().openBitmapFrame(bitmap, false);

  }

  /**
   * Fills im from the bitmap, resolving the bitmap from bmpID first when it is unset, and returns
   * whether an image is now cached.
   */
  private boolean fetchImage() {

    if (bitmap != null) {
      //
      //  Already resolved.
      //
      im = bitmap.getImage();
    } else {
      if (bmpID == -1) { return false; }
      if (bmpID == 0) {
        setBitmap((Bitmap) getProject().getBitmaps().getResourceAt(2));
      } else {
        setBitmap(getProject().getBitmap(bmpID));
      }
      if (bitmap != null) {
        im = bitmap.getImage();
      }
      // Outside parsing, a failed lookup sets bmpID to -1 so paint stops retrying; during parsing
      // the ID is kept for a later attempt.
      if ((im == null) && (!getProject().isParsing())) {
        bmpID = -1;
        return false;
      }
    }
    return im != null;

  }

  public void getProperties(final Properties props) {

    this.props = props;
    props.addProperty(PROP_LEFT, xExp.getExpression());
    props.addProperty(PROP_TOP, yExp.getExpression());
    props.addProperty(PROP_USABLE, boolStrings, usable ? 0 : 1);
    props.addProperty(PROP_DISABLED, boolStrings, disabled ? 0 : 1);
    rc = getProject().getBitmaps();
    rc.addChangeListener(this);
    // One slot for the new-bitmap entry plus one per bitmap after the first two collection
    // entries: a collection of 5 gives 4 items, the new-bitmap entry followed by the bitmaps at
    // collection indices 2, 3 and 4.
    String[] items = new String[rc.size() - 1];
    int selected = -1;
    int i = 0;
    items[i++] = NEW_BITMAP;
    Enumeration e = rc.elements();
    // Skip the first two entries of the collection
    e.nextElement();
    e.nextElement();
    // Resolves the bitmap before the loop so the reference comparison below can match it.
    if ((!newBitmap) && (bitmap == null) && (bmpID != -1)) {
      setBitmap(getProject().getBitmap(bmpID));
    }
    while (e.hasMoreElements()) {
      Bitmap b = (Bitmap) e.nextElement();
      // After a new bitmap was requested, the entry in the last slot is selected and adopted;
      // otherwise the entry identical to the current bitmap is selected.
      if ((newBitmap && (i == items.length - 1))
          || ((!newBitmap) && (b == bitmap))) {
        selected = i;
        if (newBitmap) {
          newBitmap = false;
          setBitmap(b);
        }
      }
      items[i++] = b.getID();
    }
    // With no match, an empty collection selects the new-bitmap entry and opens a bitmap frame;
    // otherwise item 1, collection index 2, is selected and adopted.
    if (selected == -1) {
      if (items.length == 1) {
        //
        //  We have no bitmaps.
        //
        selected = 0;
        newBitmap = true;
      } else {
        selected = 1;
        setBitmap((Bitmap) rc.getResourceAt(2));
      }
    }
    props.addProperty(PROP_BITMAP, items, selected, true);
    if (newBitmap) {
      ZenlaVel.getZenlaVel().openBitmapFrame(true);
    }

  }

  public boolean hasLabel() {

    return false;

  }

  public boolean hasWidthAndHeight() {

    return false;

  }

  /**
   * Collection changes refresh an open property sheet; an image change on the current bitmap drops
   * the cache, recomputes position and size and repaints; a preference change only drops the
   * cache.
   */
  public void objectChanged(final Object origin, final int change,
                            final Object info) {

    if ((origin == rc) && (props != null)) {
      props.refresh();
    } else if ((origin == bitmap) && (change == Bitmap.IMAGE_CHANGED)) {
      im = null;
      evaluatePosition();
      form.repaint();
    } else if (origin instanceof Preferences) {
      im = null;
    }

  }

  public void paint(final Graphics g) {

    if ((im == null) && (bmpID != -1)) {
      fetchImage();
    }
    if (im != null) {
      g.drawImage(im, x, y, null);
    } else {
      // Without an image, draws the bounds crossed by both diagonals as a placeholder.
      g.drawRect(x, y, width, height);
      g.drawLine(x, y, x + width, y + height);
      g.drawLine(x + width, y, x, y + height);
    }

  }

  public void parse(final StreamTokenizer st) throws IOException {

    readLocation(st);
    parseOptions(st);
    evaluatePosition();

  }

  protected boolean parseOption(final StreamTokenizer st) throws IOException {

    if (super.parseOption(st)) { return true; }
    switch (Keywords.get(this, st.sval)) {
      case BITMAP:
        bmpString = parseID(st);
        // Keeps both the source text, for write, and its evaluated number, for resolution.
        bmpID = Expression.evaluate(bmpString);
        return true;
    }
    return false;

  }

  /**
   * Detaches the collection listener that getProperties added.
   */
  public void propertiesClosed() {

    if (rc != null) {
      rc.removeChangeListener(this);
    }
    super.propertiesClosed();

  }

  /**
   * Ignores null and the current bitmap; otherwise moves the change listener to the new bitmap and
   * clears the cache so size and paint reload it.
   */
  private void setBitmap(final Bitmap b) {

    if ((b != null) && (b != bitmap)) {
      if (bitmap != null) {
        bitmap.removeChangeListener(this);
      }
      bitmap = b;
      bitmap.addChangeListener(this);
      im = null;
      evaluatePosition();
    }

  }

  public boolean setProperty(
                             final String prop, final String value,
                             final int cookie) {

    // The cookie is the selected item index: 0 is the new-bitmap entry, and item n maps to
    // collection index n + 1, so item 1 gives index 2.
    if (prop == PROP_BITMAP) {
      if (cookie == 0) {
        newBitmap = true;
        ZenlaVel.getZenlaVel().openBitmapFrame(true);
      } else {
        setBitmap((Bitmap) rc.getResourceAt(cookie + 1));
      }
      return true;
    } else {
      return super.setProperty(prop, value, cookie);
    }

  }

  public void write(final PrintStream out) {

    final StringBuffer line = new StringBuffer();
    Keywords.setDefault(this);
    line.append(Keywords.get(NAME));
    line.append(' ').append(Keywords.get(AT)).append(" (")
            .append(xExp).append(' ').append(yExp).append(") ")
            .append(Keywords.get(BITMAP)).append(' ');
    if (bitmap == null) {
      // Without a parsed ID, the number it stands for.
      line.append(bmpString == null ? String.valueOf(bmpID) : bmpString);
    } else {
      // A resolved bitmap is written by its own ID rather than the parsed text.
      line.append(bitmap.getID());
    }
    writeOptions(line);
    out.println(line.toString());

  }

}
