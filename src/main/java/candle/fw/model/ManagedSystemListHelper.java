package candle.fw.model;

/**
 * Reads the managed systems and the managed system lists of an application.
 */
public class ManagedSystemListHelper
{
/**
 * @param listType the kind of list ("-16600").
 * @param affinity the affinity of the application.
 * @return a PBased whose "NODELIST" holds the managed system lists (each with
 *         its name in "-1020") and "-1043" the managed systems; null if the
 *         server has none.
 */
	public static PBased GetManagedSystemLists(String listType, String affinity)
	{
		// Any exception, from the request or from a result that is not a PBased, ends in null, the
		// same answer as when there are none.
		try
		{
			return (PBased) RequestFactory.execute("TOPOLOGY", 0, listType, affinity, null);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
