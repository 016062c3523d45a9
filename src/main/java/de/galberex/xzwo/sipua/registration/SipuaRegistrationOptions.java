package de.galberex.xzwo.sipua.registration;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipsn.SipsnDeltaSeconds;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnQvalue;

/**
 * Registration configuration.
 */
public final class SipuaRegistrationOptions {

    /**
     * Default flags.
     */
    private static final PbFlagSet<SipuaRegistrationFlag> //
    FLAGS_DEFAULT = PbFlagSet.of(
            SipuaRegistrationFlag.BINDING_USER_FROM_AOR //
            , SipuaRegistrationFlag.CONTACT_FROM_BINDING //
            , SipuaRegistrationFlag.AUTH_CLIENT //
            , SipuaRegistrationFlag.AUTH_CLIENT_PROXY //
            , SipuaRegistrationFlag.MAINTENANCE_REGISTERED //
            , SipuaRegistrationFlag.MAINTENANCE_REGISTERED_LET_LAPSE //
    );

    /**
     * Default qvalue.
     */
    public static final SipsnQvalue //
    DEFAULT_Q_VALUE = SipsnQvalue.newInvalidInstance();

    /**
     * Default minExpires.
     */
    private static final SipsnDeltaSeconds //
    MIN_EXPIRES_DEFAULT = SipsnDeltaSeconds.valueOf(20);

    /**
     * Default maxExpires.
     */
    private static final SipsnDeltaSeconds //
    MAX_EXPIRES_DEFAULT = SipsnDeltaSeconds.valueOf(3600);

    /**
     * Default retryAfterEnabled.
     */
    private static final Boolean //
    RETRY_AFTER_ENABLED_DEFAULT = Boolean.FALSE;

    /**
     * Default minRetryAfter.
     */
    private static final SipsnDeltaSeconds //
    MIN_RETRY_AFTER_DEFAULT = SipsnDeltaSeconds.valueOf(10);

    /**
     * Default maxRetryAfter.
     */
    private static final SipsnDeltaSeconds //
    MAX_RETRY_AFTER_DEFAULT = SipsnDeltaSeconds.valueOf(3600);

    /**
     * Default MAX_RETRY_TIMEOUT.
     */
    private static final PbLongUnsigned //
    MAX_RETRY_TIMEOUT_DEFAULT = PbLongUnsigned.valueOf(120000L);

    /**
     * Default instance.
     */
    private static final SipuaRegistrationOptions //
    DEFAULT_INSTANCE//
    = new SipuaRegistrationOptions(Builder.newInstance());

    /** The individual properties. **/
    private final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags;
    private final PbOptional<CsObjectRecordName> csConditionName;
    private final PbOptional<CsObjectRecordName> csSchedulerName;
    private final PbOptional<CsObjectRecordName> siprtRouteName;
    private final PbOptional<CsObjectRecordName> sipuaStackName;
    private final PbOptional<SipsnIri> domainIri;
    private final PbOptional<SipbnAddress> addressOfRecordAddress;
    private final PbOptional<SipbnAddress> responsibleAddress;
    private final PbOptional<SipbnAddress> bindingAddress;
    private final PbOptional<SipbnAddress> assertedAddress;
    private final PbDefaultable<Boolean> rfc6140;
    private final PbDefaultable<SipsnQvalue> qvalue;
    private final PbDefaultable<SipsnDeltaSeconds> minExpires;
    private final PbDefaultable<SipsnDeltaSeconds> maxExpires;
    private final PbDefaultable<Boolean> retryAfterEnabled;
    private final PbDefaultable<SipsnDeltaSeconds> minRetryAfter;
    private final PbDefaultable<SipsnDeltaSeconds> maxRetryAfter;
    private final PbDefaultable<PbLongUnsigned> maxRetryTimeout;
    private final PbOptional<SipdiClientAuthPolicy> clientAuthPolicy;
    private final PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy;
    /**
     * This holds the entries of a restored store that this class does not recognise. It is never
     * null; when built from a fresh builder it is the empty store.
     */
    private final PbStore unknownOptions;

    /** Cached hash value. **/
    private int hash;

    /**
     * Get the default instance.
     *
     * @return the default instance. Not {@code null}.
     */
    public static SipuaRegistrationOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore options.
     *
     * @param store
     *            the store containing the options. Not {@code null}.
     * @return the restored option instance.
     * @throws NullPointerException
     *             if {@code store==null}.
     */
    public static SipuaRegistrationOptions restore(final PbStore store) {
        // Unrecognised entries of the store are preserved as unknown options on the result.
        return Builder.restore(store).build();
    }

    /**
     * Get the flags default.
     *
     * @return the flags default. Not {@code null}.
     */
    public static PbFlagSet<SipuaRegistrationFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    /**
     * Get the rfc6140Default.
     *
     * @return the rfc6140Default.
     */
    public static boolean getRfc6140Default() {
        return false;
    }

    /**
     * Get the qValueDefault.
     *
     * @return the qValueDefault. Not {@code null}.
     */
    public static SipsnQvalue getQValueDefault() {
        return DEFAULT_Q_VALUE;
    }

    /**
     * Get the minExpiresDefault.
     *
     * @return the minExpiresDefault. Not {@code null}.
     */
    public static SipsnDeltaSeconds getMinExpiresDefault() {
        return MIN_EXPIRES_DEFAULT;
    }

    /**
     * Get the maxExpiresDefault.
     *
     * @return the maxExpiresDefault. Not {@code null}.
     */
    public static SipsnDeltaSeconds getMaxExpiresDefault() {
        return MAX_EXPIRES_DEFAULT;
    }

    /**
     * Get the retryAfterEnabledDefault.
     *
     * @return the retryAfterEnabledDefault. Not {@code null}.
     */
    public static Boolean getRetryAfterEnabledDefault() {
        return RETRY_AFTER_ENABLED_DEFAULT;
    }

    /**
     * Get the minRetryAfterDefault.
     *
     * @return the minRetryAfterDefault. Not {@code null}.
     */
    public static SipsnDeltaSeconds getMinRetryAfterDefault() {
        return MIN_RETRY_AFTER_DEFAULT;
    }

    /**
     * Get the maxRetryAfterDefault.
     *
     * @return the maxRetryAfterDefault. Not {@code null}.
     */
    public static SipsnDeltaSeconds getMaxRetryAfterDefault() {
        return MAX_RETRY_AFTER_DEFAULT;
    }

    /**
     * Get the maxRetryTimeoutDefault.
     *
     * @return the maxRetryTimeoutDefault. Not {@code null}.
     */
    public static PbLongUnsigned getMaxRetryTimeoutDefault() {
        return MAX_RETRY_TIMEOUT_DEFAULT;
    }

    /**
     * Constructor used by the {@link Builder} class.
     *
     * @param builder
     *            the initializing builder. Not {@code null}.
     * @throws NullPointerException
     *             if {@code builder==null}.
     */
    private SipuaRegistrationOptions(final Builder builder) {
        // The builder's current values are taken by reference. Later setter calls on the builder
        // do not affect this instance, because the setters replace fields rather than mutate them.
        PbArguments.checkNotNull(builder, "builder");
        flags = builder.flags;
        csConditionName = builder.csConditionName;
        csSchedulerName = builder.csSchedulerName;
        siprtRouteName = builder.siprtRouteName;
        sipuaStackName = builder.sipuaStackName;
        domainIri = builder.domainIri;
        addressOfRecordAddress = builder.addressOfRecordAddress;
        responsibleAddress = builder.responsibleAddress;
        bindingAddress = builder.bindingAddress;
        assertedAddress = builder.assertedAddress;
        rfc6140 = builder.rfc6140;
        qvalue = builder.qvalue;
        minExpires = builder.minExpires;
        maxExpires = builder.maxExpires;
        retryAfterEnabled = builder.retryAfterEnabled;
        minRetryAfter = builder.minRetryAfter;
        maxRetryAfter = builder.maxRetryAfter;
        maxRetryTimeout = builder.maxRetryTimeout;
        clientAuthPolicy = builder.clientAuthPolicy;
        clientProxyAuthPolicy = builder.clientProxyAuthPolicy;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Get the flags.
     *
     * @return the flags. Not {@code null}.
     */
    public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags() {
        return flags;
    }

    /**
     * Get the CS condition name.
     *
     * @return the CS condition name or none.
     */
    public PbOptional<CsObjectRecordName> getCsConditionName() {
        return csConditionName;
    }

    /**
     * Get the CS scheduler name.
     *
     * @return the CS scheduler name or none.
     */
    public PbOptional<CsObjectRecordName> getCsSchedulerName() {
        return csSchedulerName;
    }

    /**
     * Get the SIPRT route name.
     *
     * @return the SIPRT route name or none.
     */
    public PbOptional<CsObjectRecordName> getSiprtRouteName() {
        return siprtRouteName;
    }

    /**
     * Get the SIPUA stack name.
     *
     * @return the SIPUA stack name or none.
     */
    public PbOptional<CsObjectRecordName> getSipuaStackName() {
        return sipuaStackName;
    }

    /**
     * Get the domainIri
     *
     * @return the domainIri
     */
    public PbOptional<SipsnIri> getDomainIri() {
        return domainIri;
    }

    /**
     * Get the address-of-record address.
     *
     * @return an optional containing the addressOfRecordAddress address or {@link PbOptional#empty()}.
     */
    public PbOptional<SipbnAddress> getAddressOfRecordAddress() {
        return addressOfRecordAddress;
    }

    /**
     * Get the responsibleAddress address.
     *
     * @return an optional containing the responsibleAddress address or {@link PbOptional#empty()}.
     */
    public PbOptional<SipbnAddress> getResponsibleAddress() {
        return responsibleAddress;
    }

    /**
     * Get the binding address.
     *
     * @return an optional containing the binding address or {@link PbOptional#empty()}.
     */
    public PbOptional<SipbnAddress> getBindingAddress() {
        return bindingAddress;
    }

    /**
     * Get the asserted Address.
     *
     * @return an optional containing the asserted address or {@link PbOptional#empty()}.
     */
    public PbOptional<SipbnAddress> getAssertedAddress() {
        return assertedAddress;
    }

    /**
     * Get the rfc6140
     *
     * @return the rfc6140. Not {@code null}.
     */
    public PbDefaultable<Boolean> getRfc6140() {
        return rfc6140;
    }

    /**
     * Get the qvalue
     *
     * @return the qvalue. Not {@code null}.
     */
    public PbDefaultable<SipsnQvalue> getQvalue() {
        return qvalue;
    }

    /**
     * Get the minExpires
     *
     * @return the minExpires. Not {@code null}.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMinExpires() {
        return minExpires;
    }

    /**
     * Get the maxExpires
     *
     * @return the maxExpires. Not {@code null}.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMaxExpires() {
        return maxExpires;
    }

    /**
     * Get the retryAfterEnabled
     *
     * @return the retryAfterEnabled. Not {@code null}.
     */
    public PbDefaultable<Boolean> getRetryAfterEnabled() {
        return retryAfterEnabled;
    }

    /**
     * Get the minRetryAfter
     *
     * @return the minRetryAfter. Not {@code null}.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter() {
        return minRetryAfter;
    }

    /**
     * Get the maxRetryAfter
     *
     * @return the maxRetryAfter. Not {@code null}.
     */
    public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter() {
        return maxRetryAfter;
    }

    /**
     * Get the MAX_RETRY_TIMEOUT.
     *
     * @return the MAX_RETRY_TIMEOUT. Not {@code null}.
     */
    public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout() {
        return maxRetryTimeout;
    }

    /**
     * Get the clientAuthPolicy
     *
     * @return the clientAuthPolicy or none.
     */
    public PbOptional<SipdiClientAuthPolicy> getClientAuthPolicy() {
        return clientAuthPolicy;
    }

    /**
     * Get the clientProxyAuthPolicy
     *
     * @return the clientProxyAuthPolicy or none.
     */
    public PbOptional<SipdiClientAuthPolicy> getClientProxyAuthPolicy() {
        return clientProxyAuthPolicy;
    }

    /**
     * Get the unknown options.
     *
     * @return the unknown options. Not {@code null}.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Store the options.
     *
     * @param storeOptions
     *            the store options. Not {@code null}.
     * @return the store. Not {@code null}.
     * @throws NullPointerException
     *             if {@code storeOptions==null}.
     */
    public PbStore store(final PbStoreOptions storeOptions) {

        PbArguments.checkNotNull(storeOptions, "storeOptions");

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // A defaultable field is written only when it was set explicitly, or when storeOptions
        // asks for defaults. When the field is default and defaults are requested, the class
        // default is written in its place. With defaults included, an unset minExpires, for
        // example, is stored as 20.
        if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }
        if (csConditionName.isPresent()) {
            storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), csConditionName.get());
        }
        if (csSchedulerName.isPresent()) {
            storeBuilder.setValue(Values.CS_SCHEDULER_NAME.getAddress(), csSchedulerName.get());
        }
        if (siprtRouteName.isPresent()) {
            storeBuilder.setValue(Values.SIPRT_ROUTE_NAME.getAddress(), siprtRouteName.get());
        }
        if (sipuaStackName.isPresent()) {
            storeBuilder.setValue(Values.SIPUA_STACK_NAME.getAddress(), sipuaStackName.get());
        }
        if (domainIri.isPresent()) {
            storeBuilder.setValue(Values.DOMAIN_IRI.getAddress(), domainIri.get());
        }
        if (addressOfRecordAddress.isPresent()) {
            storeBuilder.setStore(Stores.ADDRESS_OF_RECORD_ADDRESS.getAddress(), addressOfRecordAddress.get().store());
        }
        if (responsibleAddress.isPresent()) {
            storeBuilder.setStore(Stores.RESPONSIBLE_ADDRESS.getAddress(), responsibleAddress.get().store());
        }
        if (bindingAddress.isPresent()) {
            storeBuilder.setStore(Stores.BINDING_ADDRESS.getAddress(), bindingAddress.get().store());
        }
        if (assertedAddress.isPresent()) {
            storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), assertedAddress.get().store());
        }
        if (!rfc6140.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder
                    .setValueBool(Values.RFC_6140.getAddress(), rfc6140.orDefault(getRfc6140Default()).booleanValue());
        }
        if (!qvalue.isDefault() || storeOptions.isIncludeDefaults()) {
            // The qvalue is persisted in its encoded string form. Builder.restore() reads it back
            // through SipsnQvalue.fromString.
            storeBuilder.setValue(Values.Q_VALUE.getAddress(), qvalue.orDefault(getQValueDefault()).encode());
        }
        if (!minExpires.isDefault() || storeOptions.isIncludeDefaults()) {
            // Delta seconds are persisted as an int, matching the getValueInt/fromInt read in
            // Builder.restore().
            storeBuilder.setValueInt(Values.MIN_EXPIRES.getAddress(),
                    minExpires.orDefault(getMinExpiresDefault()).intValue());
        }
        if (!maxExpires.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MAX_EXPIRES.getAddress(),
                    maxExpires.orDefault(getMaxExpiresDefault()).intValue());
        }
        if (!retryAfterEnabled.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueBool(Values.RETRY_AFTER_ENABLED.getAddress(),
                    retryAfterEnabled.orDefault(getRetryAfterEnabledDefault()).booleanValue());
        }
        if (!minRetryAfter.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MIN_RETRY_AFTER.getAddress(),
                    minRetryAfter.orDefault(getMinRetryAfterDefault()).intValue());
        }
        if (!maxRetryAfter.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValueInt(Values.MAX_RETRY_AFTER.getAddress(),
                    maxRetryAfter.orDefault(getMaxRetryAfterDefault()).intValue());
        }
        if (!maxRetryTimeout.isDefault() || storeOptions.isIncludeDefaults()) {
            // The retry timeout is persisted as a long, matching the getValueLong/fromLong read in
            // Builder.restore().
            storeBuilder.setValueLong(Values.MAX_RETRY_TIMEOUT.getAddress(),
                    maxRetryTimeout.orDefault(getMaxRetryTimeoutDefault()).longValue());
        }
        if (clientAuthPolicy.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_AUTH_POLICY.getAddress(),
                    clientAuthPolicy.get().store(storeOptions));
        }
        if (clientProxyAuthPolicy.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress(),
                    clientProxyAuthPolicy.get().store(storeOptions));
        }

        // The unknown options are merged after every known field has been set. This also brings
        // back the unknown sub-entries of the auth policies that Builder.restore() placed under
        // the policy keys.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Create a builder based on the current instance.
     *
     * @return the builder. Not {@code null}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached in a non-volatile field, with 0 meaning "not yet computed". All
        // inputs are final, so concurrent callers compute the same value. A result that happens to
        // be 0 is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The field order here must match equals(), and every field must appear in both
            // methods. Otherwise equal instances could produce different hashes.
            result = prime * result + flags.hashCode();
            result = prime * result + csConditionName.hashCode();
            result = prime * result + csSchedulerName.hashCode();
            result = prime * result + siprtRouteName.hashCode();
            result = prime * result + sipuaStackName.hashCode();
            result = prime * result + domainIri.hashCode();
            result = prime * result + addressOfRecordAddress.hashCode();
            result = prime * result + responsibleAddress.hashCode();
            result = prime * result + bindingAddress.hashCode();
            result = prime * result + assertedAddress.hashCode();
            result = prime * result + rfc6140.hashCode();
            result = prime * result + qvalue.hashCode();
            result = prime * result + minExpires.hashCode();
            result = prime * result + maxExpires.hashCode();
            result = prime * result + retryAfterEnabled.hashCode();
            result = prime * result + minRetryAfter.hashCode();
            result = prime * result + maxRetryAfter.hashCode();
            result = prime * result + maxRetryTimeout.hashCode();
            result = prime * result + clientAuthPolicy.hashCode();
            result = prime * result + clientProxyAuthPolicy.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipuaRegistrationOptions)) {
            return false;
        }
        final SipuaRegistrationOptions other = (SipuaRegistrationOptions) obj;

        // Cached hashes are compared only when both sides have already computed one, since 0 means
        // not computed. Two different cached hashes prove the instances are unequal without
        // comparing every field.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!csConditionName.equals(other.csConditionName)) {
            return false;
        }
        if (!csSchedulerName.equals(other.csSchedulerName)) {
            return false;
        }
        if (!siprtRouteName.equals(other.siprtRouteName)) {
            return false;
        }
        if (!sipuaStackName.equals(other.sipuaStackName)) {
            return false;
        }
        if (!domainIri.equals(other.domainIri)) {
            return false;
        }
        if (!addressOfRecordAddress.equals(other.addressOfRecordAddress)) {
            return false;
        }
        if (!responsibleAddress.equals(other.responsibleAddress)) {
            return false;
        }
        if (!bindingAddress.equals(other.bindingAddress)) {
            return false;
        }
        if (!assertedAddress.equals(other.assertedAddress)) {
            return false;
        }
        if (!rfc6140.equals(other.rfc6140)) {
            return false;
        }
        if (!qvalue.equals(other.qvalue)) {
            return false;
        }
        if (!minExpires.equals(other.minExpires)) {
            return false;
        }
        if (!maxExpires.equals(other.maxExpires)) {
            return false;
        }
        if (!retryAfterEnabled.equals(other.retryAfterEnabled)) {
            return false;
        }
        if (!minRetryAfter.equals(other.minRetryAfter)) {
            return false;
        }
        if (!maxRetryAfter.equals(other.maxRetryAfter)) {
            return false;
        }
        if (!maxRetryTimeout.equals(other.maxRetryTimeout)) {
            return false;
        }
        if (!clientAuthPolicy.equals(other.clientAuthPolicy)) {
            return false;
        }
        if (!clientProxyAuthPolicy.equals(other.clientProxyAuthPolicy)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the persisted store produced with the to-string store options. It
        // therefore depends on which fields that mode includes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Utility class for building instances.
     */
    public static final class Builder {

        /**
         * Creates a new builder.
         *
         * @return a new builder. Not {@code null}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Create a new builder containing the values of the source.
         *
         * @param source
         *            the parameters source. Not {@code null}.
         * @return a new builder with the given source. Not {@code null}.
         * @throws NullPointerException
         *             if {@code source==null}.
         */
        public static Builder copyOf(final SipuaRegistrationOptions source) {
            return new Builder(source);
        }

        /**
         * Restore the SIPUA configuration from a store.
         *
         * @param store
         *            the store containing the values.
         * @return the resulting builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code store==null}.
         */
        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The unknown options start as a copy of the whole input store. Every known key is
            // then deleted, so only entries this class does not understand remain. Those entries
            // are written back by store(), which keeps them across a restore/store round trip.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Remove known values.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Remove known stores.
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Restore known values.
            {
            final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags //
                = PbFlagSet.parseDefaultable( //
                        store.getValue(Values.FLAGS.getAddress()) //
                        , SipuaRegistrationFlag.values() //
                        , SipuaRegistrationFlag.class);
            // A missing or unparseable flags value comes back as default. In that case the builder
            // keeps its own default, so store() will not write the field unless defaults are
            // requested.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            {
                // A missing or unparseable value yields an empty optional, so the field stays
                // empty. The same rule applies to each of the plain value fields below.
                final PbOptional<CsObjectRecordName> csConditionName = //
                        CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
                if (csConditionName.isPresent()) {
                    builder.setCsConditionName(csConditionName);
                }
            }

            {
                final PbOptional<CsObjectRecordName> csSchedulerName = //
                        CsObjectRecordName.fromString(store.getValue(Values.CS_SCHEDULER_NAME.getAddress()));
                if (csSchedulerName.isPresent()) {
                    builder.setCsSchedulerName(csSchedulerName);
                }
            }

            {
                final PbOptional<CsObjectRecordName> siprtRouteName = //
                        CsObjectRecordName.fromString(store.getValue(Values.SIPRT_ROUTE_NAME.getAddress()));
                if (siprtRouteName.isPresent()) {
                    builder.setSiprtRouteName(siprtRouteName);
                }
            }

            {
                final PbOptional<CsObjectRecordName> sipuaStackName = //
                        CsObjectRecordName.fromString(store.getValue(Values.SIPUA_STACK_NAME.getAddress()));
                if (sipuaStackName.isPresent()) {
                    builder.setSipuaStackName(sipuaStackName);
                }
            }

            {
                final PbOptional<SipsnIri> domainIri //
                    = SipsnIri.fromString( //
                            store.getValue(Values.DOMAIN_IRI.getAddress()));
                if (domainIri.isPresent()) {
                    builder.setDomainIri(domainIri);
                }
            }

            {
                final PbOptional<PbStore> addressOfRecordAddressStore = //
                        store.getStore(Stores.ADDRESS_OF_RECORD_ADDRESS.getAddress());
                if (addressOfRecordAddressStore.isPresent()) {
                    // A nested store that fails to restore leaves the field empty instead of
                    // failing the whole restore. The other fields are still restored.
                    try {
                        builder.setAddressOfRecordAddress(SipbnAddress.restore(addressOfRecordAddressStore.get()));
                    }
                    catch (final PbRestorationException e) {
                        // Invalid address is ignored.
                    }
                }
            }

            {
                final PbOptional<PbStore> responsibleAddressStore = //
                        store.getStore(Stores.RESPONSIBLE_ADDRESS.getAddress());
                if (responsibleAddressStore.isPresent()) {
                    try {
                        builder.setResponsibleAddress(SipbnAddress.restore(responsibleAddressStore.get()));
                    }
                    catch (final PbRestorationException e) {
                        // Invalid address is ignored.
                    }
                }
            }

            {
                final PbOptional<PbStore> bindingAddressStore = //
                        store.getStore(Stores.BINDING_ADDRESS.getAddress());
                if (bindingAddressStore.isPresent()) {
                    try {
                        builder.setBindingAddress(SipbnAddress.restore(bindingAddressStore.get()));
                    }
                    catch (final PbRestorationException e) {
                        // Invalid address is ignored.
                    }
                }
            }

            {
                final PbOptional<PbStore> assertedAddressStore = //
                        store.getStore(Stores.ASSERTED_ADDRESS.getAddress());
                if (assertedAddressStore.isPresent()) {
                    try {
                        builder.setAssertedAddress(SipbnAddress.restore(assertedAddressStore.get()));
                    }
                    catch (final PbRestorationException e) {
                        // Invalid address is ignored.
                    }
                }
            }

            {
            final PbOptional<Boolean> rfc6140 //
                    = store.getValueBool(Values.RFC_6140.getAddress());
            if (rfc6140.isPresent()) {
                builder.setRfc6140(rfc6140.get());
            }
            }

            {
            final PbOptional<SipsnQvalue> qvalue//
                    = SipsnQvalue.fromString(store.getValue(Values.Q_VALUE.getAddress()));
            if (qvalue.isPresent()) {
                builder.setQvalue(qvalue.get());
            }
            }

            {
            // The value is persisted as an int and mapped back through fromInt. Only a present
            // result replaces the builder default.
            final PbOptional<SipsnDeltaSeconds> minExpires //
                    = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_EXPIRES.getAddress()));
            if (minExpires.isPresent()) {
                builder.setMinExpires(minExpires.get());
            }
            }

            {
            final PbOptional<SipsnDeltaSeconds> maxExpires //
                    = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_EXPIRES.getAddress()));
            if (maxExpires.isPresent()) {
                builder.setMaxExpires(maxExpires.get());
            }
            }

            {
            final PbOptional<Boolean> retryAfterEnabled //
                    = store.getValueBool(Values.RETRY_AFTER_ENABLED.getAddress());
            if (retryAfterEnabled.isPresent()) {
                builder.setRetryAfterEnabled(retryAfterEnabled.get());
            }
            }

            {
            final PbOptional<SipsnDeltaSeconds> minRetryAfter //
                    = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_RETRY_AFTER.getAddress()));
            if (minRetryAfter.isPresent()) {
                builder.setMinRetryAfter(minRetryAfter.get());
            }
            }

            {
            final PbOptional<SipsnDeltaSeconds> maxRetryAfter //
                    = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_RETRY_AFTER.getAddress()));
            if (maxRetryAfter.isPresent()) {
                builder.setMaxRetryAfter(maxRetryAfter.get());
            }
            }

            {
            final PbOptional<PbLongUnsigned> maxRetryTimeout //
                    = PbLongUnsigned.fromLong(store.getValueLong(Values.MAX_RETRY_TIMEOUT.getAddress()));
            if (maxRetryTimeout.isPresent()) {
                builder.setMaxRetryTimeout(maxRetryTimeout.get());
            }
            }

            {
            // Need to retrieve unknown options ...
                final PbOptional<PbStore> clientAuthPolicyStore //
                        = store.getStore(Stores.CLIENT_AUTH_POLICY.getAddress());
                // A nested policy store counts as known and was deleted above. Its own
                // unrecognised entries are put back under the same key in the unknown options.
                // This lets store() reproduce them when it merges the unknown options after
                // writing the policy.
                if (clientAuthPolicyStore.isPresent()) {

                    // Restore it.
                    final SipdiClientAuthPolicy clientAuthPolicy //
                            = SipdiClientAuthPolicy.restore(clientAuthPolicyStore.get());
                    builder.setClientAuthPolicy(clientAuthPolicy);

                    // As well as its unknown options.
                    final PbStore clientAuthPolicyUnknownOptionsStore //
                            = SipdiClientAuthPolicy.restoreUnknownOptions(clientAuthPolicyStore.get());
                    // An empty remainder is not added, so a policy with no unknown entries leaves
                    // no empty nested store behind in the unknown options.
                    if (!clientAuthPolicyUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(Stores.CLIENT_AUTH_POLICY.getAddress()
                            , clientAuthPolicyUnknownOptionsStore);
                    }
                }
            }

            {
            // Need to retrieve unknown options ...
                final PbOptional<PbStore> clientProxyAuthPolicyStore //
                        = store.getStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress());
                if (clientProxyAuthPolicyStore.isPresent()) {

                    // Restore it.
                    final SipdiClientAuthPolicy clientProxyAuthPolicy //
                            = SipdiClientAuthPolicy.restore(clientProxyAuthPolicyStore.get());
                    builder.setClientProxyAuthPolicy(clientProxyAuthPolicy);

                    // As well as its unknown options.
                    final PbStore clientProxyAuthPolicyUnknownOptionsStore //
                            = SipdiClientAuthPolicy.restoreUnknownOptions(clientProxyAuthPolicyStore.get());
                    if (!clientProxyAuthPolicyUnknownOptionsStore.isEmpty()) {
                        unknownOptionsBuilder.setStore(Stores.CLIENT_PROXY_AUTH_POLICY.getAddress()
                            , clientProxyAuthPolicyUnknownOptionsStore);
                    }
                }
            }
            }

            // Store the remaining options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /** The individual properties. **/
        private PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> csSchedulerName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> siprtRouteName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> sipuaStackName = PbOptional.empty();
        private PbOptional<SipsnIri> domainIri = PbOptional.empty();
        private PbOptional<SipbnAddress> addressOfRecordAddress = PbOptional.empty();
        private PbOptional<SipbnAddress> responsibleAddress = PbOptional.empty();
        private PbOptional<SipbnAddress> bindingAddress = PbOptional.empty();
        private PbOptional<SipbnAddress> assertedAddress = PbOptional.empty();
        private PbDefaultable<Boolean> rfc6140 = PbDefaultable.getDefault();
        private PbDefaultable<SipsnQvalue> qvalue = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSeconds> minExpires = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSeconds> maxExpires = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> retryAfterEnabled = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSeconds> minRetryAfter = PbDefaultable.getDefault();
        private PbDefaultable<SipsnDeltaSeconds> maxRetryAfter = PbDefaultable.getDefault();
        private PbDefaultable<PbLongUnsigned> maxRetryTimeout = PbDefaultable.getDefault();
        private PbOptional<SipdiClientAuthPolicy> clientAuthPolicy = PbOptional.empty();
        private PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Create a Builder with default values.
         */
        private Builder() {
            // nothing to do
        }

        /**
         * Create a Builder based on an initial source.
         *
         * @param source
         *            the initializing Source. Not {@code null}.
         * @throws NullPointerException
         *             if {@code source==null}.
         */
        private Builder(final SipuaRegistrationOptions source) {
            // The source's values are taken by reference. Setters on this builder replace fields,
            // so the source instance is left unchanged.
            PbArguments.checkNotNull(source, "source");
            flags = source.flags;
            csConditionName = source.csConditionName;
            csSchedulerName = source.csSchedulerName;
            siprtRouteName = source.siprtRouteName;
            sipuaStackName = source.sipuaStackName;
            domainIri = source.domainIri;
            addressOfRecordAddress = source.addressOfRecordAddress;
            responsibleAddress = source.responsibleAddress;
            bindingAddress = source.bindingAddress;
            assertedAddress = source.assertedAddress;
            rfc6140 = source.rfc6140;
            qvalue = source.qvalue;
            minExpires = source.minExpires;
            maxExpires = source.maxExpires;
            retryAfterEnabled = source.retryAfterEnabled;
            minRetryAfter = source.minRetryAfter;
            maxRetryAfter = source.maxRetryAfter;
            maxRetryTimeout = source.maxRetryTimeout;
            clientAuthPolicy = source.clientAuthPolicy;
            clientProxyAuthPolicy = source.clientProxyAuthPolicy;
            unknownOptions = source.unknownOptions;
        }

        /**
         * Get the flags.
         *
         * @return the flags. Not {@code null}.
         */
        public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags() {
            return flags;
        }

        /**
         * Set the flags.
         *
         * @param flags
         *            the flags. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code flags==null}.
         */
        public Builder setFlags(final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Set the flags.
         *
         * @param flags
         *            the flags. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setFlags(final PbFlagSet<SipuaRegistrationFlag> flags) {
            // Wrapping in PbDefaultable.of marks the value as explicitly set, even when it equals
            // the default. store() will then always write it.
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Set the flags.
         *
         * @param firstFlag
         *            the flags. Not {@code null}.
         * @param flags
         *            the additional flags.
         * @return the Builder. Not {@code null}.
         */
        public Builder setFlags(final SipuaRegistrationFlag firstFlag, final SipuaRegistrationFlag... flags) {
            // The varargs form requires at least one flag. An empty set must be passed through the
            // PbFlagSet overload.
            return setFlags(PbFlagSet.of(firstFlag, flags));
        }

        /**
         * Get the CS Condition name.
         *
         * @return the CS condition name. Not {@code null}.
         */
        public PbOptional<CsObjectRecordName> getCsConditionName() {
            return csConditionName;
        }

        /**
         * Set the CS condition name.
         *
         * @param csConditionName
         *            the CS condition name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code csConditionName==null}.
         */
        public Builder setCsConditionName(final PbOptional<CsObjectRecordName> csConditionName) {
            PbArguments.checkNotNull(csConditionName, "csConditionName");
            this.csConditionName = csConditionName;
            return this;
        }

        /**
         * Set the CS condition name.
         *
         * @param csConditionName
         *            the CS condition name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setCsConditionName(final CsObjectRecordName csConditionName) {
            return setCsConditionName(PbOptional.of(csConditionName));
        }

        /**
         * Set the CS condition name.
         *
         * @param csConditionName
         *            the CS condition name string. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setCsConditionName(final String csConditionName) {
            return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
        }

        /**
         * Get the CS scheduler name.
         *
         * @return the CS scheduler name. Not {@code null}.
         */
        public PbOptional<CsObjectRecordName> getCsSchedulerName() {
            return csSchedulerName;
        }

        /**
         * Set the CS scheduler name.
         *
         * @param csSchedulerName
         *            the CS scheduler name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code csSchedulerName==null}.
         */
        public Builder setCsSchedulerName(final PbOptional<CsObjectRecordName> csSchedulerName) {
            PbArguments.checkNotNull(csSchedulerName, "csSchedulerName");
            this.csSchedulerName = csSchedulerName;
            return this;
        }

        /**
         * Set the CS scheduler name.
         *
         * @param csSchedulerName
         *            the CS scheduler name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setCsSchedulerName(final CsObjectRecordName csSchedulerName) {
            return setCsSchedulerName(PbOptional.of(csSchedulerName));
        }

        /**
         * Get the SIPRT route name.
         *
         * @return the SIPRT route name. Not {@code null}.
         */
        public PbOptional<CsObjectRecordName> getSiprtRouteName() {
            return siprtRouteName;
        }

        /**
         * Set the SIPRT route name.
         *
         * @param siprtRouteName
         *            the SIPRT route name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code siprtRouteName==null}.
         */
        public Builder setSiprtRouteName(final PbOptional<CsObjectRecordName> siprtRouteName) {
            PbArguments.checkNotNull(siprtRouteName, "siprtRouteName");
            this.siprtRouteName = siprtRouteName;
            return this;
        }

        /**
         * Set the SIPRT route name.
         *
         * @param siprtRouteName
         *            the SIPRT route name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setSiprtRouteName(final CsObjectRecordName siprtRouteName) {
            return setSiprtRouteName(PbOptional.of(siprtRouteName));
        }

        /**
         * Set the SIPRT route name. will be parsed to a valid name.
         *
         * @param siprtRouteName
         *            the SIPRT route name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setSiprtRouteName(final String siprtRouteName) {
            return setSiprtRouteName(CsObjectRecordName.newInstance(siprtRouteName));
        }

        /**
         * Get the SIPUA stack name.
         *
         * @return the SIPUA stack name. Not {@code null}.
         */
        public PbOptional<CsObjectRecordName> getSipuaStackName() {
            return sipuaStackName;
        }

        /**
         * Set the SIPUA stack name.
         *
         * @param sipuaStackName
         *            the SIPUA stack name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code sipuaStackName==null}.
         */
        public Builder setSipuaStackName(final PbOptional<CsObjectRecordName> sipuaStackName) {
            PbArguments.checkNotNull(sipuaStackName, "sipuaStackName");
            this.sipuaStackName = sipuaStackName;
            return this;
        }

        /**
         * Set the SIPUA stack name.
         *
         * @param sipuaStackName
         *            the SIPUA stack name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setSipuaStackName(final CsObjectRecordName sipuaStackName) {
            return setSipuaStackName(PbOptional.of(sipuaStackName));
        }

        /**
         * Set the SIPUA stack name.
         *
         * @param sipuaStackName
         *            the SIPUA stack name. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setSipuaStackName(final String sipuaStackName) {
            return setSipuaStackName(CsObjectRecordName.newInstance(sipuaStackName));
        }

        /**
         * Get the domainIri.
         *
         * @return the domainIri. Not {@code null}.
         */
        public PbOptional<SipsnIri> getDomainIri() {
            return domainIri;
        }

        /**
         * Set the domainIri.
         *
         * @param domainIri
         *            the domainIri. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code domainIri==null}.
         */
        public Builder setDomainIri(final PbOptional<SipsnIri> domainIri) {
            PbArguments.checkNotNull(domainIri, "domainIri");
            this.domainIri = domainIri;
            return this;
        }

        /**
         * Set the domainIri.
         *
         * @param domainIri
         *            the domainIri. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setDomainIri(final SipsnIri domainIri) {
            return setDomainIri(PbOptional.of(domainIri));
        }

        /**
         * Set the domainIri.
         *
         * @param domainIri
         *            the domainIri string. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setDomainIri(final String domainIri) {
            return setDomainIri(SipsnIri.newInstance(domainIri));
        }

        /**
         * Get the address-of-record address.
         *
         * @return the address-of-record address. Not {@code null}.
         */
        public PbOptional<SipbnAddress> getAddressOfRecordAddress() {
            return addressOfRecordAddress;
        }

        /**
         * Set the address-of-record address.
         *
         * @param addressOfRecordAddress
         *            the address-of-record address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code addressOfRecordAddress==null}.
         */
        public Builder setAddressOfRecordAddress(final PbOptional<SipbnAddress> addressOfRecordAddress) {
            PbArguments.checkNotNull(addressOfRecordAddress, "addressOfRecordAddress");
            this.addressOfRecordAddress = addressOfRecordAddress;
            return this;
        }

        /**
         * Set the address-of-record address.
         *
         * @param addressOfRecordAddress
         *            the address-of-record address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setAddressOfRecordAddress(final SipbnAddress addressOfRecordAddress) {
            return setAddressOfRecordAddress(PbOptional.of(addressOfRecordAddress));
        }

        /**
         * Get the responsible address.
         *
         * @return the responsible address. Not {@code null}.
         */
        public PbOptional<SipbnAddress> getResponsibleAddress() {
            return responsibleAddress;
        }

        /**
         * Set the responsible address.
         *
         * @param responsibleAddress
         *            the responsible address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code responsibleAddress==null}.
         */
        public Builder setResponsibleAddress(final PbOptional<SipbnAddress> responsibleAddress) {
            PbArguments.checkNotNull(responsibleAddress, "responsibleAddress");
            this.responsibleAddress = responsibleAddress;
            return this;
        }

        /**
         * Set the responsible address.
         *
         * @param responsibleAddress
         *            the responsible address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setResponsibleAddress(final SipbnAddress responsibleAddress) {
            return setResponsibleAddress(PbOptional.of(responsibleAddress));
        }

        /**
         * Get the binding address.
         *
         * @return the binding address. Not {@code null}.
         */
        public PbOptional<SipbnAddress> getBindingAddress() {
            return bindingAddress;
        }

        /**
         * Set the binding address.
         *
         * @param bindingAddress
         *            the binding address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code bindingAddress==null}.
         */
        public Builder setBindingAddress(final PbOptional<SipbnAddress> bindingAddress) {
            PbArguments.checkNotNull(bindingAddress, "bindingAddress");
            this.bindingAddress = bindingAddress;
            return this;
        }

        /**
         * Set the binding address.
         *
         * @param bindingAddress
         *            the binding address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setBindingAddress(final SipbnAddress bindingAddress) {
            return setBindingAddress(PbOptional.of(bindingAddress));
        }

        /**
         * Get the asserted address.
         *
         * @return the asserted address. Not {@code null}.
         */
        public PbOptional<SipbnAddress> getAssertedAddress() {
            return assertedAddress;
        }

        /**
         * Set the asserted address.
         *
         * @param assertedAddress
         *            the asserted address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code assertedAddress==null}.
         */
        public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress) {
            PbArguments.checkNotNull(assertedAddress, "assertedAddress");
            this.assertedAddress = assertedAddress;
            return this;
        }

        /**
         * Set the asserted address.
         *
         * @param assertedAddress
         *            the asserted address. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setAssertedAddress(final SipbnAddress assertedAddress) {
            return setAssertedAddress(PbOptional.of(assertedAddress));
        }

        /**
         * Get the rfc6140
         *
         * @return the rfc6140
         */
        public PbDefaultable<Boolean> getRfc6140() {
            return rfc6140;
        }

        /**
         * Set the rfc6140
         *
         * @param rfc6140
         *            the rfc6140. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code rfc6140==null}.
         */
        public Builder setRfc6140(final PbDefaultable<Boolean> rfc6140) {
            PbArguments.checkNotNull(rfc6140, "rfc6140");
            this.rfc6140 = rfc6140;
            return this;
        }

        /**
         * Set the rfc6140
         *
         * @param rfc6140
         *            the rfc6140. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setRfc6140(final Boolean rfc6140) {
            return setRfc6140(PbDefaultable.of(rfc6140));
        }

        /**
         * Set the rfc6140
         *
         * @param rfc6140
         *            the rfc6140
         * @return the Builder. Not {@code null}.
         */
        public Builder setRfc6140(final boolean rfc6140) {
            // Explicitly setting false still marks the field as set, so store() writes it even
            // though false is the default.
            return setRfc6140(PbDefaultable.of(Boolean.valueOf(rfc6140)));
        }

        /**
         * Get the qvalue
         *
         * @return the qvalue
         */
        public PbDefaultable<SipsnQvalue> getQvalue() {
            return qvalue;
        }

        /**
         * Set the qvalue
         *
         * @param qvalue
         *            the qvalue. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code qvalue==null}.
         */
        public Builder setQvalue(final PbDefaultable<SipsnQvalue> qvalue) {
            PbArguments.checkNotNull(qvalue, "qvalue");
            this.qvalue = qvalue;
            return this;
        }

        /**
         * Set the qvalue
         *
         * @param qvalue
         *            the qvalue. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setQvalue(final SipsnQvalue qvalue) {
            return setQvalue(PbDefaultable.of(qvalue));
        }

        /**
         * Get the minExpires
         *
         * @return the minExpires
         */
        public PbDefaultable<SipsnDeltaSeconds> getMinExpires() {
            return minExpires;
        }

        /**
         * Set the minExpires
         *
         * @param minExpires
         *            the minExpires. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code minExpires==null}.
         */
        public Builder setMinExpires(final PbDefaultable<SipsnDeltaSeconds> minExpires) {
            PbArguments.checkNotNull(minExpires, "minExpires");
            this.minExpires = minExpires;
            return this;
        }

        /**
         * Set the minExpires.
         *
         * @param minExpires
         *            the minExpires. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setMinExpires(final SipsnDeltaSeconds minExpires) {
            return setMinExpires(PbDefaultable.of(minExpires));
        }

        /**
         * Set the minExpires.
         *
         * @param minExpires
         *            the minExpires
         * @return the Builder. Not {@code null}.
         */
        public Builder setMinExpires(final int minExpires) {
            // The int is converted through SipsnDeltaSeconds.valueOf, so any range check on the
            // value happens there.
            return setMinExpires(SipsnDeltaSeconds.valueOf(minExpires));
        }

        /**
         * Get the maxExpires
         *
         * @return the maxExpires
         */
        public PbDefaultable<SipsnDeltaSeconds> getMaxExpires() {
            return maxExpires;
        }

        /**
         * Set the maxExpires
         *
         * @param maxExpires
         *            the maxExpires. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code maxExpires==null}.
         */
        public Builder setMaxExpires(final PbDefaultable<SipsnDeltaSeconds> maxExpires) {
            PbArguments.checkNotNull(maxExpires, "maxExpires");
            this.maxExpires = maxExpires;
            return this;
        }

        /**
         * Set the maxExpires.
         *
         * @param maxExpires
         *            the maxExpires. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxExpires(final SipsnDeltaSeconds maxExpires) {
            return setMaxExpires(PbDefaultable.of(maxExpires));
        }

        /**
         * Set the maxExpires.
         *
         * @param maxExpires
         *            the maxExpires
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxExpires(final int maxExpires) {
            return setMaxExpires(SipsnDeltaSeconds.valueOf(maxExpires));
        }

        /**
         * Get the retryAfterEnabled
         *
         * @return the retryAfterEnabled
         */
        public PbDefaultable<Boolean> getRetryAfterEnabled() {
            return retryAfterEnabled;
        }

        /**
         * Set the retryAfterEnabled
         *
         * @param retryAfterEnabled
         *            the retryAfterEnabled. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code retryAfterEnabled==null}.
         */
        public Builder setRetryAfterEnabled(final PbDefaultable<Boolean> retryAfterEnabled) {
            PbArguments.checkNotNull(retryAfterEnabled, "retryAfterEnabled");
            this.retryAfterEnabled = retryAfterEnabled;
            return this;
        }

        /**
         * Set the retryAfterEnabled.
         *
         * @param retryAfterEnabled
         *            the retryAfterEnabled. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setRetryAfterEnabled(final Boolean retryAfterEnabled) {
            return setRetryAfterEnabled(PbDefaultable.of(retryAfterEnabled));
        }

        /**
         * Get the minRetryAfter
         *
         * @return the minRetryAfter
         */
        public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter() {
            return minRetryAfter;
        }

        /**
         * Set the minRetryAfter
         *
         * @param minRetryAfter
         *            the minRetryAfter. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code minRetryAfter==null}.
         */
        public Builder setMinRetryAfter(final PbDefaultable<SipsnDeltaSeconds> minRetryAfter) {
            PbArguments.checkNotNull(minRetryAfter, "minRetryAfter");
            this.minRetryAfter = minRetryAfter;
            return this;
        }

        /**
         * Set the minRetryAfter.
         *
         * @param minRetryAfter
         *            the minRetryAfter. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setMinRetryAfter(final SipsnDeltaSeconds minRetryAfter) {
            return setMinRetryAfter(PbDefaultable.of(minRetryAfter));
        }

        /**
         * Set the minRetryAfter.
         *
         * @param minRetryAfter
         *            the minRetryAfter
         * @return the Builder. Not {@code null}.
         */
        public Builder setMinRetryAfter(final int minRetryAfter) {
            return setMinRetryAfter(SipsnDeltaSeconds.valueOf(minRetryAfter));
        }

        /**
         * Get the maxRetryAfter
         *
         * @return the maxRetryAfter
         */
        public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter() {
            return maxRetryAfter;
        }

        /**
         * Set the maxRetryAfter.
         *
         * @param maxRetryAfter
         *            the maxRetryAfter. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code maxRetryAfter==null}.
         */
        public Builder setMaxRetryAfter(final PbDefaultable<SipsnDeltaSeconds> maxRetryAfter) {
            PbArguments.checkNotNull(maxRetryAfter, "maxRetryAfter");
            this.maxRetryAfter = maxRetryAfter;
            return this;
        }

        /**
         * Set the maxRetryAfter.
         *
         * @param maxRetryAfter
         *            the maxRetryAfter. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxRetryAfter(final SipsnDeltaSeconds maxRetryAfter) {
            return setMaxRetryAfter(PbDefaultable.of(maxRetryAfter));
        }

        /**
         * Set the maxRetryAfter.
         *
         * @param maxRetryAfter
         *            the maxRetryAfter
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxRetryAfter(final int maxRetryAfter) {
            return setMaxRetryAfter(SipsnDeltaSeconds.valueOf(maxRetryAfter));
        }

        /**
         * Get the maxRetryTimeout
         *
         * @return the maxRetryTimeout. Not {@code null}.
         */
        public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout() {
            return maxRetryTimeout;
        }

        /**
         * Set the maxRetryTimeout.
         *
         * @param maxRetryTimeout
         *            the maxRetryTimeout. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code maxRetryTimeout==null}.
         */
        public Builder setMaxRetryTimeout(final PbDefaultable<PbLongUnsigned> maxRetryTimeout) {
            PbArguments.checkNotNull(maxRetryTimeout, "maxRetryTimeout");
            this.maxRetryTimeout = maxRetryTimeout;
            return this;
        }

        /**
         * Set the maxRetryTimeout.
         *
         * @param maxRetryTimeout
         *            the maxRetryTimeout. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxRetryTimeout(final PbLongUnsigned maxRetryTimeout) {
            return setMaxRetryTimeout(PbDefaultable.of(maxRetryTimeout));
        }

        /**
         * Set the maxRetryTimeout.
         *
         * @param maxRetryTimeout
         *            the maxRetryTimeout
         * @return the Builder. Not {@code null}.
         */
        public Builder setMaxRetryTimeout(final long maxRetryTimeout) {
            // The long is converted through PbLongUnsigned.valueOf, so any range check on the
            // value happens there.
            return setMaxRetryTimeout(PbLongUnsigned.valueOf(maxRetryTimeout));
        }

        /**
         * Get the clientAuthPolicy.
         *
         * @return the clientAuthPolicy or none.
         */
        public PbOptional<SipdiClientAuthPolicy> getClientAuthPolicy() {
            return clientAuthPolicy;
        }

        /**
         * Set the clientAuthPolicy.
         *
         * @param clientAuthPolicy
         *            the clientAuthPolicy. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code clientAuthPolicy==null}.
         */
        public Builder setClientAuthPolicy(final PbOptional<SipdiClientAuthPolicy> clientAuthPolicy) {
            PbArguments.checkNotNull(clientAuthPolicy, "clientAuthPolicy");
            this.clientAuthPolicy = clientAuthPolicy;
            return this;
        }

        /**
         * Set the clientAuthPolicy.
         *
         * @param clientAuthPolicy
         *            the clientAuthPolicy. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setClientAuthPolicy(final SipdiClientAuthPolicy clientAuthPolicy) {
            return setClientAuthPolicy(PbOptional.of(clientAuthPolicy));
        }

        /**
         * Get the clientProxyAuthPolicy
         *
         * @return the clientProxyAuthPolicy or none.
         */
        public PbOptional<SipdiClientAuthPolicy> getClientProxyAuthPolicy() {
            return clientProxyAuthPolicy;
        }

        /**
         * Set the clientProxyAuthPolicy
         *
         * @param clientProxyAuthPolicy
         *            the clientProxyAuthPolicy. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code clientProxyAuthPolicy==null}.
         */
        public Builder setClientProxyAuthPolicy(final PbOptional<SipdiClientAuthPolicy> clientProxyAuthPolicy) {
            PbArguments.checkNotNull(clientProxyAuthPolicy, "clientProxyAuthPolicy");
            this.clientProxyAuthPolicy = clientProxyAuthPolicy;
            return this;
        }

        /**
         * Set the clientProxyAuthPolicy.
         *
         * @param clientProxyAuthPolicy
         *            the clientProxyAuthPolicy. Not {@code null}.
         * @return the Builder. Not {@code null}.
         */
        public Builder setClientProxyAuthPolicy(final SipdiClientAuthPolicy clientProxyAuthPolicy) {
            return setClientProxyAuthPolicy(PbOptional.of(clientProxyAuthPolicy));
        }

        /**
         * Get the unknown options.
         *
         * @return the unknown options. Not {@code null}.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Set the unknown options.
         *
         * @param unknownOptions
         *            the unknown options. Not {@code null}.
         * @return the Builder. Not {@code null}.
         * @throws NullPointerException
         *             if {@code unknownOptions==null}.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Build a new SIPUA registration configuration instance.
         *
         * @return a new SIPUA registration configuration instance. Not {@code null}.
         */
        public SipuaRegistrationOptions build() {
            return new SipuaRegistrationOptions(this);
        }

        /**
         * Convenient method to store this builder.
         *
         * @param storeOptions
         *            the store options. Not {@code null}.
         * @return the store.
         * @throws NullPointerException
         *             if {@code storeOptions==null}.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // This builds a new instance first, so the result is exactly what store() would
            // produce for build().
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // The builder is mutable, and this hash is derived from a freshly built instance. It
            // changes whenever a setter is called, so a builder must not be kept in a hash-based
            // collection while it is being modified.
            return build().hashCode();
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
            // Two builders are equal exactly when the options they would build are equal. A new
            // instance is built on every call.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Single options.
     */
    private static enum Values implements PbStoreField {

        /** The flags. **/
        FLAGS("flags")

        , CS_CONDITION_NAME("csConditionName")
        , CS_SCHEDULER_NAME("csSchedulerName")
        , SIPRT_ROUTE_NAME("siprtRouteName")
        , SIPUA_STACK_NAME("sipuaStackName")
        , DOMAIN_IRI("domainIri")

        , RFC_6140("rfc6140")
        , Q_VALUE("qvalue")
        , MIN_EXPIRES("minExpires")
        , MAX_EXPIRES("maxExpires")
        , RETRY_AFTER_ENABLED("retryAfterEnabled")
        , MIN_RETRY_AFTER("minRetryAfter")
        , MAX_RETRY_AFTER("maxRetryAfter")
        , MAX_RETRY_TIMEOUT("maxRetryTimeout")
        ;

        /** The store address. **/
        private final PbStoreAddress address;

        /**
         * Each constant's string is the persisted key under which its value is written by store()
         * and read back by Builder.restore(). Renaming a key stops existing stores from restoring
         * that field. The old entry would then survive only as an unknown option.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store options.
     */
    private static enum Stores implements PbStoreField {

        /**
         * These keys hold nested stores, not plain values. Builder.restore() removes them with
         * delStore, while the Values keys are removed with delValue. A new field must be added to
         * the matching enum, or it will also be kept as an unknown option.
         */
        ADDRESS_OF_RECORD_ADDRESS("addressOfRecordAddress")
        , RESPONSIBLE_ADDRESS("responsibleAddress")
        , BINDING_ADDRESS("bindingAddress")
        , ASSERTED_ADDRESS("assertedAddress")
        , CLIENT_AUTH_POLICY("clientAuthPolicy")
        , CLIENT_PROXY_AUTH_POLICY("clientProxyAuthPolicy")
        ;

        /** The store address. **/
        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
