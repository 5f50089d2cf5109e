package candle.kjr.panel;

import candle.fw.model.PBasedPanelDataPool;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * A panel described in a resource bundle: its handler class, made when the panel is,
 * builds and serves the panel's content.
 */
public class CPanel extends JPanel
{
/**
 * The handler of a panel: builds its content, shows the initial values of a
 * data pool and gives the values edited back as the pool's current values.
 */
	public interface Handler
	{
		public void init(CPanel panel, Hashtable context);

		public void setData(PBasedPanelDataPool pool);

		public void getData(PBasedPanelDataPool pool);

		public void cleanup();
	}

	private Object classHandler;
	private PBasedPanelDataPool pool;

	/**
	 * The handler class needs a public no-argument constructor; any failure to load or build it is
	 * rethrown as an IllegalArgumentException naming the class.
	 */
	public CPanel(String handlerClassName, Hashtable context, boolean flag)
	{
		try
		{
			classHandler = Class.forName(handlerClassName).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(handlerClassName + ": " + e);
		}
		// An object that is not a Handler is still kept, but then init, setData, getData and
		// cleanup do nothing for it.
		if (classHandler instanceof Handler)
			((Handler) classHandler).init(this, context);
	}

	public Object getClassHandler()
	{
		return classHandler;
	}

	public void setData(PBasedPanelDataPool pool)
	{
		// Kept so that getData can write back without being given the pool.
		this.pool = pool;
		if (classHandler instanceof Handler)
			((Handler) classHandler).setData(pool);
	}

/**
 * Puts the values edited into the current values of the data pool last set.
 */
	public void getData()
	{
		if (pool != null && classHandler instanceof Handler)
			((Handler) classHandler).getData(pool);
	}

	public void cleanup()
	{
		if (classHandler instanceof Handler)
			((Handler) classHandler).cleanup();
		removeAll();
		// After cleanup, getData does nothing until setData is called again.
		pool = null;
	}
}
