/*
 * Keeps application-wide settings and window placement in static tables, loading them from a prefs
 * file in the user's home directory when the class initialises and writing them back on save.
 * Named values are held as Strings or Integers; the getters that take a default store it on first
 * read, and each setter notifies the change listeners for that name. Frames registered by name get
 * their saved bounds and the icon, plus one shared listener. That listener tracks which windows
 * are shown, keeps each window's View menu checkbox in step, and raises all shown windows together
 * when one is activated.
 */
package zenlavel;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public
class Preferences implements WindowListener, ItemListener
{
	/**
	 * The file holds one entry per line: a name followed by a word, a quoted text, a number, or
	 * "(x y width height)" for a window's saved bounds.
	 */
	private static final String PREFS_FILE = System.getProperty("user.home")+File.separator+"zenlavel.prefs";

	/**
	 * True when the running Java version string starts with "1.1".
	 */
	public	static			boolean		jdk11 = System.getProperty("java.version").startsWith("1.1");
	public	static			String		newLine = System.getProperty("line.separator");

	private			static		Image				icon;
	private			static		Window				main;
	/**
	 * Maps names to String values (booleans as "True"/"False") or to Integer values.
	 */
	private			static		Hashtable			prefs = new Hashtable();
	private			static		ChangeListeners		listeners = new ChangeListeners();
	/**
	 * Holds a Rectangle read from the file until a frame registers under that name, then holds the
	 * Frame itself; save handles both kinds.
	 */
	private			static		Hashtable			windows = new Hashtable();
	/**
	 * Shown windows in stacking order; windowActivated moves the activated window to the end so it
	 * is shown last and ends up on top.
	 */
	private			static		Vector				visible = new Vector();
	/**
	 * Maps each Frame registered with addToViewMenu to its checkbox item.
	 */
	private			static		Hashtable			viewMenu = new Hashtable();
	/**
	 * The only instance; it serves as window and item listener and as the source of change events.
	 */
	private			static		Preferences	listener = new Preferences();
	private			static		long				deactivatedTime;
	private			static		GeneralDialog		dialog;

	static
	{
		StreamTokenizer		stk = null;
		FileReader			fr = null;

		try
		{
			// A missing file is silently ignored, leaving every table empty.
			fr = new FileReader(PREFS_FILE);
			stk = new StreamTokenizer(new BufferedReader(fr));
			// Parentheses are made ordinary so a bounds entry yields a '(' token, and ':', '/',
			// '\' and '_' join words so paths and underscored names stay one token.
			stk.commentChar('#');
			stk.ordinaryChar('(');
			stk.ordinaryChar(')');
			stk.wordChars(':', ':');
			stk.wordChars('/', '/');
			stk.wordChars('\\', '\\');
			stk.wordChars('_', '_');

			while (stk.nextToken() != StreamTokenizer.TT_EOF)
			{
				String			id = stk.sval;
				int				x, y, width, height;

				stk.nextToken();

				// A bounds entry such as "Editor (10 20 300 200)" stores Rectangle(10, 20, 300,
				// 200) under "Editor".
				if (stk.ttype == '(')
				{
					stk.nextToken();
					x = (int)stk.nval;

					stk.nextToken();
					y = (int)stk.nval;

					stk.nextToken();
					width = (int)stk.nval;

					stk.nextToken();
					height = (int)stk.nval;

					// Consumes the closing ')'.
					stk.nextToken();

					windows.put(id, new Rectangle(x, y, width, height));
				}
				else if (stk.ttype == StreamTokenizer.TT_WORD || stk.ttype == '"')
					setPref(id, stk.sval);
				else if (stk.ttype == StreamTokenizer.TT_NUMBER)
					setPref(id, (int)stk.nval);
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			// Any other failure stops reading but keeps the entries already stored.
			System.out.println("Error reading prefs file" +
				(stk != null ? " at line " + stk.lineno() : "."));
		}
		finally
		{
			try
			{
				if (fr != null)
					fr.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Private, so the only instance is the shared listener.
	 */
	private
	Preferences()
	{
	}

	/** addChangeListener
	  * 
	  *	@param			pref
	  * @param			l
	  */
	public static
	void addChangeListener(String pref, ChangeListener l)
	{
		listeners.add(pref, l);
	}

	/** getBooleanPref
	  *
	  * @param			name
	  */
	public static
	boolean getBooleanPref(String name)
	{
		return getBooleanPref(name, false);
	}

	/** getBooleanPref
	  *
	  * @param			name
	  * @param			def
	  */
	public static
	boolean getBooleanPref(String name, boolean def)
	{
		// An unknown name stores the default, so the next save writes it; otherwise only "true" in
		// any letter case gives true, e.g. "True" gives true and "yes" gives false.
		if (!prefs.containsKey(name))
		{
			setPref(name, def);
			return def;
		}
		else
			return getPref(name).equalsIgnoreCase("true");
	}

	/** getDialog
	  */
	public static
	GeneralDialog getDialog()
	{
		// No dialog exists until setMainFrame has been called; after that it is created once and
		// reused.
		if (main == null)
			return null;

		if (dialog == null)
			dialog = new GeneralDialog((Frame)main);

		return dialog;
	}

	/** getIntPref
	  *
	  * @param			name
	  */
	public static
	int getIntPref(String name)
	{
		// A null name ends the whole process.
		if (name == null)
		{
			System.out.println("Name is null!");
			Debug.debug();
			System.exit(-1);
			return -1;
		}

		Object	o = prefs.get(name);

		// An unknown name also ends the process, so optional settings must be read through the
		// form that takes a default.
		if (o == null)
		{
			System.out.println("Can't find preference! :" + name);
			Debug.debug(10);
			System.exit(-1);
		}

		return (o == null ? -1 : ((Integer)o).intValue());
	}

	/** getIntPref
	  *
	  * @param			name
	  * @param			def
	  */
	public static
	int getIntPref(String name, int def)
	{
		if (name == null)
		{
			System.out.println("Name is null!");
			Debug.debug();
			System.exit(-1);
			return -1;
		}

		if (prefs.containsKey(name))
			return getIntPref(name);

		// First read of an absent name stores the default and notifies listeners.
		setPref(name, def);

		return def;
	}

	/** getPref
	  *
	  * @param			name
	  */
	public static
	String getPref(String name)
	{
		if (name == null)
		{
			System.out.println("Name is null!");
			return null;
		}

		return (String)prefs.get(name);
	}

	/** getPref
	  *
	  * @param			name
	  * @param			def
	  */
	public static
	String getPref(String name, String def)
	{
		if (prefs.containsKey(name))
			return getPref(name);

		setPref(name, def);

		return def;
	}

	/** getViewMenuWindows
	  */
	public static
	void getViewMenuWindows(Menu menu)
	{
		// Items are added in hashtable order, not in registration order.
		for (Enumeration e = viewMenu.elements(); e.hasMoreElements(); )
			menu.add((MenuItem)e.nextElement());
	}

	public static
	void hide(Window wnd)
	{
		wnd.hide();
		// Dropping the window from visible keeps windowActivated from showing it again.
		visible.removeElement(wnd);

		CheckboxMenuItem item = (CheckboxMenuItem)viewMenu.get(wnd);
		if (item != null)
			item.setState(false);
	}

	public		void		itemStateChanged(ItemEvent evt)
	{
		CheckboxMenuItem item = (CheckboxMenuItem)evt.getSource();
		// The item's label is the name the frame was registered under, which is its key in
		// windows.
		Window wnd = (Window)windows.get(item.getLabel());
		wnd.setVisible(item.getState());
	}

	private static
	void notifyListeners(String name)
	{
		listeners.fireObjectChanged(name, listener, -1, name);
	}

	public static
	boolean registerFrame(Frame frame)
	{
		return registerFrame(frame.getTitle(), frame, false);
	}

	public static
	boolean registerFrame(Frame frame, boolean addToViewMenu)
	{
		return registerFrame(frame.getTitle(), frame, addToViewMenu);
	}

	public static
	boolean registerFrame(String name, Frame frame)
	{
		return registerFrame(name, frame, false);
	}

	/** registerFrame
	  * 
	  *	@param			frame
	  */
	public static
	boolean registerFrame(String name, Frame frame, boolean addToViewMenu)
	{
		// Saved bounds are applied before the Rectangle is replaced by the frame, so a second
		// registration under the same name finds no bounds and returns false.
		Object o = windows.get(name);
		if (o instanceof Rectangle)
			frame.setBounds((Rectangle)o);

		windows.put(name, frame);

		// The icon is loaded once and shared by every registered frame.
		if (icon == null)
			icon = BitmapLoader.loadImage("images/icon.bmp");

		frame.setIconImage(icon);
		frame.addWindowListener(listener);

		if (addToViewMenu)
		{
			CheckboxMenuItem item = new CheckboxMenuItem(name, frame.isVisible());
			item.addItemListener(listener);
			viewMenu.put(frame, item);
		}

		// True only when saved bounds were restored, so the caller can choose its own placement
		// otherwise.
		return (o instanceof Rectangle);
	}

	public static
	void save()
	{
		String		name;

		try
		{
			// Rewrites the whole file: named values first, then window bounds.
			PrintWriter		pw = new PrintWriter(new FileWriter(PREFS_FILE));

			pw.println("# General Preferences");

			for (Enumeration e = prefs.keys(); e.hasMoreElements(); )
			{
				name = (String)e.nextElement();
				Object o = prefs.get(name);

				// Names containing a space are quoted so the tokenizer reads them back as one
				// token.
				if (name.indexOf(' ') != -1)
					pw.print("\"" + name + "\" ");
				else
					pw.print(name + " ");

				// Values are quoted too when they hold a space, are empty, or would read back as a
				// number.
				if ((o instanceof String) && (((String)o).indexOf(' ') != -1 || ((String)o).length() == 0
					|| "-.0123456789".indexOf(((String)o).charAt(0)) != -1))
					pw.println("\"" + o + "\"");
				else
					pw.println(o);
			}

			pw.println();
			pw.println("# Window positions");

			for (Enumeration e = windows.keys(); e.hasMoreElements(); )
			{
				name = (String)e.nextElement();
				Object	o = windows.get(name);
				Rectangle	r;
				// Registered frames save their current bounds; entries for windows never
				// registered this run are written back unchanged.
				if (o instanceof Window)
					r = ((Window)o).getBounds();
				else
					r = (Rectangle)o;

				if (name.indexOf(' ') != -1)
					pw.print("\"" + name + "\" ");
				else
					pw.print(name + " ");

				pw.println(" (" + r.x + ' ' + r.y + ' ' + r.width + ' ' +
					r.height + ')');
			}

			pw.close();
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
		}
	}

	public static
	void setMainFrame(Frame frame)
	{
		main = frame;
	}

	/** setPref
	  *
	  * @param			name
	  * @param			value
	  */
	public static
	void setPref(String name, int value)
	{
		prefs.put(name, new Integer(value));
		notifyListeners(name);
	}

	/** setPref
	  *
	  * @param			name
	  * @param			value
	  */
	public static
	void setPref(String name, String value)
	{
		prefs.put(name, value);
		notifyListeners(name);
	}

	/** setPref
	  *
	  * @param			name
	  * @param			value
	  */
	public static
	void setPref(String name, boolean value)
	{
		prefs.put(name, value ? "True" : "False");
		notifyListeners(name);
	}

	// Brings all visible windows to the front together, with the activated one last
	public		void		windowActivated(WindowEvent evt)
	{
		// Activation within 300 ms of the last deactivation is skipped, e.g. deactivated at 1000
		// ms and activated at 1200 ms.
		if ((System.currentTimeMillis() - deactivatedTime) < 300)
			return;

		Window wnd = (Window)evt.getSource();
		visible.removeElement(wnd);
		visible.addElement(wnd);

		for (Enumeration e = visible.elements(); e.hasMoreElements(); )
			((Window)e.nextElement()).show();
	}

	public		void		windowClosed(WindowEvent evt)
	{
	}

	public		void		windowClosing(WindowEvent evt)
	{
		// Closing the main window quits the program before the window is hidden.
		if (evt.getSource() == main)
			ZenlaVel.getZenlaVel().quit();

		hide((Window)evt.getSource());
	}

	public		void		windowDeactivated(WindowEvent evt)
	{
		deactivatedTime = System.currentTimeMillis();
	}

	public		void		windowDeiconified(WindowEvent evt)
	{
	}

	public		void		windowIconified(WindowEvent evt)
	{
	}

	public		void		windowOpened(WindowEvent evt)
	{
		// A newly opened window joins the end of the shown list and gets its checkbox ticked.
		visible.addElement(evt.getSource());
		CheckboxMenuItem item = (CheckboxMenuItem)viewMenu.get(evt.getSource());
		if (item != null)
			item.setState(true);
	}
}
