/*
 * Edits three values of a PBasedPanelDataPool. The constructor loads the pool's initial "Name",
 * "Enable" and "Protect" into a text field and two check boxes. editApply writes the fields back
 * as the pool's current values. Browse fills the name from a file chooser, and Play hands the
 * typed name to SoundManager.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.kjr.util.SoundManager;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the sound of a situation state: the data pool's "Name" (a sound file),
 * "Enable" and "Protect" (not overridden by the defaults), given back as its
 * current values when OK is pressed.
 */
public class SoundOptionsDialog extends BasePropertiesDialog
{
	private PBasedPanelDataPool pool;
	private JTextField name = new JTextField(30);
	private JCheckBox enable = new JCheckBox(KfwBundle.getBundle().getString("KFWz002006"));
	private JCheckBox protect = new JCheckBox(ResString.getString("SOUNDPROTECT"));

	public SoundOptionsDialog(Frame frame, PBasedPanelDataPool pool)
	{
		super(frame, true, OK | CANCEL, false);
		this.pool = pool;
		setTitle(KfwBundle.getBundle().getString("KFWz002001"));
		name.setText((String) pool.getInitialValue("Name"));
		// Boolean.TRUE.equals leaves a box unchecked when the initial value is missing or is not a
		// Boolean.
		enable.setSelected(Boolean.TRUE.equals(pool.getInitialValue("Enable")));
		protect.setSelected(Boolean.TRUE.equals(pool.getInitialValue("Protect")));

		JButton browse = new JButton(ResString.getString("BROWSE"));
		browse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser chooser = new JFileChooser();
				// Cancelling the chooser leaves the name as it was.
				if (chooser.showOpenDialog(contentPane) == JFileChooser.APPROVE_OPTION)
					name.setText(chooser.getSelectedFile().getPath());
			}
		});
		JButton play = new JButton(KfwBundle.getBundle().getString("KFWz002008"));
		play.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Plays whatever the field holds, even if it has not been applied.
				SoundManager.playSound(name.getText(), true);
			}
		});
		JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT));
		file.add(name);
		file.add(browse);
		file.add(play);
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		form.add(file);
		form.add(enable);
		form.add(protect);
		contentPane.add(form, java.awt.BorderLayout.NORTH);
	}

	public void editApply(EditEvent event)
	{
		// All three values are written each time, changed or not, and the name is stored as typed,
		// without trimming.
		pool.setCurrentValue("Name", name.getText());
		pool.setCurrentValue("Enable", new Boolean(enable.isSelected()));
		pool.setCurrentValue("Protect", new Boolean(protect.isSelected()));
	}
}
