/*
 * Defines recording stack option flags, each with a prefixed external name and a numeric id
 * exposed through `PbIdEnum`. `fromString` parses a plain or optional string into a constant
 * through `Enums.fromString`, and `normalize` reduces any iterable to an immutable enum set.
 */
package de.galberex.xzwo.recsiprec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/**
 * Recording stack configuration options.
 * 
 */
public enum RecsiprecFlags implements PbIdEnum {
	
	/**
	 * Ids are 0 and 1 in declaration order; `id()` returns them unchanged, so each id must stay
	 * distinct when a constant is added.
	 */
	IGNORE_ERRORS("RECSIPREC_FLAG_IGNORE_ERRORS", 0L),
	ACTIVE_IMMEDIATELY("RECSIPREC_FLAG_ACTIVE_IMMEDIATELY", 1L);
	
	private final String name;
	
	private final long id;
	
	private RecsiprecFlags(String name, long id) {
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
	
	public static PbOptional<RecsiprecFlags> fromString(String value) {
		return Enums.fromString(value, RecsiprecFlags.values());
	}
	
	public static PbOptional<RecsiprecFlags> fromString(PbOptional<String> value) {
		return Enums.fromString(value, RecsiprecFlags.values());
	}
	
	/**
	 * The returned set has no duplicates and iterates `IGNORE_ERRORS` before `ACTIVE_IMMEDIATELY`,
	 * regardless of input order.
	 */
	public static ImmutableSet<RecsiprecFlags> normalize(Iterable<RecsiprecFlags> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
	
}
