/*
 * Models a configuration record of sort TELRT_FORWARDER_DOMAIN whose config is a
 * TelrtForwarderOptions value. Records are created only through the nested Builder, which can
 * start from a name and options, copy an existing record, or restore one from a PbStore. Each
 * table operation hands off to the telrtForwarderDomains collection of a CsObjectTable or its
 * builder. Membership, replacement, reference lookups and traversal therefore all act on that one
 * collection. When a record is read back, Builder.restoreConfig supplies the options and falls
 * back to the default instance if no config was stored.
 */
package de.galberex.xzwo.telrt.forwarder;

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

public final class TelrtForwarderDomain extends CsObjectRecord<TelrtForwarderOptions> {
    /**
     * Tag for this record kind. Both the record and its Builder report it, and the restoring
     * Builder passes it to the base builder.
     */
    public static final PbSort SORT = PbSort.newInstance("TELRT_FORWARDER_DOMAIN");

    public static TelrtForwarderDomain newInstance(CsObjectRecordName name, TelrtForwarderOptions forwarderOptions) {
        return Builder.newInstance(name, forwarderOptions).build();
    }

    /**
     * Takes the flags already decoded by the caller and leaves the config to the restoring
     * Builder. Any PbRestorationException from the builder propagates unchanged.
     */
    public static TelrtForwarderDomain restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean virtual, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, virtual, store).build();
    }

    /**
     * The base restore may yield a record of any kind. This overload accepts only a
     * TelrtForwarderDomain and throws otherwise, naming the sort it actually found.
     */
    public static TelrtForwarderDomain restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (object instanceof TelrtForwarderDomain) {
            return (TelrtForwarderDomain) object;
        } else {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
    }

    /**
     * Private, so Builder.build is the only way to obtain an instance.
     */
    private TelrtForwarderDomain(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Only the forwarder-domain collection of the table is consulted.
     */
    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telrtForwarderDomains().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telrtForwarderDomains().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.telrtForwarderDomains().add(this);
    }

    /**
     * The entry stored under oldName is replaced by this record. The returned optional is whatever
     * the collection's replace yields.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.telrtForwarderDomains().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telrtForwarderDomains().getReferencedObjects(this);
    }

    /**
     * Reads from objectTable and leaves the results in objectTableBuilder, which is passed on as
     * given.
     */
    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telrtForwarderDomains().addReferencingObjects(this, objectTableBuilder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.telrtForwarderDomains().getReferencingObjects(this);
    }

    /**
     * The parentObject and visitedObjects arguments are passed on unchanged, so the collection's
     * traversal decides how they are read and updated.
     */
    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parentObject,
                         HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.telrtForwarderDomains().traverse(this, parentObject, visitedObjects, visitor);
    }

    /**
     * Returns a Builder seeded from this record. Calling build on it produces a new
     * TelrtForwarderDomain.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Only includeDefaults reaches the options store. The cluster and variant arguments are
     * ignored, so the stored config does not depend on them.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean cluster, CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }

    public static final class Builder extends CsObjectRecord.Builder<TelrtForwarderOptions> {
        public static Builder newInstance(CsObjectRecordName name, TelrtForwarderOptions forwarderOptions) {
            return new Builder(name, forwarderOptions);
        }

        public static Builder copyOf(TelrtForwarderDomain forwarderDomain) {
            return new Builder(forwarderDomain);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean virtual, PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, virtual, store);
        }

        private Builder(CsObjectRecordName name, TelrtForwarderOptions forwarderOptions) {
            super(name, forwarderOptions);
        }

        private Builder(TelrtForwarderDomain forwarderDomain) {
            super(forwarderDomain);
        }

        /**
         * Passes SORT together with the decoded flags and store to the base builder, which may
         * throw PbRestorationException.
         */
        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean virtual, PbStore store)
                throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, virtual, store);
        }


        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * These overrides narrow the return type to this Builder by casting the base result, so
         * chained setters still end in a build that returns TelrtForwarderDomain. The cast relies
         * on the base setters returning the same builder.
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
        public Builder setComment(PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore meta) {
            return (Builder) super.setMetaData(meta);
        }

        @Override
        public Builder setConfig(TelrtForwarderOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelrtForwarderDomain build() {
            return new TelrtForwarderDomain(this);
        }

        /**
         * A null argument is rejected, with the error naming it "store". An empty optional yields
         * the default options instance, while a present store is decoded by
         * TelrtForwarderOptions.restore.
         */
        @Override
        protected TelrtForwarderOptions restoreConfig(PbOptional<PbStore> storedConfig) {
            PbArguments.checkNotNull(storedConfig, "store");

            return storedConfig.isPresent() ? TelrtForwarderOptions.restore(storedConfig.get()) : TelrtForwarderOptions.getDefaultInstance();
        }
    }
}
