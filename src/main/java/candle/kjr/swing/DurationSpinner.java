/*
 * Shows a duration in seconds as four spinners (days, hours, minutes, seconds), each with its own
 * upper limit; setDuration splits a total across them, getDuration sums them back, and the change
 * listener pushes any total below the minimum back up to it.
 */
package candle.kjr.swing;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a duration in seconds as days, hours, minutes and seconds, never less
 * than its minimum.
 */
public class DurationSpinner extends JPanel implements ChangeListener
{
	private static final int[] UNITS = { 86400, 3600, 60, 1 };
	/**
	 * With these caps the largest total the fields can hold is 99 days 23:59:59, that is 8639999
	 * seconds.
	 */
	private static final int[] LIMITS = { 99, 23, 59, 59 };
	private static final String[] LABELS = { "d", "h", "m", "s" };

	private JSpinner[] fields = new JSpinner[UNITS.length];
	private int minDuration = 0;
	/**
	 * True while setDuration fills the fields, so the change events of its own setValue calls
	 * don't re-enter setDuration with a half-filled total.
	 */
	private boolean adjusting = false;

	public DurationSpinner()
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		for (int i = 0; i < UNITS.length; i++)
		{
			fields[i] = new JSpinner(new SpinnerNumberModel(0, 0, LIMITS[i], 1));
			fields[i].addChangeListener(this);
			add(fields[i]);
			add(new JLabel(LABELS[i]));
		}
	}

	public void setMinDuration(int seconds)
	{
		minDuration = seconds;
		if (getDuration() < minDuration)
			setDuration(minDuration);
	}

	public int getMinDuration()
	{
		return minDuration;
	}

	public void setDuration(int seconds)
	{
		adjusting = true;
		int rest = Math.max(seconds, minDuration);
		for (int i = 0; i < UNITS.length; i++)
		{
			// Greedy split from days down: 90061 seconds gives 1 d (rest 3661), 1 h (rest 61), 1 m
			// (rest 1) and 1 s.
			int value = Math.min(rest / UNITS[i], LIMITS[i]);
			fields[i].setValue(new Integer(value));
			rest -= value * UNITS[i];
		}
		adjusting = false;
	}

	public int getDuration()
	{
		int seconds = 0;
		for (int i = 0; i < UNITS.length; i++)
			seconds += ((Number) fields[i].getValue()).intValue() * UNITS[i];
		return seconds;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < UNITS.length; i++)
			fields[i].setEnabled(enabled);
	}

	public void stateChanged(ChangeEvent e)
	{
		if (!adjusting && getDuration() < minDuration)
			setDuration(minDuration);
	}
}
