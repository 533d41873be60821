/*
 * Makes a set of AWT checkbox menu items act as radio buttons. The group listens to every added
 * item, keeps the one checked item in selected, and undoes or moves checks as the user clicks.
 * Only a user's move to another item reaches the action listeners; select() sets the states
 * directly.
 */
package zenlavel;

import java.awt.AWTEventMulticaster;
import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class CheckboxMenuItemGroup implements ItemListener
{
	CheckboxMenuItem	selected;
	ActionListener		actionListener;

	public void add(CheckboxMenuItem item)
	{
		// The first checked item added becomes the selection; a checked item added later is
		// unchecked, so at most one stays on.
		if (selected == null)
		{
			if (item.getState())
				selected = item;
		}
		else
		{
			if (item.getState())
				item.setState(false);
		}
		item.addItemListener(this);
	}

	public void addActionListener(ActionListener l)
	{
		if (l == null)
			return;
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == selected)
		{
			// Unchecking the current item is reverted, so a click cannot leave the group with
			// nothing checked.
			if (e.getStateChange() == ItemEvent.DESELECTED)
				selected.setState(true);
		}
		else if (e.getStateChange() == ItemEvent.SELECTED)
		{
			if (selected != null)
				selected.setState(false);
			selected = (CheckboxMenuItem)e.getSource();

			// Only a user change to a different item notifies actionListener, if there is one.
			if (actionListener != null)
				actionListener.actionPerformed(
					new ActionEvent(selected, ActionEvent.ACTION_PERFORMED,
						selected.getActionCommand()));
		}
	}

	public void remove(CheckboxMenuItem item)
	{
		item.removeItemListener(this);
	}

	public void removeItemListener(ActionListener l)
	{
		if (l == null)
			return;
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public void select(CheckboxMenuItem item)
	{
		if (selected == item)
			return;

		if (selected != null)
			selected.setState(false);

		selected = item;
		selected.setState(true);
	}
}
