/*
 * Maps an HTTP status line to JSON, to AnfeIpcxHttpStatusLine, and back. The protocol version is
 * nested as a child object handled by HttpProtocolVersionRest. Keys of nested objects come from
 * the Stores enum and keys of scalar values from Values. On reading, a failure inside the nested
 * version is rewrapped with the "protocolVersion" address, so the error shows where in the tree
 * restoration broke. Missing top-level fields are reported directly as missing addresses.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxHttpStatusLine;
import de.galberex.http.client.HttpProtocolVersion;
import de.galberex.http.client.HttpStatusLine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

import static de.galberex.pb.PbArguments.checkNotNull;

public class HttpStatusLineRest {

    public static JsonElement toJson(final HttpStatusLine source) {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // The version goes in as a nested object. For example,
        // {"protocolVersion":{"protocol":"HTTP","major":1,"minor":1},"statusCode":200,"statusLine":"OK"}.
        final HttpProtocolVersion protocolVersion = source.getProtocolVersion();
        builder.put(Stores.PROTOCOL_VERSION.toString(), HttpProtocolVersionRest.toJson(protocolVersion));

        final int statusCode = source.getStatusCode();
        builder.putInt(Values.STATUS_CODE.toString(), statusCode);

        // The reason phrase is stored under the key "statusLine", as set in Values, and fromJson
        // reads it back from that same key.
        final String reasonPhrase = source.getReasonPhrase();
        builder.putString(Values.REASON_PHRASE.toString(), reasonPhrase);

        return builder.build();
    }

    public static AnfeIpcxHttpStatusLine toIpcxStruct(final HttpStatusLine source) {
        checkNotNull(source, "source");

        final AnfeIpcxHttpStatusLine.Builder builder = AnfeIpcxHttpStatusLine.Builder.newInstance();

        // Builds the nested IPC version with HttpProtocolVersionRest.toIpcxStruct instead of
        // copying its fields here.
        builder.setProtocolVersion(HttpProtocolVersionRest.toIpcxStruct(source.getProtocolVersion()));
        builder.setStatusCode(source.getStatusCode());
        builder.setReasonPhrase(source.getReasonPhrase());

        return builder.build();
    }

    public static HttpStatusLine fromJson(final JsonObject object) throws PbRestorationException {
        checkNotNull(object, "object");

        // The protocol version must be present as an object. It is checked first, so its absence
        // is reported ahead of a missing status code or reason phrase.
        final PbOptional<JsonObject> protocolVersionStore = object.getObject(Stores.PROTOCOL_VERSION.toString());
        if (!protocolVersionStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.PROTOCOL_VERSION.toString());
        }

        final HttpProtocolVersion protocolVersion;

        // Wrapping adds the "protocolVersion" address to the inner error. For example, a child
        // lacking "major" surfaces as a restoration failure at protocolVersion, with the
        // missing-major error as its cause.
        try {
            protocolVersion = HttpProtocolVersionRest.fromJson(protocolVersionStore.get());
        } catch (final PbRestorationException e) {
            throw PbRestorationException.newRestorationFailedInstance(
                    PbStoreAddress.newInstance(Stores.PROTOCOL_VERSION.toString()),
                    e
            );
        }

        // Status code and reason phrase are checked in that order, and the first missing one is
        // named. The status code is passed on without a range check.
        final PbOptional<Integer> statusCode = object.getInt(Values.STATUS_CODE.toString());
        if (!statusCode.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.toString());
        }

        final PbOptional<String> reasonPhrase = object.getString(Values.REASON_PHRASE.toString());
        if (!reasonPhrase.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.REASON_PHRASE.toString());
        }

        return HttpStatusLine.newInstance(
                protocolVersion,
                statusCode.get(),
                reasonPhrase.get()
        );
    }

    private HttpStatusLineRest() {
    }

    /**
     * Keys of scalar values. REASON_PHRASE maps to "statusLine", which is the key both directions
     * use.
     */
    private enum Values {
        STATUS_CODE("statusCode"),
        REASON_PHRASE("statusLine"),
        ;

        private final String name;

        Values(final String name) {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Keys of nested objects. The same text is used as the key and as the PbStoreAddress when a
     * child error is wrapped.
     */
    private enum Stores {
        PROTOCOL_VERSION("protocolVersion"),
        ;

        private final String name;

        Stores(final String name) {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
