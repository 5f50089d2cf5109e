package candle.kjr.trace;

/**
 * Traces the steps of one function; prints only while tracing is on.
 */
public class Function
{
	public void print(String text)
	{
		if (Client.isTracing())
			System.out.println(text);
	}
}
