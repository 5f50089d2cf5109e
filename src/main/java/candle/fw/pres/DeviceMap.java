package candle.fw.pres;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Maps the sizes of the screen (device pixels) to world units, the units of
 * the sizes saved with workspaces: a world unit is a pixel at 96 dots per inch.
 */
public class DeviceMap
{
	public static Dimension deviceToWorld(Dimension device)
	{
		// At 144 dots per inch the scale is 2/3, so 300 device pixels become 200 world units.
		double scale = 96.0 / Toolkit.getDefaultToolkit().getScreenResolution();
		return new Dimension((int) Math.round(device.width * scale), (int) Math.round(device.height * scale));
	}
}
