package candle.kjr.panel;

import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * A panel described in a resource bundle: its handler class, made when the panel is,
 * builds and serves the panel's content.
 */
public class CPanel extends JPanel
{
	private Object classHandler;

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
	}

	public Object getClassHandler()
	{
		return classHandler;
	}
}
