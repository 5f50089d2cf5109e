/*
 * Rewrites a query's formula value string. It trims the text and, when quote stripping is on,
 * drops one pair of enclosing single quotes. When scaling or unscaling is on, the attribute's
 * "-16005" is 2 and its "-16016" is positive, it moves the decimal point by that many places.
 * doScale and doUnscale pick the direction and turn each other off.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;

import java.math.BigDecimal;

/**
 * Turns the values of a query's formula into the form shown (scaled by the
 * attribute's "-16016" decimal places) and back into the form stored
 * (unscaled, quotes stripped).
 */
public class QueryValueScrubber implements ExpressionHelper.ExpressionScrubber
{
	private boolean scale = false;
	private boolean unscale = false;
	private boolean quoteStrip = false;

	public void doScale(boolean scale)
	{
		this.scale = scale;
		if (scale)
			unscale = false;
	}

	public void doUnscale(boolean unscale)
	{
		this.unscale = unscale;
		if (unscale)
			scale = false;
	}

	public void doQuoteStrip(boolean quoteStrip)
	{
		this.quoteStrip = quoteStrip;
	}

	public Object scrubValue(Attribute attribute, Object value)
	{
		// Values that are not strings give null, not the value itself.
		if (!(value instanceof String))
			return null;
		String text = ((String) value).trim();
		// The length check keeps a lone "'" from being cut, since substring(1, 0) would throw.
		if (quoteStrip && text.length() > 1 && text.startsWith("'") && text.endsWith("'"))
			text = text.substring(1, text.length() - 1);
		Number type = (Number) attribute.getProperty("-16005");
		Number places = (Number) attribute.getProperty("-16016");
		if ((scale || unscale) && type != null && type.intValue() == 2
			&& places != null && places.intValue() > 0)
		{
			try
			{
				BigDecimal number = new BigDecimal(text);
				// Example: with "-16016" of 2, scaling turns "12345" into "123.45" and unscaling
				// turns "123.45" back into "12345". Text that is not a number leaves the catch
				// below with the trimmed, stripped string.
				number = scale ? number.movePointLeft(places.intValue()) : number.movePointRight(places.intValue());
				text = number.toPlainString();
			}
			catch (NumberFormatException ex)
			{
			}
		}
		return text;
	}
}
