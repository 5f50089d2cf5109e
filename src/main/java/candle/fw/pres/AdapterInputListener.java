/*
 * Callbacks for the user's input on an adapter: press, release, click and double click of the left
 * and right mouse buttons, the Enter and Escape keys, and popup requests. Each gets an
 * AdapterInputEvent that carries the AWT event, and whose getAdapter returns the adapter or null.
 */
package candle.fw.pres;

import java.util.EventListener;

/**
 * Receives the mouse and key input of the user on an adapter.
 */
public interface AdapterInputListener extends EventListener
{
	public void leftMouseClick(AdapterInputEvent event);

	public void leftMouseDoubleClick(AdapterInputEvent event);

	public void leftMousePressed(AdapterInputEvent event);

	public void leftMouseReleased(AdapterInputEvent event);

	public void rightMouseClick(AdapterInputEvent event);

	public void rightMouseDoubleClick(AdapterInputEvent event);

	public void rightMousePressed(AdapterInputEvent event);

	public void rightMouseReleased(AdapterInputEvent event);

	public void enterKeyPress(AdapterInputEvent event);

	public void escapeKeyPress(AdapterInputEvent event);

	public void popupRequested(AdapterInputEvent event);
}
