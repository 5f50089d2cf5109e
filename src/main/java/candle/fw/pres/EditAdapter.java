package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.PBasedModel;

/**
 * A page of an editor (a tab of a properties dialog) bound to the model being
 * edited: activated, it shows the model; it writes the values edited back to
 * it and validates them on request.
 */
public abstract class EditAdapter extends PresentationAdapter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the bound model is not kept when the page is serialized.
	 */
	private transient PBasedModel editModel;
	private transient Object clientAdapter;

	public PBasedModel getEditModel()
	{
		return editModel;
	}

	public void setEditModel(PBasedModel editModel)
	{
		this.editModel = editModel;
	}

/**
 * @param clientAdapter the adapter the edit is for, or null.
 */
	public void setClientAdapter(Object clientAdapter)
	{
		this.clientAdapter = clientAdapter;
	}

/**
 * Shows the page: it shows the edit model.
 */
	public void activate()
	{
		super.activate();
		// This runs after super.activate. Each activation shows the model again, so values edited
		// but not yet written with updateStateFromComponent are replaced.
		updateFromEditState();
	}

/**
 * @return the resource group (name, icon) of the page, also kept as its "-1031".
 */
	public abstract ResourceGroup createResourceGroup();

/**
 * Shows the values of the edit model.
 */
	public abstract void updateFromEditState();

/**
 * Writes the values edited into the edit model.
 */
	public abstract void updateStateFromComponent();

	/**
	 * Checks the values on request, and throws when they can't be accepted.
	 */
	public abstract void validate() throws InvalidObjException;
}
