package de.galberex.xzwo.cdrhook;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Call results whose records a CDR hook passes on.
 * Each constant passes a bit position; the id is derived from the bit by PbIdEnumSets, so the
 * positions must stay distinct for the flags to combine as a set.
 */
public enum CdrhookFilterResultFlag implements PbIdEnum {
	/**
	 * The string, not the constant name, is what toString returns, so renaming a constant keeps
	 * its text form, while changing the string changes it.
	 */
	SUCCESS("CDRHOOK_FILTER_RESULT_FLAG_SUCCESS", 0),
	FAILURE("CDRHOOK_FILTER_RESULT_FLAG_FAILURE", 1);

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	public static PbOptional<CdrhookFilterResultFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<CdrhookFilterResultFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Returns an enum-backed immutable set, so duplicates collapse and iteration follows
	 * declaration order.
	 */
	public static ImmutableSet<CdrhookFilterResultFlag> normalize(Iterable<CdrhookFilterResultFlag> values) {
		// Guava's immutableEnumSet throws NullPointerException on a null element; an empty
		// iterable gives the empty set.
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}

	private final String name;
	private final long id;

	private CdrhookFilterResultFlag(String name, int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}
}
