/*
 * Holds an immutable set of main hot-standby options and converts them to and from a PbStore keyed
 * by the addresses in Values and Stores. A Builder collects the values, build() hands them to a
 * new options object, and newBuilder() or Builder.copyOf go back the other way for edits. store()
 * writes each name only when present and each defaultable value only when set or when defaults are
 * requested, then the disabledHere flag, the replication sub-store and any leftover unknown
 * entries. Builder.restore reads the same keys back and keeps every key it does not read as
 * unknown options, so extra entries survive a restore followed by store. The default values
 * themselves come from AnStandbyMainOptions rather than being held here.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.main.AnStandbyMainOptions;
import de.galberex.xzwo.an_standby.main.AnStandbyMainRecoveryMode;

/**
 * Instances do not change after construction; the only field written later is the cached hash.
 */
public final class HotStandbyMainOptions
{
    /**
     * Each default getter forwards to AnStandbyMainOptions, and store() calls them to fill in a
     * field left at its default when includeDefaults is true, so a default changed there changes
     * what store(true) writes here.
     */
    public static final boolean getMaintenanceActiveDefault()
    {
        return AnStandbyMainOptions.getMaintenanceActiveDefault();
    }

    public static final PbIntPositive getLinkMinRetryTimeoutDefault()
    {
        return AnStandbyMainOptions.getLinkMinRetryTimeoutDefault();
    }

    public static final PbIntPositive getLinkMaxRetryTimeoutDefault()
    {
        return AnStandbyMainOptions.getLinkMaxRetryTimeoutDefault();
    }

    public static final PbIntPositive getLinkPingIntervalDefault()
    {
        return AnStandbyMainOptions.getLinkPingIntervalDefault();
    }

    public static final PbIntPositive getLinkActivityTimeoutDefault()
    {
        return AnStandbyMainOptions.getLinkActivityTimeoutDefault();
    }

    public static final PbIntPositive getHandoverHoldDefault()
    {
        return AnStandbyMainOptions.getHandoverHoldDefault();
    }

    /**
     * Unlike the other defaults this is an enum value, so store() writes it with setValue rather
     * than setValueInt.
     */
    public static final AnStandbyMainRecoveryMode getRecoveryModeDefault()
    {
        return AnStandbyMainOptions.getRecoveryModeDefault();
    }

    public static final PbIntPositive getRecoveryHoldDefault()
    {
        return AnStandbyMainOptions.getRecoveryHoldDefault();
    }

    public static final PbIntPositive getRecoveryTimeoutDefault()
    {
        return AnStandbyMainOptions.getRecoveryTimeoutDefault();
    }

    /**
     * Store keys for every scalar option, one constant per field. The same list drives store(),
     * Builder.restore() and the removal of known keys from the unknown options, so a new field
     * needs a constant here or its key would also be kept among the unknown options on restore.
     */
    public enum Values implements PbStoreField
    {
        XZWO_NAME("xzwoName"),
        MAINTENANCE_ACTIVE("maintenanceActive"),
        CONDITION_NAME("conditionName"),
        LINK_IPC_CLIENT_NAME("linkIpcClientName"),
        LINK_MIN_RETRY_TIMEOUT("linkMinRetryTimeout"),
        LINK_MAX_RETRY_TIMEOUT("linkMaxRetryTimeout"),
        LINK_PING_INTERVAL("linkPingInterval"),
        LINK_ACTIVITY_TIMEOUT("linkActivityTimeout"),
        HANDOVER_CONDITION_NAME("handoverConditionName"),
        HANDOVER_HOLD("handoverHold"),
        RECOVERY_MODE("recoveryMode"),
        RECOVERY_CONDITION_NAME("recoveryConditionName"),
        RECOVERY_HOLD("recoveryHold"),
        RECOVERY_TIMEOUT("recoveryTimeout"),
        DISABLED_HERE("disabledHere");

        private final PbStoreAddress address;

        /**
         * Each address string is turned into a PbStoreAddress once, when the enum constant is
         * created, and that instance is reused by every read and write.
         */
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
     * Keys for nested stores, kept apart from Values because restore and restoreUnknownOptions
     * remove them with delStore instead of delValue.
     */
    private enum Stores implements PbStoreField
    {
        REPLICATION("replication");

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

    /**
     * Built from a fresh Builder, so every name is empty, every defaultable is at its default,
     * disabledHere is false, replication is ReplicationOptions' default instance and there are no
     * unknown options.
     */
    private static final HotStandbyMainOptions DEFAULT_INSTANCE =
        new HotStandbyMainOptions(Builder.newInstance());

    public static final HotStandbyMainOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); see Builder.restore for how each key is read
     * and what happens when one is missing.
     */
    public static final HotStandbyMainOptions restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Starts a builder from the given store, deletes every value key in Values and every store key
     * in Stores, and returns what remains: only the entries this class does not read. Example: a
     * store holding handoverHold, replication and an extra key foo yields a store holding just
     * foo. Builder.restore computes the same result inline for its unknown options.
     */
    public static final PbStore restoreUnknownOptions(final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

        for(final PbStoreField field : Values.values())
        {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        for(final PbStoreField field : Stores.values())
        {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    /**
     * PbOptional fields have no default and are simply present or empty; PbDefaultable fields are
     * either explicitly set or marked default, and are resolved through the static default getters
     * only when stored.
     */
    private final PbOptional<CsObjectRecordName> xzwoName;
    private final PbDefaultable<Boolean> maintenanceActive;
    private final PbOptional<CsObjectRecordName> conditionName;
    private final PbOptional<CsObjectRecordName> linkIpcClientName;
    private final PbDefaultable<PbIntPositive> linkMinRetryTimeout;
    private final PbDefaultable<PbIntPositive> linkMaxRetryTimeout;
    private final PbDefaultable<PbIntPositive> linkPingInterval;
    private final PbDefaultable<PbIntPositive> linkActivityTimeout;
    private final PbOptional<CsObjectRecordName> handoverConditionName;
    private final PbDefaultable<PbIntPositive> handoverHold;
    private final PbDefaultable<AnStandbyMainRecoveryMode> recoveryMode;
    private final PbOptional<CsObjectRecordName> recoveryConditionName;
    private final PbDefaultable<PbIntPositive> recoveryHold;
    private final PbDefaultable<PbIntPositive> recoveryTimeout;
    /**
     * A plain boolean with no default state, which is why store() writes it on every call.
     */
    private final boolean disabledHere;
    private final ReplicationOptions replication;
    /**
     * Entries from a restored store that matched no known key; store() merges them back, and they
     * take part in equals and hashCode.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily cached hash code where 0 means not yet computed. A computed hash that happens to be 0
     * is never distinguishable from the unset state, so such an object recomputes it on each call.
     */
    private int hash;

    /**
     * Takes over every field value of the builder as it stands; later builder setters only
     * reassign the builder's own fields, so they do not reach this object.
     */
    private HotStandbyMainOptions(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoName = builder.xzwoName;
        this.maintenanceActive = builder.maintenanceActive;
        this.conditionName = builder.conditionName;
        this.linkIpcClientName = builder.linkIpcClientName;
        this.linkMinRetryTimeout = builder.linkMinRetryTimeout;
        this.linkMaxRetryTimeout = builder.linkMaxRetryTimeout;
        this.linkPingInterval = builder.linkPingInterval;
        this.linkActivityTimeout = builder.linkActivityTimeout;
        this.handoverConditionName = builder.handoverConditionName;
        this.handoverHold = builder.handoverHold;
        this.recoveryMode = builder.recoveryMode;
        this.recoveryConditionName = builder.recoveryConditionName;
        this.recoveryHold = builder.recoveryHold;
        this.recoveryTimeout = builder.recoveryTimeout;
        this.disabledHere = builder.disabledHere;
        this.replication = builder.replication;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Getters return the held wrappers, not resolved values; callers test isPresent or isDefault,
     * or resolve with orDefault and the matching static default getter.
     */
    public PbOptional<CsObjectRecordName> getXzwoName()
    {
        return this.xzwoName;
    }

    public PbDefaultable<Boolean> getMaintenanceActive()
    {
        return this.maintenanceActive;
    }

    public PbOptional<CsObjectRecordName> getConditionName()
    {
        return this.conditionName;
    }

    public PbOptional<CsObjectRecordName> getLinkIpcClientName()
    {
        return this.linkIpcClientName;
    }

    public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout()
    {
        return this.linkMinRetryTimeout;
    }

    public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout()
    {
        return this.linkMaxRetryTimeout;
    }

    public PbDefaultable<PbIntPositive> getLinkPingInterval()
    {
        return this.linkPingInterval;
    }

    public PbDefaultable<PbIntPositive> getLinkActivityTimeout()
    {
        return this.linkActivityTimeout;
    }

    public PbOptional<CsObjectRecordName> getHandoverConditionName()
    {
        return this.handoverConditionName;
    }

    public PbDefaultable<PbIntPositive> getHandoverHold()
    {
        return this.handoverHold;
    }

    public PbDefaultable<AnStandbyMainRecoveryMode> getRecoveryMode()
    {
        return this.recoveryMode;
    }

    public PbOptional<CsObjectRecordName> getRecoveryConditionName()
    {
        return this.recoveryConditionName;
    }

    public PbDefaultable<PbIntPositive> getRecoveryHold()
    {
        return this.recoveryHold;
    }

    public PbDefaultable<PbIntPositive> getRecoveryTimeout()
    {
        return this.recoveryTimeout;
    }

    public boolean isDisabledHere()
    {
        return this.disabledHere;
    }

    public ReplicationOptions getReplication()
    {
        return this.replication;
    }

    public PbStore getUnknownOptions()
    {
        return this.unknownOptions;
    }

    /**
     * Serialises the options into a new PbStore. With includeDefaults false only explicitly set
     * values appear; with true each defaultable field is written with its resolved value, though
     * empty names are still left out. Example: an object built with only setHandoverHold(5) gives
     * handoverHold 5, disabledHere false and the replication sub-store for store(false), while
     * store(true) adds maintenanceActive, the four link values, recoveryMode, recoveryHold and
     * recoveryTimeout at their defaults.
     */
    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if(this.xzwoName.isPresent())
        {
            storeBuilder.setValue(Values.XZWO_NAME.getAddress(), this.xzwoName.get());
        }

        // A defaultable is written whenever it was set explicitly, even to a value equal to the
        // default; orDefault only falls back to the AnStandbyMainOptions default in the
        // includeDefaults case.
        if(!this.maintenanceActive.isDefault() || includeDefaults)
        {
            storeBuilder.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(),
                                      this.maintenanceActive.orDefault(getMaintenanceActiveDefault()));
        }

        // Names have no default, so includeDefaults has no effect on them; they appear only when
        // present.
        if(this.conditionName.isPresent())
        {
            storeBuilder.setValue(Values.CONDITION_NAME.getAddress(), this.conditionName.get());
        }

        if(this.linkIpcClientName.isPresent())
        {
            storeBuilder.setValue(Values.LINK_IPC_CLIENT_NAME.getAddress(), this.linkIpcClientName.get());
        }

        if(!this.linkMinRetryTimeout.isDefault() || includeDefaults)
        {
            // PbIntPositive is unwrapped to a plain int for storage; Builder.restore wraps it
            // again with PbIntPositive.fromInt.
            storeBuilder.setValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress(),
                                     this.linkMinRetryTimeout.orDefault(getLinkMinRetryTimeoutDefault()).intValue());
        }

        if(!this.linkMaxRetryTimeout.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress(),
                                     this.linkMaxRetryTimeout.orDefault(getLinkMaxRetryTimeoutDefault()).intValue());
        }

        if(!this.linkPingInterval.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.LINK_PING_INTERVAL.getAddress(),
                                     this.linkPingInterval.orDefault(getLinkPingIntervalDefault()).intValue());
        }

        if(!this.linkActivityTimeout.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress(),
                                     this.linkActivityTimeout.orDefault(getLinkActivityTimeoutDefault()).intValue());
        }

        if(this.handoverConditionName.isPresent())
        {
            storeBuilder.setValue(Values.HANDOVER_CONDITION_NAME.getAddress(), this.handoverConditionName.get());
        }

        if(!this.handoverHold.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.HANDOVER_HOLD.getAddress(),
                                     this.handoverHold.orDefault(getHandoverHoldDefault()).intValue());
        }

        if(!this.recoveryMode.isDefault() || includeDefaults)
        {
            // Builder.restore reads this key back as a string through
            // AnStandbyMainRecoveryMode.fromString.
            storeBuilder.setValue(Values.RECOVERY_MODE.getAddress(), this.recoveryMode.orDefault(getRecoveryModeDefault()));
        }

        if(this.recoveryConditionName.isPresent())
        {
            storeBuilder.setValue(Values.RECOVERY_CONDITION_NAME.getAddress(), this.recoveryConditionName.get());
        }

        if(!this.recoveryHold.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.RECOVERY_HOLD.getAddress(),
                                     this.recoveryHold.orDefault(getRecoveryHoldDefault()).intValue());
        }

        if(!this.recoveryTimeout.isDefault() || includeDefaults)
        {
            storeBuilder.setValueInt(Values.RECOVERY_TIMEOUT.getAddress(),
                                     this.recoveryTimeout.orDefault(getRecoveryTimeoutDefault()).intValue());
        }

        // Written unconditionally, so every stored form carries disabledHere even when it is
        // false.
        storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(), this.disabledHere);

        // The replication options are always nested under their own sub-store, produced by
        // ReplicationOptions.store().
        storeBuilder.setStore(Stores.REPLICATION.getAddress(),
                              this.replication.store());

        // Unknown options are merged after all known keys have been set; since restore strips
        // every known key from them, a restored object's unknown entries share no key with what
        // was written above.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this object's values, the way to derive a changed copy
     * without touching this one.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Folds every field into the result as 31 * result + fieldHash, starting from 1, over the same
     * fields equals compares, then caches it in hash. All folded fields are final, so the cached
     * value stays valid for the object's lifetime.
     */
    @Override
    public int hashCode()
    {
        int result = this.hash;

        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoName.hashCode();
            result = prime * result + this.maintenanceActive.hashCode();
            result = prime * result + this.conditionName.hashCode();
            result = prime * result + this.linkIpcClientName.hashCode();
            result = prime * result + this.linkMinRetryTimeout.hashCode();
            result = prime * result + this.linkMaxRetryTimeout.hashCode();
            result = prime * result + this.linkPingInterval.hashCode();
            result = prime * result + this.linkActivityTimeout.hashCode();
            result = prime * result + this.handoverConditionName.hashCode();
            result = prime * result + this.handoverHold.hashCode();
            result = prime * result + this.recoveryMode.hashCode();
            result = prime * result + this.recoveryConditionName.hashCode();
            result = prime * result + this.recoveryHold.hashCode();
            result = prime * result + this.recoveryTimeout.hashCode();
            // Booleans.hashCode supplies a hash for the primitive flag, which has no hashCode
            // method of its own.
            result = prime * result + Booleans.hashCode(this.disabledHere);
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    /**
     * Two options objects are equal only when every field, including replication and the unknown
     * options, is equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }

        // instanceof also rejects null, and the class is final, so no subclass can make the
        // comparison asymmetric.
        if(!(obj instanceof HotStandbyMainOptions))
        {
            return false;
        }

        final HotStandbyMainOptions other = (HotStandbyMainOptions) obj;

        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal
        // and the field comparisons are skipped. A 0 on either side means not computed, which
        // disables the shortcut.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        if(!this.xzwoName.equals(other.xzwoName))
        {
            return false;
        }

        if(!this.maintenanceActive.equals(other.maintenanceActive))
        {
            return false;
        }

        if(!this.conditionName.equals(other.conditionName))
        {
            return false;
        }

        if(!this.linkIpcClientName.equals(other.linkIpcClientName))
        {
            return false;
        }

        if(!this.linkMinRetryTimeout.equals(other.linkMinRetryTimeout))
        {
            return false;
        }

        if(!this.linkMaxRetryTimeout.equals(other.linkMaxRetryTimeout))
        {
            return false;
        }

        if(!this.linkPingInterval.equals(other.linkPingInterval))
        {
            return false;
        }

        if(!this.linkActivityTimeout.equals(other.linkActivityTimeout))
        {
            return false;
        }

        if(!this.handoverConditionName.equals(other.handoverConditionName))
        {
            return false;
        }

        if(!this.handoverHold.equals(other.handoverHold))
        {
            return false;
        }

        if(!this.recoveryMode.equals(other.recoveryMode))
        {
            return false;
        }

        if(!this.recoveryConditionName.equals(other.recoveryConditionName))
        {
            return false;
        }

        if(!this.recoveryHold.equals(other.recoveryHold))
        {
            return false;
        }

        if(!this.recoveryTimeout.equals(other.recoveryTimeout))
        {
            return false;
        }

        // The primitive flag is compared directly rather than through equals.
        if(this.disabledHere != other.disabledHere)
        {
            return false;
        }

        if(!this.replication.equals(other.replication))
        {
            return false;
        }

        if(!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }

        return true;
    }

    /**
     * Shows the same view as store(false), so defaulted values and empty names are left out of the
     * text.
     */
    @Override
    public String toString()
    {
        return store(false).toString();
    }

    /**
     * Mutable collector for the options; every setter returns the builder for chaining and
     * replaces only the builder's own field, so objects already built are unaffected.
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Gives the same builder as calling newBuilder() on the source.
         */
        public static Builder copyOf(final HotStandbyMainOptions source)
        {
            return new Builder(source);
        }

        /**
         * Reads each known key from the store into a fresh builder and keeps all remaining keys as
         * unknown options. A key that is missing, or whose conversion helper returns an empty
         * optional, leaves that field at its builder default, so absent keys simply produce
         * default values.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The unknown-options builder starts from the whole store and has every known value
            // and store key removed, the same steps restoreUnknownOptions performs.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for(final PbStoreField field : Values.values())
            {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Nested stores are removed with delStore because they are not plain values.
            for(final PbStoreField field : Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            {
                // CsObjectRecordName.fromString converts the stored string; the field is only set
                // when that yields a name, otherwise it stays empty.
                final PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.XZWO_NAME.getAddress()));
                if(optional.isPresent())
                {
                    builder.setXzwoName(optional);
                }
            }

            {
                // The Boolean goes to the Boolean overload, which marks the value as explicitly
                // set, so store(false) will write it back even if it equals the default.
                final PbOptional<Boolean> optional = store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());
                if(optional.isPresent())
                {
                    builder.setMaintenanceActive(optional.get());
                }
            }

            {
                final PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));
                if(optional.isPresent())
                {
                    builder.setConditionName(optional);
                }
            }

            {
                final PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.LINK_IPC_CLIENT_NAME.getAddress()));
                if(optional.isPresent())
                {
                    builder.setLinkIpcClientName(optional);
                }
            }

            {
                // The stored int passes through PbIntPositive.fromInt; when that gives no value
                // the timeout keeps its default state, and store() later either omits it or writes
                // the AnStandbyMainOptions default.
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress()));
                if(optional.isPresent())
                {
                    builder.setLinkMinRetryTimeout(optional.get());
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress()));
                if(optional.isPresent())
                {
                    builder.setLinkMaxRetryTimeout(optional.get());
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.LINK_PING_INTERVAL.getAddress()));
                if(optional.isPresent())
                {
                    builder.setLinkPingInterval(optional.get());
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress()));
                if(optional.isPresent())
                {
                    builder.setLinkActivityTimeout(optional.get());
                }
            }

            {
                final PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.HANDOVER_CONDITION_NAME.getAddress()));
                if(optional.isPresent())
                {
                    builder.setHandoverConditionName(optional);
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.HANDOVER_HOLD.getAddress()));
                if(optional.isPresent())
                {
                    builder.setHandoverHold(optional.get());
                }
            }

            {
                // The recovery mode is parsed from its string form; an absent or unparsable value
                // keeps the default state.
                final PbOptional<AnStandbyMainRecoveryMode> optional = AnStandbyMainRecoveryMode.fromString(store.getValue(Values.RECOVERY_MODE.getAddress()));
                if(optional.isPresent())
                {
                    builder.setRecoveryMode(optional.get());
                }
            }

            {
                final PbOptional<CsObjectRecordName> optional = CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CONDITION_NAME.getAddress()));
                if(optional.isPresent())
                {
                    builder.setRecoveryConditionName(optional);
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_HOLD.getAddress()));
                if(optional.isPresent())
                {
                    builder.setRecoveryHold(optional.get());
                }
            }

            {
                final PbOptional<PbIntPositive> optional = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_TIMEOUT.getAddress()));
                if(optional.isPresent())
                {
                    builder.setRecoveryTimeout(optional.get());
                }
            }

            // When the key is absent disabledHere stays at the builder's initial false.
            final PbOptional<Boolean> disabledHereOpt = store.getValueBool(Values.DISABLED_HERE.getAddress());
            if(disabledHereOpt.isPresent())
            {
                builder.setDisabledHere(disabledHereOpt.get());
            }

            {
                // The replication sub-store is restored through ReplicationOptions.restore;
                // without it the builder keeps ReplicationOptions' default instance.
                final PbOptional<PbStore> optional = store.getStore(Stores.REPLICATION.getAddress());
                if(optional.isPresent())
                {
                    builder.setReplication(ReplicationOptions.restore(optional.get()));
                }
            }

            // Holds every key of the input except those read above; store() merges these entries
            // back into its output.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Same fields as the options object; the two constructors below give them their starting
         * values.
         */
        private PbOptional<CsObjectRecordName> xzwoName;
        private PbDefaultable<Boolean> maintenanceActive;
        private PbOptional<CsObjectRecordName> conditionName;
        private PbOptional<CsObjectRecordName> linkIpcClientName;
        private PbDefaultable<PbIntPositive> linkMinRetryTimeout;
        private PbDefaultable<PbIntPositive> linkMaxRetryTimeout;
        private PbDefaultable<PbIntPositive> linkPingInterval;
        private PbDefaultable<PbIntPositive> linkActivityTimeout;
        private PbOptional<CsObjectRecordName> handoverConditionName;
        private PbDefaultable<PbIntPositive> handoverHold;
        private PbDefaultable<AnStandbyMainRecoveryMode> recoveryMode;
        private PbOptional<CsObjectRecordName> recoveryConditionName;
        private PbDefaultable<PbIntPositive> recoveryHold;
        private PbDefaultable<PbIntPositive> recoveryTimeout;
        private boolean disabledHere;
        private ReplicationOptions replication;
        private PbStore unknownOptions;

        /**
         * Starts with every name empty, every defaultable at its default, the default replication
         * options and an empty unknown-options store; disabledHere keeps Java's initial false.
         */
        private Builder()
        {
            this.xzwoName = PbOptional.empty();
            this.maintenanceActive = PbDefaultable.getDefault();
            this.conditionName = PbOptional.empty();
            this.linkIpcClientName = PbOptional.empty();
            this.linkMinRetryTimeout = PbDefaultable.getDefault();
            this.linkMaxRetryTimeout = PbDefaultable.getDefault();
            this.linkPingInterval = PbDefaultable.getDefault();
            this.linkActivityTimeout = PbDefaultable.getDefault();
            this.handoverConditionName = PbOptional.empty();
            this.handoverHold = PbDefaultable.getDefault();
            this.recoveryMode = PbDefaultable.getDefault();
            this.recoveryConditionName = PbOptional.empty();
            this.recoveryHold = PbDefaultable.getDefault();
            this.recoveryTimeout = PbDefaultable.getDefault();
            this.replication = ReplicationOptions.getDefaultInstance();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Starts from an existing options object's values; copyOf and newBuilder both come here.
         */
        private Builder(final HotStandbyMainOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            this.xzwoName = source.xzwoName;
            this.maintenanceActive = source.maintenanceActive;
            this.conditionName = source.conditionName;
            this.linkIpcClientName = source.linkIpcClientName;
            this.linkMinRetryTimeout = source.linkMinRetryTimeout;
            this.linkMaxRetryTimeout = source.linkMaxRetryTimeout;
            this.linkPingInterval = source.linkPingInterval;
            this.linkActivityTimeout = source.linkActivityTimeout;
            this.handoverConditionName = source.handoverConditionName;
            this.handoverHold = source.handoverHold;
            this.recoveryMode = source.recoveryMode;
            this.recoveryConditionName = source.recoveryConditionName;
            this.recoveryHold = source.recoveryHold;
            this.recoveryTimeout = source.recoveryTimeout;
            this.disabledHere = source.disabledHere;
            this.replication = source.replication;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoName()
        {
            return this.xzwoName;
        }

        /**
         * Main setter for xzwoName; passing PbOptional.empty() clears the name. The
         * CsObjectRecordName and String overloads wrap their argument as present and end here.
         */
        public Builder setXzwoName(final PbOptional<CsObjectRecordName> xzwoName)
        {
            PbArguments.checkNotNull(xzwoName, "xzwoName");

            this.xzwoName = xzwoName;

            return this;
        }

        public Builder setXzwoName(final CsObjectRecordName xzwoName)
        {
            return setXzwoName(PbOptional.of(xzwoName));
        }

        /**
         * Converts the string with CsObjectRecordName.newInstance, then goes through the overload
         * that wraps it as present.
         */
        public Builder setXzwoName(final String xzwoName)
        {
            return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
        }

        public PbDefaultable<Boolean> getMaintenanceActive()
        {
            return this.maintenanceActive;
        }

        /**
         * Passing PbDefaultable.getDefault() resets maintenanceActive, so store(false) omits it
         * again.
         */
        public Builder setMaintenanceActive(final PbDefaultable<Boolean> maintenanceActive)
        {
            PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");

            this.maintenanceActive = maintenanceActive;

            return this;
        }

        public Builder setMaintenanceActive(final Boolean maintenanceActive)
        {
            return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
        }

        /**
         * Boxes the primitive and goes through the Boolean overload, so all three setters end in
         * the PbDefaultable one.
         */
        public Builder setMaintenanceActive(final boolean maintenanceActive)
        {
            return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
        }

        public PbOptional<CsObjectRecordName> getConditionName()
        {
            return this.conditionName;
        }

        /**
         * Same pattern as setXzwoName: the PbOptional setter is the one that stores, and passing
         * an empty optional clears the name.
         */
        public Builder setConditionName(final PbOptional<CsObjectRecordName> conditionName)
        {
            PbArguments.checkNotNull(conditionName, "conditionName");

            this.conditionName = conditionName;

            return this;
        }

        public Builder setConditionName(final CsObjectRecordName conditionName)
        {
            return setConditionName(PbOptional.of(conditionName));
        }

        public Builder setConditionName(final String conditionName)
        {
            return setConditionName(CsObjectRecordName.newInstance(conditionName));
        }

        public PbOptional<CsObjectRecordName> getLinkIpcClientName()
        {
            return this.linkIpcClientName;
        }

        public Builder setLinkIpcClientName(final PbOptional<CsObjectRecordName> linkIpcClientName)
        {
            PbArguments.checkNotNull(linkIpcClientName, "linkIpcClientName");

            this.linkIpcClientName = linkIpcClientName;

            return this;
        }

        public Builder setLinkIpcClientName(final CsObjectRecordName linkIpcClientName)
        {
            return setLinkIpcClientName(PbOptional.of(linkIpcClientName));
        }

        public Builder setLinkIpcClientName(final String linkIpcClientName)
        {
            return setLinkIpcClientName(CsObjectRecordName.newInstance(linkIpcClientName));
        }

        public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout()
        {
            return this.linkMinRetryTimeout;
        }

        /**
         * Main setter; the PbIntPositive and int overloads wrap their argument as an explicitly
         * set value and call this one.
         */
        public Builder setLinkMinRetryTimeout(final PbDefaultable<PbIntPositive> linkMinRetryTimeout)
        {
            PbArguments.checkNotNull(linkMinRetryTimeout, "linkMinRetryTimeout");

            this.linkMinRetryTimeout = linkMinRetryTimeout;

            return this;
        }

        public Builder setLinkMinRetryTimeout(final PbIntPositive linkMinRetryTimeout)
        {
            return setLinkMinRetryTimeout(PbDefaultable.of(linkMinRetryTimeout));
        }

        /**
         * The int goes through PbIntPositive.valueOf before being marked as set; for example
         * setLinkMinRetryTimeout(3) stores PbDefaultable.of(PbIntPositive.valueOf(3)).
         */
        public Builder setLinkMinRetryTimeout(final int linkMinRetryTimeout)
        {
            return setLinkMinRetryTimeout(PbIntPositive.valueOf(linkMinRetryTimeout));
        }

        public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout()
        {
            return this.linkMaxRetryTimeout;
        }

        public Builder setLinkMaxRetryTimeout(final PbDefaultable<PbIntPositive> linkMaxRetryTimeout)
        {
            PbArguments.checkNotNull(linkMaxRetryTimeout, "linkMaxRetryTimeout");

            this.linkMaxRetryTimeout = linkMaxRetryTimeout;

            return this;
        }

        public Builder setLinkMaxRetryTimeout(final PbIntPositive linkMaxRetryTimeout)
        {
            return setLinkMaxRetryTimeout(PbDefaultable.of(linkMaxRetryTimeout));
        }

        public Builder setLinkMaxRetryTimeout(final int linkMaxRetryTimeout)
        {
            return setLinkMaxRetryTimeout(PbIntPositive.valueOf(linkMaxRetryTimeout));
        }

        public PbDefaultable<PbIntPositive> getLinkPingInterval()
        {
            return this.linkPingInterval;
        }

        public Builder setLinkPingInterval(final PbDefaultable<PbIntPositive> linkPingInterval)
        {
            PbArguments.checkNotNull(linkPingInterval, "linkPingInterval");

            this.linkPingInterval = linkPingInterval;

            return this;
        }

        public Builder setLinkPingInterval(final PbIntPositive linkPingInterval)
        {
            return setLinkPingInterval(PbDefaultable.of(linkPingInterval));
        }

        public Builder setLinkPingInterval(final int linkPingInterval)
        {
            return setLinkPingInterval(PbIntPositive.valueOf(linkPingInterval));
        }

        public PbDefaultable<PbIntPositive> getLinkActivityTimeout()
        {
            return this.linkActivityTimeout;
        }

        /**
         * Stores the given defaultable as it is; PbDefaultable.getDefault() puts the field back to
         * its default state.
         */
        public Builder setLinkActivityTimeout(final PbDefaultable<PbIntPositive> linkActivityTimeout)
        {
            this.linkActivityTimeout = linkActivityTimeout;

            return this;
        }

        public Builder setLinkActivityTimeout(final PbIntPositive linkActivityTimeout)
        {
            return setLinkActivityTimeout(PbDefaultable.of(linkActivityTimeout));
        }

        public Builder setLinkActivityTimeout(final int linkActivityTimeout)
        {
            return setLinkActivityTimeout(PbIntPositive.valueOf(linkActivityTimeout));
        }

        public PbOptional<CsObjectRecordName> getHandoverConditionName()
        {
            return this.handoverConditionName;
        }

        public Builder setHandoverConditionName(final PbOptional<CsObjectRecordName> handoverConditionName)
        {
            PbArguments.checkNotNull(handoverConditionName, "handoverConditionName");

            this.handoverConditionName = handoverConditionName;

            return this;
        }

        public Builder setHandoverConditionName(final CsObjectRecordName handoverConditionName)
        {
            return setHandoverConditionName(PbOptional.of(handoverConditionName));
        }

        public Builder setHandoverConditionName(final String handoverConditionName)
        {
            return setHandoverConditionName(CsObjectRecordName.newInstance(handoverConditionName));
        }

        public PbDefaultable<PbIntPositive> getHandoverHold()
        {
            return this.handoverHold;
        }

        /**
         * Like the other defaultable setters, the PbIntPositive and int overloads end here with an
         * explicitly set value.
         */
        public Builder setHandoverHold(final PbDefaultable<PbIntPositive> handoverHold)
        {
            this.handoverHold = handoverHold;

            return this;
        }

        public Builder setHandoverHold(final PbIntPositive handoverHold)
        {
            return setHandoverHold(PbDefaultable.of(handoverHold));
        }

        public Builder setHandoverHold(final int handoverHold)
        {
            return setHandoverHold(PbIntPositive.valueOf(handoverHold));
        }

        public PbDefaultable<AnStandbyMainRecoveryMode> getRecoveryMode()
        {
            return this.recoveryMode;
        }

        /**
         * Has no int or String overload; the enum overload marks the mode as explicitly set.
         */
        public Builder setRecoveryMode(final PbDefaultable<AnStandbyMainRecoveryMode> recoveryMode)
        {
            PbArguments.checkNotNull(recoveryMode, "recoveryMode");

            this.recoveryMode = recoveryMode;

            return this;
        }

        public Builder setRecoveryMode(final AnStandbyMainRecoveryMode recoveryMode)
        {
            return setRecoveryMode(PbDefaultable.of(recoveryMode));
        }

        public PbOptional<CsObjectRecordName> getRecoveryConditionName()
        {
            return this.recoveryConditionName;
        }

        public Builder setRecoveryConditionName(final PbOptional<CsObjectRecordName> recoveryConditionName)
        {
            PbArguments.checkNotNull(recoveryConditionName, "recoveryConditionName");

            this.recoveryConditionName = recoveryConditionName;

            return this;
        }

        public Builder setRecoveryConditionName(final CsObjectRecordName recoveryConditionName)
        {
            return setRecoveryConditionName(PbOptional.of(recoveryConditionName));
        }

        public Builder setRecoveryConditionName(final String recoveryConditionName)
        {
            return setRecoveryConditionName(CsObjectRecordName.newInstance(recoveryConditionName));
        }

        public PbDefaultable<PbIntPositive> getRecoveryHold()
        {
            return this.recoveryHold;
        }

        public Builder setRecoveryHold(final PbDefaultable<PbIntPositive> recoveryHold)
        {
            this.recoveryHold = recoveryHold;

            return this;
        }

        public Builder setRecoveryHold(final PbIntPositive recoveryHold)
        {
            return setRecoveryHold(PbDefaultable.of(recoveryHold));
        }

        public Builder setRecoveryHold(final int recoveryHold)
        {
            return setRecoveryHold(PbIntPositive.valueOf(recoveryHold));
        }

        public PbDefaultable<PbIntPositive> getRecoveryTimeout()
        {
            return this.recoveryTimeout;
        }

        public Builder setRecoveryTimeout(final PbDefaultable<PbIntPositive> recoveryTimeout)
        {
            this.recoveryTimeout = recoveryTimeout;

            return this;
        }

        public Builder setRecoveryTimeout(final PbIntPositive recoveryTimeout)
        {
            return setRecoveryTimeout(PbDefaultable.of(recoveryTimeout));
        }

        public Builder setRecoveryTimeout(final int recoveryTimeout)
        {
            return setRecoveryTimeout(PbIntPositive.valueOf(recoveryTimeout));
        }

        public boolean isDisabledHere()
        {
            return this.disabledHere;
        }

        /**
         * A plain flag with no default state: setting false is the same as never setting it, and
         * store() writes it either way.
         */
        public Builder setDisabledHere(final boolean disabledHere)
        {
            this.disabledHere = disabledHere;

            return this;
        }

        public ReplicationOptions getReplication()
        {
            return this.replication;
        }

        /**
         * Replaces the whole nested replication options; restore passes the result of
         * ReplicationOptions.restore here.
         */
        public Builder setReplication(final ReplicationOptions replication)
        {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        public PbStore getUnknownOptions()
        {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options as a whole; whatever is given here reappears in every
         * store() output through the final merge.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions)
        {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Creates a new options object from the current builder values; the builder stays usable,
         * and later changes to it do not affect objects already built.
         */
        public HotStandbyMainOptions build()
        {
            return new HotStandbyMainOptions(this);
        }

        /**
         * Builds a temporary options object and serialises it, so the output always matches
         * build().store(includeDefaults).
         */
        public PbStore store(final boolean includeDefaults)
        {
            return build().store(includeDefaults);
        }


        /**
         * Hashes a freshly built object, so the value follows the builder's current state and
         * changes after any setter call; a builder kept in a hash-based collection must not be
         * changed while it is there.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }


        /**
         * Builders are equal when they would build equal options objects, even if they are
         * different builder instances.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if(this == obj)
            {
                return true;
            }

            if(!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }


        /**
         * Same text as the options object it would build, which is the store(false) form.
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}
