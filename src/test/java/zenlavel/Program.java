package zenlavel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the program as a user does, answers its dialog, and closes its windows again.
 */
class Program
{
	static ZenlaVel start(String[] args)
	{
		ZenlaVel.main(args);
		return ZenlaVel.getZenlaVel();
	}

	/** Presses the button of the next question the program asks. */
	static void answer(final int button)
	{
		final GeneralDialog dialog = Preferences.getDialog();
		new Thread()
		{
			public void run()
			{
				try
				{
					while (!dialog.isShowing())
						Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						dialog.buttons[button].dispatchEvent(
							new ActionEvent(dialog.buttons[button], ActionEvent.ACTION_PERFORMED, ""));
					}
				});
			}
		}.start();
	}

	/** Runs each test, with its set up, on the event thread, where the program does its work. */
	static class OnEventThread implements TestRule
	{
		public Statement apply(final Statement base, Description description)
		{
			return new Statement()
			{
				public void evaluate() throws Throwable
				{
					final Throwable[] thrown = new Throwable[1];
					EventQueue.invokeAndWait(new Runnable()
					{
						public void run()
						{
							try
							{
								base.evaluate();
							}
							catch (Throwable t)
							{
								thrown[0] = t;
							}
						}
					});
					if (thrown[0] != null)
						throw thrown[0];
				}
			};
		}
	}

	static void stop()
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			frames[i].dispose();
	}
}
