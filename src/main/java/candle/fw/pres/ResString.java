package candle.fw.pres;

import candle.kjr.resource.Bundle;

/**
 * The texts of the presentation layer, by symbolic key.
 */
public class ResString
{
	/**
	 * ResourceGroup.getText(String) relies on a missing key coming back as the key itself.
	 */
	private static Bundle bundle = new Bundle(ResString.class);

	/**
	 * Returns the text of the key, or the key itself when there is none.
	 */
	public static String getString(String key)
	{
		return bundle.getString(key);
	}
}
