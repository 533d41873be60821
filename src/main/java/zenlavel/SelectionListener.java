package zenlavel;

import java.awt.event.KeyEvent;

/**
 * Told by the Editor what is selected and which keys it did not use itself.
 */
public interface SelectionListener
{
	public void controlSelected(FormObject control);

	public void formSelected(Form form);

	public void editorKeyPressed(KeyEvent event);
}
