package candle.kjr.model;

/**
 * An object of the link model that has an id, a name and a description.
 */
public interface Identifiable
{
	/**
	 * The name can be changed; the id and description are read-only here.
	 */
	public Object getId();

	public String getName();

	public void setName(String name);

	public String getDescription();

}
