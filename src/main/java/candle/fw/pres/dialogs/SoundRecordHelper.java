package candle.fw.pres.dialogs;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * Finds the sound records of a situation: PropertySets with the situation's
 * name ("-1022", "*" for every situation), node ("-1032"), state ("-17003"),
 * sound ("-10601"), enabled ("-10602") and protected ("-10603") flags.
 */
public class SoundRecordHelper
{
	/**
	 * This returns the first record equal on all three keys, or null when none is. A null
	 * criterion matches only a missing property, and "*" is not treated as every situation here.
	 */
	public static PropertySet getSoundRecordMatchingCriteria(Sequence list, String sitName, String node, String stateId)
	{
		Enumeration e = list.elements();
		while (e.hasMoreElements())
		{
			PropertySet record = (PropertySet) e.nextElement();
			if (same(record.getProperty("-1022"), sitName) && same(record.getProperty("-1032"), node)
				&& same(record.getProperty("-17003"), stateId))
				return record;
		}
		return null;
	}

	/**
	 * @return the record of the state for this situation, else the one for every situation ("*"), else null.
	 */
	public static PropertySet getBestFitSoundRecord(Sequence list, String stateId)
	{
		// A record of the state whose "-1022" is not "*" is returned at once, whatever situation
		// it names. Among "*" records the last one seen is kept.
		PropertySet dflt = null;
		Enumeration e = list.elements();
		while (e.hasMoreElements())
		{
			PropertySet record = (PropertySet) e.nextElement();
			if (same(record.getProperty("-17003"), stateId))
			{
				if (!"*".equals(record.getProperty("-1022")))
					return record;
				dflt = record;
			}
		}
		return dflt;
	}

	private static boolean same(Object a, Object b)
	{
		// This is an equality test that takes null on either side.
		return a == null ? b == null : a.equals(b);
	}
}
