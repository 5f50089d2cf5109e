package candle.fw.util;

import java.text.ParseException;

/**
 * Thrown for an expression that cannot be read or evaluated; the offset is where
 * the fault is.
 */
public class ParserErrorException extends ParseException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The offset is a character index into the expression text. getErrorOffset returns it.
	 */
	public ParserErrorException(String message, int offset)
	{
		super(message, offset);
	}
}
