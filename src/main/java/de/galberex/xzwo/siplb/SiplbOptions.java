/*
 * Immutable siplb configuration: a defaultable flag set, two optional record names, a target list
 * and the store entries it does not recognise, built through a nested Builder. restore splits a
 * PbStore into the known fields and an unknownOptions remainder. store writes the known fields
 * under the addresses in Values and Stores and then merges that remainder in. A flags field left
 * at default stands for FLAGS_DEFAULT, which store writes out only when asked to include defaults.
 * Equality, hashing and text all follow the same five fields.
 */
package de.galberex.xzwo.siplb;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class SiplbOptions {

    public static SiplbOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiplbOptions restore(
        PbStore store
    ) {
        return (Builder.restore(store)).build();
    }

    /**
     * Holds the five REDIRECT flags, without FAILOVER or FAILOVER_SEQUENCE; store writes this set
     * when the flags field is default.
     */
    public static PbFlagSet<SiplbFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    private SiplbOptions(
        Builder builder
    ) {
        checkNotNull(builder, "builder");
        this.flags = builder.flags;
        this.redirectSipstStackName = builder.redirectSipstStackName;
        this.redirectCsConditionName = builder.redirectCsConditionName;
        this.targets = builder.targets;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Either default or an explicit flag set. isDefault tells which, and
     * orDefault(getFlagsDefault()) yields the set that applies.
     */
    private final PbDefaultable<PbFlagSet<SiplbFlag>> flags;

    public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
        return flags;
    }

    private final PbOptional<CsObjectRecordName> redirectSipstStackName;

    public PbOptional<CsObjectRecordName> getRedirectSipstStackName() {
        return redirectSipstStackName;
    }

    private final PbOptional<CsObjectRecordName> redirectCsConditionName;

    public PbOptional<CsObjectRecordName> getRedirectCsConditionName() {
        return redirectCsConditionName;
    }

    /**
     * The builder starts from SiplbTargetList.getEmptyInstance and setTargets checks for null, so
     * this is an empty list rather than null when unset.
     */
    private final SiplbTargetList targets;

    public SiplbTargetList getTargets() {
        return targets;
    }

    /**
     * Holds the store entries left after restore removed every address in Values and Stores. store
     * merges them into each output.
     */
    private final PbStore unknownOptions;

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store(
        PbStoreOptions storeOptions
    ) {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Explicit flags are always written. A default field is written only when storeOptions
        // includes defaults, and then as the expanded FLAGS_DEFAULT set. For example, with default
        // flags and includeDefaults false, no flags key appears.
        if (!(flags).isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(
                Values.FLAGS.getAddress(),
                (flags).orDefault(getFlagsDefault())
            );
        }
        // Each record name is written only when present.
        if ((redirectSipstStackName).isPresent()) {
            storeBuilder.setValue(
                Values.REDIRECT_SIPST_STACK_NAME.getAddress(),
                (redirectSipstStackName).get()
            );
        }
        if ((redirectCsConditionName).isPresent()) {
            storeBuilder.setValue(
                Values.REDIRECT_CS_CONDITION_NAME.getAddress(),
                (redirectCsConditionName).get()
            );
        }
        // An empty target list writes no targets sub-store, and restoring such a store keeps the
        // builder's empty list.
        if (!(targets).isEmpty()) {
            storeBuilder.setStore(
                Stores.TARGETS.getAddress(),
                (targets).store(storeOptions)
            );
        }
        // Unknown entries are merged in last, after every known field has been set.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash, where 0 means not computed. The fields are final, so a cached value stays
     * valid.
     */
    private int hash;

    @Override public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + (flags).hashCode();
            result = prime * result + (redirectSipstStackName).hashCode();
            result = prime * result + (redirectCsConditionName).hashCode();
            result = prime * result + (targets).hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SiplbOptions)) {
            return false;
        }
        SiplbOptions other = (SiplbOptions) obj;
        // An early reject, used only when both objects have computed their hashes and those
        // differ.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!redirectSipstStackName.equals(other.redirectSipstStackName)) {
            return false;
        }
        if (!redirectCsConditionName.equals(other.redirectCsConditionName)) {
            return false;
        }
        if (!targets.equals(other.targets)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override public String toString() {
        // The text form is the store output under the TO_STRING_INSTANCE options, so it names
        // fields by their store addresses.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    private static final PbFlagSet<SiplbFlag> FLAGS_DEFAULT =
        PbFlagSet.of(
            SiplbFlag.REDIRECT_INVITE,
            SiplbFlag.REDIRECT_NOTIFY,
            SiplbFlag.REDIRECT_OPTIONS,
            SiplbFlag.REDIRECT_REFER,
            SiplbFlag.REDIRECT_REGISTER
        );

    /**
     * Built from an empty builder: default flags, no record names, an empty target list and no
     * unknown options.
     */
    private static final SiplbOptions DEFAULT_INSTANCE = new SiplbOptions(Builder.newInstance());

    /**
     * Addresses of nested sub-stores, which restore removes with delStore; only targets uses one.
     */
    private static enum Stores implements PbStoreField {

        TARGETS("targets");

        private Stores(
            String address
        ) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of plain values, which restore removes with delValue. A new stored field needs an
     * entry here or in Stores, or restore will also keep its entry in unknownOptions.
     */
    public static enum Values implements PbStoreField {

        FLAGS("flags"),
        REDIRECT_SIPST_STACK_NAME("redirectSipstStackName"),
        REDIRECT_CS_CONDITION_NAME("redirectCsConditionName");

        private Values(
            String address
        ) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
            SiplbOptions source
        ) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store
        ) {
            checkNotNull(store, "store");
            Builder builder = newInstance();
            // The remainder starts as a builder of the whole store and loses each known address,
            // so unknownOptions does not repeat any field read below.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // Reads the stored flag text against SiplbFlag's values. A default result leaves the
            // builder's own default flags untouched.
            PbDefaultable<PbFlagSet<SiplbFlag>> flags =
                PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()),
                    SiplbFlag.values(),
                    SiplbFlag.class
                );
            if (!(flags).isDefault()) {
                builder.setFlags(flags);
            }
            PbOptional<CsObjectRecordName> redirectSipstStackName =
                CsObjectRecordName.fromString(store.getValue(Values.REDIRECT_SIPST_STACK_NAME.getAddress()));
            // A record name is set only when fromString yields one.
            if (redirectSipstStackName.isPresent()) {
                builder.setRedirectSipstStackName(redirectSipstStackName);
            }
            PbOptional<CsObjectRecordName> redirectCsConditionName =
                CsObjectRecordName.fromString(store.getValue(Values.REDIRECT_CS_CONDITION_NAME.getAddress()));
            if (redirectCsConditionName.isPresent()) {
                builder.setRedirectCsConditionName(redirectCsConditionName);
            }
            PbOptional<PbStore> targetsStore =
                store.getStore(Stores.TARGETS.getAddress());
            // A targets sub-store is restored through SiplbTargetList.restore; without one, the
            // empty list stays.
            if (targetsStore.isPresent()) {
                builder.setTargets(SiplbTargetList.restore(targetsStore.get()));
            }
            // Set after both loops have removed every known address.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        private Builder(
            SiplbOptions source
        ) {
            checkNotNull(source, "source");
            // Takes over all five field values, so build() on an unchanged copy gives an instance
            // equal to source.
            this.flags = source.flags;
            this.redirectSipstStackName = source.redirectSipstStackName;
            this.redirectCsConditionName = source.redirectCsConditionName;
            this.targets = source.targets;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Starts as default, so FLAGS_DEFAULT applies until setFlags is called.
         */
        private PbDefaultable<PbFlagSet<SiplbFlag>> flags =
            PbDefaultable.getDefault();

        public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
            return flags;
        }

        public Builder setFlags(
            PbDefaultable<PbFlagSet<SiplbFlag>> flags
        ) {
            checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        public Builder setFlags(
            PbFlagSet<SiplbFlag> flags
        ) {
            // Wraps the set with PbDefaultable.of, which marks it as explicitly set, so store
            // writes it regardless of includeDefaults.
            return setFlags(PbDefaultable.of(flags));
        }

        public Builder setFlags(
            Iterable<SiplbFlag> flags
        ) {
            return setFlags(PbFlagSet.of(flags));
        }

        public Builder setFlags(
            SiplbFlag flag0,
            SiplbFlag... otherFlags
        ) {
            // Needs at least one flag. All flag overloads end in the null-checked PbDefaultable
            // setter.
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        private PbOptional<CsObjectRecordName> redirectSipstStackName =
            PbOptional.empty();

        public PbOptional<CsObjectRecordName> getRedirectSipstStackName() {
            return redirectSipstStackName;
        }

        public Builder setRedirectSipstStackName(
            PbOptional<CsObjectRecordName> redirectSipstStackName
        ) {
            checkNotNull(redirectSipstStackName, "redirectSipstStackName");
            this.redirectSipstStackName = redirectSipstStackName;
            return this;
        }

        public Builder setRedirectSipstStackName(
            CsObjectRecordName redirectSipstStackName
        ) {
            return setRedirectSipstStackName(PbOptional.of(redirectSipstStackName));
        }

        public Builder setRedirectSipstStackName(
            String redirectSipstStackName
        ) {
            // The string goes through CsObjectRecordName.newInstance and PbOptional.of before the
            // null-checked optional setter.
            return setRedirectSipstStackName(CsObjectRecordName.newInstance(redirectSipstStackName));
        }

        private PbOptional<CsObjectRecordName> redirectCsConditionName =
            PbOptional.empty();

        public PbOptional<CsObjectRecordName> getRedirectCsConditionName() {
            return redirectCsConditionName;
        }

        public Builder setRedirectCsConditionName(
            PbOptional<CsObjectRecordName> redirectCsConditionName
        ) {
            checkNotNull(redirectCsConditionName, "redirectCsConditionName");
            this.redirectCsConditionName = redirectCsConditionName;
            return this;
        }

        public Builder setRedirectCsConditionName(
            CsObjectRecordName redirectCsConditionName
        ) {
            return setRedirectCsConditionName(PbOptional.of(redirectCsConditionName));
        }

        public Builder setRedirectCsConditionName(
            String redirectCsConditionName
        ) {
            // The string goes through CsObjectRecordName.newInstance and PbOptional.of before the
            // null-checked optional setter.
            return setRedirectCsConditionName(CsObjectRecordName.newInstance(redirectCsConditionName));
        }

        private SiplbTargetList targets =
            SiplbTargetList.getEmptyInstance();

        public SiplbTargetList getTargets() {
            return targets;
        }

        public Builder setTargets(
            SiplbTargetList targets
        ) {
            checkNotNull(targets, "targets");
            this.targets = targets;
            return this;
        }

        private PbStore unknownOptions =
            PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(
            PbStore unknownOptions
        ) {
            checkNotNull(unknownOptions, "unknownOptions");
            // Replaces the whole remainder. restore fills it, and store merges it in after the
            // known fields.
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SiplbOptions build() {
            return new SiplbOptions(this);
        }

        public PbStore store(
            PbStoreOptions storeOptions
        ) {

            // Builds a fresh instance and stores that, so the output always matches the builder's
            // current fields.
            return build().store(storeOptions);
        }

        @Override public int hashCode() {
            // Computed from a new instance on each call, so it changes after setter calls and is
            // never cached.
            return build().hashCode();
        }

        @Override public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when the instances they build now are equal.
            return build().equals(other.build());
        }

        @Override public String toString() {
            return build().toString();
        }
    }
}
