package de.galberex.xzwo.an_siplb;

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
 * A siplb stack record.
 * <p/>
 * Immutable.
 */
public final class AnSiplbStack extends CsObjectRecord<AnSiplbOptions> {

    /**
     * Create builder for {@link AnSiplbStack} instances.
     */
    public static final class Builder extends CsObjectRecord.Builder<AnSiplbOptions> {
        /**
         * Returns a new builder with name specified by {@code name} and configuration specified by {@code config}.
         *
         * @param name   name of siplb stack.
         * @param config configuration of siplb stack.
         * @return the new builder.
         */
        public static Builder /* singleton */ newInstance(CsObjectRecordName /* value */ name, AnSiplbOptions /* singleton */ config) {
            return new Builder(name, config);
        }

        /**
         * Returns a new builder initialized by an existing {@link AnSiplbStack} instance.
         *
         * @param source existing {@link AnSiplbStack} instance to initialize with.
         * @return the new builder.
         */
        public static Builder /* singleton */ copyOf(AnSiplbStack /* value */ source) {
            return new Builder(source);
        }

        /**
         * Returns a new builder initialized by restoring a {@link AnSiplbStack}.
         *
         * @param name          name to restore.
         * @param enabled       enabled/disabled flag to restore.
         * @param disabledHere  disabled here flag to restore.
         * @param fallback      fallback flag to restore.
         * @param instanceStore {@link PbStore} representation of {@link AnSiplbStack} instance to restore.
         * @return the new builder.
         * @throws PbRestorationException if restoration failed.
         */
        public static Builder /* value */ restore(CsObjectRecordName /* value */ name, boolean /* value */ enabled, boolean /* value */ disabledHere, boolean /* value */ fallback, PbStore /* singleton */ instanceStore)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, instanceStore);
        }


        // New builder with name and config
        private Builder(CsObjectRecordName /* value */ name, AnSiplbOptions /* singleton */ config) {
            super(name, config);
        }

        // Builder initialized with existing record
        private Builder(AnSiplbStack /* value */ source) {
            super(source);
        }

        // Builder initialized by restoring record
        private Builder(
                CsObjectRecordName /* value */ name,
                boolean /* value */ enabled,
                boolean /* value */ disabledHere,
                boolean /* value */ fallback,
                PbStore /* singleton */ instanceStore) throws PbRestorationException {
            // Passes SORT so that the base class restores the record as a siplb stack.
            super(name, AnSiplbStack.SORT, enabled, disabledHere, fallback, instanceStore);
        }

        @Override
        public final PbSort /* singleton */ getSort() {
            // Must match AnSiplbStack.SORT, the value used by the restoring constructor and by
            // getSort.
            return AnSiplbStack.SORT;
        }

        @Override
        protected AnSiplbOptions /* singleton */ restoreConfig(PbOptional<PbStore> /* singleton */ store) {
            PbArguments.checkNotNull(store, "store");

            // A missing config store restores to the shared default options rather than failing.
            return store.isPresent() ? AnSiplbOptions.restore(store.get()) : AnSiplbOptions.getDefaultInstance();
        }


        /**
         * Sets the name of this record.
         *
         * @param name name for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setName(CsObjectRecordName /* value */ name) {
            // The casts are valid because the base methods return this builder; the overrides only
            // narrow the return type for chaining.
            return (Builder) super.setName(name);
        }

        /**
         * Sets the enabled/disabled flag of this record.
         *
         * @param enabled enabled/disabled flag for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setEnabled(boolean /* value */ enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        /**
         * Sets the disabled here flag of this record.
         *
         * @param disabledHere disabled here flag for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setDisabledHere(boolean /* value */ disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        /**
         * Sets the fallback flag of this record.
         *
         * @param fallback fallback flag for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setFallback(boolean /* value */ fallback) {
            return (Builder) super.setFallback(fallback);
        }

        /**
         * Sets whether this record is visible which means it is not hidden.
         *
         * @param visible {@code true} iff visible.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setVisible(boolean /* value */ visible) {
            return (Builder) super.setVisible(visible);
        }

        /**
         * Sets whether this record is protected.
         *
         * @param protect the protected flag.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setProtected(boolean /* value */ protect) {
            return (Builder) super.setProtected(protect);
        }

        /**
         * Sets the tracing flag for this record.
         *
         * @param trMark the tracing flag.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setTrMark(boolean /* value */ trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        /**
         * Sets the name of this record.
         *
         * @param name name for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setName(String /* value */ name) {
            return (Builder) super.setName(name);
        }

        /**
         * Sets the comment of this record.
         *
         * @param comment the comment.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setComment(PbOptional<String> /* singleton */ comment) {
            return (Builder) super.setComment(comment);
        }

        /**
         * Sets the comment of this record.
         *
         * @param comment the comment.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setComment(String /* value */ comment) {
            return (Builder) super.setComment(comment);
        }

        /**
         * Sets the meta-data of this record.
         *
         * @param metaData the meta-data.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setMetaData(PbStore /* singleton */ metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        /**
         * Sets the options of the siplb stack of this record.
         *
         * @param config options for this record.
         * @return the builder.
         */
        @Override
        public Builder /* singleton */ setConfig(AnSiplbOptions /* singleton */ config) {
            return (Builder) super.setConfig(config);
        }


        /**
         * Build and return the immutable siplb stack instance for this builder.
         *
         * @return the immutable siplb stack instance.
         */
        @Override
        public AnSiplbStack /* singleton */ build() {
            return new AnSiplbStack(this);
        }
    }


    /**
     * Sort of a siplb stack.
     */
    public static final PbSort /* singleton */ SORT = PbSort.newInstance("AN_SIPLB_STACK");


    /**
     * Returns a new immutable instance with name specified by {@code name}
     * and options specified by {@code config}.
     *
     * @param name   name for the new instance.
     * @param config options for the new instance.
     * @return the new immutable instance.
     */
    public static AnSiplbStack newInstance(CsObjectRecordName /* value */ name, AnSiplbOptions /* singleton */ config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Returns a new immutable instance by restoring a {@link AnSiplbStack}.
     *
     * @param name                    name to restore.
     * @param enabled                 enabled/disabled flag to restore.
     * @param disabledHere            disabled here flag to restore.
     * @param fallback                fallback flag to restore.
     * @param instanceStore           {@link PbStore} representation of {@link AnSiplbStack} instance to restore.
     * @return the new immutable instance.
     * @throws PbRestorationException if restoration failed.
     */
    public static AnSiplbStack /* singleton */ restore(
            CsObjectRecordName /* value */ name,
            boolean /* value */ enabled,
            boolean /* value */ disabledHere,
            boolean /* value */ fallback,
            PbStore /* singleton */ instanceStore)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, instanceStore).build();
    }

    /**
     * Restores an immutable {@link AnSiplbStack} instance from name and {@link PbStore} instance as retrieved using {@link #store}.
     *
     * @param name  name of record.
     * @param store a {@link PbStore} instance as retrieved using {@link #store}.
     * @return the restored record.
     * @throws PbRestorationException if restoration failed or the restored record is not a siplb stack.
     */
    public static AnSiplbStack /* singleton */ restore(CsObjectRecordName /* value */ name, PbStore /* singleton */ store)
            throws PbRestorationException {
        // Restores through the generic path, which decides the record type from the store, and
        // then checks that the result is a siplb stack.
        CsObjectRecord<?> /* singleton */ restoredRecord = CsObjectRecord.restore(name, store);
        if (!(restoredRecord instanceof AnSiplbStack)) {
            // Thrown when the store holds a record of another sort, for example when the name
            // refers to a different kind of object.
            throw PbRestorationException.newInstance("Invalid sort: " + restoredRecord.getSort());
        }

        return (AnSiplbStack) restoredRecord;
    }


    private AnSiplbStack(Builder /* value */ builder) {
        super(builder);
    }


    // Returns the sort of this record.
    @Override
    public PbSort /* singleton */ getSort() {
        return SORT;
    }

    // Checks whether this object is contained in {@code objectTable}.
    @Override
    public boolean containedIn(CsObjectTable /* singleton */ objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Every table operation below uses only the siplb-stack section of the object table.
        return objectTable.anSiplbStacks().contains(this);
    }

    // Checks whether this object is contained in {@code objectTableBuilder}.
    @Override
    public boolean containedIn(CsObjectTable.Builder /* singleton */ objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.anSiplbStacks().contains(this);
    }

    // Adds this object to {@code objectTableBuilder}.
    @Override
    public void addTo(CsObjectTable.Builder /* singleton */ objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.anSiplbStacks().add(this);
    }

    // Replaces the object named {@code oldName} by this object in {@code objectTableBuilder}.
    @Override
    public PbOptional<? extends CsObjectRecord<?>> /* singleton */ replaceIn(CsObjectRecordName /* value */ oldName, CsObjectTable.Builder /* singleton */ objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.anSiplbStacks().replace(oldName, this);
    }

    // Gets the objects referenced by this object.
    @Override
    public CsObjectTable /* singleton */ getReferencedObjects(CsObjectTable /* singleton */ objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.anSiplbStacks().getReferencedObjects(this);
    }

    // Adds the objects referencing this object.
    @Override
    public void addReferencingObjects(CsObjectTable /* singleton */ objectTable, CsObjectTable.Builder /* singleton */ objectsBuilder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.anSiplbStacks().addReferencingObjects(this, objectsBuilder);
    }

    // Gets the objects referencing this object.
    @Override
    public CsObjectTable /* singleton */ getReferencingObjects(CsObjectTable /* singleton */ objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.anSiplbStacks().getReferencingObjects(this);
    }

    // Traverses the objects related to this object using {@code visitor}.
    @Override
    public void traverse(
            CsObjectTable /* singleton */ objectTable,
            PbOptional<CsObjectRecord<?>> /* singleton */ parent,
            HashSet<CsObjectRecordName> /* singleton */ visitedObjects,
            CsObjectRecordVisitor /* singleton */ visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.anSiplbStacks().traverse(this, parent, visitedObjects, visitor);
    }


    /**
     * Returns a new builder initialized by this instance.
     *
     * @return the new builder.
     */
    @Override
    public Builder /* singleton */ newBuilder() {
        return Builder.copyOf(this);
    }


    // Creates stored form of record's config part.
    @Override
    protected PbStore /* singleton */ storeConfig(boolean /* value */ raw, boolean /* value */ export, CsConfigurationVariant /* singleton */ variant) {
        // The raw, export and variant arguments are not used; the same options store is returned
        // for every combination.
        return getConfig().store();
    }

}
