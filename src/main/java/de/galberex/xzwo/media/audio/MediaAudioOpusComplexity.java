package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Contains the {@link MediaAudioOpusComplexity} definition.
 */
public enum MediaAudioOpusComplexity {

    /**
     * Complexity is zero.
     */
    ZERO(0),

    /**
     * Complexity is one.
     */
    ONE(1),

    /**
     * Complexity is two.
     */
    TWO(2),

    /**
     * Complexity is three.
     */
    THREE(3),

    /**
     * Complexity is four.
     */
    FOUR(4),

    /**
     * Complexity is five.
     */
    FIVE(5),

    /**
     * Complexity is six.
     */
    SIX(6),

    /**
     * Complexity is seven.
     */
    SEVEN(7),

    /**
     * Complexity is eight.
     */
    EIGHT(8),

    /**
     * Complexity is nine.
     */
    NINE(9),

    /**
     * Complexity is ten.
     */
    TEN(10);

    /**
     * The value is the int written to the store. It is kept separate from ordinal() so the stored
     * form does not depend on declaration order.
     */
    private final int value;

    private MediaAudioOpusComplexity(int value) {
        this.value = value;
    }

    /**
     * <p>
     * Returns the value.
     * </p>
     * 
     * @return the value
     */
    public int intValue() {
        return this.value;
    }

    /**
     * <p>
     * Tries to resolve an enum constant from the given value.
     * </p>
     * 
     * @param value
     *            the value to search for
     * @return resolved enum constant or an empty result if can not be resolved
     */
    public static PbOptional<MediaAudioOpusComplexity> fromInt(int value) {
        // Any int outside 0 to 10 resolves to empty. MediaAudioOpus relies on this for -1, which
        // marks an explicitly empty complexity.
        for (MediaAudioOpusComplexity complexity : MediaAudioOpusComplexity.values()) {
            if (complexity.intValue() == value) {
                return PbOptional.of(complexity);
            }
        }
        return PbOptional.empty();
    }

    /**
     * <p>
     * Tries to resolve an enum constant from the given value.
     * </p>
     * 
     * @param value
     *            the optional value to search for, not <code>null</code>
     * @return resolved enum constant or an empty result if can not be resolved or the value is empty
     */
    public static PbOptional<MediaAudioOpusComplexity> fromInt(PbOptional<Integer> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromInt(value.get().intValue());
        }
        return PbOptional.empty();
    }
}
