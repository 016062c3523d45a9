/*
 * Converts MsTeamsSbaDiagnosticsServiceStatus to JSON and back. toJson writes the state text and
 * the enabled and readOnly flags. It nests the diagnostics state under "sbaServiceStatus" and the
 * last request info under "lastSbaServiceStatusRequestState", each only when present. Reading is
 * lenient: copyWithJson starts from a builder of a given status and overwrites only the fields
 * that are present and convert. fromJson applies this to the default instance, so a partial or
 * empty object yields defaults for everything else.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceState;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceStatus;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonElement;
import de.galberex.pb.json.PbJsonObject;

public class MsTeamsSbaDiagnosticsServiceStatusRest {

    private MsTeamsSbaDiagnosticsServiceStatusRest() {
    }

    public static PbJsonElement toJson(MsTeamsSbaDiagnosticsServiceStatus source) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        final MsTeamsSbaDiagnosticsServiceState state = source.getState();
        builder.putString(Values.STATE.toString(), state.toString());
        final boolean enabled = source.isEnabled();
        builder.putBool(Values.ENABLED.toString(), enabled);
        final boolean readOnly = source.isReadOnly();
        builder.putBool(Values.READ_ONLY.toString(), readOnly);
        final PbOptional<MsTeamsSbaDiagnosticsState> diagnosticsState = source.getDiagnosticsState();
        if (diagnosticsState.isPresent()) {
            builder.put(Stores.DIAGNOSTICS_STATE.toString(), MsTeamsSbaDiagnosticsStateRest.toJson(diagnosticsState.get()));
        }
        final PbOptional<MsTeamsSbaHttpRequestInfo> lastDiagnosticsStateRequestInfo = source.getLastDiagnosticsStateRequestInfo();
        if (lastDiagnosticsStateRequestInfo.isPresent()) {
            builder.put(Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.toString(), MsTeamsSbaHttpRequestInfoRest.toJson(lastDiagnosticsStateRequestInfo.get()));
        }
        return builder.build();
    }

    /**
     * For example, an object holding only {"enabled": true} gives the default status with enabled
     * set to true and every other field at its default.
     */
    public static MsTeamsSbaDiagnosticsServiceStatus fromJson(PbJsonObject object) {
        return copyWithJson(MsTeamsSbaDiagnosticsServiceStatus.getDefaultInstance(), object);
    }

    /**
     * Works like a patch. Any field whose entry is absent from object keeps the value it has in
     * source, and no missing or unconvertible entry causes an exception here.
     */
    public static MsTeamsSbaDiagnosticsServiceStatus copyWithJson(MsTeamsSbaDiagnosticsServiceStatus source, PbJsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final MsTeamsSbaDiagnosticsServiceStatus.Builder builder = source.newBuilder();
        // fromString receives the optional string as read. An absent "state" key therefore leaves
        // the state as it is in source.
        final PbOptional<MsTeamsSbaDiagnosticsServiceState> state = MsTeamsSbaDiagnosticsServiceState.fromString(object.getString(Values.STATE.toString()));
        if (state.isPresent()) {
            builder.setState(state.get());
        }
        final PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
        if (enabled.isPresent()) {
            builder.setEnabled(enabled.get());
        }
        final PbOptional<Boolean> readOnly = object.getBool(Values.READ_ONLY.toString());
        if (readOnly.isPresent()) {
            builder.setReadOnly(readOnly.get());
        }
        final PbOptional<PbJsonObject> diagnosticsStateStore = object.getObject(Stores.DIAGNOSTICS_STATE.toString());
        if (diagnosticsStateStore.isPresent()) {
            // The nested diagnostics state is converted by MsTeamsSbaDiagnosticsStateRest, using
            // the same key the writer uses.
            builder.setDiagnosticsState(MsTeamsSbaDiagnosticsStateRest.fromJson(diagnosticsStateStore.get()));
        }
        final PbOptional<PbJsonObject> lastDiagnosticsStateRequestInfoStore = object.getObject(Stores.LAST_DIAGNOSTICS_STATE_REQUEST_INFO.toString());
        if (lastDiagnosticsStateRequestInfoStore.isPresent()) {
            // If the nested request info fails to restore, it is dropped and the value from source
            // is kept. The whole status does not fail.
            try {
                builder.setLastDiagnosticsStateRequestInfo(MsTeamsSbaHttpRequestInfoRest.fromJson(lastDiagnosticsStateRequestInfoStore.get()));
            } catch (PbRestorationException ignore) {
                // nothing to do here, just don't set any value
            }
        }
        return builder.build();
    }

    private enum Values {
        STATE("state"),
        ENABLED("enabled"),
        READ_ONLY("readOnly");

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

    private enum Stores {
        /**
         * The JSON keys of these nested stores differ from the constant names: the diagnostics
         * state uses "sbaServiceStatus" and its request info uses
         * "lastSbaServiceStatusRequestState".
         */
        DIAGNOSTICS_STATE("sbaServiceStatus"),
        LAST_DIAGNOSTICS_STATE_REQUEST_INFO("lastSbaServiceStatusRequestState"),
        LAST_USERS_REQUEST_INFO("lastUsersRequestInfo");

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
