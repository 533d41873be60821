package zenlavel;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;

/**
 * Edits one Bitmap: its file for each depth, 16 colours, colour table, compression and
 * transparency, with a preview of the image the Color Depth preference picks.  Every edit marks
 * the project changed.
 */
public class BitmapFrame extends Frame implements ActionListener, ItemListener, FocusListener, ChangeListener {
	/** Names of the compression choices, in the order of Bitmap.NOCOMPRESS, COMPRESS, FORCECOMPRESS. */
	static final String[] COMPRESSIONS = {"No Compression", "Compress", "Force Compress"};
	/** Screen pixels per bitmap pixel in the preview. */
	static final int SCALE = 2;

	Bitmap bitmap;
	TextField[] fileFields = new TextField[4];
	Button[] fileButtons = new Button[4];
	Checkbox color16;
	Checkbox colorTable;
	Choice compression;
	TextField transparent;
	Canvas preview;
	/** The image shown, valid while imageLoaded. */
	Image image;
	boolean imageLoaded;

	/**
	 * Creates the frame for a bitmap; it follows the bitmap's changes.
	 *
	 * @param bitmap (Bitmap) The bitmap to edit.
	 */
	public BitmapFrame(Bitmap bitmap) {
		super(ZenlaVel.bitmapLabel(bitmap));
		this.bitmap = bitmap;

		Panel p = new Panel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < 4; i++) {
			c.gridy = i;
			c.gridx = 0;
			p.add(new Label(ZenlaVel.DEPTH_NAMES[i]), c);
			fileFields[i] = new TextField(20);
			fileFields[i].addActionListener(this);
			fileFields[i].addFocusListener(this);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			p.add(fileFields[i], c);
			fileButtons[i] = new Button("...");
			fileButtons[i].addActionListener(this);
			c.gridx = 2;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			p.add(fileButtons[i], c);
		}
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 2;
		color16 = new Checkbox("16 Colour (not grey)");
		color16.addItemListener(this);
		p.add(color16, c);
		c.gridy = 5;
		colorTable = new Checkbox("Colour Table");
		colorTable.addItemListener(this);
		p.add(colorTable, c);
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 1;
		p.add(new Label("Compression"), c);
		compression = new Choice();
		for (int i = 0; i < COMPRESSIONS.length; i++) {
			compression.add(COMPRESSIONS[i]);
		}
		compression.addItemListener(this);
		c.gridx = 1;
		c.gridwidth = 2;
		p.add(compression, c);
		c.gridx = 0;
		c.gridy = 7;
		c.gridwidth = 1;
		p.add(new Label("Transparent"), c);
		transparent = new TextField(12);
		transparent.addActionListener(this);
		transparent.addFocusListener(this);
		c.gridx = 1;
		c.gridwidth = 2;
		p.add(transparent, c);
		add("North", p);

		preview = new Canvas() {
			public Dimension getPreferredSize() {
				return new Dimension(Screen.SIZE * SCALE + 8, Screen.SIZE * SCALE + 8);
			}

			public void paint(Graphics g) {
				if (!imageLoaded) {
					image = BitmapFrame.this.bitmap.getImage();
					imageLoaded = true;
				}
				if (image != null) {
					int w = image.getWidth(this);
					int h = image.getHeight(this);
					if (w > 0 && h > 0) {
						g.drawImage(image, 4, 4, w * SCALE, h * SCALE, this);
					}
				}
			}
		};
		add("Center", preview);

		showValues();
		bitmap.addChangeListener(this);
		if (!Preferences.registerFrame("Bitmap", this)) {
			pack();
		}
	}

	/**
	 * Handles Enter in the text fields and the "..." buttons.
	 *
	 * @param e (ActionEvent) The event.
	 */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 4; i++) {
			if (e.getSource() == fileButtons[i]) {
				chooseFile(i);
				return;
			}
		}
		apply(e.getSource());
	}

	/**
	 * Hands the text of a file or transparency field to the bitmap, when it changed.
	 *
	 * @param source (Object) The text field.
	 */
	void apply(Object source) {
		for (int i = 0; i < 4; i++) {
			if (source == fileFields[i]) {
				String name = fileFields[i].getText();
				if (!name.equals(fileName(i))) {
					bitmap.setFile(i, name);
					changed();
				}
				return;
			}
		}
		if (source == transparent) {
			String text = transparent.getText().trim();
			// The text shown already is the current value, which changes nothing.
			if (!text.equals(bitmap.getTransparentString())) {
				if (bitmap.setTransparentString(text)) {
					changed();
				}
				transparent.setText(bitmap.getTransparentString());
			}
		}
	}

	/**
	 * Marks the project changed.
	 */
	private void changed() {
		bitmap.project.setDirty(true);
	}

	/**
	 * Lets the user choose the file for a depth; it is stored relative to the project.
	 *
	 * @param depth (int) The depth, 0 to 3.
	 */
	void chooseFile(int depth) {
		FileDialog fd = new FileDialog(this, ZenlaVel.DEPTH_NAMES[depth], FileDialog.LOAD);
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String lowerName = name.toLowerCase();
				return lowerName.endsWith(".bmp") || lowerName.endsWith(".pbm");
			}
		});
		if (!fileName(depth).equals("")) {
			File f = bitmap.getFile(depth).getAbsoluteFile();
			fd.setDirectory(f.getParent());
			fd.setFile(f.getName());
		} else if (bitmap.project.getFile() != null) {
			fd.setDirectory(bitmap.project.getFile().getAbsoluteFile().getParent());
		}
		fd.setVisible(true);
		if (fd.getFile() == null) {
			return;
		}
		String name = bitmap.project.convertToRelativeFilename(new File(fd.getDirectory(), fd.getFile()).getPath());
		fileFields[depth].setText(name);
		bitmap.setFile(depth, name);
		changed();
	}

	/**
	 * Closes the frame for good; it stops following the bitmap.
	 */
	public void close() {
		bitmap.removeChangeListener(this);
		// Preferences shows its visible windows again whenever one is activated.
		Preferences.hide(this);
		dispose();
	}

	/**
	 * The file name of a depth as the field shows it.
	 *
	 * @param depth (int) The depth, 0 to 3.
	 * @return (String) The name, "" for none.
	 */
	private String fileName(int depth) {
		return bitmap.files[depth] == null ? "" : bitmap.files[depth];
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Leaving a text field hands its text to the bitmap.
	 *
	 * @param e (FocusEvent) The event.
	 */
	public void focusLost(FocusEvent e) {
		apply(e.getSource());
	}

	/**
	 * Shows the image again, e.g. after Color Depth changed.
	 */
	public void imageChanged() {
		imageLoaded = false;
		image = null;
		preview.repaint();
	}

	/**
	 * Handles the check boxes and the compression choice.
	 *
	 * @param e (ItemEvent) The event.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == color16) {
			bitmap.setColor16(color16.getState());
		} else if (e.getSource() == colorTable) {
			bitmap.setColorTable(colorTable.getState());
		} else if (e.getSource() == compression) {
			bitmap.setCompression(compression.getSelectedIndex());
		}
		changed();
	}

	/**
	 * Follows the bitmap: a new image, or file names made relative to a new project folder.
	 *
	 * @param source (Object) The bitmap.
	 * @param change (int) Bitmap.IMAGE_CHANGED or Bitmap.PARENT_DIR_CHANGED.
	 * @param info (Object) Not used.
	 */
	public void objectChanged(Object source, int change, Object info) {
		if (change == Bitmap.PARENT_DIR_CHANGED) {
			showValues();
		}
		imageChanged();
	}

	/**
	 * Shows the bitmap's values in the fields.
	 */
	void showValues() {
		for (int i = 0; i < 4; i++) {
			fileFields[i].setText(fileName(i));
		}
		color16.setState(bitmap.color16);
		colorTable.setState(bitmap.useColorTable());
		compression.select(bitmap.getCompression());
		transparent.setText(bitmap.getTransparentString());
	}
}
