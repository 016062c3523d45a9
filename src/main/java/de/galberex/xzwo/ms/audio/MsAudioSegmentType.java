package de.galberex.xzwo.ms.audio;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * types of audio segments
 * </p>
 *
 */
public enum MsAudioSegmentType implements PbIdEnum {
    /**
     * <p>
     * silence
     * </p>
     */
    SILENCE("MS_AUDIO_SEGMENT_TYPE_SILENCE", 0),
    /**
     * <p>
     * noise
     * </p>
     */
    NOISE("MS_AUDIO_SEGMENT_TYPE_NOISE", 1),
    /**
     * <p>
     * single tone
     * </p>
     */
    SINGLE_TONE("MS_AUDIO_SEGMENT_TYPE_SINGLE_TONE", 2),
    /**
     * <p>
     * dual tone
     * </p>
     */
    DUAL_TONE("MS_AUDIO_SEGMENT_TYPE_DUAL_TONE", 3);


    /**
     * Text that toString() returns, and presumably what fromString() matches; it differs from the
     * constant name.
     */
    private final String name;

    /**
     * Numeric ID reported through id(); each constant's ID must stay unique and fixed because it
     * identifies the type.
     */
    private final long id;


    /**
     * <p>
     * creates new instance
     * </p>
     *
     * @param name
     *            name
     * @param id
     *            ID
     */
    private MsAudioSegmentType(final String name, final long id) {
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
     * converts string to audio segment type
     * </p>
     *
     * @param input
     *            string
     *
     * @return audio segment type; empty if {@code input} is invalid string
     */
    public static PbOptional<MsAudioSegmentType> fromString(final String input) {
        // Matching is done by PbIdEnums over all constants, so adding a constant makes it
        // parseable without further code.
        return PbIdEnums.fromString(input, values());
    }


    /**
     * <p>
     * converts string to audio segment type
     * </p>
     *
     * @param input
     *            string
     *
     * @return audio segment type; empty if {@code input} is invalid string
     */
    public static PbOptional<MsAudioSegmentType> fromString(final PbOptional<String> input) {
        // Overload for an optional input, handed to the same PbIdEnums helper over all constants.
        return PbIdEnums.fromString(input, values());
    }
}
