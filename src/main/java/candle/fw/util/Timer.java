package candle.fw.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * Repeating timers known by id (ids are greater than zero). Each calls its
 * Timed client, on the event dispatch thread, every time its interval (in
 * seconds) has passed while it runs.
 */
public class Timer
{
	private static Hashtable timers = new Hashtable();
	private static long lastTimerId = 0;

	/**
	 * Ids count up from 1 and are never reused. The timer does not run until startTimer is called.
	 */
	public static synchronized long makeTimer(final Timed client, long interval, final Object state)
	{
		// Seconds become milliseconds: an interval of 5 gives a delay of 5000.
		final javax.swing.Timer timer = new javax.swing.Timer((int) (interval * 1000), null);
		timer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The delay is always a whole number of seconds here, so this division is exact.
				client.timerExpired(event.getWhen(), timer.getDelay() / 1000, state);
			}
		});
		timers.put(new Long(++lastTimerId), timer);
		return lastTimerId;
	}

	public static void startTimer(long timerId)
	{
		// An id that was never made or has been destroyed makes this throw NullPointerException.
		getTimer(timerId).start();
	}

	public static void suspendTimer(long timerId)
	{
		getTimer(timerId).stop();
	}

/**
 * Starts the timer again unless it runs.
 */
	public static void resumeTimer(long timerId)
	{
		getTimer(timerId).start();
	}

	public static boolean isTimerActive(long timerId)
	{
		return getTimer(timerId).isRunning();
	}

/**
 * @param interval the new interval, in seconds; a running timer waits it from now on.
 */
	public static void setTimerInterval(long timerId, long interval)
	{
		javax.swing.Timer timer = getTimer(timerId);
		timer.setDelay((int) (interval * 1000));
		// Restart waits the initial delay, so it must match the new interval.
		timer.setInitialDelay((int) (interval * 1000));
		if (timer.isRunning())
			timer.restart();
	}

	public static void destroyTimer(long timerId)
	{
		javax.swing.Timer timer = (javax.swing.Timer) timers.remove(new Long(timerId));
		if (timer != null)
			timer.stop();
	}

	private static javax.swing.Timer getTimer(long timerId)
	{
		return (javax.swing.Timer) timers.get(new Long(timerId));
	}
}
