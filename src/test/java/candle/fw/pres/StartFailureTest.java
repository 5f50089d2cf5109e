/*
 * Starts the client through its main on a separate thread, waits for the error dialog, closes it,
 * and checks that the program exited with status 0 and left no frame showing, returning the
 * message so each test can compare it. Tests run in name order: the first runs before any server
 * listens on the free port, and only the second starts a PortalServer there, so the unreachable
 * case has to come first.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cnpserver.PortalServer;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A start that cannot go on shows the error, opens no window and ends the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartFailureTest extends ClientTests
{
	@BeforeClass
	public static void start() throws Exception
	{
		port = freePort();
		catchExit();
	}

	@AfterClass
	public static void allowExit()
	{
		// Clears the security manager, so code run after this class is no longer checked by it.
		System.setSecurityManager(null);
	}

	@Test(timeout = 60000)
	public void a_anUnreachableServerIsAnError() throws Exception
	{
		assertEquals("The portal server cannot be reached. Contact your administrator.", start("sysadmin"));
	}

	@Test(timeout = 60000)
	public void b_aUserWithNoNavigatorViewIsAnError() throws Exception
	{
		server = new PortalServer(port);
		assertEquals("No navigator view is assigned to you. Contact your administrator.", start("guest"));
	}

	/**
	 * Starts the client as its main does, answers the error dialog with OK.
	 * @return the error message
	 */
	private static String start(String user) throws Exception
	{
		// Cleared first so the status checked below can only come from this start.
		exitStatus = null;
		Thread main = new Thread(() -> CMWApplet.main(new String[] {"cnp.http.url.port=" + port, "USER=" + user}));
		main.start();
		waitFor("the error", () -> optionPane() != null);
		JOptionPane pane = optionPane();
		assertEquals("Error", ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle());
		answer(null);
		// Joined so main has finished before its exit status and the frames are checked.
		main.join();
		assertEquals(Integer.valueOf(0), exitStatus);
		for (Frame f : Frame.getFrames())
			assertFalse(f.getTitle(), f.isShowing());
		return String.valueOf(pane.getMessage());
	}
}
