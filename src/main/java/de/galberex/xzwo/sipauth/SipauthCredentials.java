/*
 * Holds an immutable pair of an optional user name and an optional password, created through the
 * nested Builder and converted to and from a PbStore or a JsonObject. When stored, the user name
 * is written as is. The password is written only as base64 of its converted bytes under
 * "passwordBase64", and only when the store options include private data. Restoring reads the
 * base64 key first and falls back to a plain "password" key, so both forms are read but only the
 * encoded one is ever written. restoreUnknownOptions removes the three known keys and keeps
 * everything else. Each instance caches its hash lazily, and equals uses that cache to reject
 * mismatches early.
 */
package de.galberex.xzwo.sipauth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class SipauthCredentials {
    /**
     * Store keys for the three persisted entries. PASSWORD is only read, by Builder.restore and
     * Builder.fromJson, and store never writes it.
     */
    private static enum Values implements PbStoreField {
        USER_NAME("userName"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Built from an empty Builder, so both the user name and the password are empty.
     */
    private static final SipauthCredentials DEFAULT_INSTANCE = new SipauthCredentials(SipauthCredentials.Builder.newInstance());

    public static SipauthCredentials getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipauthCredentials restore(final PbStore store) {
        return SipauthCredentials.Builder.restore(store).build();
    }

    public static SipauthCredentials fromJson(final JsonObject jsonObject) {
        return SipauthCredentials.Builder.fromJson(jsonObject).build();
    }

    /**
     * Starts from a builder seeded with the given store and deletes every Values key. A store
     * holding userName, passwordBase64 and one extra key therefore comes back holding only the
     * extra key.
     */
    public static PbStore restoreUnknownOptions(final PbStore store) {
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        for (final Values option : Values.values()) {
            unknownOptionsBuilder.delValue(option.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    private final PbOptional<String> userName;
    private final PbOptional<String> password;

    private SipauthCredentials(final SipauthCredentials.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.userName = builder.userName;
        this.password = builder.password;
    }

    public PbOptional<String> getUserName() {
        return this.userName;
    }

    public PbOptional<String> getPassword() {
        return this.password;
    }

    /**
     * The password needs both a present value and isIncludePrivateData(), otherwise it is left out
     * entirely. A present password is converted to UTF-8 bytes and then base64-encoded, so "abc"
     * is stored as "YWJj".
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.userName.isPresent()) {
            storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName.get());
        }

        if (this.password.isPresent() && storeOptions.isIncludePrivateData()) {
            final String passwordBase64 = RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);

            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }

        return storeBuilder.build();
    }

    /**
     * Returns a builder pre-filled with this instance's two optionals, so unchanged fields carry
     * over into the next build.
     */
    public SipauthCredentials.Builder newBuilder() {
        return SipauthCredentials.Builder.copyOf(this);
    }

    /**
     * Lazily computed hash; 0 means not yet computed, so a real hash of 0 is recomputed on every
     * call.
     */
    private int hash = 0;

    @Override
    public int hashCode() {
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + this.userName.hashCode();
            result = prime * result + this.password.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipauthCredentials)) {
            return false;
        }

        final SipauthCredentials other = (SipauthCredentials) obj;

        // Compares cached hashes only when both sides have already computed one; if either is
        // still 0, the field checks below decide.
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

    @Override
    public String toString() {
        // Renders the store produced with TO_STRING_INSTANCE, so whether the password appears
        // depends on that options object's private-data flag.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart whose two fields start empty. build creates a new SipauthCredentials
     * each time, so later setter calls do not affect instances already built.
     */
    public static final class Builder {
        public static SipauthCredentials.Builder newInstance() {
            return new SipauthCredentials.Builder();
        }

        public static SipauthCredentials.Builder copyOf(final SipauthCredentials source) {
            return new SipauthCredentials.Builder(source);
        }

        /**
         * The base64 key takes precedence over the plain one. If passwordBase64 is present but
         * fails to decode, the PbParsingException is swallowed and the password stays empty; the
         * plain "password" key is not consulted as a fallback.
         */
        public static SipauthCredentials.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final SipauthCredentials.Builder builder = SipauthCredentials.Builder.newInstance();

            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());

            if (userName.isPresent()) {
                builder.setUserName(userName);
            }

            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());

            if (passwordBase64.isPresent()) {
                try {
                    final PbBuffer buf =  RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException ignored) {
                }
            } else {
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());

                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            return builder;
        }

        /**
         * Mirrors restore, but looks up JSON members by each address's string form. jsonObject is
         * not null-checked here, unlike store in restore.
         */
        public static Builder fromJson(final JsonObject jsonObject) {
            final Builder builder = Builder.newInstance();

            final PbOptional<String> userName = jsonObject.getString(Values.USER_NAME.getAddress().toString());

            if (userName.isPresent()) {
                builder.setUserName(userName);
            }

            final PbOptional<String> passwordBase64 = jsonObject.getString(Values.PASSWORD_BASE_64.getAddress().toString());

            // Same precedence as in restore: a present but undecodable base64 value leaves the
            // password empty and skips the plain key.
            if (passwordBase64.isPresent()) {
                try {
                    final PbBuffer buf =  RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException ignored) {
                }
            } else {
                final PbOptional<String> password = jsonObject.getString(Values.PASSWORD.getAddress().toString());

                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            return builder;
        }

        private Builder() {
        }

        /**
         * Shares the source's optional instances rather than creating new ones.
         */
        private Builder(final SipauthCredentials source) {
            PbArguments.checkNotNull(source, "source");

            this.userName = source.userName;
            this.password = source.password;
        }

        private PbOptional<String> userName = PbOptional.empty();

        public PbOptional<String> getUserName() {
            return this.userName;
        }

        public SipauthCredentials.Builder setUserName(final PbOptional<String> userName) {
            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;
            return this;
        }

        /**
         * Wraps the plain string with PbOptional.of and delegates to the optional overload, which
         * does the null check.
         */
        public SipauthCredentials.Builder setUserName(final String userName) {
            return this.setUserName(PbOptional.of(userName));
        }

        private PbOptional<String> password = PbOptional.empty();

        public PbOptional<String> getPassword() {
            return this.password;
        }

        public SipauthCredentials.Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");

            this.password = password;
            return this;
        }

        public SipauthCredentials.Builder setPassword(final String password) {
            return this.setPassword(PbOptional.of(password));
        }

        public SipauthCredentials build() {
            return new SipauthCredentials(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * Builds a fresh snapshot on each call, so the hash follows the builder's current fields
         * and changes after any setter.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal, which
            // means comparing the same user name and password optionals.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
