package de.galberex.anfe.community;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

/**
 * OK or SUS_INVALID; a bundle becomes SUS_INVALID when any of its records is.
 */
public enum ProductUpdateRecordStatus {

    OK("OK"),
    SUS_INVALID("SUS_INVALID");

    private final String name;

    private ProductUpdateRecordStatus(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches names ignoring case and returns empty for unknown text; a null string throws.
     */
    public static Optional<ProductUpdateRecordStatus> fromString(final String value) {
        Arguments.checkNotNull(value, "value");
        for (final ProductUpdateRecordStatus enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return Optional.of(enumValue);
            }
        }
        return Optional.empty();
    }

    /**
     * An empty optional gives an empty result instead of throwing.
     */
    public static Optional<ProductUpdateRecordStatus> fromString(final Optional<String> value) {
        Arguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return Optional.empty();
    }

}
