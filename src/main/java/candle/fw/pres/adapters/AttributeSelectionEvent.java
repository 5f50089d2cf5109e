package candle.fw.pres.adapters;

import candle.fw.model.Attribute;

import java.util.EventObject;

/**
 * Tells that a column of a grid, an attribute, was selected; no attribute if none is.
 */
public class AttributeSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized event has a null attribute, the same as when no column is
	 * selected.
	 */
	private transient Attribute attribute;

	public AttributeSelectionEvent(Object source, Attribute attribute) {
		super(source);
		this.attribute = attribute;
	}

	public Attribute getAttribute() {
		return attribute;
	}
}
