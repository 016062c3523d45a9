/*
 * Names the recording flags, each with a string name returned by toString and a numeric id that
 * PbIdEnumSets.id derives from its bit position, so flags can be looked up by name and combined
 * into id-based sets.
 */
package de.galberex.xzwo.rec;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecFlag implements PbIdEnum {
	IGNORE_ERRORS("REC_FLAG_IGNORE_ERRORS", 0),
	RECEIVE("REC_FLAG_RECEIVE", 1),
	SEND("REC_FLAG_SEND", 2),
	AUDIO("REC_FLAG_AUDIO", 3),
	AUDIO_EVENT("REC_FLAG_AUDIO_EVENT", 4),
	FAX("REC_FLAG_FAX", 5),
	XZREC("REC_FLAG_XZREC", 6),
	WAV("REC_FLAG_WAV", 7),
	G711("REC_FLAG_G711", 8);

	private final String name;

	private final long id;

	private RecFlag(final String name, final int bit) {
		this.name = name;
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

	public static PbOptional<RecFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, RecFlag.values());
	}

	public static PbOptional<RecFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, RecFlag.values());
	}

	/**
	 * Returns a Guava immutable enum set, which drops duplicates and iterates in declaration
	 * order; for example, SEND, RECEIVE, SEND gives RECEIVE, SEND.
	 */
	public static ImmutableSet<RecFlag> normalize(final Iterable<RecFlag> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

}
