package zenlavel;

/**
 * A left or top position: a plain expression (alignment 1), CENTER (2, centred on the form), or
 * CENTER@, BOTTOM@ or RIGHT@ followed by an expression (3, 4, 5).
 */
public class LocationExpression extends PreviousExpression
{
	public LocationExpression()
	{
	}

	public LocationExpression(LocationExpression old)
	{
		super(old);
	}

	/**
	 * The alignment read from the expression text; its value is what follows the prefix.
	 */
	public int evaluate()
	{
		int alignment = getAlignment();

		if (alignment == 1)
			return super.evaluate();
		if (alignment == 2)
		{
			isDependent = false;
			return value = 0;
		}
		// The prefix is put aside while the rest is evaluated, and then put back.
		String full = exp;
		exp = exp.substring(exp.indexOf('@') + 1);
		try
		{
			return super.evaluate();
		}
		finally
		{
			exp = full;
		}
	}

	public int getAlignment()
	{
		if (exp == null)
			return 1;
		if (Keywords.get(this, exp.trim()) == 2)
			return 2;
		int at = exp.indexOf('@');
		if (at != -1)
		{
			int alignment = Keywords.get(this, exp.substring(0, at + 1));
			if (alignment >= 3 && alignment <= 5)
				return alignment;
		}
		return 1;
	}

	public boolean isBottomAligned()
	{
		return getAlignment() == 4;
	}

	public boolean isCenterAligned()
	{
		int alignment = getAlignment();

		return alignment == 2 || alignment == 3;
	}

	public boolean isRightAligned()
	{
		return getAlignment() == 5;
	}
}
