package candle.fw.pres;

import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectCloneHelper;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.util.CNPAppContext;

/**
 * A type of adapter that the user can place in a workspace. Its properties are
 * the definition of a new adapter of the type ("-1021" the adapter class,
 * "-1022" its name, "-1023" its description, "-3000" its icon, "-1029" its
 * state) and the type's own: "-2012" the permissions needed to place it,
 * "-3010" false to keep it off the tool bar, "-4011" true if its adapters take
 * part in affinity filters.
 */
public class AdapterType extends PBasedModel
{
	private static final long serialVersionUID = 1L;

	public AdapterType(PBased definition)
	{
		setProperties(definition);
	}

/**
 * @return the class of the adapters of the type.
 */
	public String getAdapterType()
	{
		return (String) getProperty("-1021");
	}

/**
 * @return a new adapter of the type, in the window of the context.
 */
	public Adapter createAdapter(CNPAppContext appContext) throws ReflectiveOperationException, InvalidObjException
	{
		// The type's properties are cloned deep, so the new adapter's definition can change
		// without touching the type. The type's own keys are dropped so that the adapter does not
		// carry them.
		MutablePBased definition = (MutablePBased) ObjectCloneHelper.cloneDeep(getProperties());
		definition.removeProperty("-2012");
		definition.removeProperty("-3010");
		definition.removeProperty("-4011");
		Adapter adapter = (Adapter) ObjectFactory.make(definition);
		// This is set after make and replaces any window the definition's state named.
		adapter.appContext = appContext;
		return adapter;
	}
}
