/*
 * Names the possible recording destinations, each carrying a prefixed external string that
 * `toString` returns. `fromString` turns a plain or optional string back into a constant through
 * `Enums.fromString`, and `normalize` builds an immutable enum set.
 */
package de.galberex.xzwo.recsiprec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Recording destination.
 * 
 */
public enum RecsiprecDestination {
	
	TELSIP("RECSIPREC_DESTINATION_TELSIP"),
	SIPBN_ADDRESS("RECSIPREC_DESTINATION_SIPBN_ADDRESS"),
	TEL_ADDRESS("RECSIPREC_DESTINATION_TEL_ADDRESS");
	
	private final String name;
	
	private RecsiprecDestination(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Returns the prefixed name, for example `RECSIPREC_DESTINATION_TELSIP` for `TELSIP`.
		return name;
	}
	
	public static PbOptional<RecsiprecDestination> fromString(String value) {
		return Enums.fromString(value, RecsiprecDestination.values());
	}
	
	public static PbOptional<RecsiprecDestination> fromString(PbOptional<String> value) {
		return Enums.fromString(value, RecsiprecDestination.values());
	}
	
	/**
	 * Duplicates collapse and order follows declaration; for example, `TEL_ADDRESS`, `TELSIP`,
	 * `TELSIP` becomes `TELSIP`, `TEL_ADDRESS`.
	 */
	public static ImmutableSet<RecsiprecDestination> normalize(Iterable<RecsiprecDestination> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
