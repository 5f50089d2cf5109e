package candle.fw.util;

import candle.fw.functions.FunctorMgr;
import candle.fw.model.PBasedTable;

import com.objectspace.jgl.Array;

/**
 * Checks the formula text of a predicate before it is kept.
 */
public class Expression
{
/**
 * Checks that the formula's terms can be read, its parentheses pair and every
 * function it calls is one of the functors.
 * @param validAttributes the attributes of the table edited.
 * @exception ParserErrorException naming the first fault found.
 */
	public static void validate(PBasedTable validAttributes, String formula, FunctorMgr functors)
		throws ParserErrorException
	{
		VParseEvaluator parser = new VParseEvaluator(null, functors);
		parser.setExpression(formula);
		Array tokens = parser.tokenize();
		int depth = 0;
		for (int i = 0; i < tokens.size(); i++)
		{
			VParseEvaluator.Token token = (VParseEvaluator.Token) tokens.at(i);
			// A token's offset and length index into formula, so text is the token exactly as
			// written.
			String text = formula.substring(token.offset, token.offset + token.length);
			if (token.type == VPYaccClass.FUNCTION && functors.getFunctor(text) == null)
				throw new ParserErrorException("Unknown function " + text, token.offset);
			if (token.type == VPYaccClass.OPEN)
				depth++;
			// A ) fails as soon as it has no open ( before it. "a)(" fails at offset 1, although
			// the counts match.
			if (token.type == VPYaccClass.CLOSE && --depth < 0)
				throw new ParserErrorException("Unpaired )", token.offset);
		}
		// Unclosed ( are reported at the end of the formula: "(a" fails at offset 2.
		if (depth > 0)
			throw new ParserErrorException("Unpaired (", formula.length());
	}
}
