package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaStatus;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceStatus;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceStatus;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralServiceStatus;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersServiceStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;

/**
 * This class supports serialization and de-serialization of objects of type {@link MsTeamsSbaStatus}.
 */
public final class MsTeamsSbaStatusRest {

    /**
     * The names held here are the JSON keys, so renaming one breaks reading of data written
     * earlier; the enum constant names themselves never appear in the output.
     */
    private enum Stores {
        DIAGNOSTIC_SERVICE_STATUS("diagnosticsServiceStatus"),
        USERS_SERVICE_STATUS("usersServiceStatus"),
        BASIC_CONFIG_SERVICE_STATUS("basicConfigServiceStatus"),
        SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS("secureAndGeneralConfigServiceStatus");
        /**
         * The stray semicolon after the last constant is an empty member declaration and has no
         * effect.
         */
        ;

        private final String name;

        Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Converts the state of an instance of {@link MsTeamsSbaStatus} into a JSON object.
     *
     * @param source             the instance whose state is to be converted.
     * @param includePrivateData whether private data of the secure and general config service status is included.
     *
     * @return a JSON element containing the state of the instance.
     */
    public static JsonElement toJson(final MsTeamsSbaStatus source, final boolean includePrivateData) {
        // All four sub-statuses are always written, unlike the optional fields of the nested
        // types, so every key is present in the output.
        PbArguments.checkNotNull(source, "source");
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        MsTeamsSbaDiagnosticsServiceStatus diagnosticsServiceStatus = source.getDiagnosticsServiceStatus();
        builder.put(Stores.DIAGNOSTIC_SERVICE_STATUS.toString(),
                MsTeamsSbaDiagnosticsServiceStatusRest.toJson(diagnosticsServiceStatus));
        MsTeamsSbaUsersServiceStatus usersServiceStatus = source.getUsersServiceStatus();
        builder.put(Stores.USERS_SERVICE_STATUS.toString(),
                MsTeamsSbaUsersServiceStatusRest.toJson(usersServiceStatus));
        MsTeamsSbaBasicConfigServiceStatus basicConfigServiceStatus = source.getBasicConfigServiceStatus();
        builder.put(Stores.BASIC_CONFIG_SERVICE_STATUS.toString(), MsTeamsSbaBasicConfigServiceStatusRest
                .toJson(basicConfigServiceStatus));
        MsTeamsSbaSecureAndGeneralServiceStatus secureAndGeneralConfigServiceStatus = source
                .getSecureAndGeneralConfigServiceStatus();
        // Only this sub-status takes the private-data flag; the other three are serialized the
        // same way whatever the caller passes.
        builder.put(Stores.SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS.toString(),
                MsTeamsSbaSecureAndGeneralServiceStatusRest.toJson(secureAndGeneralConfigServiceStatus,
                        includePrivateData));
        return builder.build();
    }

    /**
     * Creates an instance of {@link MsTeamsSbaStatus} from a previously serialized object.
     *
     * @param object a JSON object containing the serialized version of an object of type {@link MsTeamsSbaStatus}.
     *
     * @return a new instance containing the state as described in {@code object}.
     */
    public static MsTeamsSbaStatus fromJson(final JsonObject object) {
        // Keys missing from the object keep the values of the default instance, so a partial
        // object yields a complete status.
        return copyWithJson(MsTeamsSbaStatus.getDefaultInstance(), object);
    }

    /**
     * Reads the state of an instance of {@link MsTeamsSbaStatus} from a JSON object.
     *
     * @param source a instance of {@link MsTeamsSbaStatus} whose values provide the defaults used for all
     *               properties not contained in {@code object}.
     * @param object a JSON object containing an encoded version of a instance of {@link MsTeamsSbaStatus}.
     *
     * @return a reference to a new instance of {@link MsTeamsSbaStatus} whose state is build by applying the state
     *         described in {@code object} to those of {@code source}.
     */
    public static MsTeamsSbaStatus copyWithJson(final MsTeamsSbaStatus source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        // The builder starts from the source, so each branch below overwrites one sub-status only
        // when its key holds a JSON object.
        MsTeamsSbaStatus.Builder builder = source.newBuilder();
        // A key that is absent or holds something other than an object leaves the value from the
        // source in place.
        PbOptional<JsonObject> diagnosticsServiceStatusStore =
                object.getObject(Stores.DIAGNOSTIC_SERVICE_STATUS.toString());
        if (diagnosticsServiceStatusStore.isPresent()) {
            // Each present sub-object is restored from that status type's own default instance,
            // not merged into the source's current sub-status.
            builder.setDiagnosticsServiceStatus(
                    MsTeamsSbaDiagnosticsServiceStatusRest.fromJson(diagnosticsServiceStatusStore
                            .get()));
        }
        PbOptional<JsonObject> usersServiceStatusStore = object.getObject(Stores.USERS_SERVICE_STATUS.toString());
        if (usersServiceStatusStore.isPresent()) {
            builder.setUsersServiceStatus(MsTeamsSbaUsersServiceStatusRest.fromJson(usersServiceStatusStore
                    .get()));
        }
        PbOptional<JsonObject> basicConfigServiceStatusStore =
                object.getObject(Stores.BASIC_CONFIG_SERVICE_STATUS.toString());
        if (basicConfigServiceStatusStore.isPresent()) {
            builder.setBasicConfigServiceStatus(
                    MsTeamsSbaBasicConfigServiceStatusRest.fromJson(basicConfigServiceStatusStore
                            .get()));
        }
        PbOptional<JsonObject> secureAndGeneralConfigServiceStatusStore =
                object.getObject(Stores.SECURE_AND_GENERAL_CONFIG_SERVICE_STATUS.toString());
        if (secureAndGeneralConfigServiceStatusStore.isPresent()) {
            builder.setSecureAndGeneralConfigServiceStatus(
                    MsTeamsSbaSecureAndGeneralServiceStatusRest.fromJson(secureAndGeneralConfigServiceStatusStore
                            .get()));
        }
        return builder.build();
    }

    // suppress default constructor for noninstantiability
    private MsTeamsSbaStatusRest() {
    }
}
