package candle.fw.util;

import com.objectspace.jgl.Array;

/**
 * The predicates of a formula that are joined by their connectors, in order and
 * without precedence; its own connector joins it to the lists before it in an
 * ExpressionDefinition. A quick list holds the event console's filter buttons.
 */
public class ExpressionList extends Array
{
	private static final long serialVersionUID = 1L;

	/**
	 * A new list is joined to the lists before it by OR until the connector is changed.
	 */
	String connector = "OR";
	private boolean quick;

	public void addPredicate(ExpressionPredicate predicate)
	{
		add(predicate);
	}

/**
 * @return the connector that joins this list to those before it.
 */
	public String connector()
	{
		return connector;
	}

	public boolean isQuick()
	{
		return quick;
	}

	public void setQuick(boolean quick)
	{
		this.quick = quick;
	}

	/**
	 * Joins each predicate to the next by the first one's final connector, not by this list's
	 * connector. An empty list gives "".
	 */
	public String toString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < size(); i++)
		{
			// Every element must be an ExpressionPredicate, or this cast throws
			// ClassCastException.
			ExpressionPredicate predicate = (ExpressionPredicate) at(i);
			text.append(predicate.formPredicate(true, true, true, true));
			if (i + 1 < size())
				text.append(' ').append(predicate.finalConnector()).append(' ');
		}
		return text.toString();
	}
}
