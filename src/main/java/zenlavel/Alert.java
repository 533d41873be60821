/*
 * Edits and writes out a modal alert dialog. The dialog is a form with an icon chosen by alert
 * type, up to ten wrapped message lines and a row of buttons built from a comma-separated label
 * list. setText sizes and places the form from the message, and evaluateButtons lays the child
 * buttons along its bottom edge. parseOption reads the alert's block, write emits it in the same
 * keyword layout, and paint draws the icon and text before the inherited form drawing.
 */
package zenlavel;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

import zenlavel.control.Button;

public class Alert extends Form {
  /**
   * paint uses type directly as the index here, so there must be an entry for each of INFORMATION
   * through ERROR.
   */
  public static String[] IMAGE_FILES;
  
  /**
   * Values 0 to 3 are alert types stored in type; MESSAGE, DEFAULTBUTTON and BUTTONS are keyword
   * codes that Keywords.get returns during parsing and writing.
   */
  public static final int INFORMATION  = 0;
  public static final int CONFIRMATION = 1;
  public static final int WARNING      = 2;
  public static final int ERROR        = 3;
  public static final int MESSAGE      = 4;
  public static final int DEFAULTBUTTON= 5;
  public static final int BUTTONS      = 6;
  
  public static String[] ALERT_TYPES;
  public static String PROP_MESSAGE, PROP_ALERT_TYPE, PROP_DEFAULTBUTTON;
  public static String PROP_BUTTONS;
  public static String DEFAULT_TITLE, DEFAULT_TEXT, DEFAULT_BUTTONS;
  
  int    type = INFORMATION;
  String text;
  String[] textLines;
  String buttons;
  static Image[] images = new Image[4]; // up to 4 alert bitmaps
  
  /**
   * Sets x to 2 and width to 156 before setText, so the message wraps in a known frame; setText
   * then sets the height, and evaluateButtons places the default buttons.
   */
  public Alert(Project project) {
    ifdef = project.getIfDef();
    ifndef = project.getIfNDef();
    form = this;
    this.project = project;
    xExp.setValue(2);
    widthExp.setValue(156);
    title = DEFAULT_TITLE;
    setText(DEFAULT_TEXT);
    buttons = DEFAULT_BUTTONS;
    evaluateButtons();
    evaluatePosition();
  }
  
  /**
   * Title, message, type and buttons come from the stream; the fixed x and width are applied after
   * parsing, and evaluatePosition recomputes bounds from them.
   */
  public Alert(Project project, StreamTokenizer in) throws IOException {
    ifdef = project.getIfDef();
    ifndef = project.getIfNDef();
    form = this;
    this.project = project;
    readID(in);
    parseOptions(in);
    xExp.setValue(2);
    widthExp.setValue(156);
    evaluatePosition();
  }
  
  /**
   * Reuses existing children in order and appends Buttons only when labels outnumber them. Width
   * is the auto width minus 3, at least 36, and height is 13. The first button sits at x 5, 18
   * above the bottom; each later one sits 6 pixels right of the previous at the same top. For
   * "OK,Cancel" with one child, that child becomes OK and a new Button holds Cancel.
   */
  private boolean evaluateButtons() {
    String[] labels = TextTools.split(buttons, ',');
    FormObject curButton = firstObject;
    if (labels != null) {
      for (int b = 0; b < labels.length; b++) {
        if (curButton == null)
          add(curButton = new Button());
        curButton.label = labels[b];
        int w = curButton.autoWidth() - 3;
        if (w < 36)
          w = 36;
        curButton.widthExp.setValue(w);
        curButton.heightExp.setValue(13);     // fix height
        if (b == 0) {
          curButton.xExp.setValue(5);
          curButton.yExp.setValue(height - 18);
        } else {
          curButton.xExp.setExpression("PREVRIGHT+6");
          curButton.yExp.setExpression("PREVTOP");
        }
        curButton.evaluatePosition();
        setDirty(curButton.getBounds());
        curButton = curButton.next();
      }
    }
    // Children left after the last label are cut off by making the previous one last, and their
    // areas are marked dirty so they repaint empty.
    if (curButton != null) {
      setLast(curButton.prev());
      for (; curButton != null; curButton = curButton.next())
        setDirty(curButton.getBounds()); 
      return true;
    } else {
      return true;
    }
  }
  
  public void getProperties(Properties props) {
    this.props = props;
    props.addProperty(Form.PROP_TITLE, title);
    props.addProperty(Form.PROP_ID, id.getExpression());
    props.addProperty(PROP_ALERT_TYPE, ALERT_TYPES, type);
    props.addProperty(PROP_MESSAGE, text, Properties.TEXT);
    props.addProperty(PROP_BUTTONS, buttons, Properties.LIST);
    props.addProperty(Form.PROP_IFDEF, ifdef);
    props.addProperty(Form.PROP_IFNDEF, ifndef);
  }
  
  /**
   * The icon at (8,19) matches the area setProperty redraws on a type change; text starts at x 32,
   * 11 pixels per line, and stops at ten lines, the same cap setText uses.
   */
  public void paint(Graphics g) {
    g.drawImage(BitmapLoader.loadBWImage("images/"+IMAGE_FILES[type]), x+8, y+19, null);
    for (int i=0; i<10 && i<textLines.length; i++)
      boldFont.drawString(g, textLines[i], x+32, y+19 + 11*i, false);
    super.paint(g);
  }
  
  /**
   * Each option parsed marks the form framed and modal; anything not handled here goes to the Form
   * parser.
   */
  protected boolean parseOption(StreamTokenizer in) throws IOException {
    frame = true;
    modal = true;
    int keyword = Keywords.get(this, in.sval);
    switch (keyword) {
      case INFORMATION:
      case CONFIRMATION:
      case WARNING: case ERROR:
        type = keyword; break;
      case DEFAULTBUTTON: 
        in.nextToken();
        defaultButton = in.sval;
        break;
      case BEGIN:
        in.nextToken();
        String done = Keywords.get(this, END);
        // Reads tokens until the word for END closes the block, or the input ends.
        while (in.ttype != StreamTokenizer.TT_EOF && (in.ttype != StreamTokenizer.TT_WORD || !in.sval.equalsIgnoreCase(done))) {
          if (in.ttype == StreamTokenizer.TT_WORD) {
            switch (Keywords.get(this, in.sval)) {
              case TITLE: title = readQuotedString(in); break;
              case MESSAGE: setText(readQuotedString(in)); break;
              // Quoted labels are read until readQuotedString returns null and joined with commas,
              // so "OK" "Cancel" becomes "OK,Cancel"; no labels gives an empty list.
              case BUTTONS: 
                String label = readQuotedString(in);
                StringBuffer joined = null;
                while (label != null) {
                  if (joined == null)
                    joined = new StringBuffer(label);
                  else 
                    joined.append(",").append(label);
                  label = readQuotedString(in);
                }
                buttons = joined == null ? "" : joined.toString();
                evaluateButtons();
                break;
            }
          }
          in.nextToken();
        }
        break;
      case HELPID:
        help = readNormalString(in);
        break;
      default: return super.parseOption(in);
    }
    return true;
  }
  
  /**
   * Keys are compared with ==, so callers must pass the same String constants used in
   * getProperties; the type parameter shadows the field.
   */
  public boolean setProperty(String key, String value, int type) {
    if (key == Form.PROP_TITLE) {
      title = value;
      setDirty(-2, 0, width+4, 15);
      project.titleChanged(this);
    } else if (key == PROP_ALERT_TYPE) {
      this.type = type;
      setDirty(8, 19, 16, 16);
    } else if (key == PROP_MESSAGE) {
      setText(value);
    } else if (key == PROP_BUTTONS) {
      buttons = value;
      evaluateButtons();
    } else
      return super.setProperty(key, value, type);
    return true;
  }
     
  /**
   * When the wrapped line count changes, the height becomes 46 plus 11 per line, capped at ten
   * lines. y becomes 158 minus the height, so the bottom stays at 158: 3 lines give height 79 and
   * y 79. The first child then moves to 18 above the new bottom; an unchanged count redraws only
   * the text area.
   */
  private void setText(String text) {
    getBounds();
    this.text = text;
    // -1 before the first call makes the first text always trigger the full resize.
    int oldLines = textLines == null ? -1 : textLines.length;
    textLines = TextTools.split(boldFont, this.text, 124);
    if (textLines.length != oldLines) {
      heightExp.setValue(38 + 8 + Math.min(textLines.length, 10) * 11);
      yExp.setValue(158 - heightExp.getValue());
      evaluatePosition();
      if (firstObject != null) {
        firstObject.yExp.setValue(height - 18);
        firstObject.evaluatePosition();
      }
      setAllDirty();
    } else {
      setDirty(32, 19, 124, oldLines * 11);
    }
  }
  
  /**
   * IFDEF wins over IFNDEF, at most one is written, and ENDIF closes it. Button labels come from
   * the child objects, not from the buttons string.
   */
  public void write(PrintStream out) {
    Keywords.setDefault(this);
    boolean conditionalBlock = false;
    if (ifdef != null && !ifdef.equals("")) {
      out.println(Keywords.get(IFDEF) + " " + ifdef);
      conditionalBlock = true;
    } else if (ifndef != null && !ifndef.equals("")) {
      out.println(Keywords.get(IFNDEF) + " " + ifndef);
      conditionalBlock = true;
    }
    FormObject obj;
    out.print(Keywords.get(NAME));
    out.println(id.toOutputString());
    if (help != null)
      out.println(" " + Keywords.get(this, HELPID) + " " + help);
    if (defaultButton != null)
      out.println(Keywords.get(this, DEFAULTBUTTON) + " " + defaultButton);
    out.println(Keywords.get(this, type));
    out.println(Keywords.get(this, BEGIN));
    if (title != null)
      out.println("  "+Keywords.get(this, TITLE) + " "+TextTools.quote(title));
    out.println("  "+Keywords.get(this, MESSAGE) + " " + TextTools.quote(text));
    out.print("  "+Keywords.get(this, BUTTONS) + " ");
    for (obj = firstObject; obj != null; obj = obj.next())
      out.print(TextTools.quote(obj.label) + " ");
    out.println(); 
    out.println(Keywords.get(this, END));
    if (conditionalBlock)
      out.println(Keywords.get(this, ENDIF));
    out.println();
  }
}
