/*
 * Lists the two statuses a product update record can have, each printed as its constant name.
 * fromString matches a string against those names ignoring case and returns an empty optional when
 * none matches; the optional overload passes a present value through and maps an absent one to
 * empty.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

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

    public static PbOptional<ProductUpdateRecordStatus> fromString(final String value) {
        // A null argument is rejected by the check rather than treated as no match.
        PbArguments.checkNotNull(value, "value");
        for (final ProductUpdateRecordStatus enumValue : values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return PbOptional.of(enumValue);
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<ProductUpdateRecordStatus> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        if (value.isPresent()) {
            return fromString(value.get());
        }
        return PbOptional.empty();
    }

}
