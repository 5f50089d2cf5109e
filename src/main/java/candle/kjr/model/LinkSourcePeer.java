package candle.kjr.model;

import javax.swing.JList;

/**
 * The source of links: it keeps its links and builds their expressions.
 */
public interface LinkSourcePeer
{
	/**
	 * The answers of addLink, replaceLink and removeLink below are status codes, where 1 always
	 * means done.
	 */
	public JList getLinkList(LinkSourcePeer source);

	/**
	 * Gives the link for an element of the list.
	 */
	public LinkPeer getLink(JList list, Object link);

	public void insertElementAt(JList list, Object object, int index);

	public LinkPeer makeLink();

/**
 * @return 1 if the link was added, 2 if it was there already.
 */
	public int addLink(LinkPeer link);

/**
 * @return 1 if the link was replaced, 3 otherwise.
 */
	public int replaceLink(LinkPeer link);

/**
 * @return 1 if the link was removed, 3 if it was not found.
 */
	public int removeLink(LinkPeer link);

	public ExpressionPeer makeExpression(Object source);

/**
 * @return the value of the key in the source's context.
 */
	public Object getValue(String key);
}
