package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusDefaults} definition.
 */
public enum MediaAudioOpusDefaults implements PbIdEnum {

    /**
     * The standard defaults.
     */
    STANDARD("MEDIA_AUDIO_OPUS_DEFAULTS_STANDARD", 0),

    /**
     * The wideband telephony defaults.
     */
    WIDEBAND_TELEPHONY("MEDIA_AUDIO_OPUS_DEFAULTS_WIDEBAND_TELEPHONY", 1),

    /**
     * The telephony defaults.
     */
    TELEPHONY("MEDIA_AUDIO_OPUS_DEFAULTS_TELEPHONY", 2);

    /**
     * This is the string written to the store; STANDARD is the preset omitted there.
     */
    private final String name;
    /**
     * A numeric id that is independent of declaration order.
     */
    private final long id;

    private MediaAudioOpusDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    /**
     * <p>
     * Tries to parse the string representation and returns the matching enum constant; if none matches, an empty result is returned.
     * </p>
     * 
     * @param value
     *            string representation of the given value, not <code>null</code>
     * @return the enum constant represented by the given value; if none matches, an empty result is returned
     */
    public static PbOptional<MediaAudioOpusDefaults> fromString(String value) {
        // Unknown strings yield an empty result, and restore then keeps STANDARD.
        return PbIdEnums.fromString(value, MediaAudioOpusDefaults.values());
    }

    /**
     * <p>
     * Tries to parse the optional string representation and returns the matching enum constant; if the value is empty or none matches, an empty result is returned.
     * </p>
     * 
     * @param value
     *            string representation of the given value, not <code>null</code>
     * @return the enum constant represented by the given value; if the value is empty or none matches, an empty result is returned
     */
    public static PbOptional<MediaAudioOpusDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, MediaAudioOpusDefaults.values());
    }
}
