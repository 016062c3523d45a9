/*
 * Immutable request data for the CA root certificate call: domain, user name, password and
 * enrollment server, all non-null, with empty defaults. A Builder creates, copies or restores it
 * from a PbStore whose keys come from the Values enum. store writes every field, but writes the
 * password only when private data is requested, and then as Base64 of its UTF-8 bytes. restore
 * prefers that Base64 field and falls back to a plain password field only when it is missing.
 * toString stores without private data, so the password never appears in text output.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class GetCaRootCertificateRequestData {

    /**
     * Fields absent from the store keep the Builder's empty defaults instead of causing an error.
     */
    public static GetCaRootCertificateRequestData restore(PbStore store)
        throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final IdnaDomainName domain;

    private final String userName;

    private final String password;

    private final IdnaDomainName certEnrollmentServer;

    /**
     * Cached hash code; 0 means not yet computed. A true hash of 0 is recomputed on each call.
     * Concurrent callers can only compute the same value again, since all other fields are final.
     */
    private int hash;

    private GetCaRootCertificateRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.domain = builder.domain;
        this.userName = builder.userName;
        this.password = builder.password;
        this.certEnrollmentServer = builder.certEnrollmentServer;
    }

    public IdnaDomainName getDomain() {
        return domain;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public IdnaDomainName getCertEnrollmentServer() {
        return certEnrollmentServer;
    }

    /**
     * The password is written only under passwordBase64, never under the plain password key.
     * Example: password "ab" becomes UTF-8 bytes 0x61 0x62, stored as "YWI=".
     */
    public PbStore store(boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.DOMAIN.getAddress(), domain);
        storeBuilder.setValue(Values.USER_NAME.getAddress(), userName);
        if (includePrivateData) {
            final String passwordBase64 = RfcBaseEncode
                .encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password)), RfcBaseEncoding.BASE64);
            storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        storeBuilder.setValue(Values.CERT_ENROLLMENT_SERVER.getAddress(), certEnrollmentServer);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fields cannot be null because the Builder defaults and setters reject null, so
            // no null checks are needed here.
            result = prime * result + domain.hashCode();
            result = prime * result + userName.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + certEnrollmentServer.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GetCaRootCertificateRequestData)) {
            return false;
        }
        final GetCaRootCertificateRequestData other = (GetCaRootCertificateRequestData)obj;
        // A fast reject only when both hashes are already cached and differ. Equal objects always
        // hash equally, so this never rejects an equal pair.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.domain.equals(other.domain)) {
            return false;
        }
        if (!this.userName.equals(other.userName)) {
            return false;
        }
        // The password takes part in equality even though toString leaves it out, so two requests
        // with the same text output can still be unequal.
        if (!this.password.equals(other.password)) {
            return false;
        }
        if (!this.certEnrollmentServer.equals(other.certEnrollmentServer)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(GetCaRootCertificateRequestData source) {
            return new Builder(source);
        }

        /**
         * Each field is set only when present, so a partial store yields a Builder with defaults
         * for the rest.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The domain is set only when fromString yields a name; otherwise it stays the empty
            // domain.
            final PbOptional<IdnaDomainName> domain = IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
            if (domain.isPresent()) {
                builder.setDomain(domain.get());
            }

            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent()) {
                builder.setUserName(userName.get());
            }

            // Precedence: when passwordBase64 exists, the plain password key is never read.
            // Example: a store holding both uses the decoded Base64 value.
            final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
            if (passwordBase64.isPresent()) {
                try {
                    // Decodes Base64 to bytes and reads them as UTF-8, reversing the encoding done
                    // in store.
                    final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                    // Ignore; the password stays empty.
                }
            } else {
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent()) {
                    builder.setPassword(password.get());
                }
            }

            final PbOptional<IdnaDomainName> certEnrollmentServer = IdnaDomainName
                .fromString(store.getValue(Values.CERT_ENROLLMENT_SERVER.getAddress()));
            if (certEnrollmentServer.isPresent()) {
                builder.setCertEnrollmentServer(certEnrollmentServer.get());
            }

            return builder;
        }

        /**
         * Empty defaults keep every built instance free of nulls, as hashCode and equals expect.
         */
        private IdnaDomainName domain = IdnaDomainName.getEmptyInstance();

        private String userName = "";

        private String password = "";

        private IdnaDomainName certEnrollmentServer = IdnaDomainName.getEmptyInstance();

        private Builder() {
        }

        private Builder(GetCaRootCertificateRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.domain = source.domain;
            this.userName = source.userName;
            this.password = source.password;
            this.certEnrollmentServer = source.certEnrollmentServer;
        }

        public IdnaDomainName getDomain() {
            return domain;
        }

        public Builder setDomain(IdnaDomainName domain) {
            PbArguments.checkNotNull(domain, "domain");
            this.domain = domain;
            return this;
        }

        public String getUserName() {
            return userName;
        }

        public Builder setUserName(String userName) {
            PbArguments.checkNotNull(userName, "userName");
            this.userName = userName;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public Builder setPassword(String password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public IdnaDomainName getCertEnrollmentServer() {
            return certEnrollmentServer;
        }

        public Builder setCertEnrollmentServer(IdnaDomainName certEnrollmentServer) {
            PbArguments.checkNotNull(certEnrollmentServer, "certEnrollmentServer");
            this.certEnrollmentServer = certEnrollmentServer;
            return this;
        }

        public GetCaRootCertificateRequestData build() {
            return new GetCaRootCertificateRequestData(this);
        }

        /**
         * store, hashCode, equals and toString each build a new immutable snapshot per call. Two
         * builders are equal when their built data are equal.
         */
        public PbStore store(boolean includePrivateData) {
            return build().store(includePrivateData);
        }

        @Override
        public int hashCode() {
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
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys of the stored form; each string becomes a PbStoreAddress used for both reading and
     * writing a field.
     */
    private enum Values implements PbStoreField {
        DOMAIN("domain"),
        USER_NAME("userName"),
        PASSWORD("password"),
        PASSWORD_BASE_64("passwordBase64"),
        CERT_ENROLLMENT_SERVER("certEnrollmentServer"),
        TEMPLATE_REAL_NAME("templateRealName"),
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
