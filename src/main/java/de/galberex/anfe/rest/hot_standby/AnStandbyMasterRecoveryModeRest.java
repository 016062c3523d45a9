/*
 * Maps the standby master recovery modes to their REST strings and back, using one map for both
 * directions.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterRecoveryMode;

import java.util.HashMap;
import java.util.Map;

public class AnStandbyMasterRecoveryModeRest {
    private static final String CONDITION_REST = "CONDITIONALLY";
    private static final String IMMEDIATE_REST = "AS_SOON_AS_POSSIBLE";
    private static final String NEVER_REST = "STANDBY_SYSTEM_INACTIVE";

    private static final Map<AnStandbyMasterRecoveryMode, String> MODE_STRING_MAP = new HashMap<>();

    static {
        MODE_STRING_MAP.put(AnStandbyMasterRecoveryMode.CONDITION, CONDITION_REST);
        MODE_STRING_MAP.put(AnStandbyMasterRecoveryMode.IMMEDIATE, IMMEDIATE_REST);
        MODE_STRING_MAP.put(AnStandbyMasterRecoveryMode.NEVER, NEVER_REST);
    }


    /**
     * A mode without a map entry raises UnimplementedEnumError instead of returning null.
     */
    public static String toString(AnStandbyMasterRecoveryMode mode) {
        PbArguments.checkNotNull(mode, "mode");
        String modeString = MODE_STRING_MAP.get(mode);
        if (modeString != null) {
            return modeString;
        } else {
            throw new UnimplementedEnumError(mode);
        }
    }

    /**
     * An empty input yields an empty result without any lookup.
     */
    public static PbOptional<AnStandbyMasterRecoveryMode> modeFromString(PbOptional<String> value) {
        if (value.isPresent()) {
            return modeFromString(value.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Scans the map for an exact, case-sensitive match: "AS_SOON_AS_POSSIBLE" gives IMMEDIATE,
     * while "immediate" or any unknown string gives an empty result.
     */
    public static PbOptional<AnStandbyMasterRecoveryMode> modeFromString(String value) {
        PbArguments.checkNotNull(value, "str");
        for (AnStandbyMasterRecoveryMode key : MODE_STRING_MAP.keySet()) {
            if (MODE_STRING_MAP.get(key).equals(value)) {
                return PbOptional.of(key);
            }
        }
        return PbOptional.empty();
    }
}
