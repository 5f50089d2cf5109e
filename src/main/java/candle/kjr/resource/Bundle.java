package candle.kjr.resource;

import candle.kjr.panel.CPanel;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * The resources of one owner class, read from the properties file named after it
 * in its package: texts, message patterns ({0}), image file names (resolved beside
 * this class) and the handler class names of panels.
 */
public class Bundle
{
	private Properties resources = new Properties();

	public Bundle(Class owner)
	{
		try
		{
			// The file is named after the owner's simple name, in the owner's package, e.g.
			// TraceOptionsDialog.properties.
			InputStream in = owner.getResourceAsStream(owner.getSimpleName() + ".properties");
			resources.load(in);
			in.close();
		}
		catch (IOException e)
		{
			// A read error surfaces as the unchecked MissingResourceException, naming the owner
			// class.
			throw new MissingResourceException(e.toString(), owner.getName(), "");
		}
	}

	/**
	 * Returns the text of the key, or the key itself when the bundle has no such text.
	 */
	public String getString(String key)
	{
		return resources.getProperty(key, key);
	}

	public String getString(String key, Object arg)
	{
		// The text is a MessageFormat pattern: "{0} items" with 3 gives "3 items"; a missing key
		// formats the key itself.
		return MessageFormat.format(getString(key), new Object[] { arg });
	}

	/**
	 * Returns the image of the key, or null when the bundle names none.
	 */
	public Image getImage(String key)
	{
		String name = resources.getProperty(key);
		// Image names resolve against this class's package, not the owner's.
		URL url = name == null ? null : Bundle.class.getResource(name);
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * Builds the panel whose handler class the bundle names under id, or returns null.
	 */
	public CPanel getPanel(String id, Hashtable context, boolean flag)
	{
		String handler = resources.getProperty(id);
		// The value under id is a handler class name, loaded by CPanel.
		return handler == null ? null : new CPanel(handler, context, flag);
	}

	public CPanel getPanel(String id, boolean flag)
	{
		// The handler gets an empty context.
		return getPanel(id, new Hashtable(), flag);
	}
}
