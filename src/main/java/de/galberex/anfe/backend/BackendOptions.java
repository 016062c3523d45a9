/*
 * Holds the backend's configuration as a fixed set of final fields: per-service option objects, a
 * notification wait time and an optional last-set timezone. It also converts that configuration to
 * and from a PbStore. Values are collected in the nested Builder, whose setters reject null, and
 * the protected constructor copies them into the options object. A concrete subclass supplies
 * build, newBuilder, equals, hashCode and toString, and delegates to storeImpl, hashCodeImpl and
 * equalsImpl. storeImpl writes each field under a key from the Values or Stores enum, and
 * Builder.restoreImpl reads the same keys back, overwriting only the builder fields whose keys are
 * found.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.community_license_updater.CommunityLicenseUpdateOptions;
import de.galberex.anfe.object_information.ObjectInformationDbServiceOptions;
import de.galberex.anfe.pki_update.PkiUpdateServiceOptions;
import de.galberex.anfe.product_update.AvailableProductUpdatesServiceOptions;
import de.galberex.anfe.user_experience_program.UserExperienceProgramServiceOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimezone;
import de.galberex.xzwo_system.CsConfigurationServiceOptions;
import de.galberex.xzwo_system.XzwoSystemMainControlSessionEstablisherOptions;

/**
 * Abstract, so a subclass decides the concrete type and its identity methods; every field here is
 * final and set once from a Builder.
 */
public abstract class BackendOptions {

    /**
     * The three pairs of session-establisher and configuration-service options are kept apart per
     * prefix (anynode, anynodead, anynodemon), and each one is stored under its own key.
     */
    private final XzwoSystemMainControlSessionEstablisherOptions anynodeMainControlSessionEstablisher;
    private final CsConfigurationServiceOptions anynodeCsConfigurationService;
    private final XzwoSystemMainControlSessionEstablisherOptions anynodeadMainControlSessionEstablisher;
    private final CsConfigurationServiceOptions anynodeadCsConfigurationService;
    private final XzwoSystemMainControlSessionEstablisherOptions anynodemonMainControlSessionEstablisher;
    private final CsConfigurationServiceOptions anynodemonCsConfigurationService;
    /**
     * Wrapped in PbDefaultable so storeImpl can ask whether the value is still the default and
     * leave it out when defaults are not wanted.
     */
    private final PbDefaultable<PbIntUnsigned> anynodemonNotifyChangesMinimumWaitTime;
    private final CommunityLicenseUpdateOptions communityLicenseUpdate;
    private final AvailableProductUpdatesServiceOptions productUpdatesRefreshService;
    /**
     * Empty means no timezone has been recorded; storeImpl then writes no entry for it.
     */
    private final PbOptional<PbTimezone.Iana> lastSetTimezone;
    private final UserExperienceProgramServiceOptions userExperienceProgramService;
    private final PkiUpdateServiceOptions pkiUpdateService;
    private final ObjectInformationDbServiceOptions objectInformationDbService;

    /**
     * Copies each builder field by reference, so setter calls made on the same builder afterwards
     * do not change this object; the builder setters reject null values.
     */
    protected BackendOptions(Builder builder) {
        super();
        // Rejects a null builder before any of its fields is read.
        PbArguments.checkNotNull(builder, "builder");
        this.anynodeMainControlSessionEstablisher = builder.anynodeMainControlSessionEstablisher;
        this.anynodeCsConfigurationService = builder.anynodeCsConfigurationService;
        this.anynodeadMainControlSessionEstablisher = builder.anynodeadMainControlSessionEstablisher;
        this.anynodeadCsConfigurationService = builder.anynodeadCsConfigurationService;
        this.anynodemonMainControlSessionEstablisher = builder.anynodemonMainControlSessionEstablisher;
        this.anynodemonCsConfigurationService = builder.anynodemonCsConfigurationService;
        this.anynodemonNotifyChangesMinimumWaitTime = builder.anynodemonNotifyChangesMinimumWaitTime;
        this.communityLicenseUpdate = builder.communityLicenseUpdate;
        this.productUpdatesRefreshService = builder.productUpdatesRefreshService;
        this.lastSetTimezone = builder.lastSetTimezone;
        this.userExperienceProgramService = builder.userExperienceProgramService;
        this.pkiUpdateService = builder.pkiUpdateService;
        this.objectInformationDbService = builder.objectInformationDbService;
    }
    
    public final XzwoSystemMainControlSessionEstablisherOptions getAnynodeMainControlSessionEstablisher() {
        return this.anynodeMainControlSessionEstablisher;
    }
    
    public final CsConfigurationServiceOptions getAnynodeCsConfigurationService() {
        return this.anynodeCsConfigurationService;
    }
    
    public final XzwoSystemMainControlSessionEstablisherOptions getAnynodeadMainControlSessionEstablisher() {
        return this.anynodeadMainControlSessionEstablisher;
    }
    
    public final CsConfigurationServiceOptions getAnynodeadCsConfigurationService() {
        return this.anynodeadCsConfigurationService;
    }
    
    public final XzwoSystemMainControlSessionEstablisherOptions getAnynodemonMainControlSessionEstablisher() {
        return this.anynodemonMainControlSessionEstablisher;
    }
    
    public final CsConfigurationServiceOptions getAnynodemonCsConfigurationService() {
        return this.anynodemonCsConfigurationService;
    }
    
    /**
     * Unlike the other getters this one is not final, so a subclass may override it.
     */
    public PbDefaultable<PbIntUnsigned> getAnynodemonNotifyChangesMinimumWaitTime() {
        return this.anynodemonNotifyChangesMinimumWaitTime;
    }
    
    public final CommunityLicenseUpdateOptions getCommunityLicenseUpdate() {
        return this.communityLicenseUpdate;
    }
    
    public final AvailableProductUpdatesServiceOptions getProductUpdatesRefreshService() {
        return this.productUpdatesRefreshService;
    }
    
    /**
     * Empty when no timezone was set on the builder or found by restoreImpl.
     */
    public final PbOptional<PbTimezone.Iana> getLastSetTimezone() {
        return this.lastSetTimezone;
    }
    
    public final UserExperienceProgramServiceOptions getUserExperienceProgramService() {
        return this.userExperienceProgramService;
    }

    public final PkiUpdateServiceOptions getPkiUpdateService() {
        return this.pkiUpdateService;
    }

    public final ObjectInformationDbServiceOptions getObjectInformationDbService() {
        return this.objectInformationDbService;
    }
    
    /**
     * Abstract; a subclass can implement it with the protected Builder(BackendOptions)
     * constructor, which starts from this object's field values.
     */
    public abstract Builder newBuilder();
    
    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    /**
     * Writes every field into the given store builder under its enum key. includeDefaults decides
     * whether the wait time is written, and it is passed down to the community-license,
     * product-update and object-information option stores. The other six nested stores call
     * store() without it. The timezone is written only when present, whatever includeDefaults
     * says.
     */
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        // Each nested options object serializes itself into its own sub-store, kept at its own
        // address so restoreImpl can hand it back to the matching restore method.
        storeBuilder.setStore(Stores.ANYNODE_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress(), this.anynodeMainControlSessionEstablisher.store());
        storeBuilder.setStore(Stores.ANYNODE_CS_CONFIGURATION_SERVICE.getAddress(), this.anynodeCsConfigurationService.store());
        storeBuilder.setStore(Stores.ANYNODEAD_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress(), this.anynodeadMainControlSessionEstablisher.store());
        storeBuilder.setStore(Stores.ANYNODEAD_CS_CONFIGURATION_SERVICE.getAddress(), this.anynodeadCsConfigurationService.store());
        storeBuilder.setStore(Stores.ANYNODEMON_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress(), this.anynodemonMainControlSessionEstablisher.store());
        storeBuilder.setStore(Stores.ANYNODEMON_CS_CONFIGURATION_SERVICE.getAddress(), this.anynodemonCsConfigurationService.store());
        // Example: with the wait time still at its default and includeDefaults false, nothing is
        // written under anynodemonNotifyChangesMinimumWaitTime. If either the value is not the
        // default or includeDefaults is true, the value from get() is written.
        if (!this.anynodemonNotifyChangesMinimumWaitTime.isDefault() || includeDefaults) {
            // Stored as a plain int via intValue; restoreImpl turns it back into a PbIntUnsigned
            // with fromInt.
            storeBuilder.setValueInt(Values.ANYNODEMON_NOTIFY_CHANGES_MINIMUM_WAIT_TIME.getAddress(), this.anynodemonNotifyChangesMinimumWaitTime.get().intValue());
        }
        storeBuilder.setStore(Stores.COMMUNITY_LICENSE_UPDATE.getAddress(), this.communityLicenseUpdate.store(includeDefaults));
        storeBuilder.setStore(Stores.PRODUCT_UPDATES_REFRESH_SERVICE.getAddress(), this.productUpdatesRefreshService.store(includeDefaults));
        // No entry is written for an empty timezone, so restoring such a store leaves the
        // builder's timezone as it was.
        if (this.lastSetTimezone.isPresent()) {
            storeBuilder.setValue(Values.LAST_SET_TIMEZONE.getAddress(), this.lastSetTimezone.get());
        }
        storeBuilder.setStore(Stores.USER_EXPERIENCE_PROGRAM_SERVICE.getAddress(), this.userExperienceProgramService.store());
        storeBuilder.setStore(Stores.PKI_UPDATE_SERVICE.getAddress(), this.pkiUpdateService.store());
        // The object-information store takes a PbStoreOptions instead of a boolean;
        // includeDefaults is passed as its first argument and the second is fixed to false here.
        storeBuilder.setStore(Stores.OBJECT_INFORMATION_DB_SERVICE.getAddress(),
            this.objectInformationDbService.store(PbStoreOptions.newInstance(includeDefaults, false)));
    }
    
    /**
     * The subclass passes in the prime and the running result, so it can mix in its own fields
     * before or after these. Each step multiplies by prime and adds one field's hash, in the same
     * field order as equalsImpl. Example: with prime 31 and result 1, the first step yields 31
     * plus the anynode session-establisher hash. Reordering the steps changes the hash values but
     * not equality.
     */
    protected int hashCodeImpl(final int prime, int result) {
        result = prime * result + this.anynodeMainControlSessionEstablisher.hashCode();
        result = prime * result + this.anynodeCsConfigurationService.hashCode();
        result = prime * result + this.anynodeadMainControlSessionEstablisher.hashCode();
        result = prime * result + this.anynodeadCsConfigurationService.hashCode();
        result = prime * result + this.anynodemonMainControlSessionEstablisher.hashCode();
        result = prime * result + this.anynodemonCsConfigurationService.hashCode();
        result = prime * result + this.anynodemonNotifyChangesMinimumWaitTime.hashCode();
        result = prime * result + this.communityLicenseUpdate.hashCode();
        result = prime * result + this.productUpdatesRefreshService.hashCode();
        result = prime * result + this.lastSetTimezone.hashCode();
        result = prime * result + this.userExperienceProgramService.hashCode();
        result = prime * result + this.pkiUpdateService.hashCode();
        result = prime * result + this.objectInformationDbService.hashCode();
        return result;
    }
    
    /**
     * Compares all thirteen fields with equals and returns false at the first mismatch; it does
     * not check the runtime class, so the subclass's equals must do that first. Any field added
     * here must also be added to hashCodeImpl so that equal objects keep equal hashes.
     */
    protected boolean equalsImpl(final BackendOptions other) {
        PbArguments.checkNotNull(other, "other");
        if (!this.anynodeMainControlSessionEstablisher.equals(other.anynodeMainControlSessionEstablisher)) {
            return false;
        }
        if (!this.anynodeCsConfigurationService.equals(other.anynodeCsConfigurationService)) {
            return false;
        }
        if (!this.anynodeadMainControlSessionEstablisher.equals(other.anynodeadMainControlSessionEstablisher)) {
            return false;
        }
        if (!this.anynodeadCsConfigurationService.equals(other.anynodeadCsConfigurationService)) {
            return false;
        }
        if (!this.anynodemonMainControlSessionEstablisher.equals(other.anynodemonMainControlSessionEstablisher)) {
            return false;
        }
        if (!this.anynodemonCsConfigurationService.equals(other.anynodemonCsConfigurationService)) {
            return false;
        }
        if (!this.anynodemonNotifyChangesMinimumWaitTime.equals(other.anynodemonNotifyChangesMinimumWaitTime)) {
            return false;
        }
        if (!this.communityLicenseUpdate.equals(other.communityLicenseUpdate)) {
            return false;
        }
        if (!this.productUpdatesRefreshService.equals(other.productUpdatesRefreshService)) {
            return false;
        }
        if (!this.lastSetTimezone.equals(other.lastSetTimezone)) {
            return false;
        }
        if (!this.userExperienceProgramService.equals(other.userExperienceProgramService)) {
            return false;
        }
        if (!this.pkiUpdateService.equals(other.pkiUpdateService)) {
            return false;
        }
        if (!this.objectInformationDbService.equals(other.objectInformationDbService)) {
            return false;
        }
        return true;
    }

    /**
     * Mutable collector for the options. Each setter rejects null and returns this for chaining.
     * The fields start from default instances, PbDefaultable.getDefault for the wait time and an
     * empty timezone.
     */
    public abstract static class Builder {
        
        /**
         * Reads each key from store and calls the matching setter only when the entry is present,
         * so keys missing from the store keep whatever the builder already held, whether defaults
         * or values copied from a source object. Nested stores are rebuilt with each option type's
         * own restore method.
         */
        protected static void restoreImpl(Builder builder, PbStore store) {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
            // getStore returns an optional; the isPresent check guards every restore call below in
            // the same way.
            PbOptional<PbStore> anynodeMainControlSessionEstablisherStore = store.getStore(Stores.ANYNODE_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress());
            if (anynodeMainControlSessionEstablisherStore.isPresent()) {
                builder.setAnynodeMainControlSessionEstablisher(XzwoSystemMainControlSessionEstablisherOptions.restore(anynodeMainControlSessionEstablisherStore.get()));
            }
            PbOptional<PbStore> anynodeCsConfigurationServiceStore = store.getStore(Stores.ANYNODE_CS_CONFIGURATION_SERVICE.getAddress());
            if (anynodeCsConfigurationServiceStore.isPresent()) {
                builder.setAnynodeCsConfigurationService(CsConfigurationServiceOptions.restore(anynodeCsConfigurationServiceStore.get()));
            }
            PbOptional<PbStore> anynodeadMainControlSessionEstablisherStore = store.getStore(Stores.ANYNODEAD_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress());
            if (anynodeadMainControlSessionEstablisherStore.isPresent()) {
                builder.setAnynodeadMainControlSessionEstablisher(XzwoSystemMainControlSessionEstablisherOptions.restore(anynodeadMainControlSessionEstablisherStore.get()));
            }
            PbOptional<PbStore> anynodeadCsConfigurationServiceStore = store.getStore(Stores.ANYNODEAD_CS_CONFIGURATION_SERVICE.getAddress());
            if (anynodeadCsConfigurationServiceStore.isPresent()) {
                builder.setAnynodeadCsConfigurationService(CsConfigurationServiceOptions.restore(anynodeadCsConfigurationServiceStore.get()));
            }
            PbOptional<PbStore> anynodemonMainControlSessionEstablisherStore = store.getStore(Stores.ANYNODEMON_MAIN_CONTROL_SESSION_ESTABLISHER.getAddress());
            if (anynodemonMainControlSessionEstablisherStore.isPresent()) {
                builder.setAnynodemonMainControlSessionEstablisher(XzwoSystemMainControlSessionEstablisherOptions.restore(anynodemonMainControlSessionEstablisherStore.get()));
            }
            PbOptional<PbStore> anynodemonCsConfigurationServiceStore = store.getStore(Stores.ANYNODEMON_CS_CONFIGURATION_SERVICE.getAddress());
            if (anynodemonCsConfigurationServiceStore.isPresent()) {
                builder.setAnynodemonCsConfigurationService(CsConfigurationServiceOptions.restore(anynodemonCsConfigurationServiceStore.get()));
            }
            // When fromInt gives an empty result the setter is skipped. A found value passes
            // through the PbIntUnsigned overload, which wraps it with PbDefaultable.of rather than
            // getDefault.
            PbOptional<PbIntUnsigned> anynodemonNotifyChangesMinimumWaitTime = PbIntUnsigned.fromInt(store.getValueInt(Values.ANYNODEMON_NOTIFY_CHANGES_MINIMUM_WAIT_TIME.getAddress()));
            if (anynodemonNotifyChangesMinimumWaitTime.isPresent()) {
                builder.setAnynodemonNotifyChangesMinimumWaitTime(anynodemonNotifyChangesMinimumWaitTime.get());
            }
            PbOptional<PbStore> communityLicenseUpdateStore = store.getStore(Stores.COMMUNITY_LICENSE_UPDATE.getAddress());
            if (communityLicenseUpdateStore.isPresent()) {
                builder.setCommunityLicenseUpdate(CommunityLicenseUpdateOptions.restore(communityLicenseUpdateStore.get()));
            }
            PbOptional<PbStore> productUpdatesRefreshServiceStore = store.getStore(Stores.PRODUCT_UPDATES_REFRESH_SERVICE.getAddress());
            if (productUpdatesRefreshServiceStore.isPresent()) {
                builder.setProductUpdatesRefreshService(AvailableProductUpdatesServiceOptions.restore(productUpdatesRefreshServiceStore.get()));
            }
            // The stored text is parsed with PbTimezone.Iana.fromString; an empty result leaves
            // the builder's timezone unchanged rather than clearing it.
            PbOptional<PbTimezone.Iana> lastSetTimezone = PbTimezone.Iana.fromString(store.getValue(Values.LAST_SET_TIMEZONE.getAddress()));
            if (lastSetTimezone.isPresent()) {
                builder.setLastSetTimezone(lastSetTimezone);
            }
            PbOptional<PbStore> userExperienceProgramServiceStore = store.getStore(Stores.USER_EXPERIENCE_PROGRAM_SERVICE.getAddress());
            if (userExperienceProgramServiceStore.isPresent()) {
                builder.setUserExperienceProgramService(UserExperienceProgramServiceOptions.restore(userExperienceProgramServiceStore.get()));
            }
            PbOptional<PbStore> pkiUpdateServiceStore = store.getStore(Stores.PKI_UPDATE_SERVICE.getAddress());
            if (pkiUpdateServiceStore.isPresent()) {
                builder.setPkiUpdateService(PkiUpdateServiceOptions.restore(pkiUpdateServiceStore.get()));
            }
            PbOptional<PbStore> objectInformationDbServiceStore = store.getStore(Stores.OBJECT_INFORMATION_DB_SERVICE.getAddress());
            if (objectInformationDbServiceStore.isPresent()) {
                builder.setObjectInformationDbService(ObjectInformationDbServiceOptions.restore(objectInformationDbServiceStore.get()));
            }
        }
        
        /**
         * Implemented by the subclass; this Builder's equals, hashCode and toString all call it.
         */
        public abstract BackendOptions build();

        private XzwoSystemMainControlSessionEstablisherOptions anynodeMainControlSessionEstablisher = XzwoSystemMainControlSessionEstablisherOptions.getDefaultInstance();
        private CsConfigurationServiceOptions anynodeCsConfigurationService = CsConfigurationServiceOptions.getDefaultInstance();
        private XzwoSystemMainControlSessionEstablisherOptions anynodeadMainControlSessionEstablisher = XzwoSystemMainControlSessionEstablisherOptions.getDefaultInstance();
        private CsConfigurationServiceOptions anynodeadCsConfigurationService = CsConfigurationServiceOptions.getDefaultInstance();
        private XzwoSystemMainControlSessionEstablisherOptions anynodemonMainControlSessionEstablisher = XzwoSystemMainControlSessionEstablisherOptions.getDefaultInstance();
        private CsConfigurationServiceOptions anynodemonCsConfigurationService = CsConfigurationServiceOptions.getDefaultInstance();
        /**
         * Starts as the default marker rather than a number, so storeImpl leaves it out unless
         * includeDefaults is true or a setter replaces it.
         */
        private PbDefaultable<PbIntUnsigned> anynodemonNotifyChangesMinimumWaitTime = PbDefaultable.getDefault();
        private CommunityLicenseUpdateOptions communityLicenseUpdate = CommunityLicenseUpdateOptions.getDefaultInstance();
        private AvailableProductUpdatesServiceOptions productUpdatesRefreshService = AvailableProductUpdatesServiceOptions.getDefaultInstance();
        /**
         * Starts empty, so no timezone is stored until one is set or restored.
         */
        private PbOptional<PbTimezone.Iana> lastSetTimezone = PbOptional.empty();
        private UserExperienceProgramServiceOptions userExperienceProgramService = UserExperienceProgramServiceOptions.getDefaultInstance();
        private PkiUpdateServiceOptions pkiUpdateService = PkiUpdateServiceOptions.getDefaultInstance();
        private ObjectInformationDbServiceOptions objectInformationDbService = ObjectInformationDbServiceOptions.getDefaultInstance();
        
        protected Builder() {
            super();
        }
        
        /**
         * Copies every field reference from source, so a subclass can start from an existing
         * options object and change only some fields before building.
         */
        protected Builder(final BackendOptions source) {
            super();
            // Rejects a null source before any field is copied.
            PbArguments.checkNotNull(source, "source");
            this.anynodeMainControlSessionEstablisher = source.anynodeMainControlSessionEstablisher;
            this.anynodeCsConfigurationService = source.anynodeCsConfigurationService;
            this.anynodeadMainControlSessionEstablisher = source.anynodeadMainControlSessionEstablisher;
            this.anynodeadCsConfigurationService = source.anynodeadCsConfigurationService;
            this.anynodemonMainControlSessionEstablisher = source.anynodemonMainControlSessionEstablisher;
            this.anynodemonCsConfigurationService = source.anynodemonCsConfigurationService;
            this.anynodemonNotifyChangesMinimumWaitTime = source.anynodemonNotifyChangesMinimumWaitTime;
            this.communityLicenseUpdate = source.communityLicenseUpdate;
            this.productUpdatesRefreshService = source.productUpdatesRefreshService;
            this.lastSetTimezone = source.lastSetTimezone;
            this.userExperienceProgramService = source.userExperienceProgramService;
            this.pkiUpdateService = source.pkiUpdateService;
            this.objectInformationDbService = source.objectInformationDbService;
        }
        
        public XzwoSystemMainControlSessionEstablisherOptions getAnynodeMainControlSessionEstablisher() {
            return this.anynodeMainControlSessionEstablisher;
        }
    
        /**
         * Replaces the anynode session-establisher options; null is rejected, so to reset, pass
         * the default instance instead.
         */
        public Builder setAnynodeMainControlSessionEstablisher(final XzwoSystemMainControlSessionEstablisherOptions anynodeMainControlSessionEstablisher) {
            PbArguments.checkNotNull(anynodeMainControlSessionEstablisher, "anynodeMainControlSessionEstablisher");
            this.anynodeMainControlSessionEstablisher = anynodeMainControlSessionEstablisher;
            return this;
        }
        
        public CsConfigurationServiceOptions getAnynodeCsConfigurationService() {
            return this.anynodeCsConfigurationService;
        }
    
        public Builder setAnynodeCsConfigurationService(final CsConfigurationServiceOptions anynodeCsConfigurationService) {
            PbArguments.checkNotNull(anynodeCsConfigurationService, "anynodeCsConfigurationService");
            this.anynodeCsConfigurationService = anynodeCsConfigurationService;
            return this;
        }
        
        public XzwoSystemMainControlSessionEstablisherOptions getAnynodeadMainControlSessionEstablisher() {
            return this.anynodeadMainControlSessionEstablisher;
        }
    
        public Builder setAnynodeadMainControlSessionEstablisher(final XzwoSystemMainControlSessionEstablisherOptions anynodeadMainControlSessionEstablisher) {
            PbArguments.checkNotNull(anynodeadMainControlSessionEstablisher, "anynodeadMainControlSessionEstablisher");
            this.anynodeadMainControlSessionEstablisher = anynodeadMainControlSessionEstablisher;
            return this;
        }
        
        public CsConfigurationServiceOptions getAnynodeadCsConfigurationService() {
            return this.anynodeadCsConfigurationService;
        }
    
        public Builder setAnynodeadCsConfigurationService(final CsConfigurationServiceOptions anynodeadCsConfigurationService) {
            PbArguments.checkNotNull(anynodeadCsConfigurationService, "anynodeadCsConfigurationService");
            this.anynodeadCsConfigurationService = anynodeadCsConfigurationService;
            return this;
        }
        
        public XzwoSystemMainControlSessionEstablisherOptions getAnynodemonMainControlSessionEstablisher() {
            return this.anynodemonMainControlSessionEstablisher;
        }
    
        public Builder setAnynodemonMainControlSessionEstablisher(final XzwoSystemMainControlSessionEstablisherOptions anynodemonMainControlSessionEstablisher) {
            PbArguments.checkNotNull(anynodemonMainControlSessionEstablisher, "anynodemonMainControlSessionEstablisher");
            this.anynodemonMainControlSessionEstablisher = anynodemonMainControlSessionEstablisher;
            return this;
        }
        
        public CsConfigurationServiceOptions getAnynodemonCsConfigurationService() {
            return this.anynodemonCsConfigurationService;
        }
    
        public Builder setAnynodemonCsConfigurationService(final CsConfigurationServiceOptions anynodemonCsConfigurationService) {
            PbArguments.checkNotNull(anynodemonCsConfigurationService, "anynodemonCsConfigurationService");
            this.anynodemonCsConfigurationService = anynodemonCsConfigurationService;
            return this;
        }
        
        public PbDefaultable<PbIntUnsigned> getAnynodemonNotifyChangesMinimumWaitTime() {
            return this.anynodemonNotifyChangesMinimumWaitTime;
        }
    
        /**
         * The other three overloads of this setter all end here, so this null check covers them
         * too.
         */
        public Builder setAnynodemonNotifyChangesMinimumWaitTime(final PbDefaultable<PbIntUnsigned> anynodemonNotifyChangesMinimumWaitTime) {
            PbArguments.checkNotNull(anynodemonNotifyChangesMinimumWaitTime, "anynodemonNotifyChangesMinimumWaitTime");
            this.anynodemonNotifyChangesMinimumWaitTime = anynodemonNotifyChangesMinimumWaitTime;
            return this;
        }
    
        /**
         * Wraps the number with PbDefaultable.of, so the builder no longer holds the getDefault
         * marker.
         */
        public Builder setAnynodemonNotifyChangesMinimumWaitTime(final PbIntUnsigned anynodemonNotifyChangesMinimumWaitTime) {
            return setAnynodemonNotifyChangesMinimumWaitTime(PbDefaultable.of(anynodemonNotifyChangesMinimumWaitTime));
        }
        
        /**
         * A null Integer fails with a NullPointerException at intValue before any argument check
         * runs.
         */
        public Builder setAnynodemonNotifyChangesMinimumWaitTime(final Integer anynodemonNotifyChangesMinimumWaitTime) {
            return setAnynodemonNotifyChangesMinimumWaitTime(PbIntUnsigned.valueOf(anynodemonNotifyChangesMinimumWaitTime.intValue()));
        }
        
        /**
         * The int goes through PbIntUnsigned.valueOf, which alone decides how a negative number is
         * treated.
         */
        public Builder setAnynodemonNotifyChangesMinimumWaitTime(final int anynodemonNotifyChangesMinimumWaitTime) {
            return setAnynodemonNotifyChangesMinimumWaitTime(PbIntUnsigned.valueOf(anynodemonNotifyChangesMinimumWaitTime));
        }
        
        public CommunityLicenseUpdateOptions getCommunityLicenseUpdate() {
            return this.communityLicenseUpdate;
        }
    
        public Builder setCommunityLicenseUpdate(final CommunityLicenseUpdateOptions communityLicenseUpdate) {
            PbArguments.checkNotNull(communityLicenseUpdate, "communityLicenseUpdate");
            this.communityLicenseUpdate = communityLicenseUpdate;
            return this;
        }
        
        public AvailableProductUpdatesServiceOptions getProductUpdatesRefreshService() {
            return this.productUpdatesRefreshService;
        }
    
        public Builder setProductUpdatesRefreshService(final AvailableProductUpdatesServiceOptions productUpdatesRefreshService) {
            PbArguments.checkNotNull(productUpdatesRefreshService, "productUpdatesRefreshService");
            this.productUpdatesRefreshService = productUpdatesRefreshService;
            return this;
        }
        
        public PbOptional<PbTimezone.Iana> getLastSetTimezone() {
            return this.lastSetTimezone;
        }
    
        /**
         * Passing PbOptional.empty() clears a timezone set earlier; only a null optional is
         * rejected.
         */
        public Builder setLastSetTimezone(final PbOptional<PbTimezone.Iana> lastSetTimezone) {
            PbArguments.checkNotNull(lastSetTimezone, "lastSetTimezone");
            this.lastSetTimezone = lastSetTimezone;
            return this;
        }
    
        /**
         * Wraps the zone in PbOptional.of; to clear the value, use the PbOptional overload with an
         * empty optional.
         */
        public Builder setLastSetTimezone(final PbTimezone.Iana lastSetTimezone) {
            return setLastSetTimezone(PbOptional.of(lastSetTimezone));
        }
        
        public UserExperienceProgramServiceOptions getUserExperienceProgramService() {
            return this.userExperienceProgramService;
        }
    
        public Builder setUserExperienceProgramService(final UserExperienceProgramServiceOptions userExperienceProgramService) {
            PbArguments.checkNotNull(userExperienceProgramService, "userExperienceProgramService");
            this.userExperienceProgramService = userExperienceProgramService;
            return this;
        }

        public PkiUpdateServiceOptions getPkiUpdateService() {
            return this.pkiUpdateService;
        }

        public Builder setPkiUpdateService(final PkiUpdateServiceOptions pkiUpdateService) {
            PbArguments.checkNotNull(pkiUpdateService, "pkiUpdateService");
            this.pkiUpdateService = pkiUpdateService;
            return this;
        }

        public ObjectInformationDbServiceOptions getObjectInformationDbService() {
            return this.objectInformationDbService;
        }

        public Builder setObjectInformationDbService(final ObjectInformationDbServiceOptions objectInformationDbService) {
            PbArguments.checkNotNull(objectInformationDbService, "objectInformationDbService");
            this.objectInformationDbService = objectInformationDbService;
            return this;
        }
        
        /**
         * Builds a fresh options object on every call, so the hash follows the builder's current
         * values and changes after any setter call. A builder must not be changed while it is a
         * key in a hash-based collection.
         */
        @Override
        public final int hashCode() {
            return this.build().hashCode();
        }
        
        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // Any object that is not a Builder, including null, is unequal, since instanceof is
            // false for null.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }
        
        @Override
        public final String toString() {
            return this.build().toString();
        }
        
    }
    
    /**
     * Keys for single values in the store; the strings are the store addresses, so renaming one
     * means restoreImpl no longer finds entries written under the old name.
     */
    private static enum Values implements PbStoreField {
        
        ANYNODEMON_NOTIFY_CHANGES_MINIMUM_WAIT_TIME("anynodemonNotifyChangesMinimumWaitTime"),
        LAST_SET_TIMEZONE("lastSetTimezone"), 
        ;

        private final PbStoreAddress address;
        
        /**
         * Each address is created once when the enum is initialised and is then shared by
         * storeImpl and restoreImpl.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
    /**
     * Keys for nested stores, one per option object. storeImpl and restoreImpl must use the same
     * constant for a field, or a round trip drops that value.
     */
    private static enum Stores implements PbStoreField {
        
        ANYNODE_MAIN_CONTROL_SESSION_ESTABLISHER("anynodeMainControlSessionEstablisher"), 
        ANYNODE_CS_CONFIGURATION_SERVICE("anynodeCsConfigurationService"), 
        ANYNODEAD_MAIN_CONTROL_SESSION_ESTABLISHER("anynodeadMainControlSessionEstablisher"), 
        ANYNODEAD_CS_CONFIGURATION_SERVICE("anynodeadCsConfigurationService"), 
        ANYNODEMON_MAIN_CONTROL_SESSION_ESTABLISHER("anynodemonMainControlSessionEstablisher"), 
        ANYNODEMON_CS_CONFIGURATION_SERVICE("anynodemonCsConfigurationService"), 
        COMMUNITY_LICENSE_UPDATE("communityLicenseUpdate"), 
        PRODUCT_UPDATES_REFRESH_SERVICE("productUpdatesRefreshService"), 
        USER_EXPERIENCE_PROGRAM_SERVICE("userExperienceProgramService"), 
        PKI_UPDATE_SERVICE("pkiUpdateService"), 
        OBJECT_INFORMATION_DB_SERVICE("objectInformationDbService"), 
        ;

        private final PbStoreAddress address;
        
        /**
         * The address string becomes the store key unchanged, so it must stay the same for
         * existing stores to be read back.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
}
