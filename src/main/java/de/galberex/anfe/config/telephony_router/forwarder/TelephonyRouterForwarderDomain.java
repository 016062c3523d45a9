/*
 * Defines the configuration record for a telephony-router forwarder domain, which lives in a
 * config-status object table under the record sort "TELRT_FORWARDER_DOMAIN". Instances come only
 * from the nested Builder, which can start from a name, copy an existing record, restore from a
 * PbStore or convert from a TelrtForwarderDomain. toXzwoObject converts in the other direction
 * through the same shared converter. Every table operation checks its table argument and then
 * delegates to the table's telephonyRouterForwarderDomains() collection, so the rules for
 * membership, replacement, references and traversal live in that collection rather than here.
 */
package de.galberex.anfe.config.telephony_router.forwarder;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;

import java.util.HashSet;

public final class TelephonyRouterForwarderDomain extends
        ConfigStatusObjectRecord<TelephonyRouterForwarderOptions, TelephonyRouterForwarderDomainAnynodefeMetaData> {
    /**
     * Identifies this record kind: getSort returns it, and the restoring Builder constructor
     * passes it to the superclass together with the store.
     */
    public static final PbSort SORT = PbSort.newInstance("TELRT_FORWARDER_DOMAIN");

    /**
     * One converter instance serves both conversion directions for every record of this kind; its
     * shown code declares no fields of its own.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Same as Builder.newInstance(name).build() with no setter applied, so every other field keeps
     * the value the builder starts with.
     */
    public static TelephonyRouterForwarderDomain newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Any PbRestorationException raised while the Builder reads the store reaches the caller
     * unchanged; no partially restored record is returned.
     */
    public static TelephonyRouterForwarderDomain restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * The converter builds the record from the xzwo object, and config supplies the
     * TelephonyRouterForwarderOptions that become the record's own config.
     */
    public static TelephonyRouterForwarderDomain fromXzwoObject(TelrtForwarderDomain object,
            TelephonyRouterForwarderOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private TelephonyRouterForwarderDomain(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyRouterForwarderDomains().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telephonyRouterForwarderDomains().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telephonyRouterForwarderDomains().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telephonyRouterForwarderDomains().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyRouterForwarderDomains().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telephonyRouterForwarderDomains().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telephonyRouterForwarderDomains().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telephonyRouterForwarderDomains().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Builds the result of toXzwoObjectBuilder straight away; callers who need to adjust the xzwo
     * object before building should use that method instead.
     */
    public final TelrtForwarderDomain toXzwoObject(TelrtForwarderOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * The converter's newXzwoBuilderInstance hook creates the target TelrtForwarderDomain.Builder
     * from the record name and the given TelrtForwarderOptions.
     */
    public final TelrtForwarderDomain.Builder toXzwoObjectBuilder(TelrtForwarderOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Mutable counterpart of the record; setters return this Builder for chaining, and build()
     * makes the immutable record.
     */
    public static final class Builder extends
            ConfigStatusObjectRecord.Builder<TelephonyRouterForwarderOptions, TelephonyRouterForwarderDomainAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(TelephonyRouterForwarderDomain source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(TelrtForwarderDomain object, TelephonyRouterForwarderOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(TelephonyRouterForwarderDomain source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            super(name, SORT, store);
        }

        /**
         * Each override calls the superclass setter and casts its result back to this Builder, so
         * a chain of setters keeps this type and can end in build(); setName exists for both
         * CsObjectRecordName and String.
         */
        @Override
        public Builder  setName                       (CsObjectRecordName                                 name                    ) { return (Builder)super.setName                       (name                    ); }
        @Override
        public Builder  setEnabled                    (boolean                                       value                   ) { return (Builder)super.setEnabled                    (value                   ); }
        @Override
        public Builder  setDisabledHere               (boolean                                       value                   ) { return (Builder)super.setDisabledHere               (value                   ); }
        @Override
        public Builder setFallback                   (boolean                                       value                  ) { return (Builder)super.setFallback                  (value                  ); }
        @Override
        public Builder  setVisible                    (boolean                                       value                   ) { return (Builder)super.setVisible                    (value                   ); }
        @Override
        public Builder  setProtected                  (boolean                                       value                   ) { return (Builder)super.setProtected                  (value                   ); }
        @Override
        public Builder  setTrMark                     (boolean                                       value                   ) { return (Builder)super.setTrMark                     (value                   ); }
        @Override
        public Builder  setName                       (String                                   name                    ) { return (Builder)super.setName                       (name                    ); }
        @Override
        public Builder  setComment                    (String                                   comment                 ) { return (Builder)super.setComment                    (comment                 ); }
        @Override
        public Builder  setMetaData                   (PbStore                                    metadata                ) { return (Builder)super.setMetaData                   (metadata                ); }
        @Override
        public Builder  setConfig                     (TelephonyRouterForwarderOptions                            config                  ) { return (Builder)super.setConfig                     (config                  ); }
        @Override
        public Builder  setAnynodefeMetaData          (TelephonyRouterForwarderDomainAnynodefeMetaData            anynodefeMetaData       ) { return (Builder)super.setAnynodefeMetaData          (anynodefeMetaData       ); }
        @Override
        public Builder  setReplication                (ReplicationOptions                       replication             ) { return (Builder)super.setReplication                (replication             ); }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            return this;
        }

        @Override
        public TelephonyRouterForwarderDomain build() {
            return new TelephonyRouterForwarderDomain(this);
        }

        @Override
        protected TelephonyRouterForwarderOptions getConfigDefault() {
            return TelephonyRouterForwarderOptions.getDefaultInstance();
        }

        @Override
        protected TelephonyRouterForwarderOptions restoreConfig(PbStore store) {
            return TelephonyRouterForwarderOptions.restore(store);
        }

        @Override
        protected TelephonyRouterForwarderDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyRouterForwarderDomainAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyRouterForwarderDomainAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return TelephonyRouterForwarderDomainAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Gives the generic converter the type-specific pieces it needs: how to create this record's
     * Builder, how to create the xzwo builder, and how to get default or restored metadata.
     */
    private static final class XzwoConverter
            extends
            ConfigStatusObjectRecord.XzwoConverter<Builder, TelephonyRouterForwarderOptions, TelephonyRouterForwarderDomainAnynodefeMetaData, TelrtForwarderDomain.Builder, TelrtForwarderOptions> {

        @Override
        protected TelephonyRouterForwarderDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return TelephonyRouterForwarderDomainAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyRouterForwarderDomainAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return TelephonyRouterForwarderDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected TelrtForwarderDomain.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                TelrtForwarderOptions config) {
            return TelrtForwarderDomain.Builder.newInstance(name, config);
        }
    }

}
