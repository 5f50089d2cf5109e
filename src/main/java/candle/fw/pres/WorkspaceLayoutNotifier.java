package candle.fw.pres;

/**
 * Tells its WorkspaceLayoutListeners when its layout is rendered.
 */
public interface WorkspaceLayoutNotifier
{
	/**
	 * Listeners get workspaceLayoutRendered, with the workspace as the event's source.
	 */
	public void addWorkspaceLayoutListener(WorkspaceLayoutListener listener);

	public void removeWorkspaceLayoutListener(WorkspaceLayoutListener listener);
}
