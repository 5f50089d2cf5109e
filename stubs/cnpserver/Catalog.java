// Stands in for the portal server's catalog of the hub's attribute tables: the attributes of
// an application, the table that a query names, and what a query's custom SQL asks of it.
package cnpserver;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the store's TABLE collection: each table has its application ("-1032"), its name
 * ("-1022") and its columns ("-1020" "TABLE.COLUMN", "-1022" caption, "-16005" type ...).
 */
class Catalog
{
	/**
	 * @return the definitions of the attributes of the application's tables: "-16000" table and
	 *         "-1022" column ("-1020" both joined by a dot), "-16002" and "-16003" the table's
	 *         and the column's names, "-16004" the application, "-16009" the caption, "-16011"
	 *         the justification, "-16006" the length; a number's "-16013"/"-16014" range,
	 *         "-16016" scale, "-16010" radix and "-16012" precision.
	 */
	static Array attributes(PropertySet tables, String affinity)
	{
		Array attributes = new Array();
		for (Enumeration e = tables.propertyElements(); e.hasMoreElements();)
		{
			PropertyElement t = (PropertyElement) e.nextElement();
			PBasedTable table = (PBasedTable) t.getValue();
			if (!affinity.equals(table.getProperty("-1032")))
				continue;
			for (int i = 0; i < table.getColumnCount(); i++)
			{
				PBased column = (PBased) table.getColumn(i);
				String id = (String) column.getProperty("-1020");
				PropertySet attribute = new PropertySet();
				attribute.setProperties(column);
				attribute.putProperty("-16000", t.getName());
				attribute.putProperty("-1022", id.substring(id.indexOf('.') + 1));
				attribute.putProperty("-16002", table.getProperty("-1022"));
				attribute.putProperty("-16003", column.getProperty("-1022"));
				attribute.putProperty("-16004", affinity);
				attribute.putProperty("-16009", column.getProperty("-1022"));
				// what the store leaves out of a column's description: its justification and length,
				// and a number's range, scale, radix and precision
				boolean number = ((Number) column.getProperty("-16005", new Long(4))).intValue() == 2;
				Object[] defaults = {"-16011", new Integer(number ? 1 : 0), "-16006", new Integer(number ? 4 : 32), "-16013",
						new Double(Integer.MIN_VALUE), "-16014", new Double(Integer.MAX_VALUE), "-16016", new Integer(0), "-16010",
						new Integer(10), "-16012", new Integer(10)};
				for (int d = 0; d < (number ? defaults.length : 4); d += 2)
					if (!attribute.containsProperty((String) defaults[d]))
						attribute.putProperty((String) defaults[d], defaults[d + 1]);
				attributes.add(attribute);
			}
		}
		return attributes;
	}

	/**
	 * @param name "TABLE" or "APPLICATION.TABLE", the table by its id or its name ("-1022")
	 * @return the id of the table, the name itself when no table has it
	 */
	static String tableKey(PropertySet tables, String name)
	{
		name = name.substring(name.indexOf('.') + 1);
		for (Enumeration e = tables.propertyElements(); e.hasMoreElements();)
		{
			PropertyElement t = (PropertyElement) e.nextElement();
			if (name.equals(t.getName()) || name.equals(((PBased) t.getValue()).getProperty("-1022")))
				return t.getName();
		}
		return name;
	}

	/**
	 * @return the columns that a custom SQL text ("SELECT a, b FROM t ...") selects, none for "*"
	 */
	static Array selected(String sql)
	{
		Array columns = new Array();
		Matcher m = Pattern.compile("(?is)^\\s*select\\s+(.*?)\\s+from\\s").matcher(sql);
		if (m.find() && !m.group(1).trim().equals("*"))
			for (String column : m.group(1).split(","))
				columns.add(column.trim());
		return columns;
	}

	/**
	 * @return the WHERE clause of a custom SQL text as a formula: comparisons of a column with a
	 *         value, each joined to the next by AND or OR
	 */
	static Array where(String sql)
	{
		Array formula = new Array();
		Matcher clause = Pattern.compile("(?is)\\swhere\\s+(.*)$").matcher(sql);
		Matcher p = Pattern.compile("(?i)([\\w.]+)\\s*(<>|<=|>=|!=|=|<|>)\\s*('[^']*'|[^\\s']+)\\s*(and|or)?")
				.matcher(clause.find() ? clause.group(1) : "");
		while (p.find())
		{
			PropertySet predicate = new PropertySet();
			predicate.putProperty("-17017", p.group(1));
			predicate.putProperty("-17018", p.group(2).equals("=") ? "==" : p.group(2).equals("<>") ? "!=" : p.group(2));
			predicate.putProperty("-17019", p.group(3));
			predicate.putProperty("-17008", (p.group(4) == null) ? "" : p.group(4).toUpperCase());
			formula.add(predicate);
		}
		return formula;
	}
}
