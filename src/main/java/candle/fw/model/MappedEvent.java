package candle.fw.model;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;

/**
 * A situation event as the server pushes it (see Decoder.mapEvent).
 */
public class MappedEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id;
	public String CTtimeStamp;
	public Date timeStamp;
	public String type;
	public String supplierId;
	public String sourceId;
	public String text;
	public String stateName;
	public int severity;
	public String extraType;
	public Sequence extra;
	public Sequence extraMap;
/**
 * The path of the event: one Array per item, from the item where it happened up.
 */
	public Sequence data;
	public PBasedTable dataTable;
	public PBasedTable extraTable;

/**
 * Makes dataTable from data: one row per item, the event in "-1025".
 * @return the new dataTable.
 */
	public PBasedTable mapDataToTable()
	{
		PBasedTable table = new PBasedTable();
		// The table carries its event, so the event can be reached from the table.
		table.putProperty("-1025", this);
		// data must be set, or this throws NullPointerException. Each of its elements must be an
		// Array.
		Enumeration e = data.elements();
		while (e.hasMoreElements())
			table.addRow(new PBasedArray((Array) e.nextElement()));
		// Every call builds a new table and replaces dataTable. The rows follow data's order,
		// starting from the item where the event happened.
		dataTable = table;
		return table;
	}
}
