/*
 * Shows each Threshold item of the combo box by its id, in that threshold's own background and
 * foreground colours; other items are drawn as the default renderer draws them.
 */
package candle.kjr.swing;

import candle.kjr.util.Threshold;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of states (Thresholds), each shown in its own colours.
 */
public class ColorComboBox extends JComboBox
{
	public ColorComboBox()
	{
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
														  boolean isSelected, boolean hasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
				if (value instanceof Threshold)
				{
					Threshold th = (Threshold) value;
					setText(th.id());
					// Selected rows keep the selection colours set by the super call, so the
					// highlight stays visible.
					if (!isSelected)
					{
						setBackground(th.backgroundColor());
						setForeground(th.foregroundColor());
					}
				}
				return this;
			}
		});
	}
}
