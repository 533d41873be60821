package zenlavel;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

/**
 * A resource of the project file: it has an ID, reads itself from a tokenizer and writes itself
 * back in PilRC syntax.
 */
public abstract class Resource
{
	protected IDExpression id = new IDExpression("AUTOID");

	private ChangeListeners listeners = new ChangeListeners();

	public void addChangeListener(ChangeListener l)
	{
		listeners.add(l);
	}

	public void fireObjectChanged(int change)
	{
		listeners.fireObjectChanged(this, change);
	}

	public String getID()
	{
		return id.getExpression();
	}

	public abstract void parse(StreamTokenizer st) throws IOException;

	/**
	 * The ID expression that follows, with its case kept.
	 */
	public String parseID(StreamTokenizer st) throws IOException
	{
		return readNormalString(st);
	}

	/**
	 * Reads "ID expr" or "AUTOID" into id. Anything else is pushed back and gives an automatic ID.
	 */
	protected void readID(StreamTokenizer st) throws IOException
	{
		st.nextToken();
		int keyword = (st.sval == null ? -1 : Keywords.get(id, st.sval));

		if (keyword == IDExpression.ID)
			id = new IDExpression(readNormalString(st));
		else
		{
			if (keyword != IDExpression.AUTOID)
				st.pushBack();
			id = new IDExpression("AUTOID");
		}
	}

	/**
	 * The next token with its letter case kept.
	 */
	protected static String readNormalString(StreamTokenizer st) throws IOException
	{
		st.lowerCaseMode(false);
		st.nextToken();
		st.lowerCaseMode(true);
		return st.sval;
	}

	/**
	 * The text between the quotes of the next "..." string exactly as written, or null with the
	 * token pushed back when the next token is no quoted string. The tokenizer must have the
	 * syntax of setSyntax, to which it is set back.
	 */
	protected String readQuotedString(StreamTokenizer st) throws IOException
	{
		st.ordinaryChar('"');
		st.nextToken();
		if (st.ttype != '"')
		{
			st.pushBack();
			setSyntax(st);
			return null;
		}
		// Every character but the quote now belongs to a word, so spaces and case stay as they
		// are; a quote after an odd number of backslashes is part of the text.
		st.ordinaryChars(0x00, 0xFF);
		st.wordChars(0x00, 0xFF);
		st.ordinaryChar('"');
		st.lowerCaseMode(false);
		StringBuffer sb = new StringBuffer();
		while (st.nextToken() != StreamTokenizer.TT_EOF)
		{
			if (st.ttype == StreamTokenizer.TT_WORD)
				sb.append(st.sval);
			else
			{
				int slashes = 0;
				for (int i = sb.length() - 1; i >= 0 && sb.charAt(i) == '\\'; i--)
					slashes++;
				if (slashes % 2 == 0)
					break;
				sb.append('"');
			}
		}
		st.lowerCaseMode(true);
		setSyntax(st);
		return sb.toString();
	}

	public void removeChangeListener(ChangeListener l)
	{
		listeners.remove(l);
	}

	/**
	 * The syntax in which resource text is read: words split at white space, '/' starts comments,
	 * and words come lower-cased.
	 */
	public static void setSyntax(StreamTokenizer st)
	{
		st.resetSyntax();
		st.whitespaceChars(0x00, 0x20);
		st.wordChars(0x21, 0xFF);
		st.ordinaryChar('/');
		st.slashSlashComments(true);
		st.lowerCaseMode(true);
	}

	public abstract void write(PrintStream out);
}
