package zenlavel;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The program and its main window: the Screen, the lists of the project's forms and bitmaps, a
 * status line and the menus.
 */
public class ZenlaVel extends Frame implements ActionListener, ItemListener, ChangeListener {
	public static final String PREF_ZOOM = "Zoom";
	public static final String PREF_AUTOLINK = "Autolink";
	public static final String PREF_AUTO_DISCONNECT = "Auto Disconnect";

	/** Names of the bitmap depths 0 to 3, as the Color Depth preference counts them. */
	static final String[] DEPTH_NAMES = {"Black & White", "4 Grey", "16 Grey / Colour", "256 Colour"};

	private static ZenlaVel zenlaVel;

	Screen screen;
	Editor editor;
	Project project;
	List formList;
	List bitmapList;
	Label status;
	MenuItem newItem, openItem, saveItem, saveAsItem, quitItem, pasteItem;
	CheckboxMenuItem autolinkItem, autoDisconnectItem;
	/** The open bitmap frames, keyed by their Bitmap. */
	Hashtable bitmapFrames = new Hashtable();

	/**
	 * Creates the main window around a Screen and its Editor.  The windows of the View menu must
	 * be registered before.
	 *
	 * @param screen (Screen) The screen.
	 * @param editor (Editor) The editor driving the screen.
	 */
	public ZenlaVel(Screen screen, Editor editor) {
		super("ZenlaVel");
		zenlaVel = this;
		this.screen = screen;
		this.editor = editor;

		Panel screenPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		screenPanel.add(screen);
		add("Center", screenPanel);

		Panel lists = new Panel(new GridLayout(1, 2));
		formList = new List(6);
		formList.addItemListener(this);
		lists.add(titled("Forms", formList));
		bitmapList = new List(6);
		bitmapList.addItemListener(this);
		bitmapList.addActionListener(this);
		lists.add(titled("Bitmaps", bitmapList));
		status = new Label();
		Panel south = new Panel(new BorderLayout());
		south.add("Center", lists);
		south.add("South", status);
		add("South", south);

		setMenuBar(createMenuBar());

		Preferences.setMainFrame(this);
		Preferences.registerFrame(this);
		pack();
	}

	/**
	 * Handles the menu items and a double-click in the bitmap list.
	 *
	 * @param e (ActionEvent) The event.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == newItem) {
			if (dropChanges("New")) {
				setProject(new Project());
			}
		} else if (source == openItem) {
			open();
		} else if (source == saveItem) {
			save();
		} else if (source == saveAsItem) {
			saveAs();
		} else if (source == quitItem) {
			quit();
		} else if (source == pasteItem) {
			paste();
		} else if (source == bitmapList) {
			openSelectedBitmap();
		}
	}

	/**
	 * The label of a bitmap in lists and titles.
	 *
	 * @param b (Bitmap) The bitmap.
	 * @return (String) "Icon", "Small Icon" or "Bitmap " and its ID.
	 */
	static String bitmapLabel(Bitmap b) {
		switch (b.getType()) {
			case Bitmap.ICON:
				return "Icon";
			case Bitmap.SMALLICON:
				return "Small Icon";
			default:
				return "Bitmap " + b.getID();
		}
	}

	/**
	 * Closes the bitmap frames of the project that is left.
	 */
	private void closeBitmapFrames() {
		for (Enumeration e = bitmapFrames.elements(); e.hasMoreElements(); ) {
			((BitmapFrame)e.nextElement()).close();
		}
		bitmapFrames.clear();
	}

	/**
	 * Sets the Color Depth preference; FormBitmaps listen to it.
	 *
	 * @param depth (int) 0 black and white to 3 256 colours.
	 */
	void colorDepthChanged(int depth) {
		Preferences.setPref(Bitmap.PREF_COLOR_DEPTH, depth);
		screen.repaint();
		for (Enumeration e = bitmapFrames.elements(); e.hasMoreElements(); ) {
			((BitmapFrame)e.nextElement()).imageChanged();
		}
	}

	/**
	 * Creates the File, Edit and View menus.
	 *
	 * @return (MenuBar) The menus.
	 */
	private MenuBar createMenuBar() {
		MenuBar mb = new MenuBar();

		Menu file = new Menu("File");
		newItem = menuItem(file, "New", KeyEvent.VK_N);
		openItem = menuItem(file, "Open...", KeyEvent.VK_O);
		saveItem = menuItem(file, "Save", KeyEvent.VK_S);
		saveAsItem = menuItem(file, "Save As...", 0);
		file.addSeparator();
		quitItem = menuItem(file, "Quit", KeyEvent.VK_Q);
		mb.add(file);

		Menu edit = new Menu("Edit");
		pasteItem = menuItem(edit, "Paste", KeyEvent.VK_V);
		mb.add(edit);

		Menu view = new Menu("View");
		Preferences.getViewMenuWindows(view);
		view.addSeparator();

		Menu zoomMenu = new Menu("Zoom");
		CheckboxMenuItemGroup zoomGroup = new CheckboxMenuItemGroup();
		for (int i = 1; i <= 4; i++) {
			CheckboxMenuItem item = new CheckboxMenuItem(i + "x", i == screen.getZoom());
			item.setActionCommand(String.valueOf(i));
			zoomMenu.add(item);
			zoomGroup.add(item);
		}
		zoomGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setZoom(Integer.parseInt(e.getActionCommand()));
			}
		});
		view.add(zoomMenu);

		Menu depthMenu = new Menu("Color Depth");
		CheckboxMenuItemGroup depthGroup = new CheckboxMenuItemGroup();
		int depth = Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH, 3);
		for (int i = 0; i < DEPTH_NAMES.length; i++) {
			CheckboxMenuItem item = new CheckboxMenuItem(DEPTH_NAMES[i], i == depth);
			item.setActionCommand(String.valueOf(i));
			depthMenu.add(item);
			depthGroup.add(item);
		}
		depthGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colorDepthChanged(Integer.parseInt(e.getActionCommand()));
			}
		});
		view.add(depthMenu);
		view.addSeparator();

		autolinkItem = new CheckboxMenuItem(PREF_AUTOLINK, Preferences.getBooleanPref(PREF_AUTOLINK, true));
		autolinkItem.addItemListener(this);
		view.add(autolinkItem);
		autoDisconnectItem = new CheckboxMenuItem(PREF_AUTO_DISCONNECT,
		  Preferences.getBooleanPref(PREF_AUTO_DISCONNECT, false));
		autoDisconnectItem.addItemListener(this);
		view.add(autoDisconnectItem);
		mb.add(view);

		return mb;
	}

	/**
	 * Asks whether unsaved changes of the project may be dropped, and saves them if wanted.
	 *
	 * @param title (String) The title of the question: what is about to happen.
	 * @return (boolean) <code>true</code> when the action may go on.
	 */
	boolean dropChanges(String title) {
		if (project == null || !project.isDirty()) {
			return true;
		}
		GeneralDialog dialog = Preferences.getDialog();
		dialog.setTitle(title);
		dialog.setText("Save the changes to " + fileName() + "?");
		dialog.setButtons(new String[] {"Save", "Discard", "Cancel"});
		switch (dialog.showDialog()) {
			case 0:
				return save();
			case 1:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Tells about an error.
	 *
	 * @param text (String) The message.
	 */
	void error(String text) {
		GeneralDialog dialog = Preferences.getDialog();
		dialog.setTitle("Error");
		dialog.setText(text);
		dialog.setButtonOk();
		dialog.show();
	}

	/**
	 * The name of the project's file, for titles and questions.
	 *
	 * @return (String) The file name, or "Untitled".
	 */
	private String fileName() {
		return project.getFile() == null ? "Untitled" : project.getFile().getName();
	}

	/**
	 * Gets the running program.
	 *
	 * @return (ZenlaVel) The program and its main window.
	 */
	public static ZenlaVel getZenlaVel() {
		return zenlaVel;
	}

	/**
	 * Handles the form and bitmap lists and the Autolink and Auto Disconnect items.
	 *
	 * @param e (ItemEvent) The event.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == formList) {
			int i = formList.getSelectedIndex();
			if (i != -1) {
				editor.setForm((Form)project.getForms().getResourceAt(i));
				screen.repaint();
			}
		} else if (source == bitmapList) {
			openSelectedBitmap();
		} else if (source == autolinkItem) {
			Preferences.setPref(PREF_AUTOLINK, autolinkItem.getState());
		} else if (source == autoDisconnectItem) {
			Preferences.setPref(PREF_AUTO_DISCONNECT, autoDisconnectItem.getState());
		}
	}

	/**
	 * Starts the program: opens the file named as argument, or a new project.
	 *
	 * @param args (String[]) The .rcp file to open, if any.
	 */
	public static void main(String[] args) {
		// Bitmap.getImage reads this preference without a default, which ends the program when it
		// is missing.
		Preferences.getIntPref(Bitmap.PREF_COLOR_DEPTH, 3);
		Screen screen = new Screen();
		screen.setZoom(Preferences.getIntPref(PREF_ZOOM, 2));
		Editor editor = new Editor(screen);
		ControlList controlList = new ControlList(editor);
		editor.addSelectionListener(controlList);
		if (controlList.getX() == 0 && controlList.getY() == 0) {
			// no saved place: right of the Properties window
			controlList.setLocation(530, 0);
		}
		controlList.setVisible(true);
		ZenlaVel zv = new ZenlaVel(screen, editor);
		zv.setVisible(true);
		if (args.length == 0 || !zv.openFile(new File(args[0]))) {
			zv.setProject(new Project());
		}
		new Focuser(screen).start();
	}

	/**
	 * Creates a menu item.
	 *
	 * @param menu (Menu) The menu to add it to.
	 * @param label (String) The label.
	 * @param key (int) The shortcut key, or 0 for none.
	 * @return (MenuItem) The item, with this as listener.
	 */
	private MenuItem menuItem(Menu menu, String label, int key) {
		MenuItem item = key == 0 ? new MenuItem(label) : new MenuItem(label, new MenuShortcut(key));
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * Rebuilds the lists when the project's forms or bitmaps change.
	 *
	 * @param source (Object) The collection that changed.
	 * @param change (int) The kind of change.
	 * @param info (Object) The resource concerned.
	 */
	public void objectChanged(Object source, int change, Object info) {
		if (source == project.getForms()) {
			refreshForms();
		} else if (source == project.getBitmaps()) {
			refreshBitmaps();
		}
	}

	/**
	 * Asks for a .rcp file and opens it, after asking about unsaved changes.
	 */
	void open() {
		if (!dropChanges("Open")) {
			return;
		}
		FileDialog fd = new FileDialog(this, "Open", FileDialog.LOAD);
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".rcp");
			}
		});
		if (project.getFile() != null) {
			fd.setDirectory(project.getFile().getAbsoluteFile().getParent());
		}
		fd.setVisible(true);
		if (fd.getFile() != null) {
			openFile(new File(fd.getDirectory(), fd.getFile()));
		}
	}

	/**
	 * Opens the bitmap frame for a bitmap, or brings it to the front.
	 *
	 * @param b (Bitmap) The bitmap to edit; <code>null</code> does nothing.
	 * @param isNew (boolean) <code>true</code> for a bitmap just created, which changes the project.
	 */
	public void openBitmapFrame(Bitmap b, boolean isNew) {
		if (b == null) {
			return;
		}
		if (isNew) {
			project.setDirty(true);
		}
		BitmapFrame frame = (BitmapFrame)bitmapFrames.get(b);
		if (frame == null) {
			frame = new BitmapFrame(b);
			bitmapFrames.put(b, frame);
		}
		frame.setVisible(true);
		frame.toFront();
	}

	/**
	 * Creates a new bitmap in the project and opens its frame.
	 *
	 * @param isNew (boolean) <code>true</code> to create the bitmap; <code>false</code> does nothing.
	 */
	public void openBitmapFrame(boolean isNew) {
		if (isNew) {
			openBitmapFrame(project.newBitmap(), true);
		}
	}

	/**
	 * Opens a .rcp file as the project.
	 *
	 * @param file (File) The file.
	 * @return (boolean) <code>false</code> when it could not be read (the user is told).
	 */
	boolean openFile(File file) {
		try {
			setProject(new Project(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error("Cannot open " + file.getPath() + ": " + e);
			return false;
		}
	}

	/**
	 * Opens the frame of the bitmap selected in the list.
	 */
	private void openSelectedBitmap() {
		int i = bitmapList.getSelectedIndex();
		if (i != -1) {
			openBitmapFrame((Bitmap)project.getBitmaps().getResourceAt(i), false);
		}
	}

	/**
	 * Pastes resource text from the clipboard into the form on the screen.
	 */
	void paste() {
		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return;
		}
		try {
			editor.processExternalInput((String)t.getTransferData(DataFlavor.stringFlavor));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		project.setDirty(true);
		screen.repaint();
	}

	/**
	 * Saves the preferences and ends the program, after asking about unsaved changes.
	 */
	public void quit() {
		Preferences.save();
		if (!dropChanges("Quit")) {
			// The close box hides the main window after this returns; it comes back when quitting
			// is cancelled.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setVisible(true);
				}
			});
			return;
		}
		System.exit(0);
	}

	/**
	 * Rebuilds the bitmap list.
	 */
	void refreshBitmaps() {
		bitmapList.removeAll();
		ResourceCollection bitmaps = project.getBitmaps();
		for (int i = 0; i < bitmaps.size(); i++) {
			bitmapList.add(bitmapLabel((Bitmap)bitmaps.getResourceAt(i)));
		}
	}

	/**
	 * Rebuilds the form list, with the form on the screen selected.
	 */
	void refreshForms() {
		formList.removeAll();
		ResourceCollection forms = project.getForms();
		int selected = -1;
		for (int i = 0; i < forms.size(); i++) {
			Resource r = forms.getResourceAt(i);
			formList.add(r.toString());
			if (r == editor.form) {
				selected = i;
			}
		}
		formList.select(selected);
	}

	/**
	 * Saves the project to its file, or asks for one.
	 *
	 * @return (boolean) <code>true</code> when saved.
	 */
	boolean save() {
		if (project.getFile() == null) {
			return saveAs();
		}
		try {
			project.save();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error("Cannot save " + project.getFile().getPath() + ": " + e);
			return false;
		}
	}

	/**
	 * Asks for a file and saves the project there.
	 *
	 * @return (boolean) <code>true</code> when saved.
	 */
	boolean saveAs() {
		FileDialog fd = new FileDialog(this, "Save As", FileDialog.SAVE);
		if (project.getFile() != null) {
			fd.setDirectory(project.getFile().getAbsoluteFile().getParent());
			fd.setFile(project.getFile().getName());
		} else {
			fd.setFile("untitled.rcp");
		}
		fd.setVisible(true);
		if (fd.getFile() == null) {
			return false;
		}
		File file = new File(fd.getDirectory(), fd.getFile());
		try {
			project.saveAs(file);
		} catch (Exception e) {
			e.printStackTrace();
			error("Cannot save " + file.getPath() + ": " + e);
			return false;
		}
		setTitle("ZenlaVel - " + fileName());
		return true;
	}

	/**
	 * Makes a project the one edited: fills the lists and puts its first form on the screen.
	 * A project without forms gets one empty form.
	 *
	 * @param p (Project) The project.
	 */
	void setProject(Project p) {
		if (project != null) {
			project.getForms().removeChangeListener(this);
			project.getBitmaps().removeChangeListener(this);
		}
		closeBitmapFrames();
		project = p;
		project.getForms().addChangeListener(this);
		project.getBitmaps().addChangeListener(this);
		if (project.getForms().size() == 0) {
			project.addForm(new Form(project), false);
		}
		editor.setForm((Form)project.getForms().getResourceAt(0));
		refreshForms();
		refreshBitmaps();
		setTitle("ZenlaVel - " + fileName());
		screen.repaint();
	}

	/**
	 * Shows a text in the status line.
	 *
	 * @param text (String) The text.
	 */
	public static void setStatus(String text) {
		zenlaVel.status.setText(text);
	}

	/**
	 * Changes the zoom of the screen and fits the window to it.
	 *
	 * @param zoom (int) Screen pixels per form unit.
	 */
	void setZoom(int zoom) {
		Preferences.setPref(PREF_ZOOM, zoom);
		screen.setZoom(zoom);
		pack();
	}

	/**
	 * A component under a title.
	 *
	 * @param title (String) The title.
	 * @param c (List) The component.
	 * @return (Panel) Both.
	 */
	private static Panel titled(String title, List c) {
		Panel p = new Panel(new BorderLayout());
		p.add("North", new Label(title));
		p.add("Center", c);
		return p;
	}
}
