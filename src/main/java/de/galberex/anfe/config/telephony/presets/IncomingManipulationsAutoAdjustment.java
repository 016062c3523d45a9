package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * How the incoming manipulations are adjusted: not at all, or from the region selected on the
 * region page; the name strings are the stored form.
 */
public enum IncomingManipulationsAutoAdjustment {

    /**
     * The stored form is this string. Changing it turns older stored values into an empty result
     * from fromString.
     */
    NONE("NONE"),
    BASED_ON_REGION("BASED_ON_REGION");

    private final String name;

    private IncomingManipulationsAutoAdjustment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Matching ignores case; an unknown string gives an empty result rather than an exception,
     * while null is rejected.
     */
    public static PbOptional<IncomingManipulationsAutoAdjustment> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (IncomingManipulationsAutoAdjustment enumValue : IncomingManipulationsAutoAdjustment.values()) {
            // Ignores case, so "based_on_region" matches BASED_ON_REGION. Any other string ends in
            // the empty result below.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static PbOptional<IncomingManipulationsAutoAdjustment> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return IncomingManipulationsAutoAdjustment.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
