package candle.fw.model;

import java.util.EventListener;

/**
 * Receives the selection and opening of models.
 */
public interface ModelSelectListener extends EventListener
{
	public void modelSelected(ModelEvent event);

	/**
	 * Opening is reported apart from selection.
	 */
	public void modelOpened(ModelEvent event);
}
