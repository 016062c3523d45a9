/*
 * Converts MsTeamsSbaHttpRequestInfo, which holds an execution time, an optional response status
 * line and an optional response error, to and from JSON. The execution time is always written as
 * text. The status line is nested via HttpStatusLineRest under "responseStatus", and the error
 * text is written only when present. Reading is strict for the execution time and for a status
 * line that is present; a failing status line is rewrapped with its address. The error text is
 * copied as an optional without checks.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe.ms_teams_sba.MsTeamsSbaHttpRequestInfo;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;

public class MsTeamsSbaHttpRequestInfoRest {

    private MsTeamsSbaHttpRequestInfoRest() {
    }

    public static JsonElement toJson(MsTeamsSbaHttpRequestInfo source) {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        final DateTime executionTime = source.getExecutionTime();
        // The execution time is mandatory in both directions: it is always written here and
        // fromJson requires it.
        builder.putString(Values.EXECUTION_TIME.toString(), AnmMonitorDateTimeUtils.toString(executionTime));
        final PbOptional<HttpStatusLine> responseStatusLine = source.getResponseStatusLine();
        if (responseStatusLine.isPresent()) {
            builder.put(Stores.RESPONSE_STATUS_LINE.toString(), HttpStatusLineRest.toJson(responseStatusLine.get()));
        }
        final PbOptional<String> responseError = source.getResponseError();
        if (responseError.isPresent()) {
            builder.putString(Values.RESPONSE_ERROR.toString(), responseError.get());
        }
        return builder.build();
    }

    public static MsTeamsSbaHttpRequestInfo fromJson(JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");
        // An absent key and a string that DateTime.fromString cannot parse both give an empty
        // optional. Both are reported as a missing "executionTime" address.
        final PbOptional<DateTime> executionTime = DateTime.fromString(object.getString(Values.EXECUTION_TIME.toString()));
        if (!executionTime.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.EXECUTION_TIME.toString());
        }
        // Starts empty, so an object without "responseStatus" restores with no status line. Only a
        // status line that is present but fails to restore throws.
        PbOptional<HttpStatusLine> responseStatusLine = PbOptional.empty();
        final PbOptional<JsonObject> responseStatusLineStore = object.getObject(Stores.RESPONSE_STATUS_LINE.toString());
        if (responseStatusLineStore.isPresent()) {
            try {
                responseStatusLine = PbOptional.of(HttpStatusLineRest.fromJson(responseStatusLineStore.get()));
            } catch (PbRestorationException e) {
                // The wrapped error carries the "responseStatus" address, so a nested failure
                // shows where in the tree it occurred.
                throw PbRestorationException.newRestorationFailedInstance(PbStoreAddress.newInstance(Stores.RESPONSE_STATUS_LINE.toString()), e);
            }
        }
        // The error string is passed on exactly as read, so an absent key restores as an empty
        // error.
        final PbOptional<String> responseError = object.getString(Values.RESPONSE_ERROR.toString());
        return MsTeamsSbaHttpRequestInfo.newInstance(executionTime.get(), responseStatusLine, responseError);
    }

    private enum Values {
        EXECUTION_TIME("executionTime"),
        RESPONSE_ERROR("responseError");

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
     * Key of the nested status line object; it is "responseStatus", not "responseStatusLine".
     */
    private enum Stores {
        RESPONSE_STATUS_LINE("responseStatus");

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
