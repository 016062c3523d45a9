package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.hot_standby.HotStandbyHandOverResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-way mapping between hand-over results and their wire strings; some wire names differ from
 * the constant names, such as MASTER_UP being sent as "MAIN_UP".
 */
public class HotStandbyHandOverResultRest {

    private static final String SUCCESS = "SUCCESS";
    private static final String LINK = "LINK";
    private static final String MASTER_UP = "MAIN_UP";
    private static final String RECOVERY = "RECOVERY";
    private static final String SLAVE_DISABLED = "STANDBY_DISABLED";
    private static final String SLAVE_MAINTENANCE = "STANDBY_MAINTENANCE";
    private static final String SLAVE_CONDITION = "STANDBY_CONDITION";

    private static final Map<HotStandbyHandOverResult, String> RESULT_TO_STRING = new HashMap<>();

    /**
     * Must mirror RESULT_TO_STRING entry for entry, or a round trip through the two methods would
     * fail the assertion.
     */
    private static final Map<String, HotStandbyHandOverResult> STRING_TO_RESULT = new HashMap<>();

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

    /**
     * Converts a HotStandbyHandOverResult into a matching JSON-String.
     *
     * @param result The HotStandbyHandOverResult to be converted (has to be not null).
     * @return The JSON-String matching to the given {@code result} (is not null).
     */
    public static String resultToString(HotStandbyHandOverResult result) {
        PbArguments.checkNotNull(result, "result");

        String resultString = RESULT_TO_STRING.get(result);
        // Fails for any enum value added without a map entry.
        PbAsserts.assertNotNull(resultString, "str");

        return resultString;
    }

    /**
     * Converts a given JSON-String into a matching HotStandbyHandOverResult.
     *
     * @param str The JSON-String to be converted (has to be not null).
     * @return The HotStandbyHandOverResult matching to the given {@code str} (is not null).
     */
    public static HotStandbyHandOverResult stringToResult(String str) {
        PbArguments.checkNotNull(str, "str");

        // Matching is exact and case-sensitive; an unknown string fails the assertion instead of
        // returning null.
        HotStandbyHandOverResult result = STRING_TO_RESULT.get(str);
        PbAsserts.assertNotNull(result, "result");

        return result;
    }

}
