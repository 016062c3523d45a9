/*
 * Defines charset-handling flags, each with an external name returned by toString and a numeric id
 * for PbIdEnum; parsing goes through Enums.fromString over all constants.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import de.galberex.base.Enums;

public enum PbCharsetFlag implements PbIdEnum {
	ABORT_ON_INVALID_CHARACTER("PB_CHARSET_FLAG_ABORT_ON_INVALID_CHARACTER", 0),
	IGNORE_INVALID_CHARACTERS("PB_CHARSET_FLAG_IGNORE_INVALID_CHARACTERS", 1),
	IGNORE_BYTE_ORDER_MARK("PB_CHARSET_FLAG_IGNORE_BYTE_ORDER_MARK", 2),
	INSERT_BYTE_ORDER_MARK("PB_CHARSET_FLAG_INSERT_BYTE_ORDER_MARK", 3);

	private final String name;
	private final long id;

	private PbCharsetFlag(final String name, final long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<PbCharsetFlag> fromString(final String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<PbCharsetFlag> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

	public static ImmutableSet<PbCharsetFlag> normalize(final Iterable<PbCharsetFlag> values) {
		PbArguments.checkNotNull(values, "values");

		// Merges duplicates into an immutable enum set that iterates in declaration order, so
		// INSERT_BYTE_ORDER_MARK, ABORT_ON_INVALID_CHARACTER, INSERT_BYTE_ORDER_MARK becomes
		// ABORT_ON_INVALID_CHARACTER then INSERT_BYTE_ORDER_MARK.
		return Sets.immutableEnumSet(values);
	}
}
