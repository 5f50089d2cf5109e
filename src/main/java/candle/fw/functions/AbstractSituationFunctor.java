package candle.fw.functions;

/**
 * A functor that situation formulas may use; the functors without code of their
 * own are made of this class from their definitions.
 */
public class AbstractSituationFunctor extends AbstractFunctor implements SituationFunctor {
}
