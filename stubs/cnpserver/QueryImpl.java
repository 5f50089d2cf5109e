// Stands in for the CNP portal server's CTDataBus::Query: the cursor over the result of
// one request of a client.
package cnpserver;

import candle.fw.corba.CTDataBus.QueryPOA;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;

/**
 * The result is the base object followed by its rows. The cursor is the position (from 1)
 * of the first row to pull; cursor 0 starts at the first row and sends the base object first.
 */
class QueryImpl extends QueryPOA
{
	private final Any[] result;
	private final int total;
	private final Vector owner;

	/**
	 * @param total the number of rows, 1 for a single object
	 * @param owner the queries of the client, this one among them
	 */
	QueryImpl(Any[] result, int total, Vector owner)
	{
		this.result = result;
		this.total = total;
		this.owner = owner;
		owner.addElement(this);
	}

	/**
	 * Pulls count rows from the cursor on, or -count rows before it: (-1, -1) none, only their count.
	 */
	public Any[] pullSequence(int cursor, int count, IntHolder possibleResultCount, BooleanHolder haveMore)
	{
		int rows = result.length - 1;
		possibleResultCount.value = total;
		int first = Math.min(Math.max(cursor, 1) - 1, rows);
		int last = Math.min(first + count, rows);
		if (count < 0)
		{
			last = Math.min(cursor - 1, rows);
			first = Math.max(last + count, 0);
		}
		last = Math.max(first, last);
		haveMore.value = last < rows;
		int head = (cursor == 0) ? 1 : 0;
		Any[] page = new Any[head + last - first];
		if (head == 1)
		{
			page[0] = result[0];
		}
		System.arraycopy(result, 1 + first, page, head, last - first);
		return page;
	}

	public void remove()
	{
		owner.removeElement(this);
		destroy(_poa());
	}

	void destroy(POA poa)
	{
		try
		{
			poa.deactivate_object(poa.servant_to_id(this));
		}
		catch (UserException e)
		{} // no longer active
	}
}
