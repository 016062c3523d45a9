/*
 * Converts WebRTC user credentials between the domain object and a JSON object. Serializing writes
 * the user name as it is. The password is written only as its UTF-8 bytes in Base64, under
 * passwordBase64. Parsing reads passwordBase64 first and falls back to the plain password field
 * only when passwordBase64 is absent, so output from toJson always reads back through the Base64
 * path. A value missing on one side is left out on the other.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbBuffer;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUserCredentials;

public class UsrtwebrtcUserCredentialsRest {
    /**
     * JSON keys of the credential fields; toString yields the key text used in both directions.
     */
    private enum Values {
        USER_NAME("username"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64");

        private final String name;

        private Values(final String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static JsonObject toJson(final UsrtwebrtcUserCredentials credentials) {
        final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
        if (credentials.getUserName().isPresent()) {
            objectBuilder.putString(Values.USER_NAME.toString(), credentials.getUserName().get());
        }
        // The password becomes UTF-8 bytes before Base64 encoding, so non-ASCII characters
        // survive; for example "pw" becomes the bytes 0x70 0x77 and is written as "cHc=".
        if (credentials.getPassword().isPresent()) {
            final String passwordBase64 = RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(credentials.getPassword().get())),
                    RfcBaseEncoding.BASE64);
            objectBuilder.putString(Values.PASSWORD_BASE_64.toString(), passwordBase64);
        }
        return objectBuilder.build();
    }

    public static UsrtwebrtcUserCredentials fromJson(final JsonObject object) {
        final de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUserCredentials.Builder builder = de.galberex.xzwo.usrtwebrtc.UsrtwebrtcUserCredentials.Builder
                .newInstance();
        final PbOptional<String> userName = object.getString(Values.USER_NAME.toString());
        if (userName.isPresent()) {
            builder.setUserName(userName);
        }

        // Base64 takes priority: when passwordBase64 is present, the plain password field is not
        // read at all, even if decoding fails.
        final PbOptional<String> passwordBase64 = object.getString(Values.PASSWORD_BASE_64.toString());
        if (passwordBase64.isPresent()) {
            // A string that is not valid Base64 raises PbParsingException, which is swallowed, so
            // the built credentials then have no password.
            try {
                final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
            } catch (final PbParsingException e) {
                // ignore
            }

        } else {
            // Fall back to the plain-text password field.
            final PbOptional<String> password = object.getString(Values.PASSWORD.toString());
            // Used only when passwordBase64 is absent; the plain text is taken as it stands,
            // without decoding.
            if (password.isPresent()) {
                builder.setPassword(password.get());
            }
        }

        return builder.build();
    }
}
