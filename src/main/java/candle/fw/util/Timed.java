package candle.fw.util;

/**
 * An object called back by a Timer each time its interval has passed.
 */
public interface Timed
{
/**
 * @param timeStamp the time of the call, in milliseconds.
 * @param changedInterval the timer's interval, in seconds.
 * @param state the state object given when the timer was made.
 */
	public void timerExpired(long timeStamp, long changedInterval, Object state);
}
