package candle.fw.model;

import java.util.EventObject;

/**
 * Tells that a model (a node of a tree, a row ...) was selected or opened.
 */
public class ModelEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized event arrives with a null model.
	 */
	private transient PBased model;

	public ModelEvent(Object source, PBased model)
	{
		super(source);
		this.model = model;
	}

	public PBased getModel()
	{
		return model;
	}
}
