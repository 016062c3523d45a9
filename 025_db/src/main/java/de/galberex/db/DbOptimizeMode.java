package de.galberex.db;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;

/* defines */
/**
 * <pre>
 * a hint for an optimizer to optimize insert or query
 * </pre>
 */
public enum DbOptimizeMode
{
	/* values */
	/**
	 * prepare for inserting many values 
	 */
	DB_OPTIMIZE_MODE_INSERT("DB_OPTIMIZE_MODE_INSERT"),/**
	 * prepare for query after many inserts or deletes 
	 */
	DB_OPTIMIZE_MODE_QUERY("DB_OPTIMIZE_MODE_QUERY");

	/* fields */
	private final String name;

	/* constructors */
	private DbOptimizeMode(final String name)
	{
		// This enum has no id, so it can only be looked up by name through fromString; there is no
		// fromId.
		this.name = name;
	}

	/* methods */
	@Override
	public String toString()
	{
		// Returns the name string rather than the constant name.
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
	 * @param value invalid parameter
	 * @return enum instance or empty if invalid parameter
	 */
	public static PbOptional<DbOptimizeMode> fromString(final String value) {
		return PbEnums.fromString(value, DbOptimizeMode.values());
	}

	/**
	 * @param value maybe invalid parameter
	 * @return enum instance or empty if invalid or missing parameter
	 */
	public static PbOptional<DbOptimizeMode> fromString(final PbOptional<String> value) {
		// An empty optional yields empty rather than an exception.
		return PbEnums.fromString(value, DbOptimizeMode.values());
	}
}
