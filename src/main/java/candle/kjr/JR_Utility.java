package candle.kjr;

import java.awt.Component;
import java.awt.Container;

/**
 * Utilities of the runtime.
 */
public class JR_Utility
{
/**
 * Asks the virtual machine to reclaim the memory of the objects just released.
 */
	public static void gc()
	{
		System.gc();
	}

/**
 * Enables or disables the component and everything it contains.
 */
	public static void setEnabled(Component component, boolean enabled)
	{
		// The parent is set before its children, and the whole tree below is walked.
		component.setEnabled(enabled);
		if (component instanceof Container)
		{
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++)
				setEnabled(children[i], enabled);
		}
	}
}
