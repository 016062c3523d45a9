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
import de.galberex.xzwo.cry.x509.CryX509Csr;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**Provides the getter methods to obtain the
 * set values and allows the storing and restoring of
 * the values using standard storing/restoration methods.
 * <p>
 * In addition, a builder construct is provided to
 * create and change values and convert them into
 * objects of this class.
 * <p>
 * An object of this type is immutable.</p>
 */
public final class GetCertificateRequestData
{
    // <editor-fold defaultstate="expanded" desc="Factory">

    /**Restores data from the specified store.
     * <p>
     * Calling this method is equivalent to:
     * {@code GetCertificateRequestData.Builder.restore(store).build()}.
     *
     * @param store the store to restore from
     * @return the restored result
     * @throws NullPointerException if some argument is {@code null}
     * @throws PbRestorationException if a value could not be restored
     */
    public static GetCertificateRequestData restore(final PbStore store)
            throws PbRestorationException
    {
        // Any builder default, such as the empty domain or the empty password, comes through
        // unchanged when the store lacks that value.
        return Builder.restore(store).build();
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Enums">

    private enum Stores implements PbStoreField
    {
        /**
         * The CSR is written as a nested store, not a plain value, because the request carries its
         * own structured store form.
         */
        CSR("csr");

        private final PbStoreAddress address;

        Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * These names are the keys in the stored form, so renaming one breaks restoring stores written
     * under the old name.
     */
    private enum Values implements PbStoreField
    {
        DOMAIN("domain"),
        USER_NAME("userName"),
        PASSWORD("password"),
        /**
         * Only this key is written by store. The plain PASSWORD key is still read on restore, and
         * only when no Base64 form is present.
         */
        PASSWORD_BASE_64("passwordBase64"),
        CERT_ENROLLMENT_SERVER("certEnrollmentServer"),
        TEMPLATE_REAL_NAME("templateRealName");

        private final PbStoreAddress address;

        Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Attributes">

    private final IdnaDomainName domain;
    /**
     * Every field is non-null because the builder setters reject null and the builder starts with
     * non-null defaults. The CSR is the one exception, being set through setCsr in the
     * constructor.
     */
    private final String userName;
    private final String password;
    private final IdnaDomainName certEnrollmentServer;
    private final String templateRealName;
    private final CryX509Csr csr;

    /*[hash:calculated]*/
    private int hash;

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Construction">

    private GetCertificateRequestData(final Builder builder)
    {
        super();
        PbArguments.checkNotNull(builder, "builder");

        this.domain = builder.domain;
        this.userName = builder.userName;
        this.password = builder.password;
        this.certEnrollmentServer = builder.certEnrollmentServer;
        this.templateRealName = builder.templateRealName;
        // Fields are copied once and no setter exists, so the hash cached by hashCode stays valid
        // for the whole life of the object.
        this.csr = builder.csr;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Getters">

    /**Returns the domain name to get a Windows certificate
     * on certificate-enrollment service.
     *
     * @return the domain
     */
    public IdnaDomainName getDomain()
    {
        return this.domain;
    }

    /**Returns the user name to get a Windows certificate
     * on certificate-enrollment service.
     *
     * @return the user name
     */
    public String getUserName()
    {
        return this.userName;
    }

    /**Returns the password to get a Windows certificate
     * on certificate-enrollment service.
     *
     * @return the password
     */
    public String getPassword()
    {
        return this.password;
    }

    /**Returns the certificate-enrollment server name
     * from which to receive the certificate-enrollment service.
     *
     * @return the certificate-enrollment server
     */
    public IdnaDomainName getCertEnrollmentServer()
    {
        return this.certEnrollmentServer;
    }

    /**Returns the certificate-enrollment template real name
     * that should be requested for issue a new Windows certificate.
     *
     * @return the template real name
     */
    public String getTemplateRealName()
    {
        return this.templateRealName;
    }

    /**Returns the CSR for which a Windows certificate
     * should be requested.
     *
     * @return the CSR
     */
    public CryX509Csr getCsr()
    {
        return this.csr;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="PbStorable">

    public PbStore store(final boolean includePrivateData)
    {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.DOMAIN.getAddress(), this.domain);
        builder.setValue(Values.USER_NAME.getAddress(), this.userName);
        // The password is left out unless private data is requested, so toString, which passes
        // false, never shows it.
        if (includePrivateData)
        {
            // The password is turned into UTF-8 bytes and then Base64 text, so any character
            // survives the store format. For example, "pw" becomes bytes 0x70 0x77 and then
            // "cHc=".
            final String passwordBase64 =
                    RfcBaseEncode.encodeToString(
                    PbBuffer.copyOf(
                    PbDeprecatedChars.convertToUtf8(this.password)),
                    RfcBaseEncoding.BASE64);
            builder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
        }
        builder.setValue(Values.CERT_ENROLLMENT_SERVER.getAddress(), this.certEnrollmentServer);
        builder.setValue(Values.TEMPLATE_REAL_NAME.getAddress(), this.templateRealName);
        // Only the CSR has no default value. If it were null, store, hashCode and equals would all
        // fail.
        builder.setStore(Stores.CSR.getAddress(), this.csr.store());

        return builder.build();
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Copy Factory">

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="hashCode">

    @Override
    public int hashCode()
    {
        // Zero means "not yet computed". A result that really is zero is simply worked out again
        // on every call, and the answer is still correct.
        int result = this.hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.domain.hashCode();
            result = prime * result + this.userName.hashCode();
            // The password takes part in hashCode and equals even though store(false) hides it, so
            // two objects that print the same can still be unequal.
            result = prime * result + this.password.hashCode();
            result = prime * result + this.certEnrollmentServer.hashCode();
            result = prime * result + this.templateRealName.hashCode();
            result = prime * result + this.csr.hashCode();

            // This plain write without synchronisation is fine because every thread computes the
            // same value from final fields.
            this.hash = result;

        }

        return result;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="equals">

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof GetCertificateRequestData))
        {
            return false;
        }
        final GetCertificateRequestData other = (GetCertificateRequestData) obj;
        // Two cached hashes that differ prove inequality without comparing fields. A zero hash
        // means "not computed" and proves nothing.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        else if (!this.domain.equals(other.domain))
        {
            return false;
        }
        else if (!this.userName.equals(other.userName))
        {
            return false;
        }
        else if (!this.password.equals(other.password))
        {
            return false;
        }
        else if (!this.certEnrollmentServer.equals(other.certEnrollmentServer))
        {
            return false;
        }
        else if (!this.templateRealName.equals(other.templateRealName))
        {
            return false;
        }
        else if (!this.csr.equals(other.csr))
        {
            return false;
        }

        return true;
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="toString">

    @Override
    public String toString()
    {
        // This uses store(false), so the password is never shown in logs or debug output.
        return store(false).toString();
    }

    // </editor-fold>

    /**Supports an incremental creation of a
     * <code>GetCertificateRequestData</code> value.
     */
    public static final class Builder
    {
        // <editor-fold defaultstate="expanded" desc="Factory">

        public static Builder newInstance(final CryX509Csr csr)
        {
            return new Builder(csr);
        }

        public static Builder copyOf(final GetCertificateRequestData source)
        {
            return new Builder(source);
        }

        /**
         * Only the CSR is required. Every other value is optional and keeps the builder default
         * when absent, and an unreadable domain name is treated as absent.
         */
        public static Builder restore(final PbStore store)
                throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> csrStore = store.getStore(Stores.CSR.getAddress());
            if (!csrStore.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Stores.CSR.getAddress());
            }
            // The CSR is restored first because the builder cannot be created without one.
            final Builder builder = newInstance(CryX509Csr.restore(csrStore.get()));

            final PbOptional<IdnaDomainName> domain =
                    IdnaDomainName.fromString(store.getValue(Values.DOMAIN.getAddress()));
            if (domain.isPresent())
            {
                builder.setDomain(domain.get());
            }

            final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
            if (userName.isPresent())
            {
                builder.setUserName(userName.get());
            }

            final PbOptional<String> passwordBase64 =
                    store.getValue(Values.PASSWORD_BASE_64.getAddress());
            // The Base64 form wins over the plain PASSWORD key. The plain key is read only when no
            // Base64 form exists.
            if (passwordBase64.isPresent())
            {
                try
                {
                    final PbBuffer buf = RfcBaseDecode.decodeString_(
                            passwordBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                }
                catch (final PbParsingException ex)
                {
                    //do nothing, just ignore broken, non-parseable passwords.
                }
            }
            else
            {
                final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
                if (password.isPresent())
                {
                    builder.setPassword(password.get());
                }
            }

            final PbOptional<IdnaDomainName> certEnrollmentServer =
                    IdnaDomainName.fromString(
                    store.getValue(Values.CERT_ENROLLMENT_SERVER.getAddress()));
            if (certEnrollmentServer.isPresent())
            {
                builder.setCertEnrollmentServer(certEnrollmentServer.get());
            }

            final PbOptional<String> templateRealName =
                    store.getValue(Values.TEMPLATE_REAL_NAME.getAddress());
            if (templateRealName.isPresent())
            {
                builder.setTemplateRealName(templateRealName.get());
            }

            return builder;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Attributes">

        private IdnaDomainName domain = IdnaDomainName.getEmptyInstance();
        private String userName = "";
        private String password = "";
        private IdnaDomainName certEnrollmentServer = IdnaDomainName.getEmptyInstance();
        private String templateRealName = "";
        /**
         * This has no default. Both constructors set it, the first through setCsr, which rejects
         * null.
         */
        private CryX509Csr csr;

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Construction">

        private Builder(final CryX509Csr csr)
        {
            super();
            this.setCsr(csr);
        }

        private Builder(final GetCertificateRequestData source)
        {
            super();
            PbArguments.checkNotNull(source, "source");

            this.domain = source.domain;
            this.userName = source.userName;
            this.password = source.password;
            this.certEnrollmentServer = source.certEnrollmentServer;
            this.templateRealName = source.templateRealName;
            this.csr = source.csr;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Getters">

        public IdnaDomainName getDomain()
        {
            return this.domain;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Setters">

        /**Sets the domain name to get a Windows certificate
         * on certificate-enrollment service.
         * <p>
         * Default is {@code IdnaDomainName.getEmptyInstance()}.</p>
         *
         * @param domain the domain
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setDomain(final IdnaDomainName domain)
        {
            PbArguments.checkNotNull(domain, "domain");

            this.domain = domain;

            return this;
        }

        public String getUserName()
        {
            return this.userName;
        }

        /**Sets the user name to get a Windows certificate
         * on certificate-enrollment service.
         * <p>
         * Default is {@code ""} (empty).</p>
         *
         * @param userName the user name
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setUserName(final String userName)
        {
            PbArguments.checkNotNull(userName, "userName");

            this.userName = userName;

            return this;
        }

        public String getPassword()
        {
            return this.password;
        }

        /**Sets the password to get a Windows certificate
         * on certificate-enrollment service.
         * <p>
         * Default is {@code ""} (empty).</p>
         *
         * @param password the password
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setPassword(final String password)
        {
            PbArguments.checkNotNull(password, "password");

            this.password = password;

            return this;
        }

        public IdnaDomainName getCertEnrollmentServer()
        {
            return this.certEnrollmentServer;
        }

        /**Sets the certificate-enrollment server name
         * from which to receive the certificate-enrollment service.
         * <p>
         * Default is {@code IdnaDomainName.getEmptyInstance()}.</p>
         *
         * @param certEnrollmentServer the certificate-enrollment server
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setCertEnrollmentServer(final IdnaDomainName certEnrollmentServer)
        {
            PbArguments.checkNotNull(certEnrollmentServer, "certEnrollmentServer");

            this.certEnrollmentServer = certEnrollmentServer;

            return this;
        }

        public String getTemplateRealName()
        {
            return this.templateRealName;
        }

        /**Sets the certificate-enrollment template real name
         * that should be requested for issue a new Windows certificate.
         * <p>
         * Default is {@code ""} (empty).</p>
         *
         * @param templateRealName the template real name
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setTemplateRealName(final String templateRealName)
        {
            PbArguments.checkNotNull(templateRealName, "templateRealName");

            this.templateRealName = templateRealName;

            return this;
        }

        public CryX509Csr getCsr()
        {
            return this.csr;
        }

        /**Sets the CSR for which a Windows certificate
         * should be requested.
         * <p>
         * There is no default value. It must be specified.</p>
         *
         * @param csr the CSR
         * @return this builder to call a method on a chain
         * @throws NullPointerException if some argument is {@code null}
         */
        public Builder setCsr(final CryX509Csr csr)
        {
            PbArguments.checkNotNull(csr, "csr");

            this.csr = csr;

            return this;
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Exports">

        public GetCertificateRequestData build()
        {
            return new GetCertificateRequestData(this);
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="Storable">

        public PbStore store(final boolean includePrivateData)
        {
            // This builds a new immutable object on every call, so it reflects the builder's
            // current state.
            return this.build().store(includePrivateData);
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="hashCode">

        @Override
        public int hashCode()
        {
            // The hash depends on fields that can still change, so a builder used as a map key
            // will get lost once it is modified.
            return this.build().hashCode();
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="equals">

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            else if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the objects they would build are equal.
            return this.build().equals(other.build());
        }

        // </editor-fold>

        // <editor-fold defaultstate="expanded" desc="toString">

        @Override
        public String toString()
        {
            return this.build().toString();
        }

        // </editor-fold>
    }
}
