package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public enum NameCommentAutoAdjustment {
    NONE("NONE"),
    AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT("AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT"),
    /**
     * The stored string differs from the constant name: this constant is written and parsed as
     * AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT_WITH_TENANT_FQDN_PART, so valueOf on the stored
     * text would fail.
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

    /**
     * Matches case-insensitively against toString(), not the constant name, and returns empty for
     * no match; a null value fails the argument check.
     */
    public static Optional<NameCommentAutoAdjustment> fromString(final String value) {
        Arguments.checkNotNull(value, "value");

        for (final NameCommentAutoAdjustment enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }

        return Optional.empty();
    }

    /**
     * An empty Optional yields empty, which lets callers pass a store lookup straight through.
     */
    public static Optional<NameCommentAutoAdjustment> fromString(final Optional<String> value) {
        Arguments.checkNotNull(value, "value");

        if (value.isPresent()) {
            return fromString(value.get());
        }

        return Optional.empty();
    }
}
