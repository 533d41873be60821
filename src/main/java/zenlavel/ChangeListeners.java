/*
 * Keeps two stores of change listeners. The flat list is notified by the keyless fireObjectChanged
 * calls. The table maps each key to a single listener, or, once a second listener is added for
 * that key, to a nested ChangeListeners whose flat list holds them all. Keyed firing reaches only
 * that key's entry, so keyed and keyless listeners never hear each other's events. Both stores are
 * created lazily, so firing or removing before any add just returns.
 */
package zenlavel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ChangeListeners
{
	public Vector		listeners;
	public Hashtable	subCategories;

	public ChangeListeners()
	{
		listeners = null;
		subCategories = null;
	}

	public void add(Object key, ChangeListener listener)
	{
		if (subCategories == null)
			subCategories = new Hashtable();

		Object value = subCategories.get(key);
		if (value == null)
			subCategories.put(key, listener);
		else
		{
			if (value instanceof ChangeListeners)
				((ChangeListeners)value).add(listener);
			else
			{
				ChangeListeners listeners = new ChangeListeners();

				// The local variable shadows the field; the existing listener goes in first, so it
				// keeps its place first in firing order.
				listeners.add((ChangeListener)value);
				listeners.add(listener);
				subCategories.put(key, listeners);
			}
		}
	}

	public void add(ChangeListener listener)
	{
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(listener);
	}

	/**
	 * Only the flat list is dropped; entries in subCategories stay registered.
	 */
	public void clear()
	{
		listeners = null;
	}

	public void fireObjectChanged(Object source, int change)
	{
		fireObjectChanged(source, change, null);
	}

	public void fireObjectChanged(Object source, int change, Object changed)
	{
		if (listeners == null)
			return;

		Enumeration e = listeners.elements();
		while(e.hasMoreElements())
			((ChangeListener)e.nextElement()).objectChanged(source, change, changed);
	}

	public void fireObjectChanged(Object key, Object source, int change)
	{
		fireObjectChanged(key, source, change, null);
	}

	public void fireObjectChanged(Object key, Object source, int change, Object changed)
	{
		if (subCategories == null)
			return;

		Object value = subCategories.get(key);
		if (value == null)
			return;

		if (value instanceof ChangeListeners)
			((ChangeListeners)value).fireObjectChanged(source, change, changed);
		else
			((ChangeListener)value).objectChanged(source, change, changed);
	}

	public void remove(Object key, ChangeListener listener)
	{
		if (subCategories == null)
			return;

		Object value = subCategories.get(key);
		if (value == null)
			return;

		// A nested group drops the listener from its own flat list and stays in the table even
		// when empty; a lone entry is removed only if it is the very same object.
		if (value instanceof ChangeListeners)
			((ChangeListeners)value).remove(listener);
		else if (value == listener)
			subCategories.remove(key);
	}

	public void remove(ChangeListener listener)
	{
		if (listeners == null)
			return;
		listeners.removeElement(listener);
	}
}
