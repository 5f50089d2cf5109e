package candle.kjr.help;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

/**
 * Finds the help topics, each a page named after its id beside this class,
 * and shows them in a window.
 */
public class HelpManager
{
	private static JFrame window;
	private static JEditorPane page;

/**
 * @return the URL of the topic's page, or null when there is no such topic.
 */
	public static String idToURL(String id)
	{
		// The resource is looked up relative to this class's package.
		URL url = HelpManager.class.getResource(id + ".html");
		return url == null ? null : url.toString();
	}

/**
 * @return the URL of the attribute's page, or that of the default attribute
 *         page when the attribute has none.
 */
	public static String attributeURL(String affinity, String attributeName)
	{
		String url = idToURL("kfw.attribute." + attributeName);
		return url != null ? url : idToURL("kfw.dialog.attributedefault");
	}

/**
 * Shows the topic in the help window.
 * @param owner not used.
 */
	public static synchronized void loadTopic(String id, Object owner)
	{
		String url = idToURL(id);
		if (url == null)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// One window is made and reused by every later topic.
		if (window == null)
		{
			page = new JEditorPane();
			page.setEditable(false);
			page.addPropertyChangeListener("page", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent event)
				{
					// The page's own title, when it has one, replaces the id set below.
					Object title = page.getDocument().getProperty(Document.TitleProperty);
					if (title != null)
						window.setTitle(title.toString());
				}
			});
			window = new JFrame();
			window.getContentPane().add(new JScrollPane(page));
			window.setSize(500, 400);
		}
		// Set before loading, so a page without a title keeps the id as its title.
		window.setTitle(id);
		try
		{
			page.setPage(new URL(url));
		}
		catch (IOException e)
		{
			// A page that cannot be loaded shows the error text in the window.
			page.setText(e.toString());
		}
		window.setVisible(true);
		window.toFront();
	}
}
