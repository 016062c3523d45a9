/*
 * Enumerates recording-file forward modes, each with the string name that toString returns and
 * fromString passes to PbIdEnums, and an id that PbIdEnumSets.id derives from a distinct bit index
 * from 0 to 7. normalize returns an immutable enum set that drops duplicates and orders members by
 * declaration.
 */
package de.galberex.xzwo.recfile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecFileForwardMode implements PbIdEnum {
	ALL("RECFILE_FORWARD_MODE_ALL", 0),
	SEND("RECFILE_FORWARD_MODE_SEND", 1),
	RECEIVE("RECFILE_FORWARD_MODE_RECEIVE", 2),
	MASTER("RECFILE_FORWARD_MODE_MASTER", 3),
	SLAVE("RECFILE_FORWARD_MODE_SLAVE", 4),
	/**
	 * The name of BOTH carries the SESSION_ prefix, so toString gives
	 * RECFILE_FORWARD_MODE_SESSION_BOTH rather than RECFILE_FORWARD_MODE_BOTH.
	 */
	BOTH("RECFILE_FORWARD_MODE_SESSION_BOTH", 5),
	SESSION_MASTER("RECFILE_FORWARD_MODE_SESSION_MASTER", 6),
	SESSION_SLAVE("RECFILE_FORWARD_MODE_SESSION_SLAVE", 7),
	;
	
	private final String name;
	private final long id;

	private RecFileForwardMode(final String name, final int bit) {
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}
	
	@Override
	public final String toString() {
		return this.name;
	}
	
	@Override
	public final long id() {
		return this.id;
	}
	
	public static PbOptional<RecFileForwardMode> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<RecFileForwardMode> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	/**
	 * For example [SLAVE, ALL, SLAVE] becomes {ALL, SLAVE}; no mode implies another here, and a
	 * null iterable is rejected first.
	 */
	public static ImmutableSet<RecFileForwardMode> normalize(final Iterable<RecFileForwardMode> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

}
