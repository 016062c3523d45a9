package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.base.Arguments;
import de.galberex.base.Enums;
import de.galberex.base.Optional;

public enum TelephonyRewriteSegmentType {
    LITERAL_TEXT("literalText"),
    CAPTURE_FROM_MATCH("captureFromMatch"),
    ADVANCED("advanced");

    private final String name;

    TelephonyRewriteSegmentType(final String name) {

        Arguments.checkNotNull(name, "name");

        this.name = name;
    }

    public String getName() { return name; }

    public static Optional<TelephonyRewriteSegmentType> fromString(final String value) {
        return Enums.fromString(value, TelephonyRewriteSegmentType.values());
    }

    public static Optional<TelephonyRewriteSegmentType> fromString(final Optional<String> value) {
        return Enums.fromString(value, TelephonyRewriteSegmentType.values());
    }
}
