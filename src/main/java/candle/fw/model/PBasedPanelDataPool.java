package candle.fw.model;

import java.util.HashMap;

/**
 * The values a dialog and its panel exchange: the initial values the panel
 * shows, and the current values it gives back.
 */
public class PBasedPanelDataPool
{
	/**
	 * The initial values are kept apart from the current ones, so what the panel gives back never
	 * overwrites what it was first shown.
	 */
	private HashMap initialValues = new HashMap();
	private HashMap currentValues = new HashMap();

	public void setInitialValue(String name, Object value)
	{
		initialValues.put(name, value);
	}

	public Object getInitialValue(String name)
	{
		return initialValues.get(name);
	}

	public void setCurrentValue(String name, Object value)
	{
		currentValues.put(name, value);
	}

/**
 * @return the value the panel gave back, or null if it gave none.
 */
	public Object getCurrentValue(String name)
	{
		return currentValues.get(name);
	}
}
