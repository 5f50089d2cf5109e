package candle.fw.pres;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The texts and icon of an action or adapter, found by key: the text under the
 * key in ResString (and its variants under the key followed by a suffix, such as
 * "_L" for the long text and "_S" for the short one), the icon under the key in
 * ResImage. Text and icon can be set in place of the looked up ones.
 */
public class ResourceGroup
{
	private String key;
	private String text;
	private Icon icon;

	public ResourceGroup(String key)
	{
		this.key = key;
	}

	public String getText()
	{
		// A text that has been set wins over the bundle; setting null makes the text be looked up
		// again.
		return text != null ? text : ResString.getString(key);
	}

/**
 * @return the variant of the text under the key followed by the suffix, or null when there is none.
 */
	public String getText(String suffix)
	{
		String text = ResString.getString(key + suffix);
		// A text equal to its own key means the bundle has none. For example, key "SAVE" with
		// suffix "_L" returns "SAVE_L" when that text is missing, so null is returned.
		return text.equals(key + suffix) ? null : text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

/**
 * @return the icon, or null when there is none.
 */
	public Icon getIcon()
	{
		// A found icon is cached; when there is no image it is looked up again on each call.
		if (icon == null)
		{
			Image image = ResImage.getImage(key);
			if (image != null)
				icon = new ImageIcon(image);
		}
		return icon;
	}

	public void setIcon(ImageIcon icon)
	{
		this.icon = icon;
	}
}
