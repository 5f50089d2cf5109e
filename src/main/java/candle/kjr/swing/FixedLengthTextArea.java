/*
 * A text area whose document cuts every insert down to the room left under the maximum length.
 */
package candle.kjr.swing;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text area that takes no more than a given number of characters.
 */
public class FixedLengthTextArea extends JTextArea
{
	private int maxLength;

	public FixedLengthTextArea(int maxLength)
	{
		this.maxLength = maxLength;
		setDocument(new PlainDocument()
		{
			public void insertString(int offset, String text, AttributeSet a) throws BadLocationException
			{
				// With maxLength 10 and 8 characters already in, pasting "abcd" inserts "ab"; once
				// room is 0 or less the insert is dropped.
				int room = FixedLengthTextArea.this.maxLength - getLength();
				if (text != null && room > 0)
					super.insertString(offset, text.length() > room ? text.substring(0, room) : text, a);
			}
		});
	}
}
