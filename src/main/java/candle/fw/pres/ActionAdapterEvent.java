package candle.fw.pres;

import java.awt.event.ActionEvent;
import java.util.EventObject;

/**
 * An action of an ActionAdapter (the source): the action id, the object the
 * action applies to and the Swing event that started it.
 */
public class ActionAdapterEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private int action;
	private Object objSource;
	/**
	 * Transient: after serialization the Swing event is null.
	 */
	private transient ActionEvent actionEvent;

	public ActionAdapterEvent(ActionAdapter source, int action, Object objSource, ActionEvent actionEvent)
	{
		super(source);
		this.action = action;
		this.objSource = objSource;
		this.actionEvent = actionEvent;
	}

	public int getAction()
	{
		return action;
	}

	public Object getObjSource()
	{
		return objSource;
	}

	/**
	 * Listeners that see this event object after the change get the new object.
	 */
	public void setObjSource(Object objSource)
	{
		this.objSource = objSource;
	}

/**
 * @return the Swing event, whose source is the button or menu item pressed.
 */
	public ActionEvent getActionEvent()
	{
		return actionEvent;
	}
}
