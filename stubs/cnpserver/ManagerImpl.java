// Stands in for the CNP portal server's CTDataBus::Manager: computes the answer to each
// request of the client from the in-memory store and hands it out through a Query.
package cnpserver;

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.InvalidRequest;
import candle.fw.corba.CTDataBus.ManagerPOA;
import candle.fw.corba.CTDataBus.ProcessingError;
import candle.fw.corba.CTDataBus.Query;
import candle.fw.corba.CTProperty.Property;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.CTPublisherTypes.Request;
import candle.fw.corba.CTUtility.AnySequenceHelper;
import candle.fw.corba.CTUtility.OctetSequenceHelper;
import candle.fw.corba.Decoder;
import candle.fw.corba.Encoder;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.util.VParseEvaluator;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.omg.CORBA.Any;

/**
 * The store is a PropertySet of collections, each a PropertySet of objects by key: USER
 * (users by id), VIEW (navigator views by id, each with its topology tree in "TOPOLOGY"),
 * TABLE (attribute tables by name), QUERY (queries by id), WORKSPACE and WSGROUP (by object
 * type and id, as "type/id").
 */
class ManagerImpl extends ManagerPOA
{
	/** The native error codes: the object is not in the store; the stand-in cannot do what is asked. */
	static final int NOT_FOUND = 1001;
	static final int NOT_SUPPORTED = 1002;

	/** The request types whose objects and results travel as compressed Java serialization. */
	private static final List SERIALIZED = Arrays.asList(new String[] {"WORKSPACE", "WSGROUP", "WORKPLACE", "FUNCTOR",
			"ADAPTER_TYPES", "OBJECT_TYPES"});

	private static final List OPERATORS = Arrays.asList(new String[] {"*EQ", "*NE", "*LT", "*LE", "*GT", "*GE", "==",
			"!=", "<", "<=", ">", ">=", "EQ", "NE", "LT", "LE", "GT", "GE"});

	final PropertySet store;

	/** The queries of each client, by the IOR of its Pingable. */
	private final Hashtable clients = new Hashtable();

	private final Situations situations;

	/** The IOR of the Pingable of the client whose request is answered. */
	private String client;

	ManagerImpl(PropertySet store)
	{
		this.store = store;
		situations = new Situations(this);
	}

	public Query executeRequest(Request request) throws PropertyBasedException, InvalidRequest, ProcessingError
	{
		boolean serialized = SERIALIZED.contains(request.requestType);
		PBased extended = Decoder.sequenceToPBased(request.extendedProperties);
		PBased constraints = new PropertySet();
		Object object = null;
		Object id = Decoder.anyToObject(request.objectId);
		synchronized (store)
		{
			try
			{
				for (int i = 0; i < request.parameters.length; i++)
				{
					Property p = request.parameters[i];
					if (p.key.equals("-2006"))
						constraints = (PBased) Decoder.anyToObject(p.value);
					else if (p.key.equals("-2004"))
						object = serialized ? new ObjectInputStream(new InflaterInputStream(new ByteArrayInputStream(
								OctetSequenceHelper.extract(p.value)), new Inflater(true))).readObject() : Decoder.anyToObject(p.value);
				}
				client = String.valueOf(extended.getProperty("-12001"));
				Object result = answer(request.requestType, request.operation.value(), request.objectType,
						(id == Void.TYPE) ? "" : String.valueOf(id), constraints, object,
						String.valueOf(extended.getProperty("-12000")));
				if (result == null)
					return null;
				Any[] anys = serialized ? new Any[] {serialize(result)} : anys(result);
				if (!clients.containsKey(client))
					clients.put(client, new Vector());
				return new QueryImpl(anys, (result instanceof PBasedTable) ? anys.length - 1 : 1,
						(Vector) clients.get(client))._this(_orb());
			}
			catch (IOException | ClassNotFoundException e)
			{
				throw new ProcessingError();
			}
		}
	}

	// The result as Query.pullSequence hands it out: the object first, then its elements (the
	// rows of a table).
	private static Any[] anys(Object result)
	{
		Any any = Encoder.objectToAny(result);
		return (result instanceof PBasedTable) ? AnySequenceHelper.extract(any) : new Any[] {any};
	}

	// An OctetSequence of the object, Java serialized and deflated as DataBus reads it.
	private Any serialize(Object result) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(bytes, new Deflater(9, true)));
		out.writeObject(result);
		out.close();
		Any any = _orb().create_any();
		OctetSequenceHelper.insert(any, bytes.toByteArray());
		return any;
	}

	/**
	 * Drops the queries of the client that goes away.
	 */
	public void release(String pingableIOR)
	{
		situations.release(pingableIOR);
		Vector queries = (Vector) clients.remove(pingableIOR);
		for (int i = 0; (queries != null) && (i < queries.size()); i++)
			((QueryImpl) queries.elementAt(i)).destroy(_poa());
	}

	/**
	 * @return the result of the request, or null for none
	 */
	private Object answer(String type, int op, String objectType, String key, PBased constraints, Object object,
			String user) throws PropertyBasedException, InvalidRequest
	{
		if (type.equals("SITUATION") && objectType.equals("-17000"))
			return situations.answer(op, key, object);
		if (type.equals("EVENT") && objectType.equals("STATEEVENT"))
			return situations.event(op, key, constraints, client, _poa());
		if (type.equals("REPORT") && (op == 0) && key.startsWith("zkfw.ISITSTSH_"))
			return situations.report(key, constraints);
		if (type.equals("REPORT") && (op == 0) && objectType.equals("REPORT") && key.equals("ATTRIBUTES"))
			return Catalog.attributes(collection("TABLE"), (String) constraints.getProperty("-1032", ""));
		if (type.equals("REPORT") && (op == 0) && objectType.equals("-2504"))
			return WindowRequests.values(collection("DATASOURCE"));
		if (type.equals("TOPOLOGY") && (op == 1) && objectType.equals("NODE"))
			return Workspaces.item(this, key, (PBased) object);
		if (type.equals("WORKSPACE") && (op <= 2))
			return Workspaces.answer(this, op, objectType + "/" + key, object, user);
		if (Admin.answers(type, op, objectType))
			return Admin.answer(this, type, op, objectType, key, (PBased) object, user);
		if (type.equals("REPORT"))
			return report(op, objectType, key, constraints, object, user);
		if (type.equals("TOPOLOGY") && (op == 0))
			return topology(objectType, key, constraints, user);
		if (type.equals("USER") && (op == 0))
			return WindowRequests.user(this, key);
		if (type.equals("WSGROUP") && (op == 0))
			return WindowRequests.group(this, objectType, key);
		if (type.equals("WORKPLACE") && (op <= 1))
			return (op == 0) ? collection(type).getProperty(key) : stored(collection(type), op, key, object);
		if ((type.equals("ADAPTER_TYPES") || type.equals("OBJECT_TYPES")) && (op == 0))
			return WindowRequests.values(collection(type));
		if (type.equals("WSGROUP") && (op <= 2))
			return stored(collection(type), op, objectType + "/" + key, object);
		if (type.equals("HISTORY") && (op == 0) && objectType.equals("-16800"))
			return history();
		throw new InvalidRequest();
	}

	// Reads (0), saves (1) or deletes (2) an object of the collection.
	static Object stored(PropertySet all, int op, String key, Object object) throws PropertyBasedException
	{
		Object found = (op == 1) ? null : find(all, key);
		if (op == 1)
			all.putProperty(key, object);
		else if (op == 2)
			all.removeProperty(key);
		return (op == 0) ? found : null;
	}

	private Object report(int op, String objectType, String key, PBased constraints, Object object, String user)
			throws PropertyBasedException, InvalidRequest
	{
		PropertySet queries = collection("QUERY");
		if ((op == 0) && objectType.equals("REPORT"))
		{
			if (key.equals("HEARTBEATSECONDS"))
			{
				PBasedTable time = table(new String[] {"LOCALTIME.SYSTIME"});
				Array row = new Array();
				row.add(FW_Utility.ctTimeStampFromDate(new Date()));
				time.add(row);
				return time;
			}
			if (key.equals("PARMA_DEFAULT_QUERY"))
				return parmaDefaults(constraints.getProperty("TABLENAME"));
			return run((PBased) find(queries, key), constraints);
		}
		if ((op == 0) && objectType.equals("-1023"))
			return (key.length() == 0) ? descriptions(queries, collection("TABLE"), constraints) : description((PBased) find(queries, key), "-1039");
		if (objectType.equals("-1039") && ((op <= 2) || (op == 10)))
		{
			if (op == 10)
			{
				int n = queries.size();
				do
					key = "Q" + ++n;
				while (queries.containsProperty(key));
			}
			if ((op == 0) || (op == 2))
				return stored(queries, op, key, null);
			MutablePBased query = (MutablePBased) object;
			PropertySet stamp = new PropertySet();
			stamp.putProperty("-1020", key);
			stamp.putProperty("-1040", FW_Utility.ctTimeStampFromDate(new Date()));
			stamp.putProperty("-1041", user);
			for (Enumeration e = stamp.propertyElements(); e.hasMoreElements();)
			{
				PropertyElement p = (PropertyElement) e.nextElement();
				query.putProperty(p.getName(), p.getValue());
			}
			stored(queries, 1, key, query);
			return (op == 10) ? stamp : null;
		}
		throw new InvalidRequest();
	}

	// The rows of the query's table that satisfy its formula (or its custom SQL's WHERE clause)
	// and the constraints that name columns, in the columns it asks for ("-16003", or those its
	// SQL selects; all when it names none).
	private PBasedTable run(PBased query, PBased constraints) throws PropertyBasedException
	{
		PBased spec = (PBased) query.getProperty("-1039", query);
		PBasedTable table = (PBasedTable) find(collection("TABLE"), Catalog.tableKey(collection("TABLE"), tableOf(query)));
		String sql = (String) spec.getProperty("-2506");
		Sequence asked = (sql != null) ? Catalog.selected(sql) : (Sequence) spec.getProperty("-16003");
		Sequence formula = (sql != null) ? Catalog.where(sql) : (Sequence) spec.getProperty("-17007");
		boolean all = (asked == null) || asked.isEmpty();
		int[] columns = new int[all ? table.getColumnCount() : asked.size()];
		Array descriptors = new Array();
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = all ? i : column(table, (String) asked.at(i), "-16003");
			descriptors.add(table.getColumn(columns[i]));
		}
		PBasedTable result = new PBasedTable(descriptors);
		result.setProperties(table);
		for (int r = 0; r < table.getRowCount(); r++)
		{
			Sequence row = table.getRow(r);
			boolean selected = (formula == null) || satisfies(table, row, formula);
			for (Enumeration e = constraints.propertyElements(); selected && e.hasMoreElements();)
			{
				PropertyElement c = (PropertyElement) e.nextElement();
				int i = indexOf(table, c.getName());
				selected = (i < 0) || String.valueOf(row.at(i)).equals(String.valueOf(c.getValue()));
			}
			if (selected)
			{
				Array cells = new Array();
				for (int i = 0; i < columns.length; i++)
					cells.add(row.at(columns[i]));
				result.add(cells);
			}
		}
		return result;
	}

	// A formula is a sequence of predicates and nested formulas ("-17007"), each joined to
	// the next by its connector ("-17008"): AND binds before OR.
	static boolean satisfies(PBasedTable table, Sequence row, Sequence formula) throws PropertyBasedException
	{
		boolean any = formula.isEmpty();
		boolean all = true;
		for (Enumeration e = formula.elements(); e.hasMoreElements();)
		{
			PBased p = (PBased) e.nextElement();
			Sequence nested = (Sequence) p.getProperty("-17007");
			all &= (nested != null) ? satisfies(table, row, nested) : compare(table, row, p);
			if (!"AND".equals(p.getProperty("-17008")))
			{
				any |= all;
				all = true;
			}
		}
		return any;
	}

	// A comparison of the cell of a column ("-17017"), or of a function of it ("-17016"), with a
	// value ("-17019"), as numbers when both are numbers.
	private static boolean compare(PBasedTable table, Sequence row, PBased predicate) throws PropertyBasedException
	{
		String function = ((String) predicate.getProperty("-17016", "VALUE")).replace("*", "");
		int operator = OPERATORS.indexOf(predicate.getProperty("-17018"));
		if (!Situations.FUNCTIONS.contains(function) || (operator < 0))
			throw error(NOT_SUPPORTED, "-17007", "not a comparison evaluated: " + function + " " + predicate.getProperty("-17018"));
		int i = column(table, (String) predicate.getProperty("-17017"), "-17017");
		String[] sides = Situations.apply(function, table, row, i, (String) predicate.getProperty("-17019", ""));
		return VParseEvaluator.compare(sides[0], ((String) OPERATORS.get(operator)).replace("*", ""), sides[1]);
	}

	private static int column(PBasedTable table, String attribute, String property) throws PropertyBasedException
	{
		int i = indexOf(table, attribute);
		if (i < 0)
			throw error(NOT_FOUND, property, "no attribute " + attribute + " in " + table.getProperty("-1020"));
		return i;
	}

	// The column that an attribute ("#'TABLE.COLUMN'", "Group.Name", "COLUMN" ...) names, or -1.
	static int indexOf(PBasedTable table, String attribute)
	{
		String name = shortName(attribute.replaceAll("[#'\"]", ""));
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			PBased column = (PBased) table.getColumn(i);
			if (name.equals(shortName((String) column.getProperty("-1020"))) || name.equals(column.getProperty("-1022")))
				return i;
		}
		return -1;
	}

	private static String shortName(String name)
	{
		return name.substring(name.indexOf('.') + 1);
	}

	private static String tableOf(PBased query)
	{
		Object table = ((PBased) query.getProperty("-1039", query)).getProperty("-16002", query.getProperty("-16002"));
		return (String) ((table instanceof Sequence) ? ((Sequence) table).front() : table);
	}

	// The descriptions of the queries of an application ("-1032") and table ("-16002"), all when
	// empty, each listed under the name of its table ("-16032").
	private static Array descriptions(PropertySet queries, PropertySet tables, PBased constraints)
	{
		String affinity = (String) constraints.getProperty("-1032", "");
		String table = (String) constraints.getProperty("-16002", "");
		Array list = new Array();
		for (Enumeration e = queries.propertyElements(); e.hasMoreElements();)
		{
			PBased query = (PBased) ((PropertyElement) e.nextElement()).getValue();
			if (((affinity.length() == 0) || affinity.equals(query.getProperty("-1032")))
					&& ((table.length() == 0) || table.equals(tableOf(query))))
			{
				PBasedModel description = description(query, "-1039");
				PBased listed = (PBased) tables.getProperty(Catalog.tableKey(tables, String.valueOf(tableOf(query))));
				if (listed != null)
					description.putProperty("-16032", listed.getProperty("-1022"));
				list.add(description);
			}
		}
		return list;
	}

	private static PBasedModel description(PBased source, String omitted)
	{
		PBasedModel description = new PBasedModel();
		description.setProperties(source);
		description.removeProperty(omitted);
		return description;
	}

	// The default values ("PARMA") of the tables, or of the one named.
	private PBasedTable parmaDefaults(Object tableName)
	{
		PBasedTable defaults = table(new String[] {"TABLENAME", "DEFAULTS"});
		for (Enumeration e = collection("TABLE").propertyElements(); e.hasMoreElements();)
		{
			PropertyElement table = (PropertyElement) e.nextElement();
			Object values = ((PBased) table.getValue()).getProperty("PARMA");
			if ((values != null) && ((tableName == null)
					|| table.getName().equals(Catalog.tableKey(collection("TABLE"), (String) tableName))))
			{
				Array row = new Array();
				row.add(table.getName());
				row.add(values);
				defaults.add(row);
			}
		}
		return defaults;
	}

	// The navigator views assigned to the user ("-12011"), of one kind ("-5003") when asked;
	// the topology of a view from a node ("NODE", its root by default); or, with "-2017", the
	// managed systems below that node ("-1043"), of one application ("-1032") when asked.
	private Object topology(String objectType, String key, PBased constraints, String user) throws PropertyBasedException
	{
		PropertySet views = collection("VIEW");
		if (objectType.equals("-1023"))
		{
			Object kind = constraints.getProperty("-5003");
			Array list = new Array();
			Enumeration e = ((Sequence) ((PBased) find(collection("USER"), user)).getProperty("-12011")).elements();
			while (e.hasMoreElements())
			{
				PBased view = (PBased) views.getProperty((String) e.nextElement());
				if ((view != null) && ((kind == null) || kind.equals(view.getProperty("-5003"))))
					list.add(description(view, "TOPOLOGY"));
			}
			return list;
		}
		PBased view = (PBased) find(views, key);
		PBasedTree tree = (PBasedTree) view.getProperty("TOPOLOGY");
		Object node = tree.getRootNode();
		if (constraints.containsProperty("NODE"))
		{
			PropertySet filter = new PropertySet();
			filter.putProperty("-1020", constraints.getProperty("NODE"));
			node = tree.findFirstNode(filter);
			if (node == null)
				throw error(NOT_FOUND, "NODE", "no node " + constraints.getProperty("NODE") + " in " + key);
		}
		if (constraints.containsProperty("-2017"))
		{
			Array systems = new Array();
			managedSystems(tree, node, constraints.getProperty("-1032"), systems);
			PropertySet result = new PropertySet();
			result.putProperty("-1043", systems);
			return result;
		}
		PBasedTree branch = new PBasedTree();
		branch.setProperties(description(view, "TOPOLOGY"));
		branch(tree, node, branch);
		return branch;
	}

	private static void branch(PBasedTree from, Object node, PBasedTree to)
	{
		to.addNode(node);
		for (Enumeration e = from.childNodes(node); e.hasMoreElements();)
		{
			Object child = e.nextElement();
			to.addEdge(node, child, null);
			branch(from, child, to);
		}
	}

	// The leaves below the node, those of another application left out.
	private static void managedSystems(PBasedTree tree, Object node, Object affinity, Array systems)
	{
		Object nodeAffinity = ((PBased) node).getProperty("-1032");
		if (tree.isLeafNode(node) && ((affinity == null) || (nodeAffinity == null) || affinity.equals(nodeAffinity)))
			systems.add(node);
		for (Enumeration e = tree.childNodes(node); e.hasMoreElements();)
			managedSystems(tree, e.nextElement(), affinity, systems);
	}

	// The history collection settings ("-16800") of each table, with its name and application ("-1032"),
	// and the store's HISTORY: its VERSION and the management servers ("CMS").
	private PropertySet history()
	{
		Array tables = new Array();
		for (Enumeration e = collection("TABLE").propertyElements(); e.hasMoreElements();)
		{
			PropertyElement table = (PropertyElement) e.nextElement();
			PropertySet settings = new PropertySet();
			settings.putProperty("-1020", table.getName());
			settings.putProperty("-1022", ((PBased) table.getValue()).getProperty("-1022", table.getName()));
			settings.putProperty("-1032", ((PBased) table.getValue()).getProperty("-1032", ""));
			settings.putProperty("-16800", ((PBased) table.getValue()).getProperty("-16800", new PropertySet()));
			tables.add(settings);
		}
		PropertySet history = new PropertySet();
		history.putProperty("-16800", tables);
		history.addProperties(collection("HISTORY"));
		return history;
	}

	private static PBasedTable table(String[] columnIds)
	{
		Array columns = new Array();
		for (int i = 0; i < columnIds.length; i++)
		{
			PropertySet column = new PropertySet();
			column.putProperty("-1020", columnIds[i]);
			columns.add(column);
		}
		return new PBasedTable(columns);
	}

	PropertySet collection(String name)
	{
		if (!store.containsProperty(name))
			store.putProperty(name, new PropertySet());
		return (PropertySet) store.getProperty(name);
	}

	static Object find(PropertySet all, String key) throws PropertyBasedException
	{
		Object found = all.getProperty(key);
		if (found == null)
			throw error(NOT_FOUND, "-2003", "no object " + key);
		return found;
	}

	private static PropertyBasedException error(int code, String property, String message)
	{
		PropertySet properties = new PropertySet();
		properties.putProperty("-2101", new Integer(code));
		properties.putProperty("-2102", property);
		properties.putProperty("-2105", message);
		return new PropertyBasedException(Encoder.mapPBasedToPropertySequence(properties));
	}
}
