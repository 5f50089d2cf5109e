package candle.fw.model;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.VParseEvaluator;

import com.objectspace.jgl.Sequence;

/**
 * Filters the rows of a table by a formula.
 */
public class FilterSequencer
{
/**
 * @param source a PBasedTable.
 * @param config "-4051" the ExpressionDefinition that the rows kept satisfy.
 * @return a new PBasedTable with the source's properties and columns and the rows kept.
 */
	public static Object filter(PBasedModel source, PropertySet config)
	{
		PBasedTable table = (PBasedTable) source;
		ExpressionDefinition definition = (ExpressionDefinition) config.getProperty("-4051");
		PBasedTable result = new PBasedTable(table.getColumns());
		result.setProperties(table);
		// Kept rows stay in the source's order.
		for (int i = 0; i < table.getRowCount(); i++)
			if (matches(definition, table, table.getRow(i)))
				result.add(table.getRow(i));
		return result;
	}

/**
 * Joins the lists, and the predicates of each list, by their connectors in order;
 * an empty list is left out.
 */
	private static boolean matches(ExpressionDefinition definition, PBasedTable table, Sequence row)
	{
		boolean result = true;
		boolean first = true;
		// Evaluated strictly left to right with no precedence: "A OR B AND C" gives (A or B) and
		// C. With no lists, or only empty ones, every row matches.
		for (int i = 0; i < definition.size(); i++)
		{
			ExpressionList list = (ExpressionList) definition.at(i);
			if (list.isEmpty())
				continue;
			boolean value = matches((ExpressionPredicate) list.at(0), table, row);
			for (int j = 1; j < list.size(); j++)
			{
				boolean next = matches((ExpressionPredicate) list.at(j), table, row);
				// The connector between two predicates is the finalConnector of the earlier one.
				// Any connector other than "OR" acts as AND.
				value = ((ExpressionPredicate) list.at(j - 1)).finalConnector().equals("OR") ? value || next : value && next;
			}
			// The connector between two lists is taken from the later list, so the first list's
			// connector is never used.
			result = first ? value : (list.connector().equals("OR") ? result || value : result && value);
			first = false;
		}
		return result;
	}

/**
 * @return true if the row's cell in the predicate's column ("-1020" its id),
 *         formatted by the column's Attribute, compares with the value as the
 *         predicate's operator says.
 */
	private static boolean matches(ExpressionPredicate predicate, PBasedTable table, Sequence row)
	{
		// The first column with the predicate's id decides. With no such column the row does not
		// match.
		for (int c = 0; c < table.getColumnCount(); c++)
		{
			PBased column = (PBased) table.getColumn(c);
			if (!predicate.id().equals(column.getProperty("-1020")))
				continue;
			Object cell = row.at(c);
			// A null cell is compared as it is, without formatting.
			if (cell != null && column instanceof Attribute)
				cell = ((Attribute) column).format(cell.toString(), false);
			return VParseEvaluator.compare(cell, predicate.visualOperator(), predicate.value());
		}
		return false;
	}
}
