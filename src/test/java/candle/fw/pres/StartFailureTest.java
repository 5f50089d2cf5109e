package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cnpserver.PortalServer;

import java.awt.Frame;
import java.awt.Window;
import java.net.ServerSocket;
import java.security.Permission;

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
public class StartFailureTest
{
	private static int port;
	private static Integer exitStatus;

	@BeforeClass
	public static void catchExit() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission permission)
			{
			}

			public void checkExit(int status)
			{
				exitStatus = new Integer(status);
				throw new SecurityException("exit");
			}
		});
	}

	@AfterClass
	public static void allowExit()
	{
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
		PortalServer server = new PortalServer(port);
		try
		{
			assertEquals("No navigator view is assigned to you. Contact your administrator.", start("guest"));
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Starts the client as its main does, answers the error dialog with OK.
	 * @return the error message
	 */
	private static String start(String user) throws Exception
	{
		exitStatus = null;
		Thread main = new Thread(() -> CMWApplet.main(new String[] {"cnp.http.url.port=" + port, "USER=" + user}));
		main.start();
		JDialog dialog = null;
		while (dialog == null)
		{
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		assertEquals("Error", dialog.getTitle());
		SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
		main.join();
		assertEquals(Integer.valueOf(0), exitStatus);
		for (Frame f : Frame.getFrames())
			assertFalse(f.getTitle(), f.isShowing());
		return String.valueOf(pane.getMessage());
	}
}
