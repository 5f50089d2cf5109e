package candle.kjr.resource;

import static org.junit.Assert.assertEquals;

import candle.fw.pres.ResString;
import candle.fw.resources.TerminalBundle;

import org.junit.Test;

public class BundleTest
{
	@Test
	public void textsByKey()
	{
		assertEquals("Pause", ResString.getString("CONSOLE_PAUSE"));
		assertEquals(" of ", ResString.getString("SHOWING_OF"));
		assertEquals("NO_SUCH_KEY", ResString.getString("NO_SUCH_KEY"));
		assertEquals("Recording login", TerminalBundle.getBundle().getString("TRM115", "login"));
	}
}
