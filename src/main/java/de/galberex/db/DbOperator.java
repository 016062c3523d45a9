package de.galberex.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

/* defines */
/**
 * <pre>
 * Allowed operators in a where clause
 * </pre>
 */
public enum DbOperator
{
	/* values */
	/**
	 * value of left field equal to value of right field 
	 */
	EQUAL("DB_OPERATOR_EQUAL", 0),/**
	 * value of left field inequal to value of right field 
	 */
	NOT_EQUAL("DB_OPERATOR_NOT_EQUAL", 1),/**
	 * value of left field greater or equal to value of right field 
	 */
	GREATER_EQUAL("DB_OPERATOR_GREATER_EQUAL", 2),/**
	 * value of left field greater to value of right field 
	 */
	GREATER("DB_OPERATOR_GREATER", 3),/**
	 * value of left field less or equal to value of right field 
	 */
	LESS_EQUAL("DB_OPERATOR_LESS_EQUAL", 4),/**
	 * value of left field less to value of right field 
	 */
	LESS("DB_OPERATOR_LESS", 5),/**
	 * value of left field like value of right (text-based, hence, contains value of right field) 
	 */
	LIKE("DB_OPERATOR_LIKE", 6),/**
	 * value of left field in list of values of right array field (list separated with commas) 
	 */
	IN_LIST("DB_OPERATOR_IN_LIST", 7),/**
	 * value of left field not in list of values of right array field (list separated with commas) 
	 */
	NOT_IN_LIST("DB_OPERATOR_NOT_IN_LIST", 8),/**
	 * value of left field not like value of right (text-based, hence, not contains value of right field) 
	 */
	NOT_LIKE("DB_OPERATOR_NOT_LIKE", 9),/**
	 * value of left field starts with value of right (text-based, hence, begins with value of right field) 
	 */
	STARTS_WITH("DB_OPERATOR_STARTS_WITH", 10),/**
	 * value of left field ends with value of right (text-based, hence, ends with value of right field) 
	 */
	END_WITH("DB_OPERATOR_ENDS_WITH", 11);

	/* fields */
	private final String name;
	/**
	 * The id is the value matched by fromId; ids must stay unique, since the lookup returns the
	 * first enum constant that matches.
	 */
	private final long id;

	/* constructors */
	private DbOperator(final String name, final long id)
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
	public static DbOperator fromId(final long id) {
		// An unknown id throws PbUnimplementedException instead of returning null.
		for (final DbOperator value : DbOperator.values())
			if (value.id == id)
				return value;
		throw new UnimplementedException(id);
	}

	/**
	 * @param value invalid parameter
	 * @return enum instance or empty if invalid parameter
	 */
	public static PbOptional<DbOperator> fromString(final String value) {
		return Enums.fromString(value, DbOperator.values());
	}

	/**
	 * @param value maybe invalid parameter
	 * @return enum instance or empty if invalid or missing parameter
	 */
	public static PbOptional<DbOperator> fromString(final PbOptional<String> value) {
		// An empty optional passes through as empty, so an absent value is not an error here.
		return Enums.fromString(value, DbOperator.values());
	}
}
