/*
 * Defines the object-record type for CAPIS stacks, with sort CAPIS_STACK, whose configuration is a
 * CapisOptions with channel count, codec and CIP value. Records are made only through the nested
 * Builder, which feeds the superclass a name and options, a record to copy, or a name, flags and a
 * store to restore from. Table operations are null-checked and then forwarded to the capisStacks()
 * collection of the given table or table builder. The options are persisted with
 * CapisOptions.store and rebuilt by Builder.restoreConfig, where a missing store means the default
 * options.
 */
package de.galberex.xzwo.capis;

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

/**
 * Record for a CAPIS stack.
 *
 */
public final class CapisStack extends CsObjectRecord<CapisOptions> {

    // -------------------------------------------------------------------------
    //  class constants
    // -------------------------------------------------------------------------

    /**
     * The SORT of each instance of this class.
     */
    public static final PbSort SORT =
        PbSort.newInstance("CAPIS_STACK");

    // -------------------------------------------------------------------------
    //  static factory methods
    // -------------------------------------------------------------------------

    public static CapisStack newInstance(
        final CsObjectRecordName name,
        final CapisOptions config
    ) {
        // Creates a record from a name and options, leaving the flags as the superclass builder
        // constructor initialises them.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores a {@code CapisStack}.
     *
     * @param name the name of the object to be restored
     * @param enabled the enabled state of the object
     * @param disabledHere the disabled-here state of the object
     * @param fallback the fallback state of the object
     * @param store the {@link PbStore} to be restored
     * @return a {@code CapisStack} restored from the passed {@link PbStore}
     * @throws PbRestorationException if an error occurred during restoration
     */
    public static CapisStack restore(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store
    ) throws PbRestorationException {
        // The caller supplies the name and the enabled, disabled-here and fallback flags. The
        // store goes to the restoring Builder constructor, which passes SORT to the superclass.
        return Builder.restore(
            name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores a {@code CapisStack}.
     *
     * @param name the name of the object to be restored
     * @param store the {@link PbStore} to be restored
     * @return a {@code CapisStack} restored from the passed {@link PbStore}
     * @throws PbRestorationException if an error occurred during restoration
     */
    public static CapisStack restore(
        final CsObjectRecordName name,
        final PbStore store
    ) throws PbRestorationException {
        // The generic restore returns CsObjectRecord<?>, which can be a record of any sort, so the
        // type must be checked before the cast.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A store that restores to a different sort, for example a CAPIC stack, raises a
        // PbRestorationException naming that sort instead of a ClassCastException.
        if (!(object instanceof CapisStack)) {
            throw PbRestorationException
                .newInstance("Invalid sort: " + object.getSort());
        }
        // The instanceof test above guarantees that this cast succeeds.
        return (CapisStack)object;
    }

    // -------------------------------------------------------------------------
    //  constructors
    // -------------------------------------------------------------------------

    /**
     * Constructs a {@code CapisStack}.
     *
     * @param builder the {@link Builder} used to construct this
     */
    private CapisStack(final Builder builder) {
        // The private constructor means that Builder.build() is the only way to get an instance.
        // All fields are kept by the superclass.
        super(builder);
    }

    // -------------------------------------------------------------------------
    //  instance methods
    // -------------------------------------------------------------------------

    @Override
    public final PbSort getSort() {
        // Every CapisStack shares one PbSort constant, the same one returned by its Builder.
        return SORT;
    }


    /**
     * Delegates the membership test to the table's capisStacks() collection once the table has
     * been null-checked.
     */
    @Override
    public final boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capisStacks().contains(this);
    }

    /**
     * Performs the same test on a table builder, so a record can be checked before the table is
     * finished.
     */
    @Override
    public final boolean containedIn(
        final CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.capisStacks().contains(this);
    }

    /**
     * Puts this record into the builder's CAPIS stack collection. Duplicate handling is up to that
     * collection's add.
     */
    @Override
    public final void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.capisStacks().add(this);
    }

    /**
     * Forwards the old name and this record to the collection's replace and returns its optional
     * result as it is. oldName gets no null check here.
     */
    @Override
    public final PbOptional<? extends CsObjectRecord<?>> replaceIn(
        final CsObjectRecordName oldName,
        final CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.capisStacks().replace(oldName, this);
    }

    /**
     * Outgoing references are computed by the table's capisStacks() collection and come back as a
     * table.
     */
    @Override
    public final CsObjectTable getReferencedObjects(
        final CsObjectTable objectTable
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capisStacks().getReferencedObjects(this);
    }

    /**
     * Adds the referencing objects to the passed builder rather than returning them. The builder
     * is passed on without a null check.
     */
    @Override
    public final void addReferencingObjects(
        final CsObjectTable objectTable,
        final CsObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.capisStacks().addReferencingObjects(this, builder);
    }

    /**
     * Table-returning form of addReferencingObjects.
     */
    @Override
    public final CsObjectTable getReferencingObjects(
        final CsObjectTable objectTable
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capisStacks().getReferencingObjects(this);
    }

    /**
     * The collection performs the walk using this record, the optional parent, the visitor and the
     * visitedObjects set. Because the set is passed by reference, names added during the walk
     * remain in the caller's set.
     */
    @Override
    public final void traverse(
        final CsObjectTable objectTable,
        final PbOptional<CsObjectRecord<?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.capisStacks()
            .traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Copies this record into a new Builder, whose build() produces a separate CapisStack.
     */
    @Override
    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Writes only getConfig().store(includeDefaults). With includeDefaults true, unset fields
     * appear as 2 channels, codec G711_A and CIP value SPEECH, and unknown options are merged in
     * either way.
     */
    @Override
    protected final PbStore storeConfig(
        final boolean includeDefaults,
        final boolean includePrivateData,
        final CsConfigurationVariant variant
    ) {
        return getConfig().store(includeDefaults);
    }

    // -------------------------------------------------------------------------
    //  static type definitions
    // -------------------------------------------------------------------------

    /**
     * Builder for {@link CapisStack}
     */
    public static final class Builder
               extends CsObjectRecord.Builder<CapisOptions> {

        // ---------------------------------------------------------------------
        //  static factory methods
        // ---------------------------------------------------------------------

        public static Builder newInstance(
            final CsObjectRecordName name,
            final CapisOptions config
        ) {
            // Entry point for a new record, handing the name and options straight to the
            // superclass constructor.
            return new Builder(name, config);
        }

        /**
         * Backs CapisStack.newBuilder, turning a record into an editable builder.
         */
        public static Builder copyOf(final CapisStack source) {
            return new Builder(source);
        }

        public static Builder restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store) throws PbRestorationException {
            // Exposes the restoring constructor so that fields can be changed before build().
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        // ---------------------------------------------------------------------
        //  constructors
        // ---------------------------------------------------------------------

        private Builder(
            final CsObjectRecordName name,
            final CapisOptions config
        ) {
            super(name, config);
        }

        private Builder(final CapisStack source) {
            super(source);
        }

        private Builder(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store
        ) throws PbRestorationException {
            // This is the only constructor that gives SORT to the superclass, along with the
            // caller's flags and the store.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        // ---------------------------------------------------------------------
        //  instance methods
        // ---------------------------------------------------------------------

        /**
         * Returns the type of object built by this builder
         *
         * @return a {@link PbSort}
         */
        @Override
        public final PbSort getSort() {
            // Returns the same constant as CapisStack.getSort, so a builder and its product agree
            // on the sort.
            return SORT;
        }


        /**
         * The overrides narrow each inherited setter's return type to this Builder, so chained
         * calls end in build() returning CapisStack. Each cast relies on the inherited setter
         * returning this builder.
         */
        @Override
        public final Builder setName(
            final CsObjectRecordName name
        ) {
            return (Builder)super.setName(name);
        }

        @Override
        public final Builder setEnabled(boolean enabled) {
            return (Builder)super.setEnabled(enabled);
        }

        @Override
        public final Builder setDisabledHere(boolean disabledHere) {
            return (Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public final Builder setFallback(boolean fallback) {
            return (Builder)super.setFallback(fallback);
        }

        @Override
        public final Builder setVisible(boolean visible) {
            return (Builder)super.setVisible(visible);
        }

        @Override
        public final Builder setProtected(boolean value) {
            return (Builder)super.setProtected(value);
        }

        @Override
        public final Builder setTrMark(final boolean trMark) {
            return (Builder)super.setTrMark(trMark);
        }


        /**
         * The String overload of setName, narrowed like the other setters.
         */
        @Override
        public final Builder setName(final String name) {
            return (Builder)super.setName(name);
        }

        @Override
        public final Builder setComment(final PbOptional<String> comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public final Builder setComment(final String comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public final Builder setMetaData(final PbStore metaData) {
            return (Builder)super.setMetaData(metaData);
        }

        /**
         * Typed to CapisOptions through the generic parameter, so only CAPIS options can be
         * attached.
         */
        @Override
        public final Builder setConfig(final CapisOptions config) {
            return (Builder)super.setConfig(config);
        }

        /**
         * Creates a new instance of {@code CapisStack}.
         *
         * @return the built {@code CapisStack}
         */
        @Override
        public final CapisStack build() {
            // A fresh record is made on each call from the current builder state, so repeated
            // calls give separate records.
            return new CapisStack(this);
        }


        /**
         * With no store, this returns the shared default CapisOptions, whose fields are all unset.
         * With a store, CapisOptions.restore reads channels, codec and cipValue and keeps every
         * other entry as unknown options. For example, channels=4 plus an extra key gives 4
         * channels, the default codec and CIP value, and the extra key retained so it is written
         * back on store.
         */
        @Override
        protected CapisOptions restoreConfig(
            final PbOptional<PbStore> store
        ) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent()
                ? CapisOptions.restore(store.get())
                : CapisOptions.getDefaultInstance();
        }
    }

}
