package candle.fw.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * One condition of a formula, "function attribute operator value", and the
 * connector ("AND", "OR") to the condition after it. A complex predicate chains
 * further predicates after its own, each joined by the connector of the one before.
 */
public class ExpressionPredicate implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_FORMATTER = "{1} {2} {3}";

	private String function = "";
	private String attribute = "";
	private String tableName = "";
	private String captionName = "";
	private String oper = "";
	private String visualOperator = "";
	private String value = "";
	private String convertedValue = "";
	private String connector = "";
	private String formatter;
	private String sql;
	private Array complexPredList = new Array();
	/**
	 * True only until the first predicate is added. After that, added predicates are chained.
	 */
	private boolean empty;

/**
 * An empty predicate: the first predicate added becomes its own.
 */
	public ExpressionPredicate()
	{
		empty = true;
	}

/**
 * @param attribute the attribute ("#Table.Name", "#'AltTable.AltName'"), also the table name.
 * @param oper the operator, also the visual operator.
 */
	public ExpressionPredicate(String function, String attribute, String oper, String value, String connector)
	{
		this.function = text(function);
		this.attribute = text(attribute);
		// The table name and visual operator start equal to the attribute and operator, and can be
		// set apart later.
		this.tableName = this.attribute;
		this.oper = text(oper);
		this.visualOperator = this.oper;
		this.value = text(value);
		this.connector = text(connector);
	}

	/**
	 * Turns null into "", so the constructed fields are never null.
	 */
	private static String text(String text)
	{
		return (text == null) ? "" : text;
	}

/**
 * Makes an empty predicate a copy of the one given; chains it after a filled one.
 */
	public void addExpressionPredicate(ExpressionPredicate predicate)
	{
		// A filled predicate keeps the given one itself in its chain. Later changes to that
		// predicate show in this chain.
		if (!empty)
		{
			complexPredList.add(predicate);
			return;
		}
		function = predicate.function;
		attribute = predicate.attribute;
		tableName = predicate.tableName;
		captionName = predicate.captionName;
		oper = predicate.oper;
		visualOperator = predicate.visualOperator;
		value = predicate.value;
		convertedValue = predicate.convertedValue;
		connector = predicate.connector;
		formatter = predicate.formatter;
		sql = predicate.sql;
		complexPredList.copy(predicate.complexPredList);
		// Any later add chains onto this predicate instead of overwriting it.
		empty = false;
	}

	public String function()
	{
		return function;
	}

	public String attribute()
	{
		return attribute;
	}

/**
 * @return the attribute without its leading "#".
 */
	public String id()
	{
		// "#Table.Name" gives "Table.Name". "#'AltTable.AltName'" gives "'AltTable.AltName'",
		// quotes kept.
		return attribute.startsWith("#") ? attribute.substring(1) : attribute;
	}

	public String tableName()
	{
		return tableName;
	}

	public String visualOperator()
	{
		return visualOperator;
	}

	public String value()
	{
		return value;
	}

/**
 * @return the value as it was entered or read.
 */
	public String rawValue()
	{
		return value;
	}

/**
 * @return the value in the form it is stored in, with attribute ids; "" if there is none.
 */
	public String convertedValue()
	{
		return convertedValue;
	}

	public String connector()
	{
		return connector;
	}

/**
 * @return the connector after the last predicate of the chain.
 */
	public String finalConnector()
	{
		// Follows nested chains down. If A has connector AND and its chain ends in B with OR, the
		// result is "OR".
		if (complexPredList.isEmpty())
			return connector;
		return ((ExpressionPredicate) complexPredList.back()).finalConnector();
	}

/**
 * @return the predicates chained after this one.
 */
	public Sequence complexPredList()
	{
		return complexPredList;
	}

	/**
	 * Counts this predicate and its direct chain only. Chains of chained predicates are not
	 * counted.
	 */
	public int predicateCount()
	{
		return 1 + complexPredList.size();
	}

	public String SQL()
	{
		return text(sql);
	}

/**
 * @return the predicate by its formatter ({0} function, {1} table name, {2} operator,
 *         {3} value), or "" if it has no value.
 */
	public String formSQL()
	{
		// A value of spaces only counts as no value.
		if (value.trim().length() == 0)
			return "";
		// The default pattern leaves out the function. Table name "#T.A", operator "=" and value
		// "5" give "#T.A = 5".
		String pattern = (formatter != null) ? formatter : DEFAULT_FORMATTER;
		return MessageFormat.format(pattern, new Object[] { function, tableName, oper, value });
	}

/**
 * @return the parts asked for of this predicate and those chained after it, the
 *         attribute by its caption.
 */
	public String formPredicate(boolean withFunction, boolean withAttribute, boolean withOperator, boolean withValue)
	{
		StringBuffer text = new StringBuffer();
		append(text, withFunction, function);
		// The caption, when set, is shown in place of the table name.
		append(text, withAttribute, (captionName.length() > 0) ? captionName : tableName);
		append(text, withOperator, visualOperator);
		append(text, withValue, value);
		// Starts with this predicate's own connector. Each later join uses the final connector of
		// the predicate just written.
		String link = connector;
		Enumeration e = complexPredList.elements();
		while (e.hasMoreElements())
		{
			ExpressionPredicate predicate = (ExpressionPredicate) e.nextElement();
			text.append(' ').append(link).append(' ');
			text.append(predicate.formPredicate(withFunction, withAttribute, withOperator, withValue));
			link = predicate.finalConnector();
		}
		return text.toString();
	}

	private static void append(StringBuffer text, boolean wanted, String part)
	{
		// Parts left empty are skipped, so the text never holds doubled spaces.
		if (!wanted || part.length() == 0)
			return;
		if (text.length() > 0)
			text.append(' ');
		text.append(part);
	}

	public void setFunction(String function)
	{
		this.function = function;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public void setCaptionName(String captionName)
	{
		this.captionName = captionName;
	}

	public void setOper(String oper)
	{
		this.oper = oper;
	}

	public void setVisualOperator(String visualOperator)
	{
		this.visualOperator = visualOperator;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setConvertedValue(String convertedValue)
	{
		this.convertedValue = convertedValue;
	}

	public void setConnector(String connector)
	{
		this.connector = connector;
	}

	public void setFormatter(String formatter)
	{
		this.formatter = formatter;
	}

	public void setSQL(String sql)
	{
		this.sql = sql;
	}
}
