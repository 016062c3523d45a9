package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Whether the Deutsche Telekom node wizard creates a new node basis or uses an existing node as
 * reference; the name strings are the stored form.
 */
public enum DeutscheTelekomNodeBasisSelection {

    /**
     * These strings are what gets stored. A renamed string leaves older stored selections
     * unmatched, and fromString then returns empty.
     */
    CREATE_NEW("CREATE_NEW"),
    USE_REFERENCE("USE_REFERENCE");

    private final String name;

    private DeutscheTelekomNodeBasisSelection(String name) {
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
    public static PbOptional<DeutscheTelekomNodeBasisSelection> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (DeutscheTelekomNodeBasisSelection enumValue : DeutscheTelekomNodeBasisSelection.values()) {
            // Case is ignored, so "use_reference" restores USE_REFERENCE. Any string that matches
            // no constant falls through to the empty result.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static PbOptional<DeutscheTelekomNodeBasisSelection> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return DeutscheTelekomNodeBasisSelection.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
