/*
 * Lists the known default sets for stack configuration; the only value is `STANDARD`, whose
 * external string name is held in `name`. `fromString` maps a string or an optional string back to
 * a constant through `Enums.fromString`.
 */
package de.galberex.xzwo.recsiprec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Known defaults for stack configuration.
 * 
 */
public enum RecsiprecDefaults {
	
	STANDARD("RECSIPREC_DEFAULTS_STANDARD");
	
	private final String name;
	
	private RecsiprecDefaults(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Returns the prefixed external name, not the constant name, which is the form that
		// `fromString` is given.
		return name;
	}
	
	public static PbOptional<RecsiprecDefaults> fromString(String value) {
		return Enums.fromString(value, RecsiprecDefaults.values());
	}
	
	public static PbOptional<RecsiprecDefaults> fromString(PbOptional<String> value) {
		return Enums.fromString(value, RecsiprecDefaults.values());
	}
	
	/**
	 * `Sets.immutableEnumSet` drops duplicates and iterates in declaration order, so equal input
	 * collections give equal sets.
	 */
	public static ImmutableSet<RecsiprecDefaults> normalize(Iterable<RecsiprecDefaults> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
