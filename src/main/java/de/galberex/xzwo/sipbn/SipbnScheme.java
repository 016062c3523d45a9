package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * The URI scheme used by a service.
 *
 */
public enum SipbnScheme {

    /**
     * The lowercase names are the text representation used by toString and matched by fromString.
     */
    SIP("sip"),

    SIPS("sips"),

    TEL("tel");

    private final String name;

    private SipbnScheme(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Returns the instance with the given {@link #toString()} representation. This method ignores the case and unknown values.
     *
     * @param value the given {@link #toString()} representation
     * @return the instance, if it could be found, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnScheme> fromString(String value) {
        // The match ignores case, so "SIP", "Sip" and "sip" all yield SIP; an unknown scheme gives
        // an empty result instead of an exception.
        PbArguments.checkNotNull(value, "value");
        for (SipbnScheme enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * Returns the instance with the given optional {@link #toString()} representation. This method ignores the case and unknown values.
     *
     * @param value the given optional {@link #toString()} representation
     * @return the instance, if it could be found, an empty {@link PbOptional} otherwise
     */
    public static PbOptional<SipbnScheme> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return value.isPresent() ? fromString(value.get()) : PbOptional.empty();
    }

}
