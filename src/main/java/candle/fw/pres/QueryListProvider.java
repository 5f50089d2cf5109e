package candle.fw.pres;

import com.objectspace.jgl.Array;

/**
 * Lists the queries that the query editor offers.
 */
public interface QueryListProvider
{
/**
 * @param queryType the application (affinity) of the queries.
 * @return the descriptions of the queries of that application.
 */
	public Array getQueryDescriptions(String queryType);
}
