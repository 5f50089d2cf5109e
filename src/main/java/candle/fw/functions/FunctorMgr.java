package candle.fw.functions;

import candle.fw.model.ObjectFactory;
import candle.fw.model.PropertySet;
import candle.fw.util.Functor;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

/**
 * The registry of the formula functions, each an AbstractFunctor made from its
 * definition. The texts and icons of a function are under the keys "FUNC_" + id.
 */
public class FunctorMgr {

	/**
	 * Class names in DEFINITIONS are resolved in this package. Mappers, editors and evaluators are
	 * their nested classes.
	 */
	private static final String PACKAGE = "candle.fw.functions.";

	/**
	 * id, class, supported type, parameter type, return type, flags: C column
	 * function, F formatted as a call, N not editable, Q not in queries, E an
	 * editor of its class, V an evaluator of its class (and a token for expressions).
	 */
	private static final String[][] DEFINITIONS = {
			{ "VALUE", "AbstractSituationFunctor", "java.lang.Object", "java.lang.Object", "java.lang.Object", "" },
			{ "DATE", "AbstractSituationFunctor", "java.util.Date", "java.lang.Object", "java.util.Date", "" },
			{ "TIME", "AbstractSituationFunctor", "java.util.Date", "java.lang.Object", "java.util.Date", "F" },
			{ "SCAN", "StringScan", "java.lang.String", "java.lang.String", "java.lang.Boolean", "V" },
			{ "STR", "AbstractSituationFunctor", "java.lang.String", "java.lang.String", "java.lang.String", "F" },
			{ "MISSING", "MissingFunctor", "java.lang.String", "java.lang.String", "java.lang.Boolean", "EQ" },
			{ "MIN", "AbstractSituationFunctor", "java.lang.Number", "java.lang.Number", "java.lang.Number", "CF" },
			{ "MAX", "AbstractSituationFunctor", "java.lang.Number", "java.lang.Number", "java.lang.Number", "CF" },
			{ "AVG", "AbstractSituationFunctor", "java.lang.Number", "java.lang.Number", "java.lang.Number", "CF" },
			{ "SUM", "AbstractSituationFunctor", "java.lang.Number", "java.lang.Number", "java.lang.Number", "CF" },
			{ "COUNT", "AbstractSituationFunctor", "java.lang.Object", "java.lang.Object", "java.lang.Number", "CF" },
			{ "SIT", "AbstractSituationFunctor", "java.lang.Object", "java.lang.Boolean", "java.lang.Boolean", "FNQ" } };

	private static FunctorMgr manager = null;

	private Array functors = new Array();

	/**
	 * For example, the SCAN row makes a StringScan under the key "FUNC_SCAN", with
	 * StringScan$Mapper and StringScan$Evaluator.
	 */
	private FunctorMgr() {
		for (int i = 0; i < DEFINITIONS.length; i++) {
			String[] def = DEFINITIONS[i];
			String key = "FUNC_" + def[0];
			String flags = def[5];
			// Functors without code of their own share AbstractFunctor$Mapper.
			String mapper = def[1].equals("AbstractSituationFunctor") ? "AbstractFunctor" : def[1];
			PropertySet definition = new PropertySet();
			definition.putProperty("-1020", def[0]);
			definition.putProperty("-1022", key);
			definition.putProperty("-1023", key);
			definition.putProperty("-3000", key);
			// The supported and parameter types are stored as one-element arrays; the return type
			// is stored as a plain String.
			definition.putProperty("-17500", new String[] { def[2] });
			definition.putProperty("-17501", new String[] { def[3] });
			definition.putProperty("-17502", def[4]);
			definition.putProperty("-17506", PACKAGE + mapper + "$Mapper");
			// The C flag is always written, true or false. The other flags write their property
			// only when present.
			definition.putProperty("-17508", Boolean.valueOf(flags.indexOf('C') >= 0));
			if (flags.indexOf('F') >= 0) {
				definition.putProperty("-17509", "{0}({1}) {2} {3}");
			}
			if (flags.indexOf('N') >= 0) {
				definition.putProperty("-1036", Boolean.FALSE);
			}
			if (flags.indexOf('Q') >= 0) {
				definition.putProperty("-17512", Boolean.FALSE);
			}
			if (flags.indexOf('E') >= 0) {
				definition.putProperty("-17503", PACKAGE + def[1] + "$Editor");
			}
			if (flags.indexOf('V') >= 0) {
				definition.putProperty("-17504", PACKAGE + def[1] + "$Evaluator");
				// The token is the key plus "_T", as "FUNC_SCAN_T".
				definition.putProperty("-17511", key + "_T");
			}
			try {
				// A definition that fails here is left out, so the registry can hold fewer
				// functors than DEFINITIONS.
				functors.add(ObjectFactory.make(PACKAGE + def[1], definition));
			} catch (Exception e) {
				// a function whose class is not in this program is not offered
			}
		}
	}

	/**
	 * Built once, on first use; synchronized so two threads cannot build two registries.
	 */
	public static synchronized FunctorMgr getManager() {
		if (manager == null) {
			manager = new FunctorMgr();
		}
		return manager;
	}

	/**
	 * @return the functor of that id, or null.
	 */
	public Functor getFunctor(String id) {
		for (int i = 0; i < functors.size(); i++) {
			AbstractFunctor functor = (AbstractFunctor) functors.at(i);
			// Case-sensitive and the first match wins. An unknown or null id gives null.
			if (functor.getId().equals(id)) {
				return functor;
			}
		}
		return null;
	}

	/**
	 * Returns the registry's own Array, so changes to it change the registry.
	 */
	public Sequence getFunctors() {
		return functors;
	}

	/**
	 * @param typeName the class name of an attribute type, such as "java.lang.Number".
	 * @return a new Array of the functors that support the type.
	 */
	public Array getFunctorsByType(String typeName) {
		Array result = new Array();
		Class type = null;
		try {
			// An unknown type name gives an empty Array, not an exception.
			type = Class.forName(typeName);
		} catch (ClassNotFoundException cnfe) {
			return result;
		}
		for (int i = 0; i < functors.size(); i++) {
			AbstractFunctor functor = (AbstractFunctor) functors.at(i);
			if (functor.isTypeSupported(type)) {
				result.add(functor);
			}
		}
		return result;
	}
}
