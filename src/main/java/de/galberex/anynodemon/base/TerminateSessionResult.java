package de.galberex.anynodemon.base;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration specifies the different responses to the termination request of an existing anynodemon connection.
 */
public enum TerminateSessionResult {

    /**
     * Success.
     */
    SUCCESS("success"),

    /**
     * Invalid session identifier.
     */
    INVALID_IDENTIFIER("invalidIdentifier"),

    /**
     * The connection has already been disconnected.
     */
    DISCONNECTED("disconnected");

    /**
     * Name.
     */
    private final String name;

    /**
     * The constructor.
     *
     * @param name Name
     */
    private TerminateSessionResult(final String name) {
        // The name, not the constant identifier, is the text form used by toString and fromString.
        this.name = name;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns convenient name.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str String to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<TerminateSessionResult> fromString(final String str) {
        // An unknown response text yields an empty optional instead of throwing.
        return Enums.fromString(str, TerminateSessionResult.values());
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str Optional string to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<TerminateSessionResult> fromString(final PbOptional<String> str) {
        // Same lookup as the plain string form, applied to an optional input.
        return Enums.fromString(str, TerminateSessionResult.values());
    }
}
