package candle.fw.functions;

import candle.fw.util.Functor;

import com.objectspace.jgl.Sequence;

import javax.swing.text.JTextComponent;

/**
 * A functor that the formula editors can edit: it names how its argument is
 * edited and how a predicate of it maps to its argument and to SQL.
 */
public interface FunctorEditor extends Functor {

	/**
	 * Maps this functor's predicates between their value, argument and SQL forms.
	 */
	public FunctorEditor.PredicateMapper getPredicateMapper();

	/**
	 * Edits the argument of a functor in a component of its own.
	 */
	public interface Editor {

		public JTextComponent getEditorComponent(Sequence formatting);

		/**
		 * @return the predicate value of the component's text.
		 */
		public String toExpressionString(JTextComponent component);
	}

	/**
	 * Maps between a predicate's value, the functor's argument and the SQL text.
	 */
	public interface PredicateMapper {

		/**
		 * functor is the functor whose argument is mapped, passed in since a mapper class may
		 * serve several functors.
		 */
		public String mapPredicateValueToArgument(AbstractFunctor functor, String predicateValue);

		public String mapFunctionArgumentToPredicate(AbstractFunctor functor, String argument);

		public String mapPredicateToSQL(AbstractFunctor functor, String attribute, String operator, String value);
	}
}
