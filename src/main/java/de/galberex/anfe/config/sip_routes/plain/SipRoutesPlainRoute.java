/*
 * A concrete SIP route record whose configuration is SipRoutesPlainOptions and whose metadata is
 * SipRoutesPlainRouteAnynodefeMetaData. Every factory (newInstance, restore, fromXzwoObject) goes
 * through the nested Builder and then build, and the private constructor leaves Builder as the
 * only way to create instances. The table-related methods check their argument for null and then
 * hand the work to the sipRoutesPlainRoutes section of ConfigStatusObjectTable or of its builder.
 * Conversion in both directions between this record and SiprtPlainRoute runs through one shared
 * XzwoConverter, whose hooks create builders for both sides and supply default or restored
 * metadata.
 */
package de.galberex.anfe.config.sip_routes.plain;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;

import java.util.HashSet;

public final class SipRoutesPlainRoute
        extends SipRoutesRoute<SipRoutesPlainOptions, SipRoutesPlainRouteAnynodefeMetaData> {

    /**
     * getSort returns this value, and the restoring Builder constructor passes it to the base as
     * the expected sort for the store.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPRT_PLAIN_ROUTE");
    /**
     * One shared converter serves both toXzwoObjectBuilder and Builder.fromXzwoObject, so both
     * conversion directions use the same hooks.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Only the name is set here, so every other property comes from what the builder starts with.
     */
    public static SipRoutesPlainRoute newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Any PbRestorationException from the restoring builder constructor propagates unchanged, and
     * no record is built in that case.
     */
    public static SipRoutesPlainRoute restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * The converter turns the SiprtPlainRoute and the given options into a Builder through its
     * newBuilderInstance hook, and this method builds it straight away.
     */
    public static SipRoutesPlainRoute fromXzwoObject(SiprtPlainRoute object, SipRoutesPlainOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Private, so the only way to create a record is Builder.build.
     */
    private SipRoutesPlainRoute(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipRoutesPlainRoutes().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.sipRoutesPlainRoutes().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.sipRoutesPlainRoutes().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.sipRoutesPlainRoutes().replace(oldName,this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipRoutesPlainRoutes().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.sipRoutesPlainRoutes().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipRoutesPlainRoutes().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.sipRoutesPlainRoutes().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * Convenience for callers that need no changes: it builds the result of toXzwoObjectBuilder
     * immediately.
     */
    public final SiprtPlainRoute toXzwoObject(SiprtPlainOptions config, AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config,options).build();
    }

    /**
     * Returns the builder rather than a finished route so callers can adjust the SiprtPlainRoute
     * before building it.
     */
    public final SiprtPlainRoute.Builder toXzwoObjectBuilder(SiprtPlainOptions config,AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder extends SipRoutesRoute.Builder<SipRoutesPlainOptions, SipRoutesPlainRouteAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(SipRoutesPlainRoute source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * The converter creates the Builder through its newBuilderInstance hook, so the result is
         * the same type the other factories return.
         */
        public static Builder fromXzwoObject(SiprtPlainRoute object, SipRoutesPlainOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(SipRoutesPlainRoute source) {
            super(source);
        }

        /**
         * SORT is passed as the expected sort, tying restoration to stores of this record type.
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            super(name, SORT, store);
        }

        /**
         * Each override only casts the base setter's result, so chained calls on this builder keep
         * the concrete Builder type and end in build returning SipRoutesPlainRoute.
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
        public Builder setConfig(SipRoutesPlainOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(SipRoutesPlainRouteAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public SipRoutesPlainRoute.Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            SipRoutesPlainOptions config = getConfig();
            if(config.getXzwoSiprtRoutesName().isPresent()) {
                config = config.newBuilder().setXzwoSiprtRoutesName(PbOptional.empty()).build();
                setConfig(config);
            }

            return this;
        }

        @Override
        public SipRoutesPlainRoute build() {
            return new SipRoutesPlainRoute(this);
        }

        @Override
        protected SipRoutesPlainOptions getConfigDefault() {
            return SipRoutesPlainOptions.getDefaultInstance();
        }

        @Override
        protected SipRoutesPlainOptions restoreConfig(PbStore store) {
            return SipRoutesPlainOptions.restore(store);
        }

        @Override
        protected SipRoutesPlainRouteAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return SipRoutesPlainRouteAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected SipRoutesPlainRouteAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return SipRoutesPlainRouteAnynodefeMetaData.restore(store);
        }
    }

    private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<Builder, SipRoutesPlainOptions, SipRoutesPlainRouteAnynodefeMetaData, SiprtPlainRoute.Builder, SiprtPlainOptions> {

        @Override
        protected SipRoutesPlainRouteAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return SipRoutesPlainRouteAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected SipRoutesPlainRouteAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return SipRoutesPlainRouteAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected SiprtPlainRoute.Builder newXzwoBuilderInstance(CsObjectRecordName name, SiprtPlainOptions config) {
            return SiprtPlainRoute.Builder.newInstance(name, config);
        }
    }

}
