/*
 * Builds and drives a Swing panel for editing a situation's condition: a description, a predicate
 * grid of attribute columns, a duration spinner, an auto-start flag, a state combo and per-state
 * sound settings. The constructor lays out every control, updateFromEditState loads them from the
 * edit model's properties, and activate runs once to wire the predicate-table listeners and enable
 * or disable controls from the model's flags. updateStateFromComponent writes the controls back
 * into the model, first loading them if activate has not run, and merges the sound settings into
 * the sound-record list kept under "-10600". A count of pure-event columns, kept up to date by the
 * table callbacks, decides whether the duration spinner can be used. cleanup detaches listeners
 * and drops the control references.
 */
package candle.fw.pres.dialogs;

import candle.fw.model.Attribute;
import candle.fw.model.InvalidObjException;
import candle.fw.model.PBased;
import candle.fw.model.PBasedArray;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.ThresholdMap;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.AttributeSelectionEvent;
import candle.fw.pres.adapters.AttributeSelectionListener;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.TableModelAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.ColorComboBox;
import candle.kjr.swing.DurationSpinner;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.SoundManager;
import candle.kjr.util.Threshold;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own listener for the two buttons, the state combo, attribute selections in the
 * predicate table and column changes in the table model; of the table callbacks only columnAdded
 * and columnRemoved do any work.
 */
public class SituationConditionPanel extends EditAdapter
    implements AttributeSelectionListener, ItemListener, ActionListener, PBasedTable.Listener
{
	static Unit unit = null;

	/**
	 * Floor set on the spinner at layout. resetIntervalControl drops the floor to 0 while the
	 * spinner is disabled and later restores the value it saved in oldMinimumDuration, which
	 * starts out as this 30.
	 */
	private final static int MIN_DURATION = 30;
	
    /**
     * Supplies the font name and the sound captions; ResString supplies the other captions.
     */
    private static final Bundle bundle = KfwBundle.getBundle();

	private transient JPanel basePane;
	private transient JPanel dataPane;
	/**
	 * Set by the first activate call so that later calls do nothing. updateStateFromComponent also
	 * checks it to decide whether the controls still need loading from the model.
	 */
	private transient boolean activated;
	/**
	 * Number of pure-event attribute columns in the predicate table. It is counted in
	 * updateFromEditState and adjusted by columnAdded and columnRemoved, and resetIntervalControl
	 * compares it with the table's column count.
	 */
	private transient int pureEventCount = 0;
	/**
	 * Duration and minimum saved when the spinner is disabled, so they can be put back once a
	 * non-pure-event column is present again. A saved duration of 0 is replaced by 900 on restore.
	 */
	private transient int oldDuration = 0;
	private transient int oldMinimumDuration = 0;
	/**
	 * Both flags are read in updateFromEditState. When either is true, the state and sound groups
	 * are hidden and activate does not re-enable them.
	 */
	private transient boolean launchStateStandAlone = false;
	private transient boolean launchStateUnknown = false;
	
	private FixedLengthTextArea description;
	private BrowserAdapter attrDesc;
	private JCheckBox autoStart;
	private JCheckBox enableSound;
	private JLabel soundName;
	private JButton editSound;
	private JButton playSound;
	private ColorComboBox stateCombo;
	private JButton addAttr;
	private JButton advanced = null;
	private String formula;
	private DurationSpinner dur;
	private PredicateTableAdapter pta;
	private GridCellComposite predicateGrid;
	/**
	 * Read in activate and true when the model lacks the property. It also decides whether
	 * resetIntervalControl may re-enable the spinner.
	 */
	private boolean modifyAllowed;
	/**
	 * Protect flag of the current sound record. It is forced to false when that record's table
	 * value is "*", and updateStateFromComponent writes it into the records.
	 */
	private boolean protect;
	private JPanel stateGroup;
	private JPanel soundGroup;
	/**
	 * Created by editSound and handed to SoundOptionsDialog. Once set, updateStateFromComponent
	 * takes the sound-record list from it instead of from the model.
	 */
	private PBasedPanelDataPool thePool;
	private AdvancedSituationPredicatesDialog advancedPredicatesDialog = null;
	
	/**
	 * Builds every control at once; the edit model is not read until updateFromEditState or
	 * activate runs.
	 */
	public SituationConditionPanel() 
	{
		layoutEditor();
	}

    /**
     * Runs its body only on the first call. When no edit is in progress or modification is
     * refused, the whole panel is disabled, and then selected parts are switched back on. The
     * model must hold a Boolean under "-1036", because its booleanValue is read without a null
     * check.
     */
    public void activate() 
    {
    	if (!activated) {
    		activated = true;
	    	super.activate();
	    	addSyncListeners();
		    PBasedModel editModel = getEditModel();
			Boolean editInProgress = (Boolean) editModel.getProperty("-1036");
			Boolean modifyVal = (Boolean) editModel.getProperty("SituationPropertiesDialog.situationModifyAllowed");
			if(modifyVal != null)
			{
				modifyAllowed = modifyVal.booleanValue();
			}
			else
			{
				modifyAllowed = true;
			}
			if(!editInProgress.booleanValue() || !modifyAllowed)
			{
				JR_Utility.setEnabled(basePane, false);
				// Example: modification allowed, no edit in progress, normal launch. Everything
				// ends up disabled except the state combo, the sound check box and the two sound
				// buttons, plus the predicate grid below.
				if(modifyAllowed && launchStateStandAlone == false && launchStateUnknown == false)
				{
					stateCombo.setEnabled(true);
					if(enableSound != null)
					{
						enableSound.setEnabled(true);
						editSound.setEnabled(true);
						playSound.setEnabled(true);
					}
				}
				if(predicateGrid != null)
				{
					JR_Utility.setEnabled(predicateGrid, true);
				}
			}
		}
    }

	/**
	 * Also stores the new group on this adapter under "-1031" before returning it.
	 */
	public ResourceGroup createResourceGroup() 
	{
	    ResourceGroup rg = new ResourceGroup("SITCONDITION");
		putProperty("-1031", rg);
		return rg;
    }

	/**
	 * Undoes what activate and updateFromEditState set up. removeSyncListeners has to run while
	 * pta is still set, because it needs pta to detach the selection listener. After that, the
	 * table model's link back to the edit model and this table listener are removed, the child
	 * adapters are released, and the control references are dropped. Every release is guarded by a
	 * null check.
	 */
	public void cleanup()
	{
		super.cleanup();
		setClientAdapter(null);
		removeSyncListeners();
		if(pta != null)
		{
			PBasedModel model = pta.getModel();
			if(model != null)
			{
				// Removes the back-link that addSyncListeners placed on the table model.
				model.removeProperty("-1001");
				if(model instanceof PBasedTable)
					((PBasedTable)model).removePBasedTableListener(this);
			}
			pta.cleanup();
			pta = null; 
			PBasedModel editModel = getEditModel();
			if(editModel != null)
			{
				// Removes the edit model's reference to the predicate adapter, also set in
				// addSyncListeners.
				editModel.removeProperty("-17023");
			}
		}
		if(predicateGrid != null)
		{
			predicateGrid.cleanup();
			predicateGrid = null;
		}
		if(attrDesc != null)
		{
			attrDesc.cleanup();
			attrDesc = null;
		}
		if(basePane != null)
		{
			basePane.removeAll();
			basePane = null;
		}
		if(dataPane != null)
		{
			dataPane.removeAll();
			dataPane = null;
		}
		if(addAttr != null)
		{
			addAttr.removeActionListener(this);
			addAttr = null;
		}
		if(advanced != null)
		{
			advanced.removeActionListener(this);
			advanced = null;
		}
		stateCombo = null;
		dur = null;
		description = null;
		formula = null;
		enableSound = null;
		soundName = null;
		editSound = null;
		playSound = null;
		soundGroup = null;
		thePool = null;
	}

	/**
	 * Stacks three sections in dataPane with vertical weights 0.2, 1.0 and 0.2, so most extra
	 * height goes to the condition panel. Example: 140 extra pixels give the condition panel about
	 * 100 and the description and interval rows about 20 each.
	 */
	private void layoutEditor()
	{
		basePane = new JPanel(new BorderLayout());
		basePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		Font labelFont = new Font(bundle.getString("font0001"), Font.PLAIN, 12);

		dataPane =  new JPanel(new GridBagLayout());
		dataPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dataPane.setMinimumSize(new Dimension(0, 0));

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
															 ResString.getString("DESCRIPTION"),
															 TitledBorder.LEFT,
															 TitledBorder.DEFAULT_JUSTIFICATION,
															 labelFont,
															 Colors.borderTextForeground()));

		description = new FixedLengthTextArea(64);
	    description.setBorder(BorderFactory.createLineBorder(Color.gray));
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setRows(2);
		descPanel.add(new JScrollPane(description), BorderLayout.CENTER);

  		//***********************  Panel for Situation Conditions ***************************
		JPanel conditionPanel = new JPanel(new GridBagLayout());
		conditionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
															 ResString.getString("SITCONDITION"),
															 TitledBorder.LEFT,
															 TitledBorder.DEFAULT_JUSTIFICATION,
															 labelFont,
															 Colors.borderTextForeground()));

		pta = new PredicateTableAdapter();
		// The grid displays the predicate adapter's table. Both are kept in fields so that cleanup
		// can release them.
		predicateGrid = new GridCellComposite(pta, "SITCONDITION", labelFont, false);

		JPanel attrDefault = new JPanel(new BorderLayout());

		//Desc panels have this target hardcoded
		String targetHREF = HelpManager.idToURL("kfw.dialog.attributedefault");
		attrDesc = new BrowserAdapter(targetHREF);
		try {
			attrDesc.initialize(null);
		} catch(Exception e) {}
		attrDesc.registerComponentListeners();
		attrDesc.updateComponentFromState();
		attrDesc.setPopupEnabled(false);

		attrDefault.add((Component)attrDesc.getComponent(), BorderLayout.SOUTH);

		//Shrink the description panel to 70% of its preferred height
		JComponent cmp = (JComponent)attrDesc.getComponent();
		// Example: a preferred height of 200 becomes (int)(200 * 0.7) = 140. Setting the minimum
		// to the same size stops layouts from squeezing the browser below it.
		Dimension pref = cmp.getPreferredSize();
		pref.height = (int)(pref.height * 0.7);
		cmp.setPreferredSize(pref);
		cmp.setMinimumSize(pref);
	
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
		advanced = new JButton(ResString.getString("ADVANCED"));
		addAttr = new JButton(ResString.getString("ADDATTR"));
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(addAttr);
		btnPanel.add(Box.createHorizontalStrut(4));
		btnPanel.add(advanced);
		// Both buttons share this listener, and actionPerformed tells them apart by source.
		addAttr.addActionListener(this);
		advanced.addActionListener(this);
	//***********************  End Situation Condition *******************************************

    //***********************  Panel for Duration / Sound/ State *********************************
		JPanel intervalPanel = new JPanel(new GridBagLayout());

		JPanel durPanel = new JPanel(new BorderLayout());
		durPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
															 ResString.getString("SITINTERVAL"),
															 TitledBorder.LEFT,
															 TitledBorder.DEFAULT_JUSTIFICATION,
															 labelFont,
															 Colors.borderTextForeground()));
		dur = new DurationSpinner();
		dur.setMinDuration(MIN_DURATION);
		durPanel.add(dur, BorderLayout.CENTER);

		autoStart = new JCheckBox(ResString.getString("SITAUTOSTART"));


		soundGroup = new JPanel(new BorderLayout(0, 10));

		soundGroup.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
															  bundle.getString("KFWz002001"), 
															  TitledBorder.LEFT, 
															  TitledBorder.DEFAULT_JUSTIFICATION, 
															  labelFont, 
															  Colors.borderTextForeground()));
		soundGroup.setLayout(new BoxLayout(soundGroup, BoxLayout.Y_AXIS));
		JPanel soundPanel = new JPanel();
		soundPanel.setLayout(new BoxLayout(soundPanel, BoxLayout.X_AXIS));
		JPanel btnSndPanel = new JPanel();
		soundPanel.setLayout(new BoxLayout(soundPanel, BoxLayout.X_AXIS));
		enableSound = new JCheckBox(bundle.getString("KFWz002006"));
		editSound = new JButton(bundle.getString("KFWz002007"));
		playSound = new JButton(bundle.getString("KFWz002008"));
		soundName = new JLabel();
		soundName.setPreferredSize(new Dimension(30, 10));
		soundPanel.add(enableSound);
		soundPanel.add(Box.createHorizontalStrut(4));
		soundPanel.add(soundName);
		btnSndPanel.add(playSound);
		btnSndPanel.add(Box.createHorizontalStrut(4));
		btnSndPanel.add(editSound);
		soundGroup.add(soundPanel);
		soundGroup.add(Box.createVerticalStrut(4));
		soundGroup.add(btnSndPanel);
				
		stateGroup = new JPanel();
		stateGroup.setLayout(new BorderLayout(10, 0));
		stateGroup.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
															  ResString.getString("SITSTATE"), 
															  TitledBorder.LEFT, 
															  TitledBorder.DEFAULT_JUSTIFICATION, 
															  labelFont, 
															  Colors.borderTextForeground()));
		stateCombo = new ColorComboBox();
		stateCombo.addItemListener(this);
		stateGroup.add(stateCombo, BorderLayout.CENTER);

		// Duration and sound groups span two rows in columns 0 and 1. Column 2 holds the state
		// group on row 0 and the auto-start box on row 1, because gridheight drops back to 1 for
		// them.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 5);
		intervalPanel.add(durPanel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 5);
		intervalPanel.add(soundGroup, c);
		c.gridx++;
		c.gridheight = 1;
		c.insets = new Insets(0, 0, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		intervalPanel.add(stateGroup, c);
		c.gridy++;
		c.insets = new Insets(0, 4, 0, 0);
		intervalPanel.add(autoStart, c);

	//***********************  END Duration/State ***************************

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.weightx = 1.0;
		gbc.weighty = 1.5;
		conditionPanel.add(predicateGrid, gbc);
		gbc.weighty = 0.0;
		conditionPanel.add(attrDefault, gbc);
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		conditionPanel.add(btnPanel, gbc);

		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = GridBagConstraints.RELATIVE;
        c1.anchor = GridBagConstraints.NORTHWEST;
		c1.weightx = 1.0;
        c1.fill = GridBagConstraints.BOTH;
		c1.weighty = 0.2;
		dataPane.add(descPanel, c1);
		c1.weighty = 1.0;
		dataPane.add(conditionPanel, c1);
		c1.weighty = 0.2;
		dataPane.add(intervalPanel, c1);

		basePane.add(dataPane, BorderLayout.CENTER);
	}

	/**
	 * Only addAttr and advanced register this listener, so any other source is handled as the
	 * advanced button.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == addAttr)
		{
			addAttribute();
		}
		else
		{
			showAdvancedDialog();
		}
	}

	/**
	 * Ends any cell edit in progress before the table gains a column. The button stays off while
	 * inserting and is re-enabled only while fewer than 10 columns remain. Example: after the
	 * tenth column is added, 10 < 10 is false and the button stays disabled.
	 */
	private void addAttribute() 
	{
		addAttr.setEnabled(false);
		pta.stopCellEditing();
		pta.insertTableCol(false);

		JTable table  = pta.getMainTable(); 
		int cols = table.getColumnCount();
		addAttr.setEnabled(cols < 10);
	}

	/**
	 * The button is disabled while the dialog runs and re-enabled when run returns. The dialog
	 * receives the predicate adapter and the edit model to work on.
	 */
	private void showAdvancedDialog()
	{
        advanced.setEnabled(false);
		pta.stopCellEditing();

		advancedPredicatesDialog 
					= new AdvancedSituationPredicatesDialog(WindowAdapter.getFrame(basePane),
													  pta,
													  getEditModel());
		advancedPredicatesDialog.run();
		advanced.setEnabled(true);
	}

    /**
     * Removes only the attribute-selection listener; the links between the models are cleared in
     * cleanup.
     */
    protected void removeSyncListeners() 
    {
		if(pta != null)
		{
			pta.removeAttributeSelectionListener(this);
		}
    }

    /**
     * Called from activate. It shows grid row header 2, enables column selection, routes
     * selections to attributeSelected and applies the 10-column limit to the add button. It then
     * links the edit model and the table model to each other under "-17023" and "-1001". Finally
     * it copies the "-16000" value of the first suitable attribute column into "-16000" and
     * "-16002" of the edit model.
     */
    protected void addSyncListeners() 
    {
		predicateGrid.setGridRowHeader(2, true);	//make row visible
		pta.enableColumnSelection();
		pta.addAttributeSelectionListener(this);
		JTable table  = pta.getMainTable(); 
		int cols = table.getColumnCount();
		addAttr.setEnabled(cols < 10);
		PBasedModel thisModel = getEditModel();
		thisModel.putProperty("-17023", pta);
		PBasedModel model = pta.getModel();
		if(model != null)
		{
			model.putProperty("-1001", thisModel);
		}

		//set the agent name from the first attribute whose affinity is not local
		Enumeration columns = 
			((TableModelAdapter)((JTable)pta.getComponent()).getModel()).getColumnElements();
		Affinity local = Affinity.globalAffinity();
		if(columns != null)
		{
            Object colElement;
			while(columns.hasMoreElements()) 
			{
				colElement = columns.nextElement();
				if(colElement instanceof Attribute)
				{
					Attribute attr = (Attribute)colElement;
					String affinity =  (String)attr.getProperty("-16004");
					// Attributes with a null or empty affinity string are passed over without
					// being considered further.
					if(affinity != null && affinity.length() > 0)
					{
						Affinity remoteAffinity = null;
						try 
						{
							remoteAffinity = new Affinity(affinity);
						}
						catch(Exception e) {}
						// An attribute is skipped when AND-ing its affinity with the global
						// affinity gives the global affinity back. A string that fails to parse
						// leaves remoteAffinity null and is not skipped.
						if(remoteAffinity != null &&
							Affinity.globalAffinity().and(remoteAffinity).equals(local))
						{
							continue;
						}
						String tName = (String)attr.getProperty("-16000");
						if(tName == null || tName.length() <= 0)
						{
							continue;
						}
						if(thisModel != null)
						{
							thisModel.putProperty("-16000", tName);
							thisModel.putProperty("-16002", tName);
						}
						// Only the first qualifying attribute is used; an attribute with an empty
						// name does not stop the search.
						break;
					}
				}
			}
		}
    }

    /**
     * Reacts to a column selection in the predicate table by moving the help browser. A null
     * attribute sends the browser to its home page. Otherwise the attribute must carry numeric
     * "-16005" and "-16011" values, since both are unboxed without null checks.
     */
    public void attributeSelected(AttributeSelectionEvent evt) 
    {
		Attribute attr = evt.getAttribute();
		StringBuffer sqlText = new StringBuffer();
      	int scale = -1;
      	int size = -1;
      	int radix = -1;
      	double i, j;
		
		if(attr != null)
		{
			String name = (String)attr.getProperty("-1020");
			sqlText.append("Table: "+name);
			int colType =  ((Number)attr.getProperty("-16005")).intValue();
			int justify = ((Number)attr.getProperty("-16011")).intValue();
			// The type code chooses which further numeric properties are read. Code 2 reads
			// minimum, maximum, scale, radix and precision, code 4 reads only the length, and
			// codes 8, 1 and any other value read none.
			switch(colType)
			{
				case 2 :
				{
		          	i =  ((Number)attr.getProperty("-16013")).doubleValue();
		          	j =  ((Number)attr.getProperty("-16014")).doubleValue();
					scale = ((Number)attr.getProperty("-16016")).intValue();
					radix = ((Number)attr.getProperty("-16010")).intValue();
					size = ((Number)attr.getProperty("-16012")).intValue();
					sqlText.append(", Type: Integer, Radix:"+radix+", Scale: "+scale+"\n");
					sqlText.append("Minimum: "+i+", Maximum: "+j+"\n");
					sqlText.append("Precision: "+size);
					break;
				}
				case 8 :
				{
					sqlText.append(", type: Timestamp");
					break;
				}
				case 4 :
				{
					size = ((Number)attr.getProperty("-16006")).intValue();
					sqlText.append(", type: String, Length: "+size);
					break;
				}
				case 1 :
				{
					sqlText.append(", type: Default");
					break;
				}
				default:
				{
					sqlText.append(", type: Unknown");
				}
			}
			sqlText.append("\nJustification: ");
			switch(justify)
			{
				case 0 :
				{
					sqlText.append("Left");
					break;
				}
				case 1 :
				{
					sqlText.append("Right");
					break;
				}
				case 2 :
				{
					sqlText.append("Center");
					break;
				}
				default:
				{
					sqlText.append("Unknown");
				}
			}
			String affinity =  (String)attr.getProperty("-16004");
			sqlText.append("\nAffinity: "+affinity);

			// Names beginning with "*" have no page of their own and show the default attribute
			// page. Any other name shows the page built from its affinity and name.
			if(name.startsWith("*")) {
				attrDesc.gotoLocation(HelpManager.idToURL("kfw.dialog.attributedefault"));
            } else {
				String  targetHREF = HelpManager.attributeURL(affinity, name);
				attrDesc.gotoLocation(targetHREF);
			}
		}
		else 
		{
			attrDesc.goHome();
		}
    }

	/**
	 * Returns the root panel, which cleanup sets to null.
	 */
	public Object getComponent() 
	{
		return basePane;
    }

    /**
     * Writes the controls back into the edit model. If activate never ran, the controls are first
     * loaded from the model, so the values written are the model's own and not empty defaults.
     */
    public void updateStateFromComponent()
    {
    	if(!activated) {
    		updateFromEditState();
    	}
		PBasedModel model = getEditModel();
		if(model != null)
		{
			pta.updateStateFromComponent();
		
			model.putProperty("-1023", description.getText());

			model.putProperty("-17001", new Integer(dur.getDuration()));
			// The state is stored only when the combo has a selection; otherwise the model keeps
			// its previous "-17003" value.
			model.putProperty("-17002",
							  new Boolean(autoStart.isSelected()));

			Threshold th = (Threshold)stateCombo.getSelectedItem();
			if(th != null)
			{
				model.putProperty("-17003", 
								new Integer(th.severityLevel().intValue()));
			}

			PBasedArray slist = null;
			Object o;
			// Once editSound has run, the pool's current list takes priority over the model's. A
			// plain Array is converted to a PBasedArray, and if neither source yields a list an
			// empty one is used.
			if(thePool != null)
			{
				o = thePool.getCurrentValue("-10600");
				if(o instanceof PBasedArray)
				{
					slist = (PBasedArray)o;
				}
				else if(o instanceof Array)
				{
					slist = SituationPropertiesDialog.toPBasedArray((Array)o);
				}
			}
			else
			{
				o = model.getProperty("-10600");
				if(o instanceof PBasedArray)
				{
					slist = (PBasedArray)o;
				}
				else if(o instanceof Array)
				{
					slist = SituationPropertiesDialog.toPBasedArray((Array)o);
				}
			}

			if(slist == null)
			{
				slist = new PBasedArray();
			}

			// The state is read back from the model just written, and an id with no matching
			// threshold falls back to threshold 90.
			int idVal = ((Number)model.getProperty("-17003")).intValue();
			Threshold selSt = ThresholdMap.getThreshold(idVal);
			if(selSt == null)
			{
				selSt = ThresholdMap.getThreshold(90);
			}

			String ms = (String)model.getProperty("-1022");
			String node = (String)model.getProperty("-1032");
			String stName = selSt.id();
			// A record matching this table, node and state name is updated in place. It changes
			// only when its name, enabled flag or protect flag differs from the controls, and is
			// then marked "1" under "-10604".
			PropertySet curr = SoundRecordHelper.getSoundRecordMatchingCriteria(slist, ms, node, stName);
			if(curr != null)
			{
				String soundName = (String)curr.getProperty("-10601");
				if(soundName == null)
				{
					soundName = bundle.getString("KFWj149");
				}
				boolean recordEnabled = ((Boolean)curr.getProperty("-10602")).booleanValue();
				boolean recordProtect = ((Boolean)curr.getProperty("-10603")).booleanValue();
				
				if( !(soundName.equals(this.soundName.getText())) ||
					recordEnabled != enableSound.isSelected() ||
					recordProtect != protect )
				{
					curr.putProperty("-10601", this.soundName.getText());
					curr.putProperty("-1032", node);
					curr.putProperty("-10602", this.enableSound.isSelected());
					curr.putProperty("-10603", this.protect);
					curr.putProperty("-10604", "1");
				}
			}
			else 
			{
				// With no exact match, a new record marked "0" is appended unless the best-fit
				// record for the state already has the same name and enabled flag and protect is
				// off. Example: the best fit plays the same sound and is enabled, and protect is
				// false, so nothing is added. Turning protect on adds a record for this table and
				// node.
				PropertySet ent = SoundRecordHelper.getBestFitSoundRecord(slist, stName);
				boolean addNew = true;
				if(ent != null)
				{
					String soundName = (String)ent.getProperty("-10601");
					boolean recordEnabled = ((Boolean)ent.getProperty("-10602")).booleanValue();
					if(soundName.equals(this.soundName.getText()) &&
						recordEnabled == enableSound.isSelected() &&
						false == protect)
					{
						addNew = false;
					}
				}
				if(addNew)
				{
					PropertySet sr = new PropertySet();
					sr.putProperty("-1022", ms);
					sr.putProperty("-1032", node);
					sr.putProperty("-17003", stName);
					sr.putProperty("-10601", this.soundName.getText());
					sr.putProperty("-10602", enableSound.isSelected());
					sr.putProperty("-10603", protect);
					sr.putProperty("-10604", "0");
					slist.add(sr);
				}
			}
			// The property is always replaced with a PBasedArray built from the list, even when no
			// record changed.
			model.putProperty("-10600", new PBasedArray(slist));
		}
    }

	/**
	 * If the predicate validation throws, the exception propagates and the grid is not refreshed.
	 */
	public void validate() throws InvalidObjException
	{
		if(pta != null)
		{
			pta.validate();
		}
		if(predicateGrid != null)
		{
			predicateGrid.refresh();
		}
	}

	/**
	 * Disables the spinner when the pure-event count equals the table's column count, and
	 * re-enables it otherwise. An empty table gives 0 == 0, so it also disables the spinner. The
	 * enabled check keeps a second disable from overwriting the saved values. Example: three
	 * columns that are all pure events disable the spinner; adding a fourth, ordinary column
	 * restores the saved duration.
	 */
	private void resetIntervalControl(int newVal)
	{
		if(dur != null)
		{
			PBasedTable ptable = (PBasedTable)pta.getModel();
			if(newVal == ptable.getColumnCount())
			{
				//disable the interval control;
				if(dur.isEnabled())
				{
					oldDuration = dur.getDuration();
					oldMinimumDuration = dur.getMinDuration();
					dur.setMinDuration(0);
					dur.setDuration(0);
					dur.setEnabled(false);
				}
			}
			else
			{
				if(!dur.isEnabled())
				{
					dur.setMinDuration(oldMinimumDuration);
					if(oldDuration == 0)
					{
						oldDuration =
							900;
					}

					dur.setDuration(oldDuration);
					if(modifyAllowed)
					{
						dur.setEnabled(true);
					}
				}
			}
		}
	}

    /**
     * Loads every control from the edit model and binds the predicate adapter to it. "-17001" must
     * hold a Number, because it is unboxed directly.
     */
    public void updateFromEditState()
    {
	   	PBasedModel model = getEditModel();
		if(model != null)
		{
			PBased parentObj = (PBased)model.getProperty("-1000");
			pta.setParentContainer((JDialog)model.getProperty("-17022"));


			String desc = (String)model.getProperty("-1023");
			if(desc != null)
			{
				description.setText(desc);
			}

			int duration = ((Number)model.getProperty("-17001")).intValue();
			if(dur != null)
			{
				dur.setDuration(duration);
			}
			else
			{
				dur.setDuration(900);
			}
			// Seeds the saved duration so that a later disable and re-enable cycle returns to this
			// value.
			oldDuration = dur.getDuration();

			// With a list, the sound controls follow the best-fit record for the stored state,
			// falling back to threshold 90, and keep their values if nothing fits. Without a list,
			// they show the default name with sound off.
			Sequence slist = (Sequence)model.getProperty("-10600");
			if(slist != null)
			{
				int idVal = ((Number)model.getProperty("-17003")).intValue();
				Threshold selSt = ThresholdMap.getThreshold(idVal);
				if(selSt == null)
				{
					selSt = ThresholdMap.getThreshold(90);
				}
				PropertySet ent = SoundRecordHelper.getBestFitSoundRecord(slist, selSt.id());
				if(ent != null)
				{
					String soundName = (String)ent.getProperty("-10601");
					if(soundName == null)
					{
						soundName = bundle.getString("KFWj149");
					}
					boolean recordEnabled = ((Boolean)ent.getProperty("-10602")).booleanValue();
					String ms = (String)ent.getProperty("-1022");
					// A record whose table value is "*" applies to every situation, so protect is
					// cleared for it.
					if(ms.equals("*"))
					{
						protect = false;
					}
					else
					{
						protect = ((Boolean)ent.getProperty("-10603")).booleanValue();
					}
					this.soundName.setText(soundName);
					enableSound.setSelected(recordEnabled);
				}
			}
			else
			{
				soundName.setText(bundle.getString("KFWj149"));
				enableSound.setSelected(false);
			}
			playSound.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Plays whatever name the label shows at click time, and skips the call when
					// the label is empty.
					String targetName = soundName.getText();
					if(targetName != null &&
						targetName.length() > 0)
					{
						SoundManager.playSound(targetName, true);
					}
				}
			});
			editSound.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					editSound();
				}
			});

			// A missing state defaults to 90 for the combo selection below.
			Number state = (Number)model.getProperty("-17003");
			if(state == null)
			{
				state = new Integer(90);
			}
			launchStateStandAlone = ((Boolean)model.getProperty("-1029", new Boolean(false))).booleanValue();

			if(parentObj != null)
			{
				launchStateUnknown = ((Boolean)parentObj.getProperty("NAV_CTX_UNKNOWN", new Boolean(false))).booleanValue();
			}

			// In a normal launch the combo offers only thresholds with a severity above 0, and a
			// state with no threshold selects Critical. Otherwise the state and sound groups are
			// hidden entirely.
			if(launchStateStandAlone == false && launchStateUnknown == false)
			{
				Enumeration e = ThresholdMap.thresholdElements();
				while(e.hasMoreElements())
				{
					Threshold th = (Threshold)e.nextElement();
					if(th.severityLevel().intValue() > 0)
						stateCombo.addItem(th);
				}
				Threshold selSt = ThresholdMap.getThreshold(state.intValue());
				if(selSt == null)
				{
					selSt = ThresholdMap.getThresholdForID("Critical");
				}
				stateCombo.setSelectedItem(selSt);
			}
			else
			{
				stateCombo.setVisible(false);
				stateGroup.setVisible(false);
				soundGroup.setVisible(false);
			}
			// Auto-start defaults to checked when the model has no value.
			Boolean bval = (Boolean)model.getProperty("-17002");
			if(bval != null)
			{
				autoStart.setSelected(bval.booleanValue());
			}
			else
			{
				autoStart.setSelected(true);
			}
			// The model is attached before the pure-event columns are counted, and the table
			// listener is added only after the count. columnAdded and columnRemoved then keep the
			// count current from that point on.
			if(pta != null)
			{
				pta.setModel(model);
				pta.setSitState((Threshold)stateCombo.getSelectedItem());
				PBasedModel pbm = pta.getModel();
				if(pbm instanceof PBasedTable)
				{
					Enumeration ce = ((PBasedTable)pbm).getColumns().elements();
					while(ce.hasMoreElements())
					{
						PBased obj = (PBased)ce.nextElement();
						if(obj instanceof Attribute && ((Attribute)obj).isPureEvent())
						{
							pureEventCount++;
						}
					}
					resetIntervalControl(pureEventCount);
					((PBasedTable)pbm).addPBasedTableListener(this);
				}
			}
			// The grid is labelled with the table name from "-1022".
			String table = (String)model.getProperty("-1022");
			predicateGrid.setEditingObjectName(table);
		}
	}

	/**
	 * Passes the newly selected state to the predicate adapter and reloads the sound controls from
	 * the best-fit record for it. With no list or no match, the controls keep their values. The
	 * combo's current selection is read rather than the event's item, so a deselect event gives
	 * the same result as the select event that follows it.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		Threshold th = (Threshold)stateCombo.getSelectedItem();
		pta.setSitState(th);

		Sequence slist = (Sequence)getEditModel().getProperty("-10600");
		if(slist != null)
		{
			PropertySet ent = SoundRecordHelper.getBestFitSoundRecord(slist, th.id());
			if(ent != null)
			{
				String soundName = (String)ent.getProperty("-10601");
				if(soundName == null)
				{
					soundName = bundle.getString("KFWj149");
				}
				boolean recordEnabled = ((Boolean)ent.getProperty("-10602")).booleanValue();
				// a record for every situation ("*") protects none
				protect = !"*".equals(ent.getProperty("-1022")) && ((Boolean)ent.getProperty("-10603")).booleanValue();
				this.soundName.setText(soundName);
				enableSound.setSelected(recordEnabled);
			}
		}

	}

	/**
	 * Seeds a new data pool with the sound list, the "-1032" value, the state id, the table and
	 * the current name, enabled and protect values. It then runs SoundOptionsDialog on the pool
	 * and copies back any non-null results. The pool stays in thePool, so updateStateFromComponent
	 * later reads the sound list from it.
	 */
	public void editSound()
	{
		editSound.setEnabled(false);
		enableSound.setEnabled(false);
		thePool = new PBasedPanelDataPool();
		String ms = (String)getEditModel().getProperty("-1032");
		Threshold th = (Threshold)stateCombo.getSelectedItem();
		Sequence slist = (Sequence)getEditModel().getProperty("-10600");
		if(slist != null)
		{
			thePool.setInitialValue("-10600", slist);
		}
		thePool.setInitialValue("-1032", ms);
		thePool.setInitialValue("-17003", th.getIdForColorCombo());
		thePool.setInitialValue("-1022", (String)getEditModel().getProperty("-1022"));
		thePool.setInitialValue("Name", soundName.getText());
		thePool.setInitialValue("Enable", new Boolean(enableSound.isSelected()));
		thePool.setInitialValue("Protect", new Boolean(protect));

		SoundOptionsDialog dlg = new SoundOptionsDialog(
							WindowAdapter.getFrame(basePane),
							thePool);
		dlg.run();
		if(thePool != null)
		{
			String newName = (String)thePool.getCurrentValue("Name");
			if(newName != null)
			{
				soundName.setText(newName);
				soundName.setToolTipText(newName);
			}
			if(thePool.getCurrentValue("Enable") != null)
			{
				enableSound.setSelected(((Boolean)thePool.getCurrentValue("Enable")).booleanValue());
			}
			if(thePool.getCurrentValue("Protect") != null)
			{
				protect = ((Boolean)thePool.getCurrentValue("Protect")).booleanValue();
			}
			// If the dialog left no current list, the initial one is carried over so that
			// updateStateFromComponent still finds it.
			if(thePool.getCurrentValue("-10600") == null)
			{
				thePool.setCurrentValue("-10600", thePool.getInitialValue("-10600"));
			}
		}
		editSound.setEnabled(true);
		enableSound.setEnabled(true);
	}

	/**
	 * Counts a new pure-event column, re-checks the duration control and re-applies the 10-column
	 * limit to the add button. Non-attribute columns are ignored. Example: nine columns plus one
	 * makes 10, and the button is disabled.
	 */
	public void columnAdded(PBasedEvent evt)
	{
		Object obj = evt.getProperty("-15000");
		if(obj instanceof Attribute)
		{
			if(((Attribute)obj).isPureEvent())
				pureEventCount++;
			resetIntervalControl(pureEventCount);
			JTable table  = pta.getMainTable(); 
			int cols = table.getColumnCount();
			addAttr.setEnabled(cols < 10);
		}
	}

	/**
	 * Mirrors columnAdded. Removing a pure-event column lowers the count, which can re-enable the
	 * spinner once the columns are no longer all pure events.
	 */
	public void columnRemoved(PBasedEvent evt)
	{
		Object obj = evt.getProperty("-15000");
		if(obj instanceof PBased && obj instanceof Attribute)
		{
			if(((Attribute)obj).isPureEvent())
				pureEventCount--;
			resetIntervalControl(pureEventCount);
			JTable table  = pta.getMainTable(); 
			int cols = table.getColumnCount();
			addAttr.setEnabled(cols < 10);
		}
	}
    /**
     * Required by PBasedTable.Listener; these callbacks ignore their events.
     */
    public void cellReplaced(PBasedEvent evt) {}
    public void elementAdded(PBasedEvent evt) {}
    public void elementsAdded(PBasedEvent evt){}
    public void elementRemoved(PBasedEvent evt) {}
    public void elementsRemoved(PBasedEvent evt) {}
    public void elementReplaced(PBasedEvent evt) {}
    public void elementsReplaced(PBasedEvent evt) {}
}
