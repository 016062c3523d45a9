/*
 * Serializes a MsTeamsSbaBasicConfigServiceStatus into a JSON object. The state is written as its
 * toString text. Three up-to-date flags follow: personal trust store, trusted trust store and
 * basic config. The last request info is nested through MsTeamsSbaHttpRequestInfoRest only when
 * the status has one.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceState;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonElement;
import de.galberex.pb.json.PbJsonObject;

public final class MsTeamsSbaBasicConfigServiceStatusRest {

    private MsTeamsSbaBasicConfigServiceStatusRest() {
    }

    /**
     * The state and the three flags are always written, so a consumer can rely on their presence.
     * "lastRequestInfo" is left out entirely, not written as null, when the source has none.
     */
    public static PbJsonElement toJson(MsTeamsSbaBasicConfigServiceStatus source) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        final MsTeamsSbaBasicConfigServiceState state = source.getState();
        // The JSON value is whatever the state's toString returns, so changing that method changes
        // this output.
        builder.putString(Values.STATE.toString(), state.toString());
        final boolean personalTrustStoreUpToDate = source.isPersonalTrustStoreUpToDate();
        builder.putBool(Values.PERSONAL_TRUST_STORE_UP_TO_DATE.toString(), personalTrustStoreUpToDate);
        final boolean trustedTrustStoreUpToDate = source.isTrustedTrustStoreUpToDate();
        builder.putBool(Values.TRUSTED_TRUST_STORE_UP_TO_DATE.toString(), trustedTrustStoreUpToDate);
        final boolean basicConfigUpToDate = source.isBasicConfigUpToDate();
        builder.putBool(Values.BASIC_CONFIG_UP_TO_DATE.toString(), basicConfigUpToDate);
        final PbOptional<MsTeamsSbaHttpRequestInfo> lastRequestInfo = source.getLastRequestInfo();
        if (lastRequestInfo.isPresent()) {
            builder.put(Stores.LAST_REQUEST_INFO.toString(), MsTeamsSbaHttpRequestInfoRest.toJson(lastRequestInfo.get()));
        }
        return builder.build();
    }

    //#############################################################################################################################
    //#  Definitions
    //#############################################################################################################################

    private enum Values {
        /**
         * Key strings of the scalar entries; each constant's toString returns its key.
         */
        STATE("state"),
        PERSONAL_TRUST_STORE_UP_TO_DATE("personalTrustStoreUpToDate"),
        TRUSTED_TRUST_STORE_UP_TO_DATE("trustedTrustStoreUpToDate"),
        BASIC_CONFIG_UP_TO_DATE("basicConfigUpToDate");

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
     * Key of the one nested object, the request info, which is written only when present.
     */
    private enum Stores {
        LAST_REQUEST_INFO("lastRequestInfo");

        private final String name;

        private Stores(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
