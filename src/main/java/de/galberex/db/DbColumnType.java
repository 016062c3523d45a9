package de.galberex.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

/* defines */
/**
 * <pre>
 * Type of a column in the database
 * </pre>
 */
public enum DbColumnType
{
	/* values */
	/**
	 * 32 bit integer 
	 */
	INTEGER("DB_COLUMN_TYPE_INTEGER", 0),/**
	 * 32 bit integer, primary key 
	 */
	INTEGER_PRIMARY_KEY("DB_COLUMN_TYPE_INTEGER_PRIMARY_KEY", 1),/**
	 * 64 bit integer 
	 */
	BIG_INTEGER("DB_COLUMN_TYPE_BIG_INTEGER", 2),/**
	 * Text (string) 
	 */
	TEXT("DB_COLUMN_TYPE_TEXT", 3),/**
	 * date and time 
	 */
	DATE_TIME("DB_COLUMN_TYPE_DATE_TIME", 4),/**
	 * 255 chars text (string) 
	 */
	VARCHAR_255("DB_COLUMN_TYPE_VARCHAR_255", 5);

	/* fields */
	private final String name;
	/**
	 * The id is the value matched by fromId; ids must stay unique, since the lookup returns the
	 * first enum constant that matches.
	 */
	private final long id;

	/* constructors */
	private DbColumnType(final String name, final long id)
	{
		this.name = name;
		this.id = id;
	}

	/* methods */
	@Override
	public String toString()
	{
		// Returns the name string; DbColumnOptions stores the type in this form and restores it
		// with fromString.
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
	public static DbColumnType fromId(final long id) {
		// An unknown id throws PbUnimplementedException instead of returning null.
		for (final DbColumnType value : DbColumnType.values())
			if (value.id == id)
				return value;
		throw new UnimplementedException(id);
	}

	/**
	 * @param value invalid parameter
	 * @return enum instance or empty if invalid parameter
	 */
	public static PbOptional<DbColumnType> fromString(final String value) {
		return Enums.fromString(value, DbColumnType.values());
	}

	/**
	 * @param value maybe invalid parameter
	 * @return enum instance or empty if invalid or missing parameter
	 */
	public static PbOptional<DbColumnType> fromString(final PbOptional<String> value) {
		// An empty optional yields empty; DbColumnOptions.Builder.restore depends on this to
		// report a missing type.
		return Enums.fromString(value, DbColumnType.values());
	}
}
