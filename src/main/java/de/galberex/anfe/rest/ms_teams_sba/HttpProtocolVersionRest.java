/*
 * Maps an HTTP protocol version (protocol name, major and minor number) to a three-field JSON
 * object, to the AnfeIpcxHttpProtocolVersion structure, and from JSON back. The JSON keys come
 * from the Values enum and are shared by toJson and fromJson. Renaming one therefore changes both
 * the written and the accepted format. HttpStatusLineRest nests this object under its own
 * "protocolVersion" key and wraps errors from fromJson.
 */
package de.galberex.anfe.rest.ms_teams_sba;

import de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxHttpProtocolVersion;
import de.galberex.http.client.HttpProtocolVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;

import static de.galberex.pb.PbArguments.checkNotNull;

public class HttpProtocolVersionRest {

    /**
     * Builds a JSON object but returns it as JsonElement. For example, protocol "HTTP" with major
     * 1 and minor 1 becomes {"protocol":"HTTP","major":1,"minor":1}.
     */
    public static JsonElement toJson(final HttpProtocolVersion source) {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final String protocol = source.getProtocol();
        builder.putString(Values.PROTOCOL.toString(), protocol);

        final int major = source.getMajor();
        builder.putInt(Values.MAJOR.toString(), major);

        final int minor = source.getMinor();
        builder.putInt(Values.MINOR.toString(), minor);

        return builder.build();
    }

    /**
     * Copies the same three fields straight into the IPC structure, without going through JSON.
     */
    public static AnfeIpcxHttpProtocolVersion toIpcxStruct(final HttpProtocolVersion source) {
        checkNotNull(source, "source");

        final AnfeIpcxHttpProtocolVersion.Builder builder = AnfeIpcxHttpProtocolVersion.Builder.newInstance();

        builder.setProtocol(source.getProtocol());
        builder.setMajor(source.getMajor());
        builder.setMinor(source.getMinor());

        return builder.build();
    }

    /**
     * All three fields are required. They are checked in the order protocol, major, minor, and the
     * first missing one is named in the thrown exception. The numbers get no range check here; the
     * values read are passed as they are to HttpProtocolVersion.newInstance.
     */
    public static HttpProtocolVersion fromJson(final JsonObject object) throws PbRestorationException {
        checkNotNull(object, "object");

        final PbOptional<String> protocol = object.getString(Values.PROTOCOL.toString());
        if (!protocol.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.PROTOCOL.toString());
        }

        final PbOptional<Integer> major = object.getInt(Values.MAJOR.toString());
        if (!major.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.MAJOR.toString());
        }

        final PbOptional<Integer> minor = object.getInt(Values.MINOR.toString());
        if (!minor.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.MINOR.toString());
        }

        return HttpProtocolVersion.newInstance(
                protocol.get(),
                major.get(),
                minor.get()
        );
    }

    private HttpProtocolVersionRest() {
    }

    /**
     * The JSON key names, used by both toJson and fromJson. toString returns the key text, so
     * MAJOR maps to "major".
     */
    private enum Values {
        PROTOCOL("protocol"),
        MAJOR("major"),
        MINOR("minor"),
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
}
