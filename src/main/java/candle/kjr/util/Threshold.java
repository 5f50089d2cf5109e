package candle.kjr.util;

import java.awt.Color;

/**
 * A state of a monitored situation, such as "Critical", with its severity
 * level and the colours it is shown in.
 */
public class Threshold
{
	private String id;
	private Integer severityLevel;
	private Color backgroundColor;
	private Color foregroundColor;

	public Threshold(String id, int severityLevel, Color backgroundColor, Color foregroundColor)
	{
		this.id = id;
		// Boxed once, so severityLevel always returns the same Integer.
		this.severityLevel = new Integer(severityLevel);
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
	}

	public String id()
	{
		return id;
	}

	public Integer severityLevel()
	{
		return severityLevel;
	}

	public Color backgroundColor()
	{
		return backgroundColor;
	}

	public Color foregroundColor()
	{
		return foregroundColor;
	}

/**
 * @return the id by which a colour combo box selects this state.
 */
	public String getIdForColorCombo()
	{
		// The same value as id().
		return id;
	}
}
