package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Objects;

/**
 * Static helpers of the framework: Candle time stamps, date formats and window placement.
 * <p>
 * A Candle ("CT") time stamp is the 16 character local time <code>CYYMMDDHHMMSSmmm</code>,
 * C being the century after 1900 (1 for 20xx) and mmm the milliseconds.
 */
public class FW_Utility
{
	/**
	 * Short date and time, as values are shown and typed in formulas.
	 */
	public static DateFormat dFormatShort = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

	/**
	 * Date with the day of the week, and time.
	 */
	public static DateFormat dFormatDOW = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);

	/**
	 * Stamps with milliseconds, in the default time zone.
	 */
	public static String ctTimeStampFromDate(Date date)
	{
		return ctTimeStampFromDate(date, true);
	}

	/**
	 * @param millis false to write the milliseconds as 000
	 */
	public static String ctTimeStampFromDate(Date date, boolean millis)
	{
		// Calendar.getInstance uses the default time zone, so the stamp is local time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return ctTimeStampFromCalendar(cal, millis);
	}

	public static String ctTimeStampFromCalendar(Calendar cal, boolean millis)
	{
		int year = cal.get(Calendar.YEAR);
		// The century digit is year / 100 - 19. For example, 2005-03-07 14:05:09.042 gives
		// "1050307140509042" and 1999 gives a leading 0. Only years 1900 to 2899 give the 16
		// characters; from 2900 the century takes two digits.
		return String.format(Locale.ROOT, "%d%02d%02d%02d%02d%02d%02d%03d", year / 100 - 19, year % 100,
			cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
			cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), millis ? cal.get(Calendar.MILLISECOND) : 0);
	}

	/**
	 * Reads a CT time stamp; throws a RuntimeException when the text is not one.
	 * @param millis true to read the milliseconds too, false to take the time to the second
	 */
	public static Calendar calendarFromCTTimeStamp(String ts, boolean millis)
	{
		// clear() zeroes the fields that are not set, such as the milliseconds when millis is
		// false, instead of keeping the current time's.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Non-lenient, so a month 13 or a 31st of February throws instead of rolling into the next
		// month.
		cal.setLenient(false);
		// The first character is the century after 1900, so "105..." is 2005. The month is
		// zero-based in Calendar.
		cal.set((19 + field(ts, 0, 1)) * 100 + field(ts, 1, 3), field(ts, 3, 5) - 1, field(ts, 5, 7),
			field(ts, 7, 9), field(ts, 9, 11), field(ts, 11, 13));
		if (millis)
			cal.set(Calendar.MILLISECOND, field(ts, 13, 16));
		// Forces the fields to be computed, so a non-lenient violation throws here. A short text
		// or non-digits throw earlier, from substring or parseInt.
		cal.getTime();
		return cal;
	}

	private static int field(String ts, int from, int to)
	{
		return Integer.parseInt(ts.substring(from, to));
	}

	/**
	 * Reads a date typed as a short date and time, or as a short date.
	 */
	public static Date toDate(String text) throws ParseException
	{
		try
		{
			return dFormatShort.parse(text);
		}
		catch (ParseException e)
		{
			// A text with only a date parses to midnight of that day. If this parse fails too, its
			// ParseException goes to the caller.
			return DateFormat.getDateInstance(DateFormat.SHORT).parse(text);
		}
	}

	public static Collator makeIgnoreCaseCollator()
	{
		Collator collator = Collator.getInstance();
		// SECONDARY ignores case differences but keeps accents: "a" equals "A", but not "á".
		collator.setStrength(Collator.SECONDARY);
		return collator;
	}

	public static Point getCenteredDialogOrigin(Dimension screen, Dimension size)
	{
		// For example, screen 1280x1024 and size 400x300 give (440, 362). A dialog larger than the
		// screen gets a negative origin.
		return new Point((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/**
	 * Moves a popup of the given size, shown at offset from the owner, back onto the screen.
	 */
	public static Point getSuitableLocation(Point offset, Dimension size, Component owner)
	{
		// offset is relative to the owner, whose screen position turns the screen size into an
		// offset limit.
		Point origin = owner.getLocationOnScreen();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point p = new Point(offset);
		// Only the right and bottom edges are pulled in. For example, screen 1024, popup 200 and
		// owner at x 700 turn an offset of 300 into 124, ending at 1024.
		p.x = Math.min(p.x, screen.width - size.width - origin.x);
		p.y = Math.min(p.y, screen.height - size.height - origin.y);
		return p;
	}

	/**
	 * Returns true when the two property objects differ, comparing nested ones property by property.
	 */
	public static boolean checkPBased(PBased a, PBased b)
	{
		// The loop walks only a's names, so the count check is what catches a property that exists
		// only in b.
		if (a.propertyCount() != b.propertyCount())
			return true;
		Enumeration elements = a.propertyElements();
		while (elements.hasMoreElements())
		{
			PropertyElement element = (PropertyElement) elements.nextElement();
			Object va = element.getValue();
			Object vb = b.getProperty(element.getName());
			// Nested models compare property by property. Other values use Objects.equals, so a
			// null value equals a missing property.
			if (va instanceof PBased && vb instanceof PBased
				? checkPBased((PBased) va, (PBased) vb) : !Objects.equals(va, vb))
				return true;
		}
		return false;
	}
}
