/*
 * Builds a Swing editor for one predicate condition: a function button, an operator button and a
 * value widget laid out in one row, plus the popup menus that switch function and operator. The
 * constructor narrows the functor list by the situation, query and context flags, picks the
 * starting functor and operator, and then init builds the buttons; setValueComponent chooses a
 * functor-supplied editor, an editable combo of the attribute's enumerated values, or a plain text
 * field with attribute entry assist. Focus, key, document and action events from the inner widgets
 * are relayed to listeners registered on the composite, and action and document events also notify
 * component-change listeners. getExpressionPredicate writes the current function, operator and
 * value back into the held ExpressionPredicate and returns it.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Utility;
import candle.fw.functions.AbstractFunctor;
import candle.fw.functions.FunctorEditor;
import candle.fw.functions.FunctorMgr;
import candle.fw.functions.Operator;
import candle.fw.functions.SituationFunctor;
import candle.fw.model.Attribute;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.resources.KfwBundle;
import candle.fw.util.ExpressionPredicate;
import candle.fw.util.Functor;
import candle.kjr.swing.AssistedTextComponent;
import candle.kjr.swing.EntryAssistDialog;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.algorithms.Sorting;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A JComponent for logical conditions
 */
public class PredicateCellComposite extends JComponent {
	public static final String copyright = "\nLicensed Materials - Property of Example Corp.\n5724-C04\nCopyright Example Corp. 2005 All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n";

	/**
	 * Type names passed to FunctorMgr.getFunctorsByType; the constructor maps the attribute's
	 * "-16005" property to one of these four.
	 */
	private static final String INTEGER_TYPE = "java.lang.Number";

	private static final String STRING_TYPE = "java.lang.String";

	private static final String TIME_TYPE = "java.util.Date";

	private static final String ALL_TYPE = "java.lang.Object";

	private static final String DEFAULT_TYPE = INTEGER_TYPE;

	/**
	 * Preferred starting functors, used only when the predicate names no function; see the
	 * selection loop in the constructor for how the three rank against each other.
	 */
	private static final Functor DEFAULT_FUNCTOR = FunctorMgr.getManager().getFunctor("VALUE");

	private static final Functor DEFAULT_FUNCTOR_2 = FunctorMgr.getManager().getFunctor("DATE");

	private static final Functor DEFAULT_FUNCTOR_3 = FunctorMgr.getManager().getFunctor("SCAN");

	/**
	 * Starting operator when the predicate has no visual operator, provided the current functor
	 * supports it.
	 */
	private static final Operator DEFAULT_OPERATOR = new Operator("OPER_EQ");

	/**
	 * The font family comes from the bundle key "font0005"; popup items use 12 point, the operator
	 * button 10 point.
	 */
	private static final Font popupFont = new Font(KfwBundle.getBundle().getString("font0005"), Font.PLAIN, 12);

	private static final Font operatorFont = new Font(KfwBundle.getBundle().getString("font0005"), Font.PLAIN, 10);

	/**
	 * Codes telling sendDocumentEvent, sendKeyEvent and sendFocusEvent which listener method to
	 * call; any other code reaches no listener method.
	 */
	private static final int INSERT_UPDATE = 0;

	private static final int REMOVE_UPDATE = 1;

	private static final int CHANGED_UPDATE = 2;

	private static final int KEY_TYPED = 3;

	private static final int KEY_RELEASED = 4;

	private static final int KEY_PRESSED = 5;

	private static final int FOCUS_GAINED = 6;

	private static final int FOCUS_LOST = 7;

	/** Common size of the function and operator buttons */
	private static Dimension FixSize = null;

	/** Internal trace object */
	static Unit unit = null;

	/**
	 * Functors offered in the function popup; a menu item's index is a position in this array, so
	 * funcMenuActionListener looks the choice up here by that index.
	 */
	private Array validFunctors;

	/**
	 * Operators of the current functor, reloaded by setFunction; operator popup indexes and
	 * getOperator both refer to it.
	 */
	private Array validOps;

	private AbstractFunctor currentFunctor = null;

	/**
	 * Functor in effect before the last setFunction call; when it is the same object as
	 * currentFunctor, setValueComponent keeps the value text, otherwise it clears it.
	 */
	private AbstractFunctor lastFunctor = null;

	private Operator currentOperator = null;

	private JButton functionButt;

	private JButton operatorButt;

	/**
	 * At most one of valueField, valueCombo and customComp is set at a time; most methods branch
	 * on which one it is and throw IllegalStateException when none is.
	 */
	private JTextField valueField = null;

	private JComboBox valueCombo = null;

	private JTextComponent customComp = null;

	private Attribute attr;

	/**
	 * Editor supplied by the current functor, or null; getExpressionPredicate uses it to turn
	 * customComp back into an expression string.
	 */
	private FunctorEditor.Editor functorEditorEditor;

	/**
	 * Listeners registered on the composite itself through the overridden add methods; events from
	 * the inner widgets are relayed to them by the send methods.
	 */
	private Vector actionListeners;

	private Vector focusListeners;

	private Vector documentListeners;

	private Vector keyListeners;

	private Vector componentChangeListeners;

	/**
	 * Built in the constructor from a fresh ExpressionPredicate plus the given one;
	 * getExpressionPredicate updates this object in place and returns it.
	 */
	private ExpressionPredicate pred;

	/**
	 * Entry assist objects exist only with a text field and only when the valid-attributes table
	 * is available.
	 */
	private AssistedTextComponent assistedText = null;

	private EntryAssistHandler assistHandler = null;

	private DocumentListener docListener;

	/**
	 * The relay listeners are single instances shared by whichever value widget is current, so
	 * removeOldComponent and finalize can detach them by identity.
	 */
	private funcActionListener f_actionListener;

	private operActionListener o_actionListener;

	private valueActionListener v_actionListener;

	private valueFocusListener v_focusListener;

	private valueKeyListener v_keyListener;

	private valueDocumentListener v_documentListener;

	/**
	 * Index of the last combo entry matched by findEnum, getValue, copy or getExpressionPredicate,
	 * or -1 after a failed match.
	 */
	private int valueIndex = 0;

	/**
	 * Attached to both buttons and to the first value widget; set to null on the composite's first
	 * focus, which also stops setValueComponent from adding it to later widgets.
	 */
	private initialFocusListener iFocus;

	/**
	 * Passed to FW_Utility.getSuitableLocation by the popup listeners as the component the popup
	 * is placed for.
	 */
	private PredicateCellComposite theComposite = this;

	/**
	 * Shared layout constraints: init places the buttons in columns 0 and 1, and setValueComponent
	 * switches them to column 2 with full stretch and leaves them that way.
	 */
	private GridBagConstraints c;

	/**
	 * While true, every send method and fireComponentChanged return at once; init and copy set it
	 * so their own changes reach no outside listener.
	 */
	private boolean ignoreEvents = false;

	/**
	 * Situation and query flags only narrow the functor list in the constructor.
	 */
	private boolean isSituation;

	private boolean isQuery;

	/**
	 * Target read by the Runnable that requestFocus queues.
	 */
	private JComponent focusGainer;

	private Component parentComponent;

	private BasicEditTableAdapter context;

	/**
	 * An entry of the attribute selection list
	 */
	private class helperListItem {
		/**
		 * Label shown in the assist list and returned by toString; formatValue parses the table
		 * name back out of it.
		 */
		public String viewName;

		/**
		 * The candidate attribute's "-1022" property, used by formatValue to build the reference.
		 */
		public String attName;

		public String toString() {
			return this.viewName;
		}
	}

	/**
	 * An entry of the value combo box
	 */
	private class comboListItem {
		/**
		 * id is the enumeration key stored in the predicate; text is what the combo shows and what
		 * toString, sorting and equals use.
		 */
		public String id;

		public String text;

		/**
		 * Both arguments must be non-null; surrounding blanks are trimmed, so " A " and "A" end up
		 * equal.
		 */
		public comboListItem(String id, String text) {
			this.id = new String(id).trim();
			this.text = new String(text).trim();
		}

		/**
		 * Matches by display text only, against another item or a plain String; arr.contains in
		 * setValueComponent relies on this to drop entries whose text repeats.
		 */
		public boolean equals(Object obj) {
			boolean is = false;
			if (obj == this) {
				is = true;
			} else if (obj instanceof comboListItem) {
				comboListItem item = (comboListItem) obj;
				is = this.text.equals(item.text);
			} else if (obj instanceof String) {
				String other = (String) obj;
				is = this.text.equals(other);
			}
			return is;
		}

		/**
		 * Same test as equals but by id; itemIndex uses it to find the entry for a stored value.
		 */
		public boolean equalsID(Object obj) {
			boolean is = false;
			if (obj == this) {
				is = true;
			} else if (obj instanceof comboListItem) {
				comboListItem item = (comboListItem) obj;
				is = this.id.equals(item.id);
			} else if (obj instanceof String) {
				String other = (String) obj;
				is = this.id.equals(other);
			}
			return is;
		}

		public String toString() {
			return this.text;
		}
	}

	/**
	 * A popup menu entry
	 */
	private static class myMenuItem extends JMenuItem {
		/**
		 * Position of the entry in validFunctors or validOps, read back by the menu listeners to
		 * find the chosen element.
		 */
		public int index;

		public String text;

		public String textIcon;

		public ImageIcon icon;

		private final PredicateCellComposite owner;

		/**
		 * Used by the function popup: the functor's description as text with an icon to its left.
		 */
		myMenuItem(PredicateCellComposite owner, int ndx, String text, ImageIcon icon) {
			super();
			this.owner = owner;
			this.index = ndx;
			this.text = text;
			this.icon = icon;
			this.textIcon = null;
			setHorizontalTextPosition(SwingConstants.RIGHT);
			_init();
		}

		/**
		 * Used by the operator popup: the operator symbol is shown before its name and no icon is
		 * set.
		 */
		myMenuItem(PredicateCellComposite owner, int ndx, String text, String textIcon) {
			super();
			this.owner = owner;
			this.index = ndx;
			this.text = text;
			this.icon = null;
			this.textIcon = textIcon;
			_init();
		}

		private void _init() {
			setHorizontalAlignment(SwingConstants.LEFT);
			setFont(popupFont);
			setMargin(new Insets(0, 0, 0, 0));
			if (textIcon != null) {
				// With textIcon "=" and text "Equal" the item shows "= - Equal".
				setText(new StringBuffer().append(textIcon).append(" - ").append(text).toString());
			} else {
				setText(text);
			}
			if (icon != null) {
				setIcon(icon);
			}
		}

		/**
		 * Same pair joined by a single space, so the example above gives "= Equal".
		 */
		public String toString() {
			String ret;
			if (textIcon != null) {
				ret = new String(new StringBuffer().append(textIcon).append(" ").append(text).toString());
			} else {
				ret = new String(text);
			}
			return ret;
		}
	}

	/**
	 * Create the visual component for doing predicates
	 */
	public PredicateCellComposite() {
		// Uses the "*DUMMY" attribute and a default VALUE-equals-0 predicate, with no context,
		// situation or query narrowing.
		this(null, null, false, false, null);
	}

	/**
	 * Create the visual component for doing predicates
	 */
	public PredicateCellComposite(Attribute attr, ExpressionPredicate pred, boolean isSituation, boolean isQuery) {
		this(null, attr, pred, isSituation, isQuery, null);
	}

	public PredicateCellComposite(Attribute attr, ExpressionPredicate pred, boolean isSituation, boolean isQuery, Component parentComponent) {
		this(null, attr, pred, isSituation, isQuery, parentComponent);
	}

	/**
	 * Create a visual component for doing predicates
	 */
	public PredicateCellComposite(BasicEditTableAdapter context, Attribute attr, ExpressionPredicate pred, boolean isSituation, boolean isQuery, Component parentComponent) {
		super();
		this.parentComponent = parentComponent;
		this.context = context;
		this.isSituation = isSituation;
		this.isQuery = isQuery;
		// A null attribute is replaced by the "*DUMMY" attribute so the property reads below have
		// an object to ask.
		if (attr == null) {
			attr = Attribute.getAttribute("*DUMMY");
		}
		this.attr = attr;
		this.pred = new ExpressionPredicate();
		// Without a predicate, a VALUE predicate on "*DUMMY" comparing EQ against "0" is used.
		if (pred == null) {
			pred = new ExpressionPredicate("VALUE", "*DUMMY", "EQ", "0", "OR");
		}
		this.pred.addExpressionPredicate(pred);
		String compType = null;
		// attribute type
		Number ty = (Number) attr.getProperty("-16005");
		// A missing type is taken as 1, which hits the default case and gives DEFAULT_TYPE; for
		// example 8 gives java.util.Date and 3 gives java.lang.Number.
		if (ty == null) {
			ty = new Long(1);
		}
		switch (ty.intValue()) {
		case -1:
			compType = ALL_TYPE;
			break;
		case 2:
			compType = INTEGER_TYPE;
			break;
		case 4:
			compType = STRING_TYPE;
			break;
		case 8:
			compType = TIME_TYPE;
			break;
		default:
			compType = DEFAULT_TYPE;
		}
		// A function named by the predicate wins over the defaults and is looked up directly, even
		// if the filters that follow remove it from validFunctors.
		if (pred.function().length() > 0) {
			this.currentFunctor = (AbstractFunctor) FunctorMgr.getManager().getFunctor(pred.function());
			this.lastFunctor = this.currentFunctor;
		}
		this.validFunctors = FunctorMgr.getManager().getFunctorsByType(compType);
		// Outside situations, column functions and non-editable functors are dropped; the loop
		// runs from the end so each removal leaves the unvisited indexes in place.
		if (!isSituation) {
			for (int i = this.validFunctors.size() - 1; i >= 0; i--) {
				AbstractFunctor pf = (AbstractFunctor) this.validFunctors.at(i);
				if (pf.isColumnFunction() || !pf.isEditable()) {
					this.validFunctors.remove(i);
				}
			}
		}
		// Queries keep only functors that report support for queries.
		if (isQuery) {
			for (int i = this.validFunctors.size() - 1; i >= 0; i--) {
				if (!((AbstractFunctor) this.validFunctors.at(i)).isSupportedByQueries()) {
					this.validFunctors.remove(i);
				}
			}
		}
		// VALUE ends the search at once; DATE and SCAN are taken but the scan goes on, so a later
		// DATE, SCAN or VALUE replaces them. For [SCAN, DATE, SUM] the pick is DATE; for [DATE,
		// VALUE] it is VALUE.
		if (this.currentFunctor == null) {
			for (Enumeration ve = this.validFunctors.elements(); ve.hasMoreElements();) {
				AbstractFunctor pf = (AbstractFunctor) ve.nextElement();
				if (pf.equals(PredicateCellComposite.DEFAULT_FUNCTOR)) {
					this.currentFunctor = pf;
					this.lastFunctor = this.currentFunctor;
					break;
				}
				if (pf.equals(PredicateCellComposite.DEFAULT_FUNCTOR_2)) {
					this.currentFunctor = pf;
					this.lastFunctor = this.currentFunctor;
					continue;
				}
				if (!pf.equals(PredicateCellComposite.DEFAULT_FUNCTOR_3)) {
					continue;
				}
				this.currentFunctor = pf;
				this.lastFunctor = this.currentFunctor;
			}
			// With none of the three defaults present, the first remaining functor is used.
			if (this.currentFunctor == null) {
				this.currentFunctor = (AbstractFunctor) this.validFunctors.front();
				this.lastFunctor = this.currentFunctor;
			}
		}
		// Each functor except the current one is asked, with the table context and attribute,
		// whether it works there; the current one is kept so it stays listed in the popup.
		if (context != null) {
			for (int i = this.validFunctors.size() - 1; i >= 0; i--) {
				AbstractFunctor pf = (AbstractFunctor) this.validFunctors.at(i);
				if (!pf.equals(this.currentFunctor)) {
					Hashtable args = new Hashtable();
					args.put("CONTEXT", context);
					args.put("ATTRIBUTE_TYPE", attr);
					if (!pf.isSupportedInContext(args)) {
						this.validFunctors.remove(i);
					}
				}
			}
		}
		// In situations only SituationFunctor instances that are editable remain.
		if (isSituation) {
			for (int i = this.validFunctors.size() - 1; i >= 0; i--) {
				AbstractFunctor pf = (AbstractFunctor) this.validFunctors.at(i);
				if (!(pf instanceof SituationFunctor) || !pf.isEditable()) {
					this.validFunctors.remove(i);
				}
			}
		}
		this.actionListeners = new Vector();
		this.focusListeners = new Vector();
		this.documentListeners = new Vector();
		this.keyListeners = new Vector();
		this.componentChangeListeners = new Vector();
		// validOps must be loaded before getOperator runs, because getOperator searches it.
		this.validOps = this.currentFunctor.getSupportedOperators();
		// A visual operator is matched by symbol text among the supported operators; with no match
		// currentOperator stays null and the first supported operator is used below.
		if (pred.visualOperator().length() > 0) {
			this.currentOperator = this.getOperator(pred.visualOperator());
		} else {
			for (Enumeration ve = this.validOps.elements(); ve.hasMoreElements();) {
				Operator op = (Operator) ve.nextElement();
				if (!op.equals(PredicateCellComposite.DEFAULT_OPERATOR)) {
					continue;
				}
				this.currentOperator = op;
				break;
			}
		}
		if (this.currentOperator == null) {
			this.currentOperator = (Operator) this.validOps.front();
		}
		// init reads currentFunctor, currentOperator and validOps, so it runs only after all of
		// them are settled.
		init();
	}

	/**
	 * Set the context for functor validation
	 */
	public void setContext(BasicEditTableAdapter context) {
		this.context = context;
	}

	/**
	 * Return the context
	 */
	public final BasicEditTableAdapter getContext() {
		return this.context;
	}

	/**
	 * Initialize the component
	 */
	protected void init() {
		// Set for the whole build so that events raised while widgets are added are not relayed.
		this.ignoreEvents = true;
		// The relay listeners are created before any widget so setValueComponent can attach them
		// to the value widget.
		this.iFocus = new initialFocusListener(this);
		this.v_focusListener = new valueFocusListener();
		this.v_actionListener = new valueActionListener();
		this.v_keyListener = new valueKeyListener();
		this.v_documentListener = new valueDocumentListener();
		this.setLayout(new GridBagLayout());
		this.c = new GridBagConstraints();
		this.functionButt = new JButton();
		this.functionButt.setIcon(this.currentFunctor.getSmallIcon());
		this.functionButt.setToolTipText(this.currentFunctor.getDescription());
		this.functionButt.setMargin(new Insets(1, 1, 1, 1));
		this.functionButt.setOpaque(true);
		this.functionButt.setFocusPainted(false);
		this.operatorButt = new JButton();
		this.operatorButt.setText(this.currentOperator.symbolText());
		this.operatorButt.setFont(operatorFont);
		this.operatorButt.setForeground(Color.blue);
		this.operatorButt.setOpaque(true);
		this.operatorButt.setFocusPainted(false);
		this.operatorButt.setToolTipText(this.currentOperator.getName());
		this.operatorButt.setMargin(new Insets(1, 1, 1, 1));
		// FixSize is static and sized once, from the operators of the first composite initialised:
		// it starts at 16x16 and takes a button's whole preferred size whenever that button is
		// wider. A 24x22 symbol button makes it 24x22; later composites reuse it even if their
		// operators differ.
		if (FixSize == null) {
			FixSize = new Dimension(16, 16);
			for (Enumeration oe = this.validOps.elements(); oe.hasMoreElements();) {
				JButton butt = new JButton(((Operator) oe.nextElement()).symbolText());
				butt.setMargin(new Insets(1, 1, 1, 1));
				Dimension size = butt.getPreferredSize();
				if (size.width > FixSize.width) {
					FixSize = new Dimension(size);
				}
			}
		}
		this.functionButt.setMinimumSize(FixSize);
		this.functionButt.setMaximumSize(FixSize);
		this.functionButt.setSize(FixSize);
		this.operatorButt.setMinimumSize(FixSize);
		this.operatorButt.setMaximumSize(FixSize);
		this.operatorButt.setSize(FixSize);
		this.c.gridwidth = 1;
		this.c.gridheight = 1;
		this.c.anchor = GridBagConstraints.WEST;
		this.c.fill = GridBagConstraints.VERTICAL;
		this.c.weightx = 0.0;
		this.c.weighty = 0.5;
		this.c.gridx = 0;
		// iFocus goes on both buttons before the value widget is built, so setValueComponent adds
		// it there too; the button popups are attached only when it fires.
		this.functionButt.addFocusListener(this.iFocus);
		this.add(this.functionButt, this.c);
		this.c.gridx = 1;
		this.operatorButt.addFocusListener(this.iFocus);
		this.add(this.operatorButt, this.c);
		this.setValueComponent();
		// The focus relay is added to the buttons last, so focus moving to any of the three parts
		// is reported to outside focus listeners.
		this.functionButt.addFocusListener(this.v_focusListener);
		this.operatorButt.addFocusListener(this.v_focusListener);
		this.ignoreEvents = false;
	}

	/**
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		// Four times the function button's preferred width, with its height; a 20x18 button gives
		// 80x18. Before init has run the result is 0x0.
		Dimension size = new Dimension();
		if (this.functionButt != null) {
			size = this.functionButt.getPreferredSize();
			size.width *= 4;
		}
		return size;
	}

	/**
	 * Allocate the value
	 */
	private void setValueComponent() {
		// Column 2 stretches both ways and takes all extra width, unlike the fixed-size buttons.
		this.c.weightx = 1.0;
		this.c.fill = GridBagConstraints.BOTH;
		this.c.gridx = 2;
		String str = new String("");
		// With a predicate mapper, the stored predicate value is mapped to the editor's argument
		// form; if that throws, the value is shown wrapped in > and <, so "abc" becomes ">abc<".
		if (this.currentFunctor != null && this.currentFunctor instanceof FunctorEditor) {
			FunctorEditor fe = (FunctorEditor) this.currentFunctor;
			FunctorEditor.PredicateMapper mapper = fe.getPredicateMapper();
			if (mapper != null) {
				try {
					str = mapper.mapPredicateValueToArgument(this.currentFunctor, this.pred.value());
				} catch (Exception e) {
					str = new StringBuffer().append(">").append(this.pred.value()).append("<").toString();
				}
			} else {
				str = this.pred.value();
			}
		} else {
			str = this.pred.value();
		}
		// The old widget and its relays are removed before a new one is chosen, so the branches
		// below start with no value widget in place.
		this.removeOldComponent();
		// The functor's own editor, given the columns of the valid-attributes table, takes
		// precedence over both the combo and the text field.
		this.functorEditorEditor = this.currentFunctor.getEditor();
		if (this.functorEditorEditor != null) {
			PBasedTable vfc = BasicEditTableAdapter.getValidAttributes();
			this.customComp = this.functorEditorEditor.getEditorComponent(vfc.getColumns());
		} else {
			this.customComp = null;
		}
		if (this.customComp != null) {
			// The text carries over only while the functor is unchanged; a new functor starts with
			// an empty editor.
			if (this.lastFunctor == this.currentFunctor) {
				this.customComp.setText(str);
			} else {
				this.customComp.setText("");
			}
			// iFocus is null once the first focus has happened, so widgets built after that don't
			// get it.
			if (this.iFocus != null) {
				this.customComp.addFocusListener(this.iFocus);
			}
			this.customComp.addFocusListener(this.v_focusListener);
			this.customComp.addKeyListener(this.v_keyListener);
			this.customComp.getDocument().addDocumentListener(this.v_documentListener);
			this.add(this.customComp, this.c);
		} else {
			// enumerated values of the attribute
			Object obj = this.attr.getProperty("-16015");
			if (obj != null) {
				if (this.valueCombo == null) {
					// Each key becomes an id; the shown text is the translated form of an EnumPair
					// or the plain string value. Entries whose text repeats are dropped, and the
					// rest are sorted by text through LessString before filling the combo.
					PropertySet vals = (PropertySet) obj;
					this.valueCombo = new JComboBox();
					this.valueCombo.setLightWeightPopupEnabled(false);
					this.valueCombo.setEditable(true);
					Enumeration enume = vals.propertyNames();
					Array arr = new Array();
					while (enume.hasMoreElements()) {
						String s = (String) enume.nextElement();
						Object obj1 = vals.getProperty(s);
						String textValue = null;
						if (obj1 instanceof Attribute.EnumPair) {
							textValue = ((Attribute.EnumPair) obj1).getTranslated();
						} else {
							textValue = (String) vals.getProperty(s);
						}
						comboListItem c = new comboListItem(s, textValue);
						if (!arr.contains(c)) {
							arr.add(c);
						}
					}
					Sorting.sort(arr, new LessString());
					for (Enumeration ee = arr.elements(); ee.hasMoreElements();) {
						this.valueCombo.addItem(ee.nextElement());
					}
					arr.clear();
					// A stored value is matched by id after quote stripping; if no id matches, the
					// stripped text is put into the editor. An empty value leaves nothing
					// selected.
					if (str.length() > 0) {
						this.findEnum(new comboListItem(str, str));
					} else {
						this.valueCombo.setSelectedIndex(-1);
					}
					// The focus, document and key relays go on the editor's text component, where
					// typing happens, while the combo itself gets the action relay for selections.
					ComboBoxEditor editor = this.valueCombo.getEditor();
					if (editor != null) {
						JTextComponent combTextComp = (JTextComponent) editor.getEditorComponent();
						if (combTextComp != null) {
							if (this.iFocus != null) {
								combTextComp.addFocusListener(this.iFocus);
							}
							combTextComp.addFocusListener(this.v_focusListener);
							combTextComp.getDocument().addDocumentListener(this.v_documentListener);
							combTextComp.addKeyListener(this.v_keyListener);
						}
					}
					this.valueCombo.addActionListener(this.v_actionListener);
					this.add(this.valueCombo, this.c);
				}
				// A functor change clears the selection so the old choice isn't kept under the new
				// function.
				if (this.lastFunctor != this.currentFunctor) {
					this.valueCombo.setSelectedIndex(-1);
				}
			} else {
				if (this.valueField == null) {
					this.valueField = new JTextField();
					if (str.length() > 0) {
						// The stored value is turned into display form by the attribute with
						// property "-1021A" set to "-1027"; a null result keeps the raw text.
						PropertySet props = new PropertySet();
						props.putProperty("-1021A", "-1027");
						String value = this.attr.format(str, false, props);
						if (value != null) {
							str = value.toString();
						}
						this.valueField.setText(str);
					}
					if (this.iFocus != null) {
						this.valueField.addFocusListener(this.iFocus);
					}
					this.valueField.addFocusListener(this.v_focusListener);
					this.valueField.addKeyListener(this.v_keyListener);
					this.valueField.getDocument().addDocumentListener(this.v_documentListener);
					// Entry assist is set up only when the valid-attributes table exists; the
					// handler is given the composite so it can read the current value.
					if (BasicEditTableAdapter.getValidAttributes() != null) {
						String metricText = ResString.getString("ATTRSELECT"); //$NON-NLS-1$
						assistHandler = new EntryAssistHandler(this.attr);
						this.assistHandler.setComposite(this);
						this.assistedText = new AssistedTextComponent(metricText, this.valueField, assistHandler, parentComponent);
						this.assistedText.clearAllTips();
					}
					this.add(this.valueField, this.c);
				}
				if (this.currentFunctor != this.lastFunctor) {
					this.valueField.setText("");
				}
			}
		}
		// invalidate and validate lay the row out again with the new widget, and repaint shows it.
		this.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * Remove the old value allocation
	 */
	private void removeOldComponent() {
		// Only the first non-null of valueField, valueCombo and customComp is handled, which
		// covers all cases while at most one exists. Each branch detaches the relays, removes the
		// widget, swallows any failure and nulls the field regardless; the assist objects belong
		// to the text field and go with it.
		if (this.valueField != null) {
			try {
				this.assistHandler = null;
				this.assistedText = null;
				this.valueField.removeFocusListener(this.v_focusListener);
				this.valueField.removeKeyListener(this.v_keyListener);
				this.valueField.getDocument().removeDocumentListener(this.v_documentListener);
				this.remove(this.valueField);
			} catch (Exception e) {
			}
			this.valueField = null;
		} else {
			if (this.valueCombo != null) {
				ComboBoxEditor editor = this.valueCombo.getEditor();
				if (editor != null) {
					JTextComponent tc = (JTextComponent) editor.getEditorComponent();
					if (tc != null) {
						tc.removeFocusListener(this.v_focusListener);
						tc.removeKeyListener(this.v_keyListener);
						tc.getDocument().removeDocumentListener(this.v_documentListener);
					}
				}
				this.valueCombo.removeActionListener(this.v_actionListener);
				this.valueCombo.removeAllItems();
				try {
					this.remove(this.valueCombo);
				} catch (Exception e) {
				}
				this.valueCombo = null;
			} else {
				if (this.customComp != null) {
					try {
						this.customComp.removeFocusListener(this.v_focusListener);
						this.customComp.removeKeyListener(this.v_keyListener);
						this.customComp.getDocument().removeDocumentListener(this.v_documentListener);
						this.remove(this.customComp);
					} catch (Exception e) {
					}
					this.customComp = null;
				}
			}
		}
	}

	/**
	 * Overide finalizer
	 */
	protected void finalize() throws Throwable {
		// Runs at most once per object, on garbage collection; ignoreEvents blocks relays while
		// listeners are detached and references dropped.
		this.ignoreEvents = true;
		this.clearFocusListeners();
		this.validFunctors.clear();
		this.validFunctors = null;
		this.validOps.clear();
		this.validOps = null;
		this.actionListeners.removeAllElements();
		this.actionListeners = null;
		this.focusListeners.removeAllElements();
		this.focusListeners = null;
		this.documentListeners.removeAllElements();
		this.documentListeners = null;
		this.keyListeners.removeAllElements();
		this.keyListeners = null;
		this.componentChangeListeners.removeAllElements();
		this.componentChangeListeners = null;
		this.currentFunctor = null;
		this.lastFunctor = null;
		this.currentOperator = null;
		if (this.valueField != null) {
			this.valueField.removeKeyListener(this.v_keyListener);
			this.valueField.removeFocusListener(this.v_focusListener);
			this.valueField.getDocument().removeDocumentListener(this.v_documentListener);
			this.remove(this.valueField);
			this.valueField = null;
		} else {
			if (this.valueCombo != null) {
				ComboBoxEditor editor = this.valueCombo.getEditor();
				if (editor != null) {
					JTextComponent tc = (JTextComponent) editor.getEditorComponent();
					if (tc != null) {
						tc.removeFocusListener(this.v_focusListener);
						tc.removeKeyListener(this.v_keyListener);
						tc.getDocument().removeDocumentListener(this.v_documentListener);
					}
				}
				this.valueCombo.removeActionListener(this.v_actionListener);
				this.remove(this.valueCombo);
				this.v_actionListener = null;
				this.valueCombo.removeAllItems();
				this.valueCombo = null;
			} else {
				if (this.customComp != null) {
					this.customComp.removeKeyListener(this.v_keyListener);
					this.customComp.removeFocusListener(this.v_focusListener);
					this.customComp.getDocument().removeDocumentListener(this.v_documentListener);
					this.remove(this.customComp);
					this.customComp = null;
				}
			}
		}
		this.attr = null;
		this.pred = null;
		assistedText = null;
		this.functionButt.removeActionListener(this.f_actionListener);
		this.f_actionListener = null;
		this.functionButt = null;
		this.operatorButt.removeActionListener(this.o_actionListener);
		this.o_actionListener = null;
		this.operatorButt = null;
		this.context = null;
		super.finalize();
	}

	/**
	 * Send action events
	 */
	private void sendActionEvent(ActionEvent event) {
		// Forwards the inner event unchanged to each outside action listener, then notifies the
		// component-change listeners.
		if (this.ignoreEvents) {
			return;
		}
		ActionListener listener;
		for (Enumeration ae = this.actionListeners.elements(); ae.hasMoreElements();) {
			listener = (ActionListener) ae.nextElement();
			listener.actionPerformed(event);
		}
		this.fireComponentChanged();
	}

	/**
	 * Send focus events
	 */
	private void sendFocusEvent(int type, FocusEvent event) {
		if (this.ignoreEvents) {
			return;
		}
		// A new event with the composite as source replaces the inner one, so listeners see focus
		// on the composite rather than on a button or field.
		FocusEvent e = new FocusEvent(this, event.getID(), event.isTemporary());
		FocusListener listener;
		for (Enumeration ae = this.focusListeners.elements(); ae.hasMoreElements();) {
			listener = (FocusListener) ae.nextElement();
			switch (type) {
			case PredicateCellComposite.FOCUS_GAINED:
				listener.focusGained(e);
				break;
			case PredicateCellComposite.FOCUS_LOST:
				listener.focusLost(e);
			}
		}
	}

	/**
	 * Notify the component-change listeners
	 */
	private void fireComponentChanged() {
		// Called after each relayed action or document event, not after key or focus events.
		if (this.ignoreEvents) {
			return;
		}
		ComponentChangeListener listener;
		for (Enumeration ae = this.componentChangeListeners.elements(); ae.hasMoreElements();) {
			listener = (ComponentChangeListener) ae.nextElement();
			listener.componentChanged(this);
		}
	}

	/**
	 * Send document events
	 */
	private void sendDocumentEvent(int type, DocumentEvent event) {
		// Forwards the inner document event unchanged, then notifies component-change listeners,
		// so every edit of the value text reaches both kinds of listener.
		if (this.ignoreEvents) {
			return;
		}
		DocumentListener listener;
		for (Enumeration ae = this.documentListeners.elements(); ae.hasMoreElements();) {
			listener = (DocumentListener) ae.nextElement();
			switch (type) {
			case PredicateCellComposite.INSERT_UPDATE:
				listener.insertUpdate(event);
				break;
			case PredicateCellComposite.REMOVE_UPDATE:
				listener.removeUpdate(event);
				break;
			case PredicateCellComposite.CHANGED_UPDATE:
				listener.changedUpdate(event);
			}
		}
		this.fireComponentChanged();
	}

	/**
	 * Send key events
	 */
	private void sendKeyEvent(int type, KeyEvent event) {
		// Key events are forwarded unchanged and trigger no component-change notice.
		if (this.ignoreEvents) {
			return;
		}
		KeyListener listener;
		for (Enumeration ae = this.keyListeners.elements(); ae.hasMoreElements();) {
			listener = (KeyListener) ae.nextElement();
			switch (type) {
			case PredicateCellComposite.KEY_TYPED:
				listener.keyTyped(event);
				break;
			case PredicateCellComposite.KEY_RELEASED:
				listener.keyReleased(event);
				break;
			case PredicateCellComposite.KEY_PRESSED:
				listener.keyPressed(event);
			}
		}
	}

	/**
	 * Set the combo text to a selected item
	 */
	private void findEnum(comboListItem cmp) {
		// Selects the entry whose id matches and keeps its index in valueIndex; with no match the
		// id, with quotes already stripped by itemIndex, goes into the editor, so "'7'" with no
		// entry 7 shows 7.
		this.valueIndex = this.itemIndex(cmp);
		if (this.valueIndex < 0) {
			this.setComboText(cmp.id);
		} else {
			this.valueCombo.setSelectedIndex(this.valueIndex);
		}
	}

	/**
	 * get the index of a specific ID value
	 */
	private int itemIndex(comboListItem cmp) {
		// Strips one leading and one trailing single quote from cmp.id in place, then returns the
		// first index whose item id equals it, or -1. Example: "'HIGH'" becomes "HIGH" before the
		// search.
		int ndx = -1;
		if (cmp.id.startsWith("'")) {
			cmp.id = cmp.id.substring(1);
		}
		if (cmp.id.endsWith("'")) {
			cmp.id = cmp.id.substring(0, cmp.id.length() - 1);
		}
		int sz = this.valueCombo.getItemCount();
		for (int i = 0; i < sz; i++) {
			if (cmp.equalsID((comboListItem) this.valueCombo.getItemAt(i))) {
				ndx = i;
				break;
			}
		}
		return ndx;
	}

	/**
	 * get the index of a specific Text value
	 */
	private int textIndex(comboListItem cmp) {
		// Same as itemIndex but on cmp.text, matching items by display text through equals.
		int ndx = -1;
		if (cmp.text.startsWith("'")) {
			cmp.text = cmp.text.substring(1);
		}
		if (cmp.text.endsWith("'")) {
			cmp.text = cmp.text.substring(0, cmp.text.length() - 1);
		}
		int sz = this.valueCombo.getItemCount();
		for (int i = 0; i < sz; i++) {
			if (cmp.equals((comboListItem) this.valueCombo.getItemAt(i))) {
				ndx = i;
				break;
			}
		}
		return ndx;
	}

	/**
	 * get the text of the combobox
	 */
	private String getComboText() {
		// Reads the editor text, which may be typed text that is in no entry; without a combo the
		// result is an empty string.
		String str = "";
		if (this.valueCombo != null) {
			ComboBoxEditor editor = this.valueCombo.getEditor();
			if (editor != null) {
				JTextComponent combTextComp = (JTextComponent) editor.getEditorComponent();
				if (combTextComp != null) {
					str = combTextComp.getText();
				}
			}
		}
		return str;
	}

	/**
	 * set the text of the combobox
	 */
	private void setComboText(String str) {
		if (this.valueCombo != null) {
			ComboBoxEditor editor = this.valueCombo.getEditor();
			if (editor != null) {
				JTextComponent combTextComp = (JTextComponent) editor.getEditorComponent();
				if (combTextComp != null) {
					combTextComp.setText(str);
				}
			}
		}
	}

	/**
	 * Return the current function
	 * 
	 * @return The current function
	 */
	protected final AbstractFunctor getCurrentFunction() {
		return this.currentFunctor;
	}

	/**
	 * Return the current operator
	 * 
	 * @return The current operator
	 */
	protected final Operator getCurrentOperator() {
		return this.currentOperator;
	}

	/**
	 * Get the matching operator
	 * 
	 * @param str
	 *            The operator to match
	 * @return The matching operator
	 */
	protected Operator getOperator(String str) {
		// Matches by display symbol within the current validOps; null when none match, which
		// funcMenuActionListener treats as unsupported.
		Operator op = null;
		for (Enumeration ee = this.validOps.elements(); ee.hasMoreElements();) {
			Operator pop = (Operator) ee.nextElement();
			if (pop.symbolText().equals(str)) {
				op = pop;
				break;
			}
		}
		return op;
	}

	/**
	 * Remove the value focus listener from the buttons
	 */
	private void clearFocusListeners() {
		FocusListener comp;
		for (Enumeration e1 = this.focusListeners.elements(); e1.hasMoreElements();) {
			comp = (FocusListener) e1.nextElement();
		}
		// Detaches the focus relay from both buttons; finalize calls this before dropping its
		// references.
		this.functionButt.removeFocusListener(this.v_focusListener);
		this.operatorButt.removeFocusListener(this.v_focusListener);
	}

	/**
	 * Return the current attribute
	 */
	public final Attribute getAttribute() {
		return this.attr;
	}

	/**
	 * Return the current value on this component
	 * 
	 * @return The current value on this component
	 */
	public Object getValue() {
		// Returns the text field's value parsed by unFormat with the same property pair used for
		// display, or the raw text when that gives null; for a combo the entry matched by display
		// text, or the raw typed text; for a custom editor its text.
		Object obj = null;
		if (this.valueField != null) {
			PropertySet props = new PropertySet();
			props.putProperty("-1021A", "-1027");
			obj = this.valueField.getText();
			Object val = this.attr.unFormat((String) obj, props);
			if (val != null) {
				obj = val;
			}
		} else {
			if (this.valueCombo != null) {
				this.valueIndex = this.textIndex(new comboListItem(this.getComboText(), this.getComboText()));
				if (this.valueIndex < 0) {
					obj = this.getComboText();
				} else {
					obj = this.valueCombo.getItemAt(this.valueIndex);
				}
			} else {
				if (this.customComp != null) {
					obj = this.customComp.getText();
				} else {
					throw new IllegalStateException("Unknow value component");
				}
			}
		}
		return obj;
	}

	/**
	 * Set the value shown by this component
	 * 
	 * @param o
	 *            The value to show
	 */
	public void setValue(Object o) {
		// A text field gets the value formatted for display; a combo is matched by id, so o must
		// be a comboListItem or a String; a custom editor gets o as a String.
		if (this.valueField != null && o != null) {
			String str = o.toString();
			PropertySet props = new PropertySet();
			props.putProperty("-1021A", "-1027");
			String value = this.attr.format(str, false, props);
			if (value != null) {
				str = value.toString();
			}
			this.valueField.setText(str);
		} else {
			if (this.valueCombo != null) {
				if (o instanceof comboListItem) {
					this.findEnum((comboListItem) o);
				} else {
					this.findEnum(new comboListItem((String) o, (String) o));
				}
			} else {
				if (this.customComp != null) {
					this.customComp.setText((String) o);
				} else {
					throw new IllegalStateException("Unknow value component");
				}
			}
		}
	}

	/**
	 * Copies the state of this component from another one
	 * 
	 * @param copyThis
	 *            The PredicateCellComposite to copy
	 */
	public void copy(PredicateCellComposite copyThis) {
		// ignoreEvents stays set to the end, so nothing is relayed. setFunction records the old
		// functor, so a different function clears the value on rebuild, and it is then filled from
		// copyThis. copyThis must hold the same kind of value widget, since its matching field is
		// read without a null check.
		this.ignoreEvents = true;
		this.setFunction(copyThis.getCurrentFunction());
		this.setOperator(copyThis.getCurrentOperator());
		this.setValueComponent();
		if (this.valueField != null) {
			this.valueField.setText(copyThis.valueField.getText());
		} else {
			if (this.valueCombo != null) {
				// The items are replaced by copyThis's items, then the selection is matched by
				// copyThis's display text, falling back to that text in the editor.
				this.valueCombo.removeAllItems();
				int cnt = copyThis.valueCombo.getItemCount();
				for (int i = 0; i < cnt; i++) {
					this.valueCombo.addItem(copyThis.valueCombo.getItemAt(i));
				}
				this.valueIndex = this.textIndex(new comboListItem(copyThis.getComboText(), copyThis.getComboText()));
				if (this.valueIndex < 0) {
					this.setComboText(copyThis.getComboText());
				} else {
					this.valueCombo.setSelectedIndex(this.valueIndex);
				}
			} else {
				if (this.customComp != null) {
					this.customComp.setText(copyThis.customComp.getText());
				} else {
					throw new IllegalStateException("Unknown value component");
				}
			}
		}
		this.ignoreEvents = false;
		this.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * Resize to the given bounds
	 */
	public void fixOpSize(Rectangle r) {
		// Only width and height are used; the rectangle's location is ignored.
		this.setSize(new Dimension(r.width, r.height));
	}

	/**
	 * Convert the predicate to a String form
	 * 
	 * @return The string form of the predicat represented visually by this
	 *         component
	 */
	public String toString() {
		// Goes through getExpressionPredicate, so it also writes the current widget state into the
		// held predicate.
		return this.getExpressionPredicate().formPredicate(false, false, true, true);
	}

	/**
	 * Returns the predicate represented by this component
	 */
	public ExpressionPredicate getExpressionPredicate() {
		// Updates and returns the same held predicate object on each call, so a reference returned
		// earlier sees later edits.
		String str = null;
		this.pred.setFunction((String) this.currentFunctor.getId());
		this.pred.setOper(this.currentOperator.symbol());
		this.pred.setVisualOperator(this.currentOperator.symbolText());
		// A functor with property "-17509" supplies a formatter and clears any SQL text; the
		// mapper step below may set SQL again.
		String fmt = (String) this.currentFunctor.getProperty("-17509");
		if (fmt != null) {
			this.pred.setFormatter(fmt);
			this.pred.setSQL("");
		}
		// unFormat turns the display text into stored form; a NumberFormatException leaves the
		// typed text as the value.
		if (this.valueField != null) {
			str = this.valueField.getText();
			PropertySet props = new PropertySet();
			props.putProperty("-1021A", "-1027");
			try {
				Object obj = this.attr.unFormat(str, props);
				if (obj != null) {
					str = obj.toString();
				}
			} catch (NumberFormatException e) {
			}
			this.pred.setValue(str);
		} else {
			// Typed text matching an entry's display text stores that entry's id: with an entry of
			// id "1" and text "Low", typing Low stores 1; any other text is stored as typed.
			if (this.valueCombo != null) {
				this.valueIndex = this.textIndex(new comboListItem(this.getComboText(), this.getComboText()));
				if (this.valueIndex < 0) {
					str = this.getComboText();
				} else {
					comboListItem item = (comboListItem) this.valueCombo.getItemAt(this.valueIndex);
					str = new String(item.id);
				}
				this.pred.setValue(str);
			} else {
				// The functor's editor converts its widget to an expression string; if that
				// throws, the widget text wrapped in > and < is stored.
				if (this.functorEditorEditor != null) {
					try {
						str = this.functorEditorEditor.toExpressionString(this.customComp);
						this.pred.setValue(str);
					} catch (Exception e) {
						str = new StringBuffer().append(">").append(this.customComp.getText()).append("<").toString();
						this.pred.setValue(str);
					}
				} else {
					throw new IllegalStateException("Unknown value component");
				}
			}
		}
		// str is reset so the SQL text is replaced only when a mapper produced it or failed.
		str = null;
		if (this.currentFunctor instanceof FunctorEditor) {
			FunctorEditor fe = (FunctorEditor) this.currentFunctor;
			FunctorEditor.PredicateMapper mapper = fe.getPredicateMapper();
			if (mapper != null) {
				try {
					// The mapper converts the editor argument back to predicate form and then
					// builds SQL from table name, visual operator and value; if either step
					// throws, the SQL becomes the value wrapped in > and <.
					String newValue = mapper.mapFunctionArgumentToPredicate(this.currentFunctor, this.pred.value());
					this.pred.setValue(newValue);
					str = mapper.mapPredicateToSQL(this.currentFunctor, this.pred.tableName(), this.pred.visualOperator(), this.pred.value());
				} catch (Exception e) {
					str = new StringBuffer().append(">").append(this.pred.value()).append("<").toString();
				}
			}
		}
		if (str != null) {
			this.pred.setSQL(str);
		}
		return this.pred;
	}

	/**
	 * Set the operator
	 * 
	 * @param op
	 *            The new operator
	 */
	public void setOperator(Operator op) {
		// Updates the field and the button's text and tooltip only; no event is fired and validOps
		// is not checked.
		this.currentOperator = op;
		this.operatorButt.setText(this.currentOperator.symbolText());
		this.operatorButt.setToolTipText(this.currentOperator.getName());
	}

	/**
	 * Set and update the current functor
	 * 
	 * @param functor
	 *            The new function
	 */
	public void setFunction(AbstractFunctor functor) {
		// Records the previous functor and reloads validOps, but neither rebuilds the value widget
		// nor checks the operator; funcMenuActionListener does both afterwards, and copy sets the
		// operator and rebuilds.
		this.lastFunctor = this.currentFunctor;
		this.currentFunctor = functor;
		this.validOps = this.currentFunctor.getSupportedOperators();
		this.functionButt.setIcon(this.currentFunctor.getSmallIcon());
		this.functionButt.setToolTipText(this.currentFunctor.getDescription());
	}

	/**
	 * Set the horizontal alignment on the predicate value
	 */
	public void setHorizontalAlignment(int align) {
		// Only a plain text field is aligned; a combo or custom editor is left as it is.
		if (this.valueField != null) {
			this.valueField.setHorizontalAlignment(align);
		}
	}

	/**
	 * Add an action listener
	 */
	public void addActionListener(ActionListener listener) {
		// Listeners added here receive events relayed from the inner widgets by sendActionEvent.
		this.actionListeners.addElement(listener);
	}

	/**
	 * Remove an action listener
	 */
	public void removeActionListener(ActionListener listener) {
		this.actionListeners.removeElement(listener);
	}

	/**
	 * Add a key listener
	 */
	public void addKeyListener(KeyListener listener) {
		// Overrides the component's own list: key events from the value widget reach these
		// listeners through sendKeyEvent.
		this.keyListeners.addElement(listener);
	}

	/**
	 * Remove a key listener
	 */
	public void removeKeyListener(KeyListener listener) {
		this.keyListeners.removeElement(listener);
	}

	/**
	 * Add a document listener
	 */
	public void addDocumentListener(DocumentListener listener) {
		// Document events from the value widget reach these listeners through sendDocumentEvent,
		// followed by a component-change notice.
		this.documentListeners.addElement(listener);
	}

	/**
	 * Remove a document listener
	 */
	public void removeDocumentListener(DocumentListener listener) {
		this.documentListeners.removeElement(listener);
	}

	/**
	 * Add a component-change listener
	 */
	public void addComponentChangeListener(ComponentChangeListener listener) {
		// Component-change listeners hear after each relayed action or document event.
		this.componentChangeListeners.addElement(listener);
	}

	/**
	 * Remove a component-change listener
	 */
	public void removeComponentChangeListener(ComponentChangeListener listener) {
		this.componentChangeListeners.removeElement(listener);
	}

	/**
	 * Add a focus listener
	 */
	public void addFocusListener(FocusListener listener) {
		// When focusListeners is null the add is skipped, and any exception is swallowed.
		try {
			if (this.focusListeners != null) {
				this.focusListeners.addElement(listener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Remove a focus listener
	 */
	public void removeFocusListener(FocusListener listener) {
		this.focusListeners.removeElement(listener);
	}

	/**
	 * Apply a name to the internal components
	 * 
	 * @param name
	 *            The name to apply
	 */
	public void setName(String name) {
		// The name goes to the value widget, for a combo its editor's text component, and to both
		// buttons; getName reads it back from the operator button.
		if (this.valueField != null) {
			this.valueField.setName(name);
		} else {
			if (this.valueCombo != null) {
				ComboBoxEditor editor = this.valueCombo.getEditor();
				if (editor != null) {
					JTextComponent combTextComp = (JTextComponent) editor.getEditorComponent();
					if (combTextComp != null) {
						combTextComp.setName(name);
					}
				}
			} else {
				if (this.customComp != null) {
					this.customComp.setName(name);
				} else {
					throw new IllegalStateException("Unknow value component");
				}
			}
		}
		this.operatorButt.setName(name);
		this.functionButt.setName(name);
	}

	/**
	 * return the name applied to this component
	 */
	public String getName() {
		return this.operatorButt.getName();
	}

	/**
	 * Request focus on this widget
	 */
	public void requestFocus() {
		// Focus goes to the value widget, deferred with invokeLater; the Runnable copies
		// focusGainer when it is created, so a later call cannot change its target.
		this.focusGainer = null;
		if (this.valueField != null) {
			this.focusGainer = this.valueField;
		} else {
			if (this.valueCombo != null) {
				this.focusGainer = (JTextComponent) this.valueCombo.getEditor().getEditorComponent();
			} else {
				if (this.customComp != null) {
					this.focusGainer = this.customComp;
				} else {
					throw new IllegalStateException("Unknow value component");
				}
			}
		}
		SwingUtilities.invokeLater(new Runnable() {
			private JComponent comp = focusGainer;

			public void run() {
				this.comp.requestFocus();
				this.comp.repaint();
			}
		});
	}

	/**
	 * Interface to implement to listen for component changes
	 */
	public interface ComponentChangeListener {
		/**
		 * Receives the composite itself, not the inner widget that changed.
		 */
		public void componentChanged(PredicateCellComposite comp);
	}

	private class funcActionListener implements ActionListener {
		/**
		 * Builds a fresh heavyweight popup on every click, one item per entry of validFunctors in
		 * order; a functor whose large icon throws gets the BLANK image instead. The popup is
		 * placed by FW_Utility.getSuitableLocation, starting from the button's width and height
		 * relative to the button.
		 */
		public void actionPerformed(ActionEvent e) {
			myMenuItem mi;
			int sz = validFunctors.size();
			JPopupMenu menu = new JPopupMenu();
			menu.setLightWeightPopupEnabled(false);
			funcMenuActionListener menuListener = new funcMenuActionListener();
			for (int i = 0; i < sz; i++) {
				AbstractFunctor fc = (AbstractFunctor) validFunctors.at(i);
				try {
					mi = new myMenuItem(PredicateCellComposite.this, i, fc.getDescription(), fc.getLargeIcon());
				} catch (Exception ee) {
					mi = new myMenuItem(PredicateCellComposite.this, i, fc.getDescription(), new ImageIcon(ResImage.getImage("BLANK")));
				}
				menu.add(mi);
				mi.addActionListener(menuListener);
			}
			Rectangle r = functionButt.getBounds();
			Point p = FW_Utility.getSuitableLocation(new Point(r.width, r.height), menu.getPreferredSize(), theComposite);
			menu.show(functionButt, p.x, p.y);
		}
	}

	private class funcMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// If the current operator's symbol is not offered by the new functor, its first
			// supported operator is used; switching to a functor without ">" resets ">" that way.
			// The value widget is then rebuilt, which clears the value when the functor changed,
			// the menu event is relayed, and focus returns to the value.
			myMenuItem mi = (myMenuItem) e.getSource();
			AbstractFunctor fc = (AbstractFunctor) validFunctors.at(mi.index);
			setFunction(fc);
			if (getOperator(getCurrentOperator().symbolText()) == null) {
				setOperator((Operator) validOps.front());
			}
			setValueComponent();
			sendActionEvent(e);
			requestFocus();
		}
	}

	private class operMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The operator popup's item index selects from validOps; the menu event is relayed and
			// focus goes back to the value widget.
			myMenuItem mi = (myMenuItem) e.getSource();
			Operator op = (Operator) validOps.at(mi.index);
			setOperator(op);
			sendActionEvent(e);
			requestFocus();
		}
	}

	private class operActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			myMenuItem mi;
			// Each entry shows the operator's symbol followed by its name, in validOps order.
			int sz = validOps.size();
			JPopupMenu menu = new JPopupMenu();
			menu.setLightWeightPopupEnabled(false);
			operMenuActionListener menuListener = new operMenuActionListener();
			for (int i = 0; i < sz; i++) {
				mi = new myMenuItem(PredicateCellComposite.this, i, ((Operator) validOps.at(i)).getName(), ((Operator) validOps.at(i)).symbolText());
				menu.add(mi);
				mi.addActionListener(menuListener);
			}
			Rectangle r = operatorButt.getBounds();
			Point p = FW_Utility.getSuitableLocation(new Point(r.width, r.height), menu.getPreferredSize(), theComposite);
			menu.show(operatorButt, p.x, p.y);
		}
	}

	private class valueActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Also guarded by ignoreEvents; when the combo's text matches an entry's display text
			// that entry is selected, so typed and picked values line up before the event is
			// relayed.
			if (ignoreEvents) {
				return;
			}
			valueIndex = textIndex(new comboListItem(getComboText(), getComboText()));
			if (valueIndex >= 0) {
				valueCombo.setSelectedIndex(valueIndex);
			}
			sendActionEvent(e);
		}
	}

	private class valueFocusListener implements FocusListener {
		/**
		 * Both methods pass through sendFocusEvent, which swaps in the composite as the event
		 * source.
		 */
		public void focusLost(FocusEvent e) {
			sendFocusEvent(PredicateCellComposite.FOCUS_LOST, e);
		}

		public void focusGained(FocusEvent e) {
			sendFocusEvent(PredicateCellComposite.FOCUS_GAINED, e);
		}
	}

	private class valueKeyListener implements KeyListener {
		/**
		 * Each key callback is passed on under its matching code.
		 */
		public void keyTyped(KeyEvent e) {
			sendKeyEvent(PredicateCellComposite.KEY_TYPED, e);
		}

		public void keyPressed(KeyEvent e) {
			sendKeyEvent(PredicateCellComposite.KEY_PRESSED, e);
		}

		public void keyReleased(KeyEvent e) {
			sendKeyEvent(PredicateCellComposite.KEY_RELEASED, e);
		}
	}

	private class valueDocumentListener implements DocumentListener {
		/**
		 * Each document callback is passed on under its matching code.
		 */
		public void insertUpdate(DocumentEvent e) {
			sendDocumentEvent(PredicateCellComposite.INSERT_UPDATE, e);
		}

		public void removeUpdate(DocumentEvent e) {
			sendDocumentEvent(PredicateCellComposite.REMOVE_UPDATE, e);
		}

		public void changedUpdate(DocumentEvent e) {
			sendDocumentEvent(PredicateCellComposite.CHANGED_UPDATE, e);
		}
	}

	/**
	 * On the first focus, installs the button action listeners
	 */
	private static class initialFocusListener extends FocusAdapter {
		private final PredicateCellComposite owner;

		private initialFocusListener(PredicateCellComposite owner) {
			super();
			this.owner = owner;
		}

		/**
		 * A button gaining focus is clicked, which opens its popup once its action listener
		 * exists. When the value widget gains focus first, iFocus is removed from all three parts
		 * and the popup listeners are attached, so they exist only after the composite's first
		 * focus. Either way focus then goes to the value widget.
		 */
		public void focusGained(FocusEvent e) {
			if ((e.getSource() == this.owner.functionButt) || (e.getSource() == this.owner.operatorButt)) {
				JButton butt = (JButton) e.getSource();
				butt.doClick();
			} else {
				if (this.owner.valueField != null) {
					this.owner.valueField.removeFocusListener(this.owner.iFocus);
				} else {
					if (this.owner.valueCombo != null) {
						ComboBoxEditor editor = this.owner.valueCombo.getEditor();
						if (editor != null) {
							JTextComponent tc = (JTextComponent) editor.getEditorComponent();
							if (tc != null) {
								tc.removeFocusListener(this.owner.iFocus);
							}
						}
					} else {
						if (this.owner.customComp != null) {
							this.owner.customComp.removeFocusListener(this.owner.iFocus);
						} else {
							// Reached only when no value widget exists.
							throw new IllegalStateException("Unknown value component");
						}
					}
				}
				this.owner.functionButt.removeFocusListener(this.owner.iFocus);
				this.owner.operatorButt.removeFocusListener(this.owner.iFocus);
				this.owner.iFocus = null;
				this.owner.f_actionListener = this.owner.new funcActionListener();
				this.owner.functionButt.addActionListener(this.owner.f_actionListener);
				this.owner.o_actionListener = this.owner.new operActionListener();
				this.owner.operatorButt.addActionListener(this.owner.o_actionListener);
			}
			this.owner.requestFocus();
		}
	}

	private class EntryAssistHandler implements EntryAssistDialog.DataHandler {
		/**
		 * Attribute whose value is being edited; candidates are judged against its type, range,
		 * group and table.
		 */
		private Attribute attr;

		private PredicateCellComposite theComposite = null;

		public EntryAssistHandler(Attribute attr) {
			this.attr = attr;
		}

		public void setComposite(PredicateCellComposite comp) {
			this.theComposite = comp;
		}

		/**
		 * Builds the assist list from the columns of the valid-attributes table in two passes: a
		 * filter over candidate attributes, then labelling each survivor.
		 */
		public Vector getChoices(JTextComponent textComp) {
			PBasedTable validAttsTable = BasicEditTableAdapter.getValidAttributes();
			Vector validAtts = new Vector();
			Vector choices = new Vector();
			Enumeration enam = validAttsTable.columnElements();
			Number attrtype = (Number) attr.getProperty("-16005", new Long(1));
			Number attrgrp = (Number) attr.getProperty("-16006");
			// A type of 0xffffffff lets any candidate type pass; type 2 also needs equal "-16013"
			// and "-16014" values, which default to Double.MIN_VALUE and Double.MAX_VALUE when
			// absent.
			Long substitutable = new Long(0x00000000ffffffffL);
			Long rangetype = new Long(0x00000002);
			Attribute att = null;
			Attribute prevAtt = null;
			Attribute nextAtt = null;
			String tablename = null;
			String prevTablename = null;
			String val = null;
			boolean isFirstTime = false;
			// An empty String value marks a first use, which further limits candidates to the same
			// "-16006" group; both groups must be present and equal.
			if (theComposite != null) {
				Object value = theComposite.getValue();
				if (value instanceof String && ((String) value).length() == 0) {
					isFirstTime = true;
				}
			}

			if (enam != null) {
				while (enam.hasMoreElements()) {
					att = (Attribute) enam.nextElement();
					Number attType = (Number) att.getProperty("-16005", new Long(1));
					Number attGroup = (Number) att.getProperty("-16006");
					if (!attrtype.equals(substitutable)) {
						if (!attrtype.equals(attType)) {
							continue;
						}
						if (attrtype.equals(rangetype)) {
							Double min = (Double) attr.getProperty("-16013", new Double(Double.MIN_VALUE));
							Double max = (Double) attr.getProperty("-16014", new Double(Double.MAX_VALUE));
							Double attMin = (Double) att.getProperty("-16013", new Double(Double.MIN_VALUE));
							Double attMax = (Double) att.getProperty("-16014", new Double(Double.MAX_VALUE));
							if (attMin.doubleValue() != min.doubleValue() || attMax.doubleValue() != max.doubleValue()) {
								continue;
							}
						}
					}
					if (isFirstTime) {
						if (attGroup == null || attrgrp == null || !attGroup.equals(attrgrp)) {
							continue;
						}
					}
					validAtts.addElement(att);
				}
			}

			helperListItem item;

			Enumeration ce = validAtts.elements();
			StringBuffer retVal = null;
			String nextVal = null;
			String prevAttName = null;

			retVal = new StringBuffer();

			tablename = (String) attr.getProperty("-16000");
			boolean tablePrinted = false;
			Collator col = Collator.getInstance();
			col.setStrength(Collator.PRIMARY);

			// Each label is the candidate's "-16009" text with newlines turned into spaces;
			// prevAtt trails nextAtt by one so each label can be compared with the following one.
			if (ce.hasMoreElements()) {
				prevAtt = (Attribute) ce.nextElement();
				val = (String) prevAtt.getProperty("-16009");
				prevAttName = (String) prevAtt.getProperty("-1022");
				val = (val).replace('\n', ' ');
				tablePrinted = false;
			}

			while (ce.hasMoreElements()) {
				nextAtt = (Attribute) ce.nextElement();
				item = new helperListItem();

				item.attName = (String) prevAtt.getProperty("-1022");
				nextVal = (String) nextAtt.getProperty("-16009");
				nextVal = nextVal.replace('\n', ' ');
				prevTablename = (String) prevAtt.getProperty("-16000");
				retVal.append(val);

				// A label gets ".table" when its table differs from the edited attribute's;
				// otherwise when its text equals the next label's under primary-strength
				// collation, and then the next label gets the suffix too through tablePrinted.
				// With own table T, Count, Count, Size gives Count.T, Count.T, Size.
				if (col.compare(prevTablename, tablename) != 0) {
					// table name is different from current one
					retVal.append(".");
					retVal.append(prevTablename);
				} else {
					// same text as the next attribute
					if (col.compare(val, nextVal) == 0) {
						retVal.append(".");
						retVal.append(prevTablename);
						tablePrinted = true;
					} else if (tablePrinted) {
						retVal.append(".");
						retVal.append(prevTablename);
						tablePrinted = false;
					}
				}
				item.viewName = retVal.toString();
				choices.addElement(item);
				retVal = new StringBuffer();
				prevAtt = nextAtt;
				val = nextVal;
				prevAttName = (String) nextAtt.getProperty("-1022");
			}
			// The last candidate is labelled after the loop, with a suffix only through
			// tablePrinted, and is added only when at least one candidate exists.
			retVal.append(val);
			if (tablePrinted) {
				retVal.append(".");
				retVal.append((String) prevAtt.getProperty("-16000"));
			}
			item = new helperListItem();
			item.viewName = retVal.toString();
			item.attName = prevAttName;
			if (prevAtt != null) {
				choices.addElement(item);
			}
			validAtts.removeAllElements();
			return choices;
		}

		/**
		 * Turns a chosen label into a reference of the form #'table.attName': the text after the
		 * first dot of the label is the table, and a label without a dot uses the edited
		 * attribute's "-16000" value. Example: label Count.T with attName CNT gives #'T.CNT'.
		 */
		public String formatValue(Object value) {
			helperListItem item = (helperListItem) value;
			String str = item.toString();
			StringBuffer sb = new StringBuffer();
			int ndx = str.indexOf('.');
			if (ndx >= 0) {
				sb.append("#'").append(str.substring(ndx + 1)).append(".").append(item.attName).append("'");
			} else {
				sb.append("#'").append((String) attr.getProperty("-16000")).append(".").append(item.attName).append("'");
			}
			return sb.toString();
		}
	}
}
