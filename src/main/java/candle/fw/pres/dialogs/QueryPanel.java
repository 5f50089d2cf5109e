package candle.fw.pres.dialogs;

import candle.fw.model.PBasedModel;
import candle.fw.model.RequestFactory;
import candle.fw.pres.UIFeedbackMgr;

import java.awt.Component;

/**
 * Reads query definitions from the server.
 */
public class QueryPanel
{
	/**
	 * @param parent the component that shows the wait while the query is read.
	 * @param queryId the id ("-1020") of the query.
	 * @param objectType the part of the query to read: "-1039" for its definition.
	 * @return the query, its specification in "-1039".
	 */
	public static PBasedModel getQuery(Component parent, String queryId, String objectType) throws Exception
	{
		// The wait is shown during the request; the finally block ends it even when the request
		// throws.
		UIFeedbackMgr.setForegroundBusy(parent, true, true, false);
		try
		{
			// Operation 0 reads the query.
			return (PBasedModel) RequestFactory.execute("REPORT", 0, objectType, queryId, null);
		}
		finally
		{
			UIFeedbackMgr.setForegroundBusy(parent, false, true, false);
		}
	}
}
