/*
 * Defines a telephony forwarding stack record for the generic config-status object framework. Its
 * config is TelephonyForwardingOptions and its metadata is
 * TelephonyForwardingStackAnynodefeMetaData. Records are made only through the nested Builder,
 * which is reached by newInstance, restore, newBuilder/copyOf or conversion from a TelfwStack.
 * Every table operation is delegated to the telephonyForwardingStacks collection of the given
 * table or table builder: membership, adding, replacing, reference lookups and traversal.
 * Conversion to and from TelfwStack goes through one shared static XzwoConverter, whose hooks
 * supply the builders and metadata defaults that the generic converter needs.
 */
package de.galberex.anfe.config.telephony_forwarding;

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
import de.galberex.xzwo.telfw.TelfwOptions;
import de.galberex.xzwo.telfw.TelfwStack;

import java.util.HashSet;

/**
 * A telephony forwarding stack which configures one or more call forwardings
 * for a telephone number.
 */
public final class TelephonyForwardingStack extends ConfigStatusObjectRecord<TelephonyForwardingOptions, TelephonyForwardingStackAnynodefeMetaData>
{

    /**
     * Type tag returned by getSort. It is also handed to the base Builder when a record is
     * restored from a PbStore.
     */
    public static final PbSort SORT = PbSort.newInstance("TELFW_STACK");

    public static TelephonyForwardingStack newInstance(final CsObjectRecordName name)
    {
        return Builder.newInstance(name).build();
    }

    public static TelephonyForwardingStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
    {
        return Builder.restore(name, store).build();
    }

    /**
     * Conversion takes the config separately from the TelfwStack. The converter returns a Builder,
     * which is built at once here.
     */
    public static TelephonyForwardingStack fromXzwoObject(final TelfwStack object, final TelephonyForwardingOptions config)
    {
        return Builder.fromXzwoObject(object, config).build();
    }

    private TelephonyForwardingStack(final Builder builder)
    {
        super(builder);
        // nothing to do here
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the telephonyForwardingStacks collection, so a record
        // stored in another collection of the same table is not found here.
        return objectTable.telephonyForwardingStacks().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same check as the table variant, run against a builder that is still being filled.
        return objectTableBuilder.telephonyForwardingStacks().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telephonyForwardingStacks().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        final boolean replaceReferences)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The collection performs the replacement. replaceReferences is passed through unchanged,
        // so the collection decides whether records that refer to oldName are updated as well.
        return objectTableBuilder.telephonyForwardingStacks().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Builds a new table holding what this stack refers to, as computed by the collection.
        return objectTable.telephonyForwardingStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telephonyForwardingStacks().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns the records that refer to this stack, as computed by the collection.
        return objectTable.telephonyForwardingStacks().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(visitor, "visitor");
        // Passing this with its concrete type lets the visitor choose a visit overload for
        // telephony forwarding stacks, if it declares one.
        visitor.visit(this);
    }

    @Override
    public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
                         final ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent is the record the walk came from. visitedObjects is the set shared across the
        // whole traversal. Both go unchanged to the collection, which performs the walk.
        objectTable.telephonyForwardingStacks().traverse(this, parent, visitedObjects, visitor);
    }

    // XzwoConverter

    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Builds the TelfwStack at once; callers who need to adjust it first should use
     * toXzwoObjectBuilder.
     */
    public final TelfwStack toXzwoObject(final TelfwOptions config, final AnynodeCsConfigurationGenerationOptions options)
    {
        return toXzwoObjectBuilder(config, options).build();
    }

    public final TelfwStack.Builder toXzwoObjectBuilder(final TelfwOptions config, final AnynodeCsConfigurationGenerationOptions options)
    {
        // The shared converter maps this record's fields onto a TelfwStack.Builder created through
        // its newXzwoBuilderInstance hook.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    // Builder

    @Override
    public Builder newBuilder()
    {
        // The builder starts out filled from this record, so any field not changed keeps its value
        // in the next build.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData)
    {
        // Only the options are written, with includeDefaults passed on; includePrivateData has no
        // effect in this method.
        return getConfig().store(includeDefaults);
    }

    /**
     * The builder to build {@link TelephonyForwardingStack}.
     */
    public static final class Builder extends ConfigStatusObjectRecord.Builder<TelephonyForwardingOptions, TelephonyForwardingStackAnynodefeMetaData>
    {

        public static Builder newInstance(final CsObjectRecordName name)
        {
            return new Builder(name);
        }

        public static Builder copyOf(final TelephonyForwardingStack source)
        {
            return new Builder(source);
        }

        public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
        {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(final TelfwStack object, final TelephonyForwardingOptions config)
        {
            // Returns the converter's builder rather than a finished record, so callers can still
            // change fields before build.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(final CsObjectRecordName name)
        {
            super(name);
        }

        private Builder(final TelephonyForwardingStack source)
        {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException
        {
            // Restoring hands SORT to the base builder along with the name and store. A
            // PbRestorationException from the base propagates to the caller.
            super(name, SORT, store);
        }

        @Override
        protected TelephonyForwardingOptions getConfigDefault()
        {
            // Hook the base builder uses when no config has been set.
            return TelephonyForwardingOptions.getDefaultInstance();
        }

        @Override
        protected TelephonyForwardingOptions restoreConfig(final PbStore store)
        {
            // Hook the base builder uses to read the config part of a stored record.
            return TelephonyForwardingOptions.restore(store);
        }

        @Override
        protected TelephonyForwardingStackAnynodefeMetaData getAnynodefeMetaDataDefault()
        {
            // Default metadata is the single shared instance, not a fresh object.
            return TelephonyForwardingStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyForwardingStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store)
        {
            // Hook the base builder uses to read the metadata part of a stored record.
            return TelephonyForwardingStackAnynodefeMetaData.restore(store);
        }

        @Override
        public TelephonyForwardingStack build()
        {
            return new TelephonyForwardingStack(this);
        }

        // inherited

        @Override
        public Builder setName(final CsObjectRecordName name)
        {
            // Each override here only narrows the return type to this Builder, so chained calls
            // still end in a build that yields TelephonyForwardingStack. The cast relies on the
            // base setter returning the same builder.
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled)
        {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere)
        {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback)
        {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible)
        {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(final boolean value)
        {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark)
        {
            return (Builder) super.setTrMark(trMark);
        }

        /**
         * Overload that takes the name as a String instead of a CsObjectRecordName, narrowed the
         * same way.
         */
        @Override
        public Builder setName(final String name)
        {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final String comment)
        {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData)
        {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final TelephonyForwardingOptions config)
        {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(final TelephonyForwardingStackAnynodefeMetaData anynodefeMetaData)
        {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(final ReplicationOptions replication)
        {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Nothing is removed; the builder is returned unchanged so that chaining still works.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated()
        {
            // nothing to do here
            return this;
        }

    }

    /**
     * Binds the generic converter to this record's Builder, its options and metadata, and the
     * TelfwStack builder and options types. The four hooks below supply the metadata default,
     * metadata restoration and fresh builders on each side of the conversion.
     */
    private static final class XzwoConverter extends
            ConfigStatusObjectRecord.XzwoConverter<Builder, TelephonyForwardingOptions, TelephonyForwardingStackAnynodefeMetaData, TelfwStack.Builder, TelfwOptions>
    {

        @Override
        protected TelephonyForwardingStackAnynodefeMetaData getAnynodefeMetaDataDefault()
        {
            return TelephonyForwardingStackAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected TelephonyForwardingStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore)
        {
            return TelephonyForwardingStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(final CsObjectRecordName name)
        {
            // Fresh record builder that the converter fills when reading a TelfwStack.
            return Builder.newInstance(name);
        }

        @Override
        protected TelfwStack.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final TelfwOptions config)
        {
            // The TelfwStack builder is created with both the name and the TelfwOptions, so the
            // converted object starts from the given config.
            return TelfwStack.Builder.newInstance(name, config);
        }

    }

}
