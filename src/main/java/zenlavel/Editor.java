package zenlavel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The object representing the ZenlaVel App's "GUI".  All
 * actions are handled here, but the Screen handles the GUI interface.
 */
public class Editor implements ActionListener, MouseListener, MouseMotionListener, KeyListener {
	/**
	 * Notification kinds for notifyListeners; each kind picks which SelectionListener method gets
	 * the data.
	 */
	private static final int CONTROL_SELECTED = 0;
	private static final int FORM_SELECTED = 1;
	private static final int KEY_PRESSED = 2;
	int zoom;
	Form form;
	FormObject mouseOver;
	/**
	 * Cursor type last shown over an object. mouseDragged uses it to decide which edges a drag
	 * moves.
	 */
	int cursor;
	FormObject selected;
	Screen screen;
	boolean dragging = false;
	boolean editable = true;
	Graphics g;
	/**
	 * Last press or drag point in form units, relative to the form. New objects from the popup
	 * menu are placed here.
	 */
	int sx, sy;
	PopupMenu popup;
	Menu newMenu;

	/**
	 * Keeps track of the area on the screen that must be repainted.
	 * A width of -1 means that nothing is dirty.
	 */
	Rectangle dirty = new Rectangle(0, 0, -1, 0);

	/**
	 * Creates a new instance of the Editor.
	 *
	 * @param screen (Screen) The Screen that this editor will be controlling.
	 */
	public Editor(Screen screen) {
		this.screen = screen;
		screen.addMouseListener(this);
		screen.addMouseMotionListener(this);
		screen.setEditor(this);

		// Create the Properties window
		Properties properties = new Properties(screen);
		addSelectionListener(properties);
		Frame f = new Frame("Properties");
		f.add("North", properties);
		f.setBounds(330, 0, 200, 400);
		Preferences.registerFrame(f, true);
		f.setVisible(true);
	}

	/**
	 * Handles all events thrown by the popup menu.
	 *
	 * @param e (ActionEvent) The ActionEvent thrown by the popup menu.
	 */
	public void actionPerformed(ActionEvent e) {
		// The project is marked changed for every menu action, even one that turns out to do
		// nothing.
		form.getProject().setDirty(true);
		String displayName = e.getActionCommand();
		// The selected object, or the form when nothing is selected, gets the first chance to
		// handle the item. Only unclaimed names fall through to the New types.
		if ((selected == null && form.popupMenuItemSelected(displayName)) ||
		  (selected != null && selected.popupMenuItemSelected(displayName))) {
			// The item may have removed the object under the pointer.
			mouseOver = null;
			screen.repaint();
			return;
		}
		FormObject fo;
		if (selected == null) {
			fo = FormObject.createObjectByName(FormObject.convertDisplayNameToObjectType(displayName));
			if (fo == null) {
				return;
			}
			if (fo.hasLabel()) {
				fo.label = fo.getObjectType();
			}
			form.add(fo);
			// The new object goes where the popup was opened, with automatic width and height.
			fo.setDimensions(String.valueOf(sx), String.valueOf(sy), "AUTO", "AUTO");
			form.evaluatePosition();
			setSelected(fo);
		} else {
			// With a selection, a New item copies the selected object into the chosen type. A null
			// copy keeps the old selection.
			fo = selected.copy(FormObject.convertDisplayNameToObjectType(displayName));
			if (fo != null) {
				setSelected(fo);
			}
		}
	}

	/** The SelectionListeners notified about selections and key presses. */
	Vector listeners;

	/**
	 * Adds a new SelectionListener to the Listener list.
	 *
	 * @param sl (SelectionListener) The SelectionListener to add to the listener list.
	 */
	public void addSelectionListener(SelectionListener sl) {
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.addElement(sl);
	}

	/**
	 * Generates the popup menu for the currently selected FormObject, or for the form
	 * if nothing is selected.
	 */
	public void generatePopupMenu() {
		// The popup and its New submenu are built once and reused. Only the context items after
		// New are rebuilt on each call.
		if (popup == null) {
			popup = new PopupMenu();
			newMenu = new Menu("New");
			String[] types = FormObject.getObjectTypes();
			for (int i = 0; i < types.length; i++) {
				MenuItem mi = new MenuItem(types[i]);
				newMenu.add(mi);
				mi.addActionListener(this);
			}
			screen.add(popup);
		}
		popup.removeAll();
		popup.add(newMenu);
		Vector v = new Vector();
		if (selected == null) {
			form.getPopupMenuItems(v);
		} else {
			selected.getPopupMenuItems(v);
		}
		for (int i = 0, size = v.size(); i < size; i++) {
			MenuItem mi = new MenuItem((String)v.elementAt(i));
			mi.addActionListener(this);
			popup.add(mi);
		}
	}

	/**
	 * Gets the rectangle of the drawings on the screen that must be repainted in order to
	 * show the changes that the form object has undergone since the last repaint.
	 *
	 * @return (Rectangle) A rectangle of absolute form position and size that must be repainted
	 * for the control to show that is has changed, or <code>null</code> if nothing is dirty.
	 */
	public Rectangle getDirty() {
		return dirty.width == -1 ? null : dirty;
	}

	/**
	 * Handles <code>KeyPressed</code> events on the editor.
	 *
	 * @param e (KeyEvent) The event that occured.
	 */
	public void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) {
			case KeyEvent.VK_TAB:
				if (e.isShiftDown()) {
					// With nothing selected, or past either end of the list, Tab wraps to the
					// form's last or first object.
					setSelected(selected == null || selected.prev() == null ? form.lastObject : selected.prev());
				} else {
					setSelected(selected == null || selected.next() == null ? form.firstObject : selected.next());
				}
				break;
			case KeyEvent.VK_SPACE:
				screen.toggleBitmap();
				break;
			case KeyEvent.VK_DELETE:
				if (selected != null) {
					form.getProject().setDirty(true);
					form.remove(selected);
					mouseOver = null;
					setSelected(selected.next());
				}
				break;
			default:
				notifyListeners(KEY_PRESSED, e);
				break;
		}
	}

	/**
	 * Handles <code>KeyReleased</code> events on the editor.
	 *
	 * @param e (KeyEvent) Thew event that occured.
	 */
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Handles <code>KeyTyped</code> events on the editor.
	 *
	 * @param e (KeyEvent) The event that occured.
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Handles <code>MouseClicked</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseClicked(MouseEvent e) {
		// Even click counts act as double-clicks, so a fourth click fires again but a third does
		// not.
		if (e.getClickCount() % 2 == 0 && selected != null) {
			selected.doubleClicked();
			screen.repaint();
		}
	}

	/**
	 * Handles <code>MouseDragged</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseDragged(MouseEvent e) {
		if (!editable || form == null) {
			return;
		}
		if (dragging) {
			// Screen pixels become form units: divide by zoom, then subtract the form offset. With
			// zoom 2, x 100 and form.x 10 this gives 40.
			int ex = e.getX() / zoom - form.x;
			int ey = e.getY() / zoom - form.y;
			int dx = ex - sx;
			int dy = ey - sy;
			// A move smaller than one form unit changes nothing and leaves sx, sy alone. Small
			// moves add up until they reach a whole unit.
			if (selected != null && (dx != 0 || dy != 0)) {
				// Moving a linked object first breaks its link when the Auto Disconnect preference
				// is on.
				if ((selected.isDependent || selected.hasDependent()) && Preferences.getBooleanPref("Auto Disconnect")) {
					selected.disconnect(true);
				}
				form.getProject().setDirty(true);
				// with an alignment of 2 the opposite edge moves along as well
				int dxl = selected.getXAlignment() == 2 ? dx : 0;
				int dyl = selected.getYAlignment() == 2 ? dy : 0;
				// Each case turns the drag delta into edge moves. An east drag of 3 gives
				// transform(0, 0, 3, 0), or transform(-3, 0, 6, 0) with x alignment 2. An unlisted
				// cursor leaves the object unchanged.
				switch (cursor) {
					case Cursor.SW_RESIZE_CURSOR:
						selected.transform(dx, -dyl, -dx - dxl, dy + dyl);
						break;
					case Cursor.SE_RESIZE_CURSOR:
						selected.transform(-dxl, -dyl, dx + dxl, dy + dyl);
						break;
					case Cursor.NW_RESIZE_CURSOR:
						selected.transform(dx, dy, -dx - dxl, -dy - dyl);
						break;
					case Cursor.NE_RESIZE_CURSOR:
						selected.transform(-dxl, dy, dx + dxl, -dy - dyl);
						break;
					case Cursor.N_RESIZE_CURSOR:
						selected.transform(0, dy, 0, -dy - dyl);
						break;
					case Cursor.S_RESIZE_CURSOR:
						selected.transform(0, -dyl, 0, dy + dyl);
						break;
					case Cursor.W_RESIZE_CURSOR:
						selected.transform(dx, 0, -dx - dxl, 0);
						break;
					case Cursor.E_RESIZE_CURSOR:
						selected.transform(-dxl, 0, dx + dxl, 0);
						break;
					case Cursor.MOVE_CURSOR:
						selected.transform(dx, dy, 0, 0);
						break;
				}
				// Deltas are incremental, so each drag event measures from the previous one.
				sx = ex;
				sy = ey;
				screen.repaint();
				ZenlaVel.setStatus(selected.getPositionString());
			}
		}
	}

	/**
	 * Handles <code>MouseEntered</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Handles <code>MouseExited</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Handles <code>MouseMoved</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseMoved(MouseEvent e) {
		if (!editable || form == null) {
			return;
		}
		int ex = e.getX() / zoom - form.x;
		int ey = e.getY() / zoom - form.y;
		// The selected object keeps priority while the pointer is over it, even where other
		// objects overlap it.
		if (selected != null && selected != form && selected.contains(ex, ey) && selected.isVisible())
			mouseOver = selected;
		else
			mouseOver = form.getObjectAt(ex, ey);
		if (mouseOver != null && mouseOver != form) {			// the form itself gets the default cursor
			cursor = mouseOver.getCursor(ex, ey);
			screen.setCursor(Cursor.getPredefinedCursor(mouseOver.getCursor(ex, ey)));
		} else {
			screen.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Handles <code>MousePressed</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mousePressed(MouseEvent e) {
		if (editable && form != null) {
			sx = e.getX() / zoom - form.x;
			sy = e.getY() / zoom - form.y;
			// mouseOver from the last move may be null or hidden, so the object under the press
			// point is looked up again.
			if (mouseOver == null || !mouseOver.isVisible()) {
				mouseOver = form.getObjectAt(sx, sy);
				// The drag then works on the edges under the press point.
				if (mouseOver != null)
					cursor = mouseOver.getCursor(sx, sy);
			}
			setSelected(mouseOver, false);
			dragging = true;
		}
		// The popup opens on the right button even when the form is not editable. It uses screen
		// pixel coordinates.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
			generatePopupMenu();
			popup.show(screen, e.getX(), e.getY());
		}
	}

	/**
	 * Handles <code>MouseReleased</code> events on the editor.
	 *
	 * @param e (MouseEvent) The event that occured.
	 */
	public void mouseReleased(MouseEvent e) {
		if (editable && form != null) {
			dragging = false;
		}
	}

	/**
	 * Notifies all listeners about an event that occured, giving the listeners information that
	 * they may fire method calls on depending on the circumstances.
	 *
	 * @param notification (int) The notification number, used by the rest of this method to perform the appropriate action.
	 * @param data (Object) The data to be sent, which is cast to the appropriate Object type;
	 * different data is sent for different events.
	 */
	private void notifyListeners(int notification, Object data) {
		if (listeners == null) {
			return;
		}
		// Every listener gets the same notification. The data must match the kind, or the cast
		// throws ClassCastException.
		for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements(); ) {
			SelectionListener sl = (SelectionListener)enumeration.nextElement();
			switch (notification) {
			case CONTROL_SELECTED:
				sl.controlSelected((FormObject)data);
				break;
			case FORM_SELECTED:
				sl.formSelected((Form)data);
				break;
			case KEY_PRESSED:
				sl.editorKeyPressed((KeyEvent)data);
				break;
			}
		}
	}

	/**
	 * Paints the currently selected FormObject, showing the position of the object and its dependent (if any).
	 *
	 * @param g (Graphics) The Graphics object to draw the control's position and its dependent's position to.
	 */
	public void paint(Graphics g) {
		if (selected != null && selected != form) {
			int xAl = selected.getXAlignment();
			int yAl = selected.getYAlignment();
			// The marker point follows the alignment: 1 is the left edge, 2 the centre, anything
			// else the right edge. For x 20 and width 40 that is 20, 40 or 60, plus the form
			// offset.
			int x = form.x + selected.x + (xAl == 1 ? 0 : selected.width / (xAl == 2 ? 2 : 1));
			int y = form.y + selected.y + (yAl == 1 ? 0 : selected.height / (yAl == 2 ? 2 : 1));
			g.setColor(Color.red);
			// The point is scaled to screen pixels and shifted by 3 to centre the 6-pixel dot.
			g.fillOval(x * zoom - 3, y * zoom - 3, 6, 6);
			// The object's bounds are marked dirty so a later partial redraw covers the marker
			// area.
			setDirty(selected.getBounds());
			// A dependent object is linked to its prev() object, whose marker is drawn in blue.
			if (selected.isDependent) {
				xAl = selected.prev().getXAlignment();
				yAl = selected.prev().getYAlignment();
				x = form.x + selected.prev().x + (xAl == 1 ? 0 : selected.prev().width / (xAl == 2 ? 2 : 1));
				y = form.y + selected.prev().y + (yAl == 1 ? 0 : selected.prev().height / (yAl == 2 ? 2 : 1));
				g.setColor(Color.blue);
				g.fillOval(x * zoom - 3, y * zoom - 3, 6, 6);
				setDirty(selected.prev().getBounds());
			}
		}
	}

	/**
	 * Processes resource text from an external source for use by ZenlaVel, allowing a
	 * user to paste it into the current form.  The imported objects keep their own positions.
	 *
	 * @param data (String) The data to be processed.
	 */
	public void processExternalInput(String data) {
		// -1, -1 tells the three-argument version to leave every imported object where its text
		// places it.
		processExternalInput(data, -1, -1);
	}

	/**
	 * Processes the data from an external source just like {@link #processExternalInput(String) processExternalInput(String)},
	 * while also moving the FormObject imported to be at the screen position indicated by (x, y).
	 *
	 * @param data (String) The data to be processed.
	 * @param x (int) The x-position of the first FormObject added by this methods, on the Screen.
	 * @param y (int) The y-position of the first FormObject added by this method, on the screen.
	 *
	 */
	public void processExternalInput(String data, int x, int y) {
		BufferedReader br = new BufferedReader(new StringReader(data));
		StreamTokenizer st = new StreamTokenizer(br);
		// The syntax in which resources read: lower-casing makes the keyword tests below
		// case-insensitive.
		Resource.setSyntax(st);
		// Nothing is imported without a form or into an Alert.
		if (form == null || form instanceof Alert) {
			return;
		}
		Project p = form.getProject();
		// Constants referenced by the pasted text may be generated only during the import. The
		// catch below lets this be turned off again after a parse exception.
		p.getCurrentConstantFile().setAutoGenerate(true);
		// Each parsed control is added after cur, starting from the form's current last object.
		FormObject cur = form.getLastObject();
		try {
			boolean first = true;
			while (true) {
				st.nextToken();
				if (st.ttype == StreamTokenizer.TT_EOF) break;
				else if (st.ttype != StreamTokenizer.TT_WORD) continue;
				else if (st.sval.equals("form")) {
					// form and alert blocks become new forms in the project, not controls of this
					// form.
					p.addForm(new Form(p, st), true);
				} else if (st.sval.equals("alert")) {
					p.addForm(new Alert(p, st), true);
				} else {
					FormObject control = form.parseControl(st, cur, false);
					if (control != null) {
						// A POPUPLIST line gives cur back; it is not the first control.
						if (first && control != cur) {
							// Only the first control is moved. x and y are screen pixels, so 120
							// at zoom 2 becomes 60.
							if (x != -1 && y != -1) {
								control.setDimensions(String.valueOf(x / zoom), String.valueOf(y / zoom), null, null);
							}
							setSelected(control);
							first = false;
						}
						cur = control;
					} else {
						// A chunk that yields no control clears the selection, and parsing
						// continues.
						setSelected(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ZenlaVel.setStatus("Paste stopped: " + e);
		}
		// The controls read before an error are linked too.
		form.clearTriggers();
		p.getCurrentConstantFile().setAutoGenerate(false);
	}

	/**
	 * Removes the SelectionListener specified from the list of listeners.
	 *
	 * @param sl (SelectionListener) The SelectionListener to be removed from the listener list.
	 */
	public void removeSelectionListener(SelectionListener sl) {
		// An empty list is created even for a removal, so listeners is never null afterwards.
		if (listeners == null) {
			listeners = new Vector();
		}
		listeners.removeElement(sl);
	}

	/**
	 * Adds the rectangle, given in form relative coordinates, to the area that must be redrawn
	 * to show the changes made to the currently selected FormObject.
	 *
	 * @param dirty (Rectangle) The rectangle, in-form relative coordinates, that must be redrawn to
	 * show changes made to the currently selected FormObject.  If null, the dirty area is cleared.
	 */
	public void setDirty(Rectangle dirty) {
		if (dirty == null) {
			this.dirty.width = -1;
		} else if (this.dirty.width == -1) {
			// The first rectangle replaces the empty area, moved from form-relative to absolute
			// form position.
			this.dirty.setBounds(dirty.x + form.x, dirty.y + form.y, dirty.width, dirty.height);
		} else {
			// Later rectangles grow the area to cover both. With dirty (10, 10, 5, 5), the form at
			// 0, 0 and a new (0, 0, 2, 2), the result is (0, 0, 15, 15).
			this.dirty.add(dirty.x + form.x, dirty.y + form.y);
			this.dirty.add(dirty.x + form.x + dirty.width, dirty.y + form.y + dirty.height);
		}
	}

	/**
	 * Sets the currently loaded form to the Form specified.  This method also notifies the listeners
	 * of the change, and sets the currently selected FormObject to <code>null</code>.
	 *
	 * @param form (Form) The form to replace all currently loaded forms.
	 */
	public void setForm(Form form) {
		this.form = form;
		selected = null;
		// Alerts are shown read-only: mouse editing and import skip them.
		editable = !(form instanceof Alert);
		form.setEditor(this);
		notifyListeners(FORM_SELECTED, form);
		notifyListeners(CONTROL_SELECTED, form);
	}

	/**
	 * Sets the currently selected FormObject to the one specified; also sends a event update to listeners,
	 * and then redraws the form in Screen.
	 *
	 * @param selected (FormObject) The object that wants to be currently selected.
	 */
	public void setSelected(FormObject selected) {
		setSelected(selected, true);
	}

	/**
	 * Sets the currently selected FormObject to the one specified; also sends a event update to listeners,
	 * and then redraws the form in Screen.
	 *
	 * @param selected (FormObject) The object that wants to be currently selected.
	 * @param fullRepaint (boolean) If <code>true</code>, the entire screen is repainted,
	 * if not then only the dirty area is re-blat'd.
	 */
	public void setSelected(FormObject selected, boolean fullRepaint) {
		this.selected = selected;
		// Listeners never get null here; an empty selection is reported as the form.
		notifyListeners(CONTROL_SELECTED, selected == null ? form : selected);
		if (fullRepaint) {
			screen.repaint();
		} else {
			screen.reblat(getDirty());
		}
	}

	/**
	 * Sets the current zoom on the editor, without refreshing the screen.
	 *
	 * @param zoom (int) The new zoom used to display the forms and form objects
	 * on the screen.
	 */
	public void zoomChanged(int zoom) {
		// zoom starts at 0 and the mouse handlers divide by it, so it must be set to a positive
		// value before mouse events arrive.
		this.zoom = zoom;
	}
}
