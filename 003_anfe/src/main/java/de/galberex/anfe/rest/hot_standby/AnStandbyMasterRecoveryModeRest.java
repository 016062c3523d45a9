/*
 * Maps each standby recovery mode to a fixed REST string and back, using one static map filled
 * once at class load. toString reads the map directly by mode. modeFromString scans the map's
 * values for an exact match, so both directions always agree on the same three pairs. The overload
 * taking an optional unwraps it and delegates, and returns empty when nothing is present.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.xzwo.an_standby.main.AnStandbyMainRecoveryMode;

import java.util.HashMap;
import java.util.Map;

public class AnStandbyMasterRecoveryModeRest {

    private static final String CONDITION_REST  = "CONDITIONALLY";

    private static final String IMMEDIATE_REST  = "AS_SOON_AS_POSSIBLE";

    private static final String NEVER_REST      = "STANDBY_SYSTEM_INACTIVE";

    /**
     * Only the three modes put here have a string; any other mode makes toString throw and can
     * never come out of modeFromString.
     */
    private static final Map<AnStandbyMainRecoveryMode, String> MODE_STRING_MAP
    = new HashMap<>();

    static {
        MODE_STRING_MAP.put(AnStandbyMainRecoveryMode.CONDITION, CONDITION_REST);
        MODE_STRING_MAP.put(AnStandbyMainRecoveryMode.IMMEDIATE, IMMEDIATE_REST);
        MODE_STRING_MAP.put(AnStandbyMainRecoveryMode.NEVER, NEVER_REST);
    }

    public static String toString(AnStandbyMainRecoveryMode mode)
    {
        PbArguments.checkNotNull(mode, "mode");

        final String rv = MODE_STRING_MAP.get(mode);
        if (rv != null) {
            return rv;
        }

        // Reached only for a mode with no map entry, so a mode added to the enum must also be
        // added to the static block.
        throw new PbUnimplementedEnumError(mode);
    }

    public static PbOptional<AnStandbyMainRecoveryMode> modeFromString(PbOptional<String> optionalString)
    {
        if (optionalString.isPresent()) return modeFromString(optionalString.get());
        return PbOptional.empty();
    }

    public static PbOptional<AnStandbyMainRecoveryMode> modeFromString(String str)
    {
        PbArguments.checkNotNull(str, "str");

        // A linear scan over at most three entries with an exact, case-sensitive comparison:
        // "CONDITIONALLY" yields CONDITION, while "conditionally" or an unknown string yields
        // empty rather than an error.
        for (AnStandbyMainRecoveryMode mode : MODE_STRING_MAP.keySet()) {
            final String mapEntry = MODE_STRING_MAP.get(mode);
            if (mapEntry.equals(str)) {
                return PbOptional.of(mode);
            }
        }

        return PbOptional.empty();
    }

}
