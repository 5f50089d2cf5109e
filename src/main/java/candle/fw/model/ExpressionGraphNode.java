package candle.fw.model;

import candle.fw.util.ExpressionPredicate;

import java.io.Serializable;

/**
 * A node of a formula's graph: the IF start (0), a predicate (1), the TRUE end (2),
 * the start (3) or end (4) of a nested group. Each node but the fixed start and end
 * takes a number from a counter that every new graph resets.
 */
public class ExpressionGraphNode implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every graph and restarted by resetUniqueCounter, so a number is unique only among
	 * the nodes made since the last reset.
	 */
	private static int uniqueCounter = 0;

	private int type;
	private int level;
	/**
	 * -1 marks a fixed node, which never takes a number.
	 */
	private int number = -1;
	private ExpressionPredicate predicate;

/**
 * @param fixed true for a node shared by every graph, which takes no number.
 */
	public ExpressionGraphNode(int type, boolean fixed)
	{
		this.type = type;
		// Numbering starts at 1: the first non-fixed node after a reset gets 1, the next 2.
		if (!fixed)
			number = ++uniqueCounter;
	}

	public ExpressionGraphNode(int type, int level)
	{
		this(type, false);
		this.level = level;
	}

	public ExpressionGraphNode(int type, ExpressionPredicate predicate)
	{
		this(type, false);
		this.predicate = predicate;
	}

	public ExpressionGraphNode(int type, ExpressionPredicate predicate, int level)
	{
		this(type, predicate);
		this.level = level;
	}

	public static void resetUniqueCounter()
	{
		uniqueCounter = 0;
	}

/**
 * @return the predicate of the node: its own, or the last of the group it ends.
 */
	public Object target()
	{
		return predicate;
	}

	public String toString()
	{
		// For example, a type 1 node at level 2 numbered 5 prints as "1.2#5" followed by its
		// predicate's text.
		String text = (predicate == null) ? "" : " " + predicate.formPredicate(true, true, true, true);
		return type + "." + level + "#" + number + text;
	}
}
