/*
 * Functor for the MISSING predicate, which offers only the equality operator and limits where it
 * may be chosen. isSupportedInContext checks an edit table adapter passed in a Hashtable context.
 * The nested Editor and Mapper convert between a parenthesised argument list in the editor and the
 * predicate value. mapPredicateToSQL unwraps that list, double-quotes it and emits a MISSING(...)
 * == 1 expression.
 */
package candle.fw.functions;

import candle.fw.model.PBased;
import candle.fw.pres.adapters.BasicEditTableAdapter;
import candle.fw.pres.dialogs.MissingTaskTextComponent;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.util.Hashtable;

import javax.swing.text.JTextComponent;

public class MissingFunctor extends AbstractSituationFunctor implements
		FunctorEditor {
	public static final String copyright = "\n" + "Licensed Materials - Property of Northwind Systems\n" + "5724-C04\n"
			+ "Copyright Northwind Systems 2005 All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Northwind Systems.\n";

	static Unit unit = null;
	private static final int NUM_MISSING_ITEMS = 20;

	/**
	 * Only equality is offered, in place of the inherited operator list.
	 */
	public Array getSupportedOperators() {
		Array result = null;
		result = new Array();
		result.add(new Operator(Operator.OP_EQ));
		return result;
	}

	/**
	 * Defaults to true; only a Hashtable context whose CONTEXT entry is a BasicEditTableAdapter
	 * can forbid selection. Three checks run in order, each only while the result is still true.
	 */
	public boolean isSupportedInContext(Object context) {
		boolean result = true;

		if ((context != null) && (context instanceof Hashtable)) {
			Object contextObj = ((Hashtable) context)
					.get("CONTEXT");
			if ((contextObj != null) && (contextObj instanceof BasicEditTableAdapter)) {
				BasicEditTableAdapter tableAdapter = (BasicEditTableAdapter) contextObj;
				// cannot select if already in table
				result = !tableAdapter.hasFunction((String) this.getId());

				// cannot enter if there are column functions
				if (result) {
					result = !tableAdapter.hasColumnFunctions();
				}

				// cannot enter if the situation definition has its flag set
				if (result) {
					PBased model = tableAdapter.getModel();
					if (model != null) {
						PBased defn = (PBased) model.getProperty("-1001");

						if (defn != null) {

							// A null flag leaves the result true; a true flag forbids selection.
							Boolean roi = (Boolean) defn.getProperty("-17029");
							if (roi != null) {
								result = !roi.booleanValue();
							}

						}

					}

				}
			
			}// endif
		}
		return result;
	}

	public static class Editor implements FunctorEditor.Editor {
		private FunctorEditor.PredicateMapper mapper = null;

		public Editor() {
			super();
		}

		/**
		 * Wraps the component text in parentheses through a new Mapper, passing null as the
		 * functor, which that mapper does not read.
		 */
		public String toExpressionString(JTextComponent component) {
			String result = null;

			mapper = new MissingFunctor.Mapper();

			if (mapper != null) {
				result = mapper.mapFunctionArgumentToPredicate(null, component.getText());
			} else {
				result = component.getText();
			}

			return result;
		}

		public JTextComponent getEditorComponent(Sequence formatting) {
			return new MissingTaskTextComponent();
		}

		public void finalize() {
			mapper = null;
		}

	}

	public static class Mapper implements FunctorEditor.PredicateMapper {

		public Mapper() {
			super();
		}

		/**
		 * Trims, removes one enclosing pair of parentheses only when both ends match, then trims
		 * again; for example, ( a, b ) becomes a, b.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor, String predValue) {

			String tmpValue = new String(predValue.trim());
			int strLen = tmpValue.length();
			if (strLen > 0) {
				// strip off a pair of ( and )
				if (tmpValue.startsWith("(") && tmpValue.endsWith(")")) {
					tmpValue = tmpValue.substring(1, strLen - 1);
				}
			}
			tmpValue = tmpValue.trim();

			return tmpValue;
		}

		/**
		 * A non-blank value gets a parenthesis added on each side that lacks one, so a, b becomes
		 * ( a, b ); a blank value is returned untrimmed.
		 */
		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argValue) {

			StringBuffer result = new StringBuffer();
			String val = argValue.trim();

			if (val.length() > 0) {
				// if we have an argument, wrap it in parentheses
				if (!val.startsWith("(")) {
					result.append("( ");
				}
				result.append(val);
				if (!val.endsWith(")")) {
					result.append(" )");
				}
			} else {
				result.append(argValue);
			}
			return result.toString();
		}

		/**
		 * The value is unwrapped first, then enclosed in double quotes with any inner double quote
		 * doubled; for example, attribute NAME and value ( x ) give MISSING(NAME,"x") == 1.
		 */
		public String mapPredicateToSQL(AbstractFunctor functor, String attr, String op, String val) {

			String arg = mapPredicateValueToArgument(functor, val);

			// double quote the whole arg list
			StringBuffer tickedArg = new StringBuffer();
			tickedArg.append('"');
			tickedArg.append(arg.trim().replace("\"", "\"\""));
			tickedArg.append('"');

			StringBuffer funcBuf = null;
			funcBuf = new StringBuffer("MISSING(");
			funcBuf.append(attr).append(",").append(tickedArg.toString()).append(") == 1");

			return funcBuf.toString();
		}

	}

}
