/*
 * Enumerates the kinds of newline, each with a display name and an id that is a distinct power of
 * two, so any set of flags maps to a unique bitwise OR of its ids. For example, LF plus CRLF gives
 * 5.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public enum PbNlfFlag implements PbIdEnum {
	LF("PB_NLF_FLAG_LF", 1),
	CR("PB_NLF_FLAG_CR", 2),
	CRLF("PB_NLF_FLAG_CRLF", 4),
	NEL("PB_NLF_FLAG_NEL", 8),
	VT("PB_NLF_FLAG_VT", 16),
	FF("PB_NLF_FLAG_FF", 32),
	LS("PB_NLF_FLAG_LS", 64),
	PS("PB_NLF_FLAG_PS", 128);

	private final String name;
	private final long id;

	PbNlfFlag(String name, long id) {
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

	public static PbOptional<PbNlfFlag> fromString(String value) {
		return PbIdEnums.fromString(value, PbNlfFlag.values());
	}

	public static PbOptional<PbNlfFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, PbNlfFlag.values());
	}

	/**
	 * Guava's immutableEnumSet removes duplicates and iterates in declaration order, so the same
	 * flags given in any order normalize to equal sets.
	 */
	public static ImmutableSet<PbNlfFlag> normalize(Iterable<PbNlfFlag> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
