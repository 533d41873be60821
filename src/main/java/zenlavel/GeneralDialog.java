package zenlavel;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * A modal message box on the main window: a title, a message of one or more lines and a row of
 * buttons. It is kept and used again; each use sets its title, text and buttons anew.
 */
public class GeneralDialog extends Dialog implements ActionListener
{
	/** Lines longer than this many characters are wrapped at the spaces. */
	static final int LINE_LENGTH = 50;

	Panel textPanel = new Panel(new GridLayout(0, 1));
	Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
	Button[] buttons = new Button[0];
	/** The index of the button pressed, -1 when the window was closed. */
	int result = -1;

	public GeneralDialog(Frame owner)
	{
		super(owner, "", true);
		add("Center", textPanel);
		add("South", buttonPanel);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				result = -1;
				setVisible(false);
			}
		});
	}

	/**
	 * Sets the message; newlines start new lines and long lines are wrapped.
	 */
	public void setText(String text)
	{
		textPanel.removeAll();
		StringTokenizer lines = new StringTokenizer(text, "\n");
		while (lines.hasMoreTokens()) {
			StringTokenizer words = new StringTokenizer(lines.nextToken(), " ");
			StringBuffer line = new StringBuffer();
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				if (line.length() > 0 && line.length() + 1 + word.length() > LINE_LENGTH) {
					textPanel.add(new Label(line.toString()));
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(word);
			}
			textPanel.add(new Label(line.toString()));
		}
	}

	/**
	 * Sets the buttons, from left to right; showDialog returns the index of the one pressed.
	 */
	public void setButtons(String[] labels)
	{
		buttonPanel.removeAll();
		buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++) {
			buttons[i] = new Button(labels[i]);
			buttons[i].addActionListener(this);
			buttonPanel.add(buttons[i]);
		}
	}

	/**
	 * A single OK button.
	 */
	public void setButtonOk()
	{
		setButtons(new String[] {"OK"});
	}

	public void actionPerformed(ActionEvent e)
	{
		for (int i = 0; i < buttons.length; i++) {
			if (e.getSource() == buttons[i])
				result = i;
		}
		setVisible(false);
	}

	/**
	 * Shows the dialog modally, centred on its owner; returns when it is closed.
	 */
	public void show()
	{
		pack();
		Rectangle o = getOwner().getBounds();
		setLocation(o.x + (o.width - getSize().width) / 2, o.y + (o.height - getSize().height) / 2);
		super.show();
	}

	/**
	 * Shows the dialog modally.
	 *
	 * @return (int) The index of the button pressed, -1 when the window was closed.
	 */
	public int showDialog()
	{
		result = -1;
		show();
		return result;
	}
}
