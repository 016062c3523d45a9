/*
 * Holds an immutable set of fifteen optional settings, each a PbOptional that stays empty when not
 * configured, and converts it to and from a PbStore keyed by fixed address strings. Instances come
 * from the nested Builder: newInstance starts with every field empty, copyOf starts from an
 * existing instance, restore fills fields from a store, and build copies the builder's current
 * references into a new instance. store writes only present fields, fourteen as scalar values and
 * the replication options as a nested store, and Builder.restore reads the same addresses back. A
 * round trip therefore gives an equal instance as long as each value's text or int form parses
 * back. Equality and hashing cover all fifteen fields, and the hash is computed lazily and cached.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Value type whose fields are final and are set only from a Builder; to change a setting, call
 * newBuilder, a setter and build, which yields a separate instance and leaves this one as it was.
 */
public class AnfeIpcxHotStandbyMasterOptions {
    /**
     * Built once from an empty builder, so every field is empty and its store() writes no values;
     * getDefaultInstance hands out this same object on each call.
     */
    private static final AnfeIpcxHotStandbyMasterOptions DEFAULT_INSTANCE = new AnfeIpcxHotStandbyMasterOptions(Builder.newInstance());
    private final PbOptional<Boolean> activeInMaintenanceMode;
    private final PbOptional<CsObjectRecordName> activeCondition;
    private final PbOptional<CsObjectRecordName> ipcClientId;
    private final PbOptional<PbIntPositive> minLinkRetryTimeout;
    private final PbOptional<PbIntPositive> maxLinkRetryTimeout;
    private final PbOptional<PbIntPositive> linkPingInterval;
    private final PbOptional<PbIntPositive> linkActivityTimeout;
    private final PbOptional<CsObjectRecordName> handoverCondition;
    private final PbOptional<PbIntPositive> handoverHoldTimeout;
    private final PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> recoveryMode;
    private final PbOptional<CsObjectRecordName> recoveryCondition;
    private final PbOptional<PbIntPositive> recoveryHoldTimeout;
    private final PbOptional<PbIntPositive> recoveryTimeout;
    private final PbOptional<AnfeIpcxReplicationOptions> replicationOptions;
    private final PbOptional<Boolean> disabledHere;
    /**
     * Cached result of hashCode, where 0 means not yet computed; it is not final and is written
     * without synchronization, but the value is deterministic, so two threads racing only compute
     * the same number twice.
     */
    private int hash;

    public static AnfeIpcxHotStandbyMasterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses a store written by store() through Builder.restore and builds at once; a key that is
     * absent, or whose value does not parse into a present optional, leaves the matching field
     * empty instead of failing.
     */
    public static AnfeIpcxHotStandbyMasterOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's field references as they are at this moment; the builder's setters
     * replace a field rather than change the object it holds, so later builder calls do not reach
     * this instance.
     */
    public AnfeIpcxHotStandbyMasterOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.activeInMaintenanceMode = builder.activeInMaintenanceMode;
        this.activeCondition = builder.activeCondition;
        this.ipcClientId = builder.ipcClientId;
        this.minLinkRetryTimeout = builder.minLinkRetryTimeout;
        this.maxLinkRetryTimeout = builder.maxLinkRetryTimeout;
        this.linkPingInterval = builder.linkPingInterval;
        this.linkActivityTimeout = builder.linkActivityTimeout;
        this.handoverCondition = builder.handoverCondition;
        this.handoverHoldTimeout = builder.handoverHoldTimeout;
        this.recoveryMode = builder.recoveryMode;
        this.recoveryCondition = builder.recoveryCondition;
        this.recoveryHoldTimeout = builder.recoveryHoldTimeout;
        this.recoveryTimeout = builder.recoveryTimeout;
        this.replicationOptions = builder.replicationOptions;
        this.disabledHere = builder.disabledHere;
    }

    public PbOptional<Boolean> getActiveInMaintenanceMode() {
        return activeInMaintenanceMode;
    }

    public PbOptional<CsObjectRecordName> getActiveCondition() {
        return activeCondition;
    }

    public PbOptional<CsObjectRecordName> getIpcClientId() {
        return ipcClientId;
    }

    public PbOptional<PbIntPositive> getMinLinkRetryTimeout() {
        return minLinkRetryTimeout;
    }

    public PbOptional<PbIntPositive> getMaxLinkRetryTimeout() {
        return maxLinkRetryTimeout;
    }

    public PbOptional<PbIntPositive> getLinkPingInterval() {
        return linkPingInterval;
    }

    public PbOptional<PbIntPositive> getLinkActivityTimeout() {
        return linkActivityTimeout;
    }

    public PbOptional<CsObjectRecordName> getHandoverCondition() {
        return handoverCondition;
    }

    public PbOptional<PbIntPositive> getHandoverHoldTimeout() {
        return handoverHoldTimeout;
    }

    public PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> getRecoveryMode() {
        return recoveryMode;
    }

    public PbOptional<CsObjectRecordName> getRecoveryCondition() {
        return recoveryCondition;
    }

    public PbOptional<PbIntPositive> getRecoveryHoldTimeout() {
        return recoveryHoldTimeout;
    }

    public PbOptional<PbIntPositive> getRecoveryTimeout() {
        return recoveryTimeout;
    }

    public PbOptional<AnfeIpcxReplicationOptions> getReplicationOptions() {
        return replicationOptions;
    }

    public PbOptional<Boolean> getDisabledHere() {
        return disabledHere;
    }

    /**
     * Builds a fresh store with one entry per present field and nothing for empty ones. Condition
     * names and the recovery mode are written as their toString text, the positive ints as plain
     * ints, the booleans as bool values, and the replication options as a nested store from their
     * own store().
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each block below writes only when its field is present, so an absent key on reading
        // means the field was empty when stored.
        if (activeInMaintenanceMode.isPresent()) {
            storeBuilder.setValueBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getAddress(), activeInMaintenanceMode.get());
        }
        if (activeCondition.isPresent()) {
            // The text written here must be a form that CsObjectRecordName.fromString accepts in
            // Builder.restore, or the value comes back empty after a round trip.
            storeBuilder.setValue(Values.ACTIVE_CONDITION.getAddress(), activeCondition.get().toString());
        }
        if (ipcClientId.isPresent()) {
            storeBuilder.setValue(Values.IPC_CLIENT_ID.getAddress(), ipcClientId.get().toString());
        }
        if (minLinkRetryTimeout.isPresent()) {
            // intValue unwraps the PbIntPositive so the store holds a plain int, and restore wraps
            // it again through PbIntPositive.fromInt.
            storeBuilder.setValueInt(Values.MIN_LINK_RETRY_TIMEOUT.getAddress(), minLinkRetryTimeout.get().intValue());
        }
        if (maxLinkRetryTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_LINK_RETRY_TIMEOUT.getAddress(), maxLinkRetryTimeout.get().intValue());
        }
        if (linkPingInterval.isPresent()) {
            storeBuilder.setValueInt(Values.LINK_PING_INTERVAL.getAddress(), linkPingInterval.get().intValue());
        }
        if (linkActivityTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress(), linkActivityTimeout.get().intValue());
        }
        if (handoverCondition.isPresent()) {
            storeBuilder.setValue(Values.HANDOVER_CONDITION.getAddress(), handoverCondition.get().toString());
        }
        if (handoverHoldTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.HANDOVER_HOLD_TIMEOUT.getAddress(), handoverHoldTimeout.get().intValue());
        }
        if (recoveryMode.isPresent()) {
            // Saved as the mode's toString and read back with
            // AnfeIpcxHotStandbyMasterRecoveryMode.fromString, so those two must keep producing
            // and accepting the same text.
            storeBuilder.setValue(Values.RECOVERY_MODE.getAddress(), recoveryMode.get().toString());
        }
        if (recoveryCondition.isPresent()) {
            storeBuilder.setValue(Values.RECOVERY_CONDITION.getAddress(), recoveryCondition.get().toString());
        }
        if (recoveryHoldTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.RECOVERY_HOLD_TIMEOUT.getAddress(), recoveryHoldTimeout.get().intValue());
        }
        if (recoveryTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.RECOVERY_TIMEOUT.getAddress(), recoveryTimeout.get().intValue());
        }
        if (replicationOptions.isPresent()) {
            // Goes under the separate Stores address through setStore rather than as a value, and
            // is read back as a whole by AnfeIpcxReplicationOptions.restore.
            storeBuilder.setStore(Stores.REPLICATION_OPTIONS.getAddress(), replicationOptions.get().store());
        }
        if (disabledHere.isPresent()) {
            storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(), disabledHere.get());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's current values; setting fields on it and calling
     * build leaves this instance unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache into a local once, so the method returns one consistent value even if
        // another thread writes hash in the meantime.
        int result = hash;
        // Zero marks the cache as empty, so an instance whose fields happen to fold to 0
        // recomputes on every call; the result is still correct, it just is not cached.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard multiply-by-31 fold in field order. With only two fields hashing to a and
            // b, the result would be 31 * (31 * 1 + a) + b; for a = 2 and b = 5 that is 31 * 33 +
            // 5 = 1028. Reordering the lines changes every hash value but not which objects are
            // equal.
            result = prime * result + activeInMaintenanceMode.hashCode();
            result = prime * result + activeCondition.hashCode();
            result = prime * result + ipcClientId.hashCode();
            result = prime * result + minLinkRetryTimeout.hashCode();
            result = prime * result + maxLinkRetryTimeout.hashCode();
            result = prime * result + linkPingInterval.hashCode();
            result = prime * result + linkActivityTimeout.hashCode();
            result = prime * result + handoverCondition.hashCode();
            result = prime * result + handoverHoldTimeout.hashCode();
            result = prime * result + recoveryMode.hashCode();
            result = prime * result + recoveryCondition.hashCode();
            result = prime * result + recoveryHoldTimeout.hashCode();
            result = prime * result + recoveryTimeout.hashCode();
            result = prime * result + replicationOptions.hashCode();
            result = prime * result + disabledHere.hashCode();
            // Written only after the full fold, so any reader sees either 0 or the finished value,
            // never a partial one.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(obj instanceof AnfeIpcxHotStandbyMasterOptions)) {
            return false;
        }
        final AnfeIpcxHotStandbyMasterOptions other = (AnfeIpcxHotStandbyMasterOptions) obj;
        // Shortcut that relies on equal fields giving equal hashes: if both caches are already
        // filled and differ, the objects cannot be equal. If either cache is still 0, the check is
        // skipped and every field is compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Fields are compared one by one in the same order as hashCode, and the first mismatch
        // returns false; each comparison delegates to PbOptional.equals.
        if (!activeInMaintenanceMode.equals(other.activeInMaintenanceMode)) {
            return false;
        }
        if (!activeCondition.equals(other.activeCondition)) {
            return false;
        }
        if (!ipcClientId.equals(other.ipcClientId)) {
            return false;
        }
        if (!minLinkRetryTimeout.equals(other.minLinkRetryTimeout)) {
            return false;
        }
        if (!maxLinkRetryTimeout.equals(other.maxLinkRetryTimeout)) {
            return false;
        }
        if (!linkPingInterval.equals(other.linkPingInterval)) {
            return false;
        }
        if (!linkActivityTimeout.equals(other.linkActivityTimeout)) {
            return false;
        }
        if (!handoverCondition.equals(other.handoverCondition)) {
            return false;
        }
        if (!handoverHoldTimeout.equals(other.handoverHoldTimeout)) {
            return false;
        }
        if (!recoveryMode.equals(other.recoveryMode)) {
            return false;
        }
        if (!recoveryCondition.equals(other.recoveryCondition)) {
            return false;
        }
        if (!recoveryHoldTimeout.equals(other.recoveryHoldTimeout)) {
            return false;
        }
        if (!recoveryTimeout.equals(other.recoveryTimeout)) {
            return false;
        }
        if (!replicationOptions.equals(other.replicationOptions)) {
            return false;
        }
        if (!disabledHere.equals(other.disabledHere)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Store keys of the fourteen scalar fields. The strings are the persisted names, so renaming
     * one makes stores written with the old key restore that field as empty.
     */
    private enum Values implements PbStoreField {
        ACTIVE_IN_MAINTENANCE_MODE("activeInMaintenanceMode"),
        ACTIVE_CONDITION("activeCondition"),
        IPC_CLIENT_ID("ipcClientId"),
        MIN_LINK_RETRY_TIMEOUT("minLinkRetryTimeout"),
        MAX_LINK_RETRY_TIMEOUT("maxLinkRetryTimeout"),
        LINK_PING_INTERVAL("linkPingInterval"),
        LINK_ACTIVITY_TIMEOUT("linkActivityTimeout"),
        HANDOVER_CONDITION("handoverCondition"),
        HANDOVER_HOLD_TIMEOUT("handoverHoldTimeout"),
        RECOVERY_MODE("recoveryMode"),
        RECOVERY_CONDITION("recoveryCondition"),
        RECOVERY_HOLD_TIMEOUT("recoveryHoldTimeout"),
        RECOVERY_TIMEOUT("recoveryTimeout"),
        DISABLED_HERE("disabledHere");

        private final PbStoreAddress address;

        /**
         * Each address is built once per constant when the enum initializes and then reused for
         * every store and restore call.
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
     * Key of the only nested field, kept apart from Values because it is written with setStore and
     * read with getStore rather than as a scalar value.
     */
    private enum Stores implements PbStoreField {
        REPLICATION_OPTIONS("replicationOptions");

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

    /**
     * Mutable companion that collects settings before building. Each setter returns the builder
     * for chaining, and build may be called any number of times, each call giving a new instance
     * from the settings as they are then.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * The private constructor calls PbArguments.checkNotNull, so a null source fails there.
         */
        public static Builder copyOf(final AnfeIpcxHotStandbyMasterOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each field from its address and sets it only when a present value comes back, so a
         * missing or unparsable entry leaves the field at its empty default instead of throwing
         * here. Only known addresses are read, so extra keys in the store have no effect.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Booleans come straight from getValueBool with no separate parsing step.
            final PbOptional<Boolean> activeInMaintenanceMode = store.getValueBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getAddress());
            if (activeInMaintenanceMode.isPresent()) {
                builder.setActiveInMaintenanceMode(activeInMaintenanceMode.get());
            }
            // The raw value from getValue goes straight into fromString; whenever fromString
            // returns an empty optional, for a missing key or a text it does not take, the field
            // stays empty.
            final PbOptional<CsObjectRecordName> activeCondition = CsObjectRecordName.fromString(store.getValue(Values.ACTIVE_CONDITION.getAddress()));
            if (activeCondition.isPresent()) {
                builder.setActiveCondition(activeCondition.get());
            }
            final PbOptional<CsObjectRecordName> ipcClientId = CsObjectRecordName.fromString(store.getValue(Values.IPC_CLIENT_ID.getAddress()));
            if (ipcClientId.isPresent()) {
                builder.setIpcClientId(ipcClientId.get());
            }
            // Same pattern for ints: the field is set only when PbIntPositive.fromInt returns a
            // present value, so a stored number it does not accept is dropped.
            final PbOptional<PbIntPositive> minLinkRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.MIN_LINK_RETRY_TIMEOUT.getAddress()));
            if (minLinkRetryTimeout.isPresent()) {
                builder.setMinLinkRetryTimeout(minLinkRetryTimeout.get());
            }
            final PbOptional<PbIntPositive> maxLinkRetryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.MAX_LINK_RETRY_TIMEOUT.getAddress()));
            if (maxLinkRetryTimeout.isPresent()) {
                // Passes the optional itself to the PbOptional overload; with the value known to
                // be present this has the same effect as passing get() to the other overload.
                builder.setMaxLinkRetryTimeout(maxLinkRetryTimeout);
            }
            final PbOptional<PbIntPositive> linkPingInterval = PbIntPositive.fromInt(store.getValueInt(Values.LINK_PING_INTERVAL.getAddress()));
            if (linkPingInterval.isPresent()) {
                builder.setLinkPingInterval(linkPingInterval.get());
            }
            final PbOptional<PbIntPositive> linkActivityTimeout = PbIntPositive.fromInt(store.getValueInt(Values.LINK_ACTIVITY_TIMEOUT.getAddress()));
            if (linkActivityTimeout.isPresent()) {
                builder.setLinkActivityTimeout(linkActivityTimeout.get());
            }
            final PbOptional<CsObjectRecordName> handoverCondition = CsObjectRecordName.fromString(store.getValue(Values.HANDOVER_CONDITION.getAddress()));
            if (handoverCondition.isPresent()) {
                builder.setHandoverCondition(handoverCondition.get());
            }
            final PbOptional<PbIntPositive> handoverHoldTimeout = PbIntPositive.fromInt(store.getValueInt(Values.HANDOVER_HOLD_TIMEOUT.getAddress()));
            if (handoverHoldTimeout.isPresent()) {
                builder.setHandoverHoldTimeout(handoverHoldTimeout.get());
            }
            // The mode is read back from the text that store() wrote with toString, so an unknown
            // text leaves recoveryMode empty whenever fromString returns empty.
            final PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> recoveryMode = AnfeIpcxHotStandbyMasterRecoveryMode.fromString(store.getValue(Values.RECOVERY_MODE.getAddress()));
            if (recoveryMode.isPresent()) {
                builder.setRecoveryMode(recoveryMode.get());
            }
            final PbOptional<CsObjectRecordName> recoveryCondition = CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CONDITION.getAddress()));
            if (recoveryCondition.isPresent()) {
                builder.setRecoveryCondition(recoveryCondition.get());
            }
            final PbOptional<PbIntPositive> recoveryHoldTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_HOLD_TIMEOUT.getAddress()));
            if (recoveryHoldTimeout.isPresent()) {
                builder.setRecoveryHoldTimeout(recoveryHoldTimeout.get());
            }
            final PbOptional<PbIntPositive> recoveryTimeout = PbIntPositive.fromInt(store.getValueInt(Values.RECOVERY_TIMEOUT.getAddress()));
            if (recoveryTimeout.isPresent()) {
                builder.setRecoveryTimeout(recoveryTimeout.get());
            }
            // A present sub-store is handed whole to AnfeIpcxReplicationOptions.restore, which
            // builds the nested options; an absent one leaves the field empty.
            final PbOptional<PbStore> replicationOptionsStore = store.getStore(Stores.REPLICATION_OPTIONS.getAddress());
            if (replicationOptionsStore.isPresent()) {
                builder.setReplicationOptions(AnfeIpcxReplicationOptions.restore(replicationOptionsStore.get()));
            }
            final PbOptional<Boolean> disabledHere = store.getValueBool(Values.DISABLED_HERE.getAddress());
            if (disabledHere.isPresent()) {
                builder.setDisabledHere(disabledHere.get());
            }

            return builder;
        }

        /**
         * Every field starts empty, so a fresh builder builds a configuration equal to the default
         * instance.
         */
        private PbOptional<Boolean> activeInMaintenanceMode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> activeCondition = PbOptional.empty();
        private PbOptional<CsObjectRecordName> ipcClientId = PbOptional.empty();
        private PbOptional<PbIntPositive> minLinkRetryTimeout = PbOptional.empty();
        private PbOptional<PbIntPositive> maxLinkRetryTimeout = PbOptional.empty();
        private PbOptional<PbIntPositive> linkPingInterval = PbOptional.empty();
        private PbOptional<PbIntPositive> linkActivityTimeout = PbOptional.empty();
        private PbOptional<CsObjectRecordName> handoverCondition = PbOptional.empty();
        private PbOptional<PbIntPositive> handoverHoldTimeout = PbOptional.empty();
        private PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> recoveryMode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> recoveryCondition = PbOptional.empty();
        private PbOptional<PbIntPositive> recoveryHoldTimeout = PbOptional.empty();
        private PbOptional<PbIntPositive> recoveryTimeout = PbOptional.empty();
        private PbOptional<AnfeIpcxReplicationOptions> replicationOptions = PbOptional.empty();
        private PbOptional<Boolean> disabledHere = PbOptional.empty();

        /**
         * Private, so builders come only from newInstance, copyOf or restore.
         */
        private Builder() {
        }

        /**
         * Copies references only; because the builder reassigns fields instead of modifying what
         * they hold, the source instance is never altered through this builder.
         */
        private Builder(final AnfeIpcxHotStandbyMasterOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.activeInMaintenanceMode = source.activeInMaintenanceMode;
            this.activeCondition = source.activeCondition;
            this.ipcClientId = source.ipcClientId;
            this.minLinkRetryTimeout = source.minLinkRetryTimeout;
            this.maxLinkRetryTimeout = source.maxLinkRetryTimeout;
            this.linkPingInterval = source.linkPingInterval;
            this.linkActivityTimeout = source.linkActivityTimeout;
            this.handoverCondition = source.handoverCondition;
            this.handoverHoldTimeout = source.handoverHoldTimeout;
            this.recoveryMode = source.recoveryMode;
            this.recoveryCondition = source.recoveryCondition;
            this.recoveryHoldTimeout = source.recoveryHoldTimeout;
            this.recoveryTimeout = source.recoveryTimeout;
            this.replicationOptions = source.replicationOptions;
            this.disabledHere = source.disabledHere;
        }

        public PbOptional<Boolean> getActiveInMaintenanceMode() {
            return activeInMaintenanceMode;
        }

        /**
         * The optional overload is the way to clear a field back to empty by passing
         * PbOptional.empty(); a null optional is refused by checkNotNull.
         */
        public Builder setActiveInMaintenanceMode(final PbOptional<Boolean> activeInMaintenanceMode) {
            PbArguments.checkNotNull(activeInMaintenanceMode, "activeInMaintenanceMode");
            this.activeInMaintenanceMode = activeInMaintenanceMode;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and delegates, so the null
         * check and the assignment live in one place.
         */
        public Builder setActiveInMaintenanceMode(final Boolean activeInMaintenanceMode) {
            return setActiveInMaintenanceMode(PbOptional.of(activeInMaintenanceMode));
        }

        public PbOptional<CsObjectRecordName> getActiveCondition() {
            return activeCondition;
        }

        public Builder setActiveCondition(final PbOptional<CsObjectRecordName> activeCondition) {
            PbArguments.checkNotNull(activeCondition, "activeCondition");
            this.activeCondition = activeCondition;
            return this;
        }

        public Builder setActiveCondition(final CsObjectRecordName activeCondition) {
            return setActiveCondition(PbOptional.of(activeCondition));
        }

        public PbOptional<CsObjectRecordName> getIpcClientId() {
            return ipcClientId;
        }

        public Builder setIpcClientId(final PbOptional<CsObjectRecordName> ipcClientId) {
            PbArguments.checkNotNull(ipcClientId, "ipcClientId");
            this.ipcClientId = ipcClientId;
            return this;
        }

        public Builder setIpcClientId(final CsObjectRecordName ipcClientId) {
            return setIpcClientId(PbOptional.of(ipcClientId));
        }

        public PbOptional<PbIntPositive> getMinLinkRetryTimeout() {
            return minLinkRetryTimeout;
        }

        /**
         * Each setter checks only its own argument; nothing in the builder compares this value
         * with maxLinkRetryTimeout or any other field.
         */
        public Builder setMinLinkRetryTimeout(final PbOptional<PbIntPositive> minLinkRetryTimeout) {
            PbArguments.checkNotNull(minLinkRetryTimeout, "minLinkRetryTimeout");
            this.minLinkRetryTimeout = minLinkRetryTimeout;
            return this;
        }

        public Builder setMinLinkRetryTimeout(final PbIntPositive minLinkRetryTimeout) {
            return setMinLinkRetryTimeout(PbOptional.of(minLinkRetryTimeout));
        }

        public PbOptional<PbIntPositive> getMaxLinkRetryTimeout() {
            return maxLinkRetryTimeout;
        }

        public Builder setMaxLinkRetryTimeout(final PbOptional<PbIntPositive> maxLinkRetryTimeout) {
            PbArguments.checkNotNull(maxLinkRetryTimeout, "maxLinkRetryTimeout");
            this.maxLinkRetryTimeout = maxLinkRetryTimeout;
            return this;
        }

        public Builder setMaxLinkRetryTimeout(final PbIntPositive maxLinkRetryTimeout) {
            return setMaxLinkRetryTimeout(PbOptional.of(maxLinkRetryTimeout));
        }

        public PbOptional<PbIntPositive> getLinkPingInterval() {
            return linkPingInterval;
        }

        public Builder setLinkPingInterval(final PbOptional<PbIntPositive> linkPingInterval) {
            PbArguments.checkNotNull(linkPingInterval, "linkPingInterval");
            this.linkPingInterval = linkPingInterval;
            return this;
        }

        public Builder setLinkPingInterval(final PbIntPositive linkPingInterval) {
            return setLinkPingInterval(PbOptional.of(linkPingInterval));
        }

        public PbOptional<PbIntPositive> getLinkActivityTimeout() {
            return linkActivityTimeout;
        }

        public Builder setLinkActivityTimeout(final PbOptional<PbIntPositive> linkActivityTimeout) {
            PbArguments.checkNotNull(linkActivityTimeout, "linkActivityTimeout");
            this.linkActivityTimeout = linkActivityTimeout;
            return this;
        }

        public Builder setLinkActivityTimeout(final PbIntPositive linkActivityTimeout) {
            return setLinkActivityTimeout(PbOptional.of(linkActivityTimeout));
        }

        public PbOptional<CsObjectRecordName> getHandoverCondition() {
            return handoverCondition;
        }

        public Builder setHandoverCondition(final PbOptional<CsObjectRecordName> handoverCondition) {
            PbArguments.checkNotNull(handoverCondition, "handoverCondition");
            this.handoverCondition = handoverCondition;
            return this;
        }

        public Builder setHandoverCondition(final CsObjectRecordName handoverCondition) {
            return setHandoverCondition(PbOptional.of(handoverCondition));
        }

        public PbOptional<PbIntPositive> getHandoverHoldTimeout() {
            return handoverHoldTimeout;
        }

        public Builder setHandoverHoldTimeout(final PbOptional<PbIntPositive> handoverHoldTimeout) {
            PbArguments.checkNotNull(handoverHoldTimeout, "handoverHoldTimeout");
            this.handoverHoldTimeout = handoverHoldTimeout;
            return this;
        }

        public Builder setHandoverHoldTimeout(final PbIntPositive handoverHoldTimeout) {
            return setHandoverHoldTimeout(PbOptional.of(handoverHoldTimeout));
        }

        public PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> getRecoveryMode() {
            return recoveryMode;
        }

        public Builder setRecoveryMode(final PbOptional<AnfeIpcxHotStandbyMasterRecoveryMode> recoveryMode) {
            PbArguments.checkNotNull(recoveryMode, "recoveryMode");
            this.recoveryMode = recoveryMode;
            return this;
        }

        public Builder setRecoveryMode(final AnfeIpcxHotStandbyMasterRecoveryMode recoveryMode) {
            return setRecoveryMode(PbOptional.of(recoveryMode));
        }

        public PbOptional<CsObjectRecordName> getRecoveryCondition() {
            return recoveryCondition;
        }

        public Builder setRecoveryCondition(final PbOptional<CsObjectRecordName> recoveryCondition) {
            PbArguments.checkNotNull(recoveryCondition, "recoveryCondition");
            this.recoveryCondition = recoveryCondition;
            return this;
        }

        public Builder setRecoveryCondition(final CsObjectRecordName recoveryCondition) {
            return setRecoveryCondition(PbOptional.of(recoveryCondition));
        }

        public PbOptional<PbIntPositive> getRecoveryHoldTimeout() {
            return recoveryHoldTimeout;
        }

        public Builder setRecoveryHoldTimeout(final PbOptional<PbIntPositive> recoveryHoldTimeout) {
            PbArguments.checkNotNull(recoveryHoldTimeout, "recoveryHoldTimeout");
            this.recoveryHoldTimeout = recoveryHoldTimeout;
            return this;
        }

        public Builder setRecoveryHoldTimeout(final PbIntPositive recoveryHoldTimeout) {
            return setRecoveryHoldTimeout(PbOptional.of(recoveryHoldTimeout));
        }

        public PbOptional<PbIntPositive> getRecoveryTimeout() {
            return recoveryTimeout;
        }

        public Builder setRecoveryTimeout(final PbOptional<PbIntPositive> recoveryTimeout) {
            PbArguments.checkNotNull(recoveryTimeout, "recoveryTimeout");
            this.recoveryTimeout = recoveryTimeout;
            return this;
        }

        public Builder setRecoveryTimeout(final PbIntPositive recoveryTimeout) {
            return setRecoveryTimeout(PbOptional.of(recoveryTimeout));
        }

        public PbOptional<AnfeIpcxReplicationOptions> getReplicationOptions() {
            return replicationOptions;
        }

        /**
         * Holds the nested options object as given; store() later asks it for its own store to
         * write under the Stores address.
         */
        public Builder setReplicationOptions(final PbOptional<AnfeIpcxReplicationOptions> replicationOptions) {
            PbArguments.checkNotNull(replicationOptions, "replicationOptions");
            this.replicationOptions = replicationOptions;
            return this;
        }

        public Builder setReplicationOptions(final AnfeIpcxReplicationOptions replicationOptions) {
            return setReplicationOptions(PbOptional.of(replicationOptions));
        }

        public PbOptional<Boolean> getDisabledHere() {
            return disabledHere;
        }

        public Builder setDisabledHere(final PbOptional<Boolean> disabledHere) {
            PbArguments.checkNotNull(disabledHere, "disabledHere");
            this.disabledHere = disabledHere;
            return this;
        }

        public Builder setDisabledHere(final Boolean disabledHere) {
            return setDisabledHere(PbOptional.of(disabledHere));
        }

        /**
         * Takes a snapshot of the current settings; the builder stays usable afterwards, and
         * further changes do not reach instances already built.
         */
        public AnfeIpcxHotStandbyMasterOptions build() {
            return new AnfeIpcxHotStandbyMasterOptions(this);
        }

        /**
         * Saves the current settings without keeping an instance; each call builds a new one
         * first.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hash of the current settings, recomputed on every call because each build is a new
            // instance with an empty cache. It changes whenever a setter is called, so a builder
            // used as a hash key must not be modified while it is stored.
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
            final Builder other = (Builder) obj;
            // Two builders are equal when they would build equal instances, no matter how they
            // were filled, for example one from restore and one from setters with the same values.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the store text of the instance the builder would build now, that is, only the
            // fields set so far.
            return build().toString();
        }
    }
}
