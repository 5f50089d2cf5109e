package candle.fw.pres.dialogs;

import candle.fw.model.OperationException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Reads and saves the history collection settings. The reply of the HISTORY
 * request holds the management servers ("CMS"), the version of the server's
 * history configuration ("VERSION") and, under "-16800", one entry per
 * attribute table: its id ("-1020"), its name ("-1022"), its product
 * ("-1032") and its settings ("-16800": INTERVAL in minutes and LOCATION;
 * none when history is not collected).
 */
public class HistoryConfiguration {

	/**
	 * Null until setHCServerVersion is called; one value shared by all callers.
	 */
	static Object hcServerVersion = null;

	/**
	 * Executes the request, of no object in particular when objectID is null, and returns its result.
	 */
	public static PBased makeRequest(String requestType, int operation, String objectType, Object objectID)
			throws OperationException {
		// A null objectID is sent as an empty string.
		return (PBased) RequestFactory.execute(requestType, operation, objectType, (objectID == null) ? "" : objectID, null);
	}

	public static void setHCServerVersion(PBased reply) {
		hcServerVersion = reply.getProperty("VERSION");
	}

	public static void addCMSListToPool(PBased reply, PBasedPanelDataPool pool) {
		// A reply without CMS puts an empty Array.
		pool.setInitialValue("CMS", reply.getProperty("CMS", new Array()));
	}

	public static void addProductListToPool(PBased reply, PBasedPanelDataPool pool) {
		Array products = new Array();
		// The reply must hold "-16800". Products keep first-seen order, each once.
		Enumeration e = ((Sequence) reply.getProperty("-16800")).elements();
		while (e.hasMoreElements()) {
			Object product = ((PBased) e.nextElement()).getProperty("-1032");
			if (!products.contains(product))
				products.add(product);
		}
		pool.setInitialValue("PRODUCTS", products);
	}

	public static void addTableListToPool(PBased reply, PBasedPanelDataPool pool) {
		pool.setInitialValue("TABLES", reply.getProperty("-16800"));
	}

	/**
	 * Saves the settings of the table entry, for the agents of the management
	 * server given (of all when null).
	 */
	static void saveSettings(PBased table, Object cms) throws OperationException {
		// The settings go as the entry's own "-16800" value. The management server goes as the
		// "CMS" argument.
		RequestFactory.execute("HISTORY", 1, "-16800", table.getProperty("-1020"), table.getProperty("-16800"),
				"CMS", cms);
	}
}
