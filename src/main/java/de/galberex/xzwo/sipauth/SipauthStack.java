/*
 * SipauthStack is a configuration object record of sort SIPAUTH_STACK whose payload is a
 * SipauthOptions. The name, flags, comment and metadata live in the CsObjectRecord base. Every
 * table operation, such as membership, adding, replacing, reference queries and traversal, is
 * delegated to the sipauthStacks section of a CsObjectTable or its builder. Restoring goes either
 * through the Builder with explicit flags or through the generic CsObjectRecord.restore followed
 * by a type check. Storing the configuration maps the two boolean flags onto PbStoreOptions and
 * ignores the variant.
 */
package de.galberex.xzwo.sipauth;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

public final class SipauthStack extends CsObjectRecord<SipauthOptions> {
    /**
     * Single sort constant, returned by both the record and its Builder and passed to the base
     * restore constructor.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPAUTH_STACK");

    public static SipauthStack newInstance(final CsObjectRecordName name, final SipauthOptions config) {
        return SipauthStack.Builder.newInstance(name, config).build();
    }

    public static SipauthStack restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
            final boolean fallback, final PbStore store) throws PbRestorationException {
        return SipauthStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * CsObjectRecord.restore may yield a record of another subclass; anything that is not a
     * SipauthStack raises PbRestorationException naming the sort that was actually found.
     */
    public static SipauthStack restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof SipauthStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (SipauthStack) object;
    }

    private SipauthStack(final SipauthStack.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.sipauthStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.sipauthStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.sipauthStacks().add(this);
    }

    /**
     * Asks the sipauthStacks section to replace the entry under oldName with this record and
     * returns whatever that section returns.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.sipauthStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.sipauthStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.sipauthStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.sipauthStacks().getReferencingObjects(this);
    }

    /**
     * Traversal is delegated along with the caller's visitedObjects set, which the section
     * receives for tracking records already seen.
     */
    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.sipauthStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public SipauthStack.Builder newBuilder() {
        return SipauthStack.Builder.copyOf(this);
    }

    /**
     * The variant argument is not used, so every variant stores the same configuration for the
     * same two flags.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        return this.getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    public static final class Builder extends CsObjectRecord.Builder<SipauthOptions> {
        public static SipauthStack.Builder newInstance(final CsObjectRecordName name, final SipauthOptions config) {
            return new SipauthStack.Builder(name, config);
        }

        public static SipauthStack.Builder copyOf(final SipauthStack source) {
            return new SipauthStack.Builder(source);
        }

        public static SipauthStack.Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store) throws PbRestorationException {
            return new SipauthStack.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final SipauthOptions config) {
            super(name, config);
        }

        private Builder(final SipauthStack source) {
            super(source);
        }

        /**
         * Forwards SORT together with the flags and store to the base restore constructor, which
         * can throw PbRestorationException.
         */
        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store) throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * This and the following overrides only narrow the return type, so chained calls stay on
         * SipauthStack.Builder. Each cast assumes the base setter returns this same builder.
         */
        @Override
        public SipauthStack.Builder setName(final CsObjectRecordName name) {
            return (SipauthStack.Builder) super.setName(name);
        }

        @Override
        public SipauthStack.Builder setEnabled(final boolean enabled) {
            return (SipauthStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public SipauthStack.Builder setDisabledHere(final boolean disabledHere) {
            return (SipauthStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public SipauthStack.Builder setFallback(final boolean fallback) {
            return (SipauthStack.Builder) super.setFallback(fallback);
        }

        @Override
        public SipauthStack.Builder setVisible(final boolean visible) {
            return (SipauthStack.Builder) super.setVisible(visible);
        }

        @Override
        public SipauthStack.Builder setProtected(final boolean value) {
            return (SipauthStack.Builder) super.setProtected(value);
        }

        @Override
        public SipauthStack.Builder setTrMark(final boolean trMark) {
            return (SipauthStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public SipauthStack.Builder setName(final String name) {
            return (SipauthStack.Builder) super.setName(name);
        }

        @Override
        public SipauthStack.Builder setComment(final PbOptional<String> comment) {
            return (SipauthStack.Builder) super.setComment(comment);
        }

        @Override
        public SipauthStack.Builder setComment(final String comment) {
            return (SipauthStack.Builder) super.setComment(comment);
        }

        @Override
        public SipauthStack.Builder setMetaData(final PbStore metaData) {
            return (SipauthStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public SipauthStack.Builder setConfig(final SipauthOptions config) {
            return (SipauthStack.Builder) super.setConfig(config);
        }

        @Override
        public SipauthStack build() {
            return new SipauthStack(this);
        }

        /**
         * An absent config store yields SipauthOptions.getDefaultInstance() instead of an error,
         * so a record stored without configuration restores with defaults.
         */
        @Override
        protected SipauthOptions restoreConfig(final PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");

            return store.isPresent() ? SipauthOptions.restore(store.get()) : SipauthOptions.getDefaultInstance();
        }
    }
}
