package zenlavel;

/**
 * Told when the chain of a form's controls has changed.
 */
public interface FormListener
{
	public void formControlStructureChanged(Form form);
}
