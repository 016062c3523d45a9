/*
 * Defines a configuration object record for a tenant whose settings are held in a
 * TelteamsTenantOptions value. Instances come only from the nested Builder's build(): from a name
 * and options, as a copy through newBuilder, or restored from a PbStore together with the enabled,
 * disabledHere and fallback flags. Every table operation (membership, adding, replacing, reference
 * queries and traversal) forwards to the tenant collection returned by telteamsTenants(), so the
 * record carries no table logic of its own. Options are written through storeConfig and read back
 * by the builder's restoreConfig, which falls back to the default options when no config store
 * exists.
 */
package de.galberex.xzwo.telteams.tenant;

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

public final class TelteamsTenant extends CsObjectRecord<TelteamsTenantOptions>
{

    /**
     * Sort tag returned by both the record and its builder; the restoring builder constructor also
     * hands it to the superclass.
     */
    public static final PbSort SORT = PbSort.newInstance("TELTEAMS_TENANT");

    public static TelteamsTenant newInstance(CsObjectRecordName name, TelteamsTenantOptions config)
    {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Rebuilds a record whose name and flags are already known, so only the options need reading
     * from the store.
     */
    public static TelteamsTenant restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException
    {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic CsObjectRecord path, which may yield a record of any sort, and
     * then narrows the result to this type.
     */
    public static TelteamsTenant restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
    {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A record of another sort is rejected with its sort in the message instead of letting the
        // cast fail with a ClassCastException.
        if (!(object instanceof TelteamsTenant)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (TelteamsTenant) object;
    }

    private TelteamsTenant(Builder builder)
    {
        super(builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Membership is decided by the tenant collection of the table alone, not by scanning the other
     * collections.
     */
    @Override
    public boolean containedIn(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telteamsTenants().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telteamsTenants().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telteamsTenants().add(this);
    }

    /**
     * The tenant collection swaps the entry named oldName for this record; its result is returned
     * unchanged.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telteamsTenants().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Returns a new table holding what this record refers to, as computed by the tenant
        // collection from the given table.
        return objectTable.telteamsTenants().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telteamsTenants().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telteamsTenants().getReferencingObjects(this);
    }

    /**
     * visitedObjects is passed through to the collection, which shares it across the walk of one
     * object graph; parent is the record from which this one was reached.
     */
    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telteamsTenants().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * The copy starts from this record's current state, so changing the builder and calling
     * build() yields a new record and leaves this one as it is.
     */
    @Override
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Only the options are written here; the name, flags and other shared record data are handled
     * by the superclass.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
    {
        return getConfig().store(includeDefaults);
    }

    /**
     * Every setter below overrides the superclass setter only to narrow the return type, so
     * chained calls keep returning this Builder; the cast holds because the superclass setters
     * return the same instance.
     */
    public static final class Builder extends CsObjectRecord.Builder<TelteamsTenantOptions>
    {

        public static Builder newInstance(CsObjectRecordName name, TelteamsTenantOptions config)
        {
            return new Builder(name, config);
        }

        public static Builder copyOf(TelteamsTenant source)
        {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                PbStore store) throws PbRestorationException
        {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, TelteamsTenantOptions config)
        {
            super(name, config);
        }

        private Builder(TelteamsTenant source)
        {
            super(source);
        }

        /**
         * Passes SORT so that the superclass restore logic knows which record sort it is reading.
         */
        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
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
        public Builder setConfig(TelteamsTenantOptions config)
        {
            return (Builder) super.setConfig(config);
        }

        /**
         * The only place the private record constructor is called, so every record passes through
         * a builder.
         */
        @Override
        public TelteamsTenant build()
        {
            return new TelteamsTenant(this);
        }

        /**
         * An absent config store yields the shared default options rather than an error, so a
         * stored record without options still restores.
         */
        @Override
        protected TelteamsTenantOptions restoreConfig(PbOptional<PbStore> store)
        {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? TelteamsTenantOptions.restore(store.get()) : TelteamsTenantOptions
                    .getDefaultInstance();
        }

    }

}
