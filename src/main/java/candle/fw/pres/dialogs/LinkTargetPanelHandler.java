package candle.fw.pres.dialogs;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.Navigator;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.panel.CPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTree;

/**
 * The handler of the link target selector panel (KFWz0120): the tree of the
 * current view of the context's "navigator", in which the target item of a
 * link is chosen. Its data is the id ("-1020") of the item.
 */
public class LinkTargetPanelHandler implements CPanel.Handler
{
	private TreeAdapter tree;

	public void init(CPanel panel, Hashtable context)
	{
		// The context must hold a Navigator under "navigator".
		Navigator navigator = (Navigator) context.get("navigator");
		tree = TreeAdapter.make(navigator.getAppContext());
		// The model of the current view is taken once, at init.
		tree.setModel(navigator.getCurrentContext().getModel());
		panel.setLayout(new BorderLayout());
		panel.add((Component) tree.getLayoutComponent(), BorderLayout.CENTER);
	}

	public JTree getTree()
	{
		return (JTree) tree.getComponent();
	}

/**
 * Selects the item whose id is the pool's initial "-1020".
 */
	public void setData(PBasedPanelDataPool pool)
	{
		PropertySet query = new PropertySet(1);
		query.putProperty("-1020", pool.getInitialValue("-1020"));
		// The first node whose id equals the initial "-1020" is selected.
		tree.selectObject(((PBasedTree) tree.getModel()).findFirstNode(query), false);
	}

/**
 * Makes the id of the item selected the pool's current "-1020".
 */
	public void getData(PBasedPanelDataPool pool)
	{
		Object item = tree.getSelectedObject();
		// No selection, or a selected object that is not a PBased, gives a null id.
		pool.setCurrentValue("-1020", (item instanceof PBased) ? ((PBased) item).getProperty("-1020") : null);
	}

	public void cleanup()
	{
		tree.cleanup();
	}
}
