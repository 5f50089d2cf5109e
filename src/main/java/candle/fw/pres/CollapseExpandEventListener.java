package candle.fw.pres;

import java.util.EventListener;

import javax.swing.tree.ExpandVetoException;

/**
 * Receives the expansion and collapse of the branches of a tree adapter.
 */
public interface CollapseExpandEventListener extends EventListener
{
	/**
	 * Only the will... methods can throw ExpandVetoException to refuse the change; hasExpanded and
	 * hasCollapsed report it afterwards and cannot refuse it.
	 */
	public void willExpand(CollapseExpandEvent event) throws ExpandVetoException;

	public void willCollapse(CollapseExpandEvent event) throws ExpandVetoException;

	public void hasExpanded(CollapseExpandEvent event);

	public void hasCollapsed(CollapseExpandEvent event);

	public void moreSelected(CollapseExpandEvent event);
}
