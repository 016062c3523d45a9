/*
 * Lists the result formats a message-history request can ask for, each paired with the text used
 * in its toString and getName. Text is turned back into a constant through the shared Enums
 * helper, and each constant maps one to one onto the monitor's result format.
 */
package de.galberex.anfe.rest.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public enum MessageHistoryMessageFormat {
    PCAP("pcap"),
    TEXT_FLOW("textFlow"),
    TEXT_MESSAGES("textMessages"),
    /**
     * Unlike the other constants, this text is uppercase.
     */
    HTML("HTML"),
    DETAILS("details");

    private final String name;

    MessageHistoryMessageFormat(final String name) {

        this.name = name;
    }

    @Override
    public String toString() {

        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Both overloads pass the input and all constants to Enums.fromString and return its optional
     * result.
     */
    public static PbOptional<MessageHistoryMessageFormat> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<MessageHistoryMessageFormat> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    public AnmMonitorMessageHistoryResultFormat toAnmMonitorMessageHistoryResultFormat() {
        switch(this) {
            case HTML:
                return AnmMonitorMessageHistoryResultFormat.HTML;

            case PCAP:
                return AnmMonitorMessageHistoryResultFormat.PCAP;

            case TEXT_FLOW:
                return AnmMonitorMessageHistoryResultFormat.TEXT_FLOW;

            case TEXT_MESSAGES:
                return AnmMonitorMessageHistoryResultFormat.TEXT_MESSAGES;

            case DETAILS:
                return AnmMonitorMessageHistoryResultFormat.DETAILS;

            default:
                // Reached only by a constant added without its own case; every current constant
                // returns above.
                throw new UnimplementedEnumError(this);
        }

    }
}
