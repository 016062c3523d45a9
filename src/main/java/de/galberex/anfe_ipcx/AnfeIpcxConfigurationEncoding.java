/*
 * Defines two configuration encodings, each with a text name. toString returns that name, and
 * fromString matches it ignoring case. A failed match gives an empty optional, and STANDARD is the
 * default.
 */
package de.galberex.anfe_ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxConfigurationEncoding {
    STANDARD("STANDARD"),
    LEGACY("LEGACY");

    public static AnfeIpcxConfigurationEncoding getDefault() {
        return STANDARD;
    }

    private AnfeIpcxConfigurationEncoding(final String name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Scans the constants in declaration order and returns the first match. For example, "legacy"
     * and "Legacy" both yield LEGACY, while "other" yields empty.
     */
    public static PbOptional<AnfeIpcxConfigurationEncoding> fromString(final String value) {
        PbArguments.checkNotNull(value, "value");
        for (final AnfeIpcxConfigurationEncoding enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    /**
     * An absent input gives an empty result without scanning the constants.
     */
    public static PbOptional<AnfeIpcxConfigurationEncoding> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }

    private final String name;
}
