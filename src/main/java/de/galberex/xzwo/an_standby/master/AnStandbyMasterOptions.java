/*
 * Holds one set of standby master settings in final fields: the enable and maintenance flags,
 * condition record names, link retry, ping and activity timings, the handover hold, and the
 * recovery mode, hold and timeout. Instances are made only through the nested Builder, which
 * starts empty, copies an existing options object, or restores from a PbStore, and build hands the
 * builder's current fields to the private constructor. store writes the settings back to a PbStore
 * under the addresses named in the Values enum, then merges in whatever entries restore did not
 * recognise, so those entries survive a restore and store round trip. Equality and hashing cover
 * every field, the leftover entries included, and the hash is cached after it is first computed.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Two kinds of field are used: PbDefaultable fields fall back to the static get...Default values
 * when unset, while PbOptional fields have no fallback and are simply absent when empty.
 */
public final class AnStandbyMasterOptions {

    /**
     * Fallback values for the integer settings, handed out by the static getters below and
     * substituted by store when a field is still at its default.
     */
    private static final PbIntPositive LINK_MIN_RETRY_TIMEOUT_DEFAULT  = PbIntPositive.valueOf(1000);
    private static final PbIntPositive LINK_MAX_RETRY_TIMEOUT_DEFAULT  = PbIntPositive.valueOf(13000);
    private static final PbIntPositive LINK_PING_INTERVAL_DEFAULT      = PbIntPositive.valueOf(1000);
    /**
     * getLinkActivityTimeoutDefault returns this constant, so it is the fallback for the
     * linkActivityTimeout field.
     */
    private static final PbIntPositive LINK_STANDBY_TIMEOUT_DEFAULT    = PbIntPositive.valueOf(2_500);
    private static final PbIntPositive HANDOVER_HOLD_DEFAULT           = PbIntPositive.valueOf(3000);
    private static final PbIntPositive RECOVERY_HOLD_DEFAULT           = PbIntPositive.valueOf(15000);
    private static final PbIntPositive RECOVERY_TIMEOUT_DEFAULT        = PbIntPositive.valueOf(15000);

    /**
     * Built from a fresh Builder, so every defaultable field is unset, every optional field is
     * empty and the unknown options store is empty; getDefaultInstance hands out this one shared
     * object.
     */
    private static final AnStandbyMasterOptions DEFAULT_INSTANCE = new AnStandbyMasterOptions(Builder.newInstance());

    /**
     * Maps each setting to the store address string it is written to and read from; restore also
     * walks all constants to strip these addresses from the leftover entries, so any new setting
     * needs a constant here to keep it out of unknownOptions.
     */
    private static enum Values implements PbStoreField {
        // @formatter:off
        ENABLED                  ("enabled"),
        MAINTENANCE_ACTIVE       ("maintenanceActive"),
        CS_CONDITION_NAME        ("csConditionName"),
        LINK_IDENTIFIER          ("linkIdentifier"),
        LINK_IPC_CLIENT_NAME     ("linkIpcClientName"),
        LINK_MIN_RETRY_TIMEOUT   ("linkMinRetryTimeout"),
        LINK_MAX_RETRY_TIMEOUT   ("linkMaxRetryTimeout"),
        LINK_PING_INTERVAL       ("linkPingInterval"),
        LINK_ACTIVITY_TIMEOUT    ("linkActivityTimeout"),
        HANDOVER_CS_CONDITION_NAME   ("handoverCsConditionName"),
        HANDOVER_HOLD            ("handoverHold"),
        RECOVERY_MODE            ("recoveryMode"),
        RECOVERY_CS_CONDITION_NAME   ("recoveryCsConditionName"),
        RECOVERY_HOLD            ("recoveryHold"),
        RECOVERY_TIMEOUT         ("recoveryTimeout");
        // @formatter:on

        private final PbStoreAddress address;

        /**
         * Each constant converts its address string once, when the enum is initialised, so
         * getAddress returns the same PbStoreAddress on every call.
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
     * Shared rather than created per call, so callers compare against it with equals like any
     * other instance.
     */
    public static AnStandbyMasterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; unrecognised entries in the store end up in
     * getUnknownOptions.
     */
    public static AnStandbyMasterOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The flag defaults are returned as literals, while the integer defaults come from the
     * constants above; store uses these getters as the fallback passed to orDefault.
     */
    public static boolean getEnabledDefault() {
        return true;
    }

    public static boolean getMaintenanceActiveDefault() {
        return false;
    }

    public static PbIntPositive getLinkMinRetryTimeoutDefault() {
        return LINK_MIN_RETRY_TIMEOUT_DEFAULT;
    }

    public static PbIntPositive getLinkMaxRetryTimeoutDefault() {
        return LINK_MAX_RETRY_TIMEOUT_DEFAULT;
    }

    public static PbIntPositive getLinkPingIntervalDefault() {
        return LINK_PING_INTERVAL_DEFAULT;
    }

    public static PbIntPositive getLinkActivityTimeoutDefault() {
        return LINK_STANDBY_TIMEOUT_DEFAULT;
    }

    public static PbIntPositive getHandoverHoldDefault() {
        return HANDOVER_HOLD_DEFAULT;
    }

    /**
     * With no recovery mode set, store(true) writes NEVER at the recoveryMode address.
     */
    public static AnStandbyMasterRecoveryMode getRecoveryModeDefault() {
        return AnStandbyMasterRecoveryMode.NEVER;
    }

    public static PbIntPositive getRecoveryHoldDefault() {
        return RECOVERY_HOLD_DEFAULT;
    }

    public static PbIntPositive getRecoveryTimeoutDefault() {
        return RECOVERY_TIMEOUT_DEFAULT;
    }

    /**
     * Each field holds exactly what the builder held at build time; unset defaultable fields
     * remain marked as default rather than carrying the fallback value, which is why store can
     * tell them apart.
     */
    private final PbDefaultable<Boolean> enabled;
    private final PbDefaultable<Boolean> maintenanceActive;
    private final PbOptional<CsObjectRecordName> csConditionName;
    private final PbOptional<PbIdentifier> linkIdentifier;
    private final PbOptional<CsObjectRecordName> linkIpcClientName;
    private final PbDefaultable<PbIntPositive> linkMinRetryTimeout;
    private final PbDefaultable<PbIntPositive> linkMaxRetryTimeout;
    private final PbDefaultable<PbIntPositive> linkPingInterval;
    private final PbDefaultable<PbIntPositive> linkActivityTimeout;
    private final PbOptional<CsObjectRecordName> handoverCsConditionName;
    private final PbDefaultable<PbIntPositive> handoverHold;
    private final PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode;
    private final PbOptional<CsObjectRecordName> recoveryCsConditionName;
    private final PbDefaultable<PbIntPositive> recoveryHold;
    private final PbDefaultable<PbIntPositive> recoveryTimeout;
    /**
     * Store entries from restore whose addresses match no Values constant; empty when the options
     * were built by hand.
     */
    private final PbStore unknownOptions;
    /**
     * Lazily filled hash cache; zero means not yet computed, so a hash that really comes out as
     * zero is recomputed on each call with the same result, since every field it reads is final.
     */
    private int hash;

    /**
     * Copies field references only; no field is checked against another, so for example a minimum
     * retry timeout larger than the maximum is accepted as given.
     */
    private AnStandbyMasterOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        enabled = builder.enabled;
        maintenanceActive = builder.maintenanceActive;
        csConditionName = builder.csConditionName;
        linkIdentifier = builder.linkIdentifier;
        linkIpcClientName = builder.linkIpcClientName;
        linkMinRetryTimeout = builder.linkMinRetryTimeout;
        linkMaxRetryTimeout = builder.linkMaxRetryTimeout;
        linkPingInterval = builder.linkPingInterval;
        linkActivityTimeout = builder.linkActivityTimeout;
        handoverCsConditionName = builder.handoverCsConditionName;
        handoverHold = builder.handoverHold;
        recoveryMode = builder.recoveryMode;
        recoveryCsConditionName = builder.recoveryCsConditionName;
        recoveryHold = builder.recoveryHold;
        recoveryTimeout = builder.recoveryTimeout;
        unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<Boolean> getEnabled() {
        return enabled;
    }

    public PbDefaultable<Boolean> getMaintenanceActive() {
        return maintenanceActive;
    }

    public PbOptional<CsObjectRecordName> getCsConditionName() {
        return csConditionName;
    }

    public PbOptional<PbIdentifier> getLinkIdentifier() {
        return linkIdentifier;
    }

    public PbOptional<CsObjectRecordName> getLinkIpcClientName() {
        return linkIpcClientName;
    }

    public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout() {
        return linkMinRetryTimeout;
    }

    public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout() {
        return linkMaxRetryTimeout;
    }

    public PbDefaultable<PbIntPositive> getLinkPingInterval() {
        return linkPingInterval;
    }

    public PbDefaultable<PbIntPositive> getLinkActivityTimeout() {
        return linkActivityTimeout;
    }

    public PbOptional<CsObjectRecordName> getHandoverCsConditionName() {
        return handoverCsConditionName;
    }

    public PbDefaultable<PbIntPositive> getHandoverHold() {
        return handoverHold;
    }

    public PbDefaultable<AnStandbyMasterRecoveryMode> getRecoveryMode() {
        return recoveryMode;
    }

    public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
        return recoveryCsConditionName;
    }

    public PbDefaultable<PbIntPositive> getRecoveryHold() {
        return recoveryHold;
    }

    public PbDefaultable<PbIntPositive> getRecoveryTimeout() {
        return recoveryTimeout;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * With includeDefaults false only explicitly set values are written; with true each
     * defaultable field is written, using its fallback when unset. For the default instance
     * store(false) writes no known address, while store(true) writes enabled true,
     * maintenanceActive false, linkMinRetryTimeout 1000, linkMaxRetryTimeout 13000 and the other
     * fallbacks, and still leaves out the three condition names, link identifier and IPC client
     * name because they are empty.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The same pattern repeats for every defaultable field: the test skips unset values unless
        // defaults were asked for, and orDefault then returns either the set value or the
        // fallback.
        if (!enabled.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.orDefault(getEnabledDefault()));
        }
        if (!maintenanceActive.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.MAINTENANCE_ACTIVE.getAddress(), maintenanceActive.orDefault(getMaintenanceActiveDefault()));
        }
        // Optional fields ignore includeDefaults, because there is no fallback to write; an empty
        // one leaves its address absent from the store.
        if (csConditionName.isPresent()) {
            storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), csConditionName.get());
        }
        if (linkIdentifier.isPresent()) {
            storeBuilder.setValue(Values.LINK_IDENTIFIER.getAddress(), linkIdentifier.get());
        }
        if (linkIpcClientName.isPresent()) {
            storeBuilder.setValue(Values.LINK_IPC_CLIENT_NAME.getAddress(), linkIpcClientName.get());
        }
        // PbIntPositive values are written as plain ints through intValue, which restore reads
        // back with getValueInt and PbIntPositive.fromInt.
        if (!linkMinRetryTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress(), linkMinRetryTimeout.orDefault(getLinkMinRetryTimeoutDefault()).intValue());
        }
        if (!linkMaxRetryTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress(), linkMaxRetryTimeout.orDefault(getLinkMaxRetryTimeoutDefault()).intValue());
        }
        if (!linkPingInterval.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.LINK_PING_INTERVAL.getAddress(), linkPingInterval.orDefault(getLinkPingIntervalDefault()).intValue());
        }
        if (!linkActivityTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress(), linkActivityTimeout.orDefault(getLinkActivityTimeoutDefault()).intValue());
        }
        if (handoverCsConditionName.isPresent()) {
            storeBuilder.setValue(Values.HANDOVER_CS_CONDITION_NAME.getAddress(), handoverCsConditionName.get());
        }
        if (!handoverHold.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.HANDOVER_HOLD.getAddress(), handoverHold.orDefault(getHandoverHoldDefault()).intValue());
        }
        if (!recoveryMode.isDefault() || includeDefaults) {
            // The recovery mode goes through the generic setValue rather than an int or bool
            // setter, and restore reads it back with AnStandbyMasterRecoveryMode.fromString on the
            // stored value.
            storeBuilder.setValue(Values.RECOVERY_MODE.getAddress(), recoveryMode.orDefault(getRecoveryModeDefault()));
        }
        if (recoveryCsConditionName.isPresent()) {
            storeBuilder.setValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress(), recoveryCsConditionName.get());
        }
        if (!recoveryHold.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.RECOVERY_HOLD.getAddress(), recoveryHold.orDefault(getRecoveryHoldDefault()).intValue());
        }
        if (!recoveryTimeout.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.RECOVERY_TIMEOUT.getAddress(), recoveryTimeout.orDefault(getRecoveryTimeoutDefault()).intValue());
        }
        // Merged after all known fields, so the result holds both the recognised settings and the
        // leftover entries; restore strips every known address from unknownOptions, so for options
        // that came from restore the two sets do not overlap.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this object's fields, so a caller can change a few settings
     * and build a new options object while this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the sixteen field hashes with the usual multiply by 31 and add pattern, in the same
     * order as equals compares them.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + enabled.hashCode();
            result = prime * result + maintenanceActive.hashCode();
            result = prime * result + csConditionName.hashCode();
            result = prime * result + linkIdentifier.hashCode();
            result = prime * result + linkIpcClientName.hashCode();
            result = prime * result + linkMinRetryTimeout.hashCode();
            result = prime * result + linkMaxRetryTimeout.hashCode();
            result = prime * result + linkPingInterval.hashCode();
            result = prime * result + linkActivityTimeout.hashCode();
            result = prime * result + handoverCsConditionName.hashCode();
            result = prime * result + handoverHold.hashCode();
            result = prime * result + recoveryMode.hashCode();
            result = prime * result + recoveryCsConditionName.hashCode();
            result = prime * result + recoveryHold.hashCode();
            result = prime * result + recoveryTimeout.hashCode();
            result = prime * result + unknownOptions.hashCode();
            // Written without synchronisation; concurrent first calls each compute the same value
            // from the final fields and store it.
            this.hash = result;
        }
        return result;
    }

    /**
     * Compares the same sixteen fields as hashCode, unknownOptions included, so two options
     * differing only in leftover store entries are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnStandbyMasterOptions)) {
            return false;
        }
        AnStandbyMasterOptions other = (AnStandbyMasterOptions) obj;

        // Cheap early exit: when both hashes are cached and differ, the objects cannot be equal
        // under the hashCode contract; a zero on either side just skips the check.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!enabled.equals(other.enabled)) {
            return false;
        }
        if (!maintenanceActive.equals(other.maintenanceActive)) {
            return false;
        }
        if (!csConditionName.equals(other.csConditionName)) {
            return false;
        }
        if (!linkIdentifier.equals(other.linkIdentifier)) {
            return false;
        }
        if (!linkIpcClientName.equals(other.linkIpcClientName)) {
            return false;
        }
        if (!linkMinRetryTimeout.equals(other.linkMinRetryTimeout)) {
            return false;
        }
        if (!linkMaxRetryTimeout.equals(other.linkMaxRetryTimeout)) {
            return false;
        }
        if (!linkPingInterval.equals(other.linkPingInterval)) {
            return false;
        }
        if (!linkActivityTimeout.equals(other.linkActivityTimeout)) {
            return false;
        }
        if (!handoverCsConditionName.equals(other.handoverCsConditionName)) {
            return false;
        }
        if (!handoverHold.equals(other.handoverHold)) {
            return false;
        }
        if (!recoveryMode.equals(other.recoveryMode)) {
            return false;
        }
        if (!recoveryCsConditionName.equals(other.recoveryCsConditionName)) {
            return false;
        }
        if (!recoveryHold.equals(other.recoveryHold)) {
            return false;
        }
        if (!recoveryTimeout.equals(other.recoveryTimeout)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Uses store(false), so the text shows only explicitly set values plus unknown options; the
     * default instance prints as an otherwise empty store.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Mutable counterpart of the options; every setter returns the builder for chaining, and build
     * can be called repeatedly, each call producing a new options object from the current fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnStandbyMasterOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known setting from the store and sets it on a fresh builder only when it is
         * present and parses; anything missing or unparseable leaves the builder's unset default
         * or empty value in place.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Starts from a full copy of the store and deletes every known address, leaving
            // exactly the unrecognised entries. A known address whose value fails to parse is
            // deleted here too, so it is neither set on the builder nor kept in unknownOptions and
            // is dropped from a later store.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            {
                // Each setting is read in its own block so the local variable names can match the
                // field names without clashing.
                PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
                if (enabled.isPresent()) {
                    builder.setEnabled(enabled.get());
                }
            }
            {
                PbOptional<Boolean> maintenanceActive = store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());
                if (maintenanceActive.isPresent()) {
                    builder.setMaintenanceActive(maintenanceActive.get());
                }
            }
            {
                // Record names are parsed with CsObjectRecordName.fromString on the raw stored
                // value, and the resulting PbOptional itself is passed on, calling the PbOptional
                // overload of the setter.
                PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
                if (csConditionName.isPresent()) {
                    builder.setCsConditionName(csConditionName);
                }
            }
            {
                PbOptional<PbIdentifier> linkIdentifier = PbIdentifier.fromString(store.getValue(Values.LINK_IDENTIFIER.getAddress()));
                if (linkIdentifier.isPresent()) {
                    builder.setLinkIdentifier(linkIdentifier);
                }
            }
            {
                PbOptional<CsObjectRecordName> linkIpcClientName = CsObjectRecordName.fromString(store.getValue(Values.LINK_IPC_CLIENT_NAME.getAddress()));
                if (linkIpcClientName.isPresent()) {
                    builder.setLinkIpcClientName(linkIpcClientName);
                }
            }
            {
                // The integer is read with getValueInt and wrapped through PbIntPositive.fromInt;
                // only when that yields a value does the builder get it, otherwise the timeout
                // stays at its default.
                PbOptional<PbIntPositive> linkMinRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MIN_RETRY_TIMEOUT.getAddress()));
                if (linkMinRetryTimeout.isPresent()) {
                    builder.setLinkMinRetryTimeout(linkMinRetryTimeout.get());
                }
            }
            {
                PbOptional<PbIntPositive> linkMaxRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_MAX_RETRY_TIMEOUT.getAddress()));
                if (linkMaxRetryTimeout.isPresent()) {
                    builder.setLinkMaxRetryTimeout(linkMaxRetryTimeout.get());
                }
            }
            {
                PbOptional<PbIntPositive> linkPingInterval = PbIntPositive.fromInt(store.getValueInt(Values.LINK_PING_INTERVAL.getAddress()));
                if (linkPingInterval.isPresent()) {
                    builder.setLinkPingInterval(linkPingInterval.get());
                }
            }
            {
                PbOptional<PbIntPositive> linkActivityTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress()));
                if (linkActivityTimeout.isPresent()) {
                    builder.setLinkActivityTimeout(linkActivityTimeout.get());
                }
            }
            {
                PbOptional<CsObjectRecordName> handoverCsConditionName = CsObjectRecordName.fromString(store.getValue(Values.HANDOVER_CS_CONDITION_NAME.getAddress()));
                if (handoverCsConditionName.isPresent()) {
                    builder.setHandoverCsConditionName(handoverCsConditionName);
                }
            }
            {
                PbOptional<PbIntPositive> handoverHold = PbIntPositive.fromInt(store.getValueInt(Values.HANDOVER_HOLD.getAddress()));
                if (handoverHold.isPresent()) {
                    builder.setHandoverHold(handoverHold.get());
                }
            }
            {
                // The stored value is parsed into the enum with fromString; if it yields nothing,
                // the recovery mode stays unset and falls back to NEVER.
                PbOptional<AnStandbyMasterRecoveryMode> recoveryMode = AnStandbyMasterRecoveryMode.fromString(store.getValue(Values.RECOVERY_MODE.getAddress()));
                if (recoveryMode.isPresent()) {
                    builder.setRecoveryMode(recoveryMode.get());
                }
            }
            {
                PbOptional<CsObjectRecordName> recoveryCsConditionName = CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CS_CONDITION_NAME.getAddress()));
                if (recoveryCsConditionName.isPresent()) {
                    builder.setRecoveryCsConditionName(recoveryCsConditionName);
                }
            }
            {
                PbOptional<PbIntPositive> recoveryHold = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_HOLD.getAddress()));
                if (recoveryHold.isPresent()) {
                    builder.setRecoveryHold(recoveryHold.get());
                }
            }
            {
                PbOptional<PbIntPositive> recoveryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_TIMEOUT.getAddress()));
                if (recoveryTimeout.isPresent()) {
                    builder.setRecoveryTimeout(recoveryTimeout.get());
                }
            }

            // Set last, after all known settings, to the store built from the copy with known
            // addresses removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Same fields and types as the options class; each constructor fills all sixteen so build
         * never sees an uninitialised field.
         */
        private PbDefaultable<Boolean> enabled;
        private PbDefaultable<Boolean> maintenanceActive;
        private PbOptional<CsObjectRecordName> csConditionName;
        private PbOptional<PbIdentifier> linkIdentifier;
        private PbOptional<CsObjectRecordName> linkIpcClientName;
        private PbDefaultable<PbIntPositive> linkMinRetryTimeout;
        private PbDefaultable<PbIntPositive> linkMaxRetryTimeout;
        private PbDefaultable<PbIntPositive> linkPingInterval;
        private PbDefaultable<PbIntPositive> linkActivityTimeout;
        private PbOptional<CsObjectRecordName> handoverCsConditionName;
        private PbDefaultable<PbIntPositive> handoverHold;
        private PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode;
        private PbOptional<CsObjectRecordName> recoveryCsConditionName;
        private PbDefaultable<PbIntPositive> recoveryHold;
        private PbDefaultable<PbIntPositive> recoveryTimeout;
        private PbStore unknownOptions;

        /**
         * Unset state: defaultable fields marked default, optional fields empty, and an empty
         * unknown options store, matching what getDefaultInstance holds.
         */
        private Builder() {
            enabled = PbDefaultable.getDefault();
            maintenanceActive = PbDefaultable.getDefault();
            csConditionName = PbOptional.empty();
            linkIdentifier = PbOptional.empty();
            linkIpcClientName = PbOptional.empty();
            linkMinRetryTimeout = PbDefaultable.getDefault();
            linkMaxRetryTimeout = PbDefaultable.getDefault();
            linkPingInterval = PbDefaultable.getDefault();
            linkActivityTimeout = PbDefaultable.getDefault();
            handoverCsConditionName = PbOptional.empty();
            handoverHold = PbDefaultable.getDefault();
            recoveryMode = PbDefaultable.getDefault();
            recoveryCsConditionName = PbOptional.empty();
            recoveryHold = PbDefaultable.getDefault();
            recoveryTimeout = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies references from the source options, so a builder from newBuilder or copyOf starts
         * equal to that source.
         */
        private Builder(AnStandbyMasterOptions source) {
            PbArguments.checkNotNull(source, "source");
            enabled = source.enabled;
            maintenanceActive = source.maintenanceActive;
            csConditionName = source.csConditionName;
            linkIdentifier = source.linkIdentifier;
            linkIpcClientName = source.linkIpcClientName;
            linkMinRetryTimeout = source.linkMinRetryTimeout;
            linkMaxRetryTimeout = source.linkMaxRetryTimeout;
            linkPingInterval = source.linkPingInterval;
            linkActivityTimeout = source.linkActivityTimeout;
            handoverCsConditionName = source.handoverCsConditionName;
            handoverHold = source.handoverHold;
            recoveryMode = source.recoveryMode;
            recoveryCsConditionName = source.recoveryCsConditionName;
            recoveryHold = source.recoveryHold;
            recoveryTimeout = source.recoveryTimeout;
            unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<Boolean> getEnabled() {
            return enabled;
        }

        /**
         * Each setting has this base setter taking the wrapper type, and the more convenient
         * overloads below all funnel into it, so storing the field happens in one place.
         */
        public Builder setEnabled(PbDefaultable<Boolean> enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of, which marks the field as set, so store(false)
         * writes it even when it equals the fallback flag.
         */
        public Builder setEnabled(Boolean enabled) {
            return setEnabled(PbDefaultable.of(enabled));
        }

        /**
         * Boxes the primitive and defers to the Boolean overload.
         */
        public Builder setEnabled(boolean enabled) {
            return setEnabled(Boolean.valueOf(enabled));
        }

        public PbDefaultable<Boolean> getMaintenanceActive() {
            return maintenanceActive;
        }

        public Builder setMaintenanceActive(PbDefaultable<Boolean> maintenanceActive) {
            PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");
            this.maintenanceActive = maintenanceActive;
            return this;
        }

        public Builder setMaintenanceActive(Boolean maintenanceActive) {
            return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
        }

        public Builder setMaintenanceActive(boolean maintenanceActive) {
            return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
        }

        public PbOptional<CsObjectRecordName> getCsConditionName() {
            return csConditionName;
        }

        /**
         * Accepting a PbOptional lets a caller clear the name again by passing an empty optional,
         * which the single-value overloads cannot do.
         */
        public Builder setCsConditionName(PbOptional<CsObjectRecordName> csConditionName) {
            PbArguments.checkNotNull(csConditionName, "csConditionName");
            this.csConditionName = csConditionName;
            return this;
        }

        public Builder setCsConditionName(CsObjectRecordName csConditionName) {
            return setCsConditionName(PbOptional.of(csConditionName));
        }

        /**
         * Converts the text through CsObjectRecordName.newInstance and then wraps it in an
         * optional, so the String, record name and PbOptional overloads all end in the same field.
         */
        public Builder setCsConditionName(String csConditionName) {
            return setCsConditionName(CsObjectRecordName.newInstance(csConditionName));
        }

        public PbOptional<PbIdentifier> getLinkIdentifier() {
            return linkIdentifier;
        }

        public Builder setLinkIdentifier(PbOptional<PbIdentifier> linkIdentifier) {
            PbArguments.checkNotNull(linkIdentifier, "linkIdentifier");
            this.linkIdentifier = linkIdentifier;
            return this;
        }

        /**
         * Wraps the identifier with PbOptional.of; there is no String overload for this setting.
         */
        public Builder setLinkIdentifier(PbIdentifier linkIdentifier) {
            return setLinkIdentifier(PbOptional.of(linkIdentifier));
        }

        public PbOptional<CsObjectRecordName> getLinkIpcClientName() {
            return linkIpcClientName;
        }

        public Builder setLinkIpcClientName(PbOptional<CsObjectRecordName> linkIpcClientName) {
            PbArguments.checkNotNull(linkIpcClientName, "linkIpcClientName");
            this.linkIpcClientName = linkIpcClientName;
            return this;
        }

        public Builder setLinkIpcClientName(CsObjectRecordName linkIpcClientName) {
            return setLinkIpcClientName(PbOptional.of(linkIpcClientName));
        }

        public Builder setLinkIpcClientName(String linkIpcClientName) {
            return setLinkIpcClientName(CsObjectRecordName.newInstance(linkIpcClientName));
        }

        public PbDefaultable<PbIntPositive> getLinkMinRetryTimeout() {
            return linkMinRetryTimeout;
        }

        public Builder setLinkMinRetryTimeout(PbDefaultable<PbIntPositive> linkMinRetryTimeout) {
            PbArguments.checkNotNull(linkMinRetryTimeout, "linkMinRetryTimeout");
            this.linkMinRetryTimeout = linkMinRetryTimeout;
            return this;
        }

        public Builder setLinkMinRetryTimeout(PbIntPositive linkMinRetryTimeout) {
            return setLinkMinRetryTimeout(PbDefaultable.of(linkMinRetryTimeout));
        }

        /**
         * Converts through PbIntPositive.valueOf, then PbDefaultable.of; for example
         * setLinkMinRetryTimeout(2000) makes store(false) write linkMinRetryTimeout as 2000.
         */
        public Builder setLinkMinRetryTimeout(int linkMinRetryTimeout) {
            return setLinkMinRetryTimeout(PbIntPositive.valueOf(linkMinRetryTimeout));
        }

        public PbDefaultable<PbIntPositive> getLinkMaxRetryTimeout() {
            return linkMaxRetryTimeout;
        }

        public Builder setLinkMaxRetryTimeout(PbDefaultable<PbIntPositive> linkMaxRetryTimeout) {
            PbArguments.checkNotNull(linkMaxRetryTimeout, "linkMaxRetryTimeout");
            this.linkMaxRetryTimeout = linkMaxRetryTimeout;
            return this;
        }

        public Builder setLinkMaxRetryTimeout(PbIntPositive linkMaxRetryTimeout) {
            return setLinkMaxRetryTimeout(PbDefaultable.of(linkMaxRetryTimeout));
        }

        public Builder setLinkMaxRetryTimeout(int linkMaxRetryTimeout) {
            return setLinkMaxRetryTimeout(PbIntPositive.valueOf(linkMaxRetryTimeout));
        }

        public PbDefaultable<PbIntPositive> getLinkPingInterval() {
            return linkPingInterval;
        }

        public Builder setLinkPingInterval(PbDefaultable<PbIntPositive> linkPingInterval) {
            PbArguments.checkNotNull(linkPingInterval, "linkPingInterval");
            this.linkPingInterval = linkPingInterval;
            return this;
        }

        public Builder setLinkPingInterval(PbIntPositive linkPingInterval) {
            return setLinkPingInterval(PbDefaultable.of(linkPingInterval));
        }

        public Builder setLinkPingInterval(int linkPingInterval) {
            return setLinkPingInterval(PbIntPositive.valueOf(linkPingInterval));
        }

        public PbDefaultable<PbIntPositive> getLinkActivityTimeout() {
            return linkActivityTimeout;
        }

        public Builder setLinkActivityTimeout(PbDefaultable<PbIntPositive> linkActivityTimeout) {
            this.linkActivityTimeout = linkActivityTimeout;
            return this;
        }

        public Builder setLinkActivityTimeout(PbIntPositive linkActivityTimeout) {
            return setLinkActivityTimeout(PbDefaultable.of(linkActivityTimeout));
        }

        public Builder setLinkActivityTimeout(int linkActivityTimeout) {
            return setLinkActivityTimeout(PbIntPositive.valueOf(linkActivityTimeout));
        }

        public PbOptional<CsObjectRecordName> getHandoverCsConditionName() {
            return handoverCsConditionName;
        }

        public Builder setHandoverCsConditionName(PbOptional<CsObjectRecordName> handoverCsConditionName) {
            PbArguments.checkNotNull(handoverCsConditionName, "handoverCsConditionName");
            this.handoverCsConditionName = handoverCsConditionName;
            return this;
        }

        public Builder setHandoverCsConditionName(CsObjectRecordName handoverCsConditionName) {
            return setHandoverCsConditionName(PbOptional.of(handoverCsConditionName));
        }

        public Builder setHandoverCsConditionName(String handoverCsConditionName) {
            return setHandoverCsConditionName(CsObjectRecordName.newInstance(handoverCsConditionName));
        }

        public PbDefaultable<PbIntPositive> getHandoverHold() {
            return handoverHold;
        }

        public Builder setHandoverHold(PbDefaultable<PbIntPositive> handoverHold) {
            this.handoverHold = handoverHold;
            return this;
        }

        public Builder setHandoverHold(PbIntPositive handoverHold) {
            return setHandoverHold(PbDefaultable.of(handoverHold));
        }

        public Builder setHandoverHold(int handoverHold) {
            return setHandoverHold(PbIntPositive.valueOf(handoverHold));
        }

        public PbDefaultable<AnStandbyMasterRecoveryMode> getRecoveryMode() {
            return recoveryMode;
        }

        public Builder setRecoveryMode(PbDefaultable<AnStandbyMasterRecoveryMode> recoveryMode) {
            PbArguments.checkNotNull(recoveryMode, "recoveryMode");
            this.recoveryMode = recoveryMode;
            return this;
        }

        public Builder setRecoveryMode(AnStandbyMasterRecoveryMode recoveryMode) {
            return setRecoveryMode(PbDefaultable.of(recoveryMode));
        }

        public PbOptional<CsObjectRecordName> getRecoveryCsConditionName() {
            return recoveryCsConditionName;
        }

        public Builder setRecoveryCsConditionName(PbOptional<CsObjectRecordName> recoveryCsConditionName) {
            PbArguments.checkNotNull(recoveryCsConditionName, "recoveryCsConditionName");
            this.recoveryCsConditionName = recoveryCsConditionName;
            return this;
        }

        public Builder setRecoveryCsConditionName(CsObjectRecordName recoveryCsConditionName) {
            return setRecoveryCsConditionName(PbOptional.of(recoveryCsConditionName));
        }

        public Builder setRecoveryCsConditionName(String recoveryCsConditionName) {
            return setRecoveryCsConditionName(CsObjectRecordName.newInstance(recoveryCsConditionName));
        }

        public PbDefaultable<PbIntPositive> getRecoveryHold() {
            return recoveryHold;
        }

        public Builder setRecoveryHold(PbDefaultable<PbIntPositive> recoveryHold) {
            this.recoveryHold = recoveryHold;
            return this;
        }

        public Builder setRecoveryHold(PbIntPositive recoveryHold) {
            return setRecoveryHold(PbDefaultable.of(recoveryHold));
        }

        public Builder setRecoveryHold(int recoveryHold) {
            return setRecoveryHold(PbIntPositive.valueOf(recoveryHold));
        }

        public PbDefaultable<PbIntPositive> getRecoveryTimeout() {
            return recoveryTimeout;
        }

        public Builder setRecoveryTimeout(PbDefaultable<PbIntPositive> recoveryTimeout) {
            this.recoveryTimeout = recoveryTimeout;
            return this;
        }

        public Builder setRecoveryTimeout(PbIntPositive recoveryTimeout) {
            return setRecoveryTimeout(PbDefaultable.of(recoveryTimeout));
        }

        public Builder setRecoveryTimeout(int recoveryTimeout) {
            return setRecoveryTimeout(PbIntPositive.valueOf(recoveryTimeout));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * restore calls this with the leftover store; a caller can also replace it to attach extra
         * entries that store will merge into its output.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Passes the builder itself to the constructor, which reads the current fields; later
         * setter calls do not affect options already built.
         */
        public AnStandbyMasterOptions build() {
            return new AnStandbyMasterOptions(this);
        }

        /**
         * Builds a temporary options object just to serialise it, so the output matches what
         * build().store would give.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Hashing and equality both work on a freshly built options object, so two builders are
         * equal exactly when the options they would build are equal, and each call pays for one
         * build.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * The identity and type checks come first, so no options object is built when the answer
         * is already known.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Same text as the options it would build, so only explicitly set values and unknown
         * options appear.
         */
        @Override
        public String toString() {
            return build().toString();
        }

    }

}
