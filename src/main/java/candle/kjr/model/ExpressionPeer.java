package candle.kjr.model;

import com.objectspace.jgl.Pair;

import java.text.ParseException;

import javax.swing.JTree;

/**
 * The expression of a link, built term by term.
 */
public interface ExpressionPeer
{
/**
 * @return the tree of the terms (values, functions, operators) that may be inserted
 *         at the current term, or null if the current term is not a new one.
 */
	public JTree getNextTermTree();

	/**
	 * Releases the tree that getNextTermTree returned.
	 */
	public void freeNextTermTree();

	public void selectTermAt(int cursorPosition);

/**
 * @return the term's icon and name, or null.
 */
	public Pair insertTerm(Object term);

	public void setFromInternalString(String expression);

	public void setFromExternalString(String expression);

	/**
	 * Gives back the form that setFromInternalString takes.
	 */
	public String toInternalString();

/**
 * @return the expression and the position of the current term.
 */
	public Pair toExternalString();

	public Object evaluate() throws ParseException;
}
