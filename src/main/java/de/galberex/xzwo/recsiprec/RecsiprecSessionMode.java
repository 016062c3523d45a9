/*
 * Lists the session recording modes `MIX`, `SEND` and `RECEIVE`, each carrying a prefixed external
 * name returned by `toString`. `fromString` parses a plain or optional string through
 * `Enums.fromString`, and `normalize` builds an immutable enum set in declaration order.
 */
package de.galberex.xzwo.recsiprec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Recording stack session recording mode.
 * 
 */
public enum RecsiprecSessionMode {
	
	MIX("RECSIPREC_SESSION_MODE_MIX"),
	SEND("RECSIPREC_SESSION_MODE_SEND"),
	RECEIVE("RECSIPREC_SESSION_MODE_RECEIVE");
	
	private final String name;
	
	private RecsiprecSessionMode(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Returns the prefixed name, for example `RECSIPREC_SESSION_MODE_SEND` for `SEND`.
		return name;
	}
	
	public static PbOptional<RecsiprecSessionMode> fromString(String value) {
		return Enums.fromString(value, RecsiprecSessionMode.values());
	}
	
	public static PbOptional<RecsiprecSessionMode> fromString(PbOptional<String> value) {
		return Enums.fromString(value, RecsiprecSessionMode.values());
	}
	
	/**
	 * Input such as `RECEIVE`, `MIX`, `RECEIVE` yields the set `MIX`, `RECEIVE`.
	 */
	public static ImmutableSet<RecsiprecSessionMode> normalize(Iterable<RecsiprecSessionMode> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
