package de.galberex.anfe.rest.objects.nodes;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.sipauth.SipauthCredentials;

/**
 * This class converts {@link SipauthCredentials} to a Json object and the other way round.
 */
public final class SipauthCredentialsRest {

    /**
     * Converts a {@link SipauthCredentials} object to a Json object.
     *
     * @param source {@link SipauthCredentials} to be converted
     * @return {@link PbJsonObject}.
     */
    public static PbJsonObject toJson(final SipauthCredentials source) {
        // Values are written only when present, so an absent username or password leaves its key
        // out instead of writing an empty value.
        PbArguments.checkNotNull(source, "source");

        PbJsonObject.Builder builder = PbJsonObject.Builder.newInstance();

        PbOptional<String> userName = source.getUserName();
        if (userName.isPresent()) {
            builder.putString(Values.USERNAME.toString(), userName.get());
        }
        PbOptional<String> password = source.getPassword();
        if (password.isPresent()) {
            builder.putString(Values.PASSWORD.toString(), password.get());
        }

        return builder.build();
    } // toJson

    /**
     * Creates a new {@link SipauthCredentials} with the default values as basis.
     *
     * @param object Json object that contains the values to override the default values.
     * @return a {@link SipauthCredentials}
     */
    public static SipauthCredentials fromJson(final PbJsonObject object) {
        // Keys missing from the JSON keep the values of the default instance.
        return copyWithJson(SipauthCredentials.getDefaultInstance(), object);
    } // fromJson

    /**
     * Overrides the values of a {@link SipauthCredentials} with the values of a given Json object.
     *
     * @param source {@link SipauthCredentials} to override its values with given values
     * @param object {@link PbJsonObject} containing the values to override the given {@link SipauthCredentials} with
     * @return {@link SipauthCredentials} {@code source} with overridden values
     */
    public static SipauthCredentials copyWithJson(final SipauthCredentials source, final PbJsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        // Starting from source's builder keeps every field that is not named in the JSON. Only
        // username and password can be overridden here.
        SipauthCredentials.Builder builder = source.newBuilder();

        PbOptional<String> userName = object.getString(Values.USERNAME.toString());
        // A present but empty string still replaces the existing value; only a missing key leaves
        // it unchanged.
        if (userName.isPresent()) {
            builder.setUserName(userName.get());
        }
        PbOptional<String> password = object.getString(Values.PASSWORD.toString());
        if (password.isPresent()) {
            builder.setPassword(password.get());
        }

        return builder.build();
    } // copyWithJson

    // Constructors
    private SipauthCredentialsRest() {
    } // SipauthCredentialsRest

    // private constants

    private enum Values {
        /**
         * These strings are the JSON keys both read and written by this class, so renaming one
         * changes the REST format in both directions.
         */
        USERNAME("username"),
        PASSWORD("password"),
        ; // end enum

        // private attributes

        private final String m_name;

        // Construction

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            m_name = name;
        } // Values

        // instance methods

        @Override public String toString() {
            return m_name;
        }

    } // enum Values

}
