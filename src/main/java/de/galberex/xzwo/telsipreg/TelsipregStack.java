/*
 * Models a configuration object of sort TELSIPREG_STACK whose payload is a TelsipregOptions value.
 * Every instance is made by the nested Builder, which starts from a name and options, from a copy
 * of an existing stack, or from flags plus a PbStore. The table methods hold no state of their
 * own: each one null-checks its table argument and hands the call to the telsipregStacks()
 * collection of a CsObjectTable or its builder. When stored, the options are written in full; when
 * restored, a missing store yields the default options.
 */
package de.galberex.xzwo.telsipreg;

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
 * Object of sort {@code TELSIPREG_STACK}.
 */
public final class TelsipregStack extends CsObjectRecord<TelsipregOptions> {
    /**
     * The sort: {@code TELSIPREG_STACK}
     */
    public static final PbSort SORT = PbSort.newInstance("TELSIPREG_STACK");

    /**
     * Creates a new instance.
     *
     * @param name   the name
     * @param config the configuration
     */
    public static TelsipregStack newInstance(CsObjectRecordName name,
            TelsipregOptions config) {
        // Goes through the Builder so that a new stack is built the same way as a copied or
        // restored one.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores an instance from a store.
     *
     * @param name        the name
     * @param enabled     the "enabled" flag
     * @param disabledHere the "disabled here" flag
     * @param fallback  the "fallback" bit
     * @param store       the store
     * @return the restored instance
     * @throws PbRestorationException
     */
    public static TelsipregStack restore(CsObjectRecordName name,
            boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException {
        // The enabled, disabledHere and fallback flags are not read from the store; the caller
        // supplies them, and the builder receives them next to the store.
        return Builder.restore(name, enabled, disabledHere, fallback, store)
                .build();
    }

    /**
     * Restores an instance from a store.
     *
     * @param name  the name
     * @param store the store
     * @return the restored instance
     * @throws PbRestorationException
     */
    public static TelsipregStack restore(CsObjectRecordName name,
            PbStore store) throws PbRestorationException {
        // The generic restore can return a record of any sort, so its result must be checked
        // before it is handed back as a stack.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A record of another sort ends in a PbRestorationException that names the sort it found,
        // instead of a ClassCastException at the cast below.
        if (!(object instanceof TelsipregStack)) {
            throw PbRestorationException
                    .newInstance("Invalid sort: " + object.getSort());
        }
        return (TelsipregStack) object;
    }

    /**
     * Private, so Builder.build is the only way to get an instance.
     */
    private TelsipregStack(TelsipregStack.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        // The Builder's getSort returns this same constant, and it is also passed when restoring,
        // so a stack and its builder always report the same sort.
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The lookup is in the table's stack collection only, so a record of another sort with the
        // same name does not count.
        return objectTable.telsipregStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telsipregStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the builder's collection; the table itself is produced later from that builder.
        objectTableBuilder.telsipregStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Only the builder is null-checked here; oldName goes to the collection as given and picks
        // the entry that this record replaces.
        return objectTableBuilder.telsipregStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // References are resolved against the table passed in rather than held by the record, so
        // the same stack can give different results in different tables.
        return objectTable.telsipregStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike getReferencingObjects below, this writes the results into the caller's builder
        // instead of returning a new table.
        objectTable.telsipregStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telsipregStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is the caller's own mutable set and is passed on as is, so anything the
        // collection records in it remains visible to the caller after the call.
        objectTable.telsipregStacks().traverse(this, parent, visitedObjects,
                visitor);
    }

    @Override
    public TelsipregStack.Builder newBuilder() {
        // The copy starts from this stack's values, so changes made in the builder give a new
        // stack and leave this one as it is.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults,
            boolean includePrivateData, CsConfigurationVariant variant) {
        // includeDefaults, includePrivateData and variant are all ignored, so every call writes
        // the full options store; for example, a call with includePrivateData false gives the same
        // result as one with true.
        return getConfig().store();
    }

    /**
     * A builder for {@link TelsipregStack}.
     */
    public static final class Builder
            extends CsObjectRecord.Builder<TelsipregOptions> {
        /**
         * Creates a new builder.
         *
         * @param name   the name
         * @param config the configuration
         * @return the new builder
         */
        public static Builder newInstance(CsObjectRecordName name,
                TelsipregOptions config) {
            return new Builder(name, config);
        }

        /**
         * Creates a new builder that is pre-filled with the values of an
         * existing instance.
         *
         * @param source the values of this instance are copied to the new
         *               builder
         * @return the new builder
         */
        public static Builder copyOf(TelsipregStack source) {
            // Copies the name, flags and options of source through the base builder's copy
            // constructor.
            return new Builder(source);
        }

        /**
         * Restores a builder from a store.
         *
         * @param name        the name
         * @param enabled     the "enabled" flag
         * @param disabledHere the "disabled here" flag
         * @param fallback  the "fallback" bit
         * @param store       the store
         * @return the restored builder
         * @throws PbRestorationException
         */
        public static Builder restore(CsObjectRecordName name, boolean enabled,
                boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, TelsipregOptions config) {
            super(name, config);
        }

        private Builder(TelsipregStack source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled,
                boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException {
            // Passing SORT tells the base builder which sort is being restored, next to the
            // caller's flags.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public TelsipregStack.Builder setName(CsObjectRecordName name) {
            // Each setter override casts the base result back to Builder so that chains such as
            // setName(n).setConfig(c) keep the subclass type; the cast succeeds only because the
            // base setter returns this builder.
            return (Builder) super.setName(name);
        }

        @Override
        public TelsipregStack.Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public TelsipregStack.Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public TelsipregStack.Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public TelsipregStack.Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public TelsipregStack.Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public TelsipregStack.Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public TelsipregStack.Builder setName(String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public TelsipregStack.Builder setComment(
                PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public TelsipregStack.Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public TelsipregStack.Builder setMetaData(
                PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public TelsipregStack.Builder setConfig(TelsipregOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelsipregStack build() {
            // Every call creates a new stack from the builder's current values, so the same
            // builder can be changed again and built once more.
            return new TelsipregStack(this);
        }

        @Override
        protected TelsipregOptions restoreConfig(PbOptional<PbStore> store) {
            // The store is wrapped in PbOptional, so only the wrapper may be null-checked; an
            // empty wrapper is valid input.
            PbArguments.checkNotNull(store, "store");
            // With no stored options the shared default instance is used, so a stack restored
            // without an options store gets the same options as
            // TelsipregOptions.getDefaultInstance().
            return store.isPresent() ? TelsipregOptions.restore(store.get())
                    : TelsipregOptions.getDefaultInstance();
        }
    }
}
