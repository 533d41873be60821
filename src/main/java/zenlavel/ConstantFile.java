/*
 * Holds a table of named integer IDs and saves it as C #define lines, a Java class of short
 * constants, or an assembler .inc file of equ lines. Reading recognizes all three forms, and
 * writing picks one by file extension. The static autogen counter is shared by all instances and
 * is pushed above every value stored, so generated IDs follow the largest one seen. read()
 * rebuilds the table from disk and marks it clean, while setConstant and removeConstant mark it
 * dirty. A PilRC-generated file is never read or written.
 */
package zenlavel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConstantFile extends Resource
{
	public static String	PILRC_GENERATED;

	static int			autogen = 1000;

	String				parentDir;
	String				file;
	Hashtable			idMap;
	String				pckage;
	boolean				autoGenerate = false;
	boolean				pilrcGenerated = false;
	boolean				dirty = false;

	public ConstantFile()
	{
	}

	public ConstantFile(String dir, String file)
	{
		read(dir, file);
	}

	public void addID(String name)
	{
		// The value is taken before the increment, so the counter already sits one above it when
		// setConstant compares.
		setConstant(name, autogen++);
	}

	public Enumeration getAllConstants()
	{
		if (idMap == null)
			return null;
		return idMap.keys();
	}

	public int getConstant(String name)
	{
		Integer integer = (idMap == null ? null : (Integer)idMap.get(name));

		// With autogeneration on, an unknown name takes the current counter, say 1000, and
		// setConstant then moves the counter to 1001.
		if ((integer == null) && autoGenerate)
		{
			int value = autogen;

			setConstant(name, value);
			return value;
		}
		return (integer == null ? -1 : integer.intValue());
	}

	public int getConstantCount()
	{
		if (idMap == null)
			return 0;
		return idMap.size();
	}

	public String getFile()
	{
		return file;
	}

	public boolean hasConstant(String name)
	{
		// Any name counts as present while autogenerating, since getConstant would create it.
		if (autoGenerate)
			return true;
		return (idMap != null && idMap.containsKey(name));
	}

	public boolean isAutogenerating()
	{
		return autoGenerate;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean isPilRCGenerated()
	{
		return pilrcGenerated;
	}

	public void parse(StreamTokenizer tok)
		throws IOException
	{
	}

	// Reads C "#define", Java "public static final short" and assembler "equ" constants.
	public void read()
	{
		if (isPilRCGenerated())
			return;

		// Clearing first drops names no longer in the file; the counter keeps its value.
		if (idMap != null)
			idMap.clear();

		int token;
		boolean inc;
		StreamTokenizer tok = null;
		InputStreamReader in = null;

		try
		{
			inc = file.endsWith(".inc");

			in = new FileReader(new File(parentDir, file));

			tok = new StreamTokenizer(new BufferedReader(in));
			// Making '#' and '_' word characters keeps "#define" and names such as MAIN_FORM as
			// single words.
			tok.wordChars('#','#');
			tok.wordChars('_','_');
			// '.' keeps a dotted package name in one word.
			tok.wordChars('.','.');

			while((token = tok.nextToken()) != StreamTokenizer.TT_EOF)
			{
				if (token != StreamTokenizer.TT_WORD)
					continue;

				if (tok.sval.equals("#define"))
				{
					tok.nextToken();
					String name = tok.sval;
					tok.nextToken();
					// The number token after the name supplies nval, cut to an int.
					setConstant(name, (int)tok.nval);
					continue;
				}

				if (tok.sval.equals("package"))
				{
					tok.nextToken();
					pckage = tok.sval;
					continue;
				}

				if (tok.sval.equals("public"))
				{
					tok.nextToken();
					if (tok.sval.equals("static"))
						tok.nextToken();
					else
						continue;
					if (tok.sval.equals("final"))
						tok.nextToken();
					else
						continue;
					if (tok.sval.equals("short"))
						tok.nextToken();
					else
						continue;
					String name = tok.sval;
					// The first call steps over the '=' so the second lands on the number, as in
					// "short MainForm = 1000;".
					tok.nextToken();
					tok.nextToken();
					setConstant(name, (int)tok.nval);
					continue;
				}

				if (inc)
				{
					// In a .inc file, any word followed by "equ" and a number, such as "MainForm
					// equ 1000", defines a constant.
					String name = tok.sval;
					tok.nextToken();
					if (tok.sval.equals("equ"))
					{
						tok.nextToken();
						setConstant(name, (int)tok.nval);
					}
				}
			}
		}
		catch(FileNotFoundException e)
		{
			GeneralDialog dialog = Preferences.getDialog();

			dialog.setTitle("Missing File");
			dialog.setText("The include file \"" + file + "\" was not found.  Autogenerate it?");
			dialog.setButtons(new String[] {"Yes", "No"});
			// A result of 0, the position of "Yes", turns on autogeneration so that missing IDs
			// are created on demand.
			autoGenerate = dialog.showDialog() == 0;
		}
		catch(Exception e)
		{
			GeneralDialog dialog = Preferences.getDialog();

			dialog.setTitle("Error");
			dialog.setText("There was an error loading the include file \""
				+ file + (tok != null ? "\" at line " + tok.lineno() : "") + ".");
			dialog.setButtonOk();
			dialog.show();
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
		// Reset here because every setConstant call made during the read set dirty to true.
		dirty = false;
	}

	public void read(String dir, String file)
	{
		setFilename(dir, file);
		read();
	}

	public void removeConstant(String name)
	{
		if (name == null || idMap == null)
			return;
		setDirty(true);
		idMap.remove(name);
	}

	public static void resetAutogen(int base)
	{
		autogen = base;
	}

	public void setAutoGenerate(boolean autoGenerate)
	{
		this.autoGenerate = autoGenerate;
	}

	public void setConstant(String name, int val)
	{
		setDirty(true);
		if (idMap == null)
			idMap = new Hashtable();
		if (val >= autogen)
			autogen = val + 1;
		idMap.put(name, new Integer(val));
	}

	public void setDirty(boolean b)
	{
		dirty = b;
	}

	public void setFilename(String dir, String file)
	{
		parentDir = dir;
		this.file = file;
	}

	public void setPilRCGenerated(boolean b)
	{
		pilrcGenerated = b;
		// Passing false changes only the flag; file and autoGenerate keep their values.
		if (pilrcGenerated)
		{
			file = PILRC_GENERATED;
			autoGenerate = true;
		}
	}

	public void write()
	{
		if (isPilRCGenerated())
			return;

		PrintStream out = null;
		try {
		int lastDot = file.lastIndexOf('.');
		String extension = file.substring(lastDot + 1,file.length()).toLowerCase();
		// The extension after the last dot picks the form: "ids.java" gives 0, "ids.inc" gives 1,
		// and anything else, such as "ids.h", gives #define lines.
		int type = (
			extension.equals("java") ? 0 :
			(extension.equals("inc") ? 1 : 2));
		out = new PrintStream(
			new FileOutputStream(new File(parentDir, file)));

		if (type == 0)
		{
			if (pckage != null)
			{
				out.println("package " + pckage + ";");
				out.println();
			}
			// The class name is the file name without its folders and extension, as Java requires
			// for a public class.
			out.println("public class " + new File(file.substring(0,lastDot)).getName());
			out.println("{");
		}

		// Constants come out in Hashtable order, not the order they were added.
		Enumeration vars = idMap.keys();
		while(vars.hasMoreElements())
		{
			String name = (String)vars.nextElement();
			int val = ((Integer)idMap.get(name)).intValue();
			switch(type)
			{
			case 0:
				out.println("  public static final short " + name + "=" + val + ";");
				break;
			case 1:
				out.println(name + " equ " + val);
				break;
			default:
				out.println("#define " + name + " " + val);
				break;
			}
		}
		if (type == 0)
			out.println("}");
		} catch(Exception e) { e.printStackTrace(); }
		finally {
			if (out != null)
				out.close();
		}
	}

	public void write(PrintStream out)
	{
	}
}
