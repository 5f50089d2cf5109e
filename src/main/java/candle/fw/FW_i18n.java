package candle.fw;

import candle.fw.util.CNPGlobalAppContext;

/**
 * The client's national language settings.
 */
public class FW_i18n
{
	/**
	 * The Java charset the client decodes the server's strings with:
	 * the setting cnp.decode.codepage, else UTF-8.
	 */
	public static String getDecodeCPId()
	{
		String cp = CNPGlobalAppContext.getProperty("cnp.decode.codepage");
		// The value is not checked to be a charset Java knows.
		return cp == null ? "UTF-8" : cp;
	}
}
