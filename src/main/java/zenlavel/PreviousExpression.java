/*
 * Evaluates an expression that may refer to the bounds of a previous form object. Keywords that
 * Keywords maps to the PREV constants yield that object's edges or sizes, and any other word goes
 * to Expression. evaluate clears a flag that each such keyword sets, so isDependent reports
 * whether the last result used the previous object.
 */
package zenlavel;

public
class PreviousExpression extends Expression
{
	public	static final int	PREVLEFT = 100;
	public	static final int	PREVRIGHT = 101;
	public	static final int	PREVWIDTH = 102;
	public	static final int	PREVTOP = 103;
	public	static final int	PREVBOTTOM = 104;
	public	static final int	PREVHEIGHT = 105;

	FormObject	prev;
	boolean		isDependent = false;

	public
	PreviousExpression()
	{
	}

	public
	PreviousExpression(FormObject prev)
	{
		setPrevious(prev);
	}

	public
	PreviousExpression(PreviousExpression old)
	{
		super(old);
	}

	public
	int evaluate()
	{
		isDependent = false;

		return super.evaluate();
	}

	protected
	int evaluateString(String str)
	{
		int index = Keywords.get(this, str);

		if (index != -1)
		{
			isDependent = true;

			// Without a previous object each keyword gives 0 but still marks the result dependent.
			if (prev == null)
				return 0;
		}

		switch (index)
		{
			case PREVLEFT:
				return prev.x;

			case PREVRIGHT:
				return prev.x + prev.width;

			case PREVWIDTH:
				return prev.width;

			case PREVTOP:
				return prev.y;

			case PREVBOTTOM:
				return prev.y + prev.height;

			case PREVHEIGHT:
				return prev.height;

			default:
				return super.evaluateString(str);
		}
	}

	public
	boolean		isDependent()
	{
		return isDependent;
	}

	public
	void setPrevious(FormObject prev)
	{
		this.prev = prev;
	}
}
