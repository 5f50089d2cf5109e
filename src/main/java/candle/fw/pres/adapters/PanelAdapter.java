/*
 * Stacks the added panels one above the other in a base panel, rebuilding the whole layout on
 * every add or change of the splittable setting: nested vertical split panes when splittable, else
 * a vertical box.
 */
package candle.fw.pres.adapters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A panel of components shown one above the other; splittable, the user sizes
 * them with split bars.
 */
public class PanelAdapter {
	private JPanel basePane = new JPanel(new BorderLayout());

	private Vector components = new Vector();

	private boolean splittable = true;

	public void setSplittable(boolean splittable) {
		this.splittable = splittable;
		arrange();
	}

	public void addComponent(JPanel component) {
		components.addElement(component);
		arrange();
	}

	private void arrange() {
		basePane.removeAll();
		Component top = null;
		if (splittable) {
			// Walks from the last panel back so each new split holds a panel above the rest: for
			// A, B, C it builds split(B, C), then split(A, split(B, C)).
			for (int i = components.size() - 1; i >= 0; i--) {
				Component c = (Component) components.elementAt(i);
				top = (top == null) ? c : new JSplitPane(JSplitPane.VERTICAL_SPLIT, c, top);
			}
		} else {
			JPanel stack = new JPanel();
			stack.setLayout(new BoxLayout(stack, BoxLayout.Y_AXIS));
			for (int i = 0; i < components.size(); i++)
				stack.add((Component) components.elementAt(i));
			top = stack;
		}
		// With no panels the base panel stays empty.
		if (top != null)
			basePane.add(top, BorderLayout.CENTER);
		basePane.revalidate();
	}

	public Object getLayoutComponent() {
		return basePane;
	}

	public void cleanup() {
		components.removeAllElements();
		basePane.removeAll();
	}
}
