/*
 * Holds the options for the SIP load balancer as an immutable value and converts them to and from
 * a PbStore. A Builder collects the flags, two optional redirect object names, a target list and
 * any unrecognised store entries, and build() copies them into a SiplbOptions. Builder.restore
 * reads the known addresses named by the Values and Stores enums and keeps the rest of the store
 * as unknown options. store() writes the known fields and merges those unknown entries back in, so
 * entries this class does not read are carried through a restore and store round trip.
 */
package de.galberex.xzwo.siplb;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class SiplbOptions {
    /**
     * redirectInvite, redirectNotify, redirectOptions, redirectRefer, redirectRegister
     */
    private static final PbFlagSet<SiplbFlag> FLAGS_DEFAULT = PbFlagSet.of(SiplbFlag.REDIRECT_INVITE,
            SiplbFlag.REDIRECT_NOTIFY, SiplbFlag.REDIRECT_OPTIONS, SiplbFlag.REDIRECT_REFER,
            SiplbFlag.REDIRECT_REGISTER);

    /**
     * Default instance with defaults from {@link SiplbOptions#getFlagsDefault()}
     */
    private static final SiplbOptions DEFAULT_INSTANCE = new SiplbOptions(SiplbOptions.Builder.newInstance());

    /**
     * Returns one shared instance built from an empty Builder, so its flags are in the default
     * state rather than holding FLAGS_DEFAULT explicitly.
     */
    public static SiplbOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates all parsing to Builder.restore; entries that are absent leave the matching field
     * at its Builder default.
     */
    public static SiplbOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Supplies the concrete set that store() writes in place of a flags value that is still in the
     * default state.
     */
    public static PbFlagSet<SiplbFlag> getFlagsDefault() {
        return FLAGS_DEFAULT;
    }

    /**
     * Either an explicit flag set or the default marker; the marker lets store() omit the flags
     * entry unless defaults are requested.
     */
    private final PbDefaultable<PbFlagSet<SiplbFlag>> flags;
    private final PbOptional<CsObjectRecordName> redirectSipstStackName;
    private final PbOptional<CsObjectRecordName> redirectCsConditionName;
    private final SiplbTargetList targets;
    /**
     * Store entries left over after restore removed every known address; they are merged back into
     * the output of store().
     */
    private final PbStore unknownOptions;
    /**
     * Lazily cached hash code; 0 means it has not been computed yet, so a hash that really comes
     * out as 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's field references, so changing the builder afterwards does not alter an
     * instance that was already built.
     */
    private SiplbOptions(SiplbOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        flags = builder.flags;
        redirectSipstStackName = builder.redirectSipstStackName;
        redirectCsConditionName = builder.redirectCsConditionName;
        targets = builder.targets;
        unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
        return flags;
    }

    public PbOptional<CsObjectRecordName> getRedirectSipstStackName() {
        return redirectSipstStackName;
    }

    public PbOptional<CsObjectRecordName> getRedirectCsConditionName() {
        return redirectCsConditionName;
    }

    public SiplbTargetList getTargets() {
        return targets;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Builds a fresh store from the fields, writing only what differs from the empty state unless
     * storeOptions asks for defaults; the unknown options are merged in last.
     */
    public PbStore store(PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // include or omit default option
        if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
            // Example: when flags are in the default state and isIncludeDefaults() is true,
            // orDefault substitutes FLAGS_DEFAULT, so the five REDIRECT_* flags are written; with
            // isIncludeDefaults() false, nothing is written for flags.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }

        if (redirectSipstStackName.isPresent()) {
            storeBuilder.setValue(Values.REDIRECT_SIPST_STACK_NAME.getAddress(), redirectSipstStackName.get());
        }

        if (redirectCsConditionName.isPresent()) {
            storeBuilder.setValue(Values.REDIRECT_CS_CONDITION_NAME.getAddress(), redirectCsConditionName.get());
        }

        // Targets are written as a nested store and only when the list has entries; the same
        // storeOptions are passed down so the include-defaults choice also applies inside it.
        if (!targets.isEmpty()) {
            storeBuilder.setStore(Stores.TARGETS.getAddress(), targets.store(storeOptions));
        }

        // Runs after every known field is set, so the unknown options are combined with what was
        // already written; restore removed the known addresses from them.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the five field hashes with the usual 31-multiplier scheme and stores the result
        // in hash for later calls.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + flags.hashCode();
            result = prime * result + redirectSipstStackName.hashCode();
            result = prime * result + redirectCsConditionName.hashCode();
            result = prime * result + targets.hashCode();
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

        if (!(obj instanceof SiplbOptions)) {
            return false;
        }

        final SiplbOptions other = (SiplbOptions)obj;

        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field-by-field comparison is skipped.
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

    @Override
    public String toString() {
        // The text form is the store produced with PbStoreOptions.TO_STRING_INSTANCE, so it
        // follows whatever defaults those options include.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable builder for SiplbOptions; every setter rejects null and returns this so calls can be
     * chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SiplbOptions source) {
            return new Builder(source);
        }

        /**
         * Parses each known field from the store and collects every other entry into the unknown
         * options.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // The copy is made from the complete store before any parsing; deleting each address
            // listed in Values and Stores leaves only the entries this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A missing or default flags entry yields a default PbDefaultable, and the builder
            // then keeps its own default.
            final PbDefaultable<PbFlagSet<SiplbFlag>> flags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()), SiplbFlag.values(), SiplbFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            // fromString takes the optional value that getValue returns, so an absent entry gives
            // an empty optional and the field stays empty.
            final PbOptional<CsObjectRecordName> redirectSipstStackName = CsObjectRecordName.fromString(
                    store.getValue(Values.REDIRECT_SIPST_STACK_NAME.getAddress()));
            if (redirectSipstStackName.isPresent()) {
                builder.setRedirectSipstStackName(redirectSipstStackName);
            }

            final PbOptional<CsObjectRecordName> redirectCsConditionName = CsObjectRecordName.fromString(
                    store.getValue(Values.REDIRECT_CS_CONDITION_NAME.getAddress()));
            if (redirectCsConditionName.isPresent()) {
                builder.setRedirectCsConditionName(redirectCsConditionName);
            }

            // The targets entry is a nested store; it is restored only when present, otherwise the
            // empty target list from newInstance remains.
            final PbOptional<PbStore> targetsStore = store.getStore(Stores.TARGETS.getAddress());
            if (targetsStore.isPresent()) {
                builder.setTargets(SiplbTargetList.restore(targetsStore.get()));
            }

            // Stores the remainder that was built before the loops' deletions were applied to the
            // copy and not to the original store.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbDefaultable<PbFlagSet<SiplbFlag>> flags;
        private PbOptional<CsObjectRecordName> redirectSipstStackName;
        private PbOptional<CsObjectRecordName> redirectCsConditionName;
        private SiplbTargetList targets;
        private PbStore unknownOptions;

        /**
         * Starting state: flags in the default state, both redirect names empty, no targets and no
         * unknown options.
         */
        private Builder() {
            flags = PbDefaultable.getDefault();
            redirectSipstStackName = PbOptional.empty();
            redirectCsConditionName = PbOptional.empty();
            targets = SiplbTargetList.getEmptyInstance();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes the source's field references directly, so the new builder begins with exactly the
         * state of that instance.
         */
        private Builder(SiplbOptions source) {
            PbArguments.checkNotNull(source, "source");

            flags = source.flags;
            redirectSipstStackName = source.redirectSipstStackName;
            redirectCsConditionName = source.redirectCsConditionName;
            targets = source.targets;
            unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<PbFlagSet<SiplbFlag>> getFlags() {
            return flags;
        }

        /**
         * Sets a flag set. Also provides a mechanism for resetting that option to its default setting using
         * {@link PbDefaultable#getDefault()}
         * 
         * @param flags
         *            A SIP load balancer flag set
         * @return <code>this</code> modified {@link Builder} object
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<SiplbFlag>> flags) {
            // Passing PbDefaultable.getDefault() here puts the flags back into the default state,
            // which store() then leaves out.
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;

            return this;
        }

        /**
         * Sets a flag set.
         * <p>
         * Convenience method for {@link #setFlags(PbDefaultable)}
         * 
         * @param flags
         *            A SIP load balancer flag set
         * @return <code>this</code> modified {@link Builder} object
         */
        public Builder setFlags(PbFlagSet<SiplbFlag> flags) {
            // Wraps the set with PbDefaultable.of; to return to the default state, call
            // setFlags(PbDefaultable.getDefault()) instead.
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Sets a flag set.
         * <p>
         * Convenience method for {@link #setFlags(PbDefaultable)}
         * 
         * @param flags
         *            a SIP load balancer flag list
         * @return <code>this</code> modified {@link Builder} object
         */
        public Builder setFlags(Iterable<SiplbFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * Sets a flag set.
         * <p>
         * Convenience method for {@link #setFlags(PbDefaultable)}
         * 
         * @param flag0
         *            First SIP load balancer flag
         * @param otherFlags
         *            Other SIP load balancer flags
         * @return <code>this</code> modified {@link Builder} object
         */
        public Builder setFlags(SiplbFlag flag0, SiplbFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<CsObjectRecordName> getRedirectSipstStackName() {
            return redirectSipstStackName;
        }

        public Builder setRedirectSipstStackName(PbOptional<CsObjectRecordName> redirectSipstStackName) {
            PbArguments.checkNotNull(redirectSipstStackName, "redirectSipstStackName");

            this.redirectSipstStackName = redirectSipstStackName;

            return this;
        }

        public Builder setRedirectSipstStackName(CsObjectRecordName redirectSipstStackName) {
            // Wraps a name that is known to be present; to clear the option, pass
            // PbOptional.empty() to the optional overload.
            return setRedirectSipstStackName(PbOptional.of(redirectSipstStackName));
        }

        public Builder setRedirectSipstStackName(String redirectSipstStackName) {
            // Converts the text with CsObjectRecordName.newInstance before storing it as a present
            // optional.
            return setRedirectSipstStackName(CsObjectRecordName.newInstance(redirectSipstStackName));
        }

        public PbOptional<CsObjectRecordName> getRedirectCsConditionName() {
            return redirectCsConditionName;
        }

        public Builder setRedirectCsConditionName(PbOptional<CsObjectRecordName> redirectCsConditionName) {
            PbArguments.checkNotNull(redirectCsConditionName, "redirectCsConditionName");

            this.redirectCsConditionName = redirectCsConditionName;

            return this;
        }

        public Builder setRedirectCsConditionName(CsObjectRecordName redirectCsConditionName) {
            return setRedirectCsConditionName(PbOptional.of(redirectCsConditionName));
        }

        public Builder setRedirectCsConditionName(String redirectCsConditionName) {
            // Converts the text with CsObjectRecordName.newInstance and then follows the same path
            // as the record-name overload.
            return setRedirectCsConditionName(CsObjectRecordName.newInstance(redirectCsConditionName));
        }

        public SiplbTargetList getTargets() {
            return targets;
        }

        public Builder setTargets(SiplbTargetList targets) {
            PbArguments.checkNotNull(targets, "targets");

            this.targets = targets;

            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Creates a new immutable instance on every call; building again after more setter calls
         * does not change instances built earlier.
         */
        public SiplbOptions build() {
            return new SiplbOptions(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a snapshot on each call, so the builder's hash always follows its current
            // state and is consistent with equals.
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

            final Builder other = (Builder)obj;
            // Two builders are equal when the instances they would build are equal, even though
            // the builders themselves are different objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the plain values in the store; restore removes each of them from the unknown
     * options, so any constant added here is excluded automatically.
     */
    public static enum Values implements PbStoreField {
        /**
         * SIP load balancer flag set<br>
         * {@link SiplbFlag}
         */
        FLAGS("flags"),
        /**
         * Redirect target - SIPST stack object record name
         */
        REDIRECT_SIPST_STACK_NAME("redirectSipstStackName"),
        /**
         * Redirect condition - CS condition object record name
         */
        REDIRECT_CS_CONDITION_NAME("redirectCsConditionName");

        private final PbStoreAddress address;

        /**
         * The address object is created once per constant and is reused by both store and restore.
         */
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
     * Addresses of the nested stores; restore deletes these with delStore rather than delValue.
     */
    private static enum Stores implements PbStoreField {
        TARGETS("targets");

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
