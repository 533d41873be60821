package zenlavel;

/**
 * A width or height: an expression, or AUTO for the size the object needs.
 */
public class DimensionExpression extends PreviousExpression
{
	public static final int AUTO = 0;

	public DimensionExpression()
	{
	}

	public DimensionExpression(DimensionExpression old)
	{
		super(old);
	}

	public int evaluate()
	{
		// AUTO has no value; the object computes its size itself.
		if (isAuto())
		{
			isDependent = false;
			return value = 0;
		}
		return super.evaluate();
	}

	public boolean isAuto()
	{
		return exp != null && Keywords.get(this, exp.trim()) == AUTO;
	}

	public void setAuto()
	{
		setExpression(Keywords.get(this, AUTO));
	}
}
