/*
 * Lists the states a connector port can be in and converts them to and from text. Each constant
 * carries its own string form, which toString returns and which the fromString variants match
 * through the shared enum helper. The plain variants return an optional, and the OrFail variants
 * report an unreadable string as a status-invalid exception.
 */
package de.galberex.web_server;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum WebServerConnectorPortStatus {
    //
    // Values
    //

    CLOSING("CLOSING"),
    CLOSED("CLOSED"),
    OPENING("OPENING"),
    OPEN("OPEN");

    //
    // Access
    //

    @Override
    public String toString() {
        // Returns the string given to the constructor, which is what the fromString variants match
        // against.
        return name;
    }

    public static PbOptional<WebServerConnectorPortStatus> fromString(String valueStr) {
        return Enums.fromString(valueStr, values());
    }

    public static PbOptional<WebServerConnectorPortStatus> fromString(PbOptional<String> valueStr) {
        return Enums.fromString(valueStr, values());
    }

    public static WebServerConnectorPortStatus fromStringOrFail(String valueStr)
            throws WebServerConnectorStatusInvalidException
    {
        // The exception constructor is passed as a factory, so the helper decides when to build
        // and throw it.
        return Enums.fromStringOrFail(valueStr, values(), WebServerConnectorStatusInvalidException::new);
    }

    public static PbOptional<WebServerConnectorPortStatus> fromStringOrFail(PbOptional<String> valueStr)
            throws WebServerConnectorStatusInvalidException
    {
        return Enums.fromStringOrFail(valueStr, values(), WebServerConnectorStatusInvalidException::new);
    }

    //
    // Implementation
    //

    WebServerConnectorPortStatus(String name) {
        this.name = name;
    }

    /**
     * Holds the text form used for both output and parsing, so each constant's name must stay
     * distinct.
     */
    private final String name;
}
