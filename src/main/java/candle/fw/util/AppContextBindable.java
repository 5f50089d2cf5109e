package candle.fw.util;

/**
 * An object that lives in one window of the client and is bound to that
 * window's CNPAppContext (CNPAppContext.bindObject).
 */
public interface AppContextBindable
{
/**
 * @return true if the object took the context.
 */
	public boolean bindAppContext(CNPAppContext appContext);

/**
 * @return true if the object was bound to the context and let it go.
 */
	public boolean detachAppContext(CNPAppContext appContext);

	/**
	 * Returns the context taken by bindAppContext.
	 */
	public CNPAppContext getAppContext();
}
