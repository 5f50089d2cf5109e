package candle.fw.pres.adapters;

import candle.fw.pres.WindowAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * An adapter shown in a frame: its child adapter fills the middle of the frame.
 */
public class FrameAdapter extends WindowAdapter
{
	private static final long serialVersionUID = 1L;

	/** the distance of a cascaded frame from the frame it follows */
	private static final int CASCADE_OFFSET = 30;

	protected transient JFrame frame = new JFrame();
	protected transient JPanel container = new JPanel(new BorderLayout());

	public FrameAdapter()
	{
		// The child adapter goes into container, which fills the middle of the content pane.
		frame.getContentPane().add(container, BorderLayout.CENTER);
	}

	public Object getComponent()
	{
		return frame;
	}

	public Object getContainerComponent()
	{
		return container;
	}

	public void setTitle(String title)
	{
		frame.setTitle(title);
	}

	public void setImage(Image image)
	{
		frame.setIconImage(image);
	}

	public void setSize(Dimension size)
	{
		frame.setSize(size);
	}

	public void setPosition(Point position)
	{
		frame.setLocation(position);
	}

/**
 * Places the frame a little below and right of the other one, at its size.
 */
	public void setCascadeFramePosition(FrameAdapter other)
	{
		Point location = other.frame.getLocation();
		// Size first, then location: the copy sits 30 right and 30 below the other, so (100, 50)
		// gives (130, 80).
		frame.setSize(other.frame.getSize());
		frame.setLocation(location.x + CASCADE_OFFSET, location.y + CASCADE_OFFSET);
	}

/**
 * Shows the frame, at its preferred size if it has none.
 */
	public void run()
	{
		// A frame never sized is 0 wide: pack gives it its contents' preferred size, while a size
		// set before is kept.
		if (frame.getWidth() == 0)
			frame.pack();
		frame.setVisible(true);
	}
}
