package candle.fw.pres.dialogs;

import com.objectspace.jgl.Array;

/**
 * Receives the choices made in the query results source panel.
 */
public interface QueryResultsPanelListener
{
	/**
	 * showAllNodes is the state of the show-all check box when the mode changed.
	 */
	public void implicitSelectionMode(boolean showAllNodes);

	public void explicitSelectionMode(boolean showAllNodes);

	public void showAllForApplication(boolean showAll);

	/**
	 * @param assignedList the Pairs (name, Integer type: 0 managed system, 1 list) assigned.
	 */
	public void assignedListModified(Array assignedList);
}
