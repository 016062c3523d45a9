/*
 * Translates each HotStandbyRecoverResult value to and from the fixed string used in REST
 * payloads, through two static maps filled once in the static initializer. The maps mirror each
 * other, so a value converted out and back comes back unchanged.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyRecoverResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

public class HotStandbyRecoverResultRest {
    private static final String SUCCESS = "SUCCESS";
    private static final String LINK = "LINK";
    /**
     * The wire strings need not match the constant names: MASTER_UP is sent as "MAIN_UP", and the
     * other MASTER_ constants follow the same pattern.
     */
    private static final String MASTER_UP = "MAIN_UP";
    private static final String MASTER_DISABLED = "MAIN_DISABLED";
    private static final String MASTER_MAINTENANCE = "MAIN_MAINTENANCE";
    private static final String MASTER_CONDITION = "MAIN_CONDITION";

    private static final Map<HotStandbyRecoverResult, String> RESULT_TO_STRING =
            new HashMap<>();
    private static final Map<String, HotStandbyRecoverResult> STRING_TO_RESULT =
            new HashMap<>();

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

    public static String resultToString(HotStandbyRecoverResult result) {
        PbArguments.checkNotNull(result, "result");
        String str = RESULT_TO_STRING.get(result);
        PbAsserts.assertNotNull(str, "str");
        return str;
    }

    /**
     * Matching is an exact HashMap key lookup, so case and spelling must agree. "MAIN_UP" gives
     * MASTER_UP, while "main_up" or "MASTER_UP" finds nothing and is stopped by the assertion
     * instead of being returned.
     */
    public static HotStandbyRecoverResult stringToResult(String str) {
        PbArguments.checkNotNull(str, "str");
        HotStandbyRecoverResult result = STRING_TO_RESULT.get(str);
        PbAsserts.assertNotNull(result, "result");
        return result;
    }
}
