package candle.fw.pres;

import java.io.Serializable;

/**
 * The typed key of an image resource, as a property value (an icon "-3000").
 */
public class ResID implements Serializable
{
	/**
	 * Package visible so that ResImage.getImage(ResID) can read the key.
	 */
	final String key;

	public ResID(String key)
	{
		this.key = key;
	}
}
