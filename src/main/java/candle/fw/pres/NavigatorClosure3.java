package candle.fw.pres;

/**
 * Switches the navigator to the view of an adapter, off the event dispatch thread.
 */
class NavigatorClosure3 extends Thread
{
	private Navigator navigator;
	private PresentationAdapter targetAdapter;

	NavigatorClosure3(Navigator navigator, PresentationAdapter targetAdapter)
	{
		this.navigator = navigator;
		this.targetAdapter = targetAdapter;
	}

	public void run()
	{
		navigator.switchNavigator(targetAdapter);
	}
}
