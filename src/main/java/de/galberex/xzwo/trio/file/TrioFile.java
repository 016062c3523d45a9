/*
 * Defines a configuration record of sort TRIO_FILE whose payload is a TrioFileOptions value,
 * together with its builder. A record is created from a name and options, copied into a builder
 * through newBuilder, or restored from a PbStore, where the builder's restoreConfig turns the
 * nested configuration store into options or falls back to the shared default options. Every table
 * operation (membership, adding, replacing, reference lookup and traversal) hands this record to
 * the trioFiles collection of the given object table or table builder. storeConfig builds the
 * configuration part from the options alone.
 */
package de.galberex.xzwo.trio.file;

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

public final class TrioFile extends CsObjectRecord<TrioFileOptions> {
    /**
     * Sort tag returned by both getSort methods and passed to the superclass constructor when a
     * builder is restored from a store.
     */
    public static final PbSort SORT = PbSort.newInstance("TRIO_FILE");

    /**
     * Shortcut for a builder created from just a name and options and built at once, with no other
     * setter applied.
     */
    public static TrioFile newInstance(final CsObjectRecordName name, final TrioFileOptions config) {
        return TrioFile.Builder.newInstance(
                name,
                config
        ).build();
    }

    /**
     * Restores a record whose enabled, disabledHere and fallback states are given apart from the
     * store; the builder's restoring constructor passes them, SORT and the store to the
     * superclass.
     */
    public static TrioFile restore(final CsObjectRecordName name,
                                      final boolean enabled,
                                      final boolean disabledHere,
                                      final boolean fallback,
                                      final PbStore store)
        throws PbRestorationException {

        return TrioFile.Builder.restore(
                name,
                enabled,
                disabledHere,
                fallback,
                store
        ).build();
    }

    /**
     * Restores without knowing the sort in advance: the generic CsObjectRecord.restore yields some
     * record, and only a TrioFile instance is accepted.
     */
    public static TrioFile restore(final CsObjectRecordName name,
                                      final PbStore store)
        throws PbRestorationException {

        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (object instanceof TrioFile) {
            return (TrioFile) object;
        }
        else {
            // Any other record type is rejected with a restoration exception that names the sort
            // it actually had, so callers never receive a record of the wrong kind.
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
    }

    /**
     * Private and called only from Builder.build, so every instance comes from a builder.
     */
    private TrioFile(final TrioFile.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's trioFiles collection, not by this record.
        return objectTable.trioFiles().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.trioFiles().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Registers this record in the builder's trioFiles collection; only the builder is
        // null-checked.
        objectTableBuilder.trioFiles().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Puts this record in place of the entry named oldName in the builder's trioFiles
        // collection and returns what that collection's replace reports; oldName itself is not
        // checked here.
        return objectTableBuilder.trioFiles().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Reference lookups are answered by the trioFiles collection of the given table, with this
        // record as the subject.
        return objectTable.trioFiles().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        // Unlike getReferencingObjects, which returns a table, this adds the referencing records
        // into the caller's builder; only objectTable is null-checked, and builder goes on
        // unchecked.
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.trioFiles().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.trioFiles().getReferencingObjects(this);
    }

    @Override
    public void traverse(final CsObjectTable objectTable,
                         final PbOptional<CsObjectRecord<?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");
        // Hands the walk to the trioFiles collection with this record as the current node; parent
        // and the shared visitedObjects set are passed through unchanged.
        objectTable.trioFiles().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public TrioFile.Builder newBuilder() {
        // Starts a builder from this record's current values; calling build on it yields a new
        // record.
        return TrioFile.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults,
                                  final boolean includePrivateData,
                                  final CsConfigurationVariant variant) {
        // Only includeDefaults reaches the options; includePrivateData and variant do not change
        // what a trio file stores.
        return this.getConfig().store(includeDefaults);
    }

    /**
     * Builder for TrioFile; its three private constructors match the three factories for a fresh
     * builder, a copy and a restore.
     */
    public static final class Builder extends CsObjectRecord.Builder<TrioFileOptions> {
        public static TrioFile.Builder newInstance(final CsObjectRecordName name, final TrioFileOptions config) {
            return new TrioFile.Builder(name, config);
        }

        public static TrioFile.Builder copyOf(final TrioFile source) {
            return new TrioFile.Builder(source);
        }

        public static TrioFile.Builder restore(final CsObjectRecordName name,
                                               final boolean enabled,
                                               final boolean disabledHere,
                                               final boolean fallback,
                                               final PbStore store)
                throws PbRestorationException {

            return new TrioFile.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final TrioFileOptions config) {
            super(name, config);
        }

        private Builder(final TrioFile source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name,
                        final boolean enabled,
                        final boolean disabledHere,
                        final boolean fallback,
                        final PbStore store)

                throws PbRestorationException {

            // Restoring constructor: forwards SORT along with the flags and the store to the
            // superclass.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public TrioFile.Builder setName(final CsObjectRecordName name) {
            // These setter overrides only narrow the return type by casting what the superclass
            // setter returns, so a chain of setters can end in build returning TrioFile.
            return (TrioFile.Builder) super.setName(name);
        }

        @Override
        public TrioFile.Builder setEnabled(final boolean enabled) {
            return (TrioFile.Builder) super.setEnabled(enabled);
        }

        @Override
        public TrioFile.Builder setDisabledHere(final boolean disabledHere) {
            return (TrioFile.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public TrioFile.Builder setFallback(final boolean fallback) {
            return (TrioFile.Builder) super.setFallback(fallback);
        }

        @Override
        public TrioFile.Builder setVisible(final boolean visible) {
            return (TrioFile.Builder) super.setVisible(visible);
        }

        @Override
        public TrioFile.Builder setProtected(final boolean value) {
            return (TrioFile.Builder) super.setProtected(value);
        }

        @Override
        public TrioFile.Builder setTrMark(final boolean trMark) {
            return (TrioFile.Builder) super.setTrMark(trMark);
        }

        @Override
        public TrioFile.Builder setName(final String name) {
            return (TrioFile.Builder) super.setName(name);
        }

        @Override
        public TrioFile.Builder setComment(final PbOptional<String> comment) {
            return (TrioFile.Builder) super.setComment(comment);
        }

        @Override
        public TrioFile.Builder setComment(final String comment) {
            return (TrioFile.Builder) super.setComment(comment);
        }

        @Override
        public TrioFile.Builder setMetaData(final PbStore metaData) {
            return (TrioFile.Builder) super.setMetaData(metaData);
        }

        @Override
        public TrioFile.Builder setConfig(final TrioFileOptions config) {
            return (TrioFile.Builder) super.setConfig(config);
        }

        @Override
        public TrioFile build() {
            // Each call creates a new record from the builder's current state.
            return new TrioFile(this);
        }

        @Override
        protected TrioFileOptions restoreConfig(final PbOptional<PbStore> store) {
            // Hook that turns the optional nested configuration store into options: a present
            // store goes through TrioFileOptions.restore, which keeps unrecognised keys, and an
            // absent one yields the shared default instance.
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ?
                    TrioFileOptions.restore(store.get())
                    : TrioFileOptions.getDefaultInstance();

        }
    }
}
