/*
 * Builds the query tree with owner.createQueryByAppTree on this thread, away from the Swing event
 * thread. The finally block then queues a task on the event thread, even when building threw. That
 * task installs the tree, sets whether createNew is enabled and ends the busy state of both the
 * owner's panel and the tree.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedTree;
import candle.fw.model.UserManager;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.TreeAdapter;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Builds the query tree of a QuerySelectionDialog in the background, then shows
 * it and ends the wait.
 */
class QueryTreeLoader extends Thread
{
	private final QuerySelectionDialog owner;
	private final TreeAdapter treeAdapter;

	QueryTreeLoader(QuerySelectionDialog owner, TreeAdapter treeAdapter)
	{
		this.owner = owner;
		this.treeAdapter = treeAdapter;
	}

	public void run()
	{
		PBasedTree tree = null;
		try
		{
			tree = owner.createQueryByAppTree();
		}
		finally
		{
			// A final copy is needed for the anonymous Runnable. It stays null when building
			// threw.
			final PBasedTree built = tree;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// When the owner has no component, the task stops here, so the busy state is
					// not cleared.
					if (owner.getComponent() == null)
						return;
					// A new tree becomes both the navigator model and the static
					// QuerySelectionDialog.treeModel.
					if (built != null)
					{
						owner.setNavigatorModel(built);
						QuerySelectionDialog.treeModel = built;
					}
					if (owner.createNew != null)
						owner.createNew.setEnabled(UserManager.getCurrentUser().isPermitted("KFW/QUERY/*/MODIFY"));
					UIFeedbackMgr.setForegroundBusy(owner.panel, false, true, false);
					UIFeedbackMgr.setForegroundBusy((Component) treeAdapter.getComponent(), false, true, false);
				}
			});
		}
	}
}
