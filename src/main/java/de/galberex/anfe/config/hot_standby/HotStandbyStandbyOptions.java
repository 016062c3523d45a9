/*
 * Immutable value holding the standby-side options of a hot-standby link, with conversion to and
 * from a PbStore key/value tree. A Builder collects field values from its setters, from a copy of
 * an existing instance, or from Builder.restore. build() passes them to the private constructor,
 * and store() writes them back out. Store entries that restore does not recognise are kept in
 * unknownOptions and merged into every store() result, so they survive a restore/store round trip.
 * Defaults for the two PbDefaultable fields come from AnStandbyStandbyOptions, and
 * toAnStandbySlaveOptions hands most fields on to that class's builder.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandbyOptions;

/**
 * Immutable options for the standby part of a hot-standby link. Instances are
 * created using the {@link Builder} class or restored from their
 * {@link #store(boolean) store representation}.
 *
 * @see Builder
 */
public final class HotStandbyStandbyOptions {

    /**
     * @return the shared default instance of this class, equal to an instance
     * built from a new {@link Builder}.
     */
    public static HotStandbyStandbyOptions getDefaultInstance() {
        // DEFAULT_INSTANCE is declared at the end of the class body, but callers only read it
        // after class initialisation has finished, so the reference is already set.
        return DEFAULT_INSTANCE;
    }

    public static HotStandbyStandbyOptions restore(final PbStore store) {
        // Known fields missing from the store keep their builder defaults, and every other entry
        // ends up in getUnknownOptions() of the result.
        return Builder.restore(store).build();
    }

    public static PbStore restoreUnknownOptions(final PbStore store) {
        // Applies the same filtering as Builder.restore, so the result equals
        // restore(store).getUnknownOptions() without parsing any known field.
        PbArguments.checkNotNull(store, "store");

        final PbStore.Builder unknownOptionsBuilder
                = store.newBuilder();

        // Removes every known value address, which covers all six entries of Values.
        for (final PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }

        // Nested stores are removed separately with delStore; Stores currently holds only the
        // replication address.
        for (final PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }

        return unknownOptionsBuilder.build();
    }

    public static boolean getMaintenanceActiveDefault() {
        // Delegates so that the default used by store(true) is the same one
        // AnStandbyStandbyOptions applies to the unresolved PbDefaultable handed over in
        // toAnStandbySlaveOptions.
        return AnStandbyStandbyOptions.getMaintenanceActiveDefault();
    }

    public static PbOptional<PbIntPositive> getLinkInitialStandbyTimeoutDefault() {
        // An empty result here means no initial standby timeout by default; store(true) would then
        // write -1 for it.
        return AnStandbyStandbyOptions.getLinkInitialStandbyTimeoutDefault();
    }

    /**
     * Optional name of the xzwo object record.
     */
    private final PbOptional<CsObjectRecordName> xzwoName;

    /**
     * Whether the standby endpoint is in maintenance.
     *
     * @see #getMaintenanceActiveDefault()
     */
    private final PbDefaultable<Boolean> maintenanceActive;

    /**
     * Optional name of the condition of the standby endpoint.
     */
    private final PbOptional<CsObjectRecordName> conditionName;

    /**
     * Initial standby timeout of the link. An explicitly empty value is
     * stored as {@code -1}.
     *
     * @see #getLinkInitialStandbyTimeoutDefault()
     */
    private final PbDefaultable<PbOptional<PbIntPositive>> linkInitialStandbyTimeout;

    /**
     * Optional name of the recovery condition of the standby endpoint.
     */
    private final PbOptional<CsObjectRecordName> recoveryConditionName;

    /**
     * Whether this entity is disabled here.
     */
    private final boolean disabledHere;

    /**
     * Replication options of the standby entity.
     */
    private final ReplicationOptions replication;

    /**
     * Store entries not recognized as known options; merged back when
     * storing.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily computed hashCode cache, where 0 means not yet computed. A real hash of 0 is
     * recomputed on every call. Threads racing on it all compute and write the same value because
     * the other fields are final.
     */
    private int hash;

    /**
     * Copies the builder's references. Later setter calls on the builder replace the builder's own
     * fields and leave this instance unchanged.
     */
    private HotStandbyStandbyOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.xzwoName = builder.xzwoName;
        this.maintenanceActive = builder.maintenanceActive;
        this.conditionName = builder.conditionName;
        this.linkInitialStandbyTimeout = builder.linkInitialStandbyTimeout;
        this.recoveryConditionName = builder.recoveryConditionName;
        this.disabledHere = builder.disabledHere;
        this.replication = builder.replication;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoName() {
        return xzwoName;
    }

    public PbDefaultable<Boolean> getMaintenanceActive() {
        return maintenanceActive;
    }

    public PbOptional<CsObjectRecordName> getConditionName() {
        return conditionName;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getLinkInitialStandbyTimeout() {
        return linkInitialStandbyTimeout;
    }

    public PbOptional<CsObjectRecordName> getRecoveryConditionName() {
        return recoveryConditionName;
    }

    public boolean isDisabledHere() {
        return disabledHere;
    }

    public ReplicationOptions getReplication() {
        return replication;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * The optional names are written only when present. maintenanceActive and
     * linkInitialStandbyTimeout are written when explicitly set or when includeDefaults is true.
     * disabledHere and replication are always written. For example, the default instance with
     * includeDefaults false yields only disabledHere=false and the replication substore.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder
                = PbStore.Builder.newInstance();

        // Values.XZWO_NAME.
        if (xzwoName.isPresent()) {
            storeBuilder.setValue(
                    Values.XZWO_NAME.getAddress(),
                    xzwoName.get()
            );
        }

        // Values.MAINTENANCE_ACTIVE.
        if (!maintenanceActive.isDefault() || includeDefaults) {
            // orDefault yields the explicit value, or the AnStandby default when includeDefaults
            // forced this branch.
            storeBuilder.setValueBool(
                    Values.MAINTENANCE_ACTIVE.getAddress(),
                    maintenanceActive.orDefault(
                            getMaintenanceActiveDefault()
                    )
            );
        }

        // Values.CONDITION_NAME.
        if (conditionName.isPresent()) {
            storeBuilder.setValue(
                    Values.CONDITION_NAME.getAddress(),
                    conditionName.get()
            );
        }

        // Values.LINK_INITIAL_STANDBY_TIMEOUT.
        if (!linkInitialStandbyTimeout.isDefault() || includeDefaults) {
            // Example: an explicit 30 is stored as 30. An explicit empty optional, or an empty
            // default under includeDefaults, is stored as -1.
            final PbOptional<PbIntPositive> initialStandbyTimeout
                    = linkInitialStandbyTimeout.orDefault(
                            getLinkInitialStandbyTimeoutDefault()
                    );

            if (initialStandbyTimeout.isPresent()) {
                storeBuilder.setValueInt(
                        Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(),
                        initialStandbyTimeout.get().intValue()
                );
            } else {
                // -1 marks "explicitly no timeout". Restore turns it back into an explicit empty
                // optional when PbIntPositive.fromInt gives no value, which keeps it distinct from
                // "not set".
                storeBuilder.setValueInt(
                        Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress(),
                        -1
                );
            }
        }

        // Values.RECOVERY_CONDITION_NAME.
        if (recoveryConditionName.isPresent()) {
            storeBuilder.setValue(
                    Values.RECOVERY_CONDITION_NAME.getAddress(),
                    recoveryConditionName.get()
            );
        }

        // Values.DISABLED_HERE.
        storeBuilder.setValueBool(
                Values.DISABLED_HERE.getAddress(),
                disabledHere
        );

        // Stores.REPLICATION.
        storeBuilder.setStore(
                Stores.REPLICATION.getAddress(),
                replication.store()
        );

        // Unknown options.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Maps the standby fields onto an AnStandbyStandbyOptions builder. The two defaultables are
     * passed unresolved, so that class applies its own defaults. xzwoName, disabledHere and
     * replication are not passed on, and the link identifier comes from the caller.
     */
    public AnStandbyStandbyOptions toAnStandbySlaveOptions(
            final PbOptional<PbIdentifier> linkIdentifier
    ) {
        return AnStandbyStandbyOptions.Builder.newInstance()
                .setMaintenanceActive(maintenanceActive)
                .setCsConditionName(conditionName)
                .setLinkIdentifier(linkIdentifier)
                .setLinkInitialStandbyTimeout(linkInitialStandbyTimeout)
                .setRecoveryCsConditionName(recoveryConditionName)
                .setUnknownOptions(unknownOptions)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines all eight fields in declaration order with multiplier 31, the same fields
        // equals compares, so equal instances get equal hashes.
        int result = hash;

        if (0 == result) {
            final int prime = 31;

            result = 1;

            result = prime * result + xzwoName.hashCode();
            result = prime * result + maintenanceActive.hashCode();
            result = prime * result + conditionName.hashCode();

            result = prime * result + linkInitialStandbyTimeout.hashCode();

            result = prime * result + recoveryConditionName.hashCode();

            result = prime * result + Booleans.hashCode(disabledHere);

            result = prime * result + replication.hashCode();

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

        if (!(obj instanceof HotStandbyStandbyOptions)) {
            return false;
        }

        final HotStandbyStandbyOptions other = (HotStandbyStandbyOptions) obj;

        // Shortcut: if both hashes are already cached and differ, the objects cannot be equal. The
        // check is skipped while either hash is still 0, meaning not computed.
        if (0 != hash && 0 != other.hash && hash != other.hash) {
            return false;
        }

        if (!xzwoName.equals(other.xzwoName)) {
            return false;
        }

        if (!maintenanceActive.equals(other.maintenanceActive)) {
            return false;
        }

        if (!conditionName.equals(other.conditionName)) {
            return false;
        }

        if (!linkInitialStandbyTimeout.equals(other.linkInitialStandbyTimeout)) {
            return false;
        }

        if (!recoveryConditionName.equals(other.recoveryConditionName)) {
            return false;
        }

        if (disabledHere != other.disabledHere) {
            return false;
        }

        if (!replication.equals(other.replication)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so defaulted fields are omitted from the text while unknown options
        // appear.
        return store(false).toString();
    }

    /**
     * Builder class for {@link HotStandbyStandbyOptions}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final HotStandbyStandbyOptions source
        ) {
            return new Builder(source);
        }

        /**
         * Each known field replaces the builder default only when the store holds a value for it.
         * The unknown options are the store with every known address removed.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Values.XZWO_NAME.
            final PbOptional<CsObjectRecordName> xzwoName
                    = CsObjectRecordName.fromString(
                            store.getValue(Values.XZWO_NAME.getAddress())
                    );

            // Only a present name replaces the builder's empty default.
            if (xzwoName.isPresent()) {
                builder.setXzwoName(xzwoName);
            }

            // Values.MAINTENANCE_ACTIVE.
            final PbOptional<Boolean> maintenanceActive
                    = store.getValueBool(Values.MAINTENANCE_ACTIVE.getAddress());

            // Setting the value marks it as explicit, so a later store(false) writes it back even
            // if it equals the default.
            if (maintenanceActive.isPresent()) {
                builder.setMaintenanceActive(maintenanceActive.get());
            }

            // Values.CONDITION_NAME.
            final PbOptional<CsObjectRecordName> conditionName
                    = CsObjectRecordName.fromString(
                            store.getValue(Values.CONDITION_NAME.getAddress())
                    );

            if (conditionName.isPresent()) {
                builder.setConditionName(conditionName);
            }

            // Values.LINK_INITIAL_STANDBY_TIMEOUT.
            final PbOptional<Integer> linkInitialStandbyTimeoutInt
                    = store.getValueInt(
                            Values.LINK_INITIAL_STANDBY_TIMEOUT.getAddress()
                    );

            // A missing key leaves the timeout at "not set". A present key always makes it
            // explicit. Example: a stored 30 becomes an explicit 30, and a stored -1 becomes an
            // explicit empty value, which store writes back as -1.
            if (linkInitialStandbyTimeoutInt.isPresent()) {
                final PbOptional<PbIntPositive> linkInitialStandbyTimeout
                        = PbIntPositive.fromInt(linkInitialStandbyTimeoutInt);

                if (linkInitialStandbyTimeout.isPresent()) {
                    builder.setLinkInitialStandbyTimeout(
                            linkInitialStandbyTimeout
                    );
                } else {
                    builder.setLinkInitialStandbyTimeout(PbOptional.empty());
                }
            }

            // Values.RECOVERY_CONDITION_NAME.
            final PbOptional<CsObjectRecordName> recoveryConditionName
                    = CsObjectRecordName.fromString(
                            store.getValue(
                                    Values.RECOVERY_CONDITION_NAME.getAddress()
                            )
                    );

            if (recoveryConditionName.isPresent()) {
                builder.setRecoveryConditionName(recoveryConditionName);
            }

            // Values.DISABLED_HERE.
            final PbOptional<Boolean> disabledHere
                    = store.getValueBool(Values.DISABLED_HERE.getAddress());

            // When the key is missing, disabledHere keeps the builder's false.
            if (disabledHere.isPresent()) {
                builder.setDisabledHere(disabledHere.get());
            }

            // Stores.REPLICATION.
            final PbOptional<PbStore> replicationStore
                    = store.getStore(Stores.REPLICATION.getAddress());

            // A nested replication store is parsed by ReplicationOptions.restore. Without one, the
            // default ReplicationOptions instance set in the constructor remains.
            if (replicationStore.isPresent()) {
                builder.setReplication(
                        ReplicationOptions.restore(replicationStore.get())
                );
            }

            // Built from a copy of the input store, so deleting known addresses did not alter the
            // caller's store object.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoName;

        private PbDefaultable<Boolean> maintenanceActive;

        private PbOptional<CsObjectRecordName> conditionName;

        private PbDefaultable<PbOptional<PbIntPositive>> linkInitialStandbyTimeout;

        private PbOptional<CsObjectRecordName> recoveryConditionName;

        /**
         * Has no explicit initialiser, so a new builder starts with false.
         */
        private boolean disabledHere;

        private ReplicationOptions replication;

        private PbStore unknownOptions;

        /**
         * The empty optionals, unset defaultables, default replication and empty unknown store
         * built here are exactly what DEFAULT_INSTANCE holds.
         */
        private Builder() {
            xzwoName = PbOptional.empty();
            maintenanceActive = PbDefaultable.getDefault();
            conditionName = PbOptional.empty();
            linkInitialStandbyTimeout = PbDefaultable.getDefault();
            recoveryConditionName = PbOptional.empty();
            replication = ReplicationOptions.getDefaultInstance();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's field references. The instance is immutable, so later setter calls
         * only replace references in this builder.
         */
        private Builder(final HotStandbyStandbyOptions source) {
            PbArguments.checkNotNull(source, "source");

            xzwoName = source.xzwoName;
            maintenanceActive = source.maintenanceActive;
            conditionName = source.conditionName;
            linkInitialStandbyTimeout = source.linkInitialStandbyTimeout;
            recoveryConditionName = source.recoveryConditionName;
            disabledHere = source.disabledHere;
            replication = source.replication;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoName() {
            return xzwoName;
        }

        public Builder setXzwoName(
                final PbOptional<CsObjectRecordName> xzwoName
        ) {
            PbArguments.checkNotNull(xzwoName, "xzwoName");

            this.xzwoName = xzwoName;

            return this;
        }

        public Builder setXzwoName(
                final CsObjectRecordName xzwoName
        ) {
            // Wraps the name as present. Clearing it requires the PbOptional overload with an
            // empty optional.
            return setXzwoName(PbOptional.of(xzwoName));
        }

        public Builder setXzwoName(final String xzwoName) {
            // Converts the text with CsObjectRecordName.newInstance before wrapping, so conversion
            // rules live in that class.
            return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
        }

        public PbDefaultable<Boolean> getMaintenanceActive() {
            return maintenanceActive;
        }

        public Builder setMaintenanceActive(
                final PbDefaultable<Boolean> maintenanceActive
        ) {
            PbArguments.checkNotNull(maintenanceActive, "maintenanceActive");

            this.maintenanceActive = maintenanceActive;

            return this;
        }

        public Builder setMaintenanceActive(
                final Boolean maintenanceActive
        ) {
            // Wraps the value as explicitly set, so store(false) writes it even when it matches
            // getMaintenanceActiveDefault(). To return to "not set", pass
            // PbDefaultable.getDefault() to the overload above.
            return setMaintenanceActive(PbDefaultable.of(maintenanceActive));
        }

        public Builder setMaintenanceActive(
                final boolean maintenanceActive
        ) {
            return setMaintenanceActive(Boolean.valueOf(maintenanceActive));
        }

        public PbOptional<CsObjectRecordName> getConditionName() {
            return conditionName;
        }

        public Builder setConditionName(
                final PbOptional<CsObjectRecordName> conditionName
        ) {
            PbArguments.checkNotNull(conditionName, "conditionName");

            this.conditionName = conditionName;

            return this;
        }

        public Builder setConditionName(
                final CsObjectRecordName conditionName
        ) {
            return setConditionName(PbOptional.of(conditionName));
        }

        public Builder setConditionName(
                final String conditionName
        ) {
            return setConditionName(CsObjectRecordName.newInstance(conditionName));
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getLinkInitialStandbyTimeout() {
            return linkInitialStandbyTimeout;
        }

        public Builder setLinkInitialStandbyTimeout(
                final PbDefaultable<PbOptional<PbIntPositive>> linkInitialStandbyTimeout
        ) {
            // Passing PbDefaultable.getDefault() returns the timeout to "not set", which omits it
            // from store(false).
            this.linkInitialStandbyTimeout = linkInitialStandbyTimeout;

            return this;
        }

        public Builder setLinkInitialStandbyTimeout(
                final PbOptional<PbIntPositive> linkInitialStandbyTimeout
        ) {
            // An empty optional here is an explicit "no timeout" and differs from the default:
            // store writes -1 for it.
            return setLinkInitialStandbyTimeout(PbDefaultable.of(linkInitialStandbyTimeout));
        }

        public Builder setLinkInitialStandbyTimeout(
                final PbIntPositive linkInitialStandbyTimeout
        ) {
            return setLinkInitialStandbyTimeout(PbOptional.of(linkInitialStandbyTimeout));
        }

        public Builder setLinkInitialStandbyTimeout(
                final int linkInitialStandbyTimeout
        ) {
            // The int goes through PbIntPositive.valueOf, so any range checking happens in that
            // class.
            return setLinkInitialStandbyTimeout(PbIntPositive.valueOf(linkInitialStandbyTimeout));
        }

        public PbOptional<CsObjectRecordName> getRecoveryConditionName() {
            return recoveryConditionName;
        }

        public Builder setRecoveryConditionName(
                final PbOptional<CsObjectRecordName> recoveryConditionName
        ) {
            PbArguments.checkNotNull(recoveryConditionName, "recoveryConditionName");

            this.recoveryConditionName = recoveryConditionName;

            return this;
        }

        public Builder setRecoveryConditionName(
                final CsObjectRecordName recoveryConditionName
        ) {
            return setRecoveryConditionName(PbOptional.of(recoveryConditionName));
        }

        public Builder setRecoveryConditionName(
                final String recoveryConditionName
        ) {
            return setRecoveryConditionName(CsObjectRecordName.newInstance(recoveryConditionName));
        }

        public boolean isDisabledHere() {
            return disabledHere;
        }

        public Builder setDisabledHere(final boolean disabledHere) {
            this.disabledHere = disabledHere;

            return this;
        }

        public ReplicationOptions getReplication() {
            return replication;
        }

        public Builder setReplication(final ReplicationOptions replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call creates a new instance, so hashCode, equals and toString below build anew
         * every time and always reflect the builder's current fields.
         */
        public HotStandbyStandbyOptions build() {
            return new HotStandbyStandbyOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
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

            final Builder other = (Builder) obj;

            // Two builders are equal exactly when the instances they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store value fields constituting an instance of
     * {@link HotStandbyStandbyOptions}.
     */
    public static enum Values implements PbStoreField {

        /**
         * The string arguments are the store keys. Changing one stops restore from reading stores
         * written under the old key, and those entries then land in the unknown options.
         */
        XZWO_NAME("xzwoName"),
        MAINTENANCE_ACTIVE("maintenanceActive"),
        CONDITION_NAME("conditionName"),
        LINK_INITIAL_STANDBY_TIMEOUT("linkInitialStandbyTimeout"),
        RECOVERY_CONDITION_NAME("recoveryConditionName"),
        DISABLED_HERE("disabledHere");

        private final PbStoreAddress address;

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
     * Store store fields constituting an instance of
     * {@link HotStandbyStandbyOptions}.
     */
    private static enum Stores implements PbStoreField {

        /**
         * Replication is stored as a nested store rather than a value, so restore reads it with
         * getStore and unknown-option filtering removes it with delStore.
         */
        REPLICATION("replication");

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
     * Built from a fresh builder, so it holds the builder defaults and equals
     * Builder.newInstance().build().
     */
    private static final HotStandbyStandbyOptions DEFAULT_INSTANCE = new HotStandbyStandbyOptions(Builder.newInstance());
}
