package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * How the Deutsche Telekom node basis selection is adjusted: not at all, or depending on whether a
 * selectable node exists; the name strings are the stored form.
 */
public enum DeutscheTelekomNodeBasisSelectionAutoAdjustment {

    /**
     * The string, not the constant name, is the stored form. Keep it unchanged so that stored
     * adjustments still restore.
     */
    NONE("NONE"),
    BASED_ON_NODE_EXISTENCE("BASED_ON_NODE_EXISTENCE");

    private final String name;

    private DeutscheTelekomNodeBasisSelectionAutoAdjustment(String name) {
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
    public static PbOptional<DeutscheTelekomNodeBasisSelectionAutoAdjustment> fromString(String value) {
        PbArguments.checkNotNull(value, "value");

        for (DeutscheTelekomNodeBasisSelectionAutoAdjustment enumValue : DeutscheTelekomNodeBasisSelectionAutoAdjustment.values()) {
            // Compared without regard to case, so "Based_On_Node_Existence" gives
            // BASED_ON_NODE_EXISTENCE. Surrounding spaces are not trimmed, so " NONE" gives an
            // empty result.
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static PbOptional<DeutscheTelekomNodeBasisSelectionAutoAdjustment> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return DeutscheTelekomNodeBasisSelectionAutoAdjustment.fromString(value.get());
        }

        return PbOptional.empty();
    }
}
