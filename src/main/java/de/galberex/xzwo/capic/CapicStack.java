/*
 * Defines the object-record type for CAPIC stacks, with sort CAPIC_STACK, by binding a
 * CapicOptions configuration to the generic CsObjectRecord machinery. Records are created only
 * through the nested Builder: newInstance, restore and newBuilder all go through Builder, whose
 * constructors hand either a name and options, a source record, or a name, flags and store to the
 * superclass. Each table operation (containment, adding, replacing, reference queries and
 * traversal) is null-checked and then forwarded to the capicStacks() collection of the given table
 * or table builder. The configuration is written out through CapicOptions in storeConfig and read
 * back by the builder's restoreConfig, which falls back to the default options when no store is
 * present.
 */
package de.galberex.xzwo.capic;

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
 * Record for a CAPIC stack.
 *
 */
public final class CapicStack extends CsObjectRecord<CapicOptions> {

    // -------------------------------------------------------------------------
    //  class constants
    // -------------------------------------------------------------------------

    /**
     * The SORT of each instance of this class.
     */
    public static final PbSort SORT =
        PbSort.newInstance("CAPIC_STACK");

    // -------------------------------------------------------------------------
    //  static factory methods
    // -------------------------------------------------------------------------

    public static CapicStack newInstance(
        final CsObjectRecordName name,
        final CapicOptions config
    ) {
        // Builds straight from the given name and options. The enabled, disabled-here, fallback
        // and other flags are left as the superclass builder constructor sets them.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores a {@code CapicStack}.
     *
     * @param name the name of the object to be restored
     * @param enabled the enabled state of the object
     * @param disabledHere the disabled-here state of the object
     * @param fallback the fallback state of the object
     * @param store the {@link PbStore} to be restored
     * @return a {@code CapicStack} restored from the passed {@link PbStore}
     * @throws PbRestorationException if an error occurred during restoration
     */
    public static CapicStack restore(
        final CsObjectRecordName name,
        final boolean enabled,
        final boolean disabledHere,
        final boolean fallback,
        final PbStore store
    ) throws PbRestorationException {
        // The name and the three state flags come from the caller, and the store supplies the
        // rest. The restoring Builder constructor passes SORT to the superclass along with them.
        return Builder.restore(
            name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores a {@code CapicStack}.
     *
     * @param name the name of the object to be restored
     * @param store the {@link PbStore} to be restored
     * @return a {@code CapicStack} restored from the passed {@link PbStore}
     * @throws PbRestorationException if an error occurred during restoration
     */
    public static CapicStack restore(
        final CsObjectRecordName name,
        final PbStore store
    ) throws PbRestorationException {
        // CsObjectRecord.restore returns a record typed only as CsObjectRecord<?>, so the result
        // may be of a sort other than CAPIC stack.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A record of any other sort, for example a CAPIS stack restored from the same name and
        // store, becomes a PbRestorationException that names its sort, rather than a
        // ClassCastException at the cast below.
        if (!(object instanceof CapicStack)) {
            throw PbRestorationException
                .newInstance("Invalid sort: " + object.getSort());
        }
        // This cast cannot fail, because the instanceof test above has passed.
        return (CapicStack)object;
    }

    // -------------------------------------------------------------------------
    //  constructors
    // -------------------------------------------------------------------------

    /**
     * Constructs a {@code CapicStack}.
     *
     * @param builder the {@link Builder} used to construct this
     */
    private CapicStack(final Builder builder) {
        // All state is held by the superclass. The constructor is private, so instances are made
        // only by Builder.build().
        super(builder);
    }

    // -------------------------------------------------------------------------
    //  instance methods
    // -------------------------------------------------------------------------

    @Override
    public final PbSort getSort() {
        // Returns the shared constant, so every instance reports the same PbSort as
        // Builder.getSort.
        return SORT;
    }


    /**
     * Membership is decided entirely by the table's capicStacks() collection. A null table is
     * rejected by PbArguments before any lookup happens.
     */
    @Override
    public final boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capicStacks().contains(this);
    }

    /**
     * The same check against a table that is still being built, so a record can be tested before
     * the table exists.
     */
    @Override
    public final boolean containedIn(
        final CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.capicStacks().contains(this);
    }

    /**
     * Adds this record to the CAPIC stack collection of the table being built. How a duplicate is
     * handled is left to that collection's add.
     */
    @Override
    public final void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.capicStacks().add(this);
    }

    /**
     * Hands the old name and this record, as the new entry, to the collection's replace, and
     * returns that call's optional result unchanged. Only the builder is null-checked here, not
     * oldName.
     */
    @Override
    public final PbOptional<? extends CsObjectRecord<?>> replaceIn(
        final CsObjectRecordName oldName,
        final CsObjectTable.Builder objectTableBuilder
    ) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.capicStacks().replace(oldName, this);
    }

    /**
     * Outgoing references are resolved by the passed table's capicStacks() collection, which
     * returns them as a table.
     */
    @Override
    public final CsObjectTable getReferencedObjects(
        final CsObjectTable objectTable
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capicStacks().getReferencedObjects(this);
    }

    /**
     * Fills the passed builder instead of returning a table. Only objectTable is null-checked, and
     * builder is passed on as given.
     */
    @Override
    public final void addReferencingObjects(
        final CsObjectTable objectTable,
        final CsObjectTable.Builder builder
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.capicStacks().addReferencingObjects(this, builder);
    }

    /**
     * The counterpart of addReferencingObjects, but it returns the result as a table.
     */
    @Override
    public final CsObjectTable getReferencingObjects(
        final CsObjectTable objectTable
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.capicStacks().getReferencingObjects(this);
    }

    /**
     * Traversal is done by the collection, which gets this record, its optional parent, the
     * visited-name set and the visitor. The HashSet is passed by reference, not copied, so any
     * names the collection adds are visible to the caller afterwards.
     */
    @Override
    public final void traverse(
        final CsObjectTable objectTable,
        final PbOptional<CsObjectRecord<?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor
    ) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.capicStacks()
            .traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Returns a Builder seeded from this record through the copy constructor. Changing the builder
     * and calling build() yields a separate CapicStack.
     */
    @Override
    public final Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * The stored config is just getConfig().store(includeDefaults), so the same options produce
     * the same store whatever variant or private-data setting is requested.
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
     * Builder for {@link CapicStack}
     */
    public static final class Builder
               extends CsObjectRecord.Builder<CapicOptions> {

        // ---------------------------------------------------------------------
        //  static factory methods
        // ---------------------------------------------------------------------

        public static Builder newInstance(
            final CsObjectRecordName name,
            final CapicOptions config
        ) {
            // The starting point for new records, where the name and options go directly to the
            // superclass constructor.
            return new Builder(name, config);
        }

        /**
         * Used by CapicStack.newBuilder to turn an existing record back into an editable builder.
         */
        public static Builder copyOf(final CapicStack source) {
            return new Builder(source);
        }

        public static Builder restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store) throws PbRestorationException {
            // The builder form of restore, for callers that want to adjust fields before calling
            // build().
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        // ---------------------------------------------------------------------
        //  constructors
        // ---------------------------------------------------------------------

        private Builder(
            final CsObjectRecordName name,
            final CapicOptions config
        ) {
            super(name, config);
        }

        private Builder(final CapicStack source) {
            super(source);
        }

        private Builder(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store
        ) throws PbRestorationException {
            // This is the only constructor that passes SORT upward, together with the flags and
            // the store. restoreConfig below is the override that turns the config part of a store
            // into CapicOptions.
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
            // Matches CapicStack.getSort, so a builder and the record it builds report the same
            // sort.
            return SORT;
        }


        /**
         * These overrides narrow the return type to this Builder, so a chain such as
         * setName(...).setEnabled(true).build() ends in a CapicStack without a cast by the caller.
         * Each cast holds as long as the inherited setter returns this builder.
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
         * The String overload of setName, narrowed in the same way as the other setters.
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
         * The generic parameter types this setter to CapicOptions, so only CAPIC options can be
         * set on a CAPIC stack.
         */
        @Override
        public final Builder setConfig(final CapicOptions config) {
            return (Builder)super.setConfig(config);
        }

        /**
         * Creates a new instance of {@code CapicStack}.
         *
         * @return the built {@code CapicStack}
         */
        @Override
        public final CapicStack build() {
            // Each call creates a new record from the builder's current state, so one builder can
            // produce several records.
            return new CapicStack(this);
        }


        /**
         * An absent store yields the shared default CapicOptions, and a present one is parsed by
         * CapicOptions.restore. The PbOptional itself must not be null, or checkNotNull rejects
         * it.
         */
        @Override
        protected CapicOptions restoreConfig(
            final PbOptional<PbStore> store
        ) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent()
                ? CapicOptions.restore(store.get())
                : CapicOptions.getDefaultInstance();
        }
    }

}
