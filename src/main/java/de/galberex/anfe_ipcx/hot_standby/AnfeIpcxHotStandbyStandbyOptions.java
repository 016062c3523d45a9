/*
 * Holds six optional standby settings in final fields and converts them to and from a PbStore. A
 * Builder collects the values, and build() copies its six PbOptional references into a new
 * instance. store() writes only the present fields under the fixed keys of the Values and Stores
 * enums, and Builder.restore reads the same keys back, so a store/restore round trip leaves absent
 * fields empty. The nested replication options go into a sub-store and come back through
 * AnfeIpcxReplicationOptions.restore. Equality, hashing and the text form all depend on the field
 * values, and the Builder's versions of these build a fresh instance on each call.
 */
package de.galberex.anfe_ipcx.hot_standby;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxHotStandbyStandbyOptions {
    /**
     * Built from an empty builder, so every field of the shared default is PbOptional.empty() and
     * store() on it yields a store with no entries.
     */
    private final static AnfeIpcxHotStandbyStandbyOptions DEFAULT_INSTANCE = new AnfeIpcxHotStandbyStandbyOptions(Builder.newInstance());

    /**
     * Keys for the scalar entries of the store. The strings are the stored field names, so
     * renaming one changes the stored format, and restore would no longer find values written
     * under the old name.
     */
    private static enum Values implements PbStoreField {
        ACTIVE_IN_MAINTENANCE_MODE("activeInMaintenanceMode"),
        ACTIVE_CONDITION("activeCondition"),
        INITIAL_STANDBY_TIMEOUT("initialStandbyTimeout"),
        RECOVERY_CONDITION("recoveryCondition"),
        DISABLED_HERE("disabledHere");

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
     * Keys for entries that hold a nested PbStore rather than a scalar, read and written with
     * getStore and setStore.
     */
    private static enum Stores implements PbStoreField {
        REPLICATION_OPTIONS("replicationOptions");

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

    public static AnfeIpcxHotStandbyStandbyOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same result as Builder.restore(store).build(). Keys missing from the store leave the
     * matching field empty.
     */
    public static AnfeIpcxHotStandbyStandbyOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each field is a PbOptional that is never null, because the builder starts every field at
     * PbOptional.empty() and its setters reject a null optional.
     */
    private final PbOptional<Boolean> activeInMaintenanceMode;
    private final PbOptional<CsObjectRecordName> activeCondition;
    private final PbOptional<PbIntPositive> initialStandbyTimeout;
    private final PbOptional<CsObjectRecordName> recoveryCondition;
    private final PbOptional<Boolean> disabledHere;
    private final PbOptional<AnfeIpcxReplicationOptions> replicationOptions;

    /**
     * Lazily cached hash code. The value 0 means "not yet computed", so an instance whose hash
     * really comes out as 0 recomputes it on every call.
     */
    private int hash;

    /**
     * Copies the builder's current references. Later changes to the builder replace the builder's
     * own fields and do not affect an instance that has already been built.
     */
    public AnfeIpcxHotStandbyStandbyOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        activeInMaintenanceMode = builder.activeInMaintenanceMode;
        activeCondition = builder.activeCondition;
        initialStandbyTimeout = builder.initialStandbyTimeout;
        recoveryCondition = builder.recoveryCondition;
        disabledHere = builder.disabledHere;
        replicationOptions = builder.replicationOptions;
    }

    public PbOptional<Boolean> getActiveInMaintenanceMode() {
        return activeInMaintenanceMode;
    }

    public PbOptional<CsObjectRecordName> getActiveCondition() {
        return activeCondition;
    }

    public PbOptional<PbIntPositive> getInitialStandbyTimeout() {
        return initialStandbyTimeout;
    }

    public PbOptional<CsObjectRecordName> getRecoveryCondition() {
        return recoveryCondition;
    }

    public PbOptional<Boolean> getDisabledHere() {
        return disabledHere;
    }

    public PbOptional<AnfeIpcxReplicationOptions> getReplicationOptions() {
        return replicationOptions;
    }

    /**
     * Each present field becomes one entry, and an absent field writes nothing. For example, if
     * only disabledHere is set to true, the result holds the single boolean entry "disabledHere".
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();


        if (activeInMaintenanceMode.isPresent()) {
            storeBuilder.setValueBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getAddress(), activeInMaintenanceMode.get());
        }

        // The record name is stored in its toString() form, which Builder.restore parses back with
        // CsObjectRecordName.fromString.
        if (activeCondition.isPresent()) {
            storeBuilder.setValue(Values.ACTIVE_CONDITION.getAddress(), activeCondition.get().toString());
        }

        // The positive wrapper is written as a plain int, and restore wraps it again with
        // PbIntPositive.fromInt.
        if (initialStandbyTimeout.isPresent()) {
            storeBuilder.setValueInt(Values.INITIAL_STANDBY_TIMEOUT.getAddress(), initialStandbyTimeout.get().intValue());
        }

        if (recoveryCondition.isPresent()) {
            storeBuilder.setValue(Values.RECOVERY_CONDITION.getAddress(), recoveryCondition.get().toString());
        }

        if (disabledHere.isPresent()) {
            storeBuilder.setValueBool(Values.DISABLED_HERE.getAddress(), disabledHere.get());
        }

        // The nested options are written as a whole sub-store under "replicationOptions" and not
        // flattened into this store.
        if (replicationOptions.isPresent()) {
            storeBuilder.setStore(Stores.REPLICATION_OPTIONS.getAddress(), replicationOptions.get().store());
        }


        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values, so a caller can change some fields
     * and build a new instance without altering this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Mixes the six field hashes in declaration order using the usual multiply-by-31 scheme.
        // The result is stored in hash so that later calls and equals() can reuse it.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + activeInMaintenanceMode.hashCode();
            result = prime * result + activeCondition.hashCode();
            result = prime * result + initialStandbyTimeout.hashCode();
            result = prime * result + recoveryCondition.hashCode();
            result = prime * result + disabledHere.hashCode();
            result = prime * result + replicationOptions.hashCode();

            hash = result;
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxHotStandbyStandbyOptions)) {
            return false;
        }

        AnfeIpcxHotStandbyStandbyOptions other = (AnfeIpcxHotStandbyStandbyOptions) obj;

        // A shortcut that applies only when both hashes were already computed. Differing cached
        // hashes prove inequality, while matching hashes still fall through to the field-by-field
        // check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!activeInMaintenanceMode.equals(other.activeInMaintenanceMode)) {
            return false;
        }

        if (!activeCondition.equals(other.activeCondition)) {
            return false;
        }

        if (!initialStandbyTimeout.equals(other.initialStandbyTimeout)) {
            return false;
        }

        if (!recoveryCondition.equals(other.recoveryCondition)) {
            return false;
        }

        if (!disabledHere.equals(other.disabledHere)) {
            return false;
        }

        if (!replicationOptions.equals(other.replicationOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Shows the store form, so the text lists only the present fields under their store keys.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * A mutable collector of the same six fields. Every setter returns the builder so that calls
     * can be chained before build().
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxHotStandbyStandbyOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key with the matching typed getter and sets the field only when a value comes
         * back. Any key that is missing, or that fails to convert, leaves its field at
         * PbOptional.empty().
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbOptional<Boolean> activeInMaintenanceMode;
            PbOptional<de.galberex.xzwo.cs.object.CsObjectRecordName> activeCondition;
            PbOptional<PbIntPositive> initialStandbyTimeout;
            PbOptional<de.galberex.xzwo.cs.object.CsObjectRecordName> recoveryCondition;
            PbOptional<Boolean> disabledHere;
            PbOptional<PbStore> replicationOptions;

            activeInMaintenanceMode = store.getValueBool(Values.ACTIVE_IN_MAINTENANCE_MODE.getAddress());
            if (activeInMaintenanceMode.isPresent()) {
                builder.setActiveInMaintenanceMode(activeInMaintenanceMode.get());
            }

            // fromString takes the optional string from the store and returns an optional name, so
            // a missing entry yields an empty result and the field is not set.
            activeCondition = CsObjectRecordName.fromString(store.getValue(Values.ACTIVE_CONDITION.getAddress()));
            if (activeCondition.isPresent()) {
                builder.setActiveCondition(activeCondition.get());
            }

            // The stored int is turned into a PbIntPositive through fromInt. When that returns
            // empty, the timeout stays unset.
            initialStandbyTimeout = PbIntPositive.fromInt(store.getValueInt(Values.INITIAL_STANDBY_TIMEOUT.getAddress()));
            if (initialStandbyTimeout.isPresent()) {
                builder.setInitialStandbyTimeout(initialStandbyTimeout.get());
            }

            recoveryCondition = CsObjectRecordName.fromString(store.getValue(Values.RECOVERY_CONDITION.getAddress()));
            if (recoveryCondition.isPresent()) {
                builder.setRecoveryCondition(recoveryCondition.get());
            }

            disabledHere = store.getValueBool(Values.DISABLED_HERE.getAddress());
            if (disabledHere.isPresent()) {
                builder.setDisabledHere(disabledHere.get());
            }

            // The sub-store is handed to AnfeIpcxReplicationOptions.restore, which applies the
            // same present-only rule to its own keys.
            replicationOptions = store.getStore(Stores.REPLICATION_OPTIONS.getAddress());
            if (replicationOptions.isPresent()) {
                builder.setReplicationOptions(AnfeIpcxReplicationOptions.restore(replicationOptions.get()));
            }

            return builder;
        }

        /**
         * Starting every field as empty lets a fresh builder build the same values as
         * getDefaultInstance().
         */
        private PbOptional<Boolean> activeInMaintenanceMode = PbOptional.empty();
        private PbOptional<CsObjectRecordName> activeCondition = PbOptional.empty();
        private PbOptional<PbIntPositive> initialStandbyTimeout = PbOptional.empty();
        private PbOptional<CsObjectRecordName> recoveryCondition = PbOptional.empty();
        private PbOptional<Boolean> disabledHere = PbOptional.empty();
        private PbOptional<AnfeIpcxReplicationOptions> replicationOptions = PbOptional.empty();

        private Builder() {
        }

        /**
         * Takes over the source's PbOptional references directly. Because the source's fields are
         * final, setters on this builder only replace the builder's copies.
         */
        private Builder(AnfeIpcxHotStandbyStandbyOptions source) {
            PbArguments.checkNotNull(source, "source");

            activeInMaintenanceMode = source.activeInMaintenanceMode;
            activeCondition = source.activeCondition;
            initialStandbyTimeout = source.initialStandbyTimeout;
            recoveryCondition = source.recoveryCondition;
            disabledHere = source.disabledHere;
            replicationOptions = source.replicationOptions;
        }

        public PbOptional<Boolean> getActiveInMaintenanceMode() {
            return activeInMaintenanceMode;
        }

        public Builder setActiveInMaintenanceMode(PbOptional<Boolean> activeInMaintenanceMode) {
            PbArguments.checkNotNull(activeInMaintenanceMode, "activeInMaintenanceMode");

            this.activeInMaintenanceMode = activeInMaintenanceMode;
            return this;
        }

        /**
         * A convenience form that wraps the plain value with PbOptional.of. To clear the field,
         * pass PbOptional.empty() to the other overload instead.
         */
        public Builder setActiveInMaintenanceMode(Boolean activeInMaintenanceMode) {
            return setActiveInMaintenanceMode(PbOptional.of(activeInMaintenanceMode));
        }

        public PbOptional<CsObjectRecordName> getActiveCondition() {
            return activeCondition;
        }

        public Builder setActiveCondition(PbOptional<CsObjectRecordName> activeCondition) {
            PbArguments.checkNotNull(activeCondition, "activeCondition");

            this.activeCondition = activeCondition;
            return this;
        }

        public Builder setActiveCondition(CsObjectRecordName activeCondition) {
            return setActiveCondition(PbOptional.of(activeCondition));
        }

        public PbOptional<PbIntPositive> getInitialStandbyTimeout() {
            return initialStandbyTimeout;
        }

        public Builder setInitialStandbyTimeout(PbOptional<PbIntPositive> initialStandbyTimeout) {
            PbArguments.checkNotNull(initialStandbyTimeout, "initialStandbyTimeout");

            this.initialStandbyTimeout = initialStandbyTimeout;
            return this;
        }

        public Builder setInitialStandbyTimeout(PbIntPositive initialStandbyTimeout) {
            return setInitialStandbyTimeout(PbOptional.of(initialStandbyTimeout));
        }

        public PbOptional<CsObjectRecordName> getRecoveryCondition() {
            return recoveryCondition;
        }

        public Builder setRecoveryCondition(PbOptional<CsObjectRecordName> recoveryCondition) {
            PbArguments.checkNotNull(recoveryCondition, "recoveryCondition");

            this.recoveryCondition = recoveryCondition;
            return this;
        }

        public Builder setRecoveryCondition(CsObjectRecordName recoveryCondition) {
            return setRecoveryCondition(PbOptional.of(recoveryCondition));
        }

        public PbOptional<Boolean> getDisabledHere() {
            return disabledHere;
        }

        public Builder setDisabledHere(PbOptional<Boolean> disabledHere) {
            PbArguments.checkNotNull(disabledHere, "disabledHere");

            this.disabledHere = disabledHere;
            return this;
        }

        public Builder setDisabledHere(Boolean disabledHere) {
            return setDisabledHere(PbOptional.of(disabledHere));
        }

        public PbOptional<AnfeIpcxReplicationOptions> getReplicationOptions() {
            return replicationOptions;
        }

        public Builder setReplicationOptions(PbOptional<AnfeIpcxReplicationOptions> replicationOptions) {
            PbArguments.checkNotNull(replicationOptions, "replicationOptions");

            this.replicationOptions = replicationOptions;
            return this;
        }

        public Builder setReplicationOptions(AnfeIpcxReplicationOptions replicationOptions) {
            return setReplicationOptions(PbOptional.of(replicationOptions));
        }

        /**
         * Each call creates a new instance from the current fields, so repeated calls return
         * distinct but equal objects.
         */
        public AnfeIpcxHotStandbyStandbyOptions build() {
            return new AnfeIpcxHotStandbyStandbyOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway instance on every call, so the hash is never cached. It changes
         * whenever a setter changes a field.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof AnfeIpcxHotStandbyStandbyOptions.Builder)) {
                return false;
            }

            AnfeIpcxHotStandbyStandbyOptions.Builder other = (AnfeIpcxHotStandbyStandbyOptions.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
