package de.galberex.xzwo.media.pump;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Presets for the audio handling of a media pump flow: STANDARD transcodes as the flow options say, COMPATIBLE prefers the settings most peers accept.
 */
public enum MediaPumpFlowAudioDefaults implements PbIdEnum {
	STANDARD("MEDIA_PUMP_FLOW_AUDIO_DEFAULTS_STANDARD", 0),
	COMPATIBLE("MEDIA_PUMP_FLOW_AUDIO_DEFAULTS_COMPATIBLE", 1);

	private final String name;
	private final long id;

	/**
	 * The id is the numeric code and name the text form; toString returns name, not the constant's
	 * Java name.
	 */
	private MediaPumpFlowAudioDefaults(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	public long id() {
		return id;
	}

	/**
	 * Both fromString overloads delegate to PbIdEnums over values(), so a constant added here
	 * becomes parseable without further changes.
	 */
	public static PbOptional<MediaPumpFlowAudioDefaults> fromString(final String txt) {
		return PbIdEnums.fromString(txt, values());
	}

	public static PbOptional<MediaPumpFlowAudioDefaults> fromString(PbOptional<String> text) {
		return PbIdEnums.fromString(text, values());
	}

	/**
	 * Duplicates collapse and the result iterates in declaration order.
	 */
	public static ImmutableSet<MediaPumpFlowAudioDefaults> normalize(final Iterable<MediaPumpFlowAudioDefaults> values) {
		PbArguments.checkNotNull(values, "values");

		// An empty iterable yields an empty set rather than failing; only a null iterable is
		// rejected.
		return Sets.immutableEnumSet(values);
	}
}
