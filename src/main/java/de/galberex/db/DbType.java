/*
 * Lists the supported database backends, each with a name returned by toString and getName and a
 * numeric id. fromId maps ids 0 to 3 back by a linear scan and throws UnimplementedException for
 * any other id. fromString gives an optional through Enums.
 */
package de.galberex.db;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

public enum DbType {

	DB_TYPE_SQLITE("DB_TYPE_SQLITE", 0L),

	DB_TYPE_MSSQL("DB_TYPE_MSSQL", 1L),

	DB_TYPE_MARIASQL("DB_TYPE_MARIASQL", 2L),

	DB_TYPE_POSTGRESQL("DB_TYPE_POSTGRESQL", 3L);

	private final String name;

	private final long id;

	private DbType(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public String getName() {
		return this.name;
	}

	public long getId() {
		return this.id;
	}

	public static DbType fromId(final long id) {
		for (final DbType value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		throw new UnimplementedException(id);
	}

	public static PbOptional<DbType> fromString(final String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<DbType> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
