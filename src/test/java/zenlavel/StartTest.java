/*
 * Tests that start the program and check its windows, lists and status line, that saved
 * preferences survive a fresh load, and that each menu item works. Menu items are driven by
 * dispatching their events directly rather than by real clicks. The helpers find a showing frame
 * by title and a menu item by label. Each test starts its own program, and tearDown stops it
 * afterwards so the next test begins fresh. The temporary folder rule gives each test an empty
 * directory for saved files.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start opens the windows and the file, and the menus do what they name.
 */
public class StartTest
{
	@Rule
	public Program.OnEventThread onEventThread = new Program.OnEventThread();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown()
	{
		Program.stop();
	}

	/**
	 * Scans from the last frame to the first, so the latest showing frame with that title wins;
	 * null means none is showing, which the tests use to check that a window closed.
	 */
	static Frame frame(String title)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--)
			if (frames[i].isShowing() && frames[i].getTitle().equals(title))
				return frames[i];
		return null;
	}

	/**
	 * Returns the first item whose label matches exactly, or null; it looks only at this menu's
	 * own items, not inside submenus.
	 */
	static MenuItem item(Menu menu, String label)
	{
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getLabel().equals(label))
				return menu.getItem(i);
		return null;
	}

	static void click(MenuItem item)
	{
		// Sending ACTION_PERFORMED straight to the item runs its action listeners as a real click
		// would, passing the item's own action command.
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	static void check(CheckboxMenuItem item, boolean state)
	{
		// The state is set before the event goes out, so a listener that reads getState sees the
		// new value; the event's SELECTED or DESELECTED matches that state.
		item.setState(state);
		item.dispatchEvent(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
			state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Test
	public void theStartOpensTheFileAndTheWindows()
	{
		ZenlaVel program = Program.start(new String[] {"examples/hello.rcp"});
		assertTrue(program.isShowing());
		assertNotNull(frame("Properties"));
		assertNotNull(frame("Form Control List"));
		assertSame(program.project.getForms().getResourceAt(0), program.editor.form);
		assertEquals(3, program.formList.getItemCount());
		assertEquals(4, program.bitmapList.getItemCount());
		ZenlaVel.setStatus("(1,2,3,4)");
		assertEquals("(1,2,3,4)", program.status.getText());

		// Choosing the alert in the list puts it on the screen.
		program.formList.select(1);
		// Calling select on an AWT list from code fires no item event, so the test sends one by
		// hand to reach the program's handler.
		program.itemStateChanged(new ItemEvent(program.formList, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED));
		assertTrue(program.editor.form instanceof Alert);

		// Restarting with no arguments must give an unsaved project holding a single form.
		Program.stop();
		program = Program.start(new String[0]);
		assertNull(program.project.getFile());
		assertEquals(1, program.project.getForms().size());
	}

	@Test
	public void textPreferencesComeBackAfterARestart() throws Exception
	{
		Preferences.setPref("Greeting", "two words");
		Preferences.setPref("Nothing", "");
		Preferences.setPref("Digits", "42");
		Preferences.setPref("Count", 7);
		Preferences.save();
		// A new start reads the file again.
		Class again = new java.net.URLClassLoader(new java.net.URL[] {
			Preferences.class.getProtectionDomain().getCodeSource().getLocation()}, null)
			.loadClass("zenlavel.Preferences");
		// The loader has no parent, so it loads a second, separate Preferences class whose values
		// can only come from the saved file; its methods are reached by reflection because it is
		// not the test's own class.
		java.lang.reflect.Method get = again.getMethod("getPref", new Class[] {String.class});
		assertEquals("two words", get.invoke(null, new Object[] {"Greeting"}));
		// The empty value and the digit string must come back exactly as strings, not dropped or
		// turned into numbers.
		assertEquals("", get.invoke(null, new Object[] {"Nothing"}));
		assertEquals("42", get.invoke(null, new Object[] {"Digits"}));
		assertEquals(new Integer(7), again.getMethod("getIntPref", new Class[] {String.class})
			.invoke(null, new Object[] {"Count"}));
	}

	@Test
	public void theMenusDoWhatTheyName() throws Exception
	{
		ZenlaVel program = Program.start(new String[0]);
		Menu file = program.getMenuBar().getMenu(0);
		Menu view = program.getMenuBar().getMenu(2);

		// The clipboard holds one line of resource text, which Paste must turn into a button on
		// the current form.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
			new StringSelection("BUTTON \"Pasted\" ID 1500 AT (5 5 AUTO AUTO)"), null);
		click(item(program.getMenuBar().getMenu(1), "Paste"));
		assertEquals("Pasted", program.editor.form.getFirstObject().label);
		assertTrue(program.project.isDirty());

		File saved = new File(folder.getRoot(), "saved.rcp");
		program.project.saveAs(saved);
		// saveAs gives the project a file; marking it dirty again lets the test see Save clear the
		// flag.
		program.project.setDirty(true);
		click(item(file, "Save"));
		assertFalse(program.project.isDirty());
		assertTrue(Program.read(saved).indexOf("BUTTON \"Pasted\" ID 1500") != -1);

		click(item(file, "New"));
		assertNull(program.project.getFile());
		assertNull(program.editor.form.getFirstObject());

		Menu zoom = (Menu)item(view, "Zoom");
		// Item index 2, the third entry, must set zoom 3 on the screen, the editor and the saved
		// preference alike.
		check((CheckboxMenuItem)zoom.getItem(2), true);
		assertEquals(3, program.screen.getZoom());
		assertEquals(3, program.editor.zoom);
		assertEquals(3, Preferences.getIntPref(ZenlaVel.PREF_ZOOM));

		Menu depth = (Menu)item(view, "Color Depth");
		// Depth entries map index to value here: index 0 gives depth 0 and index 3 gives depth 3.
		check((CheckboxMenuItem)depth.getItem(0), true);
		assertEquals(0, Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH));
		check((CheckboxMenuItem)depth.getItem(3), true);
		assertEquals(3, Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH));

		check((CheckboxMenuItem)item(view, "Autolink"), false);
		assertFalse(Preferences.getBooleanPref("Autolink"));
		check((CheckboxMenuItem)item(view, "Auto Disconnect"), true);
		assertTrue(Preferences.getBooleanPref("Auto Disconnect"));

		// Unchecking Properties must hide its window, so frame finds nothing until it is checked
		// again.
		check((CheckboxMenuItem)item(view, "Properties"), false);
		assertNull(frame("Properties"));
		check((CheckboxMenuItem)item(view, "Properties"), true);
		assertNotNull(frame("Properties"));

		// Quitting with unsaved changes asks first; Cancel keeps the program and its changes.
		program.project.setDirty(true);
		Program.answer(2);
		click(item(file, "Quit"));
		assertTrue(program.project.isDirty());
		// The preferences file in the user's home directory must exist by this point.
		assertTrue(new File(System.getProperty("user.home"), "zenlavel.prefs").exists());
	}
}
