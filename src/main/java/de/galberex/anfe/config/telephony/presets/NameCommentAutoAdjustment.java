/*
 * Names the ways a name and comment can be adjusted automatically, each carrying the text that
 * toString returns and fromString matches against.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum NameCommentAutoAdjustment {
    NONE("NONE"),
    AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT("AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT"),
    /**
     * Its text differs from the constant name, so fromString accepts only the longer text for this
     * constant, while valueOf expects the constant name.
     */
    AUTOINCREMENT_AND_BASED_ON_TENANT_FQDN_PART("AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT_WITH_TENANT_FQDN_PART");

    private final String name;

    private NameCommentAutoAdjustment(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static PbOptional<NameCommentAutoAdjustment> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");

        // Linear case-insensitive match on the toString text; for example "none" returns NONE and
        // an unknown string returns empty, while a null value is rejected by checkNotNull.
        for (final NameCommentAutoAdjustment enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }

        return PbOptional.empty();
    }

    public static PbOptional<NameCommentAutoAdjustment> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");

        // An empty optional gives empty without calling the string overload.
        if (value.isPresent()) {
            return fromString(value.get());
        }

        return PbOptional.empty();
    }
}
