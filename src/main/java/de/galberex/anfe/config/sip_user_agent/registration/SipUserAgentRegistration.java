/*
 * Models a SIP user agent registration as a configuration and status object record, built on
 * SipRoutesRoute with its own options and metadata types. Instances come only from the nested
 * Builder, which can start empty, copy an existing record, restore from a PbStore, or convert a
 * SipuaRegistration. Every table operation checks its argument for null and then hands the work to
 * the sipUserAgentRegistrations collection of a ConfigStatusObjectTable or of its builder.
 * Conversion in both directions runs through one static XzwoConverter, whose hooks supply default
 * and restored metadata and fresh builders for both object kinds.
 */
package de.galberex.anfe.config.sip_user_agent.registration;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;

import java.util.HashSet;

public final class SipUserAgentRegistration extends SipRoutesRoute<SipUserAgentRegistrationOptions, SipUserAgentRegistrationAnynodefeMetaData> {
    /**
     * Sort key for this record kind; Builder.restore passes it to the base class when reading a
     * store, and getSort returns it.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPUA_REGISTRATION");
    /**
     * Reuses the status item table of SipuaRegistration, so status items reported for this record
     * match those of the converted object.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = SipuaRegistration.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    public static SipUserAgentRegistration newInstance(CsObjectRecordName name) {
        return SipUserAgentRegistration.Builder.newInstance(name).build();
    }

    public static SipUserAgentRegistration restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return SipUserAgentRegistration.Builder.restore(name, store).build();
    }

    /**
     * The options passed here become the record's config; the converter builds the record from the
     * SipuaRegistration, and build() then freezes it.
     */
    public static SipUserAgentRegistration fromXzwoObject(SipuaRegistration object, SipUserAgentRegistrationOptions config) {
        return SipUserAgentRegistration.Builder.fromXzwoObject(object, config).build();
    }

    private SipUserAgentRegistration(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's own registration collection, so a record of another
        // kind is never found here even if names collide.
        return objectTable.sipUserAgentRegistrations().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same test as the table overload, but against a builder that is still being filled, so a
        // table under construction can be checked before it is built.
        return objectTableBuilder.sipUserAgentRegistrations().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.sipUserAgentRegistrations().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The entry stored under oldName is swapped for this record, which may carry a new name;
        // replaceReferences is passed unchanged to the collection, and its optional result is
        // returned as is.
        return objectTableBuilder.sipUserAgentRegistrations().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a new table of the objects this record points to, as found in the given table.
        return objectTable.sipUserAgentRegistrations().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike getReferencingObjects, this fills the caller's builder instead of returning a
        // table, so results for several records can be gathered into one builder.
        objectTable.sipUserAgentRegistrations().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipUserAgentRegistrations().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: calling visit with this selects the visitor overload for
        // SipUserAgentRegistration.
        visitor.visit(this);
    }


    @Override
    public void traverse(
            ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent, visitedObjects and visitor are passed on unchanged, so one visited-name set is
        // shared by the whole walk that the table collection performs.
        objectTable.sipUserAgentRegistrations().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // The builder starts as a copy of this record; changes to it leave this instance as it was
        // until a new record is built.
        return Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Both flags go into PbStoreOptions and are applied by the options object as it stores
        // itself; the flags decide whether defaults and private data are written.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * XzwoConverter declares no fields, so one shared static instance serves every conversion call
     * in both directions.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public final SipuaRegistration toXzwoObject(SipuaRegistrationOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // Shortcut for toXzwoObjectBuilder followed by build when the caller has nothing to
        // adjust.
        return toXzwoObjectBuilder(config, options).build();
    }

    public final SipuaRegistration.Builder toXzwoObjectBuilder(SipuaRegistrationOptions config, AnynodeCsConfigurationGenerationOptions options) {
        // Returns the unbuilt SipuaRegistration builder so a caller can change fields before
        // building; the config and generation options are passed straight to the converter.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    /**
     * Supplies the hooks the generic base converter needs: how to get or restore the metadata and
     * how to create empty builders on each side of the conversion.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder, SipUserAgentRegistrationOptions, SipUserAgentRegistrationAnynodefeMetaData, SipuaRegistration.Builder, SipuaRegistrationOptions> {
        @Override
        protected SipUserAgentRegistrationAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return SipUserAgentRegistrationAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected SipUserAgentRegistrationAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return SipUserAgentRegistrationAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected SipuaRegistration.Builder newXzwoBuilderInstance(CsObjectRecordName name, SipuaRegistrationOptions config) {
            // The SipuaRegistration builder needs its options at creation, so config is passed
            // here rather than set later.
            return SipuaRegistration.Builder.newInstance(name, config);
        }
    }

    public static final class Builder extends SipRoutesRoute.Builder<SipUserAgentRegistrationOptions, SipUserAgentRegistrationAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(SipUserAgentRegistration source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static SipUserAgentRegistration.Builder fromXzwoObject(SipuaRegistration object, SipUserAgentRegistrationOptions config) {
            // The object is cast to CsObjectRecord to match the parameter of the base converter's
            // fromXzwoObject; the result is an unbuilt builder.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        @SuppressWarnings("initialization")
        private Builder(SipUserAgentRegistration source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // Passing SORT lets the base constructor read the store as a record of this kind;
            // restore errors surface as PbRestorationException.
            super(name, SORT, store);
        }

        /**
         * Each setter below calls the base setter and casts its result back to this Builder, so
         * chained calls keep the subtype and can end in build().
         */
        @Override
        public Builder setName(CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(SipUserAgentRegistrationOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(SipUserAgentRegistrationAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }


        /**
         * Clears the generated SIP routes name from the config so that it can be produced again;
         * when no name is set the config is left as it is.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            SipUserAgentRegistrationOptions config = getConfig();
            // The options are rebuilt only when a name is present, e.g. a config with a routes
            // name gets an empty PbOptional, while one without keeps the same options object.
            if (config.getXzwoSiprtRoutesName().isPresent()) {
                config = config.newBuilder()
                        .setXzwoSiprtRoutesName(PbOptional.empty())
                        .build();
                // setConfig is needed because the options are rebuilt as a new object rather than
                // changed in place.
                setConfig(config);
            }
            return this;
        }

        @Override
        public SipUserAgentRegistration build() {
            // The private record constructor takes the builder and copies its state through the
            // base class.
            return new SipUserAgentRegistration(this);
        }

        @Override
        protected SipUserAgentRegistrationOptions getConfigDefault() {
            // Used by the base builder when no config has been set or restored.
            return SipUserAgentRegistrationOptions.getDefaultInstance();
        }

        @Override
        protected SipUserAgentRegistrationOptions restoreConfig(PbStore store) {
            // Called by the base builder during restore to read the options part of the store.
            return SipUserAgentRegistrationOptions.restore(store);
        }

        @Override
        protected SipUserAgentRegistrationAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // Default metadata for a builder; the converter has a matching hook, so both paths
            // start from the same default.
            return SipUserAgentRegistrationAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected SipUserAgentRegistrationAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // Restores metadata from its sub-store, the same way the converter's
            // restoreAnynodefeMetaData does.
            return SipUserAgentRegistrationAnynodefeMetaData.restore(store);
        }
    }
}
