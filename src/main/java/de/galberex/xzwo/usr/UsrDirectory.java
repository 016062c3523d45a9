/*
 * Defines a configuration record for a user directory whose settings are a UsrOptions value. The
 * record holds no lookup logic of its own: every membership, replacement, reference and traversal
 * call checks its table argument for null and then hands the record to the table's usrDirectories
 * collection. Records are built only through the nested Builder, which can start fresh, copy an
 * existing record, or restore one from a store. When the record is stored, its configuration is
 * always written as the full UsrOptions store.
 */
package de.galberex.xzwo.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class UsrDirectory
    extends CsObjectRecord<UsrOptions>
{

    /**
     * Tag identifying this record kind. Both getSort methods return it, and the restoring builder
     * passes it to the base builder.
     */
    public static final PbSort SORT = PbSort.newInstance("USR_DIRECTORY");

    public static UsrDirectory newInstance(
            CsObjectRecordName name,
            UsrOptions config)
    {
        // Builds a record straight from the name and options, with the base builder's defaults for
        // every other setting.
        return Builder.newInstance(name, config).build();
    }

    public static UsrDirectory restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store)
        throws PbRestorationException
    {
        // The caller supplies the flag values. The builder turns the config part of the store into
        // UsrOptions through restoreConfig.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static UsrDirectory restore(
            CsObjectRecordName name,
            PbStore store)
        throws PbRestorationException
    {
        // The base restore can produce any record kind, so the result must be checked before it is
        // cast.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof UsrDirectory)) {
            // A record of another kind is rejected, and the message names the sort that was found.
            throw PbRestorationException.newInstance(
                    "Invalid sort: " + object.getSort());
        }

        // The instanceof check above means this cast cannot fail.
        return (UsrDirectory)object;
    }

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private UsrDirectory(Builder builder)
    {
        super(builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the usrDirectories collection, not by a search of the whole
        // table.
        return objectTable.usrDirectories().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.usrDirectories().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The record is added only to the usrDirectories part of the builder.
        objectTableBuilder.usrDirectories().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The entry filed under oldName is swapped for this record, and the collection's optional
        // result is returned unchanged. oldName is passed on without a null check here.
        return objectTableBuilder.usrDirectories().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Reference lookups for this record kind come from its own collection in the table.
        return objectTable.usrDirectories().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            CsObjectTable objectTable,
            CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Results are written into the caller's builder rather than returned. Only objectTable is
        // checked for null.
        objectTable.usrDirectories().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.usrDirectories().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The caller's visitedObjects set and visitor are passed on as they are, so one set is
        // shared by the whole walk that the collection performs.
        objectTable.usrDirectories().traverse(
                this,
                parent,
                visitedObjects,
                visitor);
    }

    @Override
    public Builder newBuilder()
    {
        // Copies this record's current values into a new Builder, so a changed record can be built
        // from it.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults,
            boolean includePrivateData,
            CsConfigurationVariant variant)
    {
        // All three parameters are ignored. The stored config is always the complete UsrOptions
        // store, which includes any unknown options it carries.
        return getConfig().store();
    }



    /**
     * Collects record settings and builds a UsrDirectory. Every setter is overridden only to
     * narrow its return type, so chained calls can end in build() and get a UsrDirectory.
     */
    public static final class Builder
        extends CsObjectRecord.Builder<UsrOptions>
    {

        public static Builder newInstance(
                CsObjectRecordName name,
                UsrOptions config)
        {
            return new Builder(name, config);
        }

        public static Builder copyOf(UsrDirectory source)
        {
            return new Builder(source);
        }

        public static Builder restore(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store)
            throws PbRestorationException
        {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(
                CsObjectRecordName name,
                UsrOptions config)
        {
            super(name, config);
        }

        private Builder(UsrDirectory source)
        {
            super(source);
        }

        private Builder(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store)
            throws PbRestorationException
        {
            // SORT is passed on so the base builder restores the data as this record kind.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Returns the same tag as the built record, so a builder and its record report one sort.
         */
        @Override
        public final PbSort getSort()
        {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name)
        {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled)
        {
            return (Builder)super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere)
        {
            return (Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback)
        {
            return (Builder)super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible)
        {
            return (Builder)super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value)
        {
            return (Builder)super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark)
        {
            return (Builder)super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name)
        {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setComment(PbOptional<String> comment)
        {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment)
        {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData)
        {
            return (Builder)super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(UsrOptions config)
        {
            return (Builder)super.setConfig(config);
        }

        @Override
        public UsrDirectory build()
        {
            // Each call creates a new record from the builder's current state.
            return new UsrDirectory(this);
        }

        @Override
        protected UsrOptions restoreConfig(PbOptional<PbStore> store)
        {
            // The argument is a PbOptional, so an absent config is still a non-null value.
            PbArguments.checkNotNull(store, "store");
            // If no config store is present, the shared default options are used: no backend
            // directory and empty unknown options.
            return (store.isPresent()
                        ? UsrOptions.restore(store.get())
                        : UsrOptions.getDefaultInstance());
        }

    }

}
