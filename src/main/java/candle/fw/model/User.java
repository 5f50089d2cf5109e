package candle.fw.model;

import com.objectspace.jgl.Sequence;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * A user of the portal: "-12000" the user id, "-12010" the permissions
 * granted (a Sequence of keys made of segments between "/", in which a
 * segment "*" stands for any), "-12011" the navigator views assigned,
 * "-12012" the applications allowed and "-1032" the user's own application list.
 */
public class User extends PBasedModel
{
	/**
	 * A null definition leaves a user known by id only. The id is put last, so it wins over any
	 * "-12000" in the definition.
	 */
	private static final long serialVersionUID = 1L;

/**
 * @param definition the user's properties, or null.
 */
	public User(String userId, PBased definition)
	{
		if (definition != null)
			setProperties(definition);
		putProperty("-12000", userId);
	}

	public String getUserId()
	{
		return (String) getProperty("-12000");
	}

/**
 * @return true if a permission granted matches the key segment by segment.
 */
	public boolean isPermitted(String permission)
	{
		Sequence granted = (Sequence) getProperty("-12010");
		// A user with no "-12010" is permitted nothing.
		if (granted == null)
			return false;
		Enumeration e = granted.elements();
		while (e.hasMoreElements())
			if (matches((String) e.nextElement(), permission))
				return true;
		return false;
	}

	public Sequence getAssignedViews()
	{
		return (Sequence) getProperty("-12011");
	}

	public String getAllowedApplications()
	{
		return (String) getProperty("-12012");
	}

	private static boolean matches(String granted, String permission)
	{
		StringTokenizer g = new StringTokenizer(granted, "/");
		StringTokenizer p = new StringTokenizer(permission, "/");
		if (g.countTokens() != p.countTokens())
			return false;
		while (g.hasMoreTokens())
		{
			String gs = g.nextToken();
			String ps = p.nextToken();
			if (!gs.equals(ps) && !gs.equals("*") && !ps.equals("*"))
				return false;
		}
		return true;
	}
}
