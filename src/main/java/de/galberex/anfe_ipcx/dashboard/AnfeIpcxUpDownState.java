/*
 * Models a two-valued up/down state, each constant pairing a display name with a numeric id
 * exposed through PbIdEnum. Conversion from the xzwo network interface status maps DOWN and UP one
 * to one, and the optional overload carries an absent input through as empty. Text parsing is
 * delegated to PbIdEnums, which receives every constant.
 */
package de.galberex.anfe_ipcx.dashboard;

import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

public enum AnfeIpcxUpDownState implements PbIdEnum {

    /**
     * The ids 0 and 1 are fixed per constant and are what id() returns, so changing them changes
     * what every id-based caller sees.
     */
    DOWN("DOWN", 0),
    UP("UP", 1);

    private final String name;
    private final long id;

    private AnfeIpcxUpDownState(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxUpDownState> fromXzwo(PbOptional<InNwInterfaceStatus> xzwoState) {
        PbArguments.checkNotNull(xzwoState, "xzwoState");
        if (xzwoState.isPresent()) {
            // A present status goes through the non-optional overload, so an unlisted status
            // throws here too rather than yielding empty.
            return PbOptional.of(fromXzwo(xzwoState.get()));
        }
        return PbOptional.empty();
    }

    public static AnfeIpcxUpDownState fromXzwo(InNwInterfaceStatus xzwoState) {
        PbArguments.checkNotNull(xzwoState, "xzwoState");
        switch (xzwoState) {
            case DOWN:
                return AnfeIpcxUpDownState.DOWN;
            case UP:
                return AnfeIpcxUpDownState.UP;
            // Any status other than DOWN and UP lands here and raises UnimplementedEnumError
            // instead of picking a state.
            default:
                throw new UnimplementedEnumError(xzwoState);
        }
    }

    public static PbOptional<AnfeIpcxUpDownState> fromString(String string) {
        return PbIdEnums.fromString(string, values());
    }

    public static PbOptional<AnfeIpcxUpDownState> fromString(PbOptional<String> string) {
        return PbIdEnums.fromString(string, values());
    }
}
