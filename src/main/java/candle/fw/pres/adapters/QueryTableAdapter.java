package candle.fw.pres.adapters;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.util.ExpressionDefinition;
import candle.fw.util.ExpressionList;
import candle.fw.util.ExpressionPredicate;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The grid of a query's specification ("-1039"): its first row tells the
 * columns shown ("-16003"), the others hold its formula ("-17007").
 */
public class QueryTableAdapter extends BasicEditTableAdapter {
	private static final long serialVersionUID = 1L;

	public QueryTableAdapter() {
		super(false, true, 1);
	}

	public static Object make() {
		return new QueryTableAdapter();
	}

	/**
	 * Shows the query: a column for each attribute shown, then one for each other
	 * attribute its formula names; the attributes of its table may be added.
	 */
	public void setModel(PBasedModel query, boolean editable) {
		definition = query;
		this.editable = editable;
		PBased spec = (PBased) query.getProperty("-1039");
		String table = tableOf(query, spec);
		Array candidates = new Array();
		Enumeration e = getApplicationAttributes((String) query.getProperty("-1032")).elements();
		while (e.hasMoreElements()) {
			PBased attr = (PBased) e.nextElement();
			// With no table every attribute of the application is a candidate; otherwise only
			// those whose "-16000" or "-16002" is the table name.
			if (table == null || table.equals(attr.getProperty("-16000")) || table.equals(attr.getProperty("-16002")))
				candidates.add(attr);
		}
		setValidAttributes(candidates);
		Array shown = new Array();
		Sequence visible = (spec == null) ? null : (Sequence) spec.getProperty("-16003");
		// Shown columns keep the order of "-16003", each only once; a name that matches no
		// candidate is dropped.
		for (int i = 0; visible != null && i < visible.size(); i++) {
			PBased attr = find(candidates, (String) visible.at(i));
			if (attr != null && !shown.contains(attr))
				shown.add(attr);
		}
		showFormula(shown, (spec == null) ? null : (Sequence) spec.getProperty("-17007"));
	}

	/**
	 * @return the table of the query ("-16002", "APP.TABLE" or "TABLE"), without its application; null if it has none.
	 */
	private static String tableOf(PBased query, PBased spec) {
		// The specification's table takes precedence over the query's own "-16002".
		Object table = (spec == null) ? null : spec.getProperty("-16002");
		if (table == null)
			table = query.getProperty("-16002");
		if (table instanceof Sequence)
			table = ((Sequence) table).isEmpty() ? null : ((Sequence) table).front();
		if (table == null)
			return null;
		String name = (String) table;
		// Without a dot indexOf gives -1 and the name stays whole: "APP.TABLE" gives "TABLE",
		// "A.B.C" gives "B.C".
		return name.substring(name.indexOf('.') + 1);
	}

	/**
	 * @return the attribute a column name of the query stands for: its id
	 *         ("TABLE.COLUMN"), its name, or the id inside a column function.
	 */
	private static PBased find(Array candidates, String name) {
		int open = name.indexOf('(');
		// "F(T.C)" is matched as "T.C"; a name with "(" that does not end in ")" is matched whole.
		if (open >= 0 && name.endsWith(")"))
			name = name.substring(open + 1, name.length() - 1);
		for (Enumeration e = candidates.elements(); e.hasMoreElements();) {
			PBased attr = (PBased) e.nextElement();
			String id = (String) attr.getProperty("-1020");
			// The first candidate that matches wins: an exact id, its name, or a bare column such
			// as "C" against an id ending in ".C".
			if (name.equals(id) || name.equals(attr.getProperty("-1022")) || (id != null && id.endsWith("." + name)))
				return attr;
		}
		return null;
	}

	/**
	 * @param addAttInProgress true while the user adds attributes: their columns are shown.
	 */
	public void addAttInProgress(boolean addAttInProgress) {
		showNewColumns = addAttInProgress;
	}

	/**
	 * @return the query's formula as text: its SQL if sql is true, else as shown.
	 */
	public String buildExpressionString(boolean sql, int firstRow, int firstColumn) {
		ExpressionDefinition def = buildDefinition(firstRow, firstColumn);
		if (!sql)
			return def.toString();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < def.size(); i++) {
			ExpressionList list = (ExpressionList) def.at(i);
			// Each list of the definition is one AND group, and the groups are joined by OR: "(a
			// AND b) OR (c)".
			text.append(i > 0 ? " OR (" : "(");
			for (int p = 0; p < list.size(); p++)
				text.append(p > 0 ? " AND " : "").append(((ExpressionPredicate) list.at(p)).formSQL());
			text.append(')');
		}
		return text.toString();
	}

	/**
	 * Shows the grid again.
	 */
	public void render() {
		updateComponentFromModel();
		getTableComponent().revalidate();
	}

	/**
	 * @return the attributes of the columns.
	 */
	public Vector getAttributes() {
		Vector attributes = new Vector();
		PBasedTable grid = (PBasedTable) getModel();
		// Empty when the adapter has no model.
		for (int c = 0; grid != null && c < grid.getColumnCount(); c++)
			attributes.addElement(grid.getColumn(c));
		return attributes;
	}

	/**
	 * @return the column as the query shows it: inside the column function its conditions use, if any.
	 * @exception IllegalArgumentException if the grid has no such column.
	 */
	public Object updateVisRowWithFunctions(String columnId) {
		PBasedTable grid = (PBasedTable) getModel();
		for (int c = 0; c < grid.getColumnCount(); c++) {
			if (columnId.equals(((PBased) grid.getColumn(c)).getProperty("-1020"))) {
				String function = columnFunction(c);
				// A column "T.C" whose conditions use function F gives "F(T.C)".
				return (function == null) ? columnId : function + "(" + columnId + ")";
			}
		}
		throw new IllegalArgumentException(columnId);
	}

	public void updateStateFromComponent() {
		stopCellEditing();
		MutablePBased spec = (MutablePBased) definition.getProperty("-1039");
		// A query without a specification keeps no formula.
		if (spec != null)
			spec.putProperty("-17007", buildFormula());
	}
}
