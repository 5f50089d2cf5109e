/*
 * Opens the workspace of situation events in the desktop client and checks, in name order: the
 * console's rows and aging, filters, sorting, pause and resume, the navigator filter,
 * acknowledging and expanding history, the table view, events closing and reopening as situations
 * are saved, sounds, a second window, and the feeds after losing the server. Situations are
 * changed by executing requests straight at the server. Each wait reads the console as a sorted
 * set of status and display item. consoleContext is taken in the first test and used by later
 * ones, so the order matters. Sounds serves as the audio mixer so that clip starts can be counted.
 */
package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.pres.adapters.EventConsoleAdapter;
import candle.fw.pres.adapters.TableAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContextMgr;

import cnpserver.PortalServer;

import com.objectspace.jgl.Sequence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.TreeSet;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The "Situation Events" workspace of the enterprise (an event console over the situation events
 * of the portal-server stand-in, and a table view of their history) in the client started as its
 * main does; the jobs run one after the other in the one window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventConsoleTest extends ClientTests
{
	/**
	 * Set in the first test and read again in aa and h.
	 */
	private static PushKeyedContext consoleContext;

	@BeforeClass
	public static void start() throws Exception
	{
		startClient();
	}

	@Test
	public void a_theConsoleShowsTheOpenEventsTheirAgeTicking() throws Exception
	{
		openSituationEvents();
		waitFor("the open events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
		// The time cell of row 0 is set five minutes back (300000 ms) and the aging timer is fired
		// by hand, so the age column becomes 5 without waiting for the real timer.
		consoleContext = (PushKeyedContext) console().getContext();
		((PBasedTable) console().getModel()).setCell(0, consoleContext.ixColGlobalTime,
				FW_Utility.ctTimeStampFromDate(new Date(System.currentTimeMillis() - 300000)));
		onEDT(() -> consoleContext.agingTimerFired());
		waitFor("the age", () -> console().getTableComponent().getModel().getValueAt(0, consoleContext.ixColAge).equals(new Integer(5)));
	}

	@Test
	public void aa_anEventOpenForAMonthIsAMonthOld() throws Exception
	{
		// Thirty days in milliseconds is 30 × 24 × 60 × 60000 = 2,592,000,000, which is beyond int
		// range, so the 30L keeps the product long. The expected age is 43200 minutes.
		String monthAgo = FW_Utility.ctTimeStampFromDate(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60000));
		assertEquals(30 * 24 * 60, consoleContext.getAge(monthAgo, 0));
	}

	@Test
	public void b_filtersSortPauseAndTheFlyover() throws Exception
	{
		// Each filter button toggles. Critical alone shows the events of 0 and 1, adding warning
		// shows all three, dropping critical leaves /home, and dropping warning shows all three
		// again.
		toggle("FILTER_CRITICAL");
		waitFor("the critical events", () -> rows().equals("[Open 0, Open 1]"));
		toggle("FILTER_WARNING");
		waitFor("the critical and warning events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
		toggle("FILTER_CRITICAL");
		waitFor("the warning events", () -> rows().equals("[Open /home]"));
		toggle("FILTER_WARNING");
		waitFor("all events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
		// All three events are open, so the open filter changes nothing; the second toggle turns
		// it off again.
		toggle("FILTER_OPEN");
		waitFor("the open events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
		toggle("FILTER_OPEN");

		// A click on the header of column 2, the display item, sorts the rows by it: /home, 0, 1.
		JTableHeader header = console().getTableComponent().getTableHeader();
		Rectangle item = header.getHeaderRect(2);
		onEDT(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, item.x + 5, item.y + 5, 1, false,
				MouseEvent.BUTTON1)));
		waitFor("the events by display item", () -> column(console(), 2).equals("[/home, 0, 1]"));

		// Pause and resume are separate buttons, each found by its resource string's name.
		toggle("CONSOLE_PAUSE");
		waitFor("paused", () -> console().isConsolePaused());
		toggle("CONSOLE_RESUME");
		waitFor("resumed", () -> !console().isConsolePaused());

		// The tooltip of the locked table's first cell, asked with a synthetic move 2 pixels into
		// the cell, must be the bundle's text under that key.
		JTable locked = console().getLockedTable();
		Rectangle cell = locked.getCellRect(0, 0, true);
		onEDT(() -> assertEquals(KfwBundle.getBundle().getString("KFWz001503"), locked.getToolTipText(
				new MouseEvent(locked, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y + 2, 0, false))));
	}

	@Test
	public void c_replaysTheNavigatorsEventStateForAnItem() throws Exception
	{
		// The navigator filter narrows the console to the events of one item, and Enterprise
		// restores them all.
		onEDT(() -> console().setNavFilter("LINUX", "Linux Systems"));
		waitFor("the events of the Linux systems", () -> rows().equals("[Open /home]"));
		onEDT(() -> console().setNavFilter("ENTERPRISE", "Enterprise"));
		waitFor("all events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
	}

	@Test
	public void d_expandsAnAcknowledgedEventIntoItsHistory() throws Exception
	{
		JTable table = console().getTableComponent();
		Rectangle cell = table.getCellRect(1, 1, true);
		// After the sort, row 1 is the event of 0. A right-button press marked as a popup trigger
		// opens the row menu, whose Acknowledge item menuItem finds.
		onEDT(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
				cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3)));
		onEDT(() -> menuItem("Acknowledge").doClick());
		waitFor("the event acknowledged", () -> rows().equals("[Acknowledged 0, Open /home, Open 1]"));

		JTable locked = console().getLockedTable();
		// The headers are equally tall, so a y taken from the main table's cell hits the same row
		// in the locked table.
		assertEquals(table.getTableHeader().getPreferredSize().height, locked.getTableHeader().getPreferredSize().height);
		// A release at x 2 on that row of the locked table expands the acknowledged event, adding
		// its earlier Open 0 state.
		onEDT(() -> locked.dispatchEvent(new MouseEvent(locked, MouseEvent.MOUSE_RELEASED, 0, 0, 2, cell.y + 5, 1, false,
				MouseEvent.BUTTON1)));
		waitFor("its history", () -> rows().equals("[Acknowledged 0, Open /home, Open 0, Open 1]"));
	}

	@Test
	public void e_theTableViewShowsTheRowsOfItsQueryAndRefreshes() throws Exception
	{
		// After action 315, the table view's first column shows the four history entries Y, Y, Y,
		// A.
		perform(315);
		waitFor("the history", () -> column(table(), 0).equals("[Y, Y, Y, A]"));
	}

	@Test
	public void f_anEventThatClosesLeavesTheConsole() throws Exception
	{
		// The request with op 0 returns the situation, and op 1 writes back the object given.
		// Setting that property false on the copy read and saving it closes the /home event.
		PBasedModel sit = (PBasedModel) execute("SITUATION", 0, "-17000", "Linux_Disk_Full", null).getResult();
		sit.putProperty("-17002", Boolean.FALSE);
		execute("SITUATION", 1, "-17000", "Linux_Disk_Full", sit);
		waitFor("the disk event closed", () -> rows().equals("[Acknowledged 0, Open 0, Open 1]"));
	}

	/** A keyed context of its own over the history: the events whose last change is no close. */
	@Test
	public void fa_aKeyedContextKeepsTheEventsOfItsHistoryStillOpen() throws Exception
	{
		// Of the report's rows, two events count as still open.
		KeyedContext keyed = new KeyedContext();
		keyed.setModel((PBasedModel) execute("REPORT", 0, "ISITSTSH", "zkfw.ISITSTSH_PURE", null).getResult());
		assertEquals(2, keyed.getTotalEventCount());
		keyed.cleanup();
	}

	/** With no navigator view of its window (none, here) there is no event state to replay. */
	@Test
	public void fb_aPushKeyedContextWithoutANavigatorViewReplaysNoEventState() throws Exception
	{
		new PushKeyedContext().processInitialEventState();
	}

	@Test
	public void g_opensTheResultsOfAnEventOfANavigatorItem() throws Exception
	{
		Navigator navigator = CNPClientMgr.getNavigator(window);
		onEDT(() -> {
			workspace().setWorkspaceChanged(false);
			// The current view's id, the event's name and its origin are passed to open the
			// results workspace.
			navigator.selectWorkspace((String) navigator.getCurrentContext().getProperty("-1020"), "EVENT",
					"NT_Processor_Busy@STATEEVENT", "Primary:WINSRV1:NT", null);
		});
		waitFor("the event results", () -> workspace().getProperty("-1022").equals("Situation Event Results")
				&& column(table(), 0).equals("[Y, A]")
				&& "NT_Processor_Busy".equals(((PBased) navigator.getSelectedModel()).getProperty("-1022")));
	}

	@Test
	public void h_theFeedStopsWhenTheWorkspaceCloses() throws Exception
	{
		PropertySet constraints = new PropertySet();
		constraints.putProperty("ORIGINNODE", "Primary:WINSRV2:NT");
		constraints.putProperty("ATOMIZE", "1");
		// The processor event is acknowledged straight at the server, with the origin and ATOMIZE
		// as constraints. The console context taken in the first test was left behind when g
		// switched workspaces, and a second later it must hold no events.
		PBasedRequest acknowledge = RequestFactory.makeRequest("EVENT", 1, "STATEEVENT", "NT_Processor_Busy");
		acknowledge.addConstraints(constraints);
		acknowledge.execute();
		// A fixed second gives a feed time to refill the old context; there is no condition that
		// would show it did not.
		Thread.sleep(1000);
		assertNull(consoleContext.getEvents());
	}

	/** Takes a heartbeat interval (30 s at least) to see the loss, and a third of it to bind again. */
	@Test(timeout = 120000)
	public void i_theFeedsStartAgainWhenTheServerIsBack() throws Exception
	{
		// Once the client notices the loss, the navigator's component is disabled.
		server.stop();
		waitFor("the server lost", () -> !((Component) CNPClientMgr.getNavigator(window).getLayoutAdapter().getComponent()).isEnabled());
		// After rebinding to a server on the same port, the navigator's event state must be back
		// to three events before the console is reopened.
		server = new PortalServer(port);
		waitFor("the navigator's event state", () -> ((SGraphContext) CNPClientMgr.getNavigator(window).getCurrentContext())
				.getCurrentEventState(null).size() == 3);
		openSituationEvents();
		waitFor("the open events", () -> rows().equals("[Open /home, Open 0, Open 1]"));
	}

	@Test
	public void j_theEventsOfANodeStillOpenStayWhenOneCloses() throws Exception
	{
		// Saving with 60 opens an event for the root disk, and saving with 90 closes it; /home
		// stays open through both saves.
		diskFull("60", null);
		waitFor("the root disk's event", () -> rows().equals("[Open /, Open /home, Open 0, Open 1]"));
		diskFull("90", null);
		waitFor("the root disk's event closed", () -> rows().equals("[Open /home, Open 0, Open 1]"));
	}

	@Test
	public void k_whatArrivesWhilePausedShowsOnResume() throws Exception
	{
		toggle("CONSOLE_PAUSE");
		diskFull("60", null);
		// The tool bar's count label reads 3, then the SHOWING_OF text, then 4: three events shown
		// of the four held while paused.
		String queued = "3" + ResString.getString("SHOWING_OF") + "4";
		waitFor("the event queued", () -> all((Component) console().buildToolBar().getComponent(), JLabel.class).stream()
				.anyMatch(label -> queued.equals(((JLabel) label).getText())));
		// Firing the aging timer while paused must not bring in the queued event.
		onEDT(() -> ((PushKeyedContext) console().getContext()).agingTimerFired());
		assertEquals("[Open /home, Open 0, Open 1]", onEDT(() -> rows()));
		toggle("CONSOLE_RESUME");
		waitFor("the root disk's event", () -> rows().equals("[Open /, Open /home, Open 0, Open 1]"));
	}

	@Test
	public void l_anEventThatOpensPlaysTheSoundOfItsSituationUnlessMuted() throws Exception
	{
		// A silent wave file is written for the situation's sound: 800 one-byte mono frames at
		// 8000 Hz, a tenth of a second.
		File wav = File.createTempFile("warning", ".wav");
		wav.deleteOnExit();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
				AudioFileFormat.Type.WAVE, wav);
		// A sound list of one entry, keyed Warning, with the wave file's path.
		PropertySet sound = new PropertySet();
		sound.putProperty("-17003", "Warning");
		sound.putProperty("-10601", wav.getPath());
		sound.putProperty("-10602", Boolean.TRUE);
		PBasedArray sounds = new PBasedArray();
		sounds.add(sound);
		SGraphContext view = (SGraphContext) CNPClientMgr.getNavigator(window).getCurrentContext();
		// In the first round the reopened event plays once, so started is 1. Action 360 then
		// mutes, so after the second round started must still be 1.
		for (int muted = 0; muted < 2; muted++)
		{
			// the root disk's event closes, the one of /home is pushed again, then the root disk's opens
			diskFull("90", sounds);
			waitFor("the root disk's event closed", () -> rows().equals("[Open /home, Open 0, Open 1]"));
			diskFull("60", sounds);
			waitFor("the root disk's event", () -> rows().equals("[Open /, Open /home, Open 0, Open 1]")
					&& view.getCurrentEventState(null).size() == 4 && Sounds.started > 0);
			// The half second lets any second start show up before the count is checked.
			Thread.sleep(500);
			assertEquals(1, Sounds.started);
			perform(360);
		}
	}

	@Test
	public void m_aSecondWindowsViewKeepsTheEventStateOfItsFeedAndAnEventPlaysOnce() throws Exception
	{
		// The count from before this test, so only this test's plays are checked: exactly one
		// more, even with two windows.
		int played = Sounds.started;
		// Action 0 opens a second window, whose view must hold two events of its own feed under
		// LINUX.
		perform(0);
		waitFor("the second window's event state", () -> CNPClientMgr.getNavigator(CNPAppContextMgr.getAppContext("CNP2")) != null
				&& ((SGraphContext) CNPClientMgr.getNavigator(CNPAppContextMgr.getAppContext("CNP2")).getCurrentContext())
						.getCurrentEventState("LINUX").size() == 2);
		diskFull("90", null);
		waitFor("the root disk's event closed", () -> rows().equals("[Open /home, Open 0, Open 1]"));
		diskFull("60", null);
		waitFor("the root disk's event", () -> rows().equals("[Open /, Open /home, Open 0, Open 1]") && Sounds.started > played);
		Thread.sleep(500);
		assertEquals(played + 1, Sounds.started);
	}

	@Test
	public void n_aConsoleShowsItsModelBeforeItHasAToolBar() throws Exception
	{
		// A new console with no tool bar must take an update with a null model on the event thread
		// without throwing.
		onEDT(() -> new EventConsoleAdapter().updateComponentFromModel(null));
	}

	/** The sound system of the tests (a MixerProvider service): a mixer whose clips count their starts. */
	public static class Sounds extends MixerProvider
	{
		/**
		 * Volatile because starts are counted on whatever thread plays the clip and read by the
		 * test thread.
		 */
		static volatile int started;

		public Mixer.Info[] getMixerInfo()
		{
			return new Mixer.Info[] {new Mixer.Info("tests", "", "", "") {}};
		}

		public Mixer getMixer(Mixer.Info info)
		{
			return (Mixer) line(Mixer.class);
		}

		private static Object line(Class type)
		{
			// Every line is a dynamic proxy. The mixer supports any line, allows unlimited lines
			// (-1, as AudioSystem.NOT_SPECIFIED), and hands out a clip proxy, whose start is
			// counted; other calls return null.
			return Proxy.newProxyInstance(Sounds.class.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
				switch (method.getName())
				{
					case "isLineSupported": return true;
					case "getMaxLines": return -1;
					case "getLine": return line(Clip.class);
					// start falls through to the return of null after counting.
					case "start": started++;
				}
				return null;
			});
		}
	}

	/** Saves Linux_Disk_Full with the percentage its formula compares with, and its sounds if given. */
	private static void diskFull(String percent, PBasedArray sounds) throws Exception
	{
		// The percentage goes into the first entry of the situation's formula list.
		PBasedModel sit = (PBasedModel) execute("SITUATION", 0, "-17000", "Linux_Disk_Full", null).getResult();
		((PropertySet) ((Sequence) sit.getProperty("-17007")).front()).putProperty("-17019", percent);
		// Sounds are replaced only when given, so null keeps the ones the situation already has.
		if (sounds != null)
			sit.putProperty("-10600", sounds);
		execute("SITUATION", 1, "-17000", "Linux_Disk_Full", sit);
	}

	private static void openSituationEvents() throws Exception
	{
		onEDT(() -> workspaceMenuItem("Situation Events").doClick());
		// The console adapter must also be present, since the title can be in place first.
		waitFor("the events workspace", () -> workspace().getProperty("-1022").equals("Situation Events") && console() != null);
	}

	private static EventConsoleAdapter console()
	{
		// Searched in the context group, whereas table() searches the workspace.
		return (EventConsoleAdapter) workspace().getContextGroup().findAdapters(EventConsoleAdapter.class.getName()).nextElement();
	}

	/** The status and display item of each event shown, sorted. */
	private static String rows()
	{
		TableModel model = console().getTableComponent().getModel();
		// A TreeSet sorts the rows and drops duplicates, so the console's own row order doesn't
		// matter: "Acknowledged 0" comes before "Open /home".
		TreeSet rows = new TreeSet();
		for (int r = 0; r < model.getRowCount(); r++)
			rows.add(model.getValueAt(r, 0) + " " + model.getValueAt(r, 2));
		return rows.toString();
	}

	private static String column(TableAdapter adapter, int c)
	{
		TableModel model = adapter.getTableComponent().getModel();
		StringBuilder cells = new StringBuilder("[");
		for (int r = 0; r < model.getRowCount(); r++)
			cells.append(r > 0 ? ", " : "").append(model.getValueAt(r, c));
		return cells.append(']').toString();
	}

	/** Clicks the console's tool bar button of the action named by the resource string. */
	private static void toggle(String key) throws Exception
	{
		onEDT(() -> {
			// Buttons are matched by their action's NAME against the resource string. A fail
			// inside onEDT is rethrown on the test thread as an AssertionError.
			for (Component c : ((Container) console().buildToolBar().getComponent()).getComponents())
				if (c instanceof AbstractButton && ResString.getString(key).equals(((AbstractButton) c).getAction().getValue(Action.NAME)))
				{
					((AbstractButton) c).doClick();
					// Stops at the first match, so fail is never reached once a button was
					// clicked.
					return;
				}
			fail("no button " + key);
		});
	}

	private static JMenuItem menuItem(String text)
	{
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		// The items of the popup opened last, which is the end of the selected menu path.
		for (MenuElement item : path[path.length - 1].getSubElements())
			if (((JMenuItem) item).getText().equals(text))
				return (JMenuItem) item;
		throw new AssertionError("no item " + text);
	}
}
