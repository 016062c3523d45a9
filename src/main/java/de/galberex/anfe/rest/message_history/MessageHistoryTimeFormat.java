/*
 * Lists how message-history times are to be shown and maps each choice onto the monitor's time
 * format where one exists. Text is turned back into a constant through the shared Enums helper, as
 * in the message format enum.
 */
package de.galberex.anfe.rest.message_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorMessageHistoryTimeFormat;

public enum MessageHistoryTimeFormat {
    UTC("utc"),
    SERVER("server"),
    DIFFERENCE("difference"),
    BROWSER("browser");

    private final String name;

    MessageHistoryTimeFormat(final String name) {

        this.name = name;
    }

    @Override
    public String toString() {

        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<MessageHistoryTimeFormat> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<MessageHistoryTimeFormat> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * Returns the monitor's time format wrapped as optional. UTC, SERVER and DIFFERENCE map to
     * their namesakes, while BROWSER yields empty, so callers must handle the case with no monitor
     * format.
     */
    public PbOptional<AnmMonitorMessageHistoryTimeFormat> toAnmMonitorMessageHistoryResultFormat() {
        switch (this) {
            case DIFFERENCE:
                return PbOptional.of(AnmMonitorMessageHistoryTimeFormat.DIFFERENCE);

            case SERVER:
                return PbOptional.of(AnmMonitorMessageHistoryTimeFormat.SERVER);

            case UTC:
                return PbOptional.of(AnmMonitorMessageHistoryTimeFormat.UTC);

            // BROWSER has no monitor-side counterpart
            case BROWSER:
                return PbOptional.empty();

            default:
                // Reached only by a constant added without its own case here.
                throw new UnimplementedEnumError(this);
        }
    }
}
