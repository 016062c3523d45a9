/*
 * Enumerates recording-file flags, an error switch, output formats, session state and media kinds,
 * each pairing the string name that toString returns and fromString passes to PbIdEnums with an id
 * PbIdEnumSets.id derives from its bit index 0 to 7. Unlike the mixer flags, normalize adds the
 * AUDIO flag implied by WAV or G711, and it returns an insertion-ordered set rather than one in
 * declaration order.
 */
package de.galberex.xzwo.recfile;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecFileFlag implements PbIdEnum {
	IGNORE_ERRORS("RECFILE_FLAG_IGNORE_ERRORS", 0),
	
	XZREC("RECFILE_FLAG_FORMAT_XZREC", 1),
	WAV("RECFILE_FLAG_FORMAT_WAV", 2),
	G711("RECFILE_FLAG_FORMAT_G711", 3),
	TEL_SESSION_STATE("RECFILE_FLAG_TEL_SESSION_STATE", 4),
	
	AUDIO("RECFILE_FLAG_MEDIA_AUDIO", 5),
	AUDIO_EVENT("RECFILE_FLAG_MEDIA_AUDIO_EVENT", 6),
	FAX("RECFILE_FLAG_MEDIA_FAX", 7),
	;
	
	private final String name;
	private final long id;

	private RecFileFlag(final String name, final int bit) {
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
	
	public static PbOptional<RecFileFlag> fromString(final String value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static PbOptional<RecFileFlag> fromString(final PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
	
	public static ImmutableSet<RecFileFlag> normalize(final Iterable<RecFileFlag> values) {
		PbArguments.checkNotNull(values, "values");
		final ImmutableSet.Builder<RecFileFlag> setBuilder = ImmutableSet.builder();
		// Example: [G711, FAX] yields {AUDIO, G711, FAX}; AUDIO lands just before the first WAV or
		// G711 unless it came earlier, later repeats are dropped by the builder, and XZREC implies
		// nothing.
		for(final RecFileFlag value : values) {
			// Audio-only formats imply the audio media flag.
			if(value == WAV || value == G711) {
				setBuilder.add(AUDIO);
			}
			setBuilder.add(value);
		}
		return setBuilder.build();
	}
}
