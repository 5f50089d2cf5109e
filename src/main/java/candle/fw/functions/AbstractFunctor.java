/*
 * Base functor whose descriptive data lives entirely in its property map. Names, icons, supported
 * and parameter types, and helper objects are all read from property keys. Class-name properties
 * are turned into Class objects; supported and parameter types are cached after the first
 * successful read. Helper properties (editor, evaluator, comparator, predicate mapper and flags)
 * are resolved on demand by getFunctorObject, which replaces a class-name string with the object
 * ObjectFactory makes from it. The nested Mapper is the default translation between editor
 * arguments, predicate values and SQL text.
 */
package candle.fw.functions;

import candle.fw.model.Attribute;
import candle.fw.model.FactoryBased;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.ObjectFactory;
import candle.fw.model.PBasedModel;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.util.Functor;
import candle.fw.util.MethodNotSupportedException;
import candle.kjr.trace.Unit;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.text.JTextComponent;

public class AbstractFunctor extends PBasedModel implements FactoryBased,
		FunctorEditor {
	public static final String copyright = "\n" + "Licensed Materials - Property of Northwind Systems\n" + "5724-C04\n"
			+ "Copyright Northwind Systems 2005 All Rights Reserved\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Northwind Systems.\n";
	static Unit unit = null;

	/**
	 * Lazily filled caches; once set they are not rebuilt, even if initialize later replaces the
	 * properties.
	 */
	private Class[] supportedTypes = null;
	private Class[] parameterTypes = null;

	public AbstractFunctor() {

	}

	/**
	 * Replaces this functor's properties with those of parms and returns this same object.
	 */
	public Object initialize(MutablePBased parms) throws InvalidObjException {
		setProperties(parms.getProperties());
		return this;
	}

	public Object getId() {
		return getProperty("-1020");
	}

	/**
	 * Id, name and description are read-only here; each setter throws MethodNotSupportedException.
	 */
	public void setId(int id) {
		throw new MethodNotSupportedException();
	}

	public String getName() {
		// The property holds a resource key, resolved through ResString; the description adds _L
		// to the key taken from its own property.
		return ResString.getString((String) getProperty("-1022"));
	}

	public void setName(String name) {
		throw new MethodNotSupportedException();
	}

	public String getDescription() {
		return ResString.getString((String) getProperty("-1023") + "_L");
	}

	public void setDescription(String description) {
		throw new MethodNotSupportedException();
	}

	public ImageIcon getSmallIcon() {

		return getIcon("_S");
	}

	public ImageIcon getLargeIcon() {

		return getIcon("_L");
	}

	/**
	 * True as soon as one supported type is the same class as, or a supertype of, typeClass; a
	 * null or empty supported list gives false.
	 */
	public boolean isTypeSupported(Class typeClass) {
		boolean result = false;
		Class[] co = getSupportedTypes();
		if ((co != null) && (co.length > 0)) {
			for (int i = 0; i < co.length; i++) {
				if (co[i].isAssignableFrom(typeClass)) {
					result = true;
					break;
				}
			} // endfor
		} // endif
		return result;
	}

	public Class[] getSupportedTypes() {
		String[] co = null;

		if (supportedTypes == null) {
			// The property holds class names; names that fail to load are skipped, so for [A,
			// missing, C] the cache becomes [A, C]. If the property is absent, the cache stays
			// null and is read again on the next call.
			co = (String[]) getProperty("-17500");
			if ((co != null) && (co.length > 0)) {
				supportedTypes = new Class[co.length];
				int j = 0;
				for (int i = 0; i < co.length; i++) {
					try {
						supportedTypes[j] = Class.forName(co[i]);
						j++;
					} catch (ClassNotFoundException cnfe) {
					}
				}
				// drop the slots left empty by classes that could not be loaded
				if (j < co.length) {
					Class[] found = new Class[j];
					System.arraycopy(supportedTypes, 0, found, 0, j);
					supportedTypes = found;
				}
			}
		} // endif
		return supportedTypes;
	}

	public Array getSupportedOperators() {
		Array result = new Array();

		// A Boolean return type gets only equality operators; any other type, including a null
		// return type, gets all six comparisons.
		if (Boolean.class.equals(this.getReturnType())) {
			result.add(Operator.OP_EQ);
			result.add(Operator.OP_NE);
		} else {
			result.add(Operator.OP_EQ);
			result.add(Operator.OP_NE);
			result.add(Operator.OP_GT);
			result.add(Operator.OP_GE);
			result.add(Operator.OP_LT);
			result.add(Operator.OP_LE);
		}
		return result;
	}

	/** return the advertised return type. */
	public Class getReturnType() {
		Class result = null;
		// Resolved on every call without caching; an empty or unknown class name yields null.
		String className = (String) getProperty("-17502");
		if ((className != null) && (className.length() > 0)) {
			try {
				result = Class.forName(className);
			} catch (ClassNotFoundException cne) {
			}
		}
		return result;
	}

	/** return the advertised parameter types. */
	public Class[] getParameterTypes() {
		String[] co = null;

		if (parameterTypes == null) {
			// An unloadable name is replaced by String's class rather than dropped, so there is
			// one slot per name; with no names an empty array is cached.
			co = (String[]) getProperty("-17501");
			if ((co != null) && (co.length > 0)) {
				parameterTypes = new Class[co.length];

				if ((co != null) && (co.length > 0)) {
					parameterTypes = new Class[co.length];
					for (int i = 0; i < co.length; i++) {

						try {
							parameterTypes[i] = Class.forName(co[i]);
						} catch (Exception e) {
							parameterTypes[i] = new String("").getClass();
						}
					}
				}
			} else {
				parameterTypes = new Class[0];
			}
		} // endif
		return parameterTypes;
	}

	/*
	 * returns true if this functor is to be applied across multiple rows in a
	 * given column to the target.
	 */
	public boolean isRowFunction() {
		// An absent flag reads as false, here and in isColumnFunction.
		Boolean value = (Boolean) getProperty("-17507");

		if (value != null) {
			return value.booleanValue();
		} else {
			return false;
		}
	}

	/*
	 * returns true if this functor is to be applied across multiple columns in
	 * a given row to the target.
	 */
	public boolean isColumnFunction() {
		Boolean value = (Boolean) getProperty("-17508");

		if (value != null) {
			return value.booleanValue();
		} else {
			return false;
		}
	}

	/**
	 * The base functor is allowed in any context; subclasses such as MissingFunctor narrow this.
	 */
	public boolean isSupportedInContext(Object context) {
		return true;
	}

	/**
	 * Helper objects come from getFunctorObject, so the first call may build the object from a
	 * class-name property and store it.
	 */
	public FunctorEditor.Editor getEditor() {
		return (FunctorEditor.Editor) getFunctorObject("-17503");
	}

	public JTextComponent getEditorComponent(Sequence formatting) {
		return (JTextComponent) getFunctorObject("-17510");
	}

	public Functor.Evaluator getEvaluator() {
		return (Functor.Evaluator) getFunctorObject("-17504");
	}

	public Functor.Comparator getComparator() {
		return (Functor.Comparator) getFunctorObject("-17505");
	}

	protected ImageIcon getIcon(String suffix) {

		return new ImageIcon(ResImage.getImage((String) getProperty("-3000") + "_ICON" + suffix));

	}

	public FunctorEditor.PredicateMapper getPredicateMapper() {
		return (FunctorEditor.PredicateMapper) getFunctorObject("-17506");
	}

	public boolean isEditable() {
	    Boolean result = null;
	    // Unlike the row and column flags, this flag and the two below default to true when
	    // absent.
	    result = (Boolean) getFunctorObject("-1036");
	    if (result == null) {
		result = Boolean.valueOf(true);
	    }

	    return result.booleanValue();
	}

	public boolean isSupportedByQueries() {
	    Boolean result = null;
	    result = (Boolean) getFunctorObject("-17512");
	    if (result == null) {
		result = Boolean.valueOf(true);
	    }

	    return result.booleanValue();
	}

	public boolean isSupportedBySituations() {
	    Boolean result = null;
	    result = (Boolean) getFunctorObject("-17513");
	    if (result == null) {
		result = Boolean.valueOf(true);
	    }

	    return result.booleanValue();
	}

	/**
	 * A String value is taken as a name for ObjectFactory.make, and the object built replaces the
	 * string in the properties so later calls reuse it. If making fails, null is returned and the
	 * string stays, so the next call tries again. A value of any other type is returned unchanged.
	 */
	protected Object getFunctorObject(String property) {

		Object result = null;
		Object obj = null;

		obj = getProperty(property);

		if (obj != null) {
			if (obj instanceof String) {
				try {
					result = ObjectFactory.make((String) obj);
					putProperty(property, result);
				} catch (Exception e) {

				}
			} else {
				result = obj;
			}
		}

		return result;

	}

	/**
	 * Default predicate mapper: predicate values pass through unchanged as arguments, and
	 * predicate SQL is built from a MessageFormat pattern.
	 */
	public static class Mapper implements FunctorEditor.PredicateMapper {

		private static final String DEFAULT_FORMATTER = "{1} {2} {3}";

		public String mapPredicateValueToArgument(AbstractFunctor functor, String predValue) {
			return predValue;
		}

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argValue) {

			StringBuffer result = null;
			result = new StringBuffer();
			result.append(argValue.trim());
			// A value with a space is quoted, adding only the single quote missing at each end;
			// for example, a b' becomes 'a b'.
			if (result.indexOf(" ") >= 0) {

				StringBuffer tick = new StringBuffer();
				if (!result.toString().startsWith("'")) {
					tick.append("'");
				}
				tick.append(result);
				if (!result.toString().endsWith("'")) {
					tick.append("'");
				}
				result = tick;

			} else {
				// A value with no space loses one leading quote, and loses a trailing quote unless
				// it then starts with #; for example, 'abc' becomes abc, but '#x' becomes #x'
				// because the # test runs after the first quote is removed.
				if (result.toString().startsWith("'")) {
					result.deleteCharAt(0);
				}

				if (result.toString().endsWith("'") && !result.toString().startsWith("#")) {
					result.setLength(result.length() - 1);
				}
			}

			return result.toString();
		}

		public String mapPredicateToSQL(AbstractFunctor functor, String attr, String op, String val) {
			StringBuffer arg = new StringBuffer(val);
			Class parameterType = null;
			boolean needsQuotes = false;
			// Only the first parameter type decides quoting, so getParameterTypes must yield at
			// least one entry or this index fails.
			parameterType = (functor.getParameterTypes())[0];
			// For an Object parameter, the attribute name is stripped of a leading # and
			// surrounding quotes before lookup; quoting is needed when the attribute's type number
			// is 4 or 8. A failed lookup leaves the value unquoted.
			if (parameterType.getName().equals("java.lang.Object")) {
				String tmpAttr = null;

				// ensure no hash/pound sign remains on the attribute

				if (attr.startsWith("#")) {
					tmpAttr = attr.substring(1);
				} else {
					tmpAttr = attr;
				}

				// remove string delimiter before looking up attribute
				if (tmpAttr.startsWith("'")) {
					tmpAttr = tmpAttr.substring(1);
				}
				if (tmpAttr.endsWith("'")) {
					tmpAttr = tmpAttr.substring(0, tmpAttr.length() - 1);
				}

				Attribute attrObj = null;
				try {
					attrObj = Attribute.getAttribute(tmpAttr);
				} catch (Exception e) {
				}
				if (attrObj != null) {

					Number attrType = (Number) attrObj.getProperty("-16005");
					if (attrType.longValue() == 4L || attrType.longValue() == 8L) {
						needsQuotes = true;
					}
				}
			} else if (parameterType.getName().equals("java.lang.String")) {
				needsQuotes = true;
			}

			if (needsQuotes) {
				// Values already starting with a quote, # or $ are left as they are; for example,
				// abc becomes 'abc'.
				if ((!val.startsWith("\'")) && (!val.startsWith("#")) && (!val.startsWith("$"))) {
					arg.setLength(0);
					arg.append("'").append(val).append("'");
				}
			}

			String fmt = null;
			// look for functor specific formatter
			fmt = (String) functor.getProperty("-17509");
			// A pattern stored on the functor overrides the default.
			if (fmt == null) {
				// if we don't have one, use default
				fmt = DEFAULT_FORMATTER;
			}

			// Pattern slots are {0} the id property, read with an empty-string fallback argument,
			// {1} the attribute, {2} the operator and {3} the possibly quoted value. The default
			// pattern skips {0}, so NAME, =, abc for a String parameter gives NAME = 'abc'.
			Object[] args = new Object[4];
			args[0] = functor.getProperty("-1020", "");
			args[1] = attr;
			args[2] = op;
			args[3] = arg.toString();

			return MessageFormat.format(fmt, args);
		}

	}

}
