package candle.fw.util;

/**
 * The token types of the expressions that VParseEvaluator reads, and which kind
 * of term may follow each.
 */
public class VPYaccClass
{
	public static final int NUMBER = 1;
	public static final int STRING = 2;
/** $id$, #attribute, #'table.attribute' or a bare name. */
	public static final int REFERENCE = 3;
/** A name followed by an opening parenthesis. */
	public static final int FUNCTION = 4;
	public static final int OPERATOR = 5;
	public static final int OPEN = 6;
	public static final int CLOSE = 7;

/**
 * @return 1 if an operator follows a token of that type, 2 if a value, a
 *         function or an opening parenthesis does.
 */
	public static int getNextTokenCategory(int tokenType)
	{
		if (tokenType == NUMBER || tokenType == STRING || tokenType == REFERENCE || tokenType == CLOSE)
			return 1;
		return 2;
	}
}
