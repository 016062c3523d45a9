/*
 * Converts a WebRTC user, made of an optional address and optional credentials, to and from a JSON
 * object. The two parts are nested objects under the keys address and credentials. Each part is
 * handed to its own converter, and a part missing on one side is left out on the other.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUser;

public class UsrtwebrtcUserRest {
    private enum Stores {
        ADDRESS("address"),
        CREDENTIALS("credentials");

        private final String name;

        private Stores(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Each part is written only when present, so a user with neither part yields an empty JSON
     * object.
     */
    public static JsonObject toJson(final UsrtwebrtcUser source) {
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (source.getAddress().isPresent()) {
            builder.putObject(Stores.ADDRESS.toString(), UsrtwebrtcAddressRest.toJson(source.getAddress().get()));
        }
        if (source.getCredentials().isPresent()) {
            builder.putObject(Stores.CREDENTIALS.toString(),
                    UsrtwebrtcUserCredentialsRest.toJson(source.getCredentials().get()));
        }
        return builder.build();
    }

    /**
     * Rejects a null object up front; any PbRestorationException from the nested address
     * conversion propagates to the caller unchanged.
     */
    public static UsrtwebrtcUser fromJson(final JsonObject object) throws PbRestorationException {
        PbArguments.checkNotNull(object, "object");
        final UsrtwebrtcUser.Builder builder = UsrtwebrtcUser.Builder.newInstance();
        final PbOptional<JsonObject> address = object.getObject(Stores.ADDRESS.toString());
        if (address.isPresent()) {
            builder.setAddress(UsrtwebrtcAddressRest.fromJson(address.get()));
        }
        final PbOptional<JsonObject> credentials = object.getObject(Stores.CREDENTIALS.toString());
        if (credentials.isPresent()) {
            // Credentials parsing throws no checked exception here; a bad passwordBase64 just
            // yields credentials without a password.
            builder.setCredentials(UsrtwebrtcUserCredentialsRest.fromJson(credentials.get()));
        }
        return builder.build();
    }
}
