/*
 * Tests how a formula is converted into the grouped ExpressionDefinition of ExpressionList and
 * ExpressionPredicate objects and back again. A formula is a sequence of property sets holding
 * function, attribute, operator, value and connector. A third test checks how FilterSequencer
 * applies such a definition to a table. Attributes of table NT_Process are made first, because the
 * expected table names, enumerated values and captions come from their definitions.
 */
package candle.fw.model;

import static org.junit.Assert.assertEquals;

import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Sequence;

import org.junit.Test;

public class ExpressionHelperTest
{
	/**
	 * The values under -16002 and -16003 come back in the expected SQL as #'WTPROCESS.INSTCNAME'.
	 * An enumeration, when given, maps stored keys to the names a user types.
	 */
	private static Attribute attribute(String name, String altName, int type, PropertySet enumeration) throws Exception
	{
		PBasedModel definition = new PBasedModel(altName, "Attribute", name);
		definition.putProperty("-16000", "NT_Process");
		definition.putProperty("-16002", "WTPROCESS");
		definition.putProperty("-16003", altName);
		definition.putProperty("-16004", "STRING");
		definition.putProperty("-16005", Integer.valueOf(type));
		definition.putProperty("-16009", name + " caption");
		if (enumeration != null)
			definition.putProperty("-16015", enumeration);
		return (Attribute) Attribute.make(definition);
	}

	private static PropertySet element(String function, String attribute, String operator, String value, String connector)
	{
		PropertySet element = new PropertySet();
		element.putProperty("-17016", function);
		element.putProperty("-17017", attribute);
		element.putProperty("-17018", operator);
		element.putProperty("-17019", value);
		// The connector is left out for the last element, and the test expects none to come back
		// for it.
		if (connector != null)
			element.putProperty("-17008", connector);
		return element;
	}

	private static PBased element(Sequence formula, int group, int index)
	{
		// Each top-level entry of a rebuilt formula keeps its elements as a Sequence under -17007,
		// so this reaches element index of group group.
		return (PBased) ((Sequence) ((PBased) formula.at(group)).getProperty("-17007")).at(index);
	}

	@Test
	public void formulaTurnsIntoPredicatesAndBack() throws Exception
	{
		attribute("Name", "INSTCNAME", 4, null);
		PropertySet states = new PropertySet();
		states.putProperty("1", "Running");
		attribute("State", "STATE", 2, states);
		PBasedArray formula = new PBasedArray();
		formula.add(element("VALUE", "#NT_Process.Name", "==", "'java'", "AND"));
		formula.add(element("VALUE", "#NT_Process.State", "EQ", "Running", "OR"));
		formula.add(element("SCAN", "#NT_Process.Name", "EQ", "'*.exe'", null));

		// The OR after the second element ends the first group, so the three elements form two
		// groups: Name AND State, then the SCAN element alone.
		ExpressionDefinition definition = ExpressionHelper.decomposeFormula(formula, true);
		assertEquals(2, definition.size());
		ExpressionList and = (ExpressionList) definition.at(0);
		assertEquals(2, and.size());
		ExpressionPredicate name = (ExpressionPredicate) and.at(0);
		assertEquals("#'WTPROCESS.INSTCNAME'", name.tableName());
		// The visual operator is normalized to EQ, while the SQL keeps the typed ==.
		assertEquals("EQ", name.visualOperator());
		assertEquals("#'WTPROCESS.INSTCNAME' == 'java'", name.SQL());
		// Running is found among the enumeration's names and replaced by its key 1.
		assertEquals("1", ((ExpressionPredicate) and.at(1)).value());
		assertEquals("#'WTPROCESS.STATE' EQ 1", ((ExpressionPredicate) and.at(1)).SQL());
		ExpressionPredicate scan = (ExpressionPredicate) ((ExpressionList) definition.at(1)).at(0);
		assertEquals("SCAN(#'WTPROCESS.INSTCNAME', '*.exe','WTPROCESS.INSTCNAME') EQ 1", scan.SQL());
		// The expected text gives each predicate's function, its table followed by the -16009
		// text, the operator and the value, with groups in parentheses joined by their connectors.
		assertEquals("(VALUE NT_Process.Name caption EQ 'java' AND VALUE NT_Process.State caption EQ 1)"
			+ " OR (SCAN NT_Process.Name caption EQ '*.exe')", definition.toString());

		// Rebuilding restores the attributes as typed with #, the name Running and the connectors.
		// The value given under -16004 comes back under -1032.
		Sequence back = ExpressionHelper.createExpressionSet(definition, false, true);
		assertEquals(2, back.size());
		PBased first = element(back, 0, 0);
		assertEquals("#NT_Process.Name", first.getProperty("-17017"));
		assertEquals("EQ", first.getProperty("-17018"));
		assertEquals("'java'", first.getProperty("-17019"));
		assertEquals("STRING", first.getProperty("-1032"));
		assertEquals("AND", first.getProperty("-17008"));
		assertEquals("Running", element(back, 0, 1).getProperty("-17019"));
		assertEquals("OR", element(back, 0, 1).getProperty("-17008"));
		assertEquals(null, element(back, 1, 0).getProperty("-17008"));
		// With true as second argument, the attribute comes back as the bare table.column name.
		assertEquals("WTPROCESS.INSTCNAME",
			element(ExpressionHelper.createExpressionSet(definition, true, false), 0, 0).getProperty("-17017"));
		// Decomposing the rebuilt formula again gives the same two groups.
		assertEquals(2, ExpressionHelper.decomposeFormula(back, true).size());
		ExpressionHelper.DumpFormula("formula", back);
	}

	@Test
	public void valuesKeepEveryTermOnTheWayBack() throws Exception
	{
		attribute("Count", "COUNT", 2, null);
		ExpressionList list = new ExpressionList();
		list.addPredicate(new ExpressionPredicate("VALUE", "#NT_Process.Count", "GT", "#NT_Process.Count + 1", "AND"));
		list.addPredicate(new ExpressionPredicate("VALUE", "#NT_Process.Count", "GT", "1 AND 2", "AND"));
		list.addPredicate(new ExpressionPredicate("VALUE", "#No_Such.Table", "EQ", "5", null));
		ExpressionDefinition definition = new ExpressionDefinition("ExpressionDefinition");
		definition.addExpression(list, "OR");

		// Expected: attribute references inside a value lose their #, and a connector word inside
		// a value is kept but marked as shown. A predicate on a table with no made attribute keeps
		// its value as given.
		Sequence back = ExpressionHelper.createExpressionSet(definition, false, false);
		assertEquals("NT_Process.Count + 1", ((PBased) back.at(0)).getProperty("-17019"));
		assertEquals("1 *AND *VALUE 2", ((PBased) back.at(1)).getProperty("-17019"));
		assertEquals("5", ((PBased) back.at(2)).getProperty("-17019"));
	}

	@Test
	public void filterKeepsTheRowsOfTheConsoleFilters() throws Exception
	{
		PropertySet severities = new PropertySet();
		severities.putProperty("2", "Critical");
		severities.putProperty("1", "Warning");
		// The rows hold the keys 2 and 1. The filter's Critical maps to key 2, and Fatal has no
		// key at all.
		Attribute state = attribute("Severity", "SEVERITY", 2, severities);
		Attribute status = attribute("Status", "STATUS", 4, null);
		PBasedArray columns = new PBasedArray();
		columns.add(state);
		columns.add(status);
		PBasedTable table = new PBasedTable(columns);
		// Worked: (Status Y) AND (Critical or Fatal) keeps only the row 2,Y. With OR between the
		// groups, rows 2,Y, 1,Y and 2,A pass, which leaves 3.
		String[][] cells = { { "2", "Y" }, { "1", "Y" }, { "2", "A" }, { "1", "A" } };
		for (int i = 0; i < cells.length; i++)
		{
			PBasedArray row = new PBasedArray();
			row.add(cells[i][0]);
			row.add(cells[i][1]);
			table.addRow(row);
		}
		// as the event console sorts its quick filters: (statuses OR'd) AND (severities OR'd)
		ExpressionList statuses = new ExpressionList();
		statuses.addPredicate(new ExpressionPredicate("VALUE", "#STATUS", "EQ", "Y", "OR"));
		ExpressionList severity = new ExpressionList();
		severity.addPredicate(new ExpressionPredicate("VALUE", "#SEVERITY", "EQ", "Critical", "OR"));
		severity.addPredicate(new ExpressionPredicate("VALUE", "#SEVERITY", "EQ", "Fatal", "OR"));
		ExpressionDefinition definition = new ExpressionDefinition("ExpressionDefinition");
		definition.addExpression(statuses, "AND");
		definition.addExpression(severity, "AND");
		PropertySet config = new PropertySet();
		// config holds the definition object itself, so clearing it and adding the groups again
		// below changes what the second filter call sees.
		config.putProperty("-4051", definition);

		PBasedTable kept = (PBasedTable) FilterSequencer.filter(table, config);
		assertEquals(1, kept.getRowCount());
		assertEquals("Y", kept.getCell(0, 1));
		// The filter returns a new table, and the source keeps all four rows.
		assertEquals(4, table.getRowCount());
		definition.clear();
		definition.addExpression(statuses, "OR");
		definition.addExpression(severity, "OR");
		assertEquals(3, ((PBasedTable) FilterSequencer.filter(table, config)).getRowCount());
	}
}
