package candle.fw.pres.adapters;

import java.util.EventListener;

/**
 * Receives the attributes selected in a grid.
 */
public interface AttributeSelectionListener extends EventListener {
	/**
	 * The event's attribute is null when no column is selected.
	 */
	public void attributeSelected(AttributeSelectionEvent event);
}
