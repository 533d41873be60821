package zenlavel;

/**
 * Told when an object it listens to has changed; change says how and info may carry details.
 */
public interface ChangeListener
{
	public void objectChanged(Object source, int change, Object info);
}
