/*
 * Lists three call priorities, each carrying a lowercase name returned by both toString and
 * getName. fromString hands the lookup to Enums.fromString over all constants; the overload takes
 * an already optional input. toXzwo maps each constant to the AnmMonitorPriority of the same name,
 * and fromXzwo maps back, turning an absent input into an empty result.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;

public enum AnfeIpcxCallHistoryCallPriority {
    NORMAL("normal"), //
    URGENT("urgent"), //
    EMERGENCY("emergency"), //
    ;

    private final String name;

    private AnfeIpcxCallHistoryCallPriority( //
            final String name //
    ) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<AnfeIpcxCallHistoryCallPriority> fromString( //
            final String value //
    ) {
        return Enums.fromString(value, AnfeIpcxCallHistoryCallPriority.values());
    }

    public static PbOptional<AnfeIpcxCallHistoryCallPriority> fromString( //
            final PbOptional<String> value //
    ) {
        return Enums.fromString(value, AnfeIpcxCallHistoryCallPriority.values());
    }

    public AnmMonitorPriority toXzwo() {
        switch (this) {
            case EMERGENCY:
                return AnmMonitorPriority.EMERGENCY;
            case NORMAL:
                return AnmMonitorPriority.NORMAL;
            case URGENT:
                return AnmMonitorPriority.URGENT;
            default:
                // This branch is not reached with the three constants above. A new constant added
                // without a case here throws UnimplementedEnumError at runtime.
                throw new UnimplementedEnumError(this);
        }
    }

    public static PbOptional<AnfeIpcxCallHistoryCallPriority> fromXzwo( //
            final PbOptional<AnmMonitorPriority> priority //
    ) {
        PbArguments.checkNotNull(priority, "priority");
        // An empty optional gives an empty result, while a null optional is already rejected by
        // checkNotNull above.
        if (!priority.isPresent()) {
            return PbOptional.empty();
        }
        switch (priority.get()) {
            case EMERGENCY:
                return PbOptional.of(EMERGENCY);
            case NORMAL:
                return PbOptional.of(NORMAL);
            case URGENT:
                return PbOptional.of(URGENT);
            default:
                // An AnmMonitorPriority value with no case here throws instead of returning empty.
                throw new UnimplementedEnumError(priority.get());
        }
    }
}
