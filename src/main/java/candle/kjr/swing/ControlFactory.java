package candle.kjr.swing;

import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Makes the controls of the runtime.
 */
public class ControlFactory
{
/**
 * @return a list of the elements, which insertElementAt can add to.
 */
	public static JList makeJList(Enumeration elements)
	{
		DefaultListModel model = new DefaultListModel();
		while (elements.hasMoreElements())
			model.addElement(elements.nextElement());
		return new JList(model);
	}

	/**
	 * Works only on lists from makeJList; any other model throws ClassCastException.
	 */
	public static void insertElementAt(JList list, Object element, int index)
	{
		((DefaultListModel) list.getModel()).insertElementAt(element, index);
	}
}
