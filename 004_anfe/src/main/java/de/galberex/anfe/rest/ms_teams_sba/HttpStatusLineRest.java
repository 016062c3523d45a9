/*
 * Maps an HTTP status line to and from a JSON object. The object holds a nested "protocolVersion"
 * object, an integer "statusCode" and the reason phrase under "statusLine".
 * HttpProtocolVersionRest converts the protocol version in both directions. Reading requires all
 * three entries. If the nested version object fails, its error is rewrapped with the
 * "protocolVersion" address so the caller sees where in the tree it failed. Values holds the keys
 * of scalar entries and Stores the keys of nested objects.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.http.client.HttpProtocolVersion;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.json.PbJsonElement;
import de.galberex.pb.json.PbJsonObject;

public class HttpStatusLineRest {

    private HttpStatusLineRest() {
    }

    /**
     * Every field is written unconditionally, so the result always has all three entries.
     */
    public static PbJsonElement toJson(HttpStatusLine source) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();
        final HttpProtocolVersion protocolVersion = source.getProtocolVersion();
        builder.put(Stores.PROTOCOL_VERSION.toString(), HttpProtocolVersionRest.toJson(protocolVersion));
        final int statusCode = source.getStatusCode();
        builder.putInt(Values.STATUS_CODE.toString(), statusCode);
        final String reasonPhrase = source.getReasonPhrase();
        builder.putString(Values.REASON_PHRASE.toString(), reasonPhrase);
        return builder.build();
    }

    public static HttpStatusLine fromJson(PbJsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");
        // Entries are checked in the order protocol version, status code, reason phrase, so when
        // several are missing only the first one is reported.
        final PbOptional<PbJsonObject> protocolVersionStore = object.getObject(Stores.PROTOCOL_VERSION.toString());
        if (!protocolVersionStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.PROTOCOL_VERSION.toString());
        }
        final HttpProtocolVersion protocolVersion;
        try {
            protocolVersion = HttpProtocolVersionRest.fromJson(protocolVersionStore.get());
        } catch (PbRestorationException e) {
            throw PbRestorationException.newRestorationFailedInstance(PbStoreAddress.newInstance(Stores.PROTOCOL_VERSION.toString()), e);
        }

        final PbOptional<Integer> statusCode = object.getInt(Values.STATUS_CODE.toString());
        if (!statusCode.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.toString());
        }
        final PbOptional<String> reasonPhrase = object.getString(Values.REASON_PHRASE.toString());
        if (!reasonPhrase.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.REASON_PHRASE.toString());
        }
        return HttpStatusLine.newInstance(protocolVersion, statusCode.get(), reasonPhrase.get());
    }

    private enum Values {
        STATUS_CODE("statusCode"),
        /**
         * The reason phrase is stored under the key "statusLine", not "reasonPhrase", and readers
         * of this JSON must use that key.
         */
        REASON_PHRASE("statusLine");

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
     * Keys of entries that hold nested JSON objects rather than scalar values.
     */
    private enum Stores {
        PROTOCOL_VERSION("protocolVersion");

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
