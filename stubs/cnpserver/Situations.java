// Stands in for the portal server's situations: it keeps them, samples each on its interval
// against the rows of its table, keeps the history of the events that open, are acknowledged
// and close, and pushes the events to the clients' state event feeds through CTEvent channels.
package cnpserver;

import candle.fw.FW_Utility;
import candle.fw.corba.CTDataBus.InvalidRequest;
import candle.fw.corba.CTEvent.Event;
import candle.fw.corba.CTEvent.EventHelper;
import candle.fw.corba.CTProperty.PropertyBasedException;
import candle.fw.corba.Encoder;
import candle.fw.corba.ORBHolder;
import candle.fw.functions.StringScan;
import candle.fw.model.MappedEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.pres.ThresholdMap;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.PortableServer.POA;

/**
 * The store's SITUATION collection holds the situations by id ("-1020"): "-1022" name, "-1023"
 * description, "-1032" application, "-16002" table (else the one of the formula's first
 * attribute), "-17001" sampling interval in seconds, "-17002" run at startup (false: not
 * sampled), "-17003" severity, "-17004" persistence (the samples in a row the formula must hold
 * for), "-17005" display item (the attribute that tells the events of a node apart), "-17007"
 * formula. The store's ISITSTSH table is the history: a row per change of an event (DELTASTAT
 * "Y" open, "A" acknowledged, "N" closed), in the order of its columns.
 */
class Situations
{
	/** The shortest sampling interval, in seconds. */
	static final int MIN_INTERVAL = 3;

	/** The functions of the comparisons evaluated. */
	static final List FUNCTIONS = Arrays.asList(new String[] {"VALUE", "SCAN", "MISSING", "MIN", "MAX", "AVG", "SUM", "COUNT"});

	private final ManagerImpl manager;

	/** The open events by key ("situation+origin node+display item"). */
	private final PropertySet open = new PropertySet();

	/** The samples in a row that the formula of each event held for, by key. */
	private final Hashtable held = new Hashtable();

	/** The time each situation is sampled next, by id. */
	private final Hashtable due = new Hashtable();

	/** The channels of the state event feeds, by id. */
	final Hashtable channels = new Hashtable();

	private int channelCount = 0;

	Situations(ManagerImpl manager)
	{
		this.manager = manager;
		new Timer("situations", true).schedule(new TimerTask() {
			public void run()
			{
				sample();
			}
		}, 0, 1000);
	}

	/**
	 * The situations: all of them (0 with no id), one (0), saved (1), created (10: its id, made
	 * from its name, is returned in "-1020") or deleted (2). A situation saved is sampled at once.
	 */
	Object answer(int op, String key, Object object) throws PropertyBasedException, InvalidRequest
	{
		PropertySet all = manager.collection("SITUATION");
		if ((op == 0) && (key.length() == 0))
			return WindowRequests.values(all);
		if ((op > 2) && (op != 10))
			throw new InvalidRequest();
		if (op == 10)
		{
			String name = ((String) ((PBased) object).getProperty("-1022")).replaceAll("\\W", "_");
			key = name;
			for (int n = 1; all.containsProperty(key); n++)
				key = name + "_" + n;
		}
		if (op != 0)
			due.remove(key);
		if ((op != 1) && (op != 10))
			return ManagerImpl.stored(all, op, key, null);
		((MutablePBased) object).putProperty("-1020", key);
		ManagerImpl.stored(all, 1, key, object);
		PropertySet created = new PropertySet();
		created.putProperty("-1020", key);
		return (op == 10) ? created : null;
	}

	/**
	 * The state event feeds ("STATEEVENT"): start (5) answers with a new CTEvent::Channel and its
	 * id, to which the client gives its PushConsumer; stop (6) destroys the channel that "-2040"
	 * names. Acknowledge (1) the open event of the situation (the key) on the ORIGINNODE and
	 * ATOMIZE of the constraints.
	 */
	Object event(int op, String key, PBased constraints, String client, POA poa) throws PropertyBasedException,
			InvalidRequest
	{
		if (op == 5)
		{
			String id = "C" + ++channelCount;
			EventChannel channel = new EventChannel(this, id, client, poa);
			channels.put(id, channel);
			Array answer = new Array();
			answer.add(channel._this(manager._orb()));
			answer.add(id);
			return answer;
		}
		if (op == 6)
		{
			EventChannel channel = (EventChannel) channels.get(constraints.getProperty("-2040", ""));
			if (channel != null)
				channel.destroy();
			return null;
		}
		if (op != 1)
			throw new InvalidRequest();
		key = key + "+" + constraints.getProperty("ORIGINNODE", "") + "+" + constraints.getProperty("ATOMIZE", "");
		open.putProperty(key, record((MappedEvent) ObjectCloneHelper.cloneDeep(ManagerImpl.find(open, key)), "A"));
		return null;
	}

	/**
	 * zkfw.ISITSTSH_PURE: the history of the events of a situation on a node and display item
	 * (constraints SITNAME, ORIGINNODE, ATOMIZE), oldest first; zkfw.ISITSTSH_EMPTY: its columns only.
	 */
	PBasedTable report(String key, PBased constraints)
	{
		PBasedTable history = history();
		PBasedTable result = new PBasedTable(history.getColumns());
		result.setProperties(history);
		for (int r = 0; key.endsWith("_PURE") && (r < history.getRowCount()); r++)
		{
			Sequence row = history.getRow(r);
			boolean selected = true;
			for (Enumeration e = constraints.propertyElements(); e.hasMoreElements();)
			{
				PropertyElement c = (PropertyElement) e.nextElement();
				int i = ManagerImpl.indexOf(history, c.getName());
				selected &= (i < 0) || String.valueOf(row.at(i)).equals(String.valueOf(c.getValue()));
			}
			if (selected)
				result.add(row);
		}
		return result;
	}

	/**
	 * The function of a comparison on the column of the row: VALUE the cell, compared with the
	 * value (its quotes left out), or with the cell of the attribute it names ("TABLE.NAME");
	 * SCAN (is the value in the cell, or at its end for "*value") and MISSING (is an item of the
	 * list "(a, b)" in no row of the sample) give 1 when true, compared with 1; MIN, MAX, AVG,
	 * SUM and COUNT of the column over the sample. The sample is the rows of the row's origin node.
	 * @return the two sides of the comparison
	 */
	static String[] apply(String function, PBasedTable table, Sequence row, int column, String predicateValue)
	{
		String cell = String.valueOf(row.at(column));
		String value = predicateValue.replaceAll("^['\"]|['\"]$", "");
		int reference = predicateValue.matches("[^'\"\\d].*\\..*") ? ManagerImpl.indexOf(table, value) : -1;
		if (function.equals("VALUE"))
			return new String[] {cell, (reference < 0) ? value : String.valueOf(row.at(reference))};
		if (function.equals("SCAN"))
			return new String[] {new StringScan.Evaluator().execute(new Object[] {cell, value}).equals(Boolean.TRUE) ? "1" : "0", "1"};
		int origin = ManagerImpl.indexOf(table, "ORIGINNODE");
		Vector sample = new Vector();
		for (int r = 0; r < table.getRowCount(); r++)
			if ((origin < 0) || table.getRow(r).at(origin).equals(row.at(origin)))
				sample.addElement(String.valueOf(table.getRow(r).at(column)));
		if (function.equals("MISSING"))
		{
			String[] items = value.trim().replaceAll("^\\(|\\)$", "").split(",");
			boolean missing = false;
			for (int i = 0; i < items.length; i++)
				missing |= !sample.contains(items[i].trim().replaceAll("^['\"]|['\"]$", ""));
			return new String[] {missing ? "1" : "0", "1"};
		}
		double sum = 0;
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i = 0; !function.equals("COUNT") && (i < sample.size()); i++)
		{
			double d = Double.parseDouble((String) sample.elementAt(i));
			sum += d;
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		double[] results = {min, max, sum / sample.size(), sum, sample.size()};
		return new String[] {String.valueOf(results[FUNCTIONS.indexOf(function) - 3]), value};
	}

	/**
	 * Ends the feeds of the client that goes away.
	 */
	void release(String client)
	{
		synchronized (lock())
		{
			for (Enumeration e = new Vector(channels.values()).elements(); e.hasMoreElements();)
			{
				EventChannel channel = (EventChannel) e.nextElement();
				if (channel.client.equals(client))
					channel.destroy();
			}
		}
	}

	/**
	 * Pushes the open events to the channel, as its feed starts.
	 */
	void connected(EventChannel channel)
	{
		for (Enumeration e = open.propertyElements(); e.hasMoreElements();)
			channel.push(encode((MappedEvent) ((PropertyElement) e.nextElement()).getValue()));
	}

	// Samples the situations that are due: an event opens when the formula has held on its rows
	// for the persistence's samples, and closes when it no longer holds, or when its situation is
	// stopped or deleted.
	private void sample()
	{
		synchronized (lock())
		{
			long now = System.currentTimeMillis();
			PropertySet all = manager.collection("SITUATION");
			Vector sampled = new Vector();
			Hashtable holding = new Hashtable();
			for (Enumeration e = all.propertyElements(); e.hasMoreElements();)
			{
				PBased sit = (PBased) ((PropertyElement) e.nextElement()).getValue();
				String id = (String) sit.getProperty("-1020");
				Long next = (Long) due.get(id);
				if ((next != null) && (next.longValue() > now))
					continue;
				int interval = Math.max(MIN_INTERVAL, ((Number) sit.getProperty("-17001", new Integer(0))).intValue());
				due.put(id, new Long(now + 1000L * interval));
				sampled.addElement(id);
				if (!Boolean.FALSE.equals(sit.getProperty("-17002")))
					holding(sit, holding);
			}
			for (Enumeration e = holding.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				MappedEvent event = (MappedEvent) holding.get(key);
				int samples = ((Integer) held.getOrDefault(key, new Integer(0))).intValue() + 1;
				held.put(key, new Integer(samples));
				int persistence = ((Number) ((PBased) all.getProperty(event.id)).getProperty("-17004", new Integer(1))).intValue();
				if ((samples >= persistence) && !open.containsProperty(key))
					open.putProperty(key, record(event, "Y"));
			}
			Vector closed = new Vector();
			for (Enumeration e = new Vector(held.keySet()).elements(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				String id = key.substring(0, key.indexOf('+'));
				if (holding.containsKey(key) || (all.containsProperty(id) && !sampled.contains(id)))
					continue;
				held.remove(key);
				if (open.containsProperty(key))
				{
					MappedEvent event = record((MappedEvent) ObjectCloneHelper.cloneDeep(open.getProperty(key)), "N");
					open.removeProperty(key);
					closed.addElement(event.id + "+" + event.sourceId);
				}
			}
			// A close takes every event of its situation and origin node off the clients' consoles
			// (KeyedContext.removeAtomized): those still open are pushed again.
			for (Enumeration e = open.propertyElements(); e.hasMoreElements();)
			{
				MappedEvent event = (MappedEvent) ((PropertyElement) e.nextElement()).getValue();
				if (closed.contains(event.id + "+" + event.sourceId))
					push(event);
			}
		}
	}

	// The events that the situation's formula holds for now, by key: one per origin node and
	// display item, from the first row that has them. A formula the stand-in cannot evaluate
	// holds for no row, and so does an empty one.
	private void holding(PBased sit, Hashtable holding)
	{
		PropertySet tables = manager.collection("TABLE");
		PBasedTable table = (PBasedTable) tables.getProperty(Catalog.tableKey(tables, tableOf(sit)));
		Sequence formula = (Sequence) sit.getProperty("-17007");
		if ((table == null) || (formula == null) || formula.isEmpty())
			return;
		int origin = ManagerImpl.indexOf(table, "ORIGINNODE");
		String item = (String) sit.getProperty("-17005", "");
		int atom = (item.length() == 0) ? -1 : ManagerImpl.indexOf(table, item);
		try
		{
			for (int r = 0; r < table.getRowCount(); r++)
			{
				Sequence row = table.getRow(r);
				String node = (origin < 0) ? "" : String.valueOf(row.at(origin));
				String atomize = (atom < 0) ? "" : String.valueOf(row.at(atom));
				String key = sit.getProperty("-1020") + "+" + node + "+" + atomize;
				if (!holding.containsKey(key) && ManagerImpl.satisfies(table, row, formula))
					holding.put(key, event(sit, node, atomize, results(table, row)));
			}
		}
		catch (PropertyBasedException e)
		{} // not a formula of plain comparisons
	}

	// The table that the situation names, else the one of the attribute ("#'TABLE.NAME'") of the
	// first comparison of its formula.
	private static String tableOf(PBased sit)
	{
		Object table = sit.getProperty("-16002");
		for (Sequence f = (Sequence) sit.getProperty("-17007"); (table == null) && (f != null) && !f.isEmpty();)
		{
			PBased first = (PBased) f.front();
			f = (Sequence) first.getProperty("-17007");
			String attribute = ((String) first.getProperty("-17017", "")).replaceAll("[#'\"]", "");
			if (f == null)
				table = attribute.substring(0, Math.max(0, attribute.indexOf('.')));
		}
		return (table == null) ? "" : (String) table;
	}

	// The cells of the row, named by their columns: the results of the event.
	private static String results(PBasedTable table, Sequence row)
	{
		StringBuffer results = new StringBuffer();
		for (int i = 0; i < table.getColumnCount(); i++)
			results.append((i == 0) ? "" : "; ").append(((PBased) table.getColumn(i)).getProperty("-1022")).append('=')
					.append(row.at(i));
		return results.toString();
	}

	// A new event of the situation: "id" the situation, "sourceId" the origin node, "extra" its
	// status row (under the columns of the history, "extraMap"), "data" its path.
	private MappedEvent event(PBased sit, String node, String atomize, String results)
	{
		MappedEvent event = new MappedEvent();
		event.id = (String) sit.getProperty("-1020");
		event.type = "STATEEVENT";
		event.supplierId = hub();
		event.sourceId = node;
		event.text = (String) sit.getProperty("-1023", "");
		event.severity = ((Number) sit.getProperty("-17003", new Integer(90))).intValue();
		Threshold state = ThresholdMap.getThreshold(event.severity);
		event.stateName = ((state == null) ? ThresholdMap.defThreshold : state).id();
		event.extraType = "ISITSTSH";
		Array columns = new Array();
		for (Enumeration e = history().columnElements(); e.hasMoreElements();)
			columns.add(((PBased) e.nextElement()).getProperty("-1020"));
		event.extraMap = columns;
		// DELTASTAT, SITNAME, ATOMIZE, ORIGINNODE, GBLTMSTMP, LCLTMSTMP, NODE, TYPE (1: sampled,
		// with a history to expand), RESULTS
		Object[] cells = {"", event.id, atomize, node, "", "", event.supplierId, new Integer(1), results};
		Array row = new Array();
		for (int i = 0; i < cells.length; i++)
			row.add(cells[i]);
		event.extra = row;
		event.data = path(node);
		return event;
	}

	// Puts the event in the status now: its status row goes to the history, the event to every feed.
	private MappedEvent record(MappedEvent event, String status)
	{
		event.CTtimeStamp = FW_Utility.ctTimeStampFromDate(new Date());
		Array row = (Array) event.extra;
		row.put(0, status);
		row.put(4, event.CTtimeStamp);
		row.put(5, event.CTtimeStamp);
		history().add(row);
		push(event);
		return event;
	}

	// Pushes the event to every feed.
	private void push(MappedEvent event)
	{
		Any any = encode(event);
		for (Enumeration e = new Vector(channels.values()).elements(); e.hasMoreElements();)
			((EventChannel) e.nextElement()).push(any);
	}

	// The event as a CTEvent::Event, as Decoder.mapEvent reads it (CORBA strings cannot be null).
	private static Any encode(MappedEvent m)
	{
		Any[][] data = new Any[(m.data == null) ? 0 : m.data.size()][];
		for (int i = 0; i < data.length; i++)
			data[i] = anys((Sequence) m.data.at(i));
		Any any = ORBHolder.orb.create_any();
		EventHelper.insert(any, new Event(text(m.id), text(m.CTtimeStamp), text(m.type), text(m.supplierId),
				text(m.sourceId), text(m.text), text(m.stateName), m.severity, text(m.extraType), anys(m.extra),
				anys(m.extraMap), data));
		return any;
	}

	private static String text(String s)
	{
		return (s == null) ? "" : s;
	}

	private static Any[] anys(Sequence sequence)
	{
		Any[] anys = new Any[(sequence == null) ? 0 : sequence.size()];
		for (int i = 0; i < anys.length; i++)
			anys[i] = Encoder.objectToAny(sequence.at(i));
		return anys;
	}

	// The node and those above it, up to the top of the first navigator view that has it: per
	// node its type, application, id, name and impact.
	private Array path(String node)
	{
		Array path = new Array();
		PropertySet filter = new PropertySet();
		filter.putProperty("-1020", node);
		for (Enumeration e = manager.collection("VIEW").propertyElements(); path.isEmpty() && e.hasMoreElements();)
		{
			PBasedTree tree = (PBasedTree) ((PBased) ((PropertyElement) e.nextElement()).getValue()).getProperty("TOPOLOGY");
			for (Object n = tree.findFirstNode(filter); n != null; n = tree.getParentNode(n))
				path.add(item((PBased) n));
		}
		if (path.isEmpty())
			path.add(item(filter));
		return path;
	}

	private static Array item(PBased node)
	{
		Array item = new Array();
		item.add(node.getProperty("-1021", ""));
		item.add(node.getProperty("-1032", ""));
		item.add(node.getProperty("-1020"));
		item.add(node.getProperty("-1022", node.getProperty("-1020")));
		item.add("");
		return item;
	}

	// The hub: the first management server of the store's HISTORY.
	private String hub()
	{
		Sequence cms = (Sequence) manager.collection("HISTORY").getProperty("CMS", new Array());
		return cms.isEmpty() ? "" : (String) cms.front();
	}

	/**
	 * @return the lock of the store, which the requests hold while they are answered
	 */
	Object lock()
	{
		return manager.store;
	}

	private PBasedTable history()
	{
		return (PBasedTable) manager.store.getProperty("ISITSTSH");
	}
}
