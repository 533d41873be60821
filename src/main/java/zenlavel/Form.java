package zenlavel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

import zenlavel.control.List;
import zenlavel.control.PopupTrigger;

/**
 * A form of the project: its options, its title and the chain of its controls, linked through
 * prev and next in the order in which they are written.
 */
public class Form extends FormObject
{
	public static final int IFDEF = 7;
	public static final int IFNDEF = 8;
	public static final int ENDIF = 9;
	public static final int POPUPLIST = 10;
	public static final int FRAME = 11;
	public static final int NOFRAME = 12;
	public static final int MODAL = 13;
	public static final int SAVEBEHIND = 14;
	public static final int NOSAVEBEHIND = 15;
	public static final int MENUID = 16;
	public static final int DEFAULTBTNID = 17;
	public static final int BEGIN = 300;
	public static final int END = 301;
	public static final int TITLE = 302;
	public static final int HELPID = 303;

	public static String PROP_TITLE, PROP_IFDEF, PROP_IFNDEF;
	public static String PROP_FRAME, PROP_MODAL, PROP_SAVEBEHIND;
	public static String PROP_HELPID, PROP_MENUID, PROP_DEFAULTBTNID;
	public static String DEFAULT_TITLE;

	Project project;
	String title;
	boolean frame = true;
	boolean modal;
	boolean saveBehind;
	String defaultButton;
	String help;
	String menu;
	String ifdef;
	String ifndef;
	FormObject firstObject;
	FormObject lastObject;
	Font boldFont = Font.getFont(1);

	Editor editor;
	private Vector formListeners = new Vector();
	/** The POPUPLIST pairs of trigger and list IDs read since the last clearTriggers. */
	private Vector triggers = new Vector();

	/**
	 * For Alert, which sets itself up; an alert is always modal.
	 */
	protected Form()
	{
		modal = true;
	}

	/**
	 * A new empty form that covers the screen.
	 */
	public Form(Project project)
	{
		this.project = project;
		form = this;
		id = new IDExpression(String.valueOf(project.freeID(project.getForms())));
		title = DEFAULT_TITLE;
		setDimensions("0", "0", "160", "160");
	}

	/**
	 * Reads a FORM block; the FORM keyword has been read.
	 */
	public Form(Project project, StreamTokenizer st) throws IOException
	{
		this.project = project;
		form = this;
		ifdef = project.getIfDef();
		ifndef = project.getIfNDef();
		readID(st);
		readLocation(st);
		// The controls placed relative to the form need its size.
		evaluatePosition();
		parseOptions(st);
	}

	public void add(FormObject fo)
	{
		link(fo, lastObject);
	}

	public void addFormListener(FormListener l)
	{
		formListeners.addElement(l);
	}

	/**
	 * Links each popup trigger to the list that a POPUPLIST line read since the last call names.
	 */
	public void clearTriggers()
	{
		for (Enumeration e = triggers.elements(); e.hasMoreElements(); )
		{
			String[] pair = (String[])e.nextElement();
			FormObject trigger = findControl(pair[0]);
			FormObject list = findControl(pair[1]);

			if (trigger instanceof PopupTrigger && list instanceof List)
				((PopupTrigger)trigger).setList((List)list);
		}
		triggers.removeAllElements();
	}

	private FormObject findControl(String id)
	{
		for (FormObject fo = firstObject; fo != null; fo = fo.next())
			if (fo.id.getExpression().equalsIgnoreCase(id))
				return fo;
		return null;
	}

	private void fireStructureChanged()
	{
		for (Enumeration e = ((Vector)formListeners.clone()).elements(); e.hasMoreElements(); )
			((FormListener)e.nextElement()).formControlStructureChanged(this);
	}

	public FormObject getFirstObject()
	{
		return firstObject;
	}

	public FormObject getLastObject()
	{
		return lastObject;
	}

	/**
	 * The topmost visible control at x, y (relative to the form), or null.
	 */
	public FormObject getObjectAt(int x, int y)
	{
		FormObject found = null;

		for (FormObject fo = firstObject; fo != null; fo = fo.next())
			if (fo.isVisible() && fo.contains(x, y))
				found = fo;
		return found;
	}

	public void getPopupMenuItems(Vector v)
	{
		v.addElement("Paste");
	}

	/**
	 * A control that fo could be linked to: one of its horizontal and one of its vertical edges lie
	 * within joinAmount of the other's, side by side or one above the other, as transform links
	 * them.
	 */
	public FormObject getPossibleDependent(FormObject fo)
	{
		for (FormObject p = firstObject; p != null; p = p.next())
		{
			if (p == fo || !p.isVisible())
				continue;
			int side = closest(new int[] {fo.x - (p.x + p.width), fo.x - p.x,
				fo.x + fo.width - (p.x + p.width), fo.x + fo.width - p.x});
			int topSide = closest(new int[] {fo.y - (p.y + p.height), fo.y - p.y,
				fo.y + fo.height - (p.y + p.height), fo.y + fo.height - p.y});
			if (side != -1 && topSide != -1
				&& (((side == 0 || side == 3) && (topSide == 1 || topSide == 2))
					|| ((side == 1 || side == 2) && (topSide == 0 || topSide == 3))))
				return p;
		}
		return null;
	}

	/**
	 * The index of the smallest distance, the first one on a tie, or -1 if it is over joinAmount.
	 */
	private static int closest(int[] distances)
	{
		int best = 0;

		for (int i = 1; i < distances.length; i++)
			if (Math.abs(distances[i]) < Math.abs(distances[best]))
				best = i;
		return Math.abs(distances[best]) <= joinAmount ? best : -1;
	}

	public Project getProject()
	{
		return project;
	}

	public void getProperties(Properties props)
	{
		this.props = props;
		props.addProperty(PROP_TITLE, title);
		props.addProperty(PROP_ID, id.getExpression());
		props.addProperty(PROP_LEFT, xExp.getExpression());
		props.addProperty(PROP_TOP, yExp.getExpression());
		props.addProperty(PROP_WIDTH, widthExp.getExpression());
		props.addProperty(PROP_HEIGHT, heightExp.getExpression());
		props.addProperty(PROP_USABLE, boolStrings, usable ? 0 : 1);
		props.addProperty(PROP_FRAME, boolStrings, frame ? 0 : 1);
		props.addProperty(PROP_MODAL, boolStrings, modal ? 0 : 1);
		props.addProperty(PROP_SAVEBEHIND, boolStrings, saveBehind ? 0 : 1);
		props.addProperty(PROP_HELPID, help == null ? "" : help);
		props.addProperty(PROP_MENUID, menu == null ? "" : menu);
		props.addProperty(PROP_DEFAULTBTNID, defaultButton == null ? "" : defaultButton);
		props.addProperty(PROP_IFDEF, ifdef == null ? "" : ifdef);
		props.addProperty(PROP_IFNDEF, ifndef == null ? "" : ifndef);
	}

	/**
	 * Puts fo after the object after (first when after is null); fo may already be in the chain.
	 */
	public void insert(FormObject fo, FormObject after)
	{
		if (fo.prev() != null || fo == firstObject)
			unlink(fo);
		link(fo, after);
	}

	private void link(FormObject fo, FormObject after)
	{
		FormObject next = (after == null ? firstObject : after.next());

		// An object that was placed relative to after keeps its place.
		if (next != null && next.isDependent)
			next.disconnect(false);
		fo.form = this;
		if (after == null)
			firstObject = fo;
		fo.setPrev(after);
		if (next != null)
			next.setPrev(fo);
		else
		{
			fo.setNext(null);
			lastObject = fo;
		}
		fireStructureChanged();
	}

	public void paint(Graphics g)
	{
		int titleHeight = boldFont.getHeight() + 2;
		String text = (title == null ? "" : TextTools.unescape(title));

		g.setColor(Color.black);
		if (frame)
		{
			g.drawRect(x - 1, y - 1, width + 1, height + 1);
			if (modal)
				g.drawRect(x - 2, y - 2, width + 3, height + 3);
		}
		if (modal)
		{
			// A modal form's title is centred in a bar across the form.
			g.fillRect(x, y, width, titleHeight);
			g.setColor(Color.white);
			boldFont.drawString(g, text, x + (width - boldFont.stringWidth(text)) / 2, y + 1);
		}
		else if (text.length() > 0)
		{
			// Otherwise it sits on a tab at the left, over a line across the form.
			g.fillRect(x, y, boldFont.stringWidth(text) + 6, titleHeight);
			g.fillRect(x, y + titleHeight - 2, width, 2);
			g.setColor(Color.white);
			boldFont.drawString(g, text, x + 3, y + 1);
		}
		g.translate(x, y);
		for (FormObject fo = firstObject; fo != null; fo = fo.next())
		{
			if (fo.isVisible())
			{
				g.setColor(Color.black);
				fo.paint(g);
			}
		}
		g.translate(-x, -y);
		g.setColor(Color.black);
	}

	/**
	 * Reads one control after prev; with readType false the current token is its type word. A
	 * POPUPLIST line adds its pair for clearTriggers and gives prev back.
	 */
	public FormObject parseControl(StreamTokenizer st, FormObject prev, boolean readType) throws IOException
	{
		if (readType)
			st.nextToken();
		if (Keywords.get(this, st.sval) == POPUPLIST)
		{
			// "POPUPLIST ID trigger list", the ID word being optional.
			String trigger = readNormalString(st);
			if (Keywords.get(id, trigger) == IDExpression.ID)
				trigger = readNormalString(st);
			triggers.addElement(new String[] {trigger, readNormalString(st)});
			return prev;
		}
		st.pushBack();
		FormObject fo = FormObject.parseObject(this, prev, st);
		if (fo != null)
		{
			if (prev == null)
				firstObject = fo;
			if (prev == lastObject)
				lastObject = fo;
			fireStructureChanged();
		}
		return fo;
	}

	protected boolean parseOption(StreamTokenizer st) throws IOException
	{
		switch (Keywords.get(this, st.sval))
		{
			case FRAME:
				frame = true;
				break;
			case NOFRAME:
				frame = false;
				break;
			case MODAL:
				modal = true;
				break;
			case SAVEBEHIND:
				saveBehind = true;
				break;
			case NOSAVEBEHIND:
				saveBehind = false;
				break;
			case HELPID:
				help = readNormalString(st);
				break;
			case MENUID:
				menu = readNormalString(st);
				break;
			case DEFAULTBTNID:
				defaultButton = readNormalString(st);
				break;
			case BEGIN:
				parseBody(st);
				break;
			default:
				return super.parseOption(st);
		}
		return true;
	}

	/**
	 * Reads the title, the controls and the POPUPLIST lines up to END.
	 */
	private void parseBody(StreamTokenizer st) throws IOException
	{
		while (st.nextToken() != StreamTokenizer.TT_EOF)
		{
			if (st.ttype != StreamTokenizer.TT_WORD)
				continue;
			int keyword = Keywords.get(this, st.sval);
			if (keyword == END)
				break;
			else if (keyword == TITLE)
				title = readQuotedString(st);
			else
				parseControl(st, lastObject, false);
		}
		clearTriggers();
	}

	public boolean popupMenuItemSelected(String item)
	{
		if (!item.equals("Paste"))
			return false;
		try
		{
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
			String data = (String)t.getTransferData(DataFlavor.stringFlavor);
			// The click point, in screen pixels as processExternalInput takes it.
			editor.processExternalInput(data, editor.sx * editor.zoom, editor.sy * editor.zoom);
		}
		catch (Exception e)
		{
			// Nothing that is text on the clipboard: nothing is pasted.
		}
		return true;
	}

	/**
	 * Takes fo out of the chain; fo keeps its own next, which callers select afterwards.
	 */
	public void remove(FormObject fo)
	{
		setDirty(fo.getBounds());
		unlink(fo);
		fireStructureChanged();
	}

	public void removeFormListener(FormListener l)
	{
		formListeners.removeElement(l);
	}

	public void repaint()
	{
		if (editor != null && editor.form == this)
			editor.screen.repaint();
	}

	/**
	 * Selects fo in the editor showing this form.
	 */
	public void requestFocus(FormObject fo)
	{
		if (editor != null && editor.form == this)
			editor.setSelected(fo);
	}

	public void setAllDirty()
	{
		setDirty(-2, -2, width + 5, height + 5);
	}

	public void setDirty(int x, int y, int width, int height)
	{
		setDirty(new Rectangle(x, y, width, height));
	}

	/**
	 * Adds r, relative to the form, to the area that the editor showing this form redraws.
	 */
	public void setDirty(Rectangle r)
	{
		if (editor != null && editor.form == this)
			editor.setDirty(r);
	}

	public void setEditor(Editor editor)
	{
		this.editor = editor;
	}

	/**
	 * Makes fo the last object; the objects after it leave the chain.
	 */
	public void setLast(FormObject fo)
	{
		lastObject = fo;
		if (fo == null)
			firstObject = null;
		else
			fo.setNext(null);
		fireStructureChanged();
	}

	public boolean setProperty(String key, String value, int index)
	{
		if (key == PROP_TITLE)
			title = value;
		else if (key == PROP_IFDEF)
			ifdef = value;
		else if (key == PROP_IFNDEF)
			ifndef = value;
		else if (key == PROP_HELPID)
			help = value.length() == 0 ? null : value;
		else if (key == PROP_MENUID)
			menu = value.length() == 0 ? null : value;
		else if (key == PROP_DEFAULTBTNID)
			defaultButton = value.length() == 0 ? null : value;
		else if (key == PROP_FRAME)
			frame = (index == 0);
		else if (key == PROP_MODAL)
			modal = (index == 0);
		else if (key == PROP_SAVEBEHIND)
			saveBehind = (index == 0);
		else if (!super.setProperty(key, value, index))
			return false;
		// The controls placed relative to the form follow a new size.
		for (FormObject fo = firstObject; fo != null; fo = fo.next())
			fo.evaluatePosition();
		setAllDirty();
		project.titleChanged(this);
		return true;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(getDisplayName());

		sb.append(" \"").append(title == null ? "" : title).append('"');
		if (!id.isAutoID())
			sb.append(" - ").append(id);
		return sb.toString();
	}

	/**
	 * Takes fo out of the chain; the object after it keeps its place.
	 */
	private void unlink(FormObject fo)
	{
		FormObject prev = fo.prev();
		FormObject next = fo.next();

		if (next != null && next.isDependent)
			next.disconnect(false);
		if (fo == firstObject)
			firstObject = next;
		if (fo == lastObject)
			lastObject = prev;
		if (next != null)
			next.setPrev(prev);
		else if (prev != null)
			prev.setNext(null);
	}

	public void write(PrintStream out)
	{
		Keywords.setDefault(this);
		String condition = null;
		if (ifdef != null && ifdef.length() > 0)
			condition = Keywords.get(IFDEF) + " " + ifdef;
		else if (ifndef != null && ifndef.length() > 0)
			condition = Keywords.get(IFNDEF) + " " + ifndef;
		if (condition != null)
			out.println(condition);
		StringBuffer sb = new StringBuffer(Keywords.get(NAME));
		sb.append(id.toOutputString());
		sb.append(' ').append(Keywords.get(AT)).append(" (").append(xExp).append(' ').append(yExp)
			.append(' ').append(widthExp).append(' ').append(heightExp).append(')');
		if (!frame)
			sb.append(' ').append(Keywords.get(NOFRAME));
		if (usable)
			sb.append(' ').append(Keywords.get(USABLE));
		if (modal)
			sb.append(' ').append(Keywords.get(MODAL));
		if (saveBehind)
			sb.append(' ').append(Keywords.get(SAVEBEHIND));
		if (help != null)
			sb.append(' ').append(Keywords.get(HELPID)).append(' ').append(help);
		if (menu != null)
			sb.append(' ').append(Keywords.get(MENUID)).append(' ').append(menu);
		if (defaultButton != null)
			sb.append(' ').append(Keywords.get(DEFAULTBTNID)).append(' ').append(defaultButton);
		out.println(sb.toString());
		out.println(Keywords.get(this, BEGIN));
		if (title != null)
			out.println("  " + Keywords.get(this, TITLE) + " " + TextTools.quote(title));
		for (FormObject fo = firstObject; fo != null; fo = fo.next())
		{
			out.print("  ");
			fo.write(out);
		}
		out.println(Keywords.get(this, END));
		if (condition != null)
			out.println(Keywords.get(this, ENDIF));
		out.println();
	}
}
