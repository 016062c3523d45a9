/*
 * Defines the two outgoing-manipulation auto-adjustment modes and turns text back into a mode.
 * Unlike the PbIdEnum enums here, it has no numeric id and matches names in its own loop.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum OutgoingManipulationsAutoAdjustment {

    NONE("NONE"), BASED_ON_REGION("BASED_ON_REGION");

    private final String name;

    private OutgoingManipulationsAutoAdjustment(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<OutgoingManipulationsAutoAdjustment> fromString(final String value) {
        // A null string fails this check, while a string that matches no constant gives an empty
        // optional.
        PbArguments.checkNotNull(value, "value");

        for (final OutgoingManipulationsAutoAdjustment enumValue : values()) {
            // The match ignores case, so "based_on_region" gives BASED_ON_REGION.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    public static PbOptional<OutgoingManipulationsAutoAdjustment> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        // An absent optional returns empty at once, so the string overload and its null check are
        // never reached.
        if (value.isPresent()) {
            return fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }
}
