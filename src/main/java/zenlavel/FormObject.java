/*
 * Base type for objects placed on a form in an interactive form designer. Each one keeps a label,
 * an id and four position and size expressions, turns them into pixel geometry, and sits in a
 * doubly linked list where the next object may position itself relative to this one. Loading runs
 * parseObject, then parse, then readLocation and parseOptions, then evaluatePosition; write emits
 * the same syntax back. Edits through transform, setDimensions, setProperty or the popup menu
 * rewrite the expressions and re-evaluate, marking old and new areas dirty on the form and
 * cascading to dependent followers. A lazily built static table of prototype instances lets
 * objects be created by type name.
 */
package zenlavel;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import zenlavel.control.Button;
import zenlavel.control.Checkbox;
import zenlavel.control.Field;
import zenlavel.control.FormBitmap;
import zenlavel.control.Gadget;
import zenlavel.control.GraffitiShift;
import zenlavel.control.Label;
import zenlavel.control.List;
import zenlavel.control.PopupTrigger;
import zenlavel.control.Pushbutton;
import zenlavel.control.RepeatButton;
import zenlavel.control.ScrollBar;
import zenlavel.control.SelectorTrigger;
import zenlavel.control.Table;

/**
 * 
 * The base class for all objects that can be
 * on a form.  Gadgets, Buttons, Menus, Lists even
 * forms themselves are all form objects.
 * 
 */
public abstract class FormObject extends Resource implements Cloneable
{
    // Textual object types.
    public static final int NAME = 1000;
    public static final int DISPLAY_NAME = 1001;

    /**
     * Option codes that Keywords maps to and from option words; parseOption switches on them and
     * writeOptions turns them back into words.
     */
    public static final int ENABLED = 200;
    public static final int DISABLED = 201;
    public static final int USABLE = 202;
    public static final int NONUSABLE = 203;
    public static final int LEFTANCHOR = 204;
    public static final int RIGHTANCHOR = 205;
    public static final int FONT = 206;
    public static final int AT = 207;

    /**
     * Limit used by transform: when modifyExpression reports a change larger than this many
     * pixels, the expression is replaced by the plain absolute value.
     */
    int breakAmount = 10;			// Breaking point for autoconverting absolute position/dimension.
    
    /**
     * Snap distance used by transform's autolink; both the horizontal and the vertical edge gap to
     * prev must be within it before the object attaches.
     */
    protected static int joinAmount = 5;    // # pixels from corners to decide whether or not to autoattach sides.

    /**
     * Choices for the usable and disabled rows of the property sheet; index 0 stands for true in
     * both getProperties and setProperty.
     */
    public static String[] boolStrings;

    /**
     * Keyed by lower-cased object type name; each value is a prototype whose class
     * createObjectByName instantiates.
     */
    private static Hashtable objectTypes;	// prototype objects of each type.
    /**
     * Display names in registration order, sized to hold exactly the 14 types added by
     * createObjectTypes.
     */
    private static String[] objectStrings;	// string names of all object types

    /**
     * Defaults to the type name, so a new object shows its type until a label is parsed or set.
     */
    protected String label = getObjectType();
    /**
     * Pixel geometry derived from the four expressions; evaluatePosition overwrites it on every
     * evaluation.
     */
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    Font font;

    protected boolean usable = true;
    protected boolean disabled;
    protected boolean leftAnchor;
    protected boolean rightAnchor;

    /**
     * The expressions are the source of truth for position and size and are what write and the
     * property sheet show.
     */
    protected LocationExpression xExp = new LocationExpression();
    protected LocationExpression yExp = new LocationExpression();
    protected DimensionExpression widthExp = new DimensionExpression();
    protected DimensionExpression heightExp = new DimensionExpression();
    
    /**
     * True when x or y refers to prev, so this object must be re-evaluated whenever prev's bounds
     * change.
     */
    protected boolean isDependent = false;
    protected Form form = null;
    /**
     * Links of the form's object list; setPrev and setNext keep both directions consistent, and a
     * dependent object's expressions resolve against prev.
     */
    private FormObject prev = null;
    private FormObject next = null;

    /**
     * Property sheet currently showing this object, or null; set by getProperties and cleared by
     * propertiesClosed.
     */
    protected Properties props;

    /**
     * Cached padded rectangle built by getBounds; null means it must be rebuilt from the current
     * geometry.
     */
    protected Rectangle bounds;
    private boolean visible = true;

    /**
     * Property keys; setProperty matches them by reference, so callers must pass these exact
     * string objects.
     */
    public static String PROP_LABEL;
	public static String PROP_ID;
	public static String PROP_LEFT;
	public static String PROP_TOP;
	public static String PROP_WIDTH;
	public static String PROP_HEIGHT;
	public static String PROP_FONT;
	public static String PROP_USABLE;
	public static String PROP_DISABLED;

	/**
	 * Adds a new object type to the
	 * list of objects that are supported by this
	 * level of the class hierarchy.
	 */
	private static void addObjectType(FormObject fo, int index) {
		objectStrings[index] = fo.getDisplayName();
		// Lower-casing the key makes lookup case-insensitive, since createObjectByName lower-cases
		// its argument the same way.
		objectTypes.put(fo.getObjectType().toLowerCase(), fo);
	}

	/**
	 * Return the height that this object would
	 * like to be set to after automatic positioning.  Subclasses override this
	 * for fixed height objects.
	 */
	public int autoHeight() {
		// One pixel taller than the font, which falls back to the default font when none was
		// chosen.
		return getFont().getHeight() + 1;
	}

	/**
	 * Return the width that this object would
	 * like to be set to after automatic positioning.  Subclasses override
	 * this for fixed width objects.
	 */
	public int autoWidth() {
		// The label is measured after unescaping, so escape sequences count as the characters they
		// stand for.
		return getFont().stringWidth(TextTools.unescape(label));
	}

	public void clear(Graphics g) {
		// Fills only the evaluated area, not the larger padded rectangle from getBounds.
		g.fillRect(x, y, width, height);
	}

	/**
	 * Object override.  Shallow copy of
	 * the object but with an automatic id.
	 */
	protected Object clone() throws CloneNotSupportedException {
		// super.clone shares label, font, links and form with this object; copy resets the links
		// and form afterwards.
		FormObject fo = (FormObject) super.clone();
		fo.id = new IDExpression("AUTOID");
		// Hard copy of the expressions, required 
		// for case where expression is absolute and value is constant.
		fo.xExp = new LocationExpression(xExp);
		fo.yExp = new LocationExpression(yExp);
		fo.widthExp = new DimensionExpression(widthExp);
		fo.heightExp = new DimensionExpression(heightExp);
		return fo;
	}

	/**
	 * @return boolean
	 * @param x int
	 * @param y int
	 */
	public boolean contains(int x, int y) {
		// Accepts one extra pixel to the left and above and includes the far edges: with x 10 and
		// width 20, points 9 through 30 count as inside.
		return (x >= this.x - 1 && x <= this.x + width && y >= this.y - 1 && y <= this.y + height);
	}

	public static String convertDisplayNameToObjectType(String dispName) {
		try {
			// Builds the prototype table on first use.
			if (objectTypes == null) {
				createObjectTypes();
			}
			for (Enumeration e = objectTypes.elements(); e.hasMoreElements();) {
				FormObject fo = (FormObject) e.nextElement();
				// Display names are compared by reference, so only the same String instance as a
				// prototype's display name matches; no match or any exception yields null.
				if (fo.getDisplayName() == dispName) {
					return fo.getObjectType();
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public FormObject copy(String typeName) {
		try {
			FormObject fo;
			// A null name or the same type produces a clone; any other type creates a fresh
			// instance and carries the label over only when that type has one.
			if (typeName == null || typeName.equals(getObjectType())) {
				fo = (FormObject) clone();
			} else {
				fo = createObjectByName(typeName);
				if (fo == null)
					return null;
				if (fo.hasLabel()) {
					fo.label = label;
				}
			}
			// The copy starts unlinked and without a form; setPrev(null) also freezes its current
			// position to absolute values.
			fo.setPrev(null);
			fo.setNext(null);
			fo.form = null;
			fo.isDependent = false;
			// Size expressions are copied as text so the copy gets the same width and height
			// rules.
			fo.widthExp.setExpression(widthExp.getExpression());
			fo.heightExp.setExpression(heightExp.getExpression());
			// The copy is inserted into this object's form relative to this object before its
			// position expressions are set.
			form.insert(fo, this);
			// A dependent original's copy reuses the same relative x and y expressions.
			if (isDependent) {
				fo.xExp.setExpression(xExp.getExpression());
				fo.yExp.setExpression(yExp.getExpression());
			} else if (y + height * 2 < form.height) {
				fo.xExp.setExpression(Keywords.get(xExp, PreviousExpression.PREVLEFT));
				fo.yExp.setExpression(Keywords.get(yExp, PreviousExpression.PREVBOTTOM) + "+1");
			} else {
				// Add to the appropriate side.
				fo.xExp.setExpression(Keywords.get(xExp, PreviousExpression.PREVRIGHT) + "+1");
				fo.yExp.setExpression(Keywords.get(yExp, PreviousExpression.PREVTOP));
			}
			// Evaluation turns the new expressions into pixel bounds and marks them dirty on the
			// form.
			fo.evaluatePosition();
			return fo;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Create an object using it's string name.
	 */
	public static FormObject createObjectByName(String typeName) {
		try {
			if (objectTypes == null) {
				createObjectTypes();
			}
			// An unknown or null name makes the lookup or getClass throw, and that or any
			// instantiation failure returns null.
			Object obj = objectTypes.get(typeName.toLowerCase());
			// A new instance of the prototype's class is returned, never the shared prototype, so
			// the class needs an accessible no-argument constructor.
			obj = obj.getClass().newInstance();
			return (FormObject) obj;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Creates instances
	 * of every object type so that we can test to see if
	 * a given object type is supported.
	 */
	private static void createObjectTypes() {
		objectTypes = new Hashtable();
		objectStrings = new String[14];
		// We never use a new FormObject because FormObject is abstract and
        // cannot be created at run-time.
		int i = 0;
		// Registration order fixes the order of the names returned by getObjectTypes.
		addObjectType(new Button(), i++);
		addObjectType(new Label(), i++);
		addObjectType(new Pushbutton(), i++);
		addObjectType(new RepeatButton(), i++);
		addObjectType(new Checkbox(), i++);
		addObjectType(new PopupTrigger(), i++);
		addObjectType(new List(), i++);
		addObjectType(new SelectorTrigger(), i++);
		addObjectType(new Field(), i++);
		addObjectType(new FormBitmap(), i++);
		addObjectType(new Gadget(), i++);
        addObjectType(new GraffitiShift(), i++);
        addObjectType(new Table(), i++);
    	addObjectType(new ScrollBar(), i++);
    }

	/**
	 * Disconnect this object from any other
	 * objects based on an absolute position and size.
	 * If recursive is true, next objects are disconnected
	 * as well.
	 */
	public void disconnect(boolean recursive) {
		// Freezes the current pixel position into the expressions so they no longer refer to prev;
		// auto sizes stay auto.
		xExp.setValue(x);
		yExp.setValue(y);
        if (!widthExp.isAuto())
    		widthExp.setValue(width);
        if (!heightExp.isAuto())
    		heightExp.setValue(height);
		// Only the direct dependent is disconnected, because it is called with false; objects
		// further down keep their references.
		if (hasDependent() && recursive) {
			next.disconnect(false);
		}
		// Re-evaluation is followed by pushing the new expressions into any open property sheet.
		evaluatePosition();
        updatePositionProperties();
    }

    public void doubleClicked() {
    }

    /**
     * Size is evaluated before position because the alignment cases subtract width or height.
     */
    public void evaluatePosition() {
		Rectangle rcOld = getBounds();		// Bounds before re-evaluation.
		// Clearing the cache makes the next getBounds reflect the new geometry.
		bounds = null;
		widthExp.evaluate();
		if (widthExp.isAuto()) {
			width = autoWidth();
		} else {
			width = widthExp.getValue();
		}
		heightExp.evaluate();
		if (heightExp.isAuto()) {
			height = autoHeight();
		} else {
			height = heightExp.getValue();
		}
		xExp.evaluate();
		// With value 80 and width 40, cases 1, 3 and 5 give x 80, 60 and 40; case 2 ignores the
		// value and centres the object in the form; any other alignment leaves x unchanged.
		switch (xExp.getAlignment()) {
			case 1 : 
				x = xExp.getValue() ;
				break;
			case 2 : 
				x = (form.width - width) / 2;
				break;
			case 3 : 
				x = xExp.getValue() - width / 2;
				break;
			case 5 : 
				x = xExp.getValue() - width;
				break;
		}
		yExp.evaluate();
		// Same scheme vertically, with case 4 subtracting the full height.
		switch (yExp.getAlignment()) {
			case 1 : 
				y = yExp.getValue();
				break;
			case 2 : 
				y = (form.height - height) / 2;
				break;
			case 3 : 
				y = yExp.getValue() - height / 2;
				break;
			case 4 : 
				y = yExp.getValue() - height;
				break;
		}
		isDependent = xExp.isDependent() || yExp.isDependent();		
		// If x and y are relative, they must be updated if y, height or x, width change,
		// so they should be considered dependent.
		if (form != null)
			form.setDirty(rcOld);
		// The old area is marked dirty before comparing, so it repaints even when nothing moved;
		// changed bounds also mark the new area and cascade.
		Rectangle rcNew = getBounds();
		if (rcNew.equals(rcOld)) {			// Unchanged, nothing to propagate.
			return;
		}
		if (form != null) {
			form.setDirty(rcNew);
		}
		// bounds must be set before calling evaluate on children.
		if (hasDependent()) {
			// Recursion runs down the list only while each next object is dependent, and stops at
			// the first whose bounds do not change.
			next.evaluatePosition();
		}
	}

	public Rectangle getBounds() {
		if (bounds == null) {
			// Pads two pixels on each side plus one: x 10 and width 20 give left 8 and width 25,
			// covering 8 to 32.
			bounds = new Rectangle(x - 2, y - 2, width + 5, height + 5);
		}
		return bounds;
	}

	public int getCursor(int x, int y) {
		// Objects without a size can only be moved.
		if (!hasWidthAndHeight())
			return Cursor.MOVE_CURSOR;
		// Each edge has a three-pixel band; the right and bottom edges sit on the last inside
		// pixel, x + width - 1.
		boolean left = (Math.abs(x - this.x) <= 1);
		boolean top = (Math.abs(y - this.y) <= 1);
		boolean right = (Math.abs(x - (this.x + width - 1)) <= 1);
		boolean bottom = (Math.abs(y - (this.y + height - 1)) <= 1);
		// Corners are tested first and top before bottom, so on an object one or two pixels tall
		// the top cursors win.
		if (top && left)
			return Cursor.NW_RESIZE_CURSOR;
		else if (top && right)
			return Cursor.NE_RESIZE_CURSOR;
		else if (top)
			return Cursor.N_RESIZE_CURSOR;
		else if (bottom && left)
			return Cursor.SW_RESIZE_CURSOR;
		else if (bottom && right)
			return Cursor.SE_RESIZE_CURSOR;
		else if (bottom)
			return Cursor.S_RESIZE_CURSOR;
		else if (left)
			return Cursor.W_RESIZE_CURSOR;
		else if (right)
			return Cursor.E_RESIZE_CURSOR;
		else
			return Cursor.MOVE_CURSOR;
	}

	public String getDisplayName() {
		return Keywords.get(this, DISPLAY_NAME);
	}

	public Font getFont() {
		if (font != null)
			return font;
		// After this call font is no longer null, so getProperties and writeOptions include it
		// from then on.
		setFont(0);
		return font;
	}

    public String getID() {
		return id.getExpression();
	}

	public String getObjectType() {
		return Keywords.get(this, NAME);
	}

	public static String[] getObjectTypes() {
		if (objectStrings == null) {
			createObjectTypes();
		}
		return objectStrings;
	}

    public void getPopupMenuItems(Vector v) {
        // These strings must match the ones tested in popupMenuItemSelected.
        v.addElement("Make Copy");
		v.addElement("Delete");
		v.addElement("Auto Size");
		v.addElement("Disconnect");
	}

	public String getPositionString() {
        // Renders the four expressions as (x,y,width,height) using their string forms.
        return new StringBuffer("(")
            .append(xExp).append(",")
            .append(yExp).append(",")
            .append(widthExp).append(",")
            .append(heightExp).append(")")
            .toString();
	}

	/**
	 * Return the Project that this form
	 * object ultimately belongs to.
	 */
	public Project getProject() {
		return form.getProject();
	}

	/**
	 * Fill the entries in the property sheet
	 * with the attributes appropriate to this object type.
	 */
	public void getProperties(Properties props) {
		// Keeps the sheet so later position changes can be pushed into it by
		// updatePositionProperties and setDimensions.
		this.props = props;
		if (hasLabel())
			 props.addProperty(PROP_LABEL, label, true);
		props.addProperty(PROP_ID, id.getExpression());
		props.addProperty(PROP_LEFT, xExp.getExpression());
		props.addProperty(PROP_TOP, yExp.getExpression());
		if (hasWidthAndHeight()) {
			props.addProperty(PROP_WIDTH, widthExp.getExpression());
			props.addProperty(PROP_HEIGHT, heightExp.getExpression());
		}
		if (font != null) {
			// The font row appears only when a font was parsed, chosen or fetched through getFont.
			props.addProperty(PROP_FONT, Font.getFontStrings(), font.getIndex());
        }
		// Index 0 means true, matching how setProperty reads these rows.
		props.addProperty(PROP_USABLE, boolStrings, usable ? 0 : 1);
		props.addProperty(PROP_DISABLED, boolStrings, disabled ? 0 : 1);
	}

	public int getXAlignment() {
		return xExp.getAlignment();
	}

	public int getYAlignment() {
		return yExp.getAlignment();
	}

	public boolean hasDependent() {
		// Only a following object whose position depends on this one counts.
		return next != null && next.isDependent;
	}

	/**
	 * Subclasses override this if they don't use a label.
	 */
	public boolean hasLabel() {
		return true;
	}

	/**
	 * Subclasses override this if they don't have width and height
	 * attributes.
	 */
	public boolean hasWidthAndHeight() {
		return true;
	}

	public boolean isVisible() {
		return visible;
	}

	public FormObject next() {
		return next;
	}

	/**
	 * Subclasses override this to draw
	 * themselves on the screen.
	 */
	public abstract void paint(Graphics g);

	public void parse(StreamTokenizer t)
		throws IOException {
		// Fixed order of quoted label, id, location and options; evaluation comes last so every
		// expression is set first.
		label = readQuotedString(t);
		readID(t);
		readLocation(t);
		
		parseOptions(t);
		evaluatePosition();
	}

	public static FormObject parseObject(Form f, FormObject prev, StreamTokenizer t)
		throws IOException {
		// The first token names the type; an unknown type returns null after that token has been
		// consumed.
		t.nextToken();
		FormObject fo = createObjectByName(t.sval);
		if (fo == null) {
			return null;
		} else {
			// The form is set before setPrev because setPrev(null) disconnects and re-evaluates,
			// which may use the form.
			fo.form = f;
			fo.setPrev(prev);
			fo.parse(t);
			return fo;
		}
	}

	/**
	 * Return true if option was parsed
	 * otherwise return false.
	 */
	protected boolean parseOption(StreamTokenizer t)
		throws IOException {
		// Words without a handled code return false so parseOptions can push the token back.
		switch (Keywords.get(this, t.sval)) {
			case DISABLED :
				disabled = true;
				break;
			case USABLE :
				usable = true;
				break;
			case NONUSABLE :
				usable = false;
				break;
			case LEFTANCHOR :
				leftAnchor = true;
				break;
			case RIGHTANCHOR :
				rightAnchor = true;
				break;
			case FONT :
				// The font option reads the next token as an expression and uses its value as the
				// font number.
				setFont(Expression.evaluate(readNormalString(t)));
				break;
			default :
				return false;
		}
		return true;
	}

	protected void parseOptions(StreamTokenizer t)
		throws IOException {
		// Defaults are reset first so options absent from the text do not keep earlier values.
		usable = true;				// Default is to be usable and enabled.
		disabled = false;
		t.nextToken();
		// Stops at the first non-word token, or pushes back the first unknown word so the caller
		// reads it next.
		while (t.sval != null) {
			if (!parseOption(t)) {
				t.pushBack();
				break;
			}
			t.nextToken();
		}
	}

	/**
	 * Make Copy focuses the new copy only when copy succeeds; unknown items return false.
	 */
	public boolean popupMenuItemSelected(String item) {
		if (item.equals("Make Copy")) {
            FormObject fo = copy(null);
            if (fo != null) {
                fo.requestFocus();
            }
        } else if (item.equals("Delete")) {
			// Focus then goes to the object held in next.
			form.remove(this);
			form.requestFocus(next);
        } else if (item.equals("Auto Size")) {
			// AUTO sizes are recomputed from the font and label by evaluatePosition.
			setDimensions(null, null, "AUTO", "AUTO");
        } else if (item.equals("Disconnect")) {
			disconnect(true);
        } else {
			return false;
		}
		return true;
	}

	public FormObject prev() {
		return prev;
	}

	public void propertiesClosed() {
		props = null;
	}

	/**
	 * Reads standard location syntax.
	 * Also includes supports for syntax where the location
	 * is encapsulated in parenthesis.
	 */
	protected boolean readLocation(StreamTokenizer t)
		throws IOException {
		// '(' is made ordinary so an opening bracket arrives as its own token; it becomes a word
		// character again once checked.
		t.ordinaryChar('(');
		t.nextToken();
		// The AT keyword is optional.
		if (Keywords.get(this, t.sval) == AT) {
			t.nextToken();
		}
		// Case is kept while reading expressions; lower-casing is switched back on afterwards.
		t.lowerCaseMode(false);		
		boolean bracketed = false;
		t.wordChars('(', '(');
		if (t.ttype == '(') {
			t.nextToken();
			bracketed = true;
		}
		xExp.setExpression(t.sval);
		t.nextToken();
		// When the list is bracketed and holds only x and y, a ')' attached to the y token is cut
		// off.
		if ( !bracketed || hasWidthAndHeight() || t.sval.charAt(t.sval.length()-1) != ')') {
			yExp.setExpression(t.sval);
		} else {
			yExp.setExpression(t.sval.substring(0, t.sval.length()-1));
		}
        if (hasWidthAndHeight()) {
   		    t.nextToken();
    		widthExp.setExpression(t.sval);
    		t.nextToken();
    		// Likewise a ')' attached to the height token is cut off when bracketed.
    		if ( !bracketed || t.sval.charAt(t.sval.length()-1) != ')') {
			    heightExp.setExpression(t.sval);
            } else {
                heightExp.setExpression(t.sval.substring(0, t.sval.length()-1));
            }
        } else {
            // Objects without a size get auto width and height.
            widthExp.setAuto();
            heightExp.setAuto();
        }
        t.lowerCaseMode(true);
		// ')' is made ordinary to catch a closing bracket standing alone; any other token is
		// pushed back, then ')' is a word character again.
		t.ordinaryChar(')');
		t.nextToken();
		if (t.ttype != ')') {
			t.pushBack();
		}
		t.wordChars(')', ')');
		return true;
	}
    
    /**
     * Gives this object the focus on its form.
     */
	public void requestFocus() {
		form.requestFocus(this);
	}

	/**
	 * Null arguments leave that expression unchanged; each given value also updates the open
	 * sheet, with one evaluation at the end.
	 */
	public void setDimensions(String xPos, String yPos, String width, String height) {
		if (xPos != null) {
			xExp.setExpression(xPos);
			if (props != null) {
				props.setProperty("Left", xPos);
			}
		}
		if (yPos != null) {
			yExp.setExpression(yPos);
			if (props != null) {
				props.setProperty("Top", yPos);
			}
		}
		if (width != null) {
			widthExp.setExpression(width);
			if (props != null) {
				props.setProperty("Width", width);
			}
		}
		if (height != null) {
			heightExp.setExpression(height);
			if (props != null) {
				props.setProperty("Height", height);
			}
        }
		evaluatePosition();
    }

    protected void setFont(int number) {
        font = Font.getFont(number);
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public void setNext(FormObject next) {
		// Sets the back link too, so both directions of the list stay consistent.
		this.next = next;
		if (next != null)
			next.prev = this;
	}

	public void setPrev(FormObject prev) {
		this.prev = prev;
		if (prev != null) {
			prev.next = this;
		} else {
			// Without a previous object there is nothing to refer to, so the position is frozen to
			// absolute values.
			disconnect(false);
		}
        // All four expressions receive the new prev, which their PREV keywords resolve against.
        xExp.setPrevious(prev);
		yExp.setPrevious(prev);
		widthExp.setPrevious(prev);
		heightExp.setPrevious(prev);
	}

	public boolean setProperty(String key, String value, int id) {
		// An id of -1 or below marks a text property whose value is the new text, and -2 on the ID
		// key also registers the value with the project; otherwise id is the chosen row of a
		// choice property.
		if (id <= -1) {
			if (key == PROP_LABEL) {
				label = value;
			} else if (key == PROP_ID) {
				if (id == -2) {
					getProject().addID(value);
				}
				this.id.setExpression(value);
			} else if (key == PROP_LEFT) {
				xExp.setExpression(value);
			} else if (key == PROP_TOP) {
				yExp.setExpression(value);
			} else if (key == PROP_WIDTH) {
				widthExp.setExpression(value);
			} else if (key == PROP_HEIGHT) {
				heightExp.setExpression(value);
			} else {
				return false;
			}
		} else {
			if (key == PROP_FONT) {
				font = Font.getFontAtIndex(id);
			} else if (key == PROP_USABLE) {
				// Row 0 means true, as in getProperties.
				usable = (id == 0);
			} else if (key == PROP_DISABLED) {
				disabled = (id == 0);
			} else {
				return false;
			}
        }
        // Every handled property re-evaluates the position, including non-geometric ones.
        evaluatePosition();
        return true;
	}

	public void setVisible(boolean visible) {
		if (visible != this.visible) {
			// The current bounds are marked dirty before the flag changes; setting the same value
			// does nothing.
			form.setDirty(getBounds());
			this.visible = visible;
		}
    }

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getObjectType());
		if (hasLabel()) {
			sb.append(" - ").append('"').append(label).append('"');
		}
		// Auto ids are left out; a non-absolute id is followed by its evaluated value in
		// parentheses.
		if (!id.isAutoID()) {
            sb.append(" - ");
            if (id.isAbsolute()) {
                sb.append(id);
            } else {
                sb.append(id).append(" (").append(id.getValue()).append(")");
            }
		}
		return sb.toString();
    }

    /**
     * Applies a drag or resize given as pixel deltas, rewrites the expressions to match and
     * optionally snaps to prev.
     */
    public void transform(int dLeft, int dTop, int dWidth, int dHeight) {
        // Zero deltas return early so no expression is rewritten.
        if (dLeft == 0 && dTop == 0 && dWidth == 0 && dHeight == 0)
            return;
		// The autolink preference defaults to true; when it is off, no snapping or PREVWIDTH or
		// PREVHEIGHT linking happens.
		boolean autoLink = Preferences.getBooleanPref("Autolink", true);
		// The keyword case setting is switched for the whole method and set back to 1 at the end.
		Keywords.setCase(3);
		getBounds();		// Just inits bounds.
		x += dLeft;
		y += dTop;
		width += dWidth;
		height += dHeight;
		// Combine any adjustment into the expressions.
		if (dLeft != 0 || (xExp.isRightAligned() && dWidth != 0)) {
			// Landing exactly on the centred spot switches to the centre expression: form width
			// 160 and width 40 give 80 - 20 = 60. A centred expression moved elsewhere becomes
			// absolute; otherwise the delta, plus dWidth when right-aligned, is added to the
			// expression, and a change beyond breakAmount makes it absolute.
			if (x == form.width / 2 - (width + 1) / 2) {
				xExp.setExpression(Keywords.get(xExp, 2));
			} else if (xExp.isCenterAligned()) {
				xExp.setValue(x);
			} else if (xExp.modifyExpression(dLeft + ((xExp.isRightAligned()) ? dWidth : 0)) > breakAmount) {
				xExp.setValue(x);
			}
		}
		if (dTop != 0 || (yExp.isBottomAligned() && dHeight != 0)) {
			// Vertical handling mirrors the horizontal one, using dHeight for bottom-aligned
			// expressions.
			if (y == form.height / 2 - (height + 1) / 2) {
				yExp.setExpression(Keywords.get(yExp, 2));
			} else if (yExp.isCenterAligned()) {
				yExp.setValue(y);
			} else if (yExp.modifyExpression(dTop + ((yExp.isBottomAligned()) ? dHeight : 0)) > breakAmount) {
				yExp.setValue(y);
			}
		}
		if (autoLink) {
			FormObject fo = null;
			if (isDependent) {						// Try to attach to parent, otherwise reattach as dependent.
				fo = prev;
			}
			if (fo == null) {
				// A non-dependent object asks the form for a neighbour to attach to; the distances
				// below are measured against prev.
				fo = form.getPossibleDependent(this);
				if (fo != null && fo != prev) {
					form.insert(this, fo);
				}
			}
			if (fo != null) {
				// Picks the closest of four horizontal edge pairings, keeping the earlier one on
				// ties: prev at x 10 with width 50 and this at x 61 with width 30 give gaps 1, 51,
				// 31 and 81, so side 0 with min 1.
				int min = x - (prev.x + prev.width);
				int side = 0;
				int diff;
				if (Math.abs(diff = x - prev.x) < Math.abs(min) ) {
					min = diff;
					side = 1;
				}
				if (Math.abs(diff = x + width - (prev.x + prev.width)) < Math.abs(min) ) {
					min = diff;
					side = 2;
				}
				if (Math.abs(diff = x + width - prev.x) < Math.abs(min) ) {
					min = diff;
					side = 3;
				}
				// Snaps only when that horizontal gap is within joinAmount.
				if (Math.abs(min) <= joinAmount) {
					// Don't attach if it will modify alignments
					int minY = y - (prev.y + prev.height);
					// Vertical pairings are ranked the same way: prev at y 20 with height 15 and
					// this at y 22 with height 15 give -13, 2, 2 and 17, so topSide 1 with minY 2,
					// the tie keeping the earlier pairing.
					int topSide = 0;
					if (Math.abs(diff = y - prev.y ) < Math.abs(minY) ) {
						minY = diff;
						topSide = 1;
					}
					if (Math.abs(diff = y + height - (prev.y + prev.height) ) < Math.abs(minY) ) {
						minY = diff;
						topSide = 2;
					}
					if (Math.abs(diff = y + height - prev.y ) < Math.abs(minY) ) {
						minY = diff;
						topSide = 3;
					}
					// Accepted combinations put the objects side by side with tops or bottoms
					// aligned, or one above the other with left or right edges aligned; the traced
					// case of side 0 with topSide 1 qualifies.
					if (Math.abs(minY) <= joinAmount
							 && (((side == 0 || side == 3) && (topSide == 1 || topSide == 2))
							 		|| ((side == 1 || side == 2) && (topSide == 0 || topSide == 3))) ) {
						String nextX = null;
						String nextY = null;
						// Sets the default for the keyword lookups that build the new expressions.
						Keywords.setDefault(xExp);
						switch (side) {
							case 0 :		// Left edge at prev's right edge.
								nextX = Keywords.get(PreviousExpression.PREVRIGHT);
								break;
							case 1 :		// Left edges aligned.
								nextX = Keywords.get(PreviousExpression.PREVLEFT);
								break;
							case 2 :		// Right edges aligned.
								nextX = Keywords.get(5) + Keywords.get(PreviousExpression.PREVRIGHT);
								break;
							case 3 :		// Right edge at prev's left edge.
								nextX = Keywords.get(5) + Keywords.get(PreviousExpression.PREVLEFT);
								break;
						}

						switch (topSide) {
							case 0 :		// Top edge at prev's bottom edge.
								nextY = Keywords.get(PreviousExpression.PREVBOTTOM);
								break;
							case 1 :		// Top edges aligned.
								nextY = Keywords.get(PreviousExpression.PREVTOP);
								break;
							case 2 :		// Bottom edges aligned.
								nextY = Keywords.get(4) + Keywords.get(PreviousExpression.PREVBOTTOM);
								break;
							case 3 :		// Bottom edge at prev's top edge.
								nextY = Keywords.get(4) + Keywords.get(PreviousExpression.PREVTOP);
								break;
						}

						// Centred expressions are kept; otherwise the new PREV expression is set
						// and then shifted by the measured gap.
						if (!xExp.isCenterAligned()) {
							xExp.setExpression(nextX);
							xExp.modifyExpression(min);
						}
						if (!yExp.isCenterAligned()) {
							yExp.setExpression(nextY);
							yExp.modifyExpression(minY);
						}
					}
				}
			}
		}

		if (dWidth != 0) {
			// A width equal to the natural width becomes auto.
			if (width == autoWidth()) {
				widthExp.setAuto();
			} else if (!widthExp.isAbsolute()) {
				// A PREVWIDTH link becomes a plain value when the object leaves both prev's column
				// and row or differs from prev's width, and auto also becomes a value; other
				// relative widths absorb dWidth.
				if ((isDependent && Keywords.get(widthExp, widthExp.getExpression()) == PreviousExpression.PREVWIDTH
					&& ((x != prev.x && y != prev.y) || width != prev.width))
					|| widthExp.isAuto()) {
					widthExp.setValue(width);
				} else
					widthExp.modifyExpression(dWidth);
			} else {
				// An absolute width becomes PREVWIDTH only while linked to prev, sharing its row
				// or column, and matching its width.
				if ( autoLink && isDependent && 
						(x == prev.x || y == prev.y) &&
						width == prev.width &&
						(widthExp.isAbsolute() || Keywords.get(widthExp, prev.widthExp.getExpression())
						== PreviousExpression.PREVWIDTH) ) {
					widthExp.setExpression(Keywords.get(PreviousExpression.PREVWIDTH));
				} else {
					widthExp.setValue(width);
				}
			}
		}
		if (dHeight != 0) {
			// Height follows the same rules as width.
			if (height == autoHeight()) {
				heightExp.setAuto();
			} else if (!heightExp.isAbsolute()) {
				if ((isDependent
					&& Keywords.get(heightExp, heightExp.getExpression()) == PreviousExpression.PREVHEIGHT
					&& ((x != prev.x && y != prev.y) || height != prev.height))
					|| heightExp.isAuto()) {
					heightExp.setValue(height);
				} else
					heightExp.modifyExpression(dHeight);
			} else {
				if ( autoLink &&
						isDependent && (x == prev.x || y == prev.y) &&
						height == prev.height &&
						(heightExp.isAbsolute() || Keywords.get(heightExp, prev.heightExp.getExpression())
								 == PreviousExpression.PREVHEIGHT) ) {
					heightExp.setExpression(Keywords.get(heightExp, PreviousExpression.PREVHEIGHT));
				} else {
					heightExp.setValue(height);
				}
			}
		}
        // Evaluation, dirtying and the sheet refresh run only after every expression has been
        // rewritten.
        evaluatePosition();
        form.setDirty(getBounds());
        updatePositionProperties();
		Keywords.setCase(1);
	}

    protected void updatePositionProperties() {
        if (props != null) {
            props.setProperty(PROP_LEFT, xExp.getExpression());
            props.setProperty(PROP_TOP, yExp.getExpression());
            props.setProperty(PROP_WIDTH, widthExp.getExpression());
            props.setProperty(PROP_HEIGHT, heightExp.getExpression());
        }
    }

    public void write(PrintStream out) {
		StringBuffer sb = new StringBuffer();
		// Emits the syntax parse reads back: type keyword, quoted label, id, AT and the bracketed
		// expressions, then options.
		sb.append(Keywords.get(this, NAME));
        if (hasLabel())
    		sb.append(' ').append(TextTools.quote(label));
        sb.append(id.toOutputString());
        sb.append(' ').append(Keywords.get(this, AT)).append(" (")
			.append(xExp).append(' ')
			.append(yExp);
        if (hasWidthAndHeight()) {
            sb.append(' ').append(widthExp);
		    sb.append(' ').append(heightExp);
        }
        sb.append(')');
		writeOptions(sb);
		out.println(sb.toString());
	}

    protected void writeOptions(StringBuffer sb) {
        // Options are written only when they differ from the parse defaults of usable and enabled;
        // the font is written by its id.
        Keywords.setDefault(FormObject.class);
        // Subclasses should write their own options before writing these.
        if (font != null) {
            sb.append(' ').append(Keywords.get(FONT))
                .append(' ').append(font.getID());
        }
        if (!usable)
            sb.append(' ').append(Keywords.get(NONUSABLE));
        if (disabled)
            sb.append(' ').append(Keywords.get(FormObject.DISABLED));
        // The left anchor takes precedence when both anchors are set.
        if (leftAnchor)
            sb.append(' ').append(Keywords.get(LEFTANCHOR));
        else if (rightAnchor)
            sb.append(' ').append(Keywords.get(RIGHTANCHOR));
    }
} // End of class FormObject
