/*
 * Enumerates outcome codes for database operations, each with a display name returned by toString
 * and a numeric id. fromId maps an id back by a linear scan, and fromString passes text lookup to
 * PbIdEnums.
 */
package de.galberex.db;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedException;

public enum DbResult implements PbIdEnum {

	SUCCESS("DB_RESULT_SUCCESS", 0),

	ROW("DB_RESULT_ROW", 1),

	ERROR("DB_RESULT_ERROR", 2),

	OPEN_FAILED("DB_RESULT_OPEN_FAILED", 3),

	NOT_EXIST("DB_RESULT_DATABASE_NOT_EXIST", 4),

	AUTHENTICATION_FAILED("DB_RESULT_AUTHENTICATION_FAILED", 5),

	TIMEOUT("DB_RESULT_TIMEOUT", 6),

	PARAMETER_ERROR("DB_RESULT_PARAMETER_ERROR", 7),

	INVALID_STATE("DB_RESULT_INVALID_STATE", 8),

	NOT_SUPPORTED("DB_RESULT_NOT_SUPPORTED", 9);

	private final String name;

	private final long id;

	private DbResult(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public long id() {
		return this.id;
	}

	/**
	 * Ids run from 0 to 9 in declaration order. Any other id throws UnimplementedException instead
	 * of returning null.
	 */
	public static DbResult fromId(final long id) {
		for (final DbResult value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		throw new UnimplementedException(id);
	}

	public static PbOptional<DbResult> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<DbResult> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Collapses duplicates into an immutable enum set, which iterates in declaration order
	 * whatever the input order.
	 */
	public static ImmutableSet<DbResult> normalize(final Iterable<DbResult> values) {
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}
