/*
 * Runs the desktop client's terminal view end to end against a socket host in this process. The
 * tests run in name order and each builds on what the last one left behind: a placed view,
 * recorded scripts, and a session kept across switches. LineHost accepts connections on its own
 * port and serves each one on its own thread. It counts every connection made and the ones still
 * open, so a test can tell a reconnect from a kept session. The helpers find the current terminal
 * view through the workspace's context group and read its screen and status line through its
 * session object. Clicks that open modal dialogs go through later, so a test can answer the
 * dialog.
 */
package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ClientTests;

import com.ibm.eNetwork.beans.HOD.KeyPad;
import com.ibm.eNetwork.beans.HOD.Terminal;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The terminal view in the desktop client, against the portal-server stand-in and a line-mode
 * host started in this process; the client's terminal.port setting points the seeded view at
 * the host. The jobs run one after the other in the one window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TerminalEmulatorAdapterTest extends ClientTests
{
	/** Answers each line with "YOU SAID line" and a READY line; keeps the lines and counts the connections. */
	static class LineHost extends Thread
	{
		/**
		 * Binding port 0 gets a free port from the system. start passes that port to the client,
		 * and test a types it into the placement dialog.
		 */
		ServerSocket socket = new ServerSocket(0);
		List lines = Collections.synchronizedList(new ArrayList());
		/**
		 * Only ever grows, by one per accepted socket. A reconnect shows as a rise here while open
		 * stays the same.
		 */
		AtomicInteger connections = new AtomicInteger();
		/**
		 * Rises on accept and falls when serve returns, so it counts the sessions still connected.
		 */
		AtomicInteger open = new AtomicInteger();

		/**
		 * The accept loop starts at once. Daemon status keeps the loop from holding the JVM open
		 * after the tests end.
		 */
		LineHost() throws Exception
		{
			setDaemon(true);
			start();
		}

		public void run()
		{
			try
			{
				// The loop ends only when accept throws, which happens once stop closes the server
				// socket.
				while (true)
				{
					Socket s = socket.accept();
					connections.incrementAndGet();
					open.incrementAndGet();
					// Each connection gets its own reader thread, so the placed view and the
					// seeded view can be served at the same time (test e expects open == 2).
					new Thread(() -> serve(s)).start();
				}
			}
			catch (Exception e)
			{
				// stopped
			}
		}

		private void serve(Socket s)
		{
			try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream())
			{
				// The first prompt is what the waits on screen().startsWith("READY") see, and what
				// a recorded "wait READY" line matches.
				out.write("READY\n".getBytes());
				for (String line; (line = in.readLine()) != null;)
				{
					// Lines from all connections go into one list in arrival order. The tests
					// check it with contains or Collections.frequency.
					lines.add(line);
					out.write(("YOU SAID " + line + "\nREADY\n").getBytes());
				}
			}
			catch (Exception e)
			{
				// the connection ended
			}
			// This line is also reached after an exception, so open drops exactly once for each
			// connection that ends.
			open.decrementAndGet();
		}
	}

	private static LineHost host;
	/**
	 * The terminal of the view placed in test a. Test g checks that switching to the other node
	 * shows this same terminal object again.
	 */
	private static Terminal placed;

	@BeforeClass
	public static void start() throws Exception
	{
		host = new LineHost();
		// The client is started with the host's port as its terminal.port setting, which points
		// the seeded view at this host.
		startClient("terminal.port=" + host.socket.getLocalPort());
		waitFor("the table", () -> table().isActive());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Closing the socket makes accept throw and ends the accept loop. Connections already
		// being served end when their peers close.
		host.socket.close();
	}

	@Test
	public void a_placesAViewThatAsksItsHostAndConnects() throws Exception
	{
		Window dialog = place();
		// A cancelled placement must leave no terminal view and keep the table active.
		onEDT(() -> button(dialog, "Cancel").doClick());
		waitFor("the table kept", () -> view() == null && table().isActive());
		Window again = place();
		// The first text field takes the host name and the second takes the port.
		onEDT(() -> {
			((JTextField) find(again, JTextField.class)).setText("localhost");
			((JTextField) all(again, JTextField.class).get(1)).setText("" + host.socket.getLocalPort());
			button(again, "OK").doClick();
		});
		waitFor("the host's prompt", () -> view() != null && screen().startsWith("READY") && oia().endsWith("connected"));
		// Only the placed view is connected at this point.
		assertEquals(1, host.open.get());
		placed = view().mTerminal;
	}

	@Test
	public void c_reconnectsWhenTheHostOrTypeChange() throws Exception
	{
		// Changes three state keys on the EDT. The wait below expects a second connection while
		// open stays at 1, meaning the old session was dropped and a new one made.
		onEDT(() -> {
			MutablePBased state = view().getState();
			state.putProperty("-5200", "127.0.0.1");
			state.putProperty("-5203", "IBM 3270 (27x132)");
			state.putProperty("-5206", new Integer(30000));
		});
		waitFor("the new connection", () -> host.connections.get() == 2 && host.open.get() == 1
				&& oia().equals("3270 27x132  127.0.0.1:" + host.socket.getLocalPort() + "  connected"));
	}

	@Test
	public void d_showsTheKeypadAndTheFontOfTheState() throws Exception
	{
		onEDT(() -> toolTipButton(frame(), "Keypad").doClick());
		KeyPad keypad = (KeyPad) find((Container) view().getComponent(), KeyPad.class);
		assertTrue(keypad.isShowing() && toolTipButton(frame(), "Keypad").isSelected());
		// Showing the keypad is expected to set state key "-5207" to TRUE.
		assertEquals(Boolean.TRUE, view().getState().getProperty("-5207"));
		onEDT(() -> {
			// The keypad keys are AWT Buttons, so an ActionEvent is dispatched straight to the one
			// labelled PF3. The host should then receive the line "PF3".
			for (Component key : keypad.getComponents())
				if (((Button) key).getLabel().equals("PF3"))
					key.dispatchEvent(new ActionEvent(key, ActionEvent.ACTION_PERFORMED, ((Button) key).getActionCommand()));
			// Putting 16 under "-5401" must resize the terminal font to 16, as checked below.
			view().getState().putProperty("-5401", new Integer(16));
		});
		waitFor("PF3 sent", () -> host.lines.contains("PF3"));
		assertEquals(16, view().mTerminal.getFont().getSize());
	}

	@Test
	public void e_recordsAScriptWhileTypingAndTheWorkplaceKeepsIt() throws Exception
	{
		// Switching to the seeded node asks a question, answered "Yes". Its view then connects,
		// making a second open connection.
		select("Linux Systems", "  Host Terminal", "Yes");
		waitFor("the seeded view connected", () -> screen().startsWith("READY") && host.open.get() == 2);
		AbstractButton recorder = toolTipButton(frame(), "Record Script");
		// The click opens a modal name prompt, which would block onEDT, so it is queued with
		// later.
		later(() -> recorder.doClick());
		Window prompt = dialog();
		onEDT(() -> {
			((JTextField) find(prompt, JTextField.class)).setText("logon");
			button(prompt, "OK").doClick();
		});
		waitFor("recording", () -> recorder.isSelected());
		// The newline is typed as a KEY_TYPED event and is recorded as [enter].
		type("alice\n");
		waitFor("the answer", () -> screen().contains("YOU SAID alice"));
		onEDT(() -> recorder.doClick());
		// The recording holds the wait for the host's prompt, then the typed keys.
		assertEquals("wait READY\nkeys alice[enter]\n", view().getScript("logon").getText());
		perform(105);
		// Reads the sysadmin workplace back from the server. The script text must sit under
		// "-3008" of entry "logon", inside "-5205" of "-10104".
		PBased workplace = (PBased) execute("WORKPLACE", 0, "WORKPLACE", "sysadmin", null).getResult();
		PropertySet scripts = (PropertySet) ((PropertySet) workplace.getProperty("-10104")).getProperty("-5205");
		assertEquals("wait READY\nkeys alice[enter]\n", ((PBased) scripts.getProperty("logon")).getProperty("-3008"));
	}

	@Test
	public void f_managesAndPlaysScriptsInTheScriptsDialog() throws Exception
	{
		onEDT(() -> toolButton(frame(), TerminalEmulatorAdapter.Action.TOOL_SCRIPT_MGR).doClick());
		JDialog scripts = (JDialog) view().scriptsDlg.getWindow();
		// "New..." opens a modal dialog, so it is pressed later and then found with
		// dialog(scripts).
		pressLater(scripts, "New...");
		Window name = dialog(scripts);
		onEDT(() -> {
			((JTextField) find(name, JTextField.class)).setText("bye");
			button(name, "OK").doClick();
		});
		// Saves "bye", then rewrites "logon" with a prompt line, marks it as the startup script
		// and plays it.
		onEDT(() -> {
			((JTextArea) find(scripts, JTextArea.class)).setText("keys leaving[enter]\n");
			button(scripts, "Save").doClick();
			((javax.swing.JList) find(scripts, javax.swing.JList.class)).setSelectedValue("logon", false);
			((JTextArea) find(scripts, JTextArea.class)).setText("wait READY\nprompt Name\nkeys [enter]\n");
			button(scripts, "Save").doClick();
			button(scripts, "Startup Script").doClick();
			button(scripts, "Play").doClick();
		});
		// The script's prompt line asks for a value. The answer "bob" is sent ahead of [enter].
		Window ask = dialog(scripts);
		onEDT(() -> {
			((JTextField) find(ask, JTextField.class)).setText("bob");
			button(ask, "OK").doClick();
		});
		waitFor("the prompted line", () -> host.lines.contains("bob") && !view().isPlayerActive());
		assertEquals("logon", view().getStartupScript());
		assertEquals("[bye, logon]", list(view().scripts()));
		onEDT(() -> button(scripts, "Close").doClick());
		// Closing the manager must clear scriptsDlg, so the next test can open a new one.
		waitFor("the manager freed", () -> view().scriptsDlg == null);
	}

	@Test
	public void f_newScriptOfATakenNameAsksBeforeReplacingIt() throws Exception
	{
		// Runs after f_managesAndPlays (since "m" sorts before "n"), so "logon" already exists.
		String logon = view().getScript("logon").getText();
		onEDT(() -> toolButton(frame(), TerminalEmulatorAdapter.Action.TOOL_SCRIPT_MGR).doClick());
		JDialog scripts = (JDialog) view().scriptsDlg.getWindow();
		pressLater(scripts, "New...");
		Window name = dialog(scripts);
		onEDT(() -> {
			((JTextField) find(name, JTextField.class)).setText("logon");
			button(name, "OK").doClick();
		});
		Window replace = dialog(scripts);
		// Answering No must leave the existing script's text unchanged.
		onEDT(() -> button(replace, "No").doClick());
		assertEquals(logon, view().getScript("logon").getText());
		onEDT(() -> button(scripts, "Close").doClick());
	}

	@Test
	public void g_keepsTheSessionAcrossASwitchAndPlaysTheExitAndEntryScripts() throws Exception
	{
		TerminalEmulatorAdapter before = view();
		// Names "bye" under "-5219" and "-5220", then runs perform(105) as test e does.
		onEDT(() -> {
			before.getState().putProperty("-5219", "bye");
			before.getState().putProperty("-5220", "bye");
			perform(105);
		});
		Terminal terminal = before.mTerminal;
		// The connection count is kept so that returning without a new connection proves the
		// session was kept.
		int connections = host.connections.get();
		select("Windows Systems", "  Enterprise Status");
		// Leaving plays "bye" once, so the host sees "leaving" once.
		waitFor("the exit script", () -> Collections.frequency(host.lines, "leaving") == 1);
		assertSame(placed, view().mTerminal);
		select("Linux Systems", "  Host Terminal");
		// Coming back plays "bye" again, for a second "leaving".
		waitFor("the entry script", () -> Collections.frequency(host.lines, "leaving") == 2);
		assertSame(terminal, view().mTerminal);
		assertEquals(connections, host.connections.get());
	}

	@Test
	public void ga_switchesAwayAndBackOnceItsExitAndEntryScriptIsDeleted() throws Exception
	{
		// The entry script from g must finish first, or deleting it could overlap its playback.
		waitFor("the entry script ended", () -> !view().isPlayerActive());
		Terminal terminal = view().mTerminal;
		int connections = host.connections.get();
		onEDT(() -> toolButton(frame(), TerminalEmulatorAdapter.Action.TOOL_SCRIPT_MGR).doClick());
		JDialog scripts = (JDialog) view().scriptsDlg.getWindow();
		onEDT(() -> {
			((javax.swing.JList) find(scripts, javax.swing.JList.class)).setSelectedValue("bye", false);
			// Deletes "bye" while the state keys still name it. The switches below must then go
			// through without any new connection.
			button(scripts, "Delete").doClick();
			button(scripts, "Close").doClick();
		});
		perform(105);
		select("Windows Systems", "  Enterprise Status");
		select("Linux Systems", "  Host Terminal");
		assertSame(terminal, view().mTerminal);
		assertEquals(connections, host.connections.get());
	}

	@Test
	public void h_disconnectsAsTheAutoDisconnectModeSays() throws Exception
	{
		int connections = host.connections.get();
		// With "-5211" set to 2, leaving drops the seeded session (open falls from 2 to 1). Coming
		// back then opens one new connection.
		onEDT(() -> view().getState().putProperty("-5211", new Integer(2)));
		select("Windows Systems", "  Enterprise Status");
		waitFor("mode 2: dropped on leaving", () -> host.open.get() == 1);
		select("Linux Systems", "  Host Terminal");
		waitFor("a new session", () -> host.connections.get() == connections + 1 && host.open.get() == 2);
		onEDT(() -> {
			// With "-5211" set to 3 and "-5213" set to 0, a leave and a return are expected to add
			// a second new connection, leaving two open.
			view().getState().putProperty("-5211", new Integer(3));
			view().getState().putProperty("-5213", new Long(0));
		});
		select("Windows Systems", "  Enterprise Status");
		select("Linux Systems", "  Host Terminal");
		waitFor("mode 3: dropped once dormant that long, and a new session", () -> host.connections.get() == connections + 2 && host.open.get() == 2);
	}

	/** Places a terminal view over the table of the workspace, as its tool and a click do. */
	private static Window place() throws Exception
	{
		onEDT(() -> {
			// Walks the action keys -1, -2, ... until one is named "Terminal". There is no other
			// bound, so such a tool must exist.
			for (int key = -1;; key--)
			{
				ActionAdapter tool = action(key);
				if ("Terminal".equals(tool.getValue(javax.swing.Action.NAME)))
				{
					tool.actionPerformed(new ActionEvent(frame(), 0, null));
					break;
				}
			}
		});
		JTable table = (JTable) table().getComponent();
		// The click at (5, 5) on the table opens the modal placement dialog, so it is queued with
		// later and the dialog is returned.
		later(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
				0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
		return dialog();
	}

	private static void select(String node, String title) throws Exception
	{
		select(node, title, null);
	}

	/** Selects the navigator node, answering the question the switch asks, if one is given. */
	private static void select(String node, String title, String answer) throws Exception
	{
		later(() -> select((JTree) find(frame(), JTree.class), node));
		if (answer != null)
		{
			Window question = dialog();
			onEDT(() -> button(question, answer).doClick());
		}
		// Waits both for the title and for any terminal view to have its terminal created.
		waitFor(title, () -> frame().getTitle().startsWith(title) && (view() == null || view().mTerminal != null));
	}

	private static void type(String keys) throws Exception
	{
		onEDT(() -> {
			Terminal t = view().mTerminal;
			for (char c : keys.toCharArray())
				t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	private static TerminalEmulatorAdapter view()
	{
		// Returns null when the workspace has no context group or no terminal adapter. Otherwise
		// it returns the first adapter found.
		Enumeration e = (workspace().getContextGroup() == null) ? null
				: workspace().getContextGroup().findAdapters(TerminalEmulatorAdapter.class.getName());
		return (e != null && e.hasMoreElements()) ? (TerminalEmulatorAdapter) e.nextElement() : null;
	}

	private static String screen()
	{
		// Collapses trailing newlines into one, e.g. "READY\n\n\n" becomes "READY\n", so
		// startsWith and contains checks see a stable text.
		return view().mTerminal.getECLSession().GetPS().replaceAll("\n+$", "\n");
	}

	private static String oia()
	{
		return view().mTerminal.getECLSession().GetOIA();
	}

	private static String list(Enumeration e)
	{
		// Sorting makes the result independent of enumeration order, e.g. "[bye, logon]".
		List names = Collections.list(e);
		Collections.sort(names);
		return names.toString();
	}
}
