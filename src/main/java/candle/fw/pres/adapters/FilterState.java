package candle.fw.pres.adapters;

/**
 * The state of a check box cell of a grid, such as the one that tells whether a
 * query's column is shown.
 */
public class FilterState {
	private boolean selected;

	private boolean enabled;

	public FilterState(boolean selected, boolean enabled) {
		this.selected = selected;
		this.enabled = enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The same as isSelected, for code that reads the cell as a plain boolean.
	 */
	public boolean booleanValue() {
		return selected;
	}
}
