package zenlavel;

/**
 * Represents an expression or integer that can be obtained,
 * modified, or set by object for the whole program.
 */
public class Expression {
	/**
	 * A null exp means the Expression is absolute and value alone holds it. Otherwise value caches
	 * the last evaluation of exp.
	 */
	String exp;
	int value;
	/**
	 * This is reused by every static evaluate call, so each call overwrites the previous result.
	 */
	private static Expression instance;

	/**
	 * Creates a blank expression.  The expression is null and the value is zero.
	 */
	public Expression() {
	}

	/**
	 * Creates a new absolute integer expression without an expression.
	 *
	 * @param value (int) The integer value to be set to.
	 */
	public Expression(int value) {
		setValue(value);
	}

	/**
	 * Creates a new expression given from the string.
	 *
	 * @param exp (String) A string representing the expression to be given to this expression.
	 */
	public Expression(String exp) {
		setExpression(exp);
	}

	/**
	 * Creates an expression that resembles the same as the one specified.
	 *
	 * @param e (Expression) An expression that this expression should have the same value and expression
	 * of.
	 */
	public Expression(Expression e) {
		// An absolute source passes its value as a decimal string, which evaluate turns back into
		// an absolute value.
		setExpression(e.getExpression());
	}

	/**
	 * Evaluates the current expression.  A plain number makes the expression absolute;
	 * anything else is handed to the recursive parser.
	 *
	 * @return (int) The number that is now representative of the Expression.
	 */
	public int evaluate() {
		if (exp == null) {
			return value;
		} else if (exp.length() == 0) {
			value = 0;
			return 0;
		}
		try {
			// A plain integer collapses to an absolute value, so "007" reads back as "7".
			value = Integer.parseInt(exp);
			exp = null;
			return value;
		} catch (NumberFormatException e) {
			// An unknown constant throws IllegalArgumentException out of this method, leaving
			// value unchanged.
			return value = evaluate(exp.toCharArray(), 0, exp.length());
		}
	}

	/**
	 * Evaluates the given expression using a shared static instance.
	 *
	 * @param exp (String) The String to be evaluated by the parser.
	 * @return (int) An integer representing the parsed expression, or the number value, whichever may be.
	 */
	public static int evaluate(String exp) {
		if (instance == null) {
			instance = new Expression(exp);
		} else {
			instance.setExpression(exp);
		}
		return instance.getValue();
	}

	/**
	 * Recursive evaluation of the expression to parse, breaking up the expression into substrings to evaluate them.
	 * The method only recognizes the most basic of expressions in algebra.
	 *
	 * @param exp (char[]) A char array to be evaluated.
	 * @param offset (int) The starting character index to evaluate from the expression;
	 * this is used for recursive calling.
	 * @param length (int) The index after the last character to evaluate.
	 * This is used for recursive calling.
	 * @return (int) An integer representing the expression within the specifed bounds
	 * of the character array.
	 */
	private int evaluate(char[] exp, int offset, int length) {
		// An empty side returns 0, so a sign inside parentheses works: "(-3)" evaluates as 0 - 3.
		if (length == offset) {
			return 0;
		}
		int i;
		boolean isNumber = true;
		int parens = 0;
		// The outer parentheses are dropped only when the first one closes at the end: the loop
		// stops after the one that closes it, so "(1+2)*(3+4)" keeps them.
		for (i = offset; i < length && (i == offset || parens > 0); i++) {
			parens += exp[i] == '(' ? 1 : exp[i] == ')' ? -1 : 0;
		}
		if (exp[length - 1] == ')' && exp[offset] == '(' && i == length) {
			offset++;
			length--;
			if (length == offset) {
				return 0;
			}
		}
		parens = 0;
		// The scan runs right to left and splits at the first '+' or '-' outside parentheses, so
		// equal operators group from the left: "8-2-1" is (8-2)-1 = 5. Without one it splits at
		// the first '*' or '/', which so bind tighter: "2+3*4" is 14.
		int product = -1;
		for (i = length - 1; i >= offset; i--) {
			if (exp[i] == ')') {
				parens++;
			} else if (exp[i] == '(') {
				parens--;
			} else if (parens == 0) {
				if (exp[i] == '+') {
					return evaluate(exp, offset, i) + evaluate(exp, i + 1, length);
				} else if (exp[i] == '-') {
					return evaluate(exp, offset, i) - evaluate(exp, i + 1, length);
				}
				else if ((exp[i] == '*' || exp[i] == '/') && product == -1) {
					product = i;
				}
			}
			// Anything outside '0' to '9', spaces included, makes the text a constant name.
			if (exp[i] < '0' || exp[i] > '9') {
				isNumber = false;
			}
		}
		if (product != -1) {
			if (exp[product] == '*') {
				return evaluate(exp, offset, product) * evaluate(exp, product + 1, length);
			} else {
				// Integer division truncates, and a zero divisor throws ArithmeticException.
				return evaluate(exp, offset, product) / evaluate(exp, product + 1, length);
			}
		}
		String str = new String(exp, offset, length - offset);
		if (isNumber) {												// element is a number, parse and return it
			return Integer.parseInt(str);
		} else {														// not a number, constant, or has mixed type
			return evaluateString(str);
		}
	}

	/**
	 * Names are looked up as constants of the current project; unknown names throw.
	 */
	protected int evaluateString(String exp) {
		Project project = Project.getProject();
		if (project.hasConstant(exp)) {
			return project.getConstant(exp);
		} else {
			throw new IllegalArgumentException("Error parsing expression: \"" + exp + '"');
		}
	}

	/**
	 * Gets the current expression this Expression wraps.
	 *
	 * @return (String) A string representing the expression.
	 */
	public String getExpression() {
		if (exp == null) {
			return String.valueOf(value);
		} else {
			return exp;
		}
	}

	/**
	 * Gets the current value this Expression wraps.
	 *
	 * @return (int) The current valued of the Expression.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Gets whether or not this Expression is has a set value.  Basically, if there is no expression,
	 * then this Expression has an absolute value.
	 *
	 * @return (boolean) If <code>true</code> then there is no expression for this Expression, if
	 * <code>false</code>, then the expression is not null, and a value should be deducted from it with the Parser.
	 */
	public boolean isAbsolute() {
		return exp == null;
	}

	/**
	 * Gets whether or not the expression that this Expression holds is blank.
	 *
	 * @return (boolean) If <code>false</code>, the expression is not blank; if
	 * <code>true</code>, the expression is blank.  Current expression must not be null (absolute),
	 * in order to know that the expression is blank.
	 */
	public boolean isEmpty() {
		// An absolute Expression is never empty.
		return exp == null ? false : exp.length() == 0;
	}

	/**
	 * Modifies this Expression's expression by the number specified.  This is used
	 * for auto-modifying expressions.  The number is preferably merged into the last
	 * numeric term, then into the first one, and otherwise appended to the expression.
	 *
	 * @param d (int) The value to modify this expression by.
	 * @return (int) Zero if nothing was changed or the first term was modified, the new value of the
	 * last term if that one was modified, or <code>d</code> if it was appended.
	 */
	public int modifyExpression(int d) {
		if (d == 0) {
			return 0;
		}
		// value is adjusted directly. exp is patched below to match without being evaluated again.
		value += d;
		if (exp == null) {
			return 0;
		}
		int index;
		boolean plus = false;
		boolean minus = false;
		// A numeric last term after '+' absorbs d. "W+4" with d 3 gives "W+7" and returns 7. With
		// d -4 the term is dropped and 0 is returned. With d -6 it becomes "W-2".
		if ((index = exp.lastIndexOf('+')) != -1) {
			plus = true;
			try {
				int i = Integer.parseInt(exp.substring(index + 1)) + d;
				if (i < 0) {
					exp = exp.substring(0, index) + i;
				} else if (i == 0) {
					exp = exp.substring(0, index);
				} else {
					exp = exp.substring(0, index) + "+" + i;
				}
				return i;
			} catch (NumberFormatException e) {}
		}
		if ((index = exp.lastIndexOf('-')) != -1) {
			minus = true;
			try {
				// The substring keeps the '-' so the term parses negative: "W-5" with d 2 gives
				// "W-3".
				int i = Integer.parseInt(exp.substring(index)) + d;
				if (i < 0) {
					exp = exp.substring(0, index) + i;
				} else if (i == 0) {
					exp = exp.substring(0, index);
				} else {
					exp = exp.substring(0, index) + "+" + i;
				}
				return i;
			} catch (NumberFormatException e) {}
		}
		// Otherwise a numeric first term absorbs d: "4+W" with d 2 gives "6+W".
		if (plus) {
			index = exp.indexOf('+');
			try {
				int i = Integer.parseInt(exp.substring(0, index)) + d;
				if (i == 0) {
					exp = exp.substring(index + 1);
				} else {
					exp = "" + i + exp.substring(index);
				}
				return 0;
			} catch (NumberFormatException e) {}
		}
		if (minus) {
			index = exp.indexOf('-');
			try {
				int i = Integer.parseInt(exp.substring(0, index)) + d;
				if (i == 0) {
					// The minus stays: "5-W" with d -5 gives "-W".
					exp = exp.substring(index);
				} else {
					exp = "" + i + exp.substring(index);
				}
				return 0;
			} catch (NumberFormatException e) {}
		}
		// With no numeric term to adjust, d is appended with its sign: "W" with d -3 gives "W-3".
		if (d > 0) {
			exp += "+" + d;
		} else if (d < 0) {
			exp += d;
		}
		return d;
	}

	/**
	 * Sets the expression of this Expression to the string given.
	 *
	 * @param exp (String) The string to give to the expression of this Expression.
	 */
	public void setExpression(String exp) {
		this.exp = exp;
		evaluate();
	}

	/**
	 * Sets this expression to have an absolute value, with the expression
	 * field equal to <code>null</code>.
	 *
	 * @param value (int) The value to set this Expression to.
	 */
	public void setValue(int value) {
		exp = null;
		this.value = value;
		evaluate();
	}

	/**
	 * Gets the expression held by this object.
	 *
	 * @return (String) The current expression for this Expression.  If the expression is
	 * absolute then the current value will be returned.
	 */
	public String toString() {
		return getExpression();
	}
}
