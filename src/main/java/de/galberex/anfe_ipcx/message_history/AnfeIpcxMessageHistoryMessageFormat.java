/*
 * Lists the output formats a message-history query can ask for and maps each one onto the matching
 * monitor result format. Each constant carries the string that toString returns.
 * AnfeIpcxQueryMessageHistoryRequestData writes that string when storing and parses it back
 * through fromString when restoring, so changing a string changes the stored value.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryResultFormat;

public enum AnfeIpcxMessageHistoryMessageFormat {

    PCAP("pcap"),
    TEXT_FLOW("textFlow"),
    TEXT_MESSAGES("textMessages"),
    /**
     * Unlike the other constants, its string is upper case, and that exact string is what gets
     * stored.
     */
    HTML("HTML"),
    DETAILS("details");

    private final String name;

    AnfeIpcxMessageHistoryMessageFormat(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<AnfeIpcxMessageHistoryMessageFormat> fromString(final String value) {
        return Enums.fromString(value, AnfeIpcxMessageHistoryMessageFormat.values());
    }

    public static PbOptional<AnfeIpcxMessageHistoryMessageFormat> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnfeIpcxMessageHistoryMessageFormat.values());
    }

    public AnmMonitorMessageHistoryResultFormat toAnmMonitorMessageHistoryResultFormat() {
        switch (this) {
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

        // Reached only if a constant is added without its own case above.
        default:
            throw new UnimplementedEnumError(this);
        }
    }
}
