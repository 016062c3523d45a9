/*
 * Models an IPC server as a configuration object record whose settings are an IpcServerOptions
 * value, tagged with the sort "IPC_SERVER". Records are built through the nested Builder, which
 * starts fresh, copies an existing record or restores one from a PbStore. Table operations
 * (containment, adding, replacing, reference lookup and traversal) are passed to the ipcServers
 * section of a CsObjectTable or its builder. Storing writes only the options, and restoring reads
 * them back through restoreConfig, which uses the default options when no store is present.
 */
package de.galberex.xzwo.ipc.server;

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

public final class IpcServer extends CsObjectRecord<IpcServerOptions>
{
    /**
     * The single sort value returned by both the record and its builder, and handed to the
     * superclass when a builder is restored from a store.
     */
    public static final PbSort SORT = PbSort.newInstance("IPC_SERVER");

    public static IpcServer newInstance(CsObjectRecordName name, IpcServerOptions config)
    {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores a record whose common flags (enabled, disabled here, fallback) are already known,
     * so only the rest is read from the store.
     */
    public static IpcServer restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException
    {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic record restore, which can yield a record of any sort, so the
     * caller gets either an IpcServer or an exception.
     */
    public static IpcServer restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
    {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A store holding some other sort becomes a PbRestorationException naming the sort found,
        // instead of a ClassCastException at the cast below.
        if (!(object instanceof IpcServer))
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());

        return (IpcServer) object;
    }

    /**
     * Private, so every instance comes from Builder.build.
     */
    private IpcServer(Builder builder)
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
        // Only the ipcServers section is searched, so a matching record kept in any other section
        // counts as not contained.
        return objectTable.ipcServers().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.ipcServers().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.ipcServers().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Returns the ipcServers section's result of replacing the record stored under oldName
        // with this one, unchanged.
        return objectTableBuilder.ipcServers().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.ipcServers().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Adds results into the supplied builder, so callers can collect referencing objects of
        // several records into one table, unlike getReferencingObjects, which returns a table.
        objectTable.ipcServers().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.ipcServers().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The same visitedObjects set is handed on, which lets the section's traversal recognise
        // records it has already seen.
        objectTable.ipcServers().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder()
    {
        // Copies this record's current state into a new builder, so changes are made there and
        // take effect only in the record that build returns.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
    {
        // includePrivateData and variant are not used, and only includeDefaults reaches the
        // options' own store.
        return getConfig().store(includeDefaults);
    }

    /**
     * Each setter override only casts the superclass result, so chained calls keep the
     * IpcServer.Builder type and end in a build that returns IpcServer.
     */
    public static final class Builder extends CsObjectRecord.Builder<IpcServerOptions>
    {
        public static Builder newInstance(CsObjectRecordName name, IpcServerOptions config)
        {
            return new Builder(name, config);
        }

        public static Builder copyOf(IpcServer source)
        {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                PbStore store) throws PbRestorationException
        {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, IpcServerOptions config)
        {
            super(name, config);
        }

        private Builder(IpcServer source)
        {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            // SORT is passed along with the store, so the superclass restores the common record
            // data for this sort.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort()
        {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name)
        {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled)
        {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere)
        {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback)
        {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible)
        {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value)
        {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark)
        {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name)
        {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(PbOptional<String> comment)
        {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment)
        {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData)
        {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(IpcServerOptions config)
        {
            return (Builder) super.setConfig(config);
        }

        @Override
        public IpcServer build()
        {
            return new IpcServer(this);
        }

        @Override
        protected IpcServerOptions restoreConfig(PbOptional<PbStore> store)
        {
            // The argument is an optional wrapper, and this check rejects a null wrapper, not an
            // absent store.
            PbArguments.checkNotNull(store, "store");

            // An absent store gives IpcServerOptions.getDefaultInstance(), while a present store
            // is restored from its contents.
            return store.isPresent() ?
                    IpcServerOptions.restore(store.get()) :
                    IpcServerOptions.getDefaultInstance();
        }
    }
}
