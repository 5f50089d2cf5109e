package candle.fw.resources;

import candle.kjr.resource.Bundle;

/**
 * The texts and images of the framework (KFW keys).
 */
public class KfwBundle
{
	/**
	 * Built once, when the class is first used, and shared by every caller.
	 */
	private static Bundle bundle = new Bundle(KfwBundle.class);

	public static Bundle getBundle()
	{
		return bundle;
	}
}
