package candle.kjr.util;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The applications (systems), versions and features an object belongs to,
 * written as 43 hexadecimal digits: digits 0 to 31 hold the application bits,
 * 32 to 35 the version bits and 36 to 42 the feature bits. Affinity.properties
 * names the applications installed, by the affinity of each.
 */
public class Affinity
{
	/**
	 * 43 hex digits of four bits each: 32 for applications, 4 for versions, 7 for features.
	 */
	private static final int LENGTH = 43;
	private static final int VERSIONS = 32;
	private static final int FEATURES = 36;

	private static Properties names = new Properties();
	static
	{
		// If the file cannot be read, no applications are named and getApplicationName returns
		// null.
		try
		{
			InputStream in = Affinity.class.getResourceAsStream("Affinity.properties");
			names.load(in);
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	private int[] digits;

	public Affinity(String affinity) throws AffinityException
	{
		// Any length other than 43 is refused, as is a character that is not a hex digit;
		// lower-case digits are accepted.
		if (affinity == null || affinity.length() != LENGTH)
			throw new AffinityException(affinity);
		digits = new int[LENGTH];
		for (int i = 0; i < LENGTH; i++)
		{
			digits[i] = Character.digit(affinity.charAt(i), 16);
			if (digits[i] < 0)
				throw new AffinityException(affinity);
		}
	}

	private Affinity(int[] digits)
	{
		this.digits = digits;
	}

/**
 * @return the affinity of every application, version and feature.
 */
	public static Affinity globalAffinity()
	{
		int[] all = new int[LENGTH];
		// Every digit 15, so every bit is set and toString gives 43 F's.
		Arrays.fill(all, 15);
		return new Affinity(all);
	}

/**
 * @return the affinity strings of the applications installed.
 */
	public static Enumeration applications()
	{
		return names.keys();
	}

	public void clearAllFeatures()
	{
		// Digits 36 to 42.
		Arrays.fill(digits, FEATURES, LENGTH, 0);
	}

	public void clearAllVersions()
	{
		Arrays.fill(digits, VERSIONS, FEATURES, 0);
	}

/**
 * @return the application bits of this affinity alone.
 */
	public Affinity systems()
	{
		int[] systems = new int[LENGTH];
		// Only digits 0 to 31 are copied and the rest stay 0, so the string is the key
		// getApplicationName looks up.
		System.arraycopy(digits, 0, systems, 0, VERSIONS);
		return new Affinity(systems);
	}

/**
 * @return the name of the application this affinity stands for, or null.
 */
	public String getApplicationName()
	{
		return names.getProperty(systems().toString());
	}

/**
 * @return true if every bit of the other affinity is set in this one.
 */
	public boolean superSetOf(Affinity other)
	{
		for (int i = 0; i < LENGTH; i++)
			if ((other.digits[i] & ~digits[i]) != 0)
				return false;
		return true;
	}

	public Affinity and(Affinity other)
	{
		int[] both = new int[LENGTH];
		for (int i = 0; i < LENGTH; i++)
			both[i] = digits[i] & other.digits[i];
		return new Affinity(both);
	}

	public boolean equals(Object other)
	{
		// Compares digit values, so an affinity read in lower case equals the same one in upper
		// case.
		return other instanceof Affinity && Arrays.equals(digits, ((Affinity) other).digits);
	}

	public int hashCode()
	{
		return Arrays.hashCode(digits);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(LENGTH);
		for (int i = 0; i < LENGTH; i++)
			sb.append(Character.toUpperCase(Character.forDigit(digits[i], 16)));
		return sb.toString();
	}
}
