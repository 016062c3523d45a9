package de.galberex.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

/* defines */
/**
 * <pre>
 * Query Calculation Operators
 * </pre>
 */
public enum DbCalcOperator
{
	/* values */
	/**
	 * addition 
	 */
	ADD("DB_CALC_OPERATOR_ADD", 0),/**
	 * substraction 
	 */
	SUB("DB_CALC_OPERATOR_SUB", 1);

	/* fields */
	private final String name;
	/**
	 * The id is the value matched by fromId; ids must stay unique, since the lookup returns the
	 * first enum constant that matches.
	 */
	private final long id;

	/* constructors */
	private DbCalcOperator(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	/* methods */
	@Override
	public String toString()
	{
		// Returns the name string rather than the constant name, so callers that store this value
		// must parse it back with fromString, not valueOf.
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
	public static DbCalcOperator fromId(final long id) {
		// Linear scan over two values; an unknown id throws instead of returning null, so callers
		// never get a missing operator.
		for (final DbCalcOperator value : DbCalcOperator.values())
			if (value.id == id)
				return value;
		throw new UnimplementedException(id);
	}

	/**
	 * @param value invalid parameter
	 * @return enum instance or empty if invalid parameter
	 */
	public static PbOptional<DbCalcOperator> fromString(final String value) {
		return Enums.fromString(value, DbCalcOperator.values());
	}

	/**
	 * @param value maybe invalid parameter
	 * @return enum instance or empty if invalid or missing parameter
	 */
	public static PbOptional<DbCalcOperator> fromString(final PbOptional<String> value) {
		// An empty optional passes through as empty, so an absent store value is not an error
		// here.
		return Enums.fromString(value, DbCalcOperator.values());
	}
}
