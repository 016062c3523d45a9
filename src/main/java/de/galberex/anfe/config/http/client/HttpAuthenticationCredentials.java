/*
 * Holds a user name and password for HTTP authentication as an immutable value, with a builder for
 * creating and changing it. store always writes the user name and writes the password only on
 * request, Base64-encoded from its UTF-8 bytes, and Builder.restore reverses both steps. Both
 * fields start as empty strings and the setters check against null, so hashCode and equals can
 * call methods on them directly. toString goes through store(false), so its text never contains
 * the password.
 */
package de.galberex.anfe.config.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Credentials of an HTTP authentication.
 */
public final class HttpAuthenticationCredentials {

    /**
     * Both fields are empty strings, taken from the builder defaults.
     */
    private static final HttpAuthenticationCredentials DEFAULT_INSTANCE = new HttpAuthenticationCredentials(Builder.newInstance());

    /**
     * Returns the default instance of this class.
     */
    public static HttpAuthenticationCredentials getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Recreates an instance of this class.
     */
    public static HttpAuthenticationCredentials restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String userName;

    private final String password;

    /**
     * Lazily cached hash, where 0 means not yet computed; see hashCode.
     */
    private int hash;

    private HttpAuthenticationCredentials(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        userName = builder.userName;
        password = builder.password;
    }

    /**
     * User name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Converts this instance into a store object record.
     * @param includePrivateData To save private information like passwords.
     */
    public PbStore store(boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The user name is written even when it is empty, unlike the password.
        storeBuilder.setValue(Values.USER_NAME.getAddress(), userName);
        // Without private data no password key is written, so restoring such a record yields an
        // empty password and an instance that is not equal to this one whenever the password was
        // not empty.
        if (includePrivateData) {
            // Example: the password ab becomes the UTF-8 bytes 0x61 0x62, which Base64 encodes as
            // YWI=.
            String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password)),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        return storeBuilder.build();
    }

    /**
     * Creates a new builder based on the values of this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + userName.hashCode();
            // The password takes part in the hash, so credentials with the same user name but
            // different passwords usually hash differently.
            result = prime * result + password.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpAuthenticationCredentials)) {
            return false;
        }
        HttpAuthenticationCredentials other = (HttpAuthenticationCredentials) obj;
        // Differing cached hashes prove inequality without comparing the strings; a hash of 0
        // means uncached and skips this test.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(userName.equals(other.userName))) {
            return false;
        }
        if (!(password.equals(other.password))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Passing false keeps the password out of the returned text.
        return store(false).toString();
    }

    /**
     * Builder of the class {@link HttpAuthenticationCredentials}.
     */
    public static final class Builder {

        /**
         * Creates a new builder initialized with the default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder initialized with values of the given source.
         */
        public static Builder copyOf(HttpAuthenticationCredentials source) {
            return new Builder(source);
        }

        /**
         * Creates a builder initialized with values restored from the given store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing user name key leaves the empty default in place.
            PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName.get());
            }

            PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                try {
                    // Reverses store: the Base64 text becomes bytes, which are then read as UTF-8,
                    // so YWI= gives back ab.
                    PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                    // An undecodable password is ignored; the password stays empty.
                }
            }

            return builder;
        }

        private String userName;

        private String password;

        /**
         * Defaults are empty strings, never null, which equals and hashCode depend on.
         */
        private Builder() {
            userName = "";
            password = "";
        }

        /**
         * Copies the source's strings, so building again without changes yields an equal instance.
         */
        private Builder(HttpAuthenticationCredentials source) {
            PbArguments.checkNotNull(source, "source");

            userName = source.userName;
            password = source.password;
        }

        /**
         * User name.
         */
        public String getUserName() {
            return userName;
        }

        /**
         * User name.
         */
        public Builder setUserName(String userName) {
            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;
            return this;
        }

        /**
         * Password.
         */
        public String getPassword() {
            return password;
        }

        /**
         * Password.
         */
        public Builder setPassword(String password) {
            // Empty strings are accepted; with private data included, store writes an empty
            // password as an empty Base64 value.
            PbArguments.checkNotNull(password, "password");

            this.password = password;
            return this;
        }

        /**
         * Creates an instance of {@link HttpAuthenticationCredentials} based on the values of this builder.
         */
        public HttpAuthenticationCredentials build() {
            return new HttpAuthenticationCredentials(this);
        }

        /**
         * Converts this builder into a store object record.
         * @param includePrivateData To save private information like passwords.
         */
        public PbStore store(boolean includePrivateData) {
            // Builds a temporary instance on every call and stores that.
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode() {
            // Hash and equality use a freshly built instance, so they follow the current values
            // and change after every setter call.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys for both fields; the password key holds the Base64 form, not the plain text.
     * Renaming a key means records saved earlier can no longer be read under it.
     */
    private static enum Values implements PbStoreField {

        USER_NAME("userName"),

        PASSWORD_BASE_64("passwordBase64"),

        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
