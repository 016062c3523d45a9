package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siplb.SiplbTargetIriFlag;

/**
 * Static helper methods to construct sip flags of the SIP load balancing route targets IRIs JSON representation.
 */
public class SiplbTargetIriFlagUtils {

    /**
     * JSON identifier for the USER_INFO flag.
     */
    private static final String USER_INFO_STR = "USER_INFO";
    /**
     * JSON identifier for the USER_PARAMETER flag.
     */
    private static final String USER_PARAMETER_STR = "USER_PARAMETER";

    /**
     * Builds a JSON list of the given sip flags.
     *
     * @param flags The flags to be represented by the JSON.
     * @return The built a JSON list of the given sip flags.
     */
    public static JsonArray toJson(PbFlagSet<SiplbTargetIriFlag> flags) {
        // There is no null check: a null flags argument fails at getKnownFlags.
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (SiplbTargetIriFlag flag : flags.getKnownFlags()) {
            switch (flag) {
                case USER_INFO:
                    builder.add(USER_INFO_STR);
                    break;
                case USER_PARAMETER:
                    builder.add(USER_PARAMETER_STR);
                    break;
                default:
                    // This is reached only when a SiplbTargetIriFlag constant is added without a
                    // case here.
                    throw new UnimplementedEnumError(flag);

            }
        }

        return builder.build();
    }

    /**
     * Builds a set of sip flags from the given JSON list; unknown entries are skipped.
     *
     * @param json The json list.
     * @return The built set of sip flags.
     * @throws NullPointerException If json is null.
     */
    public static PbFlagSet<SiplbTargetIriFlag> fromJson(JsonArray json) {
        PbArguments.checkNotNull(json, "json");
        PbFlagSet<SiplbTargetIriFlag> flags = PbFlagSet.getEmptyInstance();
        for (int i = 0; i < json.size(); i++) {
            PbOptional<String> flagStr = json.getString(i);
            // Entries that are not strings and strings that match neither flag are both skipped,
            // which is unlike SiplbFlagUtils, where an unknown string fails.
            if (flagStr.isPresent()) {
                if (flagStr.get().equals(USER_INFO_STR)) {
                    flags = flags.addKnownFlags(SiplbTargetIriFlag.USER_INFO);
                } else if (flagStr.get().equals(USER_PARAMETER_STR)) {
                    flags = flags.addKnownFlags(SiplbTargetIriFlag.USER_PARAMETER);
                }
            }
        }
        return flags;
    }
}
