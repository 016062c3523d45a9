/*
 * Enumerates the mixer flags, each pairing the string name that toString returns and fromString
 * hands to PbIdEnums with a numeric id that PbIdEnumSets.id derives from the given bit index, 0 to
 * 3 here with no repeat. normalize turns any iterable of flags into an immutable enum set.
 */
package de.galberex.xzwo.rec.mixer;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecMixerFlag implements PbIdEnum {
	PRIMARY_AUDIO("REC_MIXER_FLAG_PRIMARY_AUDIO", 0),
	PRIMARY_AUDIO_EVENT("REC_MIXER_FLAG_PRIMARY_AUDIO_EVENT", 1),
	SECONDARY_AUDIO("REC_MIXER_FLAG_SECONDARY_AUDIO", 2),
	SECONDARY_AUDIO_EVENT("REC_MIXER_FLAG_SECONDARY_AUDIO_EVENT", 3),
	;
	
	private final String name;
	private final long id;

	private RecMixerFlag(final String name, final int bit) {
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
	
	public static PbOptional<RecMixerFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<RecMixerFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	/**
	 * Guava's enum set drops duplicates and iterates in declaration order, so [SECONDARY_AUDIO,
	 * PRIMARY_AUDIO, SECONDARY_AUDIO] becomes {PRIMARY_AUDIO, SECONDARY_AUDIO}; a null iterable is
	 * rejected by checkNotNull first.
	 */
	public static ImmutableSet<RecMixerFlag> normalize(final Iterable<RecMixerFlag> values) {
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}
}
