/*
 * Holds one immutable set of SIP options and converts it to and from a PbStore tree. Callers set
 * fields on the nested Builder, either starting empty, copying an existing instance, or restoring
 * from a store, and then call build(). Most fields are PbDefaultable wrappers that stay "default"
 * until set. The static getXDefault methods supply the concrete value whenever store() has to
 * write one. restore() reads every known address and keeps anything it does not recognise in
 * unknownOptions, and store() merges that back in, so a store keeps its unknown entries through a
 * round trip.
 */
package de.galberex.xzwo.sipst;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sipbn.SipbnReason;
import de.galberex.xzwo.sipdi.SipdiOptions;
import de.galberex.xzwo.sipsn.SipsnStatusCode;
import de.galberex.xzwo.sipta.SiptaOptions;
import de.galberex.xzwo.siptp.SiptpOptions;

/**
 * Every field is final and is assigned once from a Builder, so an instance never changes after
 * build(). The only later write is the lazily computed hash cache.
 */
public final class SipstOptions
{
    /**
     * Default values are kept as shared constants. store() and callers resolve defaulted fields
     * through them, because the instance fields only record "default" and not the value itself.
     */
    private static final SipstUpConditionMode UP_CONDITION_MODE_DEFAULT = SipstUpConditionMode.NONE;
    private static final PbFlagSet<SipstFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
    private static final SiptaOptions TRANSACTION_OPTIONS_DEFAULT = SiptaOptions.getDefaultInstance();
    private static final SipdiOptions DIALOG_OPTIONS_DEFAULT = SipdiOptions.getDefaultInstance();
    /**
     * The default queue length is a present value of 30. If the optional is empty instead, store()
     * writes it as -1 and restore() reads -1 back as empty.
     */
    private static final PbOptional<PbIntUnsigned> PROPOSAL_MAX_QUEUE_LENGTH_DEFAULT = PbOptional.of(
            PbIntUnsigned.valueOf(30));
    /**
     * The reject and discard defaults are built the same way, with only status code DECLINE set.
     * They are still two separate constants with their own getters.
     */
    private static final SipbnReason PROPOSAL_REJECT_REASON_DEFAULT = SipbnReason
            .Builder
            .newInstance()
            .setStatusCode(SipsnStatusCode.DECLINE)
            .build();
    private static final SipbnReason PROPOSAL_DISCARD_REASON_DEFAULT = SipbnReason
            .Builder
            .newInstance()
            .setStatusCode(SipsnStatusCode.DECLINE)
            .build();
    /**
     * Built from a fresh Builder, so every PbDefaultable field is marked default and every
     * optional name is empty. Transport options are SiptpOptions.getDefaultInstance().
     */
    private static final SipstOptions DEFAULT_INSTANCE = new SipstOptions(Builder.newInstance());

    /**
     * Returns one shared instance. This is fine because instances are immutable.
     */
    public static SipstOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * A shortcut for Builder.restore(store).build(). It has the same null check and the same
     * handling of unknown entries.
     */
    public static SipstOptions restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Returns the value store() writes for flags when includeDefaults is true or when flags were
     * never set.
     */
    public static PbFlagSet<SipstFlag> getFlagsDefault()
    {
        return FLAGS_DEFAULT;
    }

    public static SipstUpConditionMode getUpConditionModeDefault()
    {
        return UP_CONDITION_MODE_DEFAULT;
    }

    public static SiptaOptions getTransactionOptionsDefault()
    {
        return TRANSACTION_OPTIONS_DEFAULT;
    }

    public static SipdiOptions getDialogOptionsDefault()
    {
        return DIALOG_OPTIONS_DEFAULT;
    }

    public static PbOptional<PbIntUnsigned> getProposalMaxQueueLengthDefault()
    {
        return PROPOSAL_MAX_QUEUE_LENGTH_DEFAULT;
    }

    public static SipbnReason getProposalRejectReasonDefault()
    {
        return PROPOSAL_REJECT_REASON_DEFAULT;
    }

    public static SipbnReason getProposalDiscardReasonDefault()
    {
        return PROPOSAL_DISCARD_REASON_DEFAULT;
    }

    /**
     * Report-load has no constant. Its default is the literal false, which store() uses through
     * orDefault.
     */
    public static boolean getReportLoadDefault()
    {
        return false;
    }

    /**
     * PbDefaultable fields record whether a value was explicitly set. store() writes them only
     * when they are not default or when includeDefaults is requested.
     */
    private final PbDefaultable<PbFlagSet<SipstFlag>> flags;
    /**
     * Plain optionals, unlike the PbDefaultable fields, have no fallback value. store() writes
     * them only when present, whatever includeDefaults says.
     */
    private final PbOptional<CsObjectRecordName> upConditionName;
    private final PbDefaultable<SipstUpConditionMode> upConditionMode;
    /**
     * Transport options are not wrapped in PbDefaultable. They are always present and store()
     * writes their sub-store unconditionally.
     */
    private final SiptpOptions transportOptions;
    private final PbDefaultable<SiptaOptions> transactionOptions;
    private final PbDefaultable<SipdiOptions> dialogOptions;
    /**
     * Two levels of absence: the outer wrapper may be default, and an explicit value may itself be
     * an empty optional. Each level is encoded differently in the store.
     */
    private final PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength;
    private final PbDefaultable<SipbnReason> proposalRejectReason;
    private final PbDefaultable<SipbnReason> proposalDiscardReason;
    private final PbDefaultable<Boolean> reportLoad;
    private final PbOptional<CsObjectRecordName> loadMediumConditionName;
    private final PbOptional<CsObjectRecordName> loadHighConditionName;
    /**
     * Holds store entries that restore() did not map to a known field, including leftovers inside
     * known sub-stores. store() merges them into its output.
     */
    private final PbStore unknownOptions;

    /**
     * Caches hashCode(). Zero means "not yet computed", so a hash that really is 0 is recomputed
     * on every call.
     */
    private int hash;

    /**
     * Copies the builder's references directly. Setters reject null, so every field here is
     * non-null unless the builder's own initial values were null.
     */
    private SipstOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.upConditionName = builder.upConditionName;
        this.upConditionMode = builder.upConditionMode;
        this.transportOptions = builder.transportOptions;
        this.transactionOptions = builder.transactionOptions;
        this.dialogOptions = builder.dialogOptions;
        this.proposalMaxQueueLength = builder.proposalMaxQueueLength;
        this.proposalRejectReason = builder.proposalRejectReason;
        this.proposalDiscardReason = builder.proposalDiscardReason;
        this.reportLoad = builder.reportLoad;
        this.loadMediumConditionName = builder.loadMediumConditionName;
        this.loadHighConditionName = builder.loadHighConditionName;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the wrapper, not the resolved value. Callers that need the effective flags resolve
     * them with orDefault(getFlagsDefault()).
     */
    public PbDefaultable<PbFlagSet<SipstFlag>> getFlags()
    {
        return this.flags;
    }

    public PbOptional<CsObjectRecordName> getUpConditionName()
    {
        return this.upConditionName;
    }

    public PbDefaultable<SipstUpConditionMode> getUpConditionMode()
    {
        return this.upConditionMode;
    }

    /**
     * Never defaulted. A builder that was never given transport options returns
     * SiptpOptions.getDefaultInstance() here.
     */
    public SiptpOptions getTransportOptions()
    {
        return this.transportOptions;
    }

    public PbDefaultable<SiptaOptions> getTransactionOptions()
    {
        return this.transactionOptions;
    }

    public PbDefaultable<SipdiOptions> getDialogOptions()
    {
        return this.dialogOptions;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getProposalMaxQueueLength()
    {
        return this.proposalMaxQueueLength;
    }

    public PbDefaultable<SipbnReason> getProposalRejectReason()
    {
        return this.proposalRejectReason;
    }

    public PbDefaultable<SipbnReason> getProposalDiscardReason()
    {
        return this.proposalDiscardReason;
    }

    public PbDefaultable<Boolean> getReportLoad()
    {
        return this.reportLoad;
    }

    public PbOptional<CsObjectRecordName> getLoadMediumConditionName()
    {
        return this.loadMediumConditionName;
    }

    public PbOptional<CsObjectRecordName> getLoadHighConditionName()
    {
        return this.loadHighConditionName;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    /**
     * Serialises into a fresh store. With includeDefaults false, only explicitly set values,
     * present names, transport options and unknown entries are written. With true, every
     * defaultable field is written as its effective value, and nested option objects get the same
     * flag.
     */
    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The condition writes a field when it was explicitly set, even if set to a value equal to
        // the default, or when the caller asks for defaults.
        if (!this.flags.isDefault() || includeDefaults)
        {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags.orDefault(SipstOptions.getFlagsDefault()));
        }
        // Names have no default to fall back on, so an empty name writes nothing even when
        // includeDefaults is true.
        if (this.upConditionName.isPresent())
        {
            storeBuilder.setValue(Values.UP_CONDITION_NAME.getAddress(), this.upConditionName.get());
        }
        if (!this.upConditionMode.isDefault() || includeDefaults)
        {
            storeBuilder.setValue(Values.UP_CONDITION_MODE.getAddress(), this.upConditionMode.
                    orDefault(SipstOptions.getUpConditionModeDefault()));
        }
        // This is written unconditionally. Even a default-only instance produces a
        // transportOptions entry, although its contents may be empty when includeDefaults is
        // false.
        storeBuilder.setStore(Stores.TRANSPORT_OPTIONS.getAddress(), this.transportOptions.store(includeDefaults));
        // Nested options go through their own store(includeDefaults), so the same flag controls
        // how much of the sub-tree is written.
        if (!this.transactionOptions.isDefault() || includeDefaults)
        {
            storeBuilder.setStore(Stores.TRANSACTION_OPTIONS.getAddress(), this.transactionOptions
                                  .orDefault(SipstOptions.getTransactionOptionsDefault()).store(includeDefaults));
        }
        if (!this.dialogOptions.isDefault() || includeDefaults)
        {
            storeBuilder.setStore(Stores.DIALOG_OPTIONS.getAddress(), this.dialogOptions
                                  .orDefault(SipstOptions.getDialogOptionsDefault()).store(includeDefaults));
        }
        // Resolves the wrapper first and then encodes the inner optional. For example, the default
        // becomes 30 when includeDefaults is true, setProposalMaxQueueLength(5) becomes 5, and an
        // explicitly empty optional becomes -1.
        if (!this.proposalMaxQueueLength.isDefault() || includeDefaults)
        {
            PbOptional<PbIntUnsigned> value = this.proposalMaxQueueLength
                    .orDefault(SipstOptions.getProposalMaxQueueLengthDefault());

            // intValue() converts the unsigned wrapper to a plain int for setValueInt.
            if (value.isPresent())
            {
                storeBuilder.setValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress(), value.get().intValue());
            }
            else
            {
                // -1 is the store's marker for an explicitly empty length. restore() checks for
                // exactly this value before it tries any unsigned conversion.
                storeBuilder.setValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress(), -1);
            }
        }
        if (!this.proposalRejectReason.isDefault() || includeDefaults)
        {
            storeBuilder.setStore(Stores.PROPOSAL_REJECT_REASON.getAddress(), this.proposalRejectReason
                                  .orDefault(SipstOptions.getProposalRejectReasonDefault()).store(includeDefaults));
        }
        if (!this.proposalDiscardReason.isDefault() || includeDefaults)
        {
            storeBuilder.setStore(Stores.PROPOSAL_DISCARD_REASON.getAddress(), this.proposalDiscardReason
                                  .orDefault(SipstOptions.getProposalDiscardReasonDefault()).store(includeDefaults));
        }
        if (!this.reportLoad.isDefault() || includeDefaults)
        {
            storeBuilder.setValueBool(Values.REPORT_LOAD.getAddress(), this.reportLoad.orDefault(
                                      SipstOptions.getReportLoadDefault()));
        }
        if (this.loadMediumConditionName.isPresent())
        {
            storeBuilder.setValue(Values.LOAD_MEDIUM_CONDITION_NAME.getAddress(), this.loadMediumConditionName.get());
        }
        if (this.loadHighConditionName.isPresent())
        {
            storeBuilder.setValue(Values.LOAD_HIGH_CONDITION_NAME.getAddress(), this.loadHighConditionName.get());
        }
        // Merged last. restore() files leftovers from known sub-stores under the same addresses as
        // those sub-stores, so merging here puts them back beside the entries written above.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder that starts with this instance's field references, including
     * unknownOptions. A tweak-and-rebuild keeps everything else unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Combines all thirteen fields with the usual multiply-by-31 scheme. This covers the wrappers
     * as stored, so a field explicitly set to the default value hashes according to
     * PbDefaultable.hashCode.
     */
    @Override
    public int hashCode()
    {
        int result = this.hash;
        // Fields are final, so the result never changes. Writing it once into the int cache is
        // enough, and a racing thread at worst computes the same value again.
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.flags.hashCode();
            result = (prime * result) + this.upConditionName.hashCode();
            result = (prime * result) + this.upConditionMode.hashCode();
            result = (prime * result) + this.transportOptions.hashCode();
            result = (prime * result) + this.transactionOptions.hashCode();
            result = (prime * result) + this.dialogOptions.hashCode();
            result = (prime * result) + this.proposalMaxQueueLength.hashCode();
            result = (prime * result) + this.proposalRejectReason.hashCode();
            result = (prime * result) + this.proposalDiscardReason.hashCode();
            result = (prime * result) + this.reportLoad.hashCode();
            result = (prime * result) + this.loadMediumConditionName.hashCode();
            result = (prime * result) + this.loadHighConditionName.hashCode();
            result = (prime * result) + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Compares the same thirteen fields that hashCode uses, in the same order, so equal objects
     * get equal hashes.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof SipstOptions))
        {
            return false;
        }
        final SipstOptions other = (SipstOptions)obj;
        // This is a cheap early exit. It applies only when both hashes are already cached and
        // non-zero, because zero cannot be told apart from "not computed".
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }
        if (!this.flags.equals(other.flags))
        {
            return false;
        }
        if (!this.upConditionName.equals(other.upConditionName))
        {
            return false;
        }
        if (!this.upConditionMode.equals(other.upConditionMode))
        {
            return false;
        }
        if (!this.transportOptions.equals(other.transportOptions))
        {
            return false;
        }
        if (!this.transactionOptions.equals(other.transactionOptions))
        {
            return false;
        }
        if (!this.dialogOptions.equals(other.dialogOptions))
        {
            return false;
        }
        if (!this.proposalMaxQueueLength.equals(other.proposalMaxQueueLength))
        {
            return false;
        }
        if (!this.proposalRejectReason.equals(other.proposalRejectReason))
        {
            return false;
        }
        if (!this.proposalDiscardReason.equals(other.proposalDiscardReason))
        {
            return false;
        }
        if (!this.reportLoad.equals(other.reportLoad))
        {
            return false;
        }
        if (!this.loadMediumConditionName.equals(other.loadMediumConditionName))
        {
            return false;
        }
        if (!this.loadHighConditionName.equals(other.loadHighConditionName))
        {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }
        return true;
    }

    /**
     * Shows only non-default content, the same text as store(false), so two instances that differ
     * only in explicitly set default values can print differently.
     */
    @Override
    public String toString()
    {
        return this.store(false).toString();
    }

    /**
     * Mutable and not tied to one result. build() may be called repeatedly, and each call
     * snapshots the current fields into a new SipstOptions.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final SipstOptions source)
        {
            return new Builder(source);
        }

        /**
         * Parses a store into a builder. Each known entry is read from the original store and
         * applied only when it is present and parses. Missing or unparseable entries leave the
         * builder's default. Everything left over goes to unknownOptions.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Starts the unknown set as a full copy of the input and removes known addresses from
            // it. Anything not listed in Values or Stores is kept.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // The removal runs before any setStore call below. The nested leftovers added
            // afterwards survive, whereas removing later would wipe them again.
            for (final Values field : Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final SipstOptions.Stores field : SipstOptions.Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // parseDefaultable can report "default" for an absent or unusable value. In that case
            // the builder keeps its own default rather than an explicit empty set.
            final PbDefaultable<PbFlagSet<SipstFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SipstFlag.values(),
                                                                                         SipstFlag.class);
            if (!flags.isDefault())
            {
                builder.setFlags(flags);
            }

            final PbOptional<CsObjectRecordName> upConditionName = CsObjectRecordName.fromString(store.getValue(Values.UP_CONDITION_NAME.getAddress()));
            if (upConditionName.isPresent())
            {
                builder.setUpConditionName(upConditionName);
            }

            // A mode that fromString cannot map leaves the mode default. Unlike the name fields,
            // the wrapper's get() is passed to the single-value setter.
            final PbOptional<SipstUpConditionMode> upConditionMode = SipstUpConditionMode.fromString(store.getValue(Values.UP_CONDITION_MODE.getAddress()));
            if (upConditionMode.isPresent())
            {
                builder.setUpConditionMode(upConditionMode.get());
            }

            // Each sub-store is handled in two parts. Its known options come from the nested
            // type's restore, and its own leftovers are collected by restoreUnknownOptions and
            // stored back under the same address.
            final PbOptional<PbStore> transportOptionsStore = store.getStore(Stores.TRANSPORT_OPTIONS.getAddress());
            if (transportOptionsStore.isPresent())
            {
                builder.setTransportOptions(SiptpOptions.restore(transportOptionsStore.get()));
                // Empty leftovers are skipped, so a fully understood sub-store leaves no trace in
                // unknownOptions.
                final PbStore transportOptionsUnknownOptionsStore = SiptpOptions.restoreUnknownOptions(transportOptionsStore.get());
                if (!transportOptionsUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.TRANSPORT_OPTIONS.getAddress(), transportOptionsUnknownOptionsStore);
                }
            }

            final PbOptional<PbStore> transactionOptionsStore = store.getStore(Stores.TRANSACTION_OPTIONS.getAddress());
            if (transactionOptionsStore.isPresent())
            {
                builder.setTransactionOptions(SiptaOptions.restore(transactionOptionsStore.get()));
                final PbStore transactionOptionsUnknownOptionsStore = SiptaOptions.restoreUnknownOptions(transactionOptionsStore.get());
                if (!transactionOptionsUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.TRANSACTION_OPTIONS.getAddress(), transactionOptionsUnknownOptionsStore);
                }
            }

            final PbOptional<PbStore> dialogOptionsStore = store.getStore(Stores.DIALOG_OPTIONS.getAddress());
            if (dialogOptionsStore.isPresent())
            {
                builder.setDialogOptions(SipdiOptions.restore(dialogOptionsStore.get()));
                final PbStore dialogOptionsUnknownOptionsStore = SipdiOptions.restoreUnknownOptions(dialogOptionsStore.get());
                if (!dialogOptionsUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.DIALOG_OPTIONS.getAddress(), dialogOptionsUnknownOptionsStore);
                }
            }

            // The value is read as an int to match the setValueInt encoding that store() uses.
            final PbOptional<Integer> proposalMaxQueueLengthInt = store.getValueInt(Values.PROPOSAL_MAX_QUEUE_LENGTH.getAddress());
            if (proposalMaxQueueLengthInt.isPresent())
            {
                // -1 is checked before conversion. It becomes an explicit empty optional, which is
                // different from the field being left default.
                if (proposalMaxQueueLengthInt.get().intValue() == -1)
                {
                    builder.setProposalMaxQueueLength(PbOptional.<PbIntUnsigned>empty());
                }
                else
                {
                    // Every other int goes through PbIntUnsigned.fromInt. If that yields nothing,
                    // the field stays default instead of being set to empty.
                    final PbOptional<PbIntUnsigned> proposalMaxQueueLength = PbIntUnsigned.fromInt(proposalMaxQueueLengthInt);
                    if (proposalMaxQueueLength.isPresent())
                    {
                        builder.setProposalMaxQueueLength(proposalMaxQueueLength);
                    }
                }
            }

            final PbOptional<PbStore> proposalRejectReasonStore = store.getStore(Stores.PROPOSAL_REJECT_REASON.getAddress());
            if (proposalRejectReasonStore.isPresent())
            {
                builder.setProposalRejectReason(SipbnReason.restore(proposalRejectReasonStore.get()));
                final PbStore proposalRejectReasonUnknownOptionsStore = SipbnReason.restoreUnknownOptions(proposalRejectReasonStore.get());
                if (!proposalRejectReasonUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.PROPOSAL_REJECT_REASON.getAddress(), proposalRejectReasonUnknownOptionsStore);
                }
            }

            final PbOptional<PbStore> proposalDiscardReasonStore = store.getStore(Stores.PROPOSAL_DISCARD_REASON.getAddress());
            if (proposalDiscardReasonStore.isPresent())
            {
                builder.setProposalDiscardReason(SipbnReason.restore(proposalDiscardReasonStore.get()));
                final PbStore proposalDiscardReasonUnknownOptionsStore = SipbnReason.restoreUnknownOptions(proposalDiscardReasonStore.get());
                if (!proposalDiscardReasonUnknownOptionsStore.isEmpty())
                {
                    unknownOptionsBuilder.setStore(Stores.PROPOSAL_DISCARD_REASON.getAddress(), proposalDiscardReasonUnknownOptionsStore);
                }
            }

            // Only a value that getValueBool can read sets the flag. Anything else keeps the false
            // default.
            final PbOptional<Boolean> reportLoad = store.getValueBool(Values.REPORT_LOAD.getAddress());
            if (reportLoad.isPresent())
            {
                builder.setReportLoad(reportLoad.get());
            }

            // Same pattern as upConditionName: an absent or unparseable name leaves the field
            // empty.
            final PbOptional<CsObjectRecordName> loadMediumConditionName = CsObjectRecordName.fromString(store.getValue(Values.LOAD_MEDIUM_CONDITION_NAME.
                    getAddress()));
            if (loadMediumConditionName.isPresent())
            {
                builder.setLoadMediumConditionName(loadMediumConditionName);
            }

            final PbOptional<CsObjectRecordName> loadHighConditionName = CsObjectRecordName.fromString(store.getValue(Values.LOAD_HIGH_CONDITION_NAME.getAddress()));
            if (loadHighConditionName.isPresent())
            {
                builder.setLoadHighConditionName(loadHighConditionName);
            }

            // Set after all sub-stores have contributed their leftovers, so the builder receives
            // the complete unknown set.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Mirrors the outer class's fields one for one. The private constructor of SipstOptions
         * reads them directly.
         */
        private PbDefaultable<PbFlagSet<SipstFlag>> flags;
        private PbOptional<CsObjectRecordName> upConditionName;
        private PbDefaultable<SipstUpConditionMode> upConditionMode;
        private SiptpOptions transportOptions;
        private PbDefaultable<SiptaOptions> transactionOptions;
        private PbDefaultable<SipdiOptions> dialogOptions;
        private PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength;
        private PbDefaultable<SipbnReason> proposalRejectReason;
        private PbDefaultable<SipbnReason> proposalDiscardReason;
        private PbDefaultable<Boolean> reportLoad;
        private PbOptional<CsObjectRecordName> loadMediumConditionName;
        private PbOptional<CsObjectRecordName> loadHighConditionName;
        private PbStore unknownOptions;

        /**
         * Starts with every defaultable field marked default, every name empty and unknownOptions
         * empty. Only transport options get a concrete object, because that field has no default
         * wrapper.
         */
        private Builder()
        {
            this.flags = PbDefaultable.<PbFlagSet<SipstFlag>>getDefault();
            this.upConditionName = PbOptional.empty();
            this.upConditionMode = PbDefaultable.<SipstUpConditionMode>getDefault();
            this.transportOptions = SiptpOptions.getDefaultInstance();
            this.transactionOptions = PbDefaultable.<SiptaOptions>getDefault();
            this.dialogOptions = PbDefaultable.<SipdiOptions>getDefault();
            this.proposalMaxQueueLength = PbDefaultable.<PbOptional<PbIntUnsigned>>getDefault();
            this.proposalRejectReason = PbDefaultable.<SipbnReason>getDefault();
            this.proposalDiscardReason = PbDefaultable.<SipbnReason>getDefault();
            this.reportLoad = PbDefaultable.<Boolean>getDefault();
            this.loadMediumConditionName = PbOptional.empty();
            this.loadHighConditionName = PbOptional.empty();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references instead of copying values. This works because every field
         * type held here is used as an immutable value elsewhere in the class.
         */
        private Builder(final SipstOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.upConditionName = source.upConditionName;
            this.upConditionMode = source.upConditionMode;
            this.transportOptions = source.transportOptions;
            this.transactionOptions = source.transactionOptions;
            this.dialogOptions = source.dialogOptions;
            this.proposalMaxQueueLength = source.proposalMaxQueueLength;
            this.proposalRejectReason = source.proposalRejectReason;
            this.proposalDiscardReason = source.proposalDiscardReason;
            this.reportLoad = source.reportLoad;
            this.loadMediumConditionName = source.loadMediumConditionName;
            this.loadHighConditionName = source.loadHighConditionName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<PbFlagSet<SipstFlag>> getFlags()
        {
            return this.flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<SipstFlag>> flags)
        {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * The convenience setters wrap their argument and delegate step by step down to the
         * PbDefaultable setter. That setter is the only place that checks for null and assigns.
         */
        public Builder setFlags(final PbFlagSet<SipstFlag> flags)
        {
            return this.setFlags(PbDefaultable.of(flags));
        }

        public Builder setFlags(final Iterable<SipstFlag> flags)
        {
            return this.setFlags(PbFlagSet.of(flags));
        }

        /**
         * The one-plus-varargs signature forces at least one flag. An empty set needs the Iterable
         * or PbFlagSet overload.
         */
        public Builder setFlags(final SipstFlag flag0, final SipstFlag ... otherFlags)
        {
            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbOptional<CsObjectRecordName> getUpConditionName()
        {
            return this.upConditionName;
        }

        public Builder setUpConditionName(final PbOptional<CsObjectRecordName> upConditionName)
        {
            PbArguments.checkNotNull(upConditionName, "upConditionName");
            this.upConditionName = upConditionName;
            return this;
        }

        public Builder setUpConditionName(final CsObjectRecordName upConditionName)
        {
            return this.setUpConditionName(PbOptional.of(upConditionName));
        }

        /**
         * Builds the record name from text with CsObjectRecordName.newInstance before wrapping it.
         * Any validation of the text happens there.
         */
        public Builder setUpConditionName(final String upConditionName)
        {
            return this.setUpConditionName(CsObjectRecordName.newInstance(upConditionName));
        }

        public PbDefaultable<SipstUpConditionMode> getUpConditionMode()
        {
            return this.upConditionMode;
        }

        public Builder setUpConditionMode(final PbDefaultable<SipstUpConditionMode> upConditionMode)
        {
            PbArguments.checkNotNull(upConditionMode, "upConditionMode");
            this.upConditionMode = upConditionMode;
            return this;
        }

        /**
         * Wraps an explicit mode. Passing the same value as the default still marks the field as
         * set, so store(false) will write it.
         */
        public Builder setUpConditionMode(final SipstUpConditionMode upConditionMode)
        {
            return this.setUpConditionMode(PbDefaultable.of(upConditionMode));
        }

        public SiptpOptions getTransportOptions()
        {
            return this.transportOptions;
        }

        public Builder setTransportOptions(final SiptpOptions transportOptions)
        {
            PbArguments.checkNotNull(transportOptions, "transportOptions");
            this.transportOptions = transportOptions;
            return this;
        }

        public PbDefaultable<SiptaOptions> getTransactionOptions()
        {
            return this.transactionOptions;
        }

        public Builder setTransactionOptions(final PbDefaultable<SiptaOptions> transactionOptions)
        {
            PbArguments.checkNotNull(transactionOptions, "transactionOptions");
            this.transactionOptions = transactionOptions;
            return this;
        }

        public Builder setTransactionOptions(final SiptaOptions transactionOptions)
        {
            return this.setTransactionOptions(PbDefaultable.of(transactionOptions));
        }

        public PbDefaultable<SipdiOptions> getDialogOptions()
        {
            return this.dialogOptions;
        }

        public Builder setDialogOptions(final PbDefaultable<SipdiOptions> dialogOptions)
        {
            PbArguments.checkNotNull(dialogOptions, "dialogOptions");
            this.dialogOptions = dialogOptions;
            return this;
        }

        public Builder setDialogOptions(final SipdiOptions dialogOptions)
        {
            return this.setDialogOptions(PbDefaultable.of(dialogOptions));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getProposalMaxQueueLength()
        {
            return this.proposalMaxQueueLength;
        }

        public Builder setProposalMaxQueueLength(final PbDefaultable<PbOptional<PbIntUnsigned>> proposalMaxQueueLength)
        {
            PbArguments.checkNotNull(proposalMaxQueueLength, "proposalMaxQueueLength");
            this.proposalMaxQueueLength = proposalMaxQueueLength;
            return this;
        }

        public Builder setProposalMaxQueueLength(final PbOptional<PbIntUnsigned> proposalMaxQueueLength)
        {
            return this.setProposalMaxQueueLength(PbDefaultable.of(proposalMaxQueueLength));
        }

        public Builder setProposalMaxQueueLength(final PbIntUnsigned proposalMaxQueueLength)
        {
            return this.setProposalMaxQueueLength(PbOptional.of(proposalMaxQueueLength));
        }

        /**
         * The int goes through PbIntUnsigned.valueOf and ends up as a present, explicitly set
         * length. To store an empty length, use the PbOptional overload with an empty optional.
         */
        public Builder setProposalMaxQueueLength(final int proposalMaxQueueLength)
        {
            return this.setProposalMaxQueueLength(PbIntUnsigned.valueOf(proposalMaxQueueLength));
        }

        public PbDefaultable<SipbnReason> getProposalRejectReason()
        {
            return this.proposalRejectReason;
        }

        public Builder setProposalRejectReason(final PbDefaultable<SipbnReason> proposalRejectReason)
        {
            PbArguments.checkNotNull(proposalRejectReason, "proposalRejectReason");
            this.proposalRejectReason = proposalRejectReason;
            return this;
        }

        public Builder setProposalRejectReason(final SipbnReason proposalRejectReason)
        {
            return this.setProposalRejectReason(PbDefaultable.of(proposalRejectReason));
        }

        public PbDefaultable<SipbnReason> getProposalDiscardReason()
        {
            return this.proposalDiscardReason;
        }

        public Builder setProposalDiscardReason(final PbDefaultable<SipbnReason> proposalDiscardReason)
        {
            PbArguments.checkNotNull(proposalDiscardReason, "proposalDiscardReason");
            this.proposalDiscardReason = proposalDiscardReason;
            return this;
        }

        public Builder setProposalDiscardReason(final SipbnReason proposalDiscardReason)
        {
            return this.setProposalDiscardReason(PbDefaultable.of(proposalDiscardReason));
        }

        public PbDefaultable<Boolean> getReportLoad()
        {
            return this.reportLoad;
        }

        public Builder setReportLoad(final PbDefaultable<Boolean> reportLoad)
        {
            PbArguments.checkNotNull(reportLoad, "reportLoad");
            this.reportLoad = reportLoad;
            return this;
        }

        /**
         * The boxed overload lets restore() pass the Boolean from getValueBool straight through.
         * The primitive overload boxes and delegates here.
         */
        public Builder setReportLoad(final Boolean reportLoad)
        {
            return this.setReportLoad(PbDefaultable.of(reportLoad));
        }

        public Builder setReportLoad(final boolean reportLoad)
        {
            return this.setReportLoad(Boolean.valueOf(reportLoad));
        }

        public PbOptional<CsObjectRecordName> getLoadMediumConditionName()
        {
            return this.loadMediumConditionName;
        }

        public Builder setLoadMediumConditionName(final PbOptional<CsObjectRecordName> loadMediumConditionName)
        {
            PbArguments.checkNotNull(loadMediumConditionName, "loadMediumConditionName");
            this.loadMediumConditionName = loadMediumConditionName;
            return this;
        }

        public Builder setLoadMediumConditionName(final CsObjectRecordName loadMediumConditionName)
        {
            return this.setLoadMediumConditionName(PbOptional.of(loadMediumConditionName));
        }

        public Builder setLoadMediumConditionName(final String loadMediumConditionName)
        {
            return this.setLoadMediumConditionName(CsObjectRecordName.newInstance(loadMediumConditionName));
        }

        public PbOptional<CsObjectRecordName> getLoadHighConditionName()
        {
            return this.loadHighConditionName;
        }

        public Builder setLoadHighConditionName(final PbOptional<CsObjectRecordName> loadHighConditionName)
        {
            PbArguments.checkNotNull(loadHighConditionName, "loadHighConditionName");
            this.loadHighConditionName = loadHighConditionName;
            return this;
        }

        public Builder setLoadHighConditionName(final CsObjectRecordName loadHighConditionName)
        {
            return this.setLoadHighConditionName(PbOptional.of(loadHighConditionName));
        }

        public Builder setLoadHighConditionName(final String loadHighConditionName)
        {
            return this.setLoadHighConditionName(CsObjectRecordName.newInstance(loadHighConditionName));
        }

        /**
         * After restore(), this holds both top-level unrecognised entries and nested leftovers
         * from known sub-stores.
         */
        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        /**
         * Replacing this drops every leftover that restore() collected. store() will then emit
         * only what the known fields and the new store contain.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call creates a new instance, so later builder changes do not affect objects already
         * built.
         */
        public SipstOptions build()
        {
            return new SipstOptions(this);
        }

        /**
         * Builds a temporary instance just to serialise it. It matches store() on the built object
         * exactly.
         */
        public PbStore store(final boolean includeDefaults)
        {
            return this.build().store(includeDefaults);
        }

        /**
         * Builds a full instance on every call and does not cache, because the builder's fields
         * can change between calls.
         */
        @Override
        public int hashCode()
        {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal exactly when the options they would build are equal. This depends
         * on the outer equals and compares wrappers, not resolved values.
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Store addresses for scalar entries. restore() removes every constant here from the unknown
     * set, so a new scalar field must be added here as well as to store() and restore().
     */
    private static enum Values implements PbStoreField
    {
        FLAGS("flags"),
        UP_CONDITION_NAME("upConditionName"),
        UP_CONDITION_MODE("upConditionMode"),
        PROPOSAL_MAX_QUEUE_LENGTH("proposalMaxQueueLength"),
        REPORT_LOAD("reportLoad"),
        LOAD_MEDIUM_CONDITION_NAME("loadMediumConditionName"),
        LOAD_HIGH_CONDITION_NAME("loadHighConditionName");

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
     * Store addresses for nested sub-stores. They are removed and re-added with leftovers during
     * restore(), and written with setStore by store().
     */
    private static enum Stores implements PbStoreField
    {
        TRANSPORT_OPTIONS("transportOptions"),
        TRANSACTION_OPTIONS("transactionOptions"),
        DIALOG_OPTIONS("dialogOptions"),
        PROPOSAL_REJECT_REASON("proposalRejectReason"),
        PROPOSAL_DISCARD_REASON("proposalDiscardReason");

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
