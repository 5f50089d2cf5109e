package candle.fw.pres;

import candle.kjr.resource.Bundle;

import java.awt.Image;

/**
 * The images of the presentation layer, by symbolic key.
 */
public class ResImage
{
	/**
	 * One bundle for the class, made when the class loads and shared by every caller.
	 */
	private static Bundle bundle = new Bundle(ResImage.class);

	/**
	 * Returns the image of the key, or null when there is none.
	 */
	public static Image getImage(String key)
	{
		return bundle.getImage(key);
	}

	public static Image getImage(ResID id)
	{
		// A ResID is looked up by its key string alone.
		return getImage(id.key);
	}
}
