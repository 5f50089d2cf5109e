package candle.fw.pres;

import java.util.Enumeration;

/**
 * Activates a rendered workspace on a thread of its own, once the render delay
 * (cnp.workspacerender.delay) has passed.
 */
class WorkspaceActivationThread extends Thread
{
	private Workspace workspace;
	private Runnable activateTask;

	WorkspaceActivationThread(Workspace workspace, Runnable activateTask)
	{
		this.workspace = workspace;
		this.activateTask = activateTask;
	}

/**
 * The switch completes on the votes of the workspace and, if it has contexts, of its context group.
 */
	public void run()
	{
		// A delay of zero or less activates at once. An interrupted sleep activates early, without
		// waiting out the rest of the delay.
		if (Workspace.workspacePostRenderDelay > 0)
		{
			try
			{
				Thread.sleep(Workspace.workspacePostRenderDelay);
			}
			catch (InterruptedException e)
			{
			}
		}
		ContextGroup group = workspace.getContextGroup();
		Enumeration contexts = (group == null) ? null : group.contexts();
		// Two votes only when the group has at least one context, else one. The count is set
		// before activateTask runs.
		workspace.setWorkspaceSwitchExpectedVotes(contexts != null && contexts.hasMoreElements() ? 2 : 1);
		activateTask.run();
	}
}
