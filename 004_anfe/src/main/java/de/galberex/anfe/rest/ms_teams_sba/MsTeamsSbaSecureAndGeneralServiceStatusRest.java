/*
 * Serializes MsTeamsSbaSecureAndGeneralServiceStatus into JSON. The state text and the secure and
 * general config up-to-date flags are always written. The last secure config request info and the
 * last general config request info are each nested through MsTeamsSbaHttpRequestInfoRest only when
 * present. The one-argument toJson delegates with includePrivateData set to false.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceState;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonElement;
import de.galberex.pb.json.PbJsonObject;

public final class MsTeamsSbaSecureAndGeneralServiceStatusRest {

    private MsTeamsSbaSecureAndGeneralServiceStatusRest() {
    }

    public static PbJsonElement toJson(MsTeamsSbaSecureAndGeneralServiceStatus source) {
        return toJson(source, false);
    }

    /**
     * For a status with no request infos, the result has exactly three entries: "state",
     * "secureConfigUpToDate" and "generalConfigUpToDate".
     */
    public static PbJsonElement toJson(MsTeamsSbaSecureAndGeneralServiceStatus source, boolean includePrivateData) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        final MsTeamsSbaSecureAndGeneralConfigServiceState state = source.getState();
        // The JSON value is the state's toString text.
        builder.putString(Values.STATE.toString(), state.toString());
        final boolean secureConfigUpToDate = source.isSecureConfigUpToDate();
        builder.putBool(Values.SECURE_CONFIG_UP_TO_DATE.toString(), secureConfigUpToDate);
        final boolean generalConfigUpToDate = source.isGeneralConfigUpToDate();
        builder.putBool(Values.GENERAL_CONFIG_UP_TO_DATE.toString(), generalConfigUpToDate);
        // The two request infos are checked separately, so the output may hold either, both or
        // neither.
        final PbOptional<MsTeamsSbaHttpRequestInfo> lastSecureConfigRequestInfo = source.getLastSecureConfigRequestInfo();
        if (lastSecureConfigRequestInfo.isPresent()) {
            builder.put(Stores.LAST_SECURE_CONFIG_REQUEST_INFO.toString(), MsTeamsSbaHttpRequestInfoRest.toJson(lastSecureConfigRequestInfo.get()));
        }
        final PbOptional<MsTeamsSbaHttpRequestInfo> lastGeneralConfigRequestInfo = source.getLastGeneralConfigRequestInfo();
        if (lastGeneralConfigRequestInfo.isPresent()) {
            builder.put(Stores.LAST_GENERAL_CONFIG_REQUEST_INFO.toString(), MsTeamsSbaHttpRequestInfoRest.toJson(lastGeneralConfigRequestInfo.get()));
        }
        return builder.build();
    }

    //#############################################################################################################################
    //#  Definitions
    //#############################################################################################################################

    private enum Values {
        /**
         * Key strings of the scalar entries that are always written.
         */
        STATE("state"),
        SECURE_CONFIG_UP_TO_DATE("secureConfigUpToDate"),
        GENERAL_CONFIG_UP_TO_DATE("generalConfigUpToDate");

        private final String name;

        private Values(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Keys of the nested request info objects, each written only when the source has that info.
     */
    private enum Stores {
        LAST_SECURE_CONFIG_REQUEST_INFO("lastSecureConfigRequestInfo"),
        LAST_GENERAL_CONFIG_REQUEST_INFO("lastGeneralConfigRequestInfo");

        private final String name;

        Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
