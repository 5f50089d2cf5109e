package candle.fw.pres;

import candle.fw.corba.CTDataBus.DataBus;
import candle.fw.model.ModelEvent;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.FrameAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.resource.Bundle;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs the CNP windows of the client: starts, stops and ends them with the
 * applet's life cycle, opens and closes windows, and keeps the navigator,
 * workspace and workspace-switch state of each window by its CNPAppContext.
 */
public class CNPClientMgr
{
	/** seconds a stopped applet waits for the applet that follows it in the same browser window */
	public static int CNPAppletOverlapTime = 0;

	/** the settings that a browser client takes from the parameters of its applet's page */
	private static final String[] PAGE_SETTINGS = {"USER", "cnp.codebase", "cnp.authormode", "cnp.candlemode",
		"cnp.http.url.protocol", "cnp.http.url.host", "cnp.http.url.port", "cnp.http.url.path", "cnp.http.url.DataBus",
		"cnp.ior.DataBus", "cnp.databus.pageSize", "cnp.heartbeat.interval", "cnp.pipeline.factor",
		"cnp.decode.codepage", "cnp.workspacerender.delay", "cnp.history.depth"};

	/**
	 * Each open window has an entry in these three tables, keyed by its CNPAppContext; forget
	 * removes all three.
	 */
	private static Hashtable navigators = new Hashtable();
	private static Hashtable workspaces = new Hashtable();
	private static Hashtable switchesInProgress = new Hashtable();
	/** the context of each browser window by the URL of the page it asked its window to show */
	private static Hashtable publishedPages = new Hashtable();
	private static boolean serverReconnectInProgress = false;
	/**
	 * Never decreased, so window names are not reused.
	 */
	private static int windowCount = 0;

/**
 * Takes the settings (key=value arguments of the desktop client, the page's
 * parameters of a browser client) and makes the context of the applet's window,
 * bound to the applet. The applet of a page that a window published takes over
 * that window.
 */
	public static void initApplet(CMWApplet applet, boolean browserClient, String[] args)
	{
		for (int i = 0; args != null && i < args.length; i++)
		{
			// Arguments without '=' or starting with it are ignored. The value is everything after
			// the first '=', so "a=b=c" sets "a" to "b=c".
			int equals = args[i].indexOf('=');
			if (equals > 0)
				CNPGlobalAppContext.putProperty(args[i].substring(0, equals), args[i].substring(equals + 1));
		}
		// Page parameters come after the arguments, so they win on the same key.
		for (int i = 0; browserClient && i < PAGE_SETTINGS.length; i++)
			if (applet.getParameter(PAGE_SETTINGS[i]) != null)
				CNPGlobalAppContext.putProperty(PAGE_SETTINGS[i], applet.getParameter(PAGE_SETTINGS[i]));
		// remove lets a published page be taken over once only. The document base must equal the
		// published URL's text exactly.
		CNPAppContext appContext = browserClient ? (CNPAppContext) publishedPages.remove(String.valueOf(applet.getDocumentBase())) : null;
		if (appContext == null)
		{
			// Windows are named "CNP1", "CNP2" and so on; openCopy shares the counter.
			appContext = new CNPAppContext(applet, applet.getAppletID(), "CNP" + (++windowCount));
			CNPAppContextMgr.register(appContext);
		}
		else
			appContext.setApplet(applet, applet.getAppletID());
		appContext.bindObject(applet);
	}

/**
 * Starts the window of the context, or resumes it when it runs already: a
 * URL-enabled browser client renders the workspace of the page.
 */
	public static void startApplet(CNPAppContext appContext)
	{
		// A workspace means the window already runs: the applet was restarted or its page took the
		// window over.
		Workspace workspace = getWorkspace(appContext);
		if (workspace != null)
		{
			// Resumes the auto refresh that stopApplet paused, only if it is active.
			if (workspace.isAutoRefreshActive() && workspace.getContextGroup() != null)
				workspace.getContextGroup().resumeAutoRefresh();
			if (CNPGlobalAppContext.isURLEnabledBrowserClient())
				openRequestedWorkspace(appContext, getNavigator(appContext), true);
			return;
		}
		try
		{
			// The data bus must exist before the navigator asks the server. Failing, the client
			// ends at once without releasing windows.
			DataBus.make();
		}
		catch (InstantiationException e)
		{
			Bundle bundle = KfwBundle.getBundle();
			JOptionPane.showMessageDialog(null, bundle.getString("KFWz0001") + bundle.getString("KFWq1003"),
				bundle.getString("KFWy0100"), JOptionPane.ERROR_MESSAGE);
			terminate(appContext, false, true);
			return;
		}
		Navigator navigator;
		try
		{
			// "-5000" is the user's navigator definition. It is null when only an id-only user
			// could be had.
			navigator = new Navigator((MutablePBased) UserManager.getCurrentUser().getProperty("-5000"), appContext);
		}
		catch (FailedOperationException e)
		{
			// the navigator has told the user why
			terminate(appContext, false, true);
			return;
		}
		openWindow(appContext, navigator, null);
		// restore the first view's model and open the default workspace of its first node
		navigator.switchNavigator((PresentationAdapter) navigator.getCurrentContext().getAdapters().nextElement());
		openRequestedWorkspace(appContext, navigator, false);
	}

/**
 * Opens the workspace that the query of the browser page's URL asks for, as
 * the searchable URL of a workspace has it: the navigator view "-5001", the
 * type "-1021A" and id "-1020" of the item, its parent "-2400" and the workspace "-10105".
 * @param render true for the page that took over a window: the workspace the window
 *        has switched to is rendered (the context made render-ready on the event
 *        thread, after what the previous page queued there).
 */
	private static void openRequestedWorkspace(final CNPAppContext appContext, final Navigator navigator, final boolean render)
	{
		String url = appContext.getSearchableURL();
		final Hashtable query = new Hashtable();
		// No '?' or a null URL gives no pairs and so opens nothing.
		StringTokenizer pairs = new StringTokenizer((url == null || url.indexOf('?') < 0) ? ""
			: url.substring(url.indexOf('?') + 1), "&");
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken();
			int equals = pair.indexOf('=');
			// Pairs without '=' or with an empty key are dropped, and only values are decoded.
			// "-1020=42&-5001=a%20b" gives "42" and "a b". A repeated key keeps the last value.
			if (equals > 0)
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		// Without an item id there is nothing to open.
		if (query.get("-1020") == null)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					if (render)
						appContext.setRenderReady(true);
					// Keys missing from the query are passed as null.
					navigator.selectWorkspace((String) query.get("-5001"), (String) query.get("-1021A"),
						(String) query.get("-1020"), (String) query.get("-2400"), (String) query.get("-10105"));
				}
				catch (FailedOperationException e)
				{
					// the navigator has told the user
				}
			}
		});
	}

/**
 * Pauses the auto refresh of the window while its applet is stopped.
 */
	public static void stopApplet(CNPAppContext appContext)
	{
		Workspace workspace = getWorkspace(appContext);
		if (workspace != null && workspace.getContextGroup() != null)
			workspace.getContextGroup().pauseAutoRefresh();
	}

	public static void destroyApplet(CNPAppContext appContext)
	{
		if (appContext != null)
			closeWindow(appContext);
	}

/**
 * Closes the window of the context (called from the browser page).
 */
	public static void stopCNPWindow(CNPAppContext appContext)
	{
		if (appContext != null)
			closeWindow(appContext);
	}

/**
 * Ends the client, each window asking to save its changed workspace first.
 */
	public static void terminate(CNPAppContext appContext)
	{
		terminate(appContext, true, false);
	}

/**
 * Ends the client: closes every window and, on the desktop, exits.
 * @param saveChanges true to let the other windows ask to save their changed workspaces.
 * @param immediate true to exit without releasing the windows (the server is lost).
 */
	public static void terminate(CNPAppContext appContext, boolean saveChanges, boolean immediate)
	{
		// Keys are walked from a copy, because closeWindow removes entries meanwhile.
		Enumeration e = ((Hashtable) workspaces.clone()).keys();
		while (e.hasMoreElements())
		{
			CNPAppContext context = (CNPAppContext) e.nextElement();
			// The given window is not asked; only the others may save.
			if (saveChanges && context != appContext)
				getWorkspace(context).handleSwitchWorkspace();
			if (!immediate)
				closeWindow(context);
		}
		// A browser client returns here; its applets go with their pages.
		if (CNPGlobalAppContext.isDesktopClient())
			System.exit(0);
	}

/**
 * Opens a new window showing the node of the event in a copy of the navigator.
 */
	public static void openCNPWindow(Navigator navigator, ModelEvent event)
	{
		openCopy(navigator, event.getModel());
	}

/**
 * Opens a new window showing the navigator item of the workspace in a copy of its navigator.
 */
	public static void openCNPWindow(Workspace workspace)
	{
		openCopy(workspace.getNavigator(), workspace.getNavigator().getSelectedModel());
	}

	private static void openCopy(Navigator navigator, Object node)
	{
		// A window opened as a copy has no applet.
		CNPAppContext appContext = new CNPAppContext(null, 0, "CNP" + (++windowCount));
		CNPAppContextMgr.register(appContext);
		Workspace source = navigator.getCurrentWorkspace();
		Navigator copy = new Navigator(navigator, appContext);
		// The frame of the source's current workspace is taken as a FrameAdapter and cascaded
		// from.
		openWindow(appContext, copy, source == null ? null : (FrameAdapter) source.getParentContainer());
		// the copied view loads its topology, and the node of the same id is selected in it
		copy.getCurrentContext().restoreModel(0);
		copy.getCurrentContext().modelRestoreComplete();
		// The copy's current context must be an SGraphContext here.
		if (node != null)
			((SGraphContext) copy.getCurrentContext()).selectTargetedModel((PBasedModel) node);
	}

/**
 * Makes the workspace of a new window, opens its frame (cascaded from another one,
 * if given) and puts the navigator into it.
 */
	static Workspace openWindow(CNPAppContext appContext, Navigator navigator, FrameAdapter cascadeFrom)
	{
		Workspace workspace = new Workspace(appContext);
		// The window is entered before its tool bars are built and its frame opened, so lookups by
		// its context find it meanwhile.
		navigators.put(appContext, navigator);
		workspaces.put(appContext, workspace);
		// the navigator's views take the navigator's tools now that it is the window's
		for (Enumeration e = navigator.getLayoutAdapter().getAdapters(); e.hasMoreElements();)
			((PresentationAdapter) e.nextElement()).buildToolBar();
		if (cascadeFrom == null)
			workspace.openWorkspaceFrame();
		else
			workspace.openWorkspaceFrameCascaded(cascadeFrom);
		workspace.openWorkspace(navigator);
		return workspace;
	}

/**
 * Lets the window of the context go, or ends the client when it is the last one.
 * @return true if the caller closes and ends the window.
 */
	public static boolean detachCNPWindow(CNPAppContext appContext)
	{
		// For the last window the client ends without saving, and the caller must not close it
		// again.
		if (workspaces.size() <= 1)
		{
			terminate(appContext, false, false);
			return false;
		}
		// Only the tables are cleared; the caller closes and ends the window.
		forget(appContext);
		return true;
	}

	private static void closeWindow(CNPAppContext appContext)
	{
		Workspace workspace = getWorkspace(appContext);
		// The window is forgotten before its frame closes, so lookups during the close find no
		// workspace.
		forget(appContext);
		if (workspace != null && workspace.getParentContainer() != null)
		{
			WindowAdapter window = (WindowAdapter) workspace.getParentContainer();
			// The frame is closed before the window adapter is ended.
			window.close();
			window.end();
		}
		if (appContext.getApplet() instanceof CMWApplet)
		{
			// the page shows the applet's blank panel, not the window's dead workspace
			CMWApplet applet = (CMWApplet) appContext.getApplet();
			applet.setWindowTerminated();
			applet.setContentPane(applet.resetPanel);
			applet.validate();
		}
	}

	private static void forget(CNPAppContext appContext)
	{
		navigators.remove(appContext);
		workspaces.remove(appContext);
		switchesInProgress.remove(appContext);
		CNPAppContextMgr.unregister(appContext);
	}

/**
 * @return the workspace of the window of the context, or null.
 */
	public static Workspace getWorkspace(CNPAppContext appContext)
	{
		return appContext == null ? null : (Workspace) workspaces.get(appContext);
	}

/**
 * @return the navigator of the window of the context, or null.
 */
	public static Navigator getNavigator(CNPAppContext appContext)
	{
		return appContext == null ? null : (Navigator) navigators.get(appContext);
	}

	public static boolean isWorkspaceSwitchInProgress(CNPAppContext appContext)
	{
		return appContext != null && Boolean.TRUE.equals(switchesInProgress.get(appContext));
	}

/**
 * Marks the window switching its workspace or, with false, done switching: its busy states are cleared.
 * @return true if the flag is set, false if the window is not known.
 */
	public static boolean setWorkspaceSwitchInProgress(CNPAppContext appContext, boolean inProgress)
	{
		if (appContext == null)
			return false;
		// Any non-null context gets an entry; false is returned only for null.
		switchesInProgress.put(appContext, Boolean.valueOf(inProgress));
		if (!inProgress)
		{
			UIFeedbackMgr.setCNPWindowBusy("workspace switch ended", appContext, false);
			if (serverReconnectInProgress && CNPGlobalAppContext.systemOutEnabled)
				System.out.println("CNPClientMgr: server reconnect completed");
			// The end of any switch, in any window, clears the reconnect mark.
			serverReconnectInProgress = false;
		}
		return true;
	}

/**
 * Ends a workspace switch that cannot go on, so that the window can be used again.
 */
	public static void recoverWorkspaceSwitch(CNPAppContext appContext)
	{
		setWorkspaceSwitchInProgress(appContext, false);
		Navigator navigator = getNavigator(appContext);
		if (navigator != null)
			navigator.enableNonSelectedViews(true);
	}

/**
 * Marks the next workspace switch as the reload after the server came back.
 */
	public static void setServerReconnectInProgress(boolean inProgress)
	{
		serverReconnectInProgress = inProgress;
	}

/**
 * Shows the URL of the workspace shown in the browser window of the context.
 */
	public static void publishURL(URL url, CNPAppContext appContext)
	{
		Applet applet = appContext.getApplet();
		if (applet != null)
		{
			// initApplet finds this entry by the document base of the new page's applet.
			publishedPages.put(url.toString(), appContext);
			// "_self" replaces the page in the same browser window, and its new applet takes this
			// window over.
			applet.getAppletContext().showDocument(url, "_self");
		}
	}

/**
 * Shows the rendered workspace in the applet of a browser window.
 */
	public static void switchContentPane(CNPAppContext appContext)
	{
		Workspace workspace = getWorkspace(appContext);
		if (workspace != null && appContext.getApplet() instanceof JApplet)
		{
			JApplet applet = (JApplet) appContext.getApplet();
			Container content = (Container) ((PresentationAdapter) workspace.getParentContainer()).getContainerComponent();
			// Content is set and validated only on change.
			if (applet.getContentPane() != content)
			{
				applet.setContentPane(content);
				applet.validate();
			}
		}
	}

/**
 * Reads the user's workplace when the client has a single workspace applet.
 */
	public static void initWorkspaceAppletWorkplace(CNPAppContext appContext, StatusReporter statusReporter)
	{
		if (statusReporter != null)
			statusReporter.reportStatus(ResString.getString("LOADING_WORKPLACE"));
		// Called for the reading; the workplace returned is not used here.
		Workplace.getWorkplace();
	}

/**
 * Shows the product's name and version for some seconds.
 */
	public static void showSplash(int seconds)
	{
		final JWindow splash = new JWindow();
		// A missing system property shows as empty.
		JLabel label = new JLabel(ResString.getString("CNP") + "  " + System.getProperty("client.version", "")
			+ " " + System.getProperty("client.build", ""), new ImageIcon(ResImage.getImage("CNP_ICON")),
			SwingConstants.CENTER);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
			BorderFactory.createEmptyBorder(30, 30, 30, 30)));
		splash.getContentPane().add(label, BorderLayout.CENTER);
		splash.pack();
		splash.setLocationRelativeTo(null);
		splash.setVisible(true);
		// 3 seconds give a 3000 ms delay. The timer fires once, on the event thread.
		Timer timer = new Timer(seconds * 1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				splash.dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
