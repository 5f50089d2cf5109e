package candle.kjr.util;

import java.awt.Toolkit;
import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Plays the sounds of situation states: a sound is a sound file, or a name the
 * system beep stands for.
 */
public class SoundManager
{
	private static boolean mute = false;

	public static void setMuteSound(boolean muteSound)
	{
		mute = muteSound;
	}

/**
 * @param always true to play it even while the sounds are muted.
 */
	public static void playSound(String name, boolean always)
	{
		if (mute && !always)
			return;
		// A name that is not an existing file falls through to the beep.
		File file = new File(name);
		if (file.isFile())
		{
			try
			{
				Clip clip = AudioSystem.getClip();
				AudioInputStream stream = AudioSystem.getAudioInputStream(file);
				try
				{
					clip.open(stream);
				}
				finally
				{
					stream.close();
				}
				// the clip's line is let go once the sound has played
				clip.addLineListener(new LineListener()
				{
					public void update(LineEvent event)
					{
						if (event.getType() == LineEvent.Type.STOP)
							event.getLine().close();
					}
				});
				// start returns at once; the listener closes the line on STOP.
				clip.start();
				// Returning here keeps a played file from being followed by a beep; any failure to
				// play it beeps instead.
				return;
			}
			catch (Exception e)
			{
			}
		}
		Toolkit.getDefaultToolkit().beep();
	}
}
