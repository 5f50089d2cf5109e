package candle.fw.util;

/**
 * A function of the formulas: it names the helpers that evaluate and compare its values.
 */
public interface Functor
{
/**
 * @return the evaluator of the function's calls, or null if it cannot be evaluated here.
 */
	public Functor.Evaluator getEvaluator();

/**
 * Computes the value of a call of the function.
 */
	public interface Evaluator
	{
	/**
	 * @param arguments the arguments of the call, an Object[].
	 */
		public Object execute(Object arguments);
	}

/**
 * Compares the values of the function.
 */
	public interface Comparator
	{
	}
}
