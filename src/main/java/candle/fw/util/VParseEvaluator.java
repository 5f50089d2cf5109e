/*
 * Reads an expression in two passes: tokenize splits the text into Tokens, then evaluate walks
 * them by recursive descent, one method per precedence level from sequence down to primary. The
 * descent shares the token array, the index of the current token, a skip flag and a table of
 * assigned names, and evaluate resets all four before each run, after setExpression has set the
 * text. While skip is set, a branch is still parsed but its references are not looked up, its
 * functions are not executed and its assignments are not stored; this is how && || and ?: avoid
 * the work of the side not taken. Names assigned with "=" are seen by later references of the same
 * run before the pool is asked.
 */
package candle.fw.util;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.PropertyContextPool;

import com.objectspace.jgl.Array;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and evaluates the expressions of links and property assignments, such as
 * "$-1020$ == 'abc' && $count$ > 2". A reference ($id$, #attribute, #'table.attribute'
 * or a bare name) is the value of that property in the pool; a function is called
 * through the evaluator of the FunctorMgr's functor of that name. The operators,
 * lowest precedence first: ; = ?: || && | ^ & == != < > <= >= IN << >>
 * + - * / % ** and the unary NOT and -; the words AND OR EQ NE LT LE GT GE stand for
 * && || == != < <= > >=. A parenthesized list "(a, b)" is a Vector.
 */
public class VParseEvaluator
{
/**
 * A term of the expression: its type (VPYaccClass) and where it stands.
 */
	public static class Token
	{
		/**
		 * The offset and length are character positions in the expression; text(token) cuts the
		 * token's text out by them, and errors report the offset.
		 */
		public int type;
		public int offset;
		public int length;

		Token(int type, int offset, int length)
		{
			this.type = type;
			this.offset = offset;
			this.length = length;
		}
	}

	/**
	 * The tokenizer takes the first entry that matches, so each two-character operator comes
	 * before its one-character prefix: "<=" is one token, not "<" then "=".
	 */
	private static final String[] OPERATORS = { "**", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||",
		"=", ";", "?", ":", "+", "-", "*", "/", ",", "%", "^", "|", "&", "<", ">" };
	private static final String[] WORDS = { "NOT", "IN", "AND", "OR", "EQ", "NE", "LT", "LE", "GT", "GE" };
	/**
	 * Parallel to WORDS by index: a word, in any case, is read as the symbol at the same index, so
	 * "and" becomes "&&"; NOT and IN stand for themselves.
	 */
	private static final String[] WORD_OPERATORS = { "NOT", "IN", "&&", "||", "==", "!=", "<", "<=", ">", ">=" };
	/**
	 * One entry per level of binary(), lowest precedence first; each is padded with spaces so a
	 * lookup of " op " matches only whole operators, and "<" does not match inside "<<".
	 */
	private static final String[] LEVELS = { " || ", " && ", " | ", " ^ ", " & ", " == != ",
		" < > <= >= IN ", " << >> ", " + - ", " * / % " };

	private PropertyContextPool pool;
	private FunctorMgr functors;
	private String expression = "";
	private Array tokens;
	private int next;
	/**
	 * Set while parsing a branch whose value is discarded.
	 */
	private boolean skip;
	/**
	 * Values set by "name = value" during one evaluate, by reference name.
	 */
	private Hashtable assigned;

/**
 * @param pool the properties that references name, or null.
 * @param functors the functions that calls name, or null.
 */
	public VParseEvaluator(PropertyContextPool pool, FunctorMgr functors)
	{
		this.pool = pool;
		this.functors = functors;
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

/**
 * @return the Tokens of the expression.
 * @exception ParserErrorException for an unterminated string or reference, or a character no term has.
 */
	public Array tokenize() throws ParserErrorException
	{
		Array list = new Array();
		int length = expression.length();
		int i = 0;
		while (i < length)
		{
			char c = expression.charAt(i);
			int start = i;
			int type;
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '$')
			{
				// indexOf gives -1 when no closing "$" follows, so i becomes 0, which can't be a
				// real end.
				i = expression.indexOf('$', i + 1) + 1;
				if (i == 0)
					throw new ParserErrorException("Unterminated reference", start);
				type = VPYaccClass.REFERENCE;
			}
			else if (c == '#')
			{
				i = (i + 1 < length && expression.charAt(i + 1) == '\'') ? endOfString(i + 1) : endOfName(i + 1);
				type = VPYaccClass.REFERENCE;
			}
			else if (c == '\'' || c == '"')
			{
				i = endOfString(i);
				type = VPYaccClass.STRING;
			}
			else if (Character.isDigit(c))
			{
				// Digits and dots make one token, so "1.2.3" is taken here and rejected later in
				// primary as a bad number.
				while (i < length && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.'))
					i++;
				type = VPYaccClass.NUMBER;
			}
			else if (Character.isLetter(c) || c == '_')
			{
				i = endOfName(i);
				int after = i;
				while (after < length && Character.isWhitespace(expression.charAt(after)))
					after++;
				// Operator words win over names, and a name is a function only if "(" follows
				// after any spaces: "max (a)" is a FUNCTION, "max" alone a REFERENCE.
				if (word(expression.substring(start, i)) >= 0)
					type = VPYaccClass.OPERATOR;
				else if (after < length && expression.charAt(after) == '(')
					type = VPYaccClass.FUNCTION;
				else
					type = VPYaccClass.REFERENCE;
			}
			else if (c == '(' || c == ')')
			{
				i++;
				type = (c == '(') ? VPYaccClass.OPEN : VPYaccClass.CLOSE;
			}
			else
			{
				// The loop ends at the first match, since i then no longer equals start.
				for (int k = 0; k < OPERATORS.length && i == start; k++)
					if (expression.startsWith(OPERATORS[k], i))
						i += OPERATORS[k].length();
				if (i == start)
					throw new ParserErrorException("Unexpected character " + c, start);
				type = VPYaccClass.OPERATOR;
			}
			list.add(new Token(type, start, i - start));
		}
		return list;
	}

/**
 * @return the value of the expression.
 * @exception ParserErrorException if the expression is malformed, names an unknown
 *            function or applies an operator to values it does not take.
 */
	public Object evaluate() throws ParserErrorException
	{
		tokens = tokenize();
		next = 0;
		skip = false;
		assigned = new Hashtable();
		Object value = sequence();
		// Tokens left over mean the text held more than one expression: in "1 2" the "2" is
		// reported at offset 2.
		if (next < tokens.size())
			throw unexpected();
		return value;
	}

/**
 * Compares two values with == != < > <= >= (or EQ NE LT GT LE GE): as numbers
 * when both are numbers, else as texts (null as "").
 */
	public static boolean compare(Object a, String op, Object b)
	{
		int w = word(op);
		if (w >= 0)
			op = WORD_OPERATORS[w];
		Number x = number(a);
		Number y = number(b);
		// Strings that parse as numbers compare as numbers: "10" > "9" is true here, while as
		// texts it would be false.
		int order = (x != null && y != null) ? Double.compare(x.doubleValue(), y.doubleValue())
			: string(a).compareTo(string(b));
		if (op.equals("=="))
			return order == 0;
		if (op.equals("!="))
			return order != 0;
		if (op.equals("<"))
			return order < 0;
		if (op.equals("<="))
			return order <= 0;
		if (op.equals(">"))
			return order > 0;
		return order >= 0;
	}

	private Object sequence() throws ParserErrorException
	{
		Object value = assignment();
		// The value of the last part is returned, and earlier assignments carry over: "x = 2; x *
		// 3" gives 6.
		while (operator(" ; ") != null)
			value = assignment();
		return value;
	}

	private Object assignment() throws ParserErrorException
	{
		// Two tokens of lookahead: a reference followed by "=" is an assignment, anything else
		// falls to conditional.
		if (next + 1 < tokens.size() && token(next).type == VPYaccClass.REFERENCE && text(token(next + 1)).equals("="))
		{
			String name = referenceName(text(token(next)));
			next += 2;
			// Recursing makes assignment right-associative, so "a = b = 1" sets both.
			Object value = assignment();
			// A null value is not stored, and lookup then goes on to the pool.
			if (!skip && value != null)
				assigned.put(name, value);
			return value;
		}
		return conditional();
	}

	private Object conditional() throws ParserErrorException
	{
		Object condition = binary(0);
		if (operator(" ? ") == null)
			return condition;
		boolean saved = skip;
		// When already skipping, the condition is not tested; both branches are then parsed with
		// skip set.
		boolean yes = saved || truth(condition);
		skip = saved || !yes;
		Object first = assignment();
		if (operator(" : ") == null)
			throw unexpected();
		skip = saved || yes;
		// The else branch is parsed by conditional, so "a ? b : c ? d : e" groups as "a ? b : (c ?
		// d : e)".
		Object second = conditional();
		skip = saved;
		return yes ? first : second;
	}

	private Object binary(int level) throws ParserErrorException
	{
		if (level == LEVELS.length)
			return power();
		Object left = binary(level + 1);
		String op;
		while ((op = operator(LEVELS[level])) != null)
		{
			int offset = token(next - 1).offset;
			boolean saved = skip;
			// decided is true when the left side alone fixes the result: false && anything, true
			// || anything. "0 && f(1)" parses f(1) with skip set, so it is not executed, and gives
			// FALSE.
			boolean decided = !skip && (op.equals("&&") ? !truth(left) : op.equals("||") && truth(left));
			skip = saved || decided;
			Object right = binary(level + 1);
			skip = saved;
			if (decided)
				left = Boolean.valueOf(op.equals("||"));
			else if (!skip)
				left = (op.equals("&&") || op.equals("||"))
					? Boolean.valueOf(truth(right)) : apply(op, left, right, offset);
		}
		return left;
	}

	private Object power() throws ParserErrorException
	{
		Object base = unary();
		if (operator(" ** ") == null)
			return base;
		int offset = token(next - 1).offset;
		// Recursing on the right makes ** right-associative: 2 ** 3 ** 2 is 2 ** 9, 512. The base
		// comes from unary, so "-2 ** 2" is (-2) ** 2, 4.
		Object exponent = power();
		return skip ? null : apply("**", base, exponent, offset);
	}

	private Object unary() throws ParserErrorException
	{
		String op = operator(" NOT - ");
		if (op == null)
			return primary();
		int offset = token(next - 1).offset;
		Object value = unary();
		if (skip)
			return null;
		// Minus is computed as 0 - value, so "-2.5" gives the Double -2.5 and a minus before a
		// non-numeric text raises "Operator - takes numbers".
		return op.equals("NOT") ? Boolean.valueOf(!truth(value)) : apply("-", Long.valueOf(0), value, offset);
	}

	private Object primary() throws ParserErrorException
	{
		if (next >= tokens.size())
			throw unexpected();
		Token token = token(next++);
		String text = text(token);
		if (token.type == VPYaccClass.NUMBER)
		{
			try
			{
				// A number too long for a long, such as twenty nines, fails here and is reported
				// as a bad number.
				return (text.indexOf('.') >= 0) ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
			}
			catch (NumberFormatException ex)
			{
				throw new ParserErrorException("Bad number " + text, token.offset);
			}
		}
		if (token.type == VPYaccClass.STRING)
			return unquote(text);
		if (token.type == VPYaccClass.REFERENCE)
			return skip ? null : lookup(referenceName(text));
		if (token.type == VPYaccClass.FUNCTION)
			return call(token, text);
		if (token.type == VPYaccClass.OPEN)
		{
			Vector values = list();
			close();
			// One value in parentheses is just that value, which makes "(1 + 2) * 3" a grouping;
			// two or more make a Vector, as for IN.
			return (values.size() == 1) ? values.elementAt(0) : values;
		}
		// Steps back so the error names the offending token and its offset.
		next--;
		throw unexpected();
	}

/**
 * @return the values of the comma separated expressions at the current token.
 */
	private Vector list() throws ParserErrorException
	{
		Vector values = new Vector();
		do
			values.addElement(assignment());
		while (operator(" , ") != null);
		return values;
	}

	private void close() throws ParserErrorException
	{
		if (next >= tokens.size() || token(next).type != VPYaccClass.CLOSE)
			throw unexpected();
		next++;
	}

	private Object call(Token token, String name) throws ParserErrorException
	{
		// The FUNCTION token is only the name; this steps over its "(".
		next++;
		Vector arguments = (next < tokens.size() && token(next).type == VPYaccClass.CLOSE) ? new Vector() : list();
		close();
		// The function is looked up before skip is checked, so an unknown name raises its error
		// even in a branch not taken.
		Functor functor = (functors != null) ? functors.getFunctor(name) : null;
		if (functor == null)
			throw new ParserErrorException("Unknown function " + name, token.offset);
		if (skip)
			return null;
		Functor.Evaluator evaluator = functor.getEvaluator();
		if (evaluator == null)
			throw new ParserErrorException("Function " + name + " cannot be evaluated", token.offset);
		try
		{
			// The evaluator receives the arguments as an Object[]; a RuntimeException it throws is
			// reported with the function's name and offset.
			return evaluator.execute(arguments.toArray());
		}
		catch (RuntimeException ex)
		{
			throw new ParserErrorException(name + ": " + ex, token.offset);
		}
	}

	private Object lookup(String name)
	{
		if (assigned.containsKey(name))
			return assigned.get(name);
		return (pool == null) ? null : pool.getProperty(name);
	}

	private Object apply(String op, Object a, Object b, int offset) throws ParserErrorException
	{
		if (op.equals("IN"))
		{
			// A single right-hand value is treated as a one-element list: "2 IN (1, 2)" and "'a'
			// IN 'a'" both give TRUE.
			Vector values = (b instanceof Vector) ? (Vector) b : new Vector();
			if (!(b instanceof Vector))
				values.addElement(b);
			for (int i = 0; i < values.size(); i++)
				if (compare(a, "==", values.elementAt(i)))
					return Boolean.TRUE;
			return Boolean.FALSE;
		}
		if (" == != < > <= >= ".indexOf(" " + op + " ") >= 0)
			return Boolean.valueOf(compare(a, op, b));
		Number x = number(a);
		Number y = number(b);
		// Plus joins texts when either side is not a number: "'a' + 1" gives "a1", but "'2' + 3"
		// gives 5, since number() parses the string.
		if (op.equals("+") && (x == null || y == null))
			return string(a) + string(b);
		if (x == null || y == null)
			throw new ParserErrorException("Operator " + op + " takes numbers", offset);
		boolean bitwise = " & | ^ << >> ".indexOf(" " + op + " ") >= 0;
		// Two Longs stay integral, except ** with a negative exponent, which goes to doubles: 2 **
		// -1 gives 0.5.
		if (x instanceof Long && y instanceof Long && !(op.equals("**") && y.longValue() < 0))
		{
			long p = x.longValue();
			long q = y.longValue();
			if (q == 0 && (op.equals("/") || op.equals("%")))
				throw new ParserErrorException("Division by zero", offset);
			long r = op.equals("+") ? p + q : op.equals("-") ? p - q : op.equals("*") ? p * q
				: op.equals("/") ? p / q : op.equals("%") ? p % q : op.equals("**") ? (long) Math.pow(p, q)
				: op.equals("&") ? p & q : op.equals("|") ? p | q : op.equals("^") ? p ^ q
				: op.equals("<<") ? p << q : p >> q;
			return Long.valueOf(r);
		}
		if (bitwise)
			throw new ParserErrorException("Operator " + op + " takes integers", offset);
		double p = x.doubleValue();
		double q = y.doubleValue();
		// On doubles, division by zero is not reported and gives an infinity or NaN.
		double r = op.equals("+") ? p + q : op.equals("-") ? p - q : op.equals("*") ? p * q
			: op.equals("/") ? p / q : op.equals("%") ? p % q : Math.pow(p, q);
		return Double.valueOf(r);
	}

/**
 * @return the operator at the current token, taken, if it is one of the listed
 *         (" op op "), else null.
 */
	private String operator(String listed)
	{
		if (next >= tokens.size() || token(next).type != VPYaccClass.OPERATOR)
			return null;
		String op = text(token(next));
		int w = word(op);
		if (w >= 0)
			op = WORD_OPERATORS[w];
		// An operator not in the list is left in place, so a caller at a lower level can take it.
		if (listed.indexOf(" " + op + " ") < 0)
			return null;
		next++;
		return op;
	}

	private ParserErrorException unexpected()
	{
		if (next >= tokens.size())
			return new ParserErrorException("Unexpected end", expression.length());
		return new ParserErrorException("Unexpected " + text(token(next)), token(next).offset);
	}

	private Token token(int index)
	{
		return (Token) tokens.at(index);
	}

	private String text(Token token)
	{
		return expression.substring(token.offset, token.offset + token.length);
	}

	private int endOfName(int i)
	{
		// Dots belong to names, so "Table.Name" is one reference.
		while (i < expression.length()
			&& (Character.isLetterOrDigit(expression.charAt(i)) || "_.".indexOf(expression.charAt(i)) >= 0))
			i++;
		return i;
	}

/**
 * @return the index after the string that starts at the quote; a doubled quote stands for one.
 */
	private int endOfString(int start) throws ParserErrorException
	{
		char quote = expression.charAt(start);
		int i = start + 1;
		while (true)
		{
			i = expression.indexOf(quote, i);
			if (i < 0)
				throw new ParserErrorException("Unterminated string", start);
			// A doubled quote is skipped as part of the text: 'it''s' ends after its last quote.
			if (i + 1 < expression.length() && expression.charAt(i + 1) == quote)
				i += 2;
			else
				return i + 1;
		}
	}

	private static String unquote(String text)
	{
		String quote = text.substring(0, 1);
		// The first character is the quote; both ends are cut and doubled quotes made single, so
		// 'it''s' gives it's.
		return text.substring(1, text.length() - 1).replace(quote + quote, quote);
	}

	private static String referenceName(String text)
	{
		// "$count$" gives count, "#x" gives x and "#'a.b'" gives a.b.
		if (text.startsWith("$"))
			return text.substring(1, text.length() - 1);
		if (text.startsWith("#"))
			text = text.substring(1);
		return text.startsWith("'") ? unquote(text) : text;
	}

	private static int word(String text)
	{
		for (int i = 0; i < WORDS.length; i++)
			if (WORDS[i].equalsIgnoreCase(text))
				return i;
		return -1;
	}

/**
 * @return the value as a Long or a Double, or null if it is not a number.
 */
	private static Number number(Object value)
	{
		// Other Number types become a Long, dropping any fraction.
		if (value instanceof Double || value instanceof Float)
			return Double.valueOf(((Number) value).doubleValue());
		if (value instanceof Number)
			return Long.valueOf(((Number) value).longValue());
		if (!(value instanceof String))
			return null;
		// Strings are trimmed and tried as a Long first: " 12 " gives 12, "1e3" gives the Double
		// 1000.0.
		String text = ((String) value).trim();
		try
		{
			return Long.valueOf(text);
		}
		catch (NumberFormatException ex)
		{
		}
		try
		{
			return Double.valueOf(text);
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}

	private static String string(Object value)
	{
		return (value == null) ? "" : value.toString();
	}

	private static boolean truth(Object value)
	{
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof Vector)
			return !((Vector) value).isEmpty();
		// Anything else is true if its text is not empty, so the string "0" is true while the
		// number 0 is false.
		return string(value).length() > 0;
	}
}
