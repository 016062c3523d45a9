/*
 * Holds an immutable pair of an optional user name and an optional password, and converts it to
 * and from a PbStore and a PbJsonObject. Instances are made through the nested Builder.
 * Builder.restore and Builder.fromJson fill a builder from keys defined by the Values enum, and
 * build copies the builder's two fields into a new object. On output the password is written only
 * when private data is requested, as the Base64 of its UTF-8 bytes under the passwordBase64 key.
 * On input that key is read first and the plain password key is a fallback, while the hash code is
 * computed lazily and cached in a mutable field.
 */
package de.galberex.xzwo.webrtcauth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.rfc.RfcBaseDecode;
import de.galberex.rfc.RfcBaseEncode;
import de.galberex.rfc.RfcBaseEncoding;

public final class WebrtcauthCredentials {
    /**
     * Built from an empty builder, so both fields are empty; getDefaultInstance returns this one
     * shared object.
     */
    private static final WebrtcauthCredentials DEFAULT_INSTANCE = new WebrtcauthCredentials(Builder.newInstance());

    public static WebrtcauthCredentials getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads the store through Builder.restore and builds the result; the order in which the
     * password keys are read is set there.
     */
    public static WebrtcauthCredentials restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static WebrtcauthCredentials fromJson(PbJsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * Returns an unknown options {@link PbStore} containing all unknown options
     * recognized during a restore of this object.
     *
     * @param store
     *            the store to retrieve unknown options from
     * @return unknown options
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        // Starts from a builder holding every entry of the given store and deletes the three known
        // addresses, including the plain password key. Only the keys this class does not read
        // remain, so a store with userName, passwordBase64 and one other key yields a store with
        // just that other key.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (Values field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    private final PbOptional<String> userName;
    private final PbOptional<String> password;
    /**
     * Cached hash code, where zero means not yet computed, so a state whose real hash is zero is
     * recomputed on every call.
     */
    private int hash;

    private WebrtcauthCredentials(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.userName = builder.userName;
        this.password = builder.password;
    }

    public PbOptional<String> getUserName() {
        return userName;
    }

    public PbOptional<String> getPassword() {
        return password;
    }

    /**
     * Returns a {@link PbStore} with all values of this object
     *
     * @param storeOptions
     *            the options
     * @return the store with all values of this object
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // The user name is written whenever it is present; storeOptions only decides about the
        // password.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (userName.isPresent()) {
            storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
        }
        // The password is written only when the options ask for private data, and then as Base64
        // of its UTF-8 bytes rather than as plain text. For example, the password ab gives the
        // bytes 0x61 0x62 and the stored text YWI=.
        if (password.isPresent() && storeOptions.isIncludePrivateData()) {
            String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())),
                    RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        return storeBuilder.build();
    }

    /**
     * Returns a {@link PbJsonObject} with all values of this object
     *
     * @param includePrivateData
     *            option whether to include all private data into the resulting
     *            json object
     * @return the json object with all values of this object
     */
    public PbJsonObject toJson(boolean includePrivateData) {
        // Follows the same rules as store and uses each address's string form as the JSON key, so
        // both formats use the same key names.
        PbJsonObject.Builder jsonBuilder = PbJsonObject.Builder.newInstance();
        if (userName.isPresent()) {
            jsonBuilder.putString(Values.USER_NAME.getAddress().toString(), userName.get());
        }
        // Same rule as in store: the password appears only when includePrivateData is true,
        // encoded as Base64 of its UTF-8 bytes.
        if (password.isPresent() && includePrivateData) {
            String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())),
                    RfcBaseEncoding.BASE64);
            jsonBuilder.putString(Values.PASSWORD_BASE_64.getAddress().toString(), passwordBase64);
        }
        return jsonBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local. If it is zero, the usual 31-multiplier combination of
        // both optionals is computed and stored back.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + userName.hashCode();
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
        if (!(obj instanceof WebrtcauthCredentials)) {
            return false;
        }
        WebrtcauthCredentials other = (WebrtcauthCredentials) obj;
        // A quick rejection: two objects whose hashes are both already cached and differ cannot be
        // equal. If either hash is still zero, the field comparisons below decide.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.userName.equals(other.userName)) {
            return false;
        }
        if (!this.password.equals(other.password)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a String representation of this object (uses
     * {@link PbStoreOptions#TO_STRING_INSTANCE})
     *
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // Passes the string-output options constant, so whether the password appears depends on
        // what PbStoreOptions.TO_STRING_INSTANCE allows.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for {@link WebrtcauthCredentials}
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(WebrtcauthCredentials source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            // Fills a fresh builder from the store; any key that is absent leaves the matching
            // field empty.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName);
            }
            // The Base64 key takes precedence, and the plain password key is read only when
            // passwordBase64 is absent.
            PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                try {
                    // Reverses the encoding used by store: Base64 text back to bytes, then those
                    // bytes read as UTF-8 into a string.
                    PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                }
            } else {
                PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }
            return builder;
        }

        /**
         * Uses the same key order and decoding as restore, but reads string members of the JSON
         * object instead of store values.
         */
        public static Builder fromJson(PbJsonObject jsonObject) {
            Builder builder = newInstance();
            PbOptional<String> userName = jsonObject.getString(Values.USER_NAME.getAddress().toString());
            if (userName.isPresent()) {
                builder.setUserName(userName);
            }
            PbOptional<String> passwordBase64 = jsonObject.getString(Values.PASSWORD_BASE_64.getAddress().toString());
            if (passwordBase64.isPresent()) {
                try {
                    PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                }
            } else {
                PbOptional<String> password = jsonObject.getString(Values.PASSWORD.getAddress().toString());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }
            return builder;
        }

        private PbOptional<String> userName = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();

        private Builder() {
        }

        /**
         * Starts from the values of an existing object; newBuilder uses this to make an editable
         * copy.
         */
        private Builder(WebrtcauthCredentials source) {
            PbArguments.checkNotNull(source, "source");
            this.userName = source.userName;
            this.password = source.password;
        }

        public PbOptional<String> getUserName() {
            return userName;
        }

        /**
         * An empty optional clears the field, but null is rejected by the argument check.
         */
        public Builder setUserName(PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        public Builder setUserName(String userName) {
            return setUserName(PbOptional.of(userName));
        }

        public PbOptional<String> getPassword() {
            return password;
        }

        public Builder setPassword(PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(String password) {
            return setPassword(PbOptional.of(password));
        }

        /**
         * Each call creates a new object from the builder's current fields.
         */
        public WebrtcauthCredentials build() {
            return new WebrtcauthCredentials(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a temporary object on each call, so a builder hashes and compares by its
            // current field values, exactly as the built object would.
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

        /**
         * Returns a String representation of this object
         *
         * @return a String representation of this object
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys shared by store, toJson, restore, fromJson and restoreUnknownOptions. PASSWORD is never
     * written by this class; it is read only as a fallback when passwordBase64 is missing.
     */
    private enum Values implements PbStoreField {
        USER_NAME("userName"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once from its key text when the enum is initialized.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
