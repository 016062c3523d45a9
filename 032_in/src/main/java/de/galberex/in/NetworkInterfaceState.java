/*
 * States a network interface can report, with parsing from text through PbEnums and a fixed
 * ranking that puts UP first, UNKNOWN in the middle and DOWN last.
 */
package de.galberex.in;

import de.galberex.pb.PbEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnimplementedEnumError;

public enum NetworkInterfaceState {
    UP, UNKNOWN, DOWN;

    public static PbOptional<NetworkInterfaceState> fromString(final String value) {
        return PbEnums.fromString(value, NetworkInterfaceState.values());
    }

    public static PbOptional<NetworkInterfaceState> fromString(final PbOptional<String> value) {
        return PbEnums.fromString(value, NetworkInterfaceState.values());
    }

    /**
     * Returns -1 when status1 ranks nearer to UP than status2, 1 when it ranks lower and 0 when
     * both are equal, e.g. (UP, DOWN) gives -1 and (DOWN, UNKNOWN) gives 1, so an ascending sort
     * lists UP first. The default branches throw PbUnimplementedEnumError for a constant without a
     * case, and a null argument throws NullPointerException at the switch.
     */
    public static int compareStatus(final NetworkInterfaceState status1, final NetworkInterfaceState status2) {
        switch (status1) {
            case DOWN:
                switch (status2) {
                    case UP:
                        return 1;
                    case UNKNOWN:
                        return 1;
                    case DOWN:
                        return 0;
                    default:
                        throw new PbUnimplementedEnumError(status2);
                }
            case UNKNOWN:
                switch (status2) {
                    case UP:
                        return 1;
                    case DOWN:
                        return -1;
                    case UNKNOWN:
                        return 0;
                    default:
                        throw new PbUnimplementedEnumError(status2);
                }
            case UP:
                switch (status2) {
                    case UNKNOWN:
                        return -1;
                    case DOWN:
                        return -1;
                    case UP:
                        return 0;
                    default:
                        throw new PbUnimplementedEnumError(status2);
                }
            default:
                throw new PbUnimplementedEnumError(status1);
        }
    }
}
