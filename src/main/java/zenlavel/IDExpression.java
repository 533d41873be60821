package zenlavel;

/**
 * The ID of a resource: an expression, or AUTOID when the resource compiler picks the number.
 */
public class IDExpression extends Expression
{
	public static final int ID = 0;
	public static final int AUTOID = 1;

	public IDExpression(String exp)
	{
		super(exp);
	}

	public int evaluate()
	{
		// AUTOID has no value of its own.
		if (isAutoID())
			return value = 0;
		return super.evaluate();
	}

	public boolean isAutoID()
	{
		return exp != null && Keywords.get(this, exp) == AUTOID;
	}

	/**
	 * The text that follows the resource keyword: " ID 1000", " ID MainForm" or " AUTOID".
	 */
	public String toOutputString()
	{
		if (isAutoID())
			return " " + Keywords.get(this, AUTOID);
		return " " + Keywords.get(this, ID) + " " + getExpression();
	}
}
