package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Hot stand by detail levels.
 * 
 */
public class HotStandbyDetailLevels {

    /**
     * Built from a fresh builder, so all six levels are LOW. isDefault compares against this
     * instance.
     */
    private static final HotStandbyDetailLevels DEFAULT_INSTANCE = new HotStandbyDetailLevels(Builder.newInstance());

    /**
     * Retrieves a default instance.
     * 
     * @return Default instance.
     */
    public static HotStandbyDetailLevels getDefaultInstance() {
        // The same shared immutable instance is returned on every call.
        return DEFAULT_INSTANCE;
    }

    //--------------------------------------------------------------------------

    /**
     * Restores an instance from a store.
     * 
     * @param store Store.
     * @return HotStandbyDetailLevels instance.
     */
    public static HotStandbyDetailLevels restore(final PbStore store) {
        // Missing or unparseable keys keep LOW instead of failing.
        return Builder.restore(store).build();
    }

    //--------------------------------------------------------------------------

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel status;
    private final DetailLevel roleHandoverAndRecovery;
    private final DetailLevel communicationParametersAndTimerSettings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash, where 0 means "not computed". A true hash of 0 is recomputed on each
     * call.
     */
    private int               hash;

    //--------------------------------------------------------------------------

    private HotStandbyDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies all six builder fields. Later builder changes do not affect this instance.
        general = builder.general;
        object = builder.object;
        status = builder.status;
        roleHandoverAndRecovery = builder.roleHandoverAndRecovery;
        communicationParametersAndTimerSettings = builder.communicationParametersAndTimerSettings;
        replication = builder.replication;
    }

    //--------------------------------------------------------------------------

    /**
     * Retrieves the common detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * Retrieves the object detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * Retrieves the status detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getStatus() {
        return status;
    }

    /**
     * Retrieves the role handover and recovery detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getRoleHandoverAndRecovery() {
        return roleHandoverAndRecovery;
    }

    /**
     * Retrieves the communication parameters and timer settings detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getCommunicationParametersAndTimerSettings() {
        return communicationParametersAndTimerSettings;
    }

    /**
     * Retrieves the replication detail level.
     * 
     * @return DetailLevel instance.
     */
    public DetailLevel getReplication() {
        return replication;
    }

    //--------------------------------------------------------------------------

    /**
     * Is this an instance with default values?
     * 
     * @return Default instance?
     */
    public boolean isDefault() {
        // Compares by value: all six levels LOW means default.
        return equals(DEFAULT_INSTANCE);
    }

    //--------------------------------------------------------------------------

    /**
     * Retrieves a Store representation.
     * 
     * @return Store instance.
     */
    public PbStore store() {

        // Writes all six levels so that restore round-trips every field, defaults included.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        storeBuilder.setValue(Values.ROLE_HANDOVER_AND_RECOVERY.getAddress(), roleHandoverAndRecovery);
        // The enum constant's name differs from the field name, but the key it carries is
        // "communicationParametersAndTimerSettings", matching the field.
        storeBuilder.setValue(Values.COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS.getAddress(),
                              communicationParametersAndTimerSettings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    //--------------------------------------------------------------------------

    /**
     * Creates a builder for further changes.
     * 
     * @return Builder instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    //--------------------------------------------------------------------------

    @Override
    public int hashCode() {
        // Reads the cached value into a local once. Racing threads compute and store the same
        // value.
        int hash = this.hash;

        if (hash == 0) {
            final int prime = 31;
            hash = 1;

            // Combines the six fields in order with multiplier 31. Every field that equals
            // compares must be included here.
            hash = prime * hash + general.hashCode();
            hash = prime * hash + object.hashCode();
            hash = prime * hash + status.hashCode();
            hash = prime * hash + roleHandoverAndRecovery.hashCode();
            hash = prime * hash + communicationParametersAndTimerSettings.hashCode();
            hash = prime * hash + replication.hashCode();

            this.hash = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof HotStandbyDetailLevels)) {
            return false;
        }

        final HotStandbyDetailLevels other = (HotStandbyDetailLevels) obj;

        // Cached hashes short-circuit only when both sides have one. Otherwise all six fields are
        // compared.
        if ((hash != 0) && (other.hash != 0)) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!general.equals(other.general)) {
            return false;
        }

        if (!object.equals(other.object)) {
            return false;
        }

        if (!status.equals(other.status)) {
            return false;
        }

        if (!roleHandoverAndRecovery.equals(other.roleHandoverAndRecovery)) {
            return false;
        }

        if (!communicationParametersAndTimerSettings.equals(other.communicationParametersAndTimerSettings)) {
            return false;
        }

        if (!replication.equals(other.replication)) {
            return false;
        }

        return true;
    }

    //--------------------------------------------------------------------------

    @Override
    public String toString() {
        // The text form is the store form, with six keys.
        return store().toString();
    }

    //==========================================================================
    // Nested classes
    //==========================================================================

    /**
     * Hot stand by detail levels builder.
     * 
     */
    public static final class Builder {

        /**
         * Creates an instance.
         * 
         * @return HotStandbyDetailLevels.Builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates an instance as a copy of another instance.
         * 
         * @param source Source instance.
         * @return HotStandbyDetailLevels.Builder instance.
         */
        public static Builder copyOf(final HotStandbyDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Creates an instance that is restored from a store.
         * 
         * @param store Store.
         * @return HotStandbyDetailLevels.Builder instance.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected. Missing keys are tolerated.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<DetailLevel> detailLevel;

            // general must come first because setGeneral overwrites all five other levels. Each
            // specific key afterwards overrides it. For example, general=HIGH and status=LOW gives
            // status LOW and the other four levels HIGH.
            detailLevel = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setGeneral(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setObject(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.STATUS.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setStatus(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.ROLE_HANDOVER_AND_RECOVERY.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setRoleHandoverAndRecovery(detailLevel.get());
            }

            // This reads the key "communicationParametersAndTimerSettings", the same key that
            // store writes.
            detailLevel = DetailLevel.fromString(store.getValue(Values.COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS
                                                                        .getAddress()));
            if (detailLevel.isPresent()) {
                builder.setCommunicationParametersAndTimerSettings(detailLevel.get());
            }

            detailLevel = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (detailLevel.isPresent()) {
                builder.setReplication(detailLevel.get());
            }

            return builder;
        }

        //----------------------------------------------------------------------

        private DetailLevel general                                 = DetailLevel.LOW;
        private DetailLevel object                                  = DetailLevel.LOW;
        private DetailLevel status                                  = DetailLevel.LOW;
        private DetailLevel roleHandoverAndRecovery                 = DetailLevel.LOW;
        private DetailLevel communicationParametersAndTimerSettings = DetailLevel.LOW;
        private DetailLevel replication                             = DetailLevel.LOW;

        //----------------------------------------------------------------------

        private Builder() {
            super();
        }

        private Builder(final HotStandbyDetailLevels source) {
            super();

            // Rejects a null source before any field is copied.
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            status = source.status;
            roleHandoverAndRecovery = source.roleHandoverAndRecovery;
            communicationParametersAndTimerSettings = source.communicationParametersAndTimerSettings;
            replication = source.replication;
        }

        //----------------------------------------------------------------------

        /**
         * Retrieves the common detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Sets the common detail level.
         * 
         * @param general Common detail level.
         * @return Self reference.
         */
        public Builder setGeneral(final DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            // Cascading setter: it also resets object, status, roleHandoverAndRecovery,
            // communicationParametersAndTimerSettings and replication. Individual overrides must
            // follow this call.
            this.general = general;

            object = general;
            status = general;
            roleHandoverAndRecovery = general;
            communicationParametersAndTimerSettings = general;
            replication = general;

            return this;
        }

        /**
         * Retrieves the object detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * Sets the object detail level.
         * 
         * @param object Object detail level.
         * @return Self reference.
         */
        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        /**
         * Retrieves the status detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getStatus() {
            return status;
        }

        /**
         * Sets the status detail level.
         * 
         * @param status Status detail level.
         * @return Self reference.
         */
        public Builder setStatus(final DetailLevel status) {
            PbArguments.checkNotNull(status, "status");

            this.status = status;
            return this;
        }

        /**
         * Retrieves the role handover and recovery detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getRoleHandoverAndRecovery() {
            return roleHandoverAndRecovery;
        }

        /**
         * Sets the role handover and recovery detail level.
         * 
         * @param roleHandoverAndRecovery Role handover and recovery detail level.
         * @return Self reference.
         */
        public Builder setRoleHandoverAndRecovery(final DetailLevel roleHandoverAndRecovery) {
            PbArguments.checkNotNull(roleHandoverAndRecovery, "roleHandoverAndRecovery");

            this.roleHandoverAndRecovery = roleHandoverAndRecovery;
            return this;
        }

        /**
         * Retrieves the communication parameters and timer settings detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getCommunicationParametersAndTimerSettings() {
            return communicationParametersAndTimerSettings;
        }

        /**
         * Sets the communication parameters and timer settings detail level.
         * 
         * @param communicationParametersAndTimerSettings Communication parameters and timer settings detail level.
         * @return Self reference.
         */
        public Builder setCommunicationParametersAndTimerSettings(final DetailLevel communicationParametersAndTimerSettings) {
            PbArguments.checkNotNull(communicationParametersAndTimerSettings, "communicationParametersAndTimerSettings");

            this.communicationParametersAndTimerSettings = communicationParametersAndTimerSettings;
            return this;
        }

        /**
         * Retrieves the replication detail level.
         * 
         * @return DetailLevel instance.
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * Sets the replication detail level.
         * 
         * @param replication Replication detail level.
         * @return Self reference.
         */
        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        //----------------------------------------------------------------------

        /**
         * Builds a HotStandbyDetailLevels instance using the values of this instance.
         * 
         * @return HotStandbyDetailLevels instance.
         */
        public HotStandbyDetailLevels build() {
            // Each call creates a new immutable instance, so the builder can be reused.
            return new HotStandbyDetailLevels(this);
        }

        /**
         * Retrieves a Store representation.
         * 
         * @return Store instance.
         */
        public PbStore store() {
            return build().store();
        }

        //----------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Hashes a freshly built instance, so builders with equal values hash equally.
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

            // Value equality through the built instances, not builder identity.
            return build().equals(other.build());
        }

        //----------------------------------------------------------------------

        @Override
        public String toString() {
            return build().toString();
        }

    }

    //==========================================================================

    private static enum Values implements PbStoreField {

        /**
         * Each string is a persisted store key. Renaming one breaks restoring stores that were
         * written earlier.
         */
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        STATUS("status"),
        ROLE_HANDOVER_AND_RECOVERY("roleHandoverAndRecovery"),
        COMMUNICATION_PARAMETERS_AND_TIME_SETTINGS("communicationParametersAndTimerSettings"),
        REPLICATION("replication");

        //----------------------------------------------------------------------

        private final PbStoreAddress address;

        //----------------------------------------------------------------------

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        //----------------------------------------------------------------------

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
