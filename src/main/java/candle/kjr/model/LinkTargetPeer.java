package candle.kjr.model;

import candle.fw.model.PBased;
import candle.fw.model.PBasedTree;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.UnaryPredicate;

import java.util.Vector;

import javax.swing.JTree;

/**
 * The target of a link: a view and how the selection is carried to it.
 */
public interface LinkTargetPeer extends Identifiable
{
	public Object getView();

	public void setView(Object view);

	public Object getSelectionMode();

	public void setSelectionMode(Object mode);

	public Vector getAttributeList(Object context);

/**
 * Adds the target's properties to the tree under the object.
 */
	public PBased getProperties(PBasedTree tree, Object object, BinaryPredicate choiceFilter,
		UnaryPredicate outputFilter);

	public JTree getAttributeTree(Object context);

	public AttributePeer getAttribute(String id);
}
