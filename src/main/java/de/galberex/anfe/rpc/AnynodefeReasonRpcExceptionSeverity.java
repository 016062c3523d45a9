/*
 * Lists the severities that an error with a reason can carry. toString serializes each one to its
 * own name, and fromString parses it back through Enums.fromString.
 */
package de.galberex.anfe.rpc;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeReasonRpcExceptionSeverity {
    /**
     * An info severity
     */
    INFO("INFO"),
    /**
     * A warning severity
     */
    WARNING("WARNING"),

    /**
     * An error severity
     */
    ERROR("ERROR");

    private final String name;

    AnynodefeReasonRpcExceptionSeverity(String name) {
        this.name = name;
    }

    /**
     * Returns the stored string, which is the text written into and read from the payload.
     */
    public String toString() {
        return name;
    }

    public static PbOptional<AnynodefeReasonRpcExceptionSeverity> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnynodefeReasonRpcExceptionSeverity> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * Copies the given severities into an immutable enum set, dropping duplicates.
     */
    public static ImmutableSet<AnynodefeReasonRpcExceptionSeverity> normalize(Iterable<AnynodefeReasonRpcExceptionSeverity> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
