package candle.fw.pres.dialogs;

import javax.swing.JTextField;

/**
 * The value editor of the MISSING function: the names expected, separated by commas.
 */
public class MissingTaskTextComponent extends JTextField
{
	public MissingTaskTextComponent()
	{
		// Sets only the width, 20 columns. The text length is not limited.
		super(20);
	}
}
