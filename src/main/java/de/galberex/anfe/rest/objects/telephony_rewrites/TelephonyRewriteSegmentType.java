/*
 * Lists three rewrite segment kinds, each holding a camel-case string from its constructor, and
 * offers two fromString lookups that pass all constants to Enums.fromString and return a
 * PbOptional.
 */
package de.galberex.anfe.rest.objects.telephony_rewrites;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelephonyRewriteSegmentType {
    LITERAL_TEXT("literalText"),
    CAPTURE_FROM_MATCH("captureFromMatch"),
    ADVANCED("advanced");

    private final String name;

    TelephonyRewriteSegmentType(final String name) {

        PbArguments.checkNotNull(name, "name");

        this.name = name;
    }

    /**
     * Returns the constructor string, such as "literalText", which differs from name()
     * ("LITERAL_TEXT").
     */
    public String getName() { return name; }

    public static PbOptional<TelephonyRewriteSegmentType> fromString(final String value) {
        return Enums.fromString(value, TelephonyRewriteSegmentType.values());
    }

    public static PbOptional<TelephonyRewriteSegmentType> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, TelephonyRewriteSegmentType.values());
    }
}
