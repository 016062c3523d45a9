/*
 * Defines a transport-type object record whose settings are held in EvOptions and whose sort is
 * EV_TRANSPORT. Records are made only through the nested Builder, either fresh, copied from an
 * existing record, or restored from a PbStore. Each table operation first checks its argument for
 * null and then hands the work to the table's evTransports() section, so this record only routes
 * calls to that section. Saving writes only the options, with or without default values.
 */
package de.galberex.xzwo.ev;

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

public final class Ev extends CsObjectRecord<EvOptions> {
    /**
     * Tags every record and builder of this type, and is the sort the restoring builder passes up
     * so the stored data is read as this type.
     */
    public static final PbSort SORT = PbSort.newInstance("EV_TRANSPORT");

    public static Ev newInstance(final CsObjectRecordName name, final EvOptions config) {
        return Ev.Builder.newInstance(name, config).build();
    }

    /**
     * Restores from stored data when the caller already knows the record is of this type and
     * passes the common flags separately; the options come from restoreConfig in the builder.
     */
    public static Ev restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
            final PbStore store) throws PbRestorationException {
        return Ev.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic record loader, which decides the record type from the store.
     * The result is accepted only if it is of this type; any other sort raises a restoration error
     * that names that sort.
     */
    public static Ev restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof Ev)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (Ev) object;
    }

    private Ev(final Ev.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.evTransports().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.evTransports().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.evTransports().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.evTransports().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.evTransports().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.evTransports().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.evTransports().getReferencingObjects(this);
    }

    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.evTransports().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Ev.Builder newBuilder() {
        return Ev.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Each setter below only narrows the return type of the base setter so that chained calls keep
     * the Ev.Builder type; the base class does the work.
     */
    public static final class Builder extends CsObjectRecord.Builder<EvOptions> {
        public static Ev.Builder newInstance(final CsObjectRecordName name, final EvOptions config) {
            return new Ev.Builder(name, config);
        }

        public static Ev.Builder copyOf(final Ev source) {
            return new Ev.Builder(source);
        }

        public static Ev.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
                final PbStore store) throws PbRestorationException {
            return new Ev.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final EvOptions config) {
            super(name, config);
        }

        private Builder(final Ev source) {
            super(source);
        }

        /**
         * Passes SORT so the base builder reads the common fields for this type and then calls
         * restoreConfig for the options.
         */
        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere, final boolean fallback,
                final PbStore store) throws PbRestorationException {
            super(name, Ev.SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return Ev.SORT;
        }

        @Override
        public Ev.Builder setName(final CsObjectRecordName name) {
            return (Ev.Builder) super.setName(name);
        }

        @Override
        public Ev.Builder setEnabled(final boolean enabled) {
            return (Ev.Builder) super.setEnabled(enabled);
        }

        @Override
        public Ev.Builder setDisabledHere(final boolean disabledHere) {
            return (Ev.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Ev.Builder setFallback(final boolean fallback) {
            return (Ev.Builder) super.setFallback(fallback);
        }

        @Override
        public Ev.Builder setVisible(final boolean visible) {
            return (Ev.Builder) super.setVisible(visible);
        }

        @Override
        public Ev.Builder setProtected(final boolean value) {
            return (Ev.Builder) super.setProtected(value);
        }

        @Override
        public Ev.Builder setTrMark(final boolean trMark) {
            return (Ev.Builder) super.setTrMark(trMark);
        }

        @Override
        public Ev.Builder setName(final String name) {
            return (Ev.Builder) super.setName(name);
        }

        @Override
        public Ev.Builder setComment(final PbOptional<String> comment) {
            return (Ev.Builder) super.setComment(comment);
        }

        @Override
        public Ev.Builder setComment(final String comment) {
            return (Ev.Builder) super.setComment(comment);
        }

        @Override
        public Ev.Builder setMetaData(final PbStore metaData) {
            return (Ev.Builder) super.setMetaData(metaData);
        }

        @Override
        public Ev.Builder setConfig(final EvOptions config) {
            return (Ev.Builder) super.setConfig(config);
        }

        @Override
        public Ev build() {
            return new Ev(this);
        }

        @Override
        protected EvOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? EvOptions.restore(store.get()) : EvOptions.getDefaultInstance();
        }
    }
}
