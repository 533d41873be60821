package zenlavel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The property sheet: one row per property of the selected object, a label with the key and a
 * text field or a choice to edit the value. Every edit is handed to the object's setProperty with
 * the very key String the object gave, since the objects compare keys by identity.
 */
public class Properties extends Panel implements SelectionListener
{
	/** The int argument of addProperty for a comma list, edited one item a line. */
	public static final int LIST = 3;
	/** The int argument of addProperty for a long text. */
	public static final int TEXT = 4;

	/** One TextEditor window serves the long texts and lists of every row. */
	TextEditor textEditor;
	/** The row the TextEditor is attached to, or null. */
	Row editorRow;

	Screen screen;
	/** The object whose properties are shown, or null. */
	FormObject object;
	/** The rows shown, in the order they were added. */
	Vector rows = new Vector();
	/** Set while an edit is handed to the model, so focus changes it causes are ignored. */
	boolean applying = false;

	GridBagLayout layout = new GridBagLayout();

	/**
	 * @param screen (Screen) The screen repainted after each edit.
	 */
	public Properties(Screen screen)
	{
		this.screen = screen;
		setLayout(layout);
	}

	/**
	 * One property: its key, the object it belongs to, the editing component and the value the
	 * model holds (put back when an edit is refused).
	 */
	class Row implements ActionListener, FocusListener, ItemListener, TextListener
	{
		String key;
		FormObject obj;
		TextField field;
		Choice choice;
		/** 0 a plain text, LIST or TEXT for the texts that open in the TextEditor. */
		int mode;
		String value;

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == field)
				apply(this, false);
			else
				openTextEditor(this);
		}

		public void focusGained(FocusEvent e)
		{
		}

		public void focusLost(FocusEvent e)
		{
			apply(this, false);
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (obj.setProperty(key, choice.getSelectedItem(), choice.getSelectedIndex()))
				Project.getProject().setDirty(true);
			screen.repaint();
		}

		/**
		 * Changes that the TextEditor makes to the field go to the model at once; the user's own
		 * typing in the field waits for ENTER or the loss of the focus.
		 */
		public void textValueChanged(TextEvent e)
		{
			if (editorRow == this && textEditor.getFocusOwner() != null)
				apply(this, true);
		}
	}

	/**
	 * A text property in a text field.
	 */
	public void addProperty(String key, String value)
	{
		addProperty(key, value, 0);
	}

	/**
	 * A text property; a long text is also editable in the TextEditor.
	 */
	public void addProperty(String key, String value, boolean longText)
	{
		addProperty(key, value, longText ? TEXT : 0);
	}

	/**
	 * A text property: mode 3 is a comma list, mode 4 a long text, both also editable in the
	 * TextEditor.
	 */
	public void addProperty(String key, String value, int mode)
	{
		Row row = new Row();
		row.key = key;
		row.obj = object;
		row.mode = mode;
		row.field = new TextField(value, 6);
		// A null value shows as an empty text.
		row.value = row.field.getText();
		row.field.addActionListener(row);
		row.field.addFocusListener(row);
		if (mode == LIST || mode == TEXT) {
			row.field.addTextListener(row);
			Panel p = new Panel(new BorderLayout());
			p.add("Center", row.field);
			Button b = new Button("...");
			b.addActionListener(row);
			p.add("East", b);
			addRow(row, p);
			// The object shown again (selected anew or refreshed) keeps its open TextEditor.
			if (editorRow != null && editorRow.obj == object && editorRow.key == key
					&& textEditor.isShowing())
				attachTextEditor(row);
		} else {
			addRow(row, row.field);
		}
	}

	public void addProperty(String key, String value, int mode, boolean b)
	{
		addProperty(key, value, mode);
	}

	/**
	 * A property chosen from a list of items.
	 *
	 * @param selected (int) The index of the current item, -1 for none.
	 */
	public void addProperty(String key, String[] items, int selected)
	{
		Row row = new Row();
		row.key = key;
		row.obj = object;
		row.choice = new Choice();
		for (int i = 0; i < items.length; i++)
			row.choice.addItem(items[i]);
		if (selected != -1)
			row.choice.select(selected);
		row.choice.addItemListener(row);
		addRow(row, row.choice);
	}

	public void addProperty(String key, String[] items, int selected, boolean b)
	{
		addProperty(key, items, selected);
	}

	private void addRow(Row row, Component editor)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 2, 1, 2);
		c.gridx = 0;
		c.gridy = rows.size();
		c.anchor = GridBagConstraints.WEST;
		Label label = new Label(row.key);
		layout.setConstraints(label, c);
		add(label);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(editor, c);
		add(editor);
		rows.addElement(row);
	}

	/**
	 * Hands the text of a row to the model. A refused text (the model throws) is taken back:
	 * the model gets the old value again and, unless quiet, the field shows it again. An ID that
	 * is a new name may be added to the constants instead.
	 *
	 * @param quiet (boolean) True while the TextEditor types: the field keeps the refused text.
	 */
	void apply(Row row, boolean quiet)
	{
		String text = row.field.getText();
		if (applying || text.equals(row.value))
			return;
		applying = true;
		try {
			if (row.obj.setProperty(row.key, text, -1)) {
				row.value = text;
				Project.getProject().setDirty(true);
			}
		} catch (RuntimeException e) {
			boolean added = false;
			if (!quiet && row.key == FormObject.PROP_ID && isNewName(text) && askAddID(text)) {
				try {
					row.obj.setProperty(row.key, text, -2);
					row.value = text;
					added = true;
					Project.getProject().setDirty(true);
				} catch (RuntimeException e2) {
				}
			}
			if (!added) {
				if (!quiet)
					row.field.setText(row.value);
				try {
					row.obj.setProperty(row.key, row.value, -1);
				} catch (RuntimeException e2) {
				}
			}
		}
		applying = false;
		screen.repaint();
	}

	/**
	 * Whether the text is a plain name (letters, digits and _, not starting with a digit) that
	 * is no constant yet.
	 */
	private boolean isNewName(String text)
	{
		if (text.length() == 0 || Character.isDigit(text.charAt(0)))
			return false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (!Character.isLetterOrDigit(ch) && ch != '_')
				return false;
		}
		return !Project.getProject().hasConstant(text);
	}

	/**
	 * Asks whether the unknown ID name is to be added to the constants.
	 */
	private boolean askAddID(String name)
	{
		GeneralDialog dialog = Preferences.getDialog();
		if (dialog == null)
			return false;
		dialog.setTitle("Unknown ID");
		dialog.setText(name + " is no constant yet. Add it to the constants?");
		dialog.setButtons(new String[] {"Add", "Cancel"});
		return dialog.showDialog() == 0;
	}

	/**
	 * Opens the shared TextEditor on the field of the row.
	 */
	void openTextEditor(Row row)
	{
		if (textEditor == null) {
			textEditor = new TextEditor();
			textEditor.addWindowListener(new WindowAdapter() {
				public void windowDeactivated(WindowEvent e)
				{
					// A text refused while typing is taken back now.
					apply(editorRow, false);
				}
			});
		}
		attachTextEditor(row);
		textEditor.setVisible(true);
	}

	/**
	 * Makes the TextEditor edit the field of the row.
	 */
	void attachTextEditor(Row row)
	{
		editorRow = row;
		textEditor.setListMode(row.mode == LIST);
		textEditor.setTextField(row.key, row.field);
		// setText with an unchanged text posts no TextEvent on newer JDKs, so the area is filled
		// here.
		textEditor.textValueChanged(new TextEvent(row.field, TextEvent.TEXT_VALUE_CHANGED));
	}

	/**
	 * Shows a new value in the row of the key. Rows are found by equal keys.
	 */
	public void setProperty(String key, String value)
	{
		for (Enumeration e = rows.elements(); e.hasMoreElements(); ) {
			Row row = (Row)e.nextElement();
			if (row.key.equals(key)) {
				if (row.choice != null) {
					row.choice.select(value);
				} else {
					row.field.setText(value);
					row.value = row.field.getText();
				}
				return;
			}
		}
	}

	/**
	 * Shows the properties of the current object again.
	 */
	public void refresh()
	{
		controlSelected(object);
	}

	public void controlSelected(FormObject obj)
	{
		if (object != null)
			object.propertiesClosed();
		removeAll();
		rows.removeAllElements();
		object = obj;
		obj.getProperties(this);
		Container c = getParent();
		if (c != null) {
			c.validate();
			// The window grows when the rows do not fit in it.
			Dimension need = c.getPreferredSize();
			Dimension size = c.getSize();
			if (need.height > size.height) {
				c.setSize(size.width, need.height);
				c.validate();
			}
		} else {
			validate();
		}
	}

	public void formSelected(Form form)
	{
	}

	public void editorKeyPressed(KeyEvent event)
	{
	}
}
