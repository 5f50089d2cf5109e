package candle.fw.pres.adapters;

import candle.fw.pres.ActionDispatcher;
import candle.fw.pres.MenuDefinition;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.kjr.swing.StatusBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The CNP window of a workspace: the menu bar and tool bar of the workspace's
 * definitions, made with its actions, the workspace's layout in the middle,
 * the status bar, and while the navigator is hidden a button at the left that
 * shows it again. Closing the window is the workspace's Close action (120).
 */
public class WorkspaceFrame extends FrameAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the Swing parts of the window are not serialized.
	 */
	private transient MenuBar menuBar;
	private transient ToolBarAdapter toolBar;
	private transient StatusBar statusBar = new StatusBar();
	private transient JPanel restoreButtonArea;

/**
 * The menu bar of the window, whose menus can be made anew from their definitions.
 */
	public static class MenuBar extends JMenuBar
	{
		private ActionDispatcher dispatcher;

		MenuBar(MenuDefinition definition, ActionDispatcher dispatcher)
		{
			this.dispatcher = dispatcher;
			definition.fill(this, dispatcher);
		}

/**
 * Makes the menu of the definition anew.
 */
		public void updateMenu(MenuDefinition definition)
		{
			// Only the menus the definition claims are emptied and filled again; the others stay
			// as they are.
			for (int i = 0; i < getMenuCount(); i++)
			{
				JMenu menu = getMenu(i);
				if (definition.isDefinitionOf(menu))
				{
					menu.removeAll();
					definition.fill(menu, dispatcher);
				}
			}
		}
	}

	public static WorkspaceFrame make(Workspace workspace)
	{
		return new WorkspaceFrame(workspace);
	}

	private WorkspaceFrame(final Workspace workspace)
	{
		setWorkspace(workspace);
		appContext = workspace.getAppContext();
		final ActionDispatcher dispatcher = workspace.getActionDispatcher();
		menuBar = new MenuBar(workspace.getMenuBarDefinition(), dispatcher);
		frame.setJMenuBar(menuBar);
		toolBar = new ToolBarAdapter(appContext);
		workspace.getToolBarDefinition().fill(toolBar, dispatcher);
		frame.getContentPane().add((Component) toolBar.getComponent(), BorderLayout.NORTH);
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		Workplace workplace = Workplace.getWorkplace();
		// Only an explicit Boolean.FALSE hides a bar; a missing property shows it.
		showToolBar(!Boolean.FALSE.equals(workplace.getProperty("-19000")));
		showStatusBar(!Boolean.FALSE.equals(workplace.getProperty("-19001")));
		// Swing does not close the window by itself; the close box does what the workspace's Close
		// action (120) does.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				// The action gets the frame as its source and an empty command.
				dispatcher.getAction(120).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
	}

	public MenuBar getMenuBar()
	{
		return menuBar;
	}

/**
 * Shows the window, at the size of the workplace if it has none (the browser client's).
 */
	public void run()
	{
		// A width of 0 means the window was never sized.
		if (frame.getWidth() == 0)
			frame.setSize(Workplace.getWorkplace().getSize());
		super.run();
	}

	public ToolBarAdapter buildToolBar()
	{
		return toolBar;
	}

	public StatusBar statusBar()
	{
		return statusBar;
	}

	public void showStatusBar(boolean show)
	{
		statusBar.setVisible(show);
	}

	public boolean isRestoreButtonVisible()
	{
		return restoreButtonArea != null;
	}

/**
 * Shows, at the left of the window, the button that shows the navigator (action 365).
 */
	public void createRestoreButtonArea()
	{
		restoreButtonArea = new JPanel(new BorderLayout());
		JButton restore = new JButton(getWorkspace().getActionDispatcher().getAction(365));
		restore.setFocusable(false);
		restoreButtonArea.add(restore, BorderLayout.NORTH);
		frame.getContentPane().add(restoreButtonArea, BorderLayout.WEST);
		// validate lays the content pane out again so the new area takes its place at once.
		frame.getContentPane().validate();
	}

	public void removeRestoreButtonArea()
	{
		if (restoreButtonArea == null)
			return;
		((JButton) restoreButtonArea.getComponent(0)).setAction(null);
		frame.getContentPane().remove(restoreButtonArea);
		restoreButtonArea = null;
		frame.getContentPane().validate();
	}

/**
 * Ends the window's views and its workspace.
 */
	public void end()
	{
		// The workspace is taken before super.end and cleaned up only after the window's views
		// have ended.
		Workspace workspace = getWorkspace();
		super.end();
		if (workspace != null)
			workspace.cleanup(true);
	}

	public void cleanup()
	{
		super.cleanup();
		removeRestoreButtonArea();
		toolBar.cleanup();
		frame.setJMenuBar(null);
		menuBar = null;
	}
}
