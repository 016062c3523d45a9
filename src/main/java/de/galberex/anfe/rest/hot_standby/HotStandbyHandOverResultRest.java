/*
 * Translates hand-over results between the config enum, fixed REST strings and the IPC enum. Two
 * static maps filled side by side give the two string directions, and a switch gives the IPC
 * direction. A value without a mapping fails with an assertion or an error instead of producing
 * null.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyHandOverResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.UnimplementedEnumError;

import java.util.HashMap;
import java.util.Map;

public class HotStandbyHandOverResultRest {

    private static final String SUCCESS             = "SUCCESS";

    private static final String LINK                = "LINK";

    /**
     * The REST strings use MAIN and STANDBY where the enum constants use MASTER and SLAVE, so
     * MASTER_UP is sent as "MAIN_UP".
     */
    private static final String MASTER_UP           = "MAIN_UP";

    private static final String RECOVERY            = "RECOVERY";

    private static final String SLAVE_DISABLED      = "STANDBY_DISABLED";

    private static final String SLAVE_MAINTENANCE   = "STANDBY_MAINTENANCE";

    private static final String SLAVE_CONDITION     = "STANDBY_CONDITION";

    /**
     * The two maps must stay exact inverses; a new result needs an entry in both and a case in
     * resultToIpcx.
     */
    private static final Map<HotStandbyHandOverResult, String> RESULT_TO_STRING
    = new HashMap<>();

    private static final Map<String, HotStandbyHandOverResult> STRING_TO_RESULT
    = new HashMap<>();

    static {
        RESULT_TO_STRING.put(HotStandbyHandOverResult.SUCCESS, SUCCESS);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.LINK, LINK);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.MASTER_UP, MASTER_UP);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.RECOVERY, RECOVERY);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.SLAVE_DISABLED, SLAVE_DISABLED);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.SLAVE_MAINTENANCE, SLAVE_MAINTENANCE);
        RESULT_TO_STRING.put(HotStandbyHandOverResult.SLAVE_CONDITION, SLAVE_CONDITION);

        STRING_TO_RESULT.put(SUCCESS, HotStandbyHandOverResult.SUCCESS);
        STRING_TO_RESULT.put(LINK, HotStandbyHandOverResult.LINK);
        STRING_TO_RESULT.put(MASTER_UP, HotStandbyHandOverResult.MASTER_UP);
        STRING_TO_RESULT.put(RECOVERY, HotStandbyHandOverResult.RECOVERY);
        STRING_TO_RESULT.put(SLAVE_DISABLED, HotStandbyHandOverResult.SLAVE_DISABLED);
        STRING_TO_RESULT.put(SLAVE_MAINTENANCE, HotStandbyHandOverResult.SLAVE_MAINTENANCE);
        STRING_TO_RESULT.put(SLAVE_CONDITION, HotStandbyHandOverResult.SLAVE_CONDITION);
    }

    public static String resultToString(HotStandbyHandOverResult result)
    {
        PbArguments.checkNotNull(result, "result");

        // A result missing from RESULT_TO_STRING gives null here, which the assertion checks for.
        final String str = RESULT_TO_STRING.get(result);
        PbAsserts.assertNotNull(str, "str");
        return str;
    }

    public static AnfeIpcxHotStandbyHandOverResult resultToIpcx(HotStandbyHandOverResult result)
    {
        PbArguments.checkNotNull(result, "result");

        // Every case returns directly; control falls past the switch only for a constant with no
        // case, which then raises UnimplementedEnumError.
        switch (result) {
        case SUCCESS:           return AnfeIpcxHotStandbyHandOverResult.SUCCESS;
        case LINK:              return AnfeIpcxHotStandbyHandOverResult.LINK;
        case MASTER_UP:         return AnfeIpcxHotStandbyHandOverResult.MASTER_UP;
        case RECOVERY:          return AnfeIpcxHotStandbyHandOverResult.RECOVERY;
        case SLAVE_DISABLED:    return AnfeIpcxHotStandbyHandOverResult.SLAVE_DISABLED;
        case SLAVE_MAINTENANCE: return AnfeIpcxHotStandbyHandOverResult.SLAVE_MAINTENANCE;
        case SLAVE_CONDITION:   return AnfeIpcxHotStandbyHandOverResult.SLAVE_CONDITION;
        }

        throw new UnimplementedEnumError(result);
    }

    public static HotStandbyHandOverResult stringToResult(String str)
    {
        PbArguments.checkNotNull(str, "str");

        // Matching is exact: "MAIN_UP" yields MASTER_UP, while "MASTER_UP" or any unknown string
        // finds no entry and fails the assertion below.
        final HotStandbyHandOverResult result = STRING_TO_RESULT.get(str);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }

}
