/*
 * Immutable base value for a connection's X.509 trust settings: an optional stack record name, a
 * trusted certificate list, a trusted SAN list and defaultable policy flags, plus a mode fixed by
 * each concrete subclass. Values are made only through a matching Builder subclass and written to
 * a PbStore by storeImpl. Builder.restore reads the mode entry first and hands the store to that
 * mode's builder, whose restoreImpl fills the shared fields. hashCodeImpl and equalsImpl cover the
 * mode and the same four fields, and subclasses extend them.
 */
package de.galberex.anfe.config.ldap_client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.cry.x509.CryX509PolicyFlag;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;

public abstract class LdapClientConnectionDigitalIdentityAndTrust implements Storable
{
    /**
     * Delegates to Builder.restore, which picks the concrete subclass from the stored mode, so the
     * result's runtime type depends on the store's content.
     */
    public static LdapClientConnectionDigitalIdentityAndTrust restore(final PbStore store, final PbRestoreOptions options)
        throws PbRestorationException
    {
        return Builder.restore(store, options).build();
    }

    /**
     * The flag set written by storeImpl when the flags are still in their default state and
     * defaults are requested.
     */
    public static PbFlagSet<CryX509PolicyFlag> getPolicyFlagsDefault()
    {
        return CryX509StackOptions.getPolicyFlagsDefault();
    }

    /**
     * Empty unless a stack name was set; storeImpl writes the entry only when present.
     */
    private final PbOptional<CsObjectRecordName> xzwoCryX509StackName;
    private final CryX509CertificateList trustedCertificates;
    private final CryX509SanList trustedSans;
    /**
     * The default state means no explicit flags were chosen, which is distinct from an explicit
     * set that happens to equal getPolicyFlagsDefault.
     */
    private final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags;

    /**
     * Copies the builder's current references, so later setter calls on the builder replace the
     * builder's fields and leave this instance unchanged.
     */
    protected LdapClientConnectionDigitalIdentityAndTrust(final Builder builder)
    {
        PbArguments.checkNotNull(builder, Name.BUILDER);

        this.xzwoCryX509StackName = builder.xzwoCryX509StackName;
        this.trustedCertificates = builder.trustedCertificates;
        this.trustedSans = builder.trustedSans;
        this.policyFlags = builder.policyFlags;
    }

    public abstract LdapClientConnectionDigitalIdentityAndTrustMode getMode();

    /**
     * A plain cast with no mode check, so calling it on a value of another mode throws
     * ClassCastException; check getMode first.
     */
    public LdapClientConnectionDigitalIdentityAndTrustNone asNone()
    {
        return (LdapClientConnectionDigitalIdentityAndTrustNone)this;
    }

    public LdapClientConnectionDigitalIdentityAndTrustReferenced asReferenced()
    {
        return (LdapClientConnectionDigitalIdentityAndTrustReferenced)this;
    }

    public LdapClientConnectionDigitalIdentityAndTrustEmbedded asEmbedded()
    {
        return (LdapClientConnectionDigitalIdentityAndTrustEmbedded)this;
    }

    public PbOptional<CsObjectRecordName> getXzwoCryX509StackName()
    {
        return this.xzwoCryX509StackName;
    }

    public CryX509CertificateList getTrustedCertificates()
    {
        return this.trustedCertificates;
    }

    public CryX509SanList getTrustedSans()
    {
        return this.trustedSans;
    }

    public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags()
    {
        return this.policyFlags;
    }

    @Override
    public abstract PbStore store(final PbStoreOptions options);

    /**
     * Writes the mode on every call so Builder.restore can choose the subclass, then writes the
     * stack name only if present and the certificate store unconditionally, even when the list is
     * empty. options must be non-null, since the policy-flag branch reads isIncludeDefaults.
     */
    protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options)
    {
        PbArguments.checkNotNull(storeBuilder, Name.STORE_BUILDER);

        storeBuilder.setValue(Values.MODE.getAddress(), getMode());
        if(this.xzwoCryX509StackName.isPresent())
        {
            storeBuilder.setValue(Values.XZWO_CRY_X509_STACK_NAME.getAddress(), this.xzwoCryX509StackName.get());
        }
        storeBuilder.setStore(Stores.TRUSTED_CERTIFIVATES.getAddress(), this.trustedCertificates.store());
        // Empty SAN lists are left out, and restoreImpl then keeps the builder's empty default, so
        // storing and restoring keeps the value.
        if(this.trustedSans.isEmpty() == false)
        {
            storeBuilder.setStore(Stores.TRUSTED_SANS.getAddress(), this.trustedSans.store());
        }
        // Explicit flags are always written, and default flags only on request. Example: flags in
        // default state with isIncludeDefaults false write nothing; with it true, orDefault yields
        // getPolicyFlagsDefault() and that set is written.
        if((this.policyFlags.isDefault() == false) || options.isIncludeDefaults())
        {
            storeBuilder.setValue(Values.POLICY_FLAGS.getAddress(), this.policyFlags.orDefault(getPolicyFlagsDefault()));
        }
    }

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    /**
     * Folds each part into result in a fixed order. Example with prime 31 and a start of 1: result
     * becomes 31 + mode hash, then that times 31 plus the stack-name hash, and so on, so
     * reordering these lines changes every hash.
     */
    protected int hashCodeImpl(final int prime, int result)
    {
        result = (prime * result) + getMode().hashCode();
        result = (prime * result) + this.xzwoCryX509StackName.hashCode();
        result = (prime * result) + this.trustedCertificates.hashCode();
        result = (prime * result) + this.trustedSans.hashCode();
        result = (prime * result) + this.policyFlags.hashCode();

        return result;
    }

    @Override
    public abstract boolean equals(final Object obj);

    /**
     * Compares the mode before the fields, so values of different modes are unequal even when
     * every shared field matches.
     */
    protected boolean equalsImpl(final LdapClientConnectionDigitalIdentityAndTrust other)
    {
        PbArguments.checkNotNull(other, Name.OTHER);

        if(getMode().equals(other.getMode()) == false)
        {
            return false;
        }
        if(this.xzwoCryX509StackName.equals(other.xzwoCryX509StackName) == false)
        {
            return false;
        }
        if(this.trustedCertificates.equals(other.trustedCertificates) == false)
        {
            return false;
        }
        if(this.trustedSans.equals(other.trustedSans) == false)
        {
            return false;
        }
        if(this.policyFlags.equals(other.policyFlags) == false)
        {
            return false;
        }

        return true;
    }

    @Override
    public abstract String toString();

    /**
     * Mutable counterpart that every concrete builder extends; store, hashCode, equals and
     * toString build a value first and delegate to it.
     */
    public static abstract class Builder implements Storable
    {
        /**
         * Reads the mode, then returns a builder of that mode already filled from the store; the
         * default branch throws UnimplementedEnumError for a mode without a case here.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException
        {
            PbArguments.checkNotNull(store, Name.STORE);

            final LdapClientConnectionDigitalIdentityAndTrustMode mode = restoreModeImpl(store, options);
            switch(mode)
            {
                case NONE:
                {
                    return LdapClientConnectionDigitalIdentityAndTrustNone.Builder.restore(store, options);
                }
                case REFERENCED:
                {
                    return LdapClientConnectionDigitalIdentityAndTrustReferenced.Builder.restore(store, options);
                }
                case EMBEDDED:
                {
                    return LdapClientConnectionDigitalIdentityAndTrustEmbedded.Builder.restore(store, options);
                }
                default:
                {
                    throw new UnimplementedEnumError(mode);
                }
            }
        }

        /**
         * Throws a missing-address restoration error when no mode can be obtained from the mode
         * entry, so every restore fails early without it.
         */
        private static LdapClientConnectionDigitalIdentityAndTrustMode restoreModeImpl(
            final PbStore store,
            final PbRestoreOptions options)
            throws PbRestorationException
        {
            final PbOptional<LdapClientConnectionDigitalIdentityAndTrustMode> mode = LdapClientConnectionDigitalIdentityAndTrustMode.fromString(store.getValue(Values.MODE.getAddress()));
            if(mode.isPresent() == false)
            {
                throw PbRestorationException.newMissingAddressInstance(Values.MODE.getAddress());
            }
            return mode.get();
        }

        /**
         * Fills only the shared fields; each entry that is missing leaves the builder's current
         * value, for a fresh builder the empty defaults. The mode is not read here because the
         * builder's class already fixes it.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException
        {
            PbArguments.checkNotNull(builder, Name.BUILDER);
            PbArguments.checkNotNull(store, Name.STORE);

            {
                final PbOptional<CsObjectRecordName> xzwoCryX509StackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_CRY_X509_STACK_NAME.getAddress()));
                if(xzwoCryX509StackName.isPresent())
                {
                    builder.setXzwoCryX509StackName(xzwoCryX509StackName.get());
                }
            }
            {
                final PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFIVATES.getAddress());
                if(trustedCertificatesStore.isPresent())
                {
                    builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
                }
            }
            {
                final PbOptional<PbStore> trustedSansStore = store.getStore(Stores.TRUSTED_SANS.getAddress());
                if(trustedSansStore.isPresent())
                {
                    builder.setTrustedSans(CryX509SanList.restore(trustedSansStore.get()));
                }
            }
            {
                final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags = PbFlagSet.parseDefaultable(store.getValue(Values.POLICY_FLAGS.getAddress()), CryX509PolicyFlag.values(), CryX509PolicyFlag.class);
                // A default result is skipped so the builder stays in its own default state
                // instead of getting an explicit set.
                if(policyFlags.isDefault() == false)
                {
                    builder.setPolicyFlags(policyFlags);
                }
            }
        }

        private PbOptional<CsObjectRecordName> xzwoCryX509StackName;
        private CryX509CertificateList trustedCertificates;
        private CryX509SanList trustedSans;
        private PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags;

        /**
         * Starts with no stack name, empty certificate and SAN lists and default policy flags, the
         * same state DEFAULT_INSTANCE-style values use.
         */
        protected Builder()
        {
            this.xzwoCryX509StackName = PbOptional.empty();
            this.trustedCertificates = CryX509CertificateList.getEmptyInstance();
            this.trustedSans = CryX509SanList.getEmptyInstance();
            this.policyFlags = PbDefaultable.getDefault();
        }

        /**
         * Takes the source's field references, so a builder of one mode can be started from a
         * value of any mode.
         */
        protected Builder(final LdapClientConnectionDigitalIdentityAndTrust source)
        {
            PbArguments.checkNotNull(source, Name.SOURCE);

            this.xzwoCryX509StackName = source.xzwoCryX509StackName;
            this.trustedCertificates = source.trustedCertificates;
            this.trustedSans = source.trustedSans;
            this.policyFlags = source.policyFlags;
        }

        public abstract LdapClientConnectionDigitalIdentityAndTrustMode getMode();

        public PbOptional<CsObjectRecordName> getXzwoCryX509StackName()
        {
            return this.xzwoCryX509StackName;
        }

        public Builder setXzwoCryX509StackName(final PbOptional<CsObjectRecordName> xzwoCryX509StackName)
        {
            PbArguments.checkNotNull(xzwoCryX509StackName, "xzwoCryX509StackName");

            this.xzwoCryX509StackName = xzwoCryX509StackName;

            return this;
        }

        /**
         * Wraps the name in PbOptional.of; use the PbOptional overload to clear it with an empty
         * optional.
         */
        public Builder setXzwoCryX509StackName(final CsObjectRecordName xzwoCryX509StackName)
        {
            return setXzwoCryX509StackName(PbOptional.of(xzwoCryX509StackName));
        }

        public CryX509CertificateList getTrustedCertificates()
        {
            return this.trustedCertificates;
        }

        public Builder setTrustedCertificates(final CryX509CertificateList trustedCertificates)
        {
            PbArguments.checkNotNull(trustedCertificates, Name.TRUSTED_CERTIFICATES);

            this.trustedCertificates = trustedCertificates;

            return this;
        }

        public CryX509SanList getTrustedSans()
        {
            return this.trustedSans;
        }

        public Builder setTrustedSans(final CryX509SanList trustedSans)
        {
            PbArguments.checkNotNull(trustedSans, Name.TRUSTED_SANS);

            this.trustedSans = trustedSans;

            return this;
        }

        public PbDefaultable<PbFlagSet<CryX509PolicyFlag>> getPolicyFlags()
        {
            return this.policyFlags;
        }

        public Builder setPolicyFlags(final PbDefaultable<PbFlagSet<CryX509PolicyFlag>> policyFlags)
        {
            PbArguments.checkNotNull(policyFlags, Name.POLICY_FLAGS);

            this.policyFlags = policyFlags;

            return this;
        }

        /**
         * Wraps the set as an explicit choice, so even a set equal to the default is then stored
         * as non-default.
         */
        public Builder setPolicyFlags(final PbFlagSet<CryX509PolicyFlag> policyFlags)
        {
            return setPolicyFlags(PbDefaultable.of(policyFlags));
        }

        /**
         * At least one flag is required by the signature; the first flag and the rest are combined
         * by PbFlagSet.of.
         */
        public Builder setPolicyFlags(
            final CryX509PolicyFlag policyFlag0,
            final CryX509PolicyFlag... otherPolicyFlags)
        {
            PbArguments.checkNotNull(policyFlag0, Name.POLICY_FLAG_0);
            PbArguments.checkNotNull(otherPolicyFlags, Name.OTHER_POLICY_FLAGS);

            return setPolicyFlags(PbFlagSet.of(policyFlag0, otherPolicyFlags));
        }

        public abstract LdapClientConnectionDigitalIdentityAndTrust build();

        /**
         * Builds a new value on every call, so the store reflects the builder's state at that
         * moment.
         */
        public final PbStore store(final PbStoreOptions options)
        {
            return build().store(options);
        }

        /**
         * Computed from a freshly built value each time, so the result changes as setters are
         * called; a builder kept in a hash set or map while being changed is no longer found.
         */
        @Override
        public final int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the values they build are equal; the equality rules of the
         * built subclass apply.
         */
        @Override
        public final boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if((obj instanceof LdapClientConnectionDigitalIdentityAndTrust.Builder) == false)
            {
                return false;
            }
            final LdapClientConnectionDigitalIdentityAndTrust.Builder other = (LdapClientConnectionDigitalIdentityAndTrust.Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString()
        {
            return build().toString();
        }
    }

    /**
     * Entries written as single values, each keyed by the address made from its name string.
     */
    private enum Values implements PbStoreField
    {
        MODE(Name.MODE),
        XZWO_CRY_X509_STACK_NAME(Name.XZWO_CRY_X509_STACK_NAME),
        POLICY_FLAGS(Name.POLICY_FLAGS);

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, Name.ADDRESS);

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Entries written as nested stores rather than single values.
     */
    private enum Stores implements PbStoreField
    {
        TRUSTED_CERTIFIVATES(Name.TRUSTED_CERTIFICATES),
        TRUSTED_SANS(Name.TRUSTED_SANS);

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, Name.ADDRESS);

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }

    /**
     * Strings shared by argument checks and store addresses; changing one of the address strings
     * changes where fields are stored and read.
     */
    private static final class Name
    {
        public static final String SOURCE = "source";

        public static final String BUILDER = "builder";

        public static final String XZWO_CRY_X509_STACK_NAME = "xzwoCryX509StackName";

        public static final String TRUSTED_CERTIFICATES = "trustedCertificates";

        public static final String TRUSTED_SANS = "trustedSans";

        public static final String OTHER = "other";

        public static final String STORE_BUILDER = "storeBuilder";

        public static final String STORE = "store";

        public static final String ADDRESS = "address";

        public static final String MODE = "mode";

        public static final String POLICY_FLAGS = "policyFlags";

        public static final String POLICY_FLAG_0 = "policyFlag0";

        public static final String OTHER_POLICY_FLAGS = "otherPolicyFlags";

        private Name()
        {
        }
    }
}
