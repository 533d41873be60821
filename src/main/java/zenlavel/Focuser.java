/*
 * Runs a thread that requests focus for a component every 100 ms until the component reports
 * gaining it; the focus listener then detaches itself, sets a flag that ends the loop, and
 * requests focus once more.
 */
package zenlavel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Keeps requesting the focus for a component until it has gained it.
 */
public class Focuser extends Thread implements FocusListener {
	Component component;
	/**
	 * Volatile so the loop in run sees the write made by the listener on the event thread.
	 */
	volatile boolean focusGained = false;
	public Focuser(Component component) {
		this.component = component;
		component.addFocusListener(this);
	}
	public void focusGained(FocusEvent e) {
		component.removeFocusListener(this);
		focusGained = true;
		component.requestFocus();
	}
	public void focusLost(FocusEvent e) {
	}
	public void run() {
		while (!focusGained) {
			component.requestFocus();
			try {
				sleep(100);
			} catch (InterruptedException e) {}
		}
	}
}
