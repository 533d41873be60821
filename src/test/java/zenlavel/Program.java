package zenlavel;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the program as a user does, answers its dialog, and closes its windows again; and reads
 * what it writes.
 */
class Program
{
	static String written(Resource r)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.write(new PrintStream(out));
		return out.toString();
	}

	static int count(Form form)
	{
		int n = 0;
		for (FormObject fo = form.getFirstObject(); fo != null; fo = fo.next())
			n++;
		return n;
	}

	static String read(File f) throws IOException
	{
		FileInputStream in = new FileInputStream(f);
		byte[] data = new byte[(int)f.length()];
		in.read(data);
		in.close();
		return new String(data, "ISO-8859-1");
	}

	/** Copies the example to a folder of its own. */
	static File copyExample(File dir) throws IOException
	{
		File[] files = new File("examples").listFiles();
		for (int i = 0; i < files.length; i++)
		{
			FileInputStream in = new FileInputStream(files[i]);
			FileOutputStream out = new FileOutputStream(new File(dir, files[i].getName()));
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			out.close();
		}
		return new File(dir, "hello.rcp");
	}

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
