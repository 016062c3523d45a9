package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusApplication} definition.
 */
public enum MediaAudioOpusApplication implements PbIdEnum {

    /**
     * The VoIP application.
     */
    VOIP("MEDIA_AUDIO_OPUS_APPLICATION_VOIP", 0),

    /**
     * The audio application.
     */
    AUDIO("MEDIA_AUDIO_OPUS_APPLICATION_AUDIO", 1),

    /**
     * The restricted low delay application.
     */
    RESTRICTED_LOW_DELAY("MEDIA_AUDIO_OPUS_APPLICATION_RESTRICTED_LOW_DELAY", 2);

    /**
     * This name is the external string form, which differs from the Java constant name. Parsing by
     * the name used in the store depends on it.
     */
    private final String name;
    /**
     * A stable numeric id that is independent of declaration order, so reordering the constants
     * does not change it.
     */
    private final long id;

    private MediaAudioOpusApplication(String name, long id) {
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
    public static PbOptional<MediaAudioOpusApplication> fromString(String value) {
        // An unknown string gives an empty result rather than an exception, which lets restore
        // skip unrecognised values.
        return PbIdEnums.fromString(value, MediaAudioOpusApplication.values());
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
    public static PbOptional<MediaAudioOpusApplication> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, MediaAudioOpusApplication.values());
    }
}
