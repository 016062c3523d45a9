/*
 * Translates recovery results between the config enum, fixed REST strings and the IPC enum,
 * covering six values. Two static maps filled side by side give the two string directions, and a
 * switch gives the IPC direction. A value without a mapping fails with an assertion or an error
 * instead of producing null.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyRecoverResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.UnimplementedEnumError;

import java.util.HashMap;
import java.util.Map;

public class HotStandbyRecoverResultRest {

    private static final String SUCCESS             = "SUCCESS";

    private static final String LINK                = "LINK";

    /**
     * As with the hand-over results, MASTER constants are sent with a MAIN prefix, so
     * MASTER_DISABLED becomes "MAIN_DISABLED".
     */
    private static final String MASTER_UP           = "MAIN_UP";

    private static final String MASTER_DISABLED     = "MAIN_DISABLED";

    private static final String MASTER_MAINTENANCE  = "MAIN_MAINTENANCE";

    private static final String MASTER_CONDITION    = "MAIN_CONDITION";

    /**
     * The two maps must stay exact inverses; a new result needs an entry in both and a case in
     * resultToIpcx.
     */
    private static final Map<HotStandbyRecoverResult, String> RESULT_TO_STRING
    = new HashMap<>();

    private static final Map<String, HotStandbyRecoverResult> STRING_TO_RESULT
    = new HashMap<>();

    static {
        RESULT_TO_STRING.put(HotStandbyRecoverResult.SUCCESS, SUCCESS);
        RESULT_TO_STRING.put(HotStandbyRecoverResult.LINK, LINK);
        RESULT_TO_STRING.put(HotStandbyRecoverResult.MASTER_UP, MASTER_UP);
        RESULT_TO_STRING.put(HotStandbyRecoverResult.MASTER_DISABLED, MASTER_DISABLED);
        RESULT_TO_STRING.put(HotStandbyRecoverResult.MASTER_MAINTENANCE, MASTER_MAINTENANCE);
        RESULT_TO_STRING.put(HotStandbyRecoverResult.MASTER_CONDITION, MASTER_CONDITION);

        STRING_TO_RESULT.put(SUCCESS, HotStandbyRecoverResult.SUCCESS);
        STRING_TO_RESULT.put(LINK, HotStandbyRecoverResult.LINK);
        STRING_TO_RESULT.put(MASTER_UP, HotStandbyRecoverResult.MASTER_UP);
        STRING_TO_RESULT.put(MASTER_DISABLED, HotStandbyRecoverResult.MASTER_DISABLED);
        STRING_TO_RESULT.put(MASTER_MAINTENANCE, HotStandbyRecoverResult.MASTER_MAINTENANCE);
        STRING_TO_RESULT.put(MASTER_CONDITION, HotStandbyRecoverResult.MASTER_CONDITION);
    }

    public static String resultToString(HotStandbyRecoverResult result)
    {
        PbArguments.checkNotNull(result, "result");

        // A result missing from RESULT_TO_STRING gives null here, which the assertion checks for.
        final String str = RESULT_TO_STRING.get(result);
        PbAsserts.assertNotNull(str, "str");
        return str;
    }

    public static AnfeIpcxHotStandbyRecoverResult resultToIpcx(HotStandbyRecoverResult result)
    {
        PbArguments.checkNotNull(result, "result");

        // Each case returns directly; only a constant without a case reaches the
        // UnimplementedEnumError below.
        switch (result) {
        case SUCCESS:           return AnfeIpcxHotStandbyRecoverResult.SUCCESS;
        case LINK:              return AnfeIpcxHotStandbyRecoverResult.LINK;
        case MASTER_UP:         return AnfeIpcxHotStandbyRecoverResult.MASTER_UP;
        case MASTER_DISABLED:   return AnfeIpcxHotStandbyRecoverResult.MASTER_DISABLED;
        case MASTER_MAINTENANCE:return AnfeIpcxHotStandbyRecoverResult.MASTER_MAINTENANCE;
        case MASTER_CONDITION:  return AnfeIpcxHotStandbyRecoverResult.MASTER_CONDITION;
        }

        throw new UnimplementedEnumError(result);
    }

    public static HotStandbyRecoverResult stringToResult(String str)
    {
        PbArguments.checkNotNull(str, "str");

        // Lookup is exact: "MAIN_CONDITION" yields MASTER_CONDITION, and any string not among the
        // six constants fails the assertion.
        final HotStandbyRecoverResult result = STRING_TO_RESULT.get(str);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }
}
