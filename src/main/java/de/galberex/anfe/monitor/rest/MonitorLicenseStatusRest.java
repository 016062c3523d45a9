/*
 * Converts one license status into a JSON object or an IPCX dashboard struct, copying the same
 * fields in the same order. Both paths derive the license type through parallel mappers: an absent
 * state becomes UNKNOWN, and an active state with a sequence identifier becomes
 * SUBSCRIPTION_ACTIVE. The JSON path takes its keys from the private Values enum and leaves out
 * optional dates and the failure reason when they are absent. The struct path passes those
 * optionals through unchanged.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorLicenseStatus;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe_ipcx.dashboard.licenses.AnfeIpcxDashboardLicenseStatus;
import de.galberex.anfe_ipcx.dashboard.licenses.AnfeIpcxLicensesState;
import de.galberex.anynodemon.status.LicenseState;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;

/**
 * REST API helper.
 */
public class MonitorLicenseStatusRest {

    /**
     * Convert the given struct to JSON object
     *
     * @param status struct to convert
     *
     * @return corresponding JSON
     */
    public static JsonObject toJson(final MonitorLicenseStatus status, final DateTimeIsoFormat iso) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The comment text is published under the key "name", matching the struct path's setName.
        builder.putString(Values.COMMENT.toString(), status.getComment());
        builder.putString(Values.TYPE.toString(), MonitorLicenseStatusRest.typeToString(status.getState(), status.getSequenceIdentifier()));
        // Counters are unboxed with intValue here, while the struct path passes the getter values
        // through unchanged.
        builder.putInt(Values.SESSIONS.toString(), status.getSessions().intValue());
        builder.putInt(Values.G722_ENCODER.toString(), status.getG722Encoder().intValue());
        builder.putInt(Values.G722_DECODER.toString(), status.getG722Decoder().intValue());
        builder.putInt(Values.OPUS_ENCODER.toString(), status.getOpusEncoder().intValue());
        builder.putInt(Values.OPUS_DECODER.toString(), status.getOpusDecoder().intValue());
        builder.putInt(Values.TAPI_USER.toString(), status.getTapiUser().intValue());
        builder.putInt(Values.RECORDING_SESSIONS.toString(), status.getRecSessions().intValue());
        builder.putInt(Values.WEBRTC_CLIENT_REGISTRATIONS.toString(), status.getWebrtcClients().intValue());
        builder.putInt(Values.TEAMS_LOCAL_SITE_SESSIONS.toString(), status.getTelteamsSiteSessions().intValue());

        // An absent validFrom leaves the key out of the JSON entirely rather than writing an empty
        // value.
        if(status.getValidFrom().isPresent()) {
            builder.putString(Values.VALID_FROM.toString(), DateTimeIsoFormat.dateToString(status.getValidFrom().get(), iso));
        }

        // Both expiry counts are always written, unlike the optional date fields around them.
        builder.putInt(Values.EXPIRES_IN.toString(), status.getExpiresInDays().intValue());
        builder.putInt(Values.SOFTWARE_UPGRADE_EXPIRES_IN.toString(), status.getSoftwareUpgradeExpiresInDays().intValue());

        if(status.getAutoUpdaterFailedAt().isPresent()) {
            builder.putString(Values.AUTO_UPDATER_FAILED_AT.toString(), DateTimeIsoFormat.dateToString(status.getAutoUpdaterFailedAt().get(), iso));
        }

        if(status.getAutoUpdaterFailedReason().isPresent()) {
            // The constant AUTO_UPDATER_FAILED_RESON maps to the key "autoUpdateFailedReason",
            // matching the struct setter's name.
            builder.putString(Values.AUTO_UPDATER_FAILED_RESON.toString(), status.getAutoUpdaterFailedReason().get());
        }

        return builder.build();
    }

    /**
     * Unlike toJson, optional fields are handed to the builder as optionals, so presence decisions
     * are left to the struct.
     */
    public static AnfeIpcxDashboardLicenseStatus toIpcxStruct(final MonitorLicenseStatus status) {
        final AnfeIpcxDashboardLicenseStatus.Builder builder = AnfeIpcxDashboardLicenseStatus.Builder.newInstance();

        builder.setName(status.getComment());
        builder.setType(MonitorLicenseStatusRest.typeToRestStruct(status.getState(), status.getSequenceIdentifier()));
        builder.setSessions(status.getSessions());
        builder.setG722EncoderLicensed(status.getG722Encoder());
        builder.setG722DecoderLicensed(status.getG722Decoder());
        builder.setOpusEncoderLicensed(status.getOpusEncoder());
        builder.setOpusDecoderLicensed(status.getOpusDecoder());
        builder.setTapiUser(status.getTapiUser());
        builder.setRecordingSessions(status.getRecSessions());
        builder.setWebrtcClientRegistrations(status.getWebrtcClients());
        builder.setTeamsLocalMediaOptimizationSessions(status.getTelteamsSiteSessions());

        builder.setValidFrom(status.getValidFrom());
        builder.setExpiresInDays(status.getExpiresInDays());
        builder.setSoftwareUpgradeExpiresInDays(status.getSoftwareUpgradeExpiresInDays());
        builder.setAutoUpdaterFailedAt(status.getAutoUpdaterFailedAt());
        builder.setAutoUpdateFailedReason(status.getAutoUpdaterFailedReason());

        return builder.build();
    }


    /**
     * Example: state ACTIVE with a sequence identifier present returns "SUBSCRIPTION_ACTIVE",
     * ACTIVE without one returns "ACTIVE", and a missing state returns "UNKNOWN" before the switch
     * is reached. All other states map to a string equal to their own constant name.
     */
    private static String typeToString(final PbOptional<LicenseState> state, final PbOptional<String> sequenceIdentifier) {
        if(!state.isPresent()) {
            return "UNKNOWN";
        }

        switch(state.get()) {
            case ACTIVE: {
                // an active license with a sequence identifier is a subscription
                return sequenceIdentifier.isPresent() ? "SUBSCRIPTION_ACTIVE" : "ACTIVE";
            }

            case ALREADY_IN_USE:
                return "ALREADY_IN_USE";

            case EXPIRED:
                return "EXPIRED";

            case INACTIVE:
                return "INACTIVE";

            case INVALID:
                return "INVALID";

            case INVALID_HARDWARE_ID:
                return "INVALID_HARDWARE_ID";

            case INVALID_PRODUCT:
                return "INVALID_PRODUCT";

            case INVALID_SIGNATURE:
                return "INVALID_SIGNATURE";

            case SUS_EXPIRED:
                return "SUS_EXPIRED";
        }

        // Reached only when the state matched no case above, so a LicenseState constant added
        // without a case here fails loudly instead of being silently mapped.
        throw new UnimplementedEnumError(state.get());
    }

    /**
     * Mirrors typeToString case for case, returning the IPCX enum instead of a string. Any change
     * to one mapping has to be made in the other, or the JSON and struct outputs will disagree.
     */
    private static AnfeIpcxLicensesState typeToRestStruct(final PbOptional<LicenseState> state, final PbOptional<String> sequenceIdentifier) {
        if(!state.isPresent()) {
            return AnfeIpcxLicensesState.UNKNOWN;
        }

        switch(state.get()) {
            case ACTIVE: {
                // an active license with a sequence identifier is a subscription
                return sequenceIdentifier.isPresent() ? AnfeIpcxLicensesState.SUBSCRIPTION_ACTIVE : AnfeIpcxLicensesState.ACTIVE;
            }

            case ALREADY_IN_USE:
                return AnfeIpcxLicensesState.ALREADY_IN_USE;

            case EXPIRED:
                return AnfeIpcxLicensesState.EXPIRED;

            case INACTIVE:
                return AnfeIpcxLicensesState.INACTIVE;

            case INVALID:
                return AnfeIpcxLicensesState.INVALID;

            case INVALID_HARDWARE_ID:
                return AnfeIpcxLicensesState.INVALID_HARDWARE_ID;

            case INVALID_PRODUCT:
                return AnfeIpcxLicensesState.INVALID_PRODUCT;

            case INVALID_SIGNATURE:
                return AnfeIpcxLicensesState.INVALID_SIGNATURE;

            case SUS_EXPIRED:
                return AnfeIpcxLicensesState.SUS_EXPIRED;
        }

        // Reached only for a LicenseState constant that has no case above.
        throw new UnimplementedEnumError(state.get());
    }


    /**
     * JSON values
     */
    private enum Values {
        /**
         * Each constant carries its JSON key, which can differ from the constant name, for example
         * COMMENT maps to "name" and TEAMS_LOCAL_SITE_SESSIONS maps to
         * "teamsLocalMediaOptimizationSessions".
         */
        COMMENT("name"),
        TYPE("type"),
        SESSIONS("sessions"),
        G722_ENCODER("g722EncoderLicensed"),
        G722_DECODER("g722DecoderLicensed"),
        OPUS_ENCODER("opusEncoderLicensed"),
        OPUS_DECODER("opusDecoderLicensed"),
        TAPI_USER("tapiUser"),
        RECORDING_SESSIONS("recordingSessions"),
        WEBRTC_CLIENT_REGISTRATIONS("webrtcClientRegistrations"),
        TEAMS_LOCAL_SITE_SESSIONS("teamsLocalMediaOptimizationSessions"),
        VALID_FROM("validFrom"),
        EXPIRES_IN("expiresInDays"),
        SOFTWARE_UPGRADE_EXPIRES_IN("softwareUpgradeExpiresInDays"),
        AUTO_UPDATER_FAILED_AT("autoUpdaterFailedAt"),
        AUTO_UPDATER_FAILED_RESON("autoUpdateFailedReason");

        /**
         * The JSON key for this constant, fixed at construction.
         */
        private final String name;

        /**
         * Create named value
         *
         * @param name name of JSON value
         */
        private Values(final String name) {
            this.name = name;
        }

        /**
         * Overridden so that toString yields the JSON key rather than the constant name. The
         * builder calls in toJson rely on this, while name() still returns the constant name.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }
}
