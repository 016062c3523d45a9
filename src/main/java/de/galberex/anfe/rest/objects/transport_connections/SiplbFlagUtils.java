package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siplb.SiplbFlag;

/**
 * Static helper methods to construct sip flags of the SIP load balancing routes JSON representation.
 */
public class SiplbFlagUtils {

    /**
     * Builds a JSON list of the given sip flags.
     *
     * @param flags The flags to be represented by the JSON.
     * @return The built a JSON list of the given sip flags.
     * @throws NullPointerException If flags is null.
     */
    public static JsonArray propertiesToJson(PbFlagSet<SiplbFlag> flags) {
        // Only the known flags are written. Any flag not known to the set is left out of the JSON.
        PbArguments.checkNotNull(flags, "flags");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (SiplbFlag flag : flags.getKnownFlags()) {
            builder.add(flagToJsonString(flag));
        }
        return builder.build();
    }

    /**
     * Builds a set of sip flags from the given JSON list.
     *
     * @param json The json list.
     * @return The built set of sip flags.
     * @throws NullPointerException      If json is null.
     * @throws PbRestorationException If as flag could not be built from the json.
     */
    public static PbFlagSet<SiplbFlag> propertiesFromJson(JsonArray json) throws PbRestorationException {
        PbArguments.checkNotNull(json, "json");
        // The set is immutable, so each addKnownFlags result is assigned back. A duplicate string
        // adds nothing.
        PbFlagSet<SiplbFlag> flags = PbFlagSet.getEmptyInstance();
        for (int i = 0; i < json.size(); i++) {
            PbOptional<String> flagStr = json.getString(i);
            // An entry that is not a string is skipped without error, but an unknown string makes
            // the whole call fail.
            if (flagStr.isPresent()) {
                flags = flags.addKnownFlags(flagFromJsonString(flagStr.get()));
            }
        }
        return flags;
    }

    /**
     * Creates SiplbFlag of the given flag String.
     *
     * @param str The string to create the flag of.
     * @return The created flag of the given flag String.
     * @throws NullPointerException      If str is null.
     * @throws PbRestorationException If no flag could be created of the given String.
     */
    public static SiplbFlag flagFromJsonString(String str) throws PbRestorationException {
        PbArguments.checkNotNull(str, "str");
        switch (str) {
            case "REDIRECT_INVITE":
                return SiplbFlag.REDIRECT_INVITE;
            case "REDIRECT_REFER":
                return SiplbFlag.REDIRECT_REFER;
            case "REDIRECT_REGISTER":
                return SiplbFlag.REDIRECT_REGISTER;
            case "REDIRECT_NOTIFY":
                return SiplbFlag.REDIRECT_NOTIFY;
            case "REDIRECT_OPTIONS":
                return SiplbFlag.REDIRECT_OPTIONS;
            case "FAILOVER":
                return SiplbFlag.FAILOVER;
            // The JSON name "SEQUENTIAL_FAILOVER" maps to FAILOVER_SEQUENCE. It must stay in step
            // with flagToJsonString so that a round trip keeps the flag.
            case "SEQUENTIAL_FAILOVER":
            	return SiplbFlag.FAILOVER_SEQUENCE; 
            default:
                throw PbRestorationException.newInstance("Invalid Flag: " + str);
        }
    }

    /**
     * Creates the JSON string representing the given flag.
     *
     * @param flag The flag to create the string of.
     * @return The created JSON string of the given flag.
     * @throws NullPointerException If flag is null.
     */
    public static String flagToJsonString(SiplbFlag flag) {
        PbArguments.checkNotNull(flag, "flag");
        switch (flag) {
            case REDIRECT_INVITE:
                return "REDIRECT_INVITE";
            case REDIRECT_REFER:
                return "REDIRECT_REFER";
            case REDIRECT_REGISTER:
                return "REDIRECT_REGISTER";
            case REDIRECT_NOTIFY:
                return "REDIRECT_NOTIFY";
            case REDIRECT_OPTIONS:
                return "REDIRECT_OPTIONS";
            case FAILOVER:
                return "FAILOVER";
            case FAILOVER_SEQUENCE:
            	return "SEQUENTIAL_FAILOVER";
            default:
                // This is reached only when a SiplbFlag constant is added without a case here.
                throw new UnimplementedEnumError(flag);
        }
    }
}
