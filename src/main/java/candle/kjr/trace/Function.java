package candle.kjr.trace;

/**
 * Traces the steps of one function; prints only while tracing is on.
 */
public class Function
{
	public void print(String text)
	{
		// Checked on each call, so switching tracing takes effect at once.
		if (Client.isTracing())
			System.out.println(text);
	}

	/**
	 * Traces an exception, with its stack when stack is true.
	 */
	public void print(Throwable e, boolean stack)
	{
		if (Client.isTracing())
		{
			if (stack)
				e.printStackTrace(System.out);
			else
				System.out.println(e);
		}
	}

	/**
	 * Traces the end of the function.
	 */
	public void exit()
	{
		print("exit");
	}
}
