/*
 * Holds a user name and password for an LDAP client connection, in final fields, and converts them
 * to and from a PbStore. Builder.restore reads a store into a Builder, build() copies the
 * Builder's two strings into a new instance, and store() writes them back under the addresses held
 * by the Values enum. The password is written only when the store options ask for private data,
 * and then as Base64 text of the bytes from PbDeprecatedChars.convertToUtf8. The Builder's store,
 * hashCode, equals and toString each build a fresh instance and delegate to it.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class LdapClientConnectionOptionsCredentials implements PbToStoreConvertible {
    /**
     * Built from a fresh Builder, so both fields are empty strings.
     */
    private static final LdapClientConnectionOptionsCredentials EMPTY_INSTANCE = new LdapClientConnectionOptionsCredentials(Builder.newInstance());

    public static LdapClientConnectionOptionsCredentials getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static LdapClientConnectionOptionsCredentials restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String userName;
    private final String password;

    /**
     * Lazily cached hash code where 0 means not yet computed, so a value that truly hashes to 0 is
     * recomputed on every call.
     */
    private int hash;
    
    private LdapClientConnectionOptionsCredentials(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.userName = builder.userName;
        this.password = builder.password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The user name is always written, while the password depends on the options below.
        storeBuilder.setValue(LdapClientConnectionOptionsCredentials.Values.USER_NAME.getAddress(), userName);

        // Without private data the store has no password field at all, so restoring such a store
        // yields an empty password.
        if (storeOptions.isIncludePrivateData()) {
            final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password)), RfcBaseEncoding.BASE64);
            storeBuilder.setValue(LdapClientConnectionOptionsCredentials.Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // For an empty user name and password this gives 31 * (31 * 1 + 0) + 0 = 961.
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapClientConnectionOptionsCredentials)) {
            return false;
        }

        final LdapClientConnectionOptionsCredentials other = (LdapClientConnectionOptionsCredentials) obj;

        // Two cached hashes that are both known and differ prove inequality, while matching hashes
        // still need the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!userName.equals(other.userName)) {
            return false;
        }
        if (!password.equals(other.password)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements PbToStoreConvertible {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapClientConnectionOptionsCredentials source) {
            return new Builder(source);
        }

        /**
         * Fields absent from the store keep the Builder defaults of empty strings.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<String> userName = store.getValue(LdapClientConnectionOptionsCredentials.Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName.get());
            }

            // The Base64 field takes precedence, and the plain password field is consulted only
            // when it is absent.
            final PbOptional<String> passwordBase64 = store.getValue(LdapClientConnectionOptionsCredentials.Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                // If decoding fails the password stays empty, and the plain password field is not
                // tried as a fallback.
                try {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (final PbParsingException e) {
                    // ignore
                }
            } else {
                final PbOptional<String> password = store.getValue(LdapClientConnectionOptionsCredentials.Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            return builder;
        }

        private String userName;
        private String password;

        /**
         * Both fields start as empty strings and the setters reject null, so hashCode and equals
         * can call methods on them without null checks.
         */
        private Builder() {
            this.userName = "";
            this.password = "";
        }

        private Builder(final LdapClientConnectionOptionsCredentials source) {
            PbArguments.checkNotNull(source, "source");

            this.userName = source.userName;
            this.password = source.password;
        }

        public String getUserName() {
            return userName;
        }

        public Builder setUserName(final String userName) {
            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public Builder setPassword(final String password) {
            PbArguments.checkNotNull(password, "password");

            this.password = password;
            return this;
        }

        public LdapClientConnectionOptionsCredentials build() {
            return new LdapClientConnectionOptionsCredentials(this);
        }

        /**
         * The Builder is mutable, so each of these methods takes a snapshot with build() on every
         * call and caches nothing. Two Builders are therefore equal exactly when their current
         * field values are equal.
         */
        @Override
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LdapClientConnectionOptionsCredentials.Builder)) {
                return false;
            }

            final LdapClientConnectionOptionsCredentials.Builder other = (LdapClientConnectionOptionsCredentials.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each stored field to its store address. PASSWORD is only read by restore, as an
     * alternative to PASSWORD_BASE_64, and is never written by store.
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
            return address;
        }
    }
}
