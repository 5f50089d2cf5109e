package candle.kjr.model;

import candle.kjr.panel.CPanel;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

/**
 * The place links are made in: it hands out the sources and targets of links and
 * the panels of the link dialog.
 */
public interface WorkplacePeer extends Identifiable
{
	public LinkTargetPeer getLinkTarget(Object id);

	/**
	 * Overload of getLinkTarget that also takes a tree and a path in it.
	 */
	public LinkTargetPeer getLinkTarget(Object id, JTree tree, TreePath path);

	public JComponent makeInformationPanel(String panelID);

	/**
	 * Counterpart of makeInformationPanel, for the container that method returned.
	 */
	public void destroyInformationPanel(JComponent container);

	public CPanel getLinkTargetSelectorPanel(Hashtable context);

	public ListModel getPotentialTargetViews(Object target);
}
