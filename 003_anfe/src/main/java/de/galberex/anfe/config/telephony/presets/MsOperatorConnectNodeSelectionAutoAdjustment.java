package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * How the node selection is adjusted: not at all, or depending on whether the node exists; the
 * name strings are the stored form.
 */
public enum MsOperatorConnectNodeSelectionAutoAdjustment {

    NONE("NONE"),
    BASED_ON_NODE_EXISTENCE("BASED_ON_NODE_EXISTENCE");

    private final String name;

    private MsOperatorConnectNodeSelectionAutoAdjustment(String name) {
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
    public static Optional<MsOperatorConnectNodeSelectionAutoAdjustment> fromString(String value) {
        Arguments.checkNotNull(value, "value");

        for (MsOperatorConnectNodeSelectionAutoAdjustment enumValue : MsOperatorConnectNodeSelectionAutoAdjustment.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }

        return Optional.empty();
    }

    /**
     * Lets a Store lookup be passed straight through: an absent value gives an empty result.
     */
    public static Optional<MsOperatorConnectNodeSelectionAutoAdjustment> fromString(Optional<String> value) {
        Arguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return MsOperatorConnectNodeSelectionAutoAdjustment.fromString(value.get());
        }

        return Optional.empty();
    }
}
