package candle.fw.resources;

import candle.kjr.resource.Bundle;

/**
 * The texts and images of the terminal emulator, and the names of its global settings.
 */
public class TerminalBundle
{
	/**
	 * Built once, when the class is first used, and shared by every caller.
	 */
	private static Bundle bundle = new Bundle(TerminalBundle.class);

	public static Bundle getBundle()
	{
		return bundle;
	}
}
