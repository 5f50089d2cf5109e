package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.RequestFactory;
import candle.fw.model.UserManager;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * The preferences of the user, kept by the portal server: "-10104" the terminal
 * scripts, "-19000" tool bar shown, "-19001" status bar shown, "-19002" the views'
 * tool bars shown, "-19004" sound muted.
 */
public class Workplace extends PBasedModel
{
	private static final long serialVersionUID = 1L;

	private static Workplace workplace;

/**
 * @return the user's workplace, read from the portal server the first time.
 */
	public static synchronized Workplace getWorkplace()
	{
		// The workplace is read once per JVM. After a failed read the empty workplace stays, and
		// the read is not tried again.
		if (workplace == null)
		{
			workplace = new Workplace();
			try
			{
				Object read = RequestFactory.execute("WORKPLACE", 0, "WORKPLACE", UserManager.getCurrentUser().getUserId(),
					null);
				// Anything other than a PBased leaves the workplace empty.
				if (read instanceof PBased)
					workplace.copy((PBased) read, false);
			}
			catch (Exception e)
			{
				// a new user has no workplace yet
			}
		}
		return workplace;
	}

/**
 * Sends the workplace to the portal server.
 * @param operation 1 to store it.
 * @param object what is stored in its place, or null for the workplace itself.
 */
	public void saveWorkplace(int operation, Object object)
	{
		try
		{
			// With a null object, the workplace's properties are sent.
			RequestFactory.execute("WORKPLACE", operation, "WORKPLACE", UserManager.getCurrentUser().getUserId(),
				object != null ? object : getProperties());
		}
		catch (Exception e)
		{
			// A failure is only printed, and the caller is not told.
			if (CNPGlobalAppContext.systemOutEnabled)
				System.out.println("Workplace not saved: " + e);
		}
	}

/**
 * @return the size of a new CNP window: three quarters of the screen.
 */
	public Dimension getSize()
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Integer division: a 1920x1080 screen gives 1440x810.
		return new Dimension(screen.width * 3 / 4, screen.height * 3 / 4);
	}

/**
 * @return the navigator of the client's main window.
 */
	public Navigator getNavigator()
	{
		// The main window is found through the safe application context.
		return CNPClientMgr.getNavigator(CNPAppContextMgr.getSafeAppContext());
	}
}
