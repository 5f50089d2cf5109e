package candle.fw.util;

import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;

/**
 * Knows the applications installed.
 */
public class AffinityHelper
{
/**
 * @return an Array of Pairs: the name of each application installed, and its affinity.
 */
	public static Array getInstalledApplicationMap()
	{
		// Stays empty when no application is listed.
		Array map = new Array();
		Enumeration e = Affinity.applications();
		while (e.hasMoreElements())
		{
			String affinity = (String) e.nextElement();
			try
			{
				// An affinity whose application name cannot be read is skipped, so the map may
				// hold fewer entries than Affinity.applications gives.
				map.add(new Pair(new Affinity(affinity).getApplicationName(), affinity));
			}
			catch (Exception ex)
			{
			}
		}
		return map;
	}
}
