package candle.fw.model;

import candle.fw.util.FailedOperationException;

import java.awt.Component;
import java.net.ConnectException;

/**
 * Grants the use of a service, returning the service to be used.
 */
public interface Authorizer
{
/**
 * @param root the component any dialog of the authorization belongs to.
 */
	public Object authorize(Object service, Component root)
		throws SecurityException, FailedOperationException, ConnectException, PBasedException;
}
