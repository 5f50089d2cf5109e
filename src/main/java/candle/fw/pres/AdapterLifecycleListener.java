package candle.fw.pres;

import java.util.EventListener;

/**
 * Receives the creation and the end of the adapters of a context.
 */
public interface AdapterLifecycleListener extends EventListener
{
	public void adapterCreated(AdapterEvent event);

	public void adapterDestroyed(AdapterEvent event);
}
