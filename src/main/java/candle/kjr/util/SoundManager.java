package candle.kjr.util;

import java.awt.Toolkit;
import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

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
		File file = new File(name);
		if (file.isFile())
		{
			try
			{
				Clip clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(file));
				clip.start();
				return;
			}
			catch (Exception e)
			{
			}
		}
		Toolkit.getDefaultToolkit().beep();
	}
}
