package candle.fw.pres;

import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The adapter types of the portal, read once from the server (an ADAPTER_TYPES request).
 */
public class AdapterTypeTable
{
	private static Vector types;

/**
 * @return the AdapterTypes; none while the server cannot be read.
 */
	public static synchronized Enumeration elements()
	{
		if (types == null)
		{
			try
			{
				Vector read = new Vector();
				Sequence result = (Sequence) RequestFactory.execute("ADAPTER_TYPES", 0, "ADAPTER_TYPES", "", null);
				// A null result gives an empty table, which is kept.
				for (Enumeration e = (result == null) ? read.elements() : result.elements(); e.hasMoreElements();)
				{
					Object type = e.nextElement();
					// Elements may come as AdapterTypes or as plain PBased; the latter are
					// wrapped.
					read.addElement((type instanceof AdapterType) ? type : new AdapterType((PBased) type));
				}
				// The table is stored only once every element is read.
				types = read;
			}
			catch (OperationException ex)
			{
				// A failure is not kept, so the next call asks the server again.
				return new Vector().elements();
			}
		}
		return types.elements();
	}
}
