package candle.fw.pres;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * An adapter shown in a window of its own: its component is the window.
 */
public abstract class WindowAdapter extends PresentationAdapter
{
	private static final long serialVersionUID = 1L;

/**
 * @return the frame that holds the component, the component itself if it is a frame, or null.
 */
	public static Frame getFrame(Component component)
	{
		// getAncestorOfClass looks only at the parents, so a frame itself is checked first.
		if (component instanceof Frame)
			return (Frame) component;
		// Null when there is no frame above the component.
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
	}

/**
 * Closes the window.
 */
	public void close()
	{
		((Window) getComponent()).dispose();
	}
}
