/*
 * Holds a set of proxy, registration, naming and auth settings as final fields, and converts them
 * to and from a PbStore. A nested Builder collects the values, and build() copies its references
 * into a new instance. Builder.restore reads each known entry from a store and keeps every entry
 * it does not name in unknownOptions. store() writes the known fields back and then merges those
 * unknown entries, so a restore/store round trip carries keys this class does not read. Two
 * private enums, Values and Stores, supply the addresses for scalar entries and for sub-stores;
 * both directions and the stripping of known keys depend on them.
 */
package de.galberex.xzwo.an_siprt;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;

/**
 * Only the Builder can create instances, through the private constructor. Apart from the lazily
 * cached hash, every field is final and set once from a Builder.
 */
public final class AnSiprtOptions
{
    /**
     * Built from a fresh Builder, so every optional is empty, every flag is false and
     * unknownOptions is the empty store; getDefaultInstance hands out this one shared object.
     */
    private static final AnSiprtOptions DEFAULT_INSTANCE = new AnSiprtOptions(Builder.newInstance());

    public static AnSiprtOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore and builds at once. A null store is rejected by the
     * checkNotNull there, and any exception from a nested restore other than the asserted-address
     * case propagates to the caller.
     */
    public static AnSiprtOptions restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * The PbOptional fields are never null for an instance from the Builder: its constructor
     * starts them as PbOptional.empty() and each PbOptional-typed setter rejects null.
     */
    private final PbOptional<CsObjectRecordName> csConditionName;
    private final PbOptional<CsObjectRecordName> telsipStackName;
    private final PbOptional<SipdiClientAuthPolicy> authPolicy;
    private final PbOptional<SipbnAddress> assertedAddress;
    /**
     * The boolean flags have no absent state. They default to false in the Builder, and store()
     * always writes them.
     */
    private final boolean proxy;
    private final PbOptional<SipsnIri> proxyIri;
    private final boolean proxyFlow;
    private final boolean proxyOmitInitialRouteSet;
    private final boolean proxyOptions;
    private final boolean proxyOptionsFlowAddress;
    private final boolean proxyOptionsNextHop;
    private final PbOptional<SiprtPlainOptions> proxyTemplateOptions;
    private final boolean registration;
    private final PbOptional<SipsnIri> registrationDomainIri;
    private final PbOptional<SipsnIri> registrationAorIri;
    private final PbOptional<SipuaRegistrationOptions> registrationTemplateOptions;
    /**
     * Holds the entries of a restored store that this class does not read, plus any unrecognised
     * auth-policy sub-options; store() merges them back after the known fields.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily cached result of hashCode(), where 0 means not yet computed. An instance whose fields
     * happen to hash to 0 recomputes on every call, and equals reads this field only as a
     * shortcut.
     */
    private int hash;

    /**
     * Copies the builder's current references. Later setter calls on the same builder reassign the
     * builder's fields only and leave this instance unchanged.
     */
    private AnSiprtOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.csConditionName = builder.csConditionName;
        this.telsipStackName = builder.telsipStackName;
        this.authPolicy = builder.authPolicy;
        this.assertedAddress = builder.assertedAddress;
        this.proxy = builder.proxy;
        this.proxyIri = builder.proxyIri;
        this.proxyFlow = builder.proxyFlow;
        this.proxyOmitInitialRouteSet = builder.proxyOmitInitialRouteSet;
        this.proxyOptions = builder.proxyOptions;
        this.proxyOptionsFlowAddress = builder.proxyOptionsFlowAddress;
        this.proxyOptionsNextHop = builder.proxyOptionsNextHop;
        this.proxyTemplateOptions = builder.proxyTemplateOptions;
        this.registration = builder.registration;
        this.registrationDomainIri = builder.registrationDomainIri;
        this.registrationAorIri = builder.registrationAorIri;
        this.registrationTemplateOptions = builder.registrationTemplateOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getCsConditionName()
    {
        return this.csConditionName;
    }

    public PbOptional<CsObjectRecordName> getTelsipStackName()
    {
        return this.telsipStackName;
    }

    public PbOptional<SipdiClientAuthPolicy> getAuthPolicy()
    {
        return this.authPolicy;
    }

    public PbOptional<SipbnAddress> getAssertedAddress()
    {
        return this.assertedAddress;
    }

    public boolean isProxy()
    {
        return this.proxy;
    }

    public PbOptional<SipsnIri> getProxyIri()
    {
        return this.proxyIri;
    }

    public boolean isProxyFlow()
    {
        return this.proxyFlow;
    }

    public boolean isProxyOmitInitialRouteSet()
    {
        return this.proxyOmitInitialRouteSet;
    }

    public boolean isProxyOptions()
    {
        return this.proxyOptions;
    }

    public boolean isProxyOptionsFlowAddress()
    {
        return this.proxyOptionsFlowAddress;
    }

    public boolean isProxyOptionsNextHop()
    {
        return this.proxyOptionsNextHop;
    }

    public PbOptional<SiprtPlainOptions> getProxyTemplateOptions()
    {
        return this.proxyTemplateOptions;
    }

    public boolean isRegistration()
    {
        return this.registration;
    }

    public PbOptional<SipsnIri> getRegistrationDomainIri()
    {
        return this.registrationDomainIri;
    }

    public PbOptional<SipsnIri> getRegistrationAorIri()
    {
        return this.registrationAorIri;
    }

    public PbOptional<SipuaRegistrationOptions> getRegistrationTemplateOptions()
    {
        return this.registrationTemplateOptions;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    /**
     * Builds a new PbStore on each call. Optional fields are written only when present, while
     * every boolean is written even when false. Nested auth-policy and template options are stored
     * as sub-stores with the caller's storeOptions, and unknownOptions is merged last. Example:
     * the default instance yields a store holding only the seven boolean keys, all false.
     */
    public PbStore store(final PbStoreOptions storeOptions)
    {
        final PbStore.Builder storeBuilder =
            PbStore.Builder.newInstance();

        if (this.csConditionName.isPresent())
        {
            storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), this.csConditionName.get());
        }

        if (this.telsipStackName.isPresent())
        {
            storeBuilder.setValue(Values.TELSIP_STACK_NAME.getAddress(), this.telsipStackName.get());
        }

        if (this.authPolicy.isPresent())
        {
            // The auth policy serialises itself with the same storeOptions, so any formatting
            // choice in storeOptions applies inside the sub-store too.
            storeBuilder.setStore(Stores.AUTH_POLICY.getAddress(), this.authPolicy.get().store(storeOptions));
        }

        if (this.assertedAddress.isPresent())
        {
            // SipbnAddress.store() takes no storeOptions, so the caller's options do not reach
            // this sub-store.
            storeBuilder.setStore(Stores.ASSERTED_ADDRESS.getAddress(), this.assertedAddress.get().store());
        }

        // Written unconditionally, so a restored store always carries an explicit proxy value
        // rather than relying on the Builder's false default.
        storeBuilder.setValueBool(Values.PROXY.getAddress(), this.proxy);

        if (this.proxyIri.isPresent())
        {
            storeBuilder.setValue(Values.PROXY_IRI.getAddress(), this.proxyIri.get());
        }

        storeBuilder.setValueBool(Values.PROXY_FLOW.getAddress(), this.proxyFlow);
        storeBuilder.setValueBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.getAddress(), this.proxyOmitInitialRouteSet);
        storeBuilder.setValueBool(Values.PROXY_OPTIONS.getAddress(), this.proxyOptions);
        storeBuilder.setValueBool(Values.PROXY_OPTIONS_FLOW_ADDRESS.getAddress(), this.proxyOptionsFlowAddress);
        storeBuilder.setValueBool(Values.PROXY_OPTIONS_NEXT_HOP.getAddress(), this.proxyOptionsNextHop);

        if (this.proxyTemplateOptions.isPresent())
        {
            // Stored under the same address that Builder.restore later reads, so both sides must
            // use Stores.PROXY_TEMPLATE_OPTIONS.
            storeBuilder.setStore(Stores.PROXY_TEMPLATE_OPTIONS.getAddress(), this.proxyTemplateOptions.get().store(storeOptions));
        }

        storeBuilder.setValueBool(Values.REGISTRATION.getAddress(), this.registration);

        if (this.registrationDomainIri.isPresent())
        {
            storeBuilder.setValue(Values.REGISTRATION_DOMAIN_IRI.getAddress(), this.registrationDomainIri.get());
        }

        if (this.registrationAorIri.isPresent())
        {
            storeBuilder.setValue(Values.REGISTRATION_AOR_IRI.getAddress(), this.registrationAorIri.get());
        }

        if (this.registrationTemplateOptions.isPresent())
        {
            storeBuilder.setStore(Stores.REGISTRATION_TEMPLATE_OPTIONS.getAddress(), this.registrationTemplateOptions.get().store(storeOptions));
        }

        // Restore removed every known address from unknownOptions, then put back only the auth
        // policy's unrecognised sub-options under the auth-policy address. This merge therefore
        // adds unrelated keys and may also meet the auth-policy sub-store written above. How those
        // two combine is decided by merge and its flag argument.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a Builder seeded with this instance's references, so the returned builder can be
     * changed without affecting this object.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Uses the usual 31-multiplier combination over all seventeen fields in declaration order,
     * including unknownOptions. The result is cached in hash, so later calls skip the loop.
     */
    @Override
    public int hashCode()
    {
        // Reads the cache into a local variable, so the method works with one value even if
        // another thread stores the field at the same time.
        int result = this.hash;

        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.csConditionName.hashCode();
            result = prime * result + this.telsipStackName.hashCode();
            result = prime * result + this.authPolicy.hashCode();
            result = prime * result + this.assertedAddress.hashCode();
            result = prime * result + Booleans.hashCode(this.proxy);
            result = prime * result + this.proxyIri.hashCode();
            result = prime * result + Booleans.hashCode(this.proxyFlow);
            result = prime * result + Booleans.hashCode(this.proxyOmitInitialRouteSet);
            result = prime * result + Booleans.hashCode(this.proxyOptions);
            result = prime * result + Booleans.hashCode(this.proxyOptionsFlowAddress);
            result = prime * result + Booleans.hashCode(this.proxyOptionsNextHop);
            result = prime * result + this.proxyTemplateOptions.hashCode();
            result = prime * result + Booleans.hashCode(this.registration);
            result = prime * result + this.registrationDomainIri.hashCode();
            result = prime * result + this.registrationAorIri.hashCode();
            result = prime * result + this.registrationTemplateOptions.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            // The field is written only after the full result exists, so a reader never sees a
            // partial value in hash.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnSiprtOptions))
        {
            return false;
        }

        final AnSiprtOptions other = (AnSiprtOptions)obj;

        // A quick reject that uses only hashes already cached. If both are non-zero and differ,
        // the objects cannot be equal. If either is still 0, the check falls through to the field
        // comparisons without computing anything.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // Fields are compared in the same order hashCode combines them. Equality needs every field
        // to match, unknownOptions included, so two instances differing only in unread keys are
        // not equal.
        if (!this.csConditionName.equals(other.csConditionName))
        {
            return false;
        }

        if (!this.telsipStackName.equals(other.telsipStackName))
        {
            return false;
        }

        if (!this.authPolicy.equals(other.authPolicy))
        {
            return false;
        }

        if (!this.assertedAddress.equals(other.assertedAddress))
        {
            return false;
        }

        // The flags are primitives, so they are compared with != rather than equals.
        if (this.proxy != other.proxy)
        {
            return false;
        }

        if (!this.proxyIri.equals(other.proxyIri))
        {
            return false;
        }

        if (this.proxyFlow != other.proxyFlow)
        {
            return false;
        }

        if (this.proxyOmitInitialRouteSet != other.proxyOmitInitialRouteSet)
        {
            return false;
        }

        if (this.proxyOptions != other.proxyOptions)
        {
            return false;
        }

        if (this.proxyOptionsFlowAddress != other.proxyOptionsFlowAddress)
        {
            return false;
        }

        if (this.proxyOptionsNextHop != other.proxyOptionsNextHop)
        {
            return false;
        }

        if (!this.proxyTemplateOptions.equals(other.proxyTemplateOptions))
        {
            return false;
        }

        if (this.registration != other.registration)
        {
            return false;
        }

        if (!this.registrationDomainIri.equals(other.registrationDomainIri))
        {
            return false;
        }

        if (!this.registrationAorIri.equals(other.registrationAorIri))
        {
            return false;
        }

        if (!this.registrationTemplateOptions.equals(other.registrationTemplateOptions))
        {
            return false;
        }

        // Compared last. A store restored from input that had extra keys differs from one built by
        // hand with the same known fields.
        if (!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }

        return true;
    }

    /**
     * Renders the same PbStore that store() would produce with the to-string options, so unknown
     * options appear in the text as well.
     */
    @Override
    public String toString()
    {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A mutable collector for the same fields. Every setter returns this for chaining. The
     * PbOptional overloads reject null, the plain-value overloads wrap the value with
     * PbOptional.of, and the String overloads parse it first through the value type's newInstance.
     */
    public final static class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnSiprtOptions source)
        {
            return new Builder(source);
        }

        /**
         * Starts from a full copy of the store and deletes every address named in Values and
         * Stores, so the copy keeps only unread entries. It then reads each known field, leaving
         * the builder default whenever the entry is absent or yields an empty optional. Example: a
         * store holding proxy=true plus an extra key x gives a builder with proxy true, every
         * other field at its default, and unknownOptions holding only x.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder =
                newInstance();

            // A builder copy of the input store, so the deletions below never change the caller's
            // store.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Iterating values() means any constant added to Values is excluded from unknown
            // options automatically.
            for (final PbStoreField field : Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // The auth-policy sub-store is removed here too; it may be added back below, holding
            // only its unrecognised part.
            for (final PbStoreField field : Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The optional from fromString is passed whole to the PbOptional overload, but only
            // when present, so an absent entry keeps the builder's empty default.
            final PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));

            if (csConditionName.isPresent())
            {
                builder.setCsConditionName(csConditionName);
            }

            final PbOptional<CsObjectRecordName> telsipStackName = CsObjectRecordName.fromString(store.getValue(Values.TELSIP_STACK_NAME.getAddress()));

            if (telsipStackName.isPresent())
            {
                builder.setTelsipStackName(telsipStackName);
            }

            // The sub-store is read twice. Once it is restored into the policy object, and once it
            // is reduced to the entries the policy did not recognise. A non-empty remainder is
            // kept under the same address, so store() can return it beside the re-serialised
            // policy.
            final PbOptional<PbStore> authPolicyStore = store.getStore(Stores.AUTH_POLICY.getAddress());

            if (authPolicyStore.isPresent())
            {
                final SipdiClientAuthPolicy authPolicy =
                    SipdiClientAuthPolicy.restore(authPolicyStore.get());

                builder.setAuthPolicy(authPolicy);

                final PbStore authPolicyUnknownOptionsStore
                    = SipdiClientAuthPolicy.restoreUnknownOptions(authPolicyStore.get());

                // An empty remainder is skipped, so a fully understood policy adds no empty
                // sub-store to unknownOptions.
                if (!authPolicyUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.AUTH_POLICY.getAddress(), authPolicyUnknownOptionsStore);
                }
            }

            // If SipbnAddress.restore throws PbRestorationException, the exception is caught and
            // the field stays empty. The address was already deleted from the unknown options
            // above, so that sub-store is not carried forward.
            final PbOptional<PbStore> assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());

            if (assertedAddressStore.isPresent())
            {
                try
                {
                    final SipbnAddress assertedAddress = SipbnAddress.restore(assertedAddressStore.get());
                    builder.setAssertedAddress(assertedAddress);
                }
                catch (final PbRestorationException e)
                {
                }
            }

            // getValueBool returns an optional. When the entry is absent, or not read as a
            // boolean, the flag keeps its false default.
            final PbOptional<Boolean> proxy = store.getValueBool(Values.PROXY.getAddress());

            if (proxy.isPresent())
            {
                builder.setProxy(proxy.get());
            }

            // Same pattern as the name fields: an IRI that does not come back from fromString
            // leaves proxyIri empty.
            final PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(store.getValue(Values.PROXY_IRI.getAddress()));

            if (proxyIri.isPresent())
            {
                builder.setProxyIri(proxyIri);
            }

            final PbOptional<Boolean> proxyFlow = store.getValueBool(Values.PROXY_FLOW.getAddress());

            if (proxyFlow.isPresent())
            {
                builder.setProxyFlow(proxyFlow.get());
            }

            final PbOptional<Boolean> proxyOmitInitialRouteSet = store.getValueBool(Values.PROXY_OMIT_INITIAL_ROUTE_SET.getAddress());

            if (proxyOmitInitialRouteSet.isPresent())
            {
                builder.setProxyOmitInitialRouteSet(proxyOmitInitialRouteSet.get());
            }

            final PbOptional<Boolean> proxyOptions = store.getValueBool(Values.PROXY_OPTIONS.getAddress());

            if (proxyOptions.isPresent())
            {
                builder.setProxyOptions(proxyOptions.get());
            }

            final PbOptional<Boolean> proxyOptionsFlowAddress = store.getValueBool(Values.PROXY_OPTIONS_FLOW_ADDRESS.getAddress());

            if (proxyOptionsFlowAddress.isPresent())
            {
                builder.setProxyOptionsFlowAddress(proxyOptionsFlowAddress.get());
            }

            final PbOptional<Boolean> proxyOptionsNextHop = store.getValueBool(Values.PROXY_OPTIONS_NEXT_HOP.getAddress());

            if (proxyOptionsNextHop.isPresent())
            {
                builder.setProxyOptionsNextHop(proxyOptionsNextHop.get());
            }

            // The whole sub-store goes to SiprtPlainOptions.restore. Unlike the auth policy, no
            // separate unknown-options step is made for it here.
            final PbOptional<PbStore> proxyTemplateOptionsStore = store.getStore(Stores.PROXY_TEMPLATE_OPTIONS.getAddress());

            if (proxyTemplateOptionsStore.isPresent())
            {
                final SiprtPlainOptions proxyTemplateOptions =
                    SiprtPlainOptions.restore(proxyTemplateOptionsStore.get());

                builder.setProxyTemplateOptions(proxyTemplateOptions);
            }

            final PbOptional<Boolean> registration = store.getValueBool(Values.REGISTRATION.getAddress());

            if (registration.isPresent())
            {
                builder.setRegistration(registration.get());
            }

            final PbOptional<SipsnIri> registrationDomainIri = SipsnIri.fromString(store.getValue(Values.REGISTRATION_DOMAIN_IRI.getAddress()));

            if (registrationDomainIri.isPresent())
            {
                builder.setRegistrationDomainIri(registrationDomainIri);
            }

            final PbOptional<SipsnIri> registrationAorIri = SipsnIri.fromString(store.getValue(Values.REGISTRATION_AOR_IRI.getAddress()));

            if (registrationAorIri.isPresent())
            {
                builder.setRegistrationAorIri(registrationAorIri);
            }

            final PbOptional<PbStore> registrationTemplateOptionsStore = store.getStore(Stores.REGISTRATION_TEMPLATE_OPTIONS.getAddress());

            // Same handling as the proxy template: restored from the sub-store and set through the
            // plain-value overload.
            if (registrationTemplateOptionsStore.isPresent())
            {
                final SipuaRegistrationOptions registrationTemplateOptions =
                    SipuaRegistrationOptions.restore(registrationTemplateOptionsStore.get());

                builder.setRegistrationTemplateOptions(registrationTemplateOptions);
            }

            // Runs last, after the deletions and the possible auth-policy remainder, so the
            // builder gets the final set of unread entries.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These mirror the outer class's fields one for one; build() copies them in the same order
         * the constructor lists them.
         */
        private PbOptional<CsObjectRecordName> csConditionName;
        private PbOptional<CsObjectRecordName> telsipStackName;
        private PbOptional<SipdiClientAuthPolicy> authPolicy;
        private PbOptional<SipbnAddress> assertedAddress;
        private boolean proxy;
        private PbOptional<SipsnIri> proxyIri;
        private boolean proxyFlow;
        private boolean proxyOmitInitialRouteSet;
        private boolean proxyOptions;
        private boolean proxyOptionsFlowAddress;
        private boolean proxyOptionsNextHop;
        private PbOptional<SiprtPlainOptions> proxyTemplateOptions;
        private boolean registration;
        private PbOptional<SipsnIri> registrationDomainIri;
        private PbOptional<SipsnIri> registrationAorIri;
        private PbOptional<SipuaRegistrationOptions> registrationTemplateOptions;
        private PbStore unknownOptions;

        /**
         * Defines the defaults seen by newInstance, restore and DEFAULT_INSTANCE: empty optionals,
         * false flags and the empty store.
         */
        private Builder()
        {
            this.csConditionName = PbOptional.empty();
            this.telsipStackName = PbOptional.empty();
            this.authPolicy = PbOptional.empty();
            this.assertedAddress = PbOptional.empty();
            this.proxy = false;
            this.proxyIri = PbOptional.empty();
            this.proxyFlow = false;
            this.proxyOmitInitialRouteSet = false;
            this.proxyOptions = false;
            this.proxyOptionsFlowAddress = false;
            this.proxyOptionsNextHop = false;
            this.proxyTemplateOptions = PbOptional.empty();
            this.registration = false;
            this.registrationDomainIri = PbOptional.empty();
            this.registrationAorIri = PbOptional.empty();
            this.registrationTemplateOptions = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references, including unknownOptions and the nested option objects,
         * and copies nothing below them.
         */
        private Builder(final AnSiprtOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.csConditionName = source.csConditionName;
            this.telsipStackName = source.telsipStackName;
            this.authPolicy = source.authPolicy;
            this.assertedAddress = source.assertedAddress;
            this.proxy = source.proxy;
            this.proxyIri = source.proxyIri;
            this.proxyFlow = source.proxyFlow;
            this.proxyOmitInitialRouteSet = source.proxyOmitInitialRouteSet;
            this.proxyOptions = source.proxyOptions;
            this.proxyOptionsFlowAddress = source.proxyOptionsFlowAddress;
            this.proxyOptionsNextHop = source.proxyOptionsNextHop;
            this.proxyTemplateOptions = source.proxyTemplateOptions;
            this.registration = source.registration;
            this.registrationDomainIri = source.registrationDomainIri;
            this.registrationAorIri = source.registrationAorIri;
            this.registrationTemplateOptions = source.registrationTemplateOptions;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getCsConditionName()
        {
            return this.csConditionName;
        }

        /**
         * Replaces the whole optional, so passing PbOptional.empty() clears a previously set name.
         */
        public Builder setCsConditionName(final PbOptional<CsObjectRecordName> csConditionName)
        {
            PbArguments.checkNotNull(csConditionName, "csConditionName");

            this.csConditionName = csConditionName;

            return this;
        }

        /**
         * Wraps a plain value. Clearing needs the PbOptional overload.
         */
        public Builder setCsConditionName(final CsObjectRecordName csConditionName)
        {
            return setCsConditionName(PbOptional.of(csConditionName));
        }

        /**
         * Parses the text with CsObjectRecordName.newInstance. Any failure there propagates before
         * the builder changes.
         */
        public Builder setCsConditionName(final String csConditionName)
        {
            return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
        }

        public PbOptional<CsObjectRecordName> getTelsipStackName()
        {
            return this.telsipStackName;
        }

        public Builder setTelsipStackName(final PbOptional<CsObjectRecordName> telsipStackName)
        {
            PbArguments.checkNotNull(telsipStackName, "telsipStackName");

            this.telsipStackName = telsipStackName;

            return this;
        }

        public Builder setTelsipStackName(final CsObjectRecordName telsipStackName)
        {
            return setTelsipStackName(PbOptional.of(telsipStackName));
        }

        public Builder setTelsipStackName(final String telsipStackName)
        {
            return setTelsipStackName(CsObjectRecordName.newInstance(telsipStackName));
        }

        public PbOptional<SipdiClientAuthPolicy> getAuthPolicy()
        {
            return this.authPolicy;
        }

        /**
         * Replaces the optional only. Any unrecognised auth-policy entries already in
         * unknownOptions stay there and are merged back by store().
         */
        public Builder setAuthPolicy(final PbOptional<SipdiClientAuthPolicy> authPolicy)
        {
            PbArguments.checkNotNull(authPolicy, "authPolicy");

            this.authPolicy = authPolicy;

            return this;
        }

        public Builder setAuthPolicy(final SipdiClientAuthPolicy authPolicy)
        {
            return setAuthPolicy(PbOptional.of(authPolicy));
        }

        public PbOptional<SipbnAddress> getAssertedAddress()
        {
            return this.assertedAddress;
        }

        public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress)
        {
            PbArguments.checkNotNull(assertedAddress, "assertedAddress");

            this.assertedAddress = assertedAddress;

            return this;
        }

        public Builder setAssertedAddress(final SipbnAddress assertedAddress)
        {
            return setAssertedAddress(PbOptional.of(assertedAddress));
        }

        public boolean isProxy()
        {
            return this.proxy;
        }

        public Builder setProxy(final boolean proxy)
        {
            this.proxy = proxy;

            return this;
        }

        public PbOptional<SipsnIri> getProxyIri()
        {
            return this.proxyIri;
        }

        public Builder setProxyIri(final PbOptional<SipsnIri> proxyIri)
        {
            PbArguments.checkNotNull(proxyIri, "proxyIri");

            this.proxyIri = proxyIri;

            return this;
        }

        public Builder setProxyIri(final SipsnIri proxyIri)
        {
            return setProxyIri(PbOptional.of(proxyIri));
        }

        /**
         * Parses the text with SipsnIri.newInstance first, so the builder keeps its previous
         * proxyIri if parsing throws.
         */
        public Builder setProxyIri(final String proxyIri)
        {
            return setProxyIri(SipsnIri.newInstance(proxyIri));
        }

        public boolean isProxyFlow()
        {
            return this.proxyFlow;
        }

        public Builder setProxyFlow(final boolean proxyFlow)
        {
            this.proxyFlow = proxyFlow;

            return this;
        }

        public boolean isProxyOmitInitialRouteSet()
        {
            return this.proxyOmitInitialRouteSet;
        }

        public Builder setProxyOmitInitialRouteSet(final boolean proxyOmitInitialRouteSet)
        {
            this.proxyOmitInitialRouteSet = proxyOmitInitialRouteSet;

            return this;
        }

        public boolean isProxyOptions()
        {
            return this.proxyOptions;
        }

        public Builder setProxyOptions(final boolean proxyOptions)
        {
            this.proxyOptions = proxyOptions;

            return this;
        }

        public boolean isProxyOptionsFlowAddress()
        {
            return this.proxyOptionsFlowAddress;
        }

        public Builder setProxyOptionsFlowAddress(final boolean proxyOptionsFlowAddress)
        {
            PbArguments.checkNotNull(proxyOptionsFlowAddress, "proxyOptionsFlowAddress");

            this.proxyOptionsFlowAddress = proxyOptionsFlowAddress;

            return this;
        }

        public boolean isProxyOptionsNextHop()
        {
            return this.proxyOptionsNextHop;
        }

        public Builder setProxyOptionsNextHop(final boolean proxyOptionsNextHop)
        {
            this.proxyOptionsNextHop = proxyOptionsNextHop;

            return this;
        }

        public PbOptional<SiprtPlainOptions> getProxyTemplateOptions()
        {
            return this.proxyTemplateOptions;
        }

        /**
         * Like the other optional setters, passing PbOptional.empty() here clears the value so
         * store() leaves the sub-store out.
         */
        public Builder setProxyTemplateOptions(final PbOptional<SiprtPlainOptions> proxyTemplateOptions)
        {
            PbArguments.checkNotNull(proxyTemplateOptions, "proxyTemplateOptions");

            this.proxyTemplateOptions = proxyTemplateOptions;

            return this;
        }

        public Builder setProxyTemplateOptions(final SiprtPlainOptions proxyTemplateOptions)
        {
            return setProxyTemplateOptions(PbOptional.of(proxyTemplateOptions));
        }

        public boolean isRegistration()
        {
            return this.registration;
        }

        public Builder setRegistration(final boolean registration)
        {
            this.registration = registration;

            return this;
        }

        public PbOptional<SipsnIri> getRegistrationDomainIri()
        {
            return this.registrationDomainIri;
        }

        public Builder setRegistrationDomainIri(final PbOptional<SipsnIri> registrationDomainIri)
        {
            PbArguments.checkNotNull(registrationDomainIri, "registrationDomainIri");

            this.registrationDomainIri = registrationDomainIri;

            return this;
        }

        public Builder setRegistrationDomainIri(final SipsnIri registrationDomainIri)
        {
            return setRegistrationDomainIri(PbOptional.of(registrationDomainIri));
        }

        /**
         * Same parse-then-set route as setProxyIri(String).
         */
        public Builder setRegistrationDomainIri(final String registrationDomainIri)
        {
            return setRegistrationDomainIri(SipsnIri.newInstance(registrationDomainIri));
        }

        public PbOptional<SipsnIri> getRegistrationAorIri()
        {
            return this.registrationAorIri;
        }

        public Builder setRegistrationAorIri(final PbOptional<SipsnIri> registrationAorIri)
        {
            PbArguments.checkNotNull(registrationAorIri, "registrationAorIri");

            this.registrationAorIri = registrationAorIri;

            return this;
        }

        public Builder setRegistrationAorIri(final SipsnIri registrationAorIri)
        {
            return setRegistrationAorIri(PbOptional.of(registrationAorIri));
        }

        /**
         * Same parse-then-set route as the other IRI string setters.
         */
        public Builder setRegistrationAorIri(final String registrationAorIri)
        {
            return setRegistrationAorIri(SipsnIri.newInstance(registrationAorIri));
        }

        public PbOptional<SipuaRegistrationOptions> getRegistrationTemplateOptions()
        {
            return this.registrationTemplateOptions;
        }

        public Builder setRegistrationTemplateOptions(final PbOptional<SipuaRegistrationOptions> registrationTemplateOptions)
        {
            PbArguments.checkNotNull(registrationTemplateOptions, "registrationTemplateOptions");

            this.registrationTemplateOptions = registrationTemplateOptions;

            return this;
        }

        public Builder setRegistrationTemplateOptions(final SipuaRegistrationOptions registrationTemplateOptions)
        {
            return setRegistrationTemplateOptions(PbOptional.of(registrationTemplateOptions));
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown store rather than adding to it. Anything set here is merged
         * by store() after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call returns a new instance from the current state, so a builder can be changed and
         * built again without affecting earlier results.
         */
        public AnSiprtOptions build()
        {
            return new AnSiprtOptions(this);
        }

        /**
         * A shortcut that builds a temporary instance and serialises it.
         */
        public PbStore store(final PbStoreOptions storeOptions)
        {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance on every call, so no cached hash is reused. The value follows
         * the builder's current state and changes whenever a setter is called.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        /**
         * Two builders are equal exactly when they would build equal options at this moment, and a
         * builder never equals an options instance.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder)obj;

            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Renders the text of a temporary built instance, so it matches what the built options
            // would print.
            return build().toString();
        }
    }

    /**
     * Addresses of scalar entries. restore iterates this enum to strip known keys from
     * unknownOptions, so a constant added here becomes both a readable key and an excluded one.
     */
    private enum Values implements PbStoreField
    {
        CS_CONDITION_NAME("csConditionName"),
        TELSIP_STACK_NAME("telsipStackName"),
        PROXY("proxy"),
        PROXY_IRI("proxyIri"),
        PROXY_FLOW("proxyFlow"),
        PROXY_OMIT_INITIAL_ROUTE_SET("proxyOmitInitialRouteSet"),
        PROXY_OPTIONS("proxyOptions"),
        PROXY_OPTIONS_FLOW_ADDRESS("proxyOptionsFlowAddress"),
        PROXY_OPTIONS_NEXT_HOP("proxyOptionsNextHop"),
        REGISTRATION("registration"),
        REGISTRATION_DOMAIN_IRI("registrationDomainIri"),
        REGISTRATION_AOR_IRI("registrationAorIri");

        /**
         * Converted once, when the constant is created, and reused by every store and restore
         * call.
         */
        private final PbStoreAddress address;

        private Values(final String address)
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
     * Addresses of sub-store entries. These are deleted with delStore rather than delValue, so an
     * entry must sit in the enum that matches how it is written.
     */
    private enum Stores implements PbStoreField
    {
        AUTH_POLICY("authPolicy"),
        ASSERTED_ADDRESS("assertedAddress"),
        PROXY_TEMPLATE_OPTIONS("proxyTemplateOptions"),
        REGISTRATION_TEMPLATE_OPTIONS("registrationTemplateOptions");

        /**
         * Converted once, when the constant is created, as in Values.
         */
        private final PbStoreAddress address;

        private Stores(final String address)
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
}
