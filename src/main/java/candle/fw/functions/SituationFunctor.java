package candle.fw.functions;

/**
 * Marks the functors that situation formulas may use.
 */
public interface SituationFunctor extends FunctorEditor {
}
