package zenlavel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Resources in their order, with listeners told of every change of the content.
 */
public class ResourceCollection
{
	public static final int CHANGED = 0;

	private Vector resources = new Vector();
	private ChangeListeners listeners = new ChangeListeners();

	public void addChangeListener(ChangeListener l)
	{
		listeners.add(l);
	}

	public void addResource(Resource r)
	{
		resources.addElement(r);
		fireChanged(r);
	}

	public Enumeration elements()
	{
		return resources.elements();
	}

	public void fireChanged(Resource r)
	{
		listeners.fireObjectChanged(this, CHANGED, r);
	}

	/**
	 * The resource at index, or null past the end.
	 */
	public Resource getResourceAt(int index)
	{
		return index < resources.size() ? (Resource)resources.elementAt(index) : null;
	}

	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}

	public void setResourceAt(Resource r, int index)
	{
		resources.setElementAt(r, index);
		fireChanged(r);
	}

	public int size()
	{
		return resources.size();
	}
}
