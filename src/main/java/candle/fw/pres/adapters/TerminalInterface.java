package candle.fw.pres.adapters;

/**
 * What drives the session of a terminal view: the view's script
 * (TerminalEmulatorAdapter.getTerminalAdapter()).
 */
public interface TerminalInterface {
}
