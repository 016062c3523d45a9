package de.galberex.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

/* defines */
/**
 * <pre>
 * Allowed connective conditions in a where clause
 * </pre>
 */
public enum DbCondition
{
	/* values */
	/**
	 * logical and 
	 */
	AND("DB_CONDITION_AND", 0),/**
	 * logical or 
	 */
	OR("DB_CONDITION_OR", 1),/**
	 * logical or starting a new, independent condition with an add operator 
	 */
	OR_LAST("DB_CONDITION_OR_LAST", 2);

	/* fields */
	private final String name;
	/**
	 * The id is the value matched by fromId; ids must stay unique, since the lookup returns the
	 * first enum constant that matches.
	 */
	private final long id;

	/* constructors */
	private DbCondition(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	/* methods */
	@Override
	public String toString()
	{
		// Returns the name string rather than the constant name, so round trips must go through
		// fromString.
		return name;
	}

	/**
	 * @return cRPC name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return cRPC id
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * @param id id
	 * @return enum instance
	 * @throws PbUnimplementedException for missing or unknown ids
	 */
	public static DbCondition fromId(final long id) {
		// An unknown id throws PbUnimplementedException instead of returning null.
		for (final DbCondition value : DbCondition.values())
			if (value.id == id)
				return value;
		throw new UnimplementedException(id);
	}

	/**
	 * @param value invalid parameter
	 * @return enum instance or empty if invalid parameter
	 */
	public static PbOptional<DbCondition> fromString(final String value) {
		return Enums.fromString(value, DbCondition.values());
	}

	/**
	 * @param value maybe invalid parameter
	 * @return enum instance or empty if invalid or missing parameter
	 */
	public static PbOptional<DbCondition> fromString(final PbOptional<String> value) {
		// An empty optional passes through as empty, so an absent store value is not an error
		// here.
		return Enums.fromString(value, DbCondition.values());
	}
}
