/*
 * Logs a message by printing it and appending it, after a star line and the date, to error.txt in
 * the working directory. The Throwable variants log the first lines of a stack trace.
 */
package zenlavel;

import java.io.CharArrayWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class Debug
{
	public static void debug()
	{
		debug(new Throwable());
	}

	public static void debug(int offset)
	{
		debug(new Throwable(), offset);
	}

	public static void debug(String s)
	{
		dialog(s);
	}

	public static void debug(Throwable t)
	{
		debug(t, 6);
	}

	public static void debug(Throwable t, int offset)
	{
		CharArrayWriter writer = new CharArrayWriter();

		t.printStackTrace(new PrintWriter(writer));

		String message = writer.toString();

		int nl = -1;

		// Each pass finds the next newline, so nl ends on the (offset+1)-th one. With offset 6
		// that keeps the message line and six frames, and a shorter trace is logged whole.
		for (int i = 0; i <= offset; i++)
			if ((nl = message.indexOf('\n', nl + 1)) == -1)
				break;

		if (nl == -1)
			dialog(message);
		else
			dialog(message.substring(0, nl));
	}

	public static void dialog(String s)
	{
		System.out.println(s);
		try
		{
			PrintWriter out = new PrintWriter(new FileWriter("error.txt", true));

			out.println("*******************************************");
			out.println(new Date());
			out.println(s);
			out.close();
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}

	public void handle(Throwable t)
	{
		debug(t);
	}
}
