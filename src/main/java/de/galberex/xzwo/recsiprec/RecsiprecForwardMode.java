/*
 * Lists the session forwarding modes of a recording stack: four `MIX_` variants and three
 * `SESSION_` variants, each with a prefixed external name. `toString` returns that name,
 * `fromString` maps a plain or optional string back through `Enums.fromString`, and `normalize`
 * produces an immutable enum set.
 */
package de.galberex.xzwo.recsiprec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Recording stack session forwarding mode.
 * 
 */
public enum RecsiprecForwardMode {
	
	MIX_SEND("RECSIPREC_FORWARD_MODE_MIX_SEND"),
	MIX_RECEIVE("RECSIPREC_FORWARD_MODE_MIX_RECEIVE"),
	MIX_MASTER("RECSIPREC_FORWARD_MODE_MIX_MASTER"),
	MIX_SLAVE("RECSIPREC_FORWARD_MODE_MIX_SLAVE"),
	SESSION_BOTH("RECSIPREC_FORWARD_MODE_SESSION_BOTH"),
	SESSION_MASTER("RECSIPREC_FORWARD_MODE_SESSION_MASTER"),
	SESSION_SLAVE("RECSIPREC_FORWARD_MODE_SESSION_SLAVE");
	
	private final String name;
	
	private RecsiprecForwardMode(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Returns the external name, such as `RECSIPREC_FORWARD_MODE_SESSION_BOTH`, which differs
		// from the result of `name()`.
		return name;
	}
	
	/**
	 * Delegates to `Enums.fromString` with all seven constants as candidates.
	 */
	public static PbOptional<RecsiprecForwardMode> fromString(String value) {
		return Enums.fromString(value, RecsiprecForwardMode.values());
	}
	
	public static PbOptional<RecsiprecForwardMode> fromString(PbOptional<String> value) {
		return Enums.fromString(value, RecsiprecForwardMode.values());
	}
	
	/**
	 * Duplicates are dropped and iteration follows declaration order, from `MIX_SEND` through
	 * `SESSION_SLAVE`.
	 */
	public static ImmutableSet<RecsiprecForwardMode> normalize(Iterable<RecsiprecForwardMode> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
