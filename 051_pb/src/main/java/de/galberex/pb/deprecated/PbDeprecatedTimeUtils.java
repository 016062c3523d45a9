/*
 * Static helpers that reject a null argument through PbArguments and otherwise hand parsing and
 * formatting to PbDateTime; the private constructor blocks instances.
 */
package de.galberex.pb.deprecated;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDateTime;
import de.galberex.pb.PbOptional;

public final class PbDeprecatedTimeUtils {

    private PbDeprecatedTimeUtils() {
    }

    public static PbOptional<PbDateTime> fromString(PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        return PbDateTime.fromString(str);
    }

    public static String toString(PbDateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        return dateTime.toString();
    }
}
