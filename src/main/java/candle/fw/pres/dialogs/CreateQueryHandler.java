package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwBundle;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.Component;

/**
 * Knows the data sources a query may read.
 */
public class CreateQueryHandler
{
	private static Sequence dataSources = null;

	/**
	 * @return PropertySets of the data sources: "-2507" type, "-1022" name and
	 *         "-1023" description. The default one, the hub, is always there.
	 */
	public static synchronized Sequence getDataSources(Component parent)
	{
		// Loaded once and kept for all callers, the hub fallback included, so a failed request is
		// never tried again.
		if (dataSources == null)
		{
			try
			{
				dataSources = (Sequence) RequestFactory.execute("REPORT", 0, "-2504", "", null);
			}
			catch (Exception ex)
			{
			}
			// A failed request or an empty reply both leave one entry: the hub, named "*HUB".
			if (dataSources == null || dataSources.size() == 0)
			{
				String hub = KfwBundle.getBundle().getString("KFWc0098m");
				PropertySet dflt = new PropertySet();
				dflt.putProperty("-2507", hub);
				dflt.putProperty("-1022", "*HUB");
				dflt.putProperty("-1023", hub);
				dataSources = new Array();
				dataSources.add(dflt);
			}
		}
		return dataSources;
	}
}
