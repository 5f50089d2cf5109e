package candle.fw.resources;

/**
 * The resource ids of the framework; the KFW keys of KfwBundle are used as literals.
 */
public interface KfwIds
{
}
