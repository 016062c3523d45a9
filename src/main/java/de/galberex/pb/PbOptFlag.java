/*
 * Per-option flags that PbOptSeq reads. ARGUMENT makes an option take a value, IGNORE consumes it
 * without returning it, ONCE forbids repeats, and NO_ABBREV forbids prefix matches. Each constant
 * carries a printable name and an id derived from its bit index, and fromString resolves names
 * through PbIdEnums.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

public enum PbOptFlag implements PbIdEnum {
	ARGUMENT("PB_OPT_FLAG_ARGUMENT", 0),
	IGNORE("PB_OPT_FLAG_IGNORE", 1),
	ONCE("PB_OPT_FLAG_ONCE", 2),
	NO_ABBREV("PB_OPT_FLAG_NO_ABBREV", 3),
	;

	public static PbOptional<PbOptFlag> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<PbOptFlag> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Guava's immutable enum set drops duplicates and iterates in declaration order, so equal flag
	 * collections normalize to equal sets.
	 */
	public static ImmutableSet<PbOptFlag> normalize(Iterable<PbOptFlag> values) {
		checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

	private final String name;
	private final long id;

	private PbOptFlag(String name, int bit) {
		this.name = name;
		// The bit index runs from 0 to 3 and is turned into the id by PbIdEnumSets.id.
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}
}
