package zenlavel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The opened resource file: its includes, bitmaps, forms and alerts.
 */
public class Project
{
	public static final int INCLUDE = 0;

	private static Project project;

	File file;
	Vector includes = new Vector();
	ConstantFile generated = new ConstantFile();
	ResourceCollection forms = new ResourceCollection();
	ResourceCollection bitmaps = new ResourceCollection();
	String ifdef;
	String ifndef;
	boolean dirty;
	boolean parsing;
	/** While the project moves, the folder that relative names were relative to. */
	File movedFrom;

	/**
	 * A new project without forms; it becomes the current one.
	 */
	public Project()
	{
		project = this;
		generated.setPilRCGenerated(true);
		bitmaps.addResource(new Bitmap(Bitmap.ICON));
		bitmaps.addResource(new Bitmap(Bitmap.SMALLICON));
	}

	/**
	 * Reads a resource file; the project becomes the current one.
	 */
	public Project(File file) throws IOException
	{
		this(file, project);
	}

	private Project(File file, Project previous) throws IOException
	{
		this();
		this.file = file.getAbsoluteFile();
		try
		{
			parse();
		}
		catch (IOException e)
		{
			// A file that cannot be read leaves the project before it the current one.
			project = previous;
			throw e;
		}
	}

	public void addForm(Form form, boolean markDirty)
	{
		forms.addResource(form);
		if (markDirty)
			dirty = true;
	}

	/**
	 * Adds a new constant with a generated value to the current constant file.
	 */
	public void addID(String name)
	{
		getCurrentConstantFile().addID(name);
	}

	/**
	 * The name of file, or of name resolved against the folder the project comes from, relative to
	 * the project's folder.
	 */
	public String convertToRelativeFilename(String name)
	{
		File f = new File(name);
		if (!f.isAbsolute())
			f = new File(movedFrom != null ? movedFrom : getDirectory(), name);
		String path = canonical(f).getPath();
		String up = "";
		for (File dir = canonical(getDirectory()); dir != null; dir = dir.getParentFile(), up += "../")
		{
			String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
			if (path.startsWith(prefix))
				return (up + path.substring(prefix.length())).replace(File.separatorChar, '/');
		}
		return path;
	}

	private static File canonical(File f)
	{
		try
		{
			return f.getCanonicalFile();
		}
		catch (IOException e)
		{
			return f.getAbsoluteFile();
		}
	}

	private ConstantFile findConstant(String name)
	{
		// Files that hold the name come before those that would generate it.
		for (Enumeration e = includes.elements(); e.hasMoreElements(); )
		{
			ConstantFile cf = (ConstantFile)e.nextElement();
			if (!cf.isAutogenerating() && cf.hasConstant(name))
				return cf;
		}
		ConstantFile cf = getCurrentConstantFile();
		return cf.hasConstant(name) ? cf : null;
	}

	/**
	 * An ID above those of the resources in rc, at least 1000.
	 */
	int freeID(ResourceCollection rc)
	{
		int free = 1000;

		for (Enumeration e = rc.elements(); e.hasMoreElements(); )
		{
			Resource r = (Resource)e.nextElement();
			if (!r.id.isAutoID() && r.id.getValue() >= free)
				free = r.id.getValue() + 1;
		}
		return free;
	}

	/**
	 * The BITMAP resource with that ID, or null.
	 */
	public Bitmap getBitmap(int id)
	{
		for (int i = 2; i < bitmaps.size(); i++)
		{
			Bitmap b = (Bitmap)bitmaps.getResourceAt(i);
			if (b.id.getValue() == id)
				return b;
		}
		return null;
	}

	/**
	 * The application icon, the small icon, then the BITMAP resources.
	 */
	public ResourceCollection getBitmaps()
	{
		return bitmaps;
	}

	public int getConstant(String name)
	{
		return findConstant(name).getConstant(name);
	}

	/**
	 * The last included constant file, or the one the resource compiler generates when there is
	 * no include.
	 */
	public ConstantFile getCurrentConstantFile()
	{
		return includes.isEmpty() ? generated : (ConstantFile)includes.lastElement();
	}

	private File getDirectory()
	{
		return (file != null ? file : new File("x").getAbsoluteFile()).getParentFile();
	}

	public File getFile()
	{
		return file;
	}

	public ResourceCollection getForms()
	{
		return forms;
	}

	public String getIfDef()
	{
		return ifdef;
	}

	public String getIfNDef()
	{
		return ifndef;
	}

	public static Project getProject()
	{
		return project;
	}

	public boolean hasConstant(String name)
	{
		return findConstant(name) != null;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean isParsing()
	{
		return parsing;
	}

	public File makeRelativeFile(String name)
	{
		File f = new File(name);
		return f.isAbsolute() ? f : new File(getDirectory(), name);
	}

	/**
	 * A new BITMAP resource with a fresh ID.
	 */
	public Bitmap newBitmap()
	{
		Bitmap b = new Bitmap(Bitmap.BITMAP);

		b.id = new IDExpression(String.valueOf(freeID(bitmaps)));
		bitmaps.addResource(b);
		dirty = true;
		return b;
	}

	private void parse() throws IOException
	{
		StreamTokenizer st = new StreamTokenizer(new BufferedReader(
			new InputStreamReader(new FileInputStream(file), "ISO-8859-1")));
		Resource.setSyntax(st);
		st.slashStarComments(true);
		parsing = true;
		try
		{
			while (st.nextToken() != StreamTokenizer.TT_EOF)
			{
				if (st.ttype != StreamTokenizer.TT_WORD)
					continue;
				String word = st.sval;
				int keyword = Keywords.get(Form.class, word);
				if (Keywords.get(this, word) == INCLUDE)
				{
					// The name may hold folders.
					st.wordChars('/', '/');
					String name = Resource.readNormalString(st);
					st.ordinaryChar('/');
					if (name.startsWith("\"") || name.startsWith("<"))
						name = name.substring(1, name.length() - 1);
					includes.addElement(new ConstantFile(getDirectory().getPath(), name));
				}
				else if (keyword == Form.IFDEF)
					ifdef = Resource.readNormalString(st);
				else if (keyword == Form.IFNDEF)
					ifndef = Resource.readNormalString(st);
				else if (keyword == Form.ENDIF)
					ifdef = ifndef = null;
				else if (keyword == FormObject.NAME)
					addForm(new Form(this, st), false);
				else if (Keywords.get(Alert.class, word) == FormObject.NAME)
					addForm(new Alert(this, st), false);
				else if (Keywords.get(Bitmap.class, word) >= Bitmap.ICON * Bitmap.NUM_TYPES)
				{
					Bitmap b = new Bitmap(this, st);
					if (b.getType() == Bitmap.BITMAP)
						bitmaps.addResource(b);
					else
						bitmaps.setResourceAt(b, b.getType() - Bitmap.ICON);
				}
				// Other resources are passed over.
			}
		}
		catch (RuntimeException e)
		{
			throw new IOException(file.getName() + " line " + st.lineno() + ": " + e.getMessage());
		}
		finally
		{
			parsing = false;
			ifdef = ifndef = null;
		}
	}

	/**
	 * Writes the resource file, and the constant files that have changed.
	 */
	public void save() throws IOException
	{
		PrintStream out = new PrintStream(new FileOutputStream(file), false, "ISO-8859-1");

		for (Enumeration e = includes.elements(); e.hasMoreElements(); )
			out.println(Keywords.get(this, INCLUDE) + " \"" + ((ConstantFile)e.nextElement()).getFile() + "\"");
		out.println();
		for (Enumeration e = bitmaps.elements(); e.hasMoreElements(); )
			((Bitmap)e.nextElement()).write(out);
		out.println();
		for (Enumeration e = forms.elements(); e.hasMoreElements(); )
			((Form)e.nextElement()).write(out);
		out.close();
		if (out.checkError())
			throw new IOException("Could not write " + file);
		for (Enumeration e = includes.elements(); e.hasMoreElements(); )
		{
			ConstantFile cf = (ConstantFile)e.nextElement();
			if (cf.isDirty())
			{
				cf.write();
				cf.setDirty(false);
			}
		}
		dirty = false;
	}

	/**
	 * Saves the project as file; include and bitmap names are made relative to its folder.
	 */
	public void saveAs(File file) throws IOException
	{
		movedFrom = getDirectory();
		this.file = file.getAbsoluteFile();
		try
		{
			for (Enumeration e = includes.elements(); e.hasMoreElements(); )
			{
				ConstantFile cf = (ConstantFile)e.nextElement();
				cf.setFilename(getDirectory().getPath(), convertToRelativeFilename(cf.getFile()));
			}
			for (Enumeration e = bitmaps.elements(); e.hasMoreElements(); )
				((Bitmap)e.nextElement()).parentDirChanged();
		}
		finally
		{
			movedFrom = null;
		}
		save();
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public void titleChanged(Form form)
	{
		forms.fireChanged(form);
	}
}
