package candle.kjr.util;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The colours the dialogs share.
 */
public class Colors
{
	public static Color borderTextForeground()
	{
		// Follows the look and feel; null if it defines no such colour.
		return UIManager.getColor("TitledBorder.titleColor");
	}
}
