/*
 * Tests FW_Utility's round trip between dates and 16-digit timestamps, its refusal of malformed
 * timestamps, and checkPBased's detection of a changed value inside nested property sets.
 */
package candle.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import candle.fw.model.PropertySet;

import java.util.Calendar;

import org.junit.Test;

public class FW_UtilityTest
{
	@Test
	public void ctTimeStampRoundTrip()
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2005, Calendar.MARCH, 7, 14, 5, 9);
		cal.set(Calendar.MILLISECOND, 42);
		String ts = FW_Utility.ctTimeStampFromDate(cal.getTime());
		// The leading digit is 1 for 2005 here and 0 for 1999 below, followed by the two-digit
		// year, month, day, hour, minute and second, then three digits of milliseconds.
		assertEquals("1050307140509042", ts);
		assertEquals(cal.getTime(), FW_Utility.calendarFromCTTimeStamp(ts, true).getTime());
		cal.set(Calendar.MILLISECOND, 0);
		// With false the parsed time has its milliseconds dropped, so the expected time is
		// compared at 0 ms.
		assertEquals(cal.getTime(), FW_Utility.calendarFromCTTimeStamp(ts, false).getTime());
		cal.set(1999, Calendar.DECEMBER, 31);
		assertEquals("0991231140509000", FW_Utility.ctTimeStampFromCalendar(cal, false));
	}

	@Test
	public void badTimeStampsAreRefused()
	{
		// A month of 13, a date written with slashes and a colon, and a string that is too short;
		// each must throw a RuntimeException.
		String[] bad = { "1051307140509042", "03/07/2005 14:05", "10503" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				FW_Utility.calendarFromCTTimeStamp(bad[i], false);
				fail(bad[i]);
			}
			catch (RuntimeException e)
			{
				// refused
			}
		}
	}

	@Test
	public void checkPBasedFindsNestedChanges()
	{
		PropertySet a = new PropertySet();
		PropertySet scripts = new PropertySet();
		scripts.putProperty("login", "wait 1000");
		a.putProperty("-5205", scripts);
		PropertySet b = new PropertySet();
		PropertySet copy = new PropertySet();
		copy.putProperty("login", "wait 1000");
		b.putProperty("-5205", copy);
		assertFalse(FW_Utility.checkPBased(a, b));
		// The next assertion expects b to see this change to copy, after which the nested values
		// differ.
		copy.putProperty("login", "wait 2000");
		assertTrue(FW_Utility.checkPBased(a, b));
	}
}
