/*
 * Opens examples/hello.rcp in the running program and edits the selected object through the rows
 * of the Properties window, as a user does. type puts text into a row's field and fires the action
 * that ENTER fires; choose selects a choice index and fires the item event by hand. edits applies
 * one edit at a time and checks the object's written text after each. Like EditorTest, each test
 * runs on the event thread through the OnEventThread rule, and tearDown disposes the windows.
 */
package zenlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import zenlavel.control.Button;
import zenlavel.control.Checkbox;
import zenlavel.control.Field;
import zenlavel.control.List;
import zenlavel.control.PopupTrigger;
import zenlavel.control.Pushbutton;
import zenlavel.control.ScrollBar;
import zenlavel.control.Table;

/**
 * The Properties window shows the selected object's properties and hands each edit to it.
 */
public class PropertiesTest
{
	Screen screen;
	Editor editor;
	Properties props;
	Project project;
	Form form;

	@Rule
	public Program.OnEventThread onEventThread = new Program.OnEventThread();

	@Before
	public void setUp() throws Exception
	{
		// The path is relative to the working directory. Edits stay in memory, because no test
		// here saves the project.
		ZenlaVel program = Program.start(new String[] {"examples/hello.rcp"});
		screen = program.screen;
		editor = program.editor;
		// The editor's first listener is the Properties window; the second is the control list.
		props = (Properties)editor.listeners.elementAt(0);
		project = program.project;
		form = editor.form;
	}

	@After
	public void tearDown()
	{
		Program.stop();
	}

	/**
	 * Searches the current rows by key and returns null when the shown object has no such
	 * property.
	 */
	Properties.Row row(String key)
	{
		for (Enumeration e = props.rows.elements(); e.hasMoreElements(); )
		{
			Properties.Row row = (Properties.Row)e.nextElement();
			if (row.key.equals(key))
				return row;
		}
		return null;
	}

	/** Types the text into the row's field and presses ENTER. */
	void type(String key, String text)
	{
		Properties.Row row = row(key);
		row.field.setText(text);
		row.actionPerformed(new ActionEvent(row.field, ActionEvent.ACTION_PERFORMED, text));
	}

	void choose(String key, int index)
	{
		Properties.Row row = row(key);
		row.choice.select(index);
		// AWT's Choice.select fires no ItemEvent, so the event is sent to the row directly.
		row.itemStateChanged(new ItemEvent(row.choice, ItemEvent.ITEM_STATE_CHANGED,
			row.choice.getSelectedItem(), ItemEvent.SELECTED));
	}

	/**
	 * Parses one control line with the resource syntax, appends the control after the last one,
	 * and selects it so the Properties window shows its rows.
	 */
	FormObject add(String line) throws Exception
	{
		StreamTokenizer st = new StreamTokenizer(new StringReader(line));
		Resource.setSyntax(st);
		FormObject fo = form.parseControl(st, form.getLastObject(), true);
		editor.setSelected(fo);
		return fo;
	}

	/**
	 * Each entry holds a key, a value and an expected piece of the written text. An Integer value
	 * is a choice index and a String is typed. Edits build on each other; for example, HEIGHT "15"
	 * expects " 44 15)" because WIDTH was set to 44 one entry before.
	 */
	void edits(FormObject fo, Object[][] edits)
	{
		for (int i = 0; i < edits.length; i++)
		{
			String key = (String)edits[i][0];
			assertNotNull(key, row(key));
			if (edits[i][1] instanceof Integer)
				choose(key, ((Integer)edits[i][1]).intValue());
			else
				type(key, (String)edits[i][1]);
			String text = Program.written(fo);
			assertTrue(key + ": " + text, text.indexOf((String)edits[i][2]) != -1);
		}
	}

	static Integer index(int i)
	{
		return new Integer(i);
	}

	@Test
	public void eachKindOfControlPropertyIsEditedAndSaved() throws Exception
	{
		edits(add("BUTTON \"OK\" ID 2001 AT (10 10 AUTO AUTO)"), new Object[][] {
			{FormObject.PROP_LABEL, "Go on", "BUTTON \"Go on\""},
			{FormObject.PROP_ID, "MainOKButton+100", "ID MainOKButton+100"},
			{FormObject.PROP_LEFT, "PREVLEFT+3", "AT (PREVLEFT+3 "},
			{FormObject.PROP_TOP, "CENTER", " CENTER AUTO"},
			{FormObject.PROP_WIDTH, "44", " 44 AUTO)"},
			{FormObject.PROP_HEIGHT, "15", " 44 15)"},
			{FormObject.PROP_FONT, index(1), "FONT 1"},
			{FormObject.PROP_USABLE, index(1), "NONUSABLE"},
			{FormObject.PROP_DISABLED, index(0), "DISABLED"},
			{Keywords.get(Button.class, Button.PROP_FRAME), index(2), "BOLDFRAME"}});
		edits(add("CHECKBOX \"C\" ID 2002 AT (10 30 AUTO AUTO)"), new Object[][] {
			{Checkbox.PROP_CHECKED, index(0), "CHECKED"},
			{Checkbox.PROP_GROUP, "4", "GROUP 4"}});
		edits(add("PUSHBUTTON \"P\" ID 2003 AT (10 50 AUTO AUTO)"), new Object[][] {
			{Pushbutton.PROP_GROUP, "2", "GROUP 2"}});
		edits(add("FIELD ID 2004 AT (10 70 50 AUTO)"), new Object[][] {
			{Field.PROP_ALIGN, index(1), "RIGHTALIGN"},
			{Field.PROP_EDITABLE, index(1), "NONEDITABLE"},
			{Field.PROP_UNDERLINED, index(0), "UNDERLINED"},
			{Field.PROP_LINES, index(1), "MULTIPLELINES"},
			{Field.PROP_SIZE, index(0), "DYNAMICSIZE"},
			{Field.PROP_MAXCHARS, "32", "MAXCHARS 32"},
			{Field.PROP_AUTOSHIFT, index(0), "AUTOSHIFT"},
			{Field.PROP_NUMERIC, index(0), "NUMERIC"},
			{Field.PROP_SCROLLBAR, index(0), "HASSCROLLBAR"}});
		edits(add("SCROLLBAR ID 2005 AT (150 10 7 100)"), new Object[][] {
			{ScrollBar.PROP_VALUE, "3", "VALUE 3"},
			{ScrollBar.PROP_MIN, "1", "MIN 1"},
			{ScrollBar.PROP_MAX, "9", "MAX 9"},
			{ScrollBar.PROP_PAGESIZE, "2", "PAGESIZE 2"}});
		Table table = (Table)add("TABLE ID 2006 AT (10 90 50 22)");
		edits(table, new Object[][] {
			{Table.PROP_ROWS, "3", "ROWS 3"},
			{Table.PROP_COLUMNWIDTHS, "10,20,30", "COLUMNS 3 COLUMNWIDTHS 10 20 30"}});
		assertEquals("3", row(Table.PROP_COLUMNS).field.getText());
		// Cutting COLUMNS to 2 drops the last width, and reselecting the table shows the shortened
		// widths in their field.
		edits(table, new Object[][] {{Table.PROP_COLUMNS, "2", "COLUMNS 2 COLUMNWIDTHS 10 20"}});
		editor.setSelected(table);
		assertEquals("10,20", row(Table.PROP_COLUMNWIDTHS).field.getText());
		// More columns than widths: the new ones are 0 wide.
		edits(table, new Object[][] {{Table.PROP_COLUMNS, "4", "COLUMNS 4 COLUMNWIDTHS 10 20 30 0"}});

		List list = (List)add("LIST \"a\" ID 2007 AT (10 120 40 AUTO)");
		edits(list, new Object[][] {
			{List.PROP_VISIBLE_ITEMS, "2", "VISIBLEITEMS 2"},
			{List.PROP_ITEMS, "x,y\\,z", "LIST \"x\" \"y,z\""}});
		list.popupMenuItemSelected(List.CREATE_POPUP);
		PopupTrigger trigger = (PopupTrigger)list.prev();
		editor.setSelected(trigger);
		// Index 0 of the popped-up choice pops the list up from the trigger, and from the list it
		// pops the list down, leaving the trigger visible.
		choose(PopupTrigger.PROP_POPPED_UP, 0);
		assertTrue(list.isVisible());
		editor.setSelected(list);
		choose(List.PROP_POPPED_UP, 0);
		assertTrue(trigger.isVisible() && !list.isVisible());
		assertTrue(project.isDirty());
	}

	@Test
	public void theFormAndTheAlertAreEditedToo() throws Exception
	{
		editor.setSelected(null);
		// With nothing selected, the rows are the form's. Clearing SAVEBEHIND and MENUID removes
		// their keywords, so USABLE MODAL is followed directly by HELPID, and HELPID 7 directly by
		// DEFAULTBTNID.
		edits(form, new Object[][] {
			{Form.PROP_TITLE, "Renamed", "TITLE \"Renamed\""},
			{Form.PROP_ID, "4242", "FORM ID 4242"},
			{Form.PROP_IFDEF, "COLOR", "#ifdef COLOR"},
			{Form.PROP_FRAME, index(1), "NOFRAME"},
			{Form.PROP_MODAL, index(0), "MODAL"},
			{Form.PROP_SAVEBEHIND, index(1), "USABLE MODAL HELPID"},
			{Form.PROP_HELPID, "7", "HELPID 7"},
			{Form.PROP_MENUID, "", "HELPID 7 DEFAULTBTNID"},
			{Form.PROP_DEFAULTBTNID, "1017", "DEFAULTBTNID 1017"},
			{Form.PROP_WIDTH, "150", "AT (0 0 150 160)"}});
		assertEquals("Form \"Renamed\" - 4242", form.toString());

		// Index 1 of hello.rcp's forms is its alert, as ProjectTest shows.
		Alert alert = (Alert)project.getForms().getResourceAt(1);
		editor.setForm(alert);
		edits(alert, new Object[][] {
			{Form.PROP_TITLE, "Hi", "TITLE \"Hi\""},
			{Alert.PROP_ALERT_TYPE, index(Alert.ERROR), "ERROR"},
			{Alert.PROP_MESSAGE, "Something went wrong", "MESSAGE \"Something went wrong\""},
			{Alert.PROP_BUTTONS, "Retry,Stop,Help", "BUTTONS \"Retry\" \"Stop\" \"Help\""},
			{Form.PROP_IFNDEF, "SMALL", "#ifndef SMALL"},
			// Quotes in the texts are written escaped, as in the title.
			{Alert.PROP_MESSAGE, "Say \"Hi\"", "MESSAGE \"Say \\\"Hi\\\"\""},
			{Alert.PROP_BUTTONS, "\"OK\"", "BUTTONS \"\\\"OK\\\"\" "}});

		// A word wider than a line starts the first line; empty lines stay empty texts.
		int height = alert.height;
		// A single word wider than a line becomes the first line on its own, and the alert's
		// height stays as it was.
		type(Alert.PROP_MESSAGE, "Pneumonoultramicroscopicsilicovolcanoconiosis");
		assertEquals("Pneumonoultramicroscopicsilicovolcanoconiosis", alert.textLines[0]);
		assertEquals(height, alert.height);
		// The typed \n sequences split the message into lines, and the trailing one adds a final
		// empty line.
		type(Alert.PROP_MESSAGE, "One\\n\\nTwo\\n");
		assertEquals("[One, , Two, ]", java.util.Arrays.asList(alert.textLines).toString());
	}

	@Test
	public void aBadExpressionIsRefusedAndMovesShowInTheFields() throws Exception
	{
		Button button = (Button)add("BUTTON \"OK\" ID 2001 AT (10 10 AUTO AUTO)");
		// Nowhere is no known name, so the edit is refused: the field goes back to 10 and the
		// button does not move.
		type(FormObject.PROP_LEFT, "Nowhere+2");
		assertEquals("10", row(FormObject.PROP_LEFT).field.getText());
		assertEquals(10, button.x);
		assertTrue(Program.written(button).indexOf("AT (10 10 ") != -1);
		// A new name for the ID is added to the constants only when the user says so.
		Program.answer(1);
		type(FormObject.PROP_ID, "NoSuchConstant");
		assertEquals("2001", button.getID());
		assertEquals("2001", row(FormObject.PROP_ID).field.getText());
		Program.answer(0);
		type(FormObject.PROP_ID, "NewButton");
		assertEquals("NewButton", button.getID());
		assertTrue(project.hasConstant("NewButton"));

		Preferences.setPref("Autolink", false);
		// With Autolink off, the move by (5, 7) shifts the button from (10, 10) to (15, 17), and
		// the fields follow it.
		button.transform(5, 7, 0, 0);
		assertEquals("15", row(FormObject.PROP_LEFT).field.getText());
		assertEquals("17", row(FormObject.PROP_TOP).field.getText());
	}

	@Test
	public void longTextsAndListsOpenInTheTextEditor() throws Exception
	{
		List list = (List)add("LIST \"a\" ID 2007 AT (10 120 40 AUTO)");
		Properties.Row row = row(List.PROP_ITEMS);
		props.openTextEditor(row);
		props.textEditor.area.setText("one\ntwo, three");
		// The area's text comes back into the field, one item a line.
		props.textEditor.textValueChanged(new java.awt.event.TextEvent(props.textEditor.area,
			java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
		// The area's lines are joined with commas, and a comma inside a line is escaped, so the
		// two lines become "one,two\, three". Only the action that follows applies the text to the
		// list.
		assertEquals("one,two\\, three", row.field.getText());
		row.actionPerformed(new ActionEvent(row.field, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(Program.written(list).indexOf("LIST \"one\" \"two, three\"") != -1);

		Button button = (Button)add("BUTTON \"OK\" ID 2001 AT (10 10 AUTO AUTO)");
		row = row(FormObject.PROP_LABEL);
		props.openTextEditor(row);
		assertEquals("OK", props.textEditor.area.getText());
		props.textEditor.area.setText("Tab\there");
		props.textEditor.textValueChanged(new java.awt.event.TextEvent(props.textEditor.area,
			java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
		row.actionPerformed(new ActionEvent(row.field, ActionEvent.ACTION_PERFORMED, ""));
		// The tab typed in the label is written as a \t escape.
		assertTrue(Program.written(button).indexOf("BUTTON \"Tab\\there\"") != -1);
		props.textEditor.dispose();
	}
}
