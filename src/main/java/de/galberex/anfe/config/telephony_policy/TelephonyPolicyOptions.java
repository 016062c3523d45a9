/*
 * Holds telephony-policy settings as an immutable value: two optional stack record names, source
 * and fallback choices for outgoing and incoming calls that may be left at default, a policy
 * object, and a store of keys it does not recognise. Instances are made only through the nested
 * Builder. The Builder can start empty, copy an instance, read a PbStore via restore, or take a
 * TelpolOptions plus the policy stack name via fromXzwo. store writes the fields to a PbStore
 * under the addresses in the Values and Stores enums, and restore reads them from those same
 * addresses, so the two must stay in step. Equality and hashing cover all eight fields, and the
 * hash is cached on first use.
 */
package de.galberex.anfe.config.telephony_policy;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telpol.TelpolOptions;
import de.galberex.xzwo.telpol.TelpolPolicy;
import de.galberex.xzwo.telpol.TelpolPolicyFallback;
import de.galberex.xzwo.telpol.TelpolPolicySource;

public final class TelephonyPolicyOptions {
    /**
     * Built from a fresh Builder, so it holds empty stack names, every defaultable at default, the
     * default policy and the empty store.
     */
    private final static TelephonyPolicyOptions DEFAULT_INSTANCE =
            new TelephonyPolicyOptions(Builder.newInstance());
    /**
     * An absent name writes no key in store, and it is what restore leaves when the key is missing
     * or its parse result is absent.
     */
    private final PbOptional<CsObjectRecordName> xzwoTelpolStackName;
    private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTelpolStackName;
    /**
     * Each defaultable records whether a value was set explicitly. store omits default ones unless
     * the store options ask for defaults, and the concrete default then comes from the static
     * getters below.
     */
    private final PbDefaultable<TelpolPolicySource> outgoingPolicySource;
    private final PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback;
    private final PbDefaultable<TelpolPolicySource> incomingPolicySource;
    private final PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback;
    private final TelpolPolicy policy;
    /**
     * Holds the keys of a restored store that match none of the Values or Stores addresses; store
     * merges them back in, so unrecognised data is carried along.
     */
    private final PbStore unknownOptions;
    /**
     * Cached hashCode result, where zero means not yet computed, so a hash that really comes out
     * as zero is recomputed on every call.
     */
    private int hash;

    public static TelephonyPolicyOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyPolicyOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static TelephonyPolicyOptions fromXzwo(TelpolOptions options,
                                                  CsObjectRecordName xzwoTelpolStackName) {
        return Builder.fromXzwo(options, xzwoTelpolStackName)
                .build();
    }

    /**
     * Defaults are taken from TelpolOptions, so both classes resolve an unset source or fallback
     * to the same value.
     */
    public static TelpolPolicySource getOutgoingPolicySourceDefault() {
        return TelpolOptions.getOutgoingPolicySourceDefault();
    }

    public static TelpolPolicyFallback getOutgoingPolicyFallbackDefault() {
        return TelpolOptions.getOutgoingPolicyFallbackDefault();
    }

    public static TelpolPolicySource getIncomingPolicySourceDefault() {
        return TelpolOptions.getIncomingPolicySourceDefault();
    }

    public static TelpolPolicyFallback getIncomingPolicyFallbackDefault() {
        return TelpolOptions.getIncomingPolicyFallbackDefault();
    }

    private TelephonyPolicyOptions(Builder builder) {
        // Builder fields start non-null and every setter checks for null, so the fields copied
        // here are non-null, and hashCode and equals call them without checks.
        PbArguments.checkNotNull(builder, "builder");

        xzwoTelpolStackName = builder.xzwoTelpolStackName;
        xzwoTelStackBelowTelpolStackName = builder.xzwoTelStackBelowTelpolStackName;
        outgoingPolicySource = builder.outgoingPolicySource;
        outgoingPolicyFallback = builder.outgoingPolicyFallback;
        incomingPolicySource = builder.incomingPolicySource;
        incomingPolicyFallback = builder.incomingPolicyFallback;
        policy = builder.policy;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelpolStackName() {
        return xzwoTelpolStackName;
    }

    public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelpolStackName() {
        return xzwoTelStackBelowTelpolStackName;
    }

    public PbDefaultable<TelpolPolicySource> getOutgoingPolicySource() {
        return outgoingPolicySource;
    }

    public PbDefaultable<TelpolPolicyFallback> getOutgoingPolicyFallback() {
        return outgoingPolicyFallback;
    }

    public PbDefaultable<TelpolPolicySource> getIncomingPolicySource() {
        return incomingPolicySource;
    }

    public PbDefaultable<TelpolPolicyFallback> getIncomingPolicyFallback() {
        return incomingPolicyFallback;
    }

    public TelpolPolicy getPolicy() {
        return policy;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");

        PbStore.Builder storeBuilder = PbStore.Builder
                .newInstance();

        // Absent names write nothing even when defaults are requested, so an absent name simply
        // has no key.
        if (xzwoTelpolStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TELPOL_STACK_NAME.getAddress(), xzwoTelpolStackName.get());
        }

        if (xzwoTelStackBelowTelpolStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TEL_STACK_BELOW_TELPOL_STACK_NAME.getAddress(),
                    xzwoTelStackBelowTelpolStackName.get());
        }

        // Written when set explicitly or when defaults are requested, and orDefault substitutes
        // the shared default in the latter case. Example: with includeDefaults on and the source
        // left at default, the default source is written. restore later passes that value to
        // setOutgoingPolicySource, which wraps it with PbDefaultable.of as an explicit value, not
        // as default.
        if (!outgoingPolicySource.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.OUTGOING_POLICY_SOURCE.getAddress(),
                    outgoingPolicySource.orDefault(getOutgoingPolicySourceDefault()));
        }

        if (!outgoingPolicyFallback.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.OUTGOING_POLICY_FALLBACK.getAddress(),
                    outgoingPolicyFallback.orDefault(getOutgoingPolicyFallbackDefault()));
        }

        if (!incomingPolicySource.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.INCOMING_POLICY_SOURCE.getAddress(),
                    incomingPolicySource.orDefault(getIncomingPolicySourceDefault()));
        }

        if (!incomingPolicyFallback.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.INCOMING_POLICY_FALLBACK.getAddress(),
                    incomingPolicyFallback.orDefault(getIncomingPolicyFallbackDefault()));
        }

        // The policy is always written as a nested store, even when it is the default instance,
        // and restore hands that nested store to TelpolPolicy.restore.
        storeBuilder.setStore(Stores.POLICY.getAddress(), policy.store());

        // Unknown options are merged last, after the known keys; for instances from restore they
        // hold none of the known addresses, since restore deletes them.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Only the stack below the policy stack is carried over, as the tel stack name, so converting
     * to TelpolOptions and back through fromXzwo restores the policy stack name only from its
     * arguments and the other one from getTelStackName. Defaultable
     * values are passed through unresolved, so "default" stays distinguishable from an explicit
     * value.
     */
    public TelpolOptions.Builder toXzwoBuilder() {
        // Unknown options are handed over as they are, so keys unrecognised here become the
        // unknown options of the TelpolOptions as well.
        TelpolOptions.Builder builder = TelpolOptions.Builder
                .newInstance()
                .setTelStackName(xzwoTelStackBelowTelpolStackName)
                .setOutgoingPolicySource(outgoingPolicySource)
                .setOutgoingPolicyFallback(outgoingPolicyFallback)
                .setIncomingPolicySource(incomingPolicySource)
                .setIncomingPolicyFallback(incomingPolicyFallback)
                .setPolicy(policy)
                .setUnknownOptions(unknownOptions);

        return builder;
    }

    public TelpolOptions toXzwo() {
        return toXzwoBuilder()
                .build();
    }

    public Builder newBuilder() {
        // The builder starts with this instance's field references, so building it without changes
        // gives an instance equal to this one.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Folds the fields with multiplier 31 in field order. Starting from 1, after the first
            // field the result is 31 + h1, and after the second it is 31 * (31 + h1) + h2; int
            // overflow wraps. The set of fields here must match the fields compared in equals.
            result = prime * result + xzwoTelpolStackName.hashCode();
            result = prime * result + xzwoTelStackBelowTelpolStackName.hashCode();
            result = prime * result + outgoingPolicySource.hashCode();
            result = prime * result + outgoingPolicyFallback.hashCode();
            result = prime * result + incomingPolicySource.hashCode();
            result = prime * result + incomingPolicyFallback.hashCode();
            result = prime * result + policy.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelephonyPolicyOptions)) {
            return false;
        }

        TelephonyPolicyOptions other = (TelephonyPolicyOptions) obj;

        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal;
        // an uncomputed hash of 0 skips the check on either side.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!xzwoTelpolStackName.equals(other.xzwoTelpolStackName)) {
            return false;
        }

        if (!xzwoTelStackBelowTelpolStackName.equals(other.xzwoTelStackBelowTelpolStackName)) {
            return false;
        }

        // The wrappers are compared, not values resolved with orDefault, so an unset field and an
        // explicitly set one match only as PbDefaultable.equals decides, not by their effective
        // value.
        if (!outgoingPolicySource.equals(other.outgoingPolicySource)) {
            return false;
        }

        if (!outgoingPolicyFallback.equals(other.outgoingPolicyFallback)) {
            return false;
        }

        if (!incomingPolicySource.equals(other.incomingPolicySource)) {
            return false;
        }

        if (!incomingPolicyFallback.equals(other.incomingPolicyFallback)) {
            return false;
        }

        if (!policy.equals(other.policy)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the store built with the to-string options, so the text follows the same key
        // layout as persisted data.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of TelephonyPolicyOptions, whose setters return this for chaining. build
     * copies the current references into a new instance, so one builder can be changed and built
     * again.
     */
    public static final class Builder {
        private PbOptional<CsObjectRecordName> xzwoTelpolStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> xzwoTelStackBelowTelpolStackName = PbOptional.empty();
        private PbDefaultable<TelpolPolicySource> outgoingPolicySource = PbDefaultable.getDefault();
        private PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback = PbDefaultable.getDefault();
        private PbDefaultable<TelpolPolicySource> incomingPolicySource = PbDefaultable.getDefault();
        private PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback = PbDefaultable.getDefault();
        private TelpolPolicy policy = TelpolPolicy.getDefaultInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyPolicyOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a full copy of the store and removes every known address from it, so
         * whatever remains becomes the unknown options.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Deleting by the enum constants is what separates known keys from unknown ones, so a
            // newly stored field needs its constant added to Values or Stores.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Each key is parsed from the original store, not the trimmed copy. The name is
            // applied only when the parse result is present; otherwise the field stays empty and
            // restore goes on without failing.
            PbOptional<CsObjectRecordName> xzwoTelpolStackName = CsObjectRecordName.fromString(
                    store.getValue(Values.XZWO_TELPOL_STACK_NAME.getAddress()));

            if (xzwoTelpolStackName.isPresent()) {
                builder.setXzwoTelpolStackName(xzwoTelpolStackName);
            }

            PbOptional<CsObjectRecordName> xzwoTelStackBelowTelpolStackName = CsObjectRecordName
                    .fromString(store.getValue(Values.XZWO_TEL_STACK_BELOW_TELPOL_STACK_NAME.getAddress()));

            if (xzwoTelStackBelowTelpolStackName.isPresent()) {
                builder.setXzwoTelStackBelowTelpolStackName(xzwoTelStackBelowTelpolStackName);
            }

            PbOptional<TelpolPolicySource> outgoingPolicySource = TelpolPolicySource
                    .fromString(store.getValue(Values.OUTGOING_POLICY_SOURCE.getAddress()));

            // Applied as an explicit value through PbDefaultable.of. A missing entry, or one whose
            // parse result is absent, keeps the field at default, which is how a default omitted
            // by store comes back as default.
            if (outgoingPolicySource.isPresent()) {
                builder.setOutgoingPolicySource(outgoingPolicySource.get());
            }

            PbOptional<TelpolPolicyFallback> outgoingPolicyFallback = TelpolPolicyFallback
                    .fromString(store.getValue(Values.OUTGOING_POLICY_FALLBACK.getAddress()));

            if (outgoingPolicyFallback.isPresent()) {
                builder.setOutgoingPolicyFallback(outgoingPolicyFallback.get());
            }

            PbOptional<TelpolPolicySource> incomingPolicySource = TelpolPolicySource
                    .fromString(store.getValue(Values.INCOMING_POLICY_SOURCE.getAddress()));

            if (incomingPolicySource.isPresent()) {
                builder.setIncomingPolicySource(incomingPolicySource.get());
            }

            PbOptional<TelpolPolicyFallback> incomingPolicyFallback = TelpolPolicyFallback
                    .fromString(store.getValue(Values.INCOMING_POLICY_FALLBACK.getAddress()));

            if (incomingPolicyFallback.isPresent()) {
                builder.setIncomingPolicyFallback(incomingPolicyFallback.get());
            }

            PbOptional<PbStore> policyStore = store.getStore(Stores.POLICY.getAddress());

            // Without a nested policy store the builder keeps the default policy instance.
            if (policyStore.isPresent()) {
                builder.setPolicy(TelpolPolicy.restore(policyStore.get()));
            }

            // Set last from the trimmed copy, which by now holds only keys outside Values and
            // Stores.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        public static Builder fromXzwo(TelpolOptions options,
                                       CsObjectRecordName xzwoTelpolStackName) {
            // Only options is null-checked here; the stack name goes through the
            // CsObjectRecordName setter, which wraps it with PbOptional.of.
            PbArguments.checkNotNull(options, "options");

            // The policy stack name comes only from the argument, because TelpolOptions supplies
            // just its tel stack name, which becomes the stack below. Defaultables are copied
            // unresolved, and a TelpolOptions without a policy gets the default policy instance.
            Builder builder = newInstance()
                    .setXzwoTelpolStackName(xzwoTelpolStackName)
                    .setXzwoTelStackBelowTelpolStackName(options.getTelStackName())
                    .setOutgoingPolicySource(options.getOutgoingPolicySource())
                    .setOutgoingPolicyFallback(options.getOutgoingPolicyFallback())
                    .setIncomingPolicySource(options.getIncomingPolicySource())
                    .setIncomingPolicyFallback(options.getIncomingPolicyFallback())
                    .setPolicy(options.getPolicy().orElse(TelpolPolicy.getDefaultInstance()))
                    .setUnknownOptions(options.getUnknownOptions());

            return builder;
        }

        private Builder() {
            // do nothing
        }

        /**
         * Copies the field references of source, which is the path copyOf and newBuilder use.
         */
        private Builder(TelephonyPolicyOptions source) {
            PbArguments.checkNotNull(source, "source");

            xzwoTelpolStackName = source.xzwoTelpolStackName;
            xzwoTelStackBelowTelpolStackName = source.xzwoTelStackBelowTelpolStackName;
            outgoingPolicySource = source.outgoingPolicySource;
            outgoingPolicyFallback = source.outgoingPolicyFallback;
            incomingPolicySource = source.incomingPolicySource;
            incomingPolicyFallback = source.incomingPolicyFallback;
            policy = source.policy;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoTelpolStackName() {
            return xzwoTelpolStackName;
        }

        public Builder setXzwoTelpolStackName(PbOptional<CsObjectRecordName> xzwoTelpolStackName) {
            PbArguments.checkNotNull(xzwoTelpolStackName, "xzwoTelpolStackName");

            this.xzwoTelpolStackName = xzwoTelpolStackName;
            return this;
        }

        public Builder setXzwoTelpolStackName(CsObjectRecordName xzwoTelpolStackName) {
            return setXzwoTelpolStackName(PbOptional.of(xzwoTelpolStackName));
        }

        /**
         * Convenience overload that turns the text into a record name with
         * CsObjectRecordName.newInstance before wrapping it as present.
         */
        public Builder setXzwoTelpolStackName(String xzwoTelpolStackName) {
            return setXzwoTelpolStackName(CsObjectRecordName.newInstance(xzwoTelpolStackName));
        }

        public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTelpolStackName() {
            return xzwoTelStackBelowTelpolStackName;
        }

        /**
         * Passing PbOptional.empty() here is the only way to clear the name again, since the other
         * overloads always wrap a value as present.
         */
        public Builder setXzwoTelStackBelowTelpolStackName(PbOptional<CsObjectRecordName> xzwoTelStackBelowTelpolStackName) {
            PbArguments.checkNotNull(xzwoTelStackBelowTelpolStackName, "xzwoTelStackBelowTelpolStackName");

            this.xzwoTelStackBelowTelpolStackName = xzwoTelStackBelowTelpolStackName;
            return this;
        }

        public Builder setXzwoTelStackBelowTelpolStackName(CsObjectRecordName xzwoTelStackBelowTelpolStackName) {
            return setXzwoTelStackBelowTelpolStackName(PbOptional.of(xzwoTelStackBelowTelpolStackName));
        }

        public Builder setXzwoTelStackBelowTelpolStackName(String xzwoTelStackBelowTelpolStackName) {
            return setXzwoTelStackBelowTelpolStackName(CsObjectRecordName
                    .newInstance(xzwoTelStackBelowTelpolStackName));
        }

        public PbDefaultable<TelpolPolicySource> getOutgoingPolicySource() {
            return outgoingPolicySource;
        }

        public Builder setOutgoingPolicySource(PbDefaultable<TelpolPolicySource> outgoingPolicySource) {
            PbArguments.checkNotNull(outgoingPolicySource, "outgoingPolicySource");

            this.outgoingPolicySource = outgoingPolicySource;
            return this;
        }

        /**
         * Wraps the value as explicit; to return the field to default, pass
         * PbDefaultable.getDefault() to the other overload.
         */
        public Builder setOutgoingPolicySource(TelpolPolicySource outgoingPolicySource) {
            return setOutgoingPolicySource(PbDefaultable.of(outgoingPolicySource));
        }

        public PbDefaultable<TelpolPolicyFallback> getOutgoingPolicyFallback() {
            return outgoingPolicyFallback;
        }

        public Builder setOutgoingPolicyFallback(PbDefaultable<TelpolPolicyFallback> outgoingPolicyFallback) {
            PbArguments.checkNotNull(outgoingPolicyFallback, "outgoingPolicyFallback");

            this.outgoingPolicyFallback = outgoingPolicyFallback;
            return this;
        }

        public Builder setOutgoingPolicyFallback(TelpolPolicyFallback outgoingPolicyFallback) {
            return setOutgoingPolicyFallback(PbDefaultable.of(outgoingPolicyFallback));
        }

        public PbDefaultable<TelpolPolicySource> getIncomingPolicySource() {
            return incomingPolicySource;
        }

        public Builder setIncomingPolicySource(PbDefaultable<TelpolPolicySource> incomingPolicySource) {
            PbArguments.checkNotNull(incomingPolicySource, "incomingPolicySource");

            this.incomingPolicySource = incomingPolicySource;
            return this;
        }

        public Builder setIncomingPolicySource(TelpolPolicySource incomingPolicySource) {
            return setIncomingPolicySource(PbDefaultable.of(incomingPolicySource));
        }

        public PbDefaultable<TelpolPolicyFallback> getIncomingPolicyFallback() {
            return incomingPolicyFallback;
        }

        public Builder setIncomingPolicyFallback(PbDefaultable<TelpolPolicyFallback> incomingPolicyFallback) {
            PbArguments.checkNotNull(incomingPolicyFallback, "incomingPolicyFallback");

            this.incomingPolicyFallback = incomingPolicyFallback;
            return this;
        }

        public Builder setIncomingPolicyFallback(TelpolPolicyFallback incomingPolicyFallback) {
            return setIncomingPolicyFallback(PbDefaultable.of(incomingPolicyFallback));
        }

        public TelpolPolicy getPolicy() {
            return policy;
        }

        /**
         * The policy is not optional, so there is no way to unset it; the default state is
         * TelpolPolicy.getDefaultInstance().
         */
        public Builder setPolicy(TelpolPolicy policy) {
            PbArguments.checkNotNull(policy, "policy");

            this.policy = policy;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces rather than merges the unknown options; restore relies on this to set the
         * trimmed copy once at the end.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current references, and later setter calls
         * only replace the builder's references, so instances already built keep their values.
         */
        public TelephonyPolicyOptions build() {
            return new TelephonyPolicyOptions(this);
        }

        /**
         * Each of these convenience methods builds a throwaway instance on every call and
         * delegates to it.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        public TelpolOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public TelpolOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Hash and equality follow the built value, so they change as setters are called; a
         * builder used as a hash key must not be changed while it is stored.
         */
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

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the scalar keys that store writes and restore reads and strips from the unknown
     * options. The strings are the persisted key names, so renaming one stops restore from finding
     * data stored under the old name, which would then be kept as unknown.
     */
    private enum Values implements PbStoreField {
        XZWO_TELPOL_STACK_NAME("xzwoTelpolStackName"),
        XZWO_TEL_STACK_BELOW_TELPOL_STACK_NAME("xzwoTelStackBelowTelpolStackName"),
        OUTGOING_POLICY_SOURCE("outgoingPolicySource"),
        OUTGOING_POLICY_FALLBACK("outgoingPolicyFallback"),
        INCOMING_POLICY_SOURCE("incomingPolicySource"),
        INCOMING_POLICY_FALLBACK("incomingPolicyFallback");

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

    /**
     * Addresses of nested stores, handled by setStore, getStore and delStore rather than by the
     * value methods used for Values.
     */
    private enum Stores implements PbStoreField {
        POLICY("policy");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
