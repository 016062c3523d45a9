/*
 * Holds a set of telpol options: an optional stack name, four defaultable source and fallback
 * settings for outgoing and incoming traffic, an optional nested policy, and a store of
 * unrecognized entries. Builder.restore reads a PbStore into a Builder, build() copies the
 * builder's fields into a new instance, and store() writes them back into a PbStore. Entries whose
 * addresses are not listed in Values or Stores travel through unknownOptions, so they survive a
 * restore-then-store round trip. Settings left at their default are resolved to FIXED or NONE by
 * the static default getters and written only when includeDefaults is true. All fields are final
 * except the lazily cached hash.
 */
package de.galberex.xzwo.telpol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class TelpolOptions
{
    /**
     * Built from a fresh builder, so both optionals are empty, all four defaultables are at their
     * default, and unknownOptions is the empty store.
     */
    private static final TelpolOptions DEFAULT_INSTANCE = new TelpolOptions(Builder.newInstance());

    private final PbOptional<CsObjectRecordName> telStackName;

    private final PbDefaultable<TelpolPolicySource> outgoingPolicySource;

    private final PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback;

    private final PbDefaultable<TelpolPolicySource> incomingPolicySource;

    private final PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback;

    private final PbOptional<TelpolPolicy> policy;

    /**
     * For a restored instance, this holds every entry of the input except the addresses of Values
     * and Stores, which restore deletes.
     */
    private final PbStore unknownOptions;

    /**
     * A value of 0 means the hash is not yet computed, so a true hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    public static TelpolOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Null is rejected by the check in Builder.restore before any field is read.
     */
    public static TelpolOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * This value is used in place of a default outgoingPolicySource only when the options are
     * stored; the field itself keeps its default state.
     */
    public static TelpolPolicySource getOutgoingPolicySourceDefault()
    {
        return TelpolPolicySource.FIXED;
    }

    public static TelpolPolicyFallback getOutgoingPolicyFallbackDefault()
    {
        return TelpolPolicyFallback.NONE;
    }

    public static TelpolPolicySource getIncomingPolicySourceDefault()
    {
        return TelpolPolicySource.FIXED;
    }

    public static TelpolPolicyFallback getIncomingPolicyFallbackDefault()
    {
        return TelpolPolicyFallback.NONE;
    }

    /**
     * Fields are copied by reference. The builder's constructors and setters never assign null, so
     * none of these fields is null, and later changes to the builder do not reach this instance.
     */
    private TelpolOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.telStackName = builder.telStackName;
        this.outgoingPolicySource = builder.outgoingPolicySource;
        this.outgoingPolicyFallback = builder.outgoingPolicyFallback;
        this.incomingPolicySource = builder.incomingPolicySource;
        this.incomingPolicyFallback = builder.incomingPolicyFallback;
        this.policy = builder.policy;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getTelStackName()
    {
        return telStackName;
    }

    public PbDefaultable<TelpolPolicySource> getOutgoingPolicySource()
    {
        return outgoingPolicySource;
    }

    public PbDefaultable<TelpolPolicyFallback> getOutgoingPolicyFallback()
    {
        return outgoingPolicyFallback;
    }

    public PbDefaultable<TelpolPolicySource> getIncomingPolicySource()
    {
        return incomingPolicySource;
    }

    public PbDefaultable<TelpolPolicyFallback> getIncomingPolicyFallback()
    {
        return incomingPolicyFallback;
    }

    public PbOptional<TelpolPolicy> getPolicy()
    {
        return policy;
    }

    public PbStore getUnknownOptions()
    {
        return unknownOptions;
    }

    /**
     * Builds a new store in a fixed order: scalar values, the nested policy, then unknown entries.
     * For example, the default instance gives an empty store from store(false), while store(true)
     * writes FIXED, NONE, FIXED and NONE under the four source and fallback addresses.
     */
    public PbStore store(boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The stack name has no default, so it is written only when present, whatever
        // includeDefaults is.
        if (telStackName.isPresent()) {
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), telStackName.get());
        }

        // A default field is written only when includeDefaults is true, and orDefault then
        // supplies FIXED; a field with a set value is always written.
        if (!outgoingPolicySource.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.OUTGOING_POLICY_SOURCE.getAddress(), outgoingPolicySource.orDefault(getOutgoingPolicySourceDefault()));
        }

        if (!outgoingPolicyFallback.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.OUTGOING_POLICY_FALLBACK.getAddress(), outgoingPolicyFallback.orDefault(getOutgoingPolicyFallbackDefault()));
        }

        if (!incomingPolicySource.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.INCOMING_POLICY_SOURCE.getAddress(), incomingPolicySource.orDefault(getIncomingPolicySourceDefault()));
        }

        if (!incomingPolicyFallback.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.INCOMING_POLICY_FALLBACK.getAddress(), incomingPolicyFallback.orDefault(getIncomingPolicyFallbackDefault()));
        }

        // The policy is written as a nested store under its own address, not as a scalar value.
        if (policy.isPresent()) {
            storeBuilder.setStore(Stores.POLICY.getAddress(), policy.get().store());
        }

        // Unknown entries are merged last. For an instance from restore they contain none of the
        // addresses written above, because restore deleted those addresses from its copy.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's field references, so changing it leaves this
     * instance as it is.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Folds the seven field hashes with the usual 31-multiplier scheme and caches the result
        // in hash.
        if (hash == 0) {
            final int prime = 31;

            int result = 1;

            result = prime * result + telStackName.hashCode();
            result = prime * result + outgoingPolicySource.hashCode();
            result = prime * result + outgoingPolicyFallback.hashCode();
            result = prime * result + incomingPolicySource.hashCode();
            result = prime * result + incomingPolicyFallback.hashCode();
            result = prime * result + policy.hashCode();
            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelpolOptions)) {
            return false;
        }

        final TelpolOptions other = (TelpolOptions) obj;

        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparisons are skipped; if either hash is 0 the shortcut is not taken.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!(telStackName.equals(other.telStackName))) {
            return false;
        }

        if (!(outgoingPolicySource.equals(other.outgoingPolicySource))) {
            return false;
        }

        if (!(outgoingPolicyFallback.equals(other.outgoingPolicyFallback))) {
            return false;
        }

        if (!(incomingPolicySource.equals(other.incomingPolicySource))) {
            return false;
        }

        if (!(incomingPolicyFallback.equals(other.incomingPolicyFallback))) {
            return false;
        }

        if (!(policy.equals(other.policy))) {
            return false;
        }

        if (!(unknownOptions.equals(other.unknownOptions))) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Uses store(false), so the text omits default settings and shows the same entries that
        // would be persisted without defaults.
        return store(false).toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final TelpolOptions source)
        {
            return new Builder(source);
        }

        /**
         * Reads each known field from the store, leaves it at the builder default when it is
         * absent or does not parse, restores the nested policy, and keeps everything else as
         * unknown options.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The copy starts with every entry, and known addresses are then deleted from it,
            // leaving only the unrecognized entries.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Each known address is deleted whether or not its value parses below, so an
            // unparseable known value ends up neither in a field nor in unknownOptions.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent or unreadable name gives an empty result, and telStackName then stays
            // empty.
            final PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));

            if (telStackName.isPresent()) {
                builder.setTelStackName(telStackName);
            }

            // For example, a value that TelpolPolicySource.fromString cannot convert leaves the
            // field at its default, which store later resolves to FIXED.
            final PbOptional<TelpolPolicySource> outgoingPolicySource = TelpolPolicySource.fromString(store.getValue(Values.OUTGOING_POLICY_SOURCE.getAddress()));

            if (outgoingPolicySource.isPresent()) {
                builder.setOutgoingPolicySource(outgoingPolicySource.get());
            }

            final PbOptional<TelpolPolicyFallback> outgoingPolicyFallback = TelpolPolicyFallback.fromString(store.getValue(Values.OUTGOING_POLICY_FALLBACK.getAddress()));

            if (outgoingPolicyFallback.isPresent()) {
                builder.setOutgoingPolicyFallback(outgoingPolicyFallback.get());
            }

            final PbOptional<TelpolPolicySource> incomingPolicySource = TelpolPolicySource.fromString(store.getValue(Values.INCOMING_POLICY_SOURCE.getAddress()));

            if (incomingPolicySource.isPresent()) {
                builder.setIncomingPolicySource(incomingPolicySource.get());
            }

            final PbOptional<TelpolPolicyFallback> incomingPolicyFallback = TelpolPolicyFallback.fromString(store.getValue(Values.INCOMING_POLICY_FALLBACK.getAddress()));

            if (incomingPolicyFallback.isPresent()) {
                builder.setIncomingPolicyFallback(incomingPolicyFallback.get());
            }

            // The nested store is rebuilt by TelpolPolicy.restore; only its presence is checked
            // here.
            final PbOptional<PbStore> policyStore = store.getStore(Stores.POLICY.getAddress());

            if (policyStore.isPresent()) {
                builder.setPolicy(TelpolPolicy.restore(policyStore.get()));
            }

            // Set after all known fields are read, using the copy from which every known address
            // was removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> telStackName;

        private PbDefaultable<TelpolPolicySource> outgoingPolicySource;

        private PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback;

        private PbDefaultable<TelpolPolicySource> incomingPolicySource;

        private PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback;

        private PbOptional<TelpolPolicy> policy;

        private PbStore unknownOptions;

        /**
         * Every field starts non-null and empty or at its default, which is the state
         * DEFAULT_INSTANCE captures.
         */
        private Builder()
        {
            this.telStackName = PbOptional.empty();
            this.outgoingPolicySource = PbDefaultable.getDefault();
            this.outgoingPolicyFallback = PbDefaultable.getDefault();
            this.incomingPolicySource = PbDefaultable.getDefault();
            this.incomingPolicyFallback = PbDefaultable.getDefault();
            this.policy = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes the source's field references directly; the source's cached hash is not copied.
         */
        private Builder(final TelpolOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.telStackName = source.telStackName;
            this.outgoingPolicySource = source.outgoingPolicySource;
            this.outgoingPolicyFallback = source.outgoingPolicyFallback;
            this.incomingPolicySource = source.incomingPolicySource;
            this.incomingPolicyFallback = source.incomingPolicyFallback;
            this.policy = source.policy;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getTelStackName()
        {
            return telStackName;
        }

        public Builder setTelStackName(PbOptional<CsObjectRecordName> telStackName)
        {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telStackName = telStackName;
            return this;
        }

        /**
         * Wraps the name with PbOptional.of, so the field becomes present; passing
         * PbOptional.empty() to the other overload clears it.
         */
        public Builder setTelStackName(CsObjectRecordName telStackName)
        {
            return setTelStackName(PbOptional.of(telStackName));
        }

        public Builder setTelStackName(String telStackName)
        {
            // The string is turned into a name by CsObjectRecordName.newInstance before it is
            // wrapped.
            return setTelStackName(CsObjectRecordName.newInstance(telStackName));
        }

        public PbDefaultable<TelpolPolicySource> getOutgoingPolicySource()
        {
            return outgoingPolicySource;
        }

        /**
         * Passing PbDefaultable.getDefault() puts the setting back to its default, so store(false)
         * omits it again.
         */
        public Builder setOutgoingPolicySource(PbDefaultable<TelpolPolicySource> outgoingPolicySource)
        {
            PbArguments.checkNotNull(outgoingPolicySource, "outgoingPolicySource");
            this.outgoingPolicySource = outgoingPolicySource;
            return this;
        }

        /**
         * The plain-value overload wraps its argument with PbDefaultable.of and delegates to the
         * checked setter.
         */
        public Builder setOutgoingPolicySource(TelpolPolicySource outgoingPolicySource)
        {
            return setOutgoingPolicySource(PbDefaultable.of(outgoingPolicySource));
        }

        public PbDefaultable<TelpolPolicyFallback> getOutgoingPolicyFallback()
        {
            return outgoingPolicyFallback;
        }

        public Builder setOutgoingPolicyFallback(PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback)
        {
            PbArguments.checkNotNull(outgoingPolicyFallback, "outgoingPolicyFallback");
            this.outgoingPolicyFallback = outgoingPolicyFallback;
            return this;
        }

        public Builder setOutgoingPolicyFallback(TelpolPolicyFallback outgoingPolicyFallback)
        {
            return setOutgoingPolicyFallback(PbDefaultable.of(outgoingPolicyFallback));
        }

        public PbDefaultable<TelpolPolicySource> getIncomingPolicySource()
        {
            return incomingPolicySource;
        }

        public Builder setIncomingPolicySource(PbDefaultable<TelpolPolicySource> incomingPolicySource)
        {
            PbArguments.checkNotNull(incomingPolicySource, "incomingPolicySource");
            this.incomingPolicySource = incomingPolicySource;
            return this;
        }

        public Builder setIncomingPolicySource(TelpolPolicySource incomingPolicySource)
        {
            return setIncomingPolicySource(PbDefaultable.of(incomingPolicySource));
        }

        public PbDefaultable<TelpolPolicyFallback> getIncomingPolicyFallback()
        {
            return incomingPolicyFallback;
        }

        public Builder setIncomingPolicyFallback(PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback)
        {
            PbArguments.checkNotNull(incomingPolicyFallback, "incomingPolicyFallback");
            this.incomingPolicyFallback = incomingPolicyFallback;
            return this;
        }

        public Builder setIncomingPolicyFallback(TelpolPolicyFallback incomingPolicyFallback)
        {
            return setIncomingPolicyFallback(PbDefaultable.of(incomingPolicyFallback));
        }

        public PbOptional<TelpolPolicy> getPolicy()
        {
            return policy;
        }

        /**
         * Passing PbOptional.empty() removes the nested policy, so store writes no policy store.
         */
        public Builder setPolicy(PbOptional<TelpolPolicy> policy)
        {
            PbArguments.checkNotNull(policy, "policy");
            this.policy = policy;
            return this;
        }

        public Builder setPolicy(TelpolPolicy policy)
        {
            return setPolicy(PbOptional.of(policy));
        }

        public PbStore getUnknownOptions()
        {
            return unknownOptions;
        }

        /**
         * Replaces, rather than merges into, the unknown entries; they are merged into the output
         * only when store runs.
         */
        public Builder setUnknownOptions(PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelpolOptions build()
        {
            return new TelpolOptions(this);
        }

        /**
         * Each of these methods builds a new TelpolOptions on every call, so its hash cache is
         * never reused.
         */
        public PbStore store(boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the options they would build are equal, which
            // matches hashCode above.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }
    }

    /**
     * Addresses of the scalar entries. Every constant here is deleted from the unknown-entry copy
     * in restore, so a new constant also needs a matching read in restore and write in store, or
     * its value is lost.
     */
    private enum Values implements PbStoreField
    {
        TEL_STACK_NAME("telStackName"), OUTGOING_POLICY_SOURCE("outgoingPolicySource"), OUTGOING_POLICY_FALLBACK("outgoingPolicyFallback"),
        INCOMING_POLICY_SOURCE("incomingPolicySource"), INCOMING_POLICY_FALLBACK("incomingPolicyFallback");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Addresses of nested stores, removed from the unknown entries in restore in the same way as
     * Values.
     */
    private enum Stores implements PbStoreField
    {
        POLICY("policy");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
