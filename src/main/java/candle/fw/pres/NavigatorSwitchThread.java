package candle.fw.pres;

/**
 * Switches the navigator to the view of an adapter, off the event dispatch thread.
 */
class NavigatorSwitchThread extends Thread
{
	private Navigator navigator;
	private PresentationAdapter targetAdapter;

	NavigatorSwitchThread(Navigator navigator, PresentationAdapter targetAdapter)
	{
		this.navigator = navigator;
		this.targetAdapter = targetAdapter;
	}

	public void run()
	{
		// This runs apart from the thread that starts it; calling run() directly keeps it on the
		// caller's thread.
		navigator.switchNavigator(targetAdapter);
	}
}
