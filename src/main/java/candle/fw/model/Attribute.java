package candle.fw.model;

import candle.fw.util.FailedOperationException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An attribute of a monitored table: the description of a table column.
 * Properties: "-16000" table and "-1022" attribute name, "-16002" and "-16003"
 * their alternate names, "-16005" type (2 number, 4 string, 8 time), "-16009"
 * caption, "-16013"/"-16014" minimum/maximum, "-16015" enumeration (a
 * PropertySet from raw value to text) and "-16020" true for an
 * attribute of a pure event table. Every attribute made is catalogued under
 * "Table.Name" and "AltTable.AltName".
 */
public class Attribute extends PBasedModel implements FactoryBased
{
	private static final long serialVersionUID = 1L;

	/**
	 * One catalog for the whole program. A later attribute of the same name replaces the earlier
	 * one.
	 */
	private static Hashtable catalog = new Hashtable();

/**
 * The text of an enumerated value, translated for display.
 */
	public static class EnumPair implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String translated;

		public EnumPair(String translated)
		{
			this.translated = translated;
		}

		public String getTranslated()
		{
			return translated;
		}
	}

/**
 * @return a new Attribute with the properties of the model, catalogued.
 */
	public static Object make(PBasedModel model) throws InvalidObjException
	{
		return new Attribute().initialize(model);
	}

	public Object initialize(MutablePBased definition) throws InvalidObjException
	{
		setProperties(definition);
		// Both registrations always run: the first is stored before the ||, and the second is
		// evaluated before it. Only an attribute with neither name pair complete is rejected.
		boolean named = register(getProperty("-16000"), getProperty("-1022"));
		if (!(register(getProperty("-16002"), getProperty("-16003")) || named))
			throw new InvalidObjException(definition);
		return this;
	}

	private boolean register(Object table, Object name)
	{
		if (table == null || name == null)
			return false;
		// Keys join the values' strings with a dot: table "DISK" and name "FREE" give "DISK.FREE".
		catalog.put(table + "." + name, this);
		return true;
	}

/**
 * @param name "Table.Name" or "AltTable.AltName"; a name starting with "*"
 *             stands for no attribute of a table.
 * @exception FailedOperationException if no attribute has that name.
 */
	public static Attribute getAttribute(String name)
	{
		Attribute attribute = (Attribute) catalog.get(name);
		// Each "*" name gets a new Attribute that is not catalogued and has only "-1020" set.
		if (attribute == null && name.startsWith("*"))
		{
			attribute = new Attribute();
			attribute.putProperty("-1020", name);
		}
		if (attribute == null)
			throw new FailedOperationException();
		return attribute;
	}

	public boolean isPureEvent()
	{
		// Only Boolean.TRUE counts; a missing property is false.
		return Boolean.TRUE.equals(getProperty("-16020"));
	}

/**
 * @return the text of the enumerated value, or the value itself.
 */
	public String format(String value, boolean scale)
	{
		// scale is ignored, as are arg, pad and quote below.
		return format(value, scale, null, false, false, false);
	}

	public String format(String value, boolean scale, PropertySet arg)
	{
		return format(value, scale, arg, false, false, false);
	}

/**
 * Only the enumeration is applied: the attributes here are not scaled.
 * @param strict true to answer null for a value that is not enumerated.
 * @return the text of the enumerated value, or the value itself.
 */
	public String format(String value, boolean scale, PropertySet arg, boolean pad, boolean quote, boolean strict)
	{
		PropertySet enumeration = (PropertySet) getProperty("-16015");
		// The enumeration is keyed by raw value.
		Object text = enumeration == null ? null : enumeration.getProperty(value);
		if (text != null)
			return (String) text;
		return strict ? null : value;
	}

/**
 * @return the raw value whose enumeration text is the text, or the text itself.
 */
	public Object unFormat(String text, PropertySet arg)
	{
		return unFormat(text, arg, false);
	}

/**
 * @param strict true to answer null for a text that is not enumerated.
 */
	public Object unFormat(String text, PropertySet arg, boolean strict)
	{
		PropertySet enumeration = (PropertySet) getProperty("-16015");
		if (enumeration != null)
		{
			Enumeration values = enumeration.propertyNames();
			while (values.hasMoreElements())
			{
				String value = (String) values.nextElement();
				// If two raw values have the same text, whichever the enumeration yields first is
				// returned. A null text throws NullPointerException.
				if (text.equals(format(value, false)))
					return value;
			}
		}
		return strict ? null : text;
	}

/**
 * @return true: the value is one of the attribute's, or a reference to an
 *         attribute ("#'TABLE.NAME'"), which the formula's check is left to.
 * @exception InvalidObjException if the value of a number attribute is not a
 *            number, or is out of the attribute's range.
 */
	public boolean validate(String value) throws InvalidObjException
	{
		Number type = (Number) getProperty("-16005");
		// Only type 2, number, is checked. Enumerated texts and "#" references pass before any
		// parse.
		if (type == null || type.intValue() != 2 || unFormat(value, null, true) != null || value.startsWith("#"))
			return true;
		double number;
		try
		{
			number = Double.parseDouble(value);
		}
		catch (NumberFormatException ex)
		{
			throw new InvalidObjException(this);
		}
		Number min = (Number) getProperty("-16013");
		Number max = (Number) getProperty("-16014");
		// Both bounds are inclusive: with minimum 0 and maximum 100, "100" passes and "100.5"
		// throws.
		if ((min != null && number < min.doubleValue()) || (max != null && number > max.doubleValue()))
			throw new InvalidObjException(this);
		return true;
	}
}
