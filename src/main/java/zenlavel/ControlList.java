/*
 * A window listing the controls of the editor's current form, with its highlight kept in step with
 * the editor's selection both ways. Row i stands for the i-th object reached by following next()
 * from the form's first object, and each method walks that same chain. The window listens only to
 * the current form and moves that registration when another form is chosen.
 */
package zenlavel;

import java.awt.Frame;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

public class ControlList
	extends Frame
	implements FormListener, SelectionListener, ItemListener
{
	Editor			editor;
	Form			form;
	FormObject		control;

	List			list;

	public ControlList(Editor editor)
	{
		super("Form Control List");

		this.editor = editor;
		add(list = new List());
		list.addItemListener(this);

		setSize(200,300);
		Preferences.registerFrame(this, true);
	}

	public void controlSelected(FormObject control)
	{
		this.control = control;

		// The form itself and no control have no row, so -1 is passed.
		if (control == null || control == form)
			this.list.select(-1);
		else
		{
			int i = 0;
			FormObject obj = form.getFirstObject();

			while(obj != null && obj != control)
			{
				obj = obj.next();
				i++;
			}
			list.select(i);
		}
	}

	public void editorKeyPressed(KeyEvent event) {}

	public void formControlStructureChanged(Form form)
	{
		populateList();
	}

	public void formSelected(Form form)
	{
		if (this.form != null)
			this.form.removeFormListener(this);
		this.form = form;
		if (this.form != null)
		{
			this.form.addFormListener(this);
			populateList();
		}
		else
			list.removeAll();
	}

	public void itemStateChanged(ItemEvent event)
	{
		int i = list.getSelectedIndex();

		if (i == -1)
			return;

		FormObject obj = form.getFirstObject();
		while(obj != null && i > 0)
		{
			obj = obj.next();
			i--;
		}

		if (obj != null)
			editor.setSelected(obj);
	}

	private void populateList()
	{
		FormObject obj = form.getFirstObject();
		int i = -1;
		int j = 0;

		list.removeAll();

		for (; obj != null; obj = obj.next(), j++)
		{
			if (obj == control)
				i = j;
			list.add(obj.toString());
		}

		// The remembered control's row is reselected after rebuilding, or -1 if it is no longer on
		// the form.
		list.select(i);
	}
}
