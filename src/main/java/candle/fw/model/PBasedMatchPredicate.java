/*
 * Tests a PBased against a pattern: each pattern property must be present on the target with an
 * equal value, so an empty pattern matches any PBased and a non-PBased object never matches.
 */
package candle.fw.model;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;

/**
 * True for a PBased that has every property of the pattern, with an equal value.
 */
public class PBasedMatchPredicate implements UnaryPredicate
{
	private static final long serialVersionUID = 1L;

	private PBased pattern;

	public PBasedMatchPredicate(PBased pattern)
	{
		this.pattern = pattern;
	}

	public boolean execute(Object object)
	{
		if (!(object instanceof PBased))
			return false;
		PBased target = (PBased) object;
		Enumeration e = pattern.propertyElements();
		while (e.hasMoreElements())
		{
			PropertyElement element = (PropertyElement) e.nextElement();
			Object value = element.getValue();
			Object other = target.getProperty(element.getName());
			// A null pattern value matches only a property that is present and null; the
			// containsProperty test keeps an absent property from passing.
			if (!target.containsProperty(element.getName())
				|| ((value == null) ? other != null : !value.equals(other)))
				return false;
		}
		return true;
	}
}
