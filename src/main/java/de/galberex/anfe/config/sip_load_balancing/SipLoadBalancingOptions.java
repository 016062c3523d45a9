/*
 * Holds the SIP load-balancing options: three optional record names, a flag set that may be left
 * at its default, a target list, and a store of entries this class does not recognise. Instances
 * come from the nested Builder, which starts empty, copies an existing instance, or is restored
 * from a PbStore. The store method writes them back to a PbStore. On restore, every address listed
 * in Values and Stores is removed from a copy of the input, and whatever is left becomes the
 * unknown options. Those leftovers are merged back on store, so unrecognised entries survive a
 * restore and store round trip. Equality and hashing cover all six fields, and the hash is cached
 * after first use.
 */
package de.galberex.anfe.config.sip_load_balancing;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbTargetList;

public final class SipLoadBalancingOptions {

    /**
     * Built from a fresh builder, so it has no record names, default flags, the empty target list
     * and the empty unknown store.
     */
    private static final SipLoadBalancingOptions DEFAULT_INSTANCE = new SipLoadBalancingOptions(Builder.newInstance());

    public static SipLoadBalancingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for restoring a builder and building it immediately, with no chance to adjust
     * fields in between.
     */
    public static SipLoadBalancingOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Supplies the concrete flag set written by store when the flags are still default and
     * defaults are requested.
     */
    public static PbFlagSet<SiplbFlag> getFlagsDefault() {
        return SiplbOptions.getFlagsDefault();
    }

    /**
     * Fields are copied as references, not deep-copied. They cannot be null, because every builder
     * field starts non-null and every builder setter rejects null.
     */
    private SipLoadBalancingOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoSiprtRoutesName = builder.xzwoSiprtRoutesName;
        this.flags = builder.flags;
        this.redirectSipStackName = builder.redirectSipStackName;
        this.redirectConditionName = builder.redirectConditionName;
        this.targets = builder.targets;
        this.unknownOptions = builder.unknownOptions;
    }

    private final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;
    private final PbDefaultable<PbFlagSet<SiplbFlag>> flags;
    private final PbOptional<CsObjectRecordName> redirectSipStackName;
    private final PbOptional<CsObjectRecordName> redirectConditionName;
    private final SiplbTargetList targets;
    /**
     * Holds entries from a restored store whose addresses are not declared in Values or Stores.
     */
    private final PbStore unknownOptions;

    public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
        return xzwoSiprtRoutesName;
    }

    public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
        return flags;
    }

    public PbOptional<CsObjectRecordName> getRedirectSipStackName() {
        return redirectSipStackName;
    }

    public PbOptional<CsObjectRecordName> getRedirectConditionName() {
        return redirectConditionName;
    }

    public SiplbTargetList getTargets() {
        return targets;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes each field only when it carries information. Names are written only when present, and
     * targets only when non-empty. Flags are written when explicitly set, or when the options ask
     * for defaults; in that case a default value is replaced by getFlagsDefault(). For example, a
     * default instance stored without include-defaults yields just the merged unknown options,
     * which are empty.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.xzwoSiprtRoutesName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress(), this.xzwoSiprtRoutesName.get());
        }
        if (!this.flags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(SipLoadBalancingOptions.getFlagsDefault()));
        }
        if (this.redirectSipStackName.isPresent()) {
            storeBuilder.setValue(Values.REDIRECT_SIP_STACK_NAME.getAddress(), this.redirectSipStackName.get());
        }
        if (this.redirectConditionName.isPresent()) {
            storeBuilder.setValue(Values.REDIRECT_CONDITION_NAME.getAddress(), this.redirectConditionName.get());
        }
        if (!this.targets.isEmpty()) {
            storeBuilder.setStore(Stores.TARGETS.getAddress(), this.targets.store(storeOptions));
        }
        // Unknown options are merged after the known fields, so entries captured at restore time
        // reappear in the output.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash where zero means not yet computed; a field set whose hash really is
     * zero is recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoSiprtRoutesName.hashCode();
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.redirectSipStackName.hashCode();
            result = prime * result + this.redirectConditionName.hashCode();
            result = prime * result + this.targets.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipLoadBalancingOptions)) {
            return false;
        }
        SipLoadBalancingOptions other = (SipLoadBalancingOptions) obj;
        // Shortcut for the case where both hashes are already cached: different hashes mean the
        // objects differ, so the field comparisons can be skipped. This relies on hashCode
        // covering the same fields as equals.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.xzwoSiprtRoutesName.equals(other.xzwoSiprtRoutesName)) {
            return false;
        }
        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.redirectSipStackName.equals(other.redirectSipStackName)) {
            return false;
        }
        if (!this.redirectConditionName.equals(other.redirectConditionName)) {
            return false;
        }
        if (!this.targets.equals(other.targets)) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form with TO_STRING_INSTANCE options, so the text shows the same
        // key/value structure that would be persisted.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipLoadBalancingOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and fills only the fields the store actually provides;
         * missing entries keep the builder's initial values.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The unknown options start as a full copy of the input with every declared address
            // deleted, so only undeclared entries remain. A new field therefore needs an enum
            // constant, or it would also land in the unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // The raw value at the address is converted with fromString, and only a present result
            // replaces the builder's empty default.
            PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
            if (xzwoSiprtRoutesName.isPresent()) {
                builder.setXzwoSiprtRoutesName(xzwoSiprtRoutesName);
            }
            // The flag text is parsed against all SiplbFlag constants. A default result is not
            // set, leaving the builder's own default in place.
            PbDefaultable<PbFlagSet<SiplbFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SiplbFlag.values(),
                    SiplbFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            PbOptional<CsObjectRecordName> sipstStackName = CsObjectRecordName.fromString(store.getValue(Values.REDIRECT_SIP_STACK_NAME.getAddress()));
            if (sipstStackName.isPresent()) {
                builder.setRedirectSipStackName(sipstStackName);
            }
            PbOptional<CsObjectRecordName> redirectConditionName = CsObjectRecordName.fromString(store.getValue(Values.REDIRECT_CONDITION_NAME
                    .getAddress()));
            if (redirectConditionName.isPresent()) {
                builder.setRedirectConditionName(redirectConditionName);
            }
            // Targets live in a nested store rather than a plain value, so they are read with
            // getStore and rebuilt by SiplbTargetList.restore.
            PbOptional<PbStore> targetsStore = store.getStore(Stores.TARGETS.getAddress());
            if (targetsStore.isPresent()) {
                builder.setTargets(SiplbTargetList.restore(targetsStore.get()));
            }
            // Set last, after all known addresses have been read from the original store; the
            // pruned copy was built from the input but does not affect those reads.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        /**
         * Shares the source's field references, so building right away yields an instance equal to
         * the source.
         */
        private Builder(SipLoadBalancingOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.xzwoSiprtRoutesName = source.xzwoSiprtRoutesName;
            this.flags = source.flags;
            this.redirectSipStackName = source.redirectSipStackName;
            this.redirectConditionName = source.redirectConditionName;
            this.targets = source.targets;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Initial values match the default instance: empty optionals, default flags, empty targets
         * and empty unknown options.
         */
        private PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = PbOptional.empty();
        private PbDefaultable<PbFlagSet<SiplbFlag>> flags = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> redirectSipStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> redirectConditionName = PbOptional.empty();
        private SiplbTargetList targets = SiplbTargetList.getEmptyInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
            return xzwoSiprtRoutesName;
        }

        public Builder setXzwoSiprtRoutesName(PbOptional<CsObjectRecordName> xzwoSiprtRoutesName) {
            PbArguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");
            this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;
            return this;
        }

        /**
         * Wraps the name in a present optional. Clearing the field requires the PbOptional
         * overload with an empty optional.
         */
        public Builder setXzwoSiprtRoutesName(CsObjectRecordName xzwoSiprtRoutesName) {
            return this.setXzwoSiprtRoutesName(PbOptional.of(xzwoSiprtRoutesName));
        }

        /**
         * Converts the string through CsObjectRecordName.newInstance before wrapping it, so any
         * validation that method applies happens here.
         */
        public Builder setXzwoSiprtRoutesName(String xzwoSiprtRoutesName) {
            return this.setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
        }

        public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
            return flags;
        }

        /**
         * Passing the default value puts the flags back to the state in which store omits them
         * unless defaults are requested.
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<SiplbFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        public Builder setFlags(PbFlagSet<SiplbFlag> flags) {
            return this.setFlags(PbDefaultable.of(flags));
        }

        /**
         * Builds a PbFlagSet from the iterable and stores it as an explicit, non-default value.
         */
        public Builder setFlags(Iterable<SiplbFlag> flags) {
            return this.setFlags(PbFlagSet.of(flags));
        }

        /**
         * The leading separate parameter means at least one flag must be given; an empty explicit
         * set goes through the iterable or PbFlagSet overload.
         */
        public Builder setFlags(SiplbFlag flag0, SiplbFlag... otherFlags) {
            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<CsObjectRecordName> getRedirectSipStackName() {
            return redirectSipStackName;
        }

        /**
         * Same optional pattern as the routes name: an empty optional clears the value, and null
         * is rejected.
         */
        public Builder setRedirectSipStackName(PbOptional<CsObjectRecordName> redirectSipStackName) {
            PbArguments.checkNotNull(redirectSipStackName, "redirectSipStackName");
            this.redirectSipStackName = redirectSipStackName;
            return this;
        }

        public Builder setRedirectSipStackName(CsObjectRecordName redirectSipStackName) {
            return this.setRedirectSipStackName(PbOptional.of(redirectSipStackName));
        }

        public Builder setRedirectSipStackName(String redirectSipStackName) {
            return this.setRedirectSipStackName(CsObjectRecordName.newInstance(redirectSipStackName));
        }

        public PbOptional<CsObjectRecordName> getRedirectConditionName() {
            return redirectConditionName;
        }

        public Builder setRedirectConditionName(PbOptional<CsObjectRecordName> redirectConditionName) {
            PbArguments.checkNotNull(redirectConditionName, "redirectConditionName");
            this.redirectConditionName = redirectConditionName;
            return this;
        }

        public Builder setRedirectConditionName(CsObjectRecordName redirectConditionName) {
            return this.setRedirectConditionName(PbOptional.of(redirectConditionName));
        }

        public Builder setRedirectConditionName(String redirectConditionName) {
            return this.setRedirectConditionName(CsObjectRecordName.newInstance(redirectConditionName));
        }

        public SiplbTargetList getTargets() {
            return targets;
        }

        /**
         * Null is rejected; an empty list is allowed and is simply omitted by store.
         */
        public Builder setTargets(SiplbTargetList targets) {
            PbArguments.checkNotNull(targets, "targets");
            this.targets = targets;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replacing this store replaces all preserved unrecognised entries, which store then
         * merges into its output.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipLoadBalancingOptions build() {
            return new SipLoadBalancingOptions(this);
        }

        /**
         * Builds a new options instance on each call and delegates, so the output always matches
         * the builder's current fields.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return this.build().store(storeOptions);
        }

        /**
         * Hash and equality are computed from a freshly built instance. They therefore change
         * after any setter call, so a builder should not be changed while it is used as a map key
         * or set element.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Addresses of plain values in the persisted store. Restore iterates all constants to strip
     * them from the unknown options.
     */
    public static enum Values implements PbStoreField {
        XZWO_SIPRT_ROUTES_NAME("xzwoSiprtRoutesName"),
        FLAGS("flags"),
        REDIRECT_SIP_STACK_NAME("redirectSipStackName"),
        REDIRECT_CONDITION_NAME("redirectConditionName");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each constant converts its address string once at enum initialisation and reuses the
            // result on every lookup.
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of nested sub-stores, handled separately from Values because they are removed with
     * delStore rather than delValue.
     */
    public static enum Stores implements PbStoreField {
        TARGETS("targets");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
