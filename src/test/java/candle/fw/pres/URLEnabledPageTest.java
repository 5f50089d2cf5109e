/*
 * Opens the client page through an AppletPage with the port and codebase as page parameters, then
 * follows the window bound to app context CNP1, whose frame title carries the URL of the page
 * loaded. Selecting WINSRV1 in the navigator tree has to load the system workspace's page, destroy
 * the first applet exactly once and detach it, and give the new applet the same context. Action
 * 120 on the new applet then has to show its blank reset panel.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import browser.AppletPage;

import candle.fw.util.CNPAppContextMgr;

import java.applet.Applet;
import java.awt.Frame;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The URL-enabled browser client (page parameter cnp.codebase) against the portal-server stand-in
 * started in this process: each workspace is a page of its own, which the browser's window loads.
 */
public class URLEnabledPageTest extends ClientTests
{
	@Test
	public void aWorkspaceSwitchLoadsItsPageInTheWindowWhoseNewAppletShowsTheWorkspace() throws Exception
	{
		startServer();
		Hashtable parameters = new Hashtable();
		parameters.put("cnp.http.url.host", "localhost");
		parameters.put("cnp.http.url.port", String.valueOf(port));
		parameters.put("cnp.codebase", "http://localhost:" + port + "/cnp/classes/");
		new AppletPage(new URL("http://localhost:" + port + "/cnp/cnp.html"), parameters);
		window = CNPAppContextMgr.getAppContext("CNP1");
		// The wait needs both the page URL, whose query names the user, view, item and workspace,
		// and the rows shown by the current applet.
		waitFor("the enterprise's page", () -> page().endsWith("/cnp/cnp.html?-12000=sysadmin&-5001=PHYSICAL"
				+ "&-1021A=ENTERPRISE&-1020=ENTERPRISE&-2400=%3C%3E&-10105=ws.enterprise&-1022=Enterprise")
				&& shownRows(window.getApplet()).equals("[0, _Total, 1]"));
		// Kept so its destruction can be checked after the switch replaces it.
		Applet first = window.getApplet();

		later(() -> select((JTree) find(first, JTree.class), "WINSRV1"));
		waitFor("the system's page", () -> page().endsWith("?-12000=sysadmin&-5001=PHYSICAL&-1021A=AGENT"
				+ "&-1020=Primary%3AWINSRV1%3ANT&-2400=WINDOWS&-10105=ws.system&-1022=System+Status")
				&& shownRows(window.getApplet()).equals("[0, _Total][]"));
		assertEquals(1, ((CMWApplet) first).appletDestroyCount);
		assertNull(first.getParent());
		assertEquals(window, ((CMWApplet) window.getApplet()).getAppContext());

		// Captured before action 120 so the wait checks the applet that was shown, not one loaded
		// later.
		CMWApplet shown = (CMWApplet) window.getApplet();
		perform(120);
		waitFor("the page's blank panel", () -> shown.getContentPane() == shown.resetPanel && shown.resetPanel.isShowing());
	}

	/** The URL of the page shown in the window of the browser. */
	private static String page()
	{
		return ((Frame) SwingUtilities.getWindowAncestor(window.getApplet())).getTitle();
	}
}
