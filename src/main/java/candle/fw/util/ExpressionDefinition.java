package candle.fw.util;

import com.objectspace.jgl.Array;

import java.util.Enumeration;

/**
 * A whole formula: ExpressionLists, each joined to those before it by its connector.
 * A formula that the editors cannot show as such is not editable.
 */
public class ExpressionDefinition extends Array
{
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * A new definition counts as editable until setEditable(false) is called.
	 */
	private boolean editable = true;

	public ExpressionDefinition(String name)
	{
		this.name = name;
	}

	public void addExpression(ExpressionList list, String connector)
	{
		// The connector joins this list to those before it; toString never prints the first list's
		// connector.
		list.connector = connector;
		add(list);
	}

	public void removeExpression(ExpressionList list)
	{
		remove(list);
	}

/**
 * @return the lists as they are now: one may be removed while they are enumerated.
 */
	public Enumeration elements()
	{
		// The enumeration runs over a copy, so removeExpression during it skips or repeats no
		// list.
		Array lists = new Array();
		lists.copy(this);
		return lists.elements();
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

/**
 * @return the formula's text, each list in parentheses.
 */
	public String toString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < size(); i++)
		{
			ExpressionList list = (ExpressionList) at(i);
			if (i > 0)
				text.append(' ').append(list.connector()).append(' ');
			// Two lists whose text is x and y, the second joined by AND, give "(x) AND (y)".
			text.append('(').append(list).append(')');
		}
		return text.toString();
	}
}
