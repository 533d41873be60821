/*
 * Drives the editor as a user would, through its mouse, key and action listener methods, and
 * checks the form's controls, selection, position expressions and painted marks. The helpers build
 * on one another: mouse makes an event in form units scaled by the zoom, press and drag send event
 * sequences, menu and key send commands, and create combines a press on empty space with a New
 * item. setUp starts the program with no file and sets Autolink on and Auto Disconnect off, so
 * drops link and moves keep links unless a test changes this. tearDown disposes every frame. The
 * OnEventThread rule runs each test, with its setUp and tearDown, on the AWT event thread.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import zenlavel.control.Button;
import zenlavel.control.List;
import zenlavel.control.PopupTrigger;

/**
 * Editing a form on the Screen with the mouse, the keys and the popup menus, as the user does.
 */
public class EditorTest
{
	/**
	 * The running program and its parts are filled in by setUp before each test.
	 */
	ZenlaVel program;
	Screen screen;
	Editor editor;
	Project project;
	Form form;
	/**
	 * Read once in setUp; mouse multiplies form coordinates by it, so the tests can use form units
	 * whatever the screen scale is.
	 */
	int zoom;

	/**
	 * Wraps each test in EventQueue.invokeAndWait and rethrows on the test thread anything the
	 * test throws there, so assertion failures still fail the test.
	 */
	@Rule
	public Program.OnEventThread onEventThread = new Program.OnEventThread();

	@Before
	public void setUp()
	{
		// An empty argument array opens no file, and the tests count on the editor's form starting
		// without controls.
		program = Program.start(new String[0]);
		Preferences.setPref("Autolink", true);
		Preferences.setPref("Auto Disconnect", false);
		screen = program.screen;
		editor = program.editor;
		project = program.project;
		// Captured once, so a test that switches the editor to another form uses that form
		// directly.
		form = editor.form;
		zoom = screen.getZoom();
	}

	@After
	public void tearDown()
	{
		// Disposing all frames leaves no windows behind, so the next test's start opens fresh
		// ones.
		Program.stop();
	}

	/**
	 * The MouseEvent arguments are source, id, time, modifiers, x, y, click count and popup
	 * trigger, so button travels as the modifier mask. For example, at zoom 2 the form point (10,
	 * 5) becomes pixel (20, 10).
	 */
	MouseEvent mouse(int id, int x, int y, int button)
	{
		return new MouseEvent(screen, id, 0, button, x * zoom, y * zoom, 1, false);
	}

	/** A click at x, y in form units: the popup menu, if any, then opens there. */
	void press(int x, int y)
	{
		// The move comes first, as from a real pointer, so the editor knows what lies under the
		// point before the press arrives.
		editor.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x, y, 0));
		editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK));
		editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON1_MASK));
	}

	/**
	 * One dragged event jumps straight to the end point. For example, drag(110, 110, 90, 60) on a
	 * control at (100, 100) moves it by (-20, -50) to (80, 50).
	 */
	void drag(int x0, int y0, int x1, int y1)
	{
		editor.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, x0, y0, 0));
		editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_MASK));
		editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, InputEvent.BUTTON1_MASK));
		editor.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x1, y1, InputEvent.BUTTON1_MASK));
	}

	/**
	 * Both popup items and New types are chosen by the action command, which is the item's text.
	 */
	void menu(String item)
	{
		editor.actionPerformed(new ActionEvent(screen, ActionEvent.ACTION_PERFORMED, item));
	}

	/**
	 * CHAR_UNDEFINED leaves only the key code and the modifiers for the editor to act on.
	 */
	void key(int code, int modifiers)
	{
		editor.keyPressed(new KeyEvent(screen, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** New on an empty spot: the menu items are the display names themselves. */
	FormObject create(String displayName, int x, int y)
	{
		// The loop has no bound, so a display name missing from the list ends in an
		// ArrayIndexOutOfBoundsException.
		String[] names = FormObject.getObjectTypes();
		int i = 0;
		while (!names[i].equals(displayName))
			i++;
		// With a control selected, New copies that control instead of making a fresh one, as the
		// first test shows, so the selection is cleared first.
		editor.setSelected(null);
		press(x, y);
		// Fails if the point lands on an existing control, which would select it instead.
		assertNull(editor.selected);
		menu(names[i]);
		return editor.selected;
	}

	@Test
	public void newControlsAppearAtTheClickPointSelectedAndListed()
	{
		// The editor's second listener is the control list; the first is the Properties window, as
		// PropertiesTest shows.
		ControlList list = (ControlList)editor.listeners.elementAt(1);
		String[] names = FormObject.getObjectTypes();
		// There are fourteen y values, one for each object type. A longer type list would index
		// past the array.
		int[] y = {2, 2, 20, 20, 38, 38, 56, 56, 74, 92, 110, 110, 128, 2};
		for (int i = 0; i < names.length; i++)
		{
			// The points keep every click on empty space: even indexes go to x 2 and odd ones to x
			// 82, index 8 goes to x 82 and index 13 to (150, 2). For example, i = 3 gives (82,
			// 20).
			int x = (i == 13 ? 150 : i % 2 == 0 && i != 8 ? 2 : 82);
			FormObject fo = create(names[i], x, y[i]);
			assertEquals(names[i], fo.getDisplayName());
			assertEquals(x, fo.x);
			assertEquals(y[i], fo.y);
			assertSame(fo, form.getLastObject());
			// The selected index equals i only while each new control is appended last and
			// selected.
			assertEquals(i, list.list.getSelectedIndex());
		}
		assertEquals(names.length, list.list.getItemCount());
		assertTrue(project.isDirty());

		// With a control selected, New copies it in the chosen type beside it.
		Button button = (Button)create("Button", 100, 140);
		button.setLabel("Go");
		// The expected type holds only while the third entry of getObjectTypes is the pushbutton
		// type. The copy keeps the button's label and follows it directly in the form's chain.
		menu(names[2]);
		FormObject copy = editor.selected;
		assertEquals("PUSHBUTTON", copy.getObjectType());
		assertEquals("Go", copy.label);
		assertSame(button, copy.prev());
	}

	@Test
	public void clicksAndTabSelectAndTheMarksFollowTheLinks()
	{
		// Created in the order a, b, c, which is the order Tab follows. Tab moves forward and
		// Shift+Tab moves back, and both wrap at the ends. With nothing selected, Shift+Tab picks
		// the last control.
		FormObject a = create("Button", 10, 10);
		FormObject b = create("Gadget", 100, 100);
		FormObject c = create("Gadget", 100, 130);
		editor.setSelected(null);
		press(a.x + 2, a.y + 2);
		assertSame(a, editor.selected);
		key(KeyEvent.VK_TAB, 0);
		assertSame(b, editor.selected);
		key(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK);
		assertSame(a, editor.selected);
		key(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK);
		assertSame(c, editor.selected);
		key(KeyEvent.VK_TAB, 0);
		assertSame(a, editor.selected);
		editor.setSelected(null);
		key(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK);
		assertSame(c, editor.selected);
		// (150, 5) is empty space, and a click there clears the selection.
		press(150, 5);
		assertNull(editor.selected);

		// Links b's position to a. When painted, the selected b is marked red at its top-left
		// corner and a, the control b's expressions refer to, is marked blue at its own. The mask
		// drops the alpha byte from getRGB.
		b.setDimensions("PREVRIGHT+2", "PREVTOP", null, null);
		editor.setSelected(b);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 320,
			java.awt.image.BufferedImage.TYPE_INT_RGB);
		editor.paint(image.getGraphics());
		assertEquals(0xFF0000, image.getRGB(b.x * zoom, b.y * zoom) & 0xFFFFFF);
		assertEquals(0x0000FF, image.getRGB(a.x * zoom, a.y * zoom) & 0xFFFFFF);
	}

	@Test
	public void draggingMovesResizesAndLinks()
	{
		// Both gadgets are 30 by 20, at (10, 10) and (100, 100).
		FormObject a = create("Gadget", 10, 10);
		a.setDimensions(null, null, "30", "20");
		FormObject b = create("Gadget", 100, 100);
		b.setDimensions(null, null, "30", "20");

		drag(110, 110, 90, 60);
		assertEquals(80, b.x);
		assertEquals(50, b.y);
		// The edges resize with the matching cursor.
		editor.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, b.x + b.width - 1, b.y + 5, 0));
		assertEquals(Cursor.E_RESIZE_CURSOR, screen.getCursor().getType());
		// Dragging the right edge 10 further right widens b from 30 to 40 and leaves its x
		// unchanged.
		drag(b.x + b.width - 1, b.y + 5, b.x + b.width + 9, b.y + 5);
		assertEquals(40, b.width);
		// The press is on the bottom-left corner at y 50 + 20 - 1 = 69. Dragging it by (5, 5)
		// moves the left edge from 80 to 85 and grows the height from 20 to 25.
		drag(b.x, b.y + b.height - 1, b.x + 5, b.y + b.height + 4);
		assertEquals(85, b.x);
		assertEquals(25, b.height);

		// Dropped beside a, b is linked to it.
		drag(b.x + 10, b.y + 10, 10 + 30 + 2 + 10, 10 + 10);
		assertTrue(b.isDependent);
		assertEquals("PREVRIGHT+2", b.xExp.getExpression());
		assertEquals("PREVTOP", b.yExp.getExpression());
		// Because b's x follows PREVRIGHT+2, moving a to 20 moves b to 20 + 30 + 2 = 52.
		a.setDimensions("20", null, null, null);
		assertEquals(52, b.x);

		// With Auto Disconnect on, moving it unlinks it.
		Preferences.setPref("Auto Disconnect", true);
		// With Auto Disconnect on, this 60-unit move turns b's expressions into its plain current
		// numbers, so x becomes "52".
		drag(b.x + 10, b.y + 10, b.x + 10, b.y + 60);
		assertFalse(b.isDependent);
		assertEquals("52", b.xExp.getExpression());
		assertTrue(project.isDirty());

		// Once the control at an edge is deleted, a press there moves the one beneath it.
		Preferences.setPref("Autolink", false);
		// Autolink is off, so this gadget placed over b stays unlinked. It is 10 wide at b.x + 5,
		// so the press at top.x + 9 hits top's right edge while lying inside b, well clear of b's
		// edges.
		FormObject top = create("Gadget", 130, 140);
		top.setDimensions(String.valueOf(b.x + 5), String.valueOf(b.y + 5), "10", "10");
		int x = b.x, width = b.width;
		press(top.x + 9, top.y + 5);
		key(KeyEvent.VK_DELETE, 0);
		// The press comes with no preceding move, so the editor must not act on the deleted
		// control still recorded at this point. b then moves by the 10-unit drag and keeps its
		// width.
		editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, top.x + 9, top.y + 5, InputEvent.BUTTON1_MASK));
		editor.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, top.x + 19, top.y + 5, InputEvent.BUTTON1_MASK));
		assertEquals(x + 10, b.x);
		assertEquals(width, b.width);
	}

	@Test
	public void popupItemsCopyDeleteSizeAndDisconnect()
	{
		// Make Copy links the copy under a, with PREVLEFT and PREVBOTTOM+1. Disconnect swaps the
		// expressions for current numbers, so x becomes a.x. Auto Size turns the fixed width of 77
		// back into AUTO.
		FormObject a = create("Button", 10, 10);
		menu("Make Copy");
		FormObject copy = editor.selected;
		assertTrue(copy != a && copy.prev() == a);
		assertEquals("PREVLEFT", copy.xExp.getExpression());
		assertEquals("PREVBOTTOM+1", copy.yExp.getExpression());
		menu("Disconnect");
		assertEquals(String.valueOf(a.x), copy.xExp.getExpression());
		copy.setDimensions(null, null, "77", null);
		menu("Auto Size");
		assertEquals("AUTO", copy.widthExp.getExpression());
		press(copy.x + 2, copy.y + 2);
		menu("Delete");
		// Deletion unlinks the copy from a, while the copy still reaches a through prev.
		assertNull(copy.prev().next());
		// A click at the same point, without a move, finds the deleted control gone.
		editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, copy.x + 2, copy.y + 2, InputEvent.BUTTON1_MASK));
		assertNull(editor.selected);
		press(a.x + 2, a.y + 2);
		key(KeyEvent.VK_DELETE, 0);
		// Deleting the only remaining control leaves the form without a first object.
		assertNull(form.getFirstObject());
		editor.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, a.x + 2, a.y + 2, InputEvent.BUTTON1_MASK));
		assertNull(editor.selected);
	}

	@Test
	public void listsAndTriggersPopUpAndDown()
	{
		// CREATE_POPUP puts a new trigger just before the list, hides the list, selects the
		// trigger, and adds a POPUPLIST line to the written form.
		List list = (List)create("List", 10, 30);
		menu(List.CREATE_POPUP);
		PopupTrigger trigger = (PopupTrigger)list.prev();
		assertFalse(list.isVisible());
		assertTrue(trigger.isVisible());
		assertSame(trigger, editor.selected);
		assertTrue(Program.written(form).indexOf("POPUPLIST ID") != -1);

		// A double click on the trigger pops the list up, one on the list pops it down.
		editor.mouseClicked(new MouseEvent(screen, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false));
		assertTrue(list.isVisible());
		assertSame(list, editor.selected);
		editor.mouseClicked(new MouseEvent(screen, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false));
		assertFalse(list.isVisible());

		editor.setSelected(trigger);
		menu(PopupTrigger.POPUP_LIST);
		assertTrue(list.isVisible());
		editor.setSelected(list);
		menu(List.POP_DOWN);
		assertFalse(list.isVisible());

		// Removing the list leaves the trigger alone, not copied.
		editor.setSelected(trigger);
		menu(PopupTrigger.REMOVE_LIST);
		// Only the trigger is left, and the written form loses its POPUPLIST line. CREATE_LIST
		// then appends a new visible list directly after the trigger.
		assertEquals(1, Program.count(form));
		assertTrue(Program.written(form).indexOf("POPUPLIST") == -1);
		menu(PopupTrigger.CREATE_LIST);
		assertEquals(2, Program.count(form));
		assertTrue(trigger.next() instanceof List);
		assertTrue(trigger.next().isVisible());
	}

	@Test
	public void pasteAddsControlsAndForms()
	{
		// Pasted resource text is parsed into controls appended after a. The first pasted control
		// is selected, and the FIELD's PREVRIGHT+2 resolves against the button pasted just before
		// it.
		FormObject a = create("Button", 10, 10);
		editor.processExternalInput("BUTTON \"One\" ID 2001 AT (50 50 AUTO AUTO)\n"
			+ "FIELD ID 2002 AT (PREVRIGHT+2 PREVTOP 30 AUTO) UNDERLINED\n");
		FormObject one = a.next();
		assertEquals("One", one.label);
		assertSame(one, editor.selected);
		assertEquals(one.x + one.width + 2, one.next().x);
		// The point is in pixels and replaces the text's own AT position. 40 * zoom and 60 * zoom
		// therefore place the label at (40, 60) in form units.
		editor.processExternalInput("LABEL \"There\" ID 2003 AT (1 1)", 40 * zoom, 60 * zoom);
		assertEquals(40, form.getLastObject().x);
		assertEquals(60, form.getLastObject().y);

		// A pasted POPUPLIST line links its trigger and list.
		editor.processExternalInput("POPUPTRIGGER \"Red\" ID 1201 AT (10 40 AUTO AUTO) LEFTANCHOR\n"
			+ "LIST \"Red\" \"Green\" ID 1202 AT (PREVLEFT PREVTOP 40 AUTO) NONUSABLE VISIBLEITEMS 2\n"
			+ "POPUPLIST ID 1201 1202\n");
		// The trigger is selected as the first pasted control. The POPUPLIST line links it to the
		// NONUSABLE list, which stays hidden until popped up.
		PopupTrigger trigger = (PopupTrigger)editor.selected;
		assertFalse(trigger.next().isVisible());
		menu(PopupTrigger.POPUP_LIST);
		assertTrue(trigger.next().isVisible());
		assertTrue(Program.written(form).indexOf("POPUPLIST ID 1201 1202") != -1);

		// FORM and ALERT text adds whole resources to the project instead of controls. The project
		// goes from one form to three, with the pasted form at index 1.
		editor.processExternalInput("FORM ID 3000 AT (0 0 160 160)\nBEGIN\nTITLE \"Two\"\nEND\n"
			+ "ALERT ID 3001\nWARNING\nBEGIN\nTITLE \"Careful\"\nMESSAGE \"Hm\"\nBUTTONS \"OK\"\nEND\n");
		assertEquals(3, project.getForms().size());
		assertEquals("Two", ((Form)project.getForms().getResourceAt(1)).title);

		int before = Program.count(form);
		// Text without a resource keyword adds nothing.
		editor.processExternalInput("nothing to see here");
		assertEquals(before, Program.count(form));
		// A lone slash is passed over.
		editor.processExternalInput("/ BUTTON \"After\" ID 2010 AT (1 1 AUTO AUTO)");
		assertEquals("After", form.getLastObject().label);
		// A bitmap pasted without its ID, in a project without bitmaps, is written with a number.
		editor.processExternalInput("BUTTON \"B\" ID 2011 AT (1 20 AUTO AUTO)\nFORMBITMAP AT (5 40)");
		String line = Program.written(form.getLastObject());
		assertTrue(line, line.startsWith("FORMBITMAP AT (5 40) BITMAP ") && line.indexOf("null") == -1);
	}

	@Test
	public void anAlertIsShownButNotEdited()
	{
		// A new Alert already holds its button as its first object, and the count below checks
		// that it stays alone. Its controls sit at the alert's origin plus their own offsets,
		// hence the sums in the drag. The drag moves nothing, selects nothing, and the paste is
		// ignored.
		Alert alert = new Alert(project);
		editor.setForm(alert);
		FormObject ok = alert.getFirstObject();
		int x = ok.x;
		drag(alert.x + ok.x + 2, alert.y + ok.y + 2, alert.x + ok.x + 30, alert.y + ok.y + 2);
		assertEquals(x, ok.x);
		assertNull(editor.selected);
		editor.processExternalInput("BUTTON \"B\" ID 1 AT (1 1 AUTO AUTO)");
		assertEquals(1, Program.count(alert));
	}
}
