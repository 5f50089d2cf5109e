/*
 * Describes a formula comparison operator by looking its id up in a fixed table of id, symbol and
 * text triples. Equality and hashing use the id alone, so every instance made from the same id is
 * interchangeable with the shared constants.
 */
package candle.fw.functions;

import candle.fw.pres.ResString;

import java.io.Serializable;

/**
 * A comparison operator of the formulas: its id ("OPER_EQ"), its symbol ("==")
 * and its text ("EQ", the visual operator of the predicates).
 */
public class Operator implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String[][] OPERATORS = { { "OPER_EQ", "==", "EQ" }, { "OPER_NE", "!=", "NE" },
			{ "OPER_GT", ">", "GT" }, { "OPER_GE", ">=", "GE" }, { "OPER_LT", "<", "LT" },
			{ "OPER_LE", "<=", "LE" } };

	public static final Operator OP_EQ = new Operator("OPER_EQ");
	public static final Operator OP_NE = new Operator("OPER_NE");
	public static final Operator OP_GT = new Operator("OPER_GT");
	public static final Operator OP_GE = new Operator("OPER_GE");
	public static final Operator OP_LT = new Operator("OPER_LT");
	public static final Operator OP_LE = new Operator("OPER_LE");

	private String id;
	private String symbol;
	private String symbolText;

	public Operator(String id) {
		this.id = id;
		// An id that is not in the table leaves symbol and symbolText null.
		for (int i = 0; i < OPERATORS.length; i++) {
			if (OPERATORS[i][0].equals(id)) {
				symbol = OPERATORS[i][1];
				symbolText = OPERATORS[i][2];
			}
		}
	}

	/**
	 * Copies by id, so the symbol and text are looked up again rather than taken from the other
	 * operator.
	 */
	public Operator(Operator operator) {
		this(operator.id);
	}

	public String symbol() {
		return symbol;
	}

	public String symbolText() {
		return symbolText;
	}

	/** the operator's description. */
	public String getName() {
		return ResString.getString(id);
	}

	/**
	 * Compares ids only, so new Operator(OP_EQ).equals(OP_EQ) is true and both hash alike.
	 */
	public boolean equals(Object object) {
		return (object instanceof Operator) && ((Operator) object).id.equals(id);
	}

	public int hashCode() {
		return id.hashCode();
	}
}
