package candle.fw.pres;

import candle.fw.util.ListenerEvent;

/**
 * Told when a workspace has laid out and rendered its views.
 */
public interface WorkspaceLayoutListener
{
/**
 * @param event its source is the workspace.
 */
	public void workspaceLayoutRendered(ListenerEvent event);
}
