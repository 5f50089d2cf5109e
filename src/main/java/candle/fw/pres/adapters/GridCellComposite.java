package candle.fw.pres.adapters;

import candle.fw.pres.ResString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The grid of an editing table adapter, under the name of the object edited,
 * with a header that labels its rows.
 */
public class GridCellComposite extends JPanel {
	private static final int HEADER_WIDTH = 48;

	private BasicEditTableAdapter adapter;

	private JTable header;

	private JLabel title;

	private String resName;

	private boolean filterRow;

	private int headerStyle = 0;

	private boolean headerVisible = false;

	private PropertyChangeListener headerListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			refresh();
		}
	};

	/**
	 * @param resName the key of the grid's title.
	 * @param filterRow true if the first row holds the columns' check boxes.
	 */
	public GridCellComposite(BasicEditTableAdapter adapter, String resName, Font font, boolean filterRow) {
		// The gap of 2 pixels separates the title above from the grid.
		super(new BorderLayout(0, 2));
		this.adapter = adapter;
		this.resName = resName;
		this.filterRow = filterRow;
		((Component) adapter.getComponent()).setFont(font);
		header = adapter.getLockedTable();
		// A new column model on the locked table triggers refresh, so the header column gets its
		// renderer and width again.
		header.addPropertyChangeListener("columnModel", headerListener);
		title = new JLabel(ResString.getString(resName));
		title.setFont(font);
		add(title, BorderLayout.NORTH);
		add((Component) adapter.getLayoutComponent(), BorderLayout.CENTER);
		refresh();
	}

	/**
	 * Shows the row header or hides it.
	 * @param style 2 to number the rows of conditions; otherwise they are not labelled.
	 */
	public void setGridRowHeader(int style, boolean visible) {
		headerStyle = style;
		headerVisible = visible;
		refresh();
	}

	public void setEditingObjectName(String name) {
		title.setText(ResString.getString(resName) + ((name == null) ? "" : ": " + name));
	}

	/**
	 * Shows the rows of the grid as they are now.
	 */
	public void refresh() {
		// Hiding the locked pane hides the row header and the locked column with it.
		adapter.getLockedTableScrollPane().setVisible(headerVisible);
		if (header.getColumnCount() > 0) {
			TableColumn column = header.getColumnModel().getColumn(0);
			// The renderer is set on each refresh because the column model, and column 0 with it,
			// can be replaced.
			column.setCellRenderer(new DefaultTableCellRenderer() {
				public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
						boolean hasFocus, int row, int col) {
					String label = "";
					if (filterRow && row == 0)
						label = ResString.getString("SHOW");
					else if (headerStyle == 2)
						label = String.valueOf(filterRow ? row : row + 1);
					return super.getTableCellRendererComponent(t, label, false, false, row, col);
				}
			});
			column.setPreferredWidth(HEADER_WIDTH);
			column.setWidth(HEADER_WIDTH);
			// The viewport keeps its height but takes the header's 48 pixels of width.
			header.setPreferredScrollableViewportSize(new Dimension(HEADER_WIDTH, header.getPreferredScrollableViewportSize().height));
		}
		revalidate();
		repaint();
	}

	public void cleanup() {
		header.removePropertyChangeListener("columnModel", headerListener);
		removeAll();
		// After cleanup the composite must not be refreshed, since adapter is null.
		adapter = null;
	}
}
