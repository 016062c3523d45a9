/*
 * Wraps an MsAudioOptions configuration as a named object record of sort MS_AUDIO_PROVIDER.
 * Creating, copying and restoring all go through the nested Builder, which defers to the generic
 * CsObjectRecord.Builder and adds only the sort and the config restoration. Every table operation,
 * such as membership, insertion, replacement, reference lookup and traversal, is handed to the
 * object table's msAudioProviders() collection. Storing the config writes the options' own store
 * form.
 */
package de.galberex.xzwo.ms.audio;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class MsAudioProvider extends CsObjectRecord<MsAudioOptions> {

    /**
     * Sort tag shared by every instance and builder; restore uses it to pick the record type and
     * to check the result.
     */
    public final static PbSort SORT = PbSort.newInstance("MS_AUDIO_PROVIDER");

    public static MsAudioProvider newInstance(final CsObjectRecordName name, final MsAudioOptions config) {
        return Builder.newInstance(name, config).build();
    }

    public static MsAudioProvider restore(final CsObjectRecordName name, final boolean enabled,
            final boolean disabledHere, final boolean fallback, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores through the generic record path, which decides the record type from the store. If
     * the store holds any other sort, a PbRestorationException is thrown that names that sort,
     * rather than a ClassCastException.
     */
    public static MsAudioProvider restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof MsAudioProvider)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (MsAudioProvider) object;
    }

    private MsAudioProvider(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Membership is checked only against the msAudioProviders() collection of the table or
     * builder, not against the whole table.
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.msAudioProviders().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.msAudioProviders().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.msAudioProviders().add(this);
    }

    /**
     * Delegates the rename to the provider collection and passes on whatever optional record it
     * returns.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.msAudioProviders().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.msAudioProviders().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        checkNotNull(objectTable, "objectTable");
        objectTable.msAudioProviders().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.msAudioProviders().getReferencingObjects(this);
    }

    /**
     * Traversal, like the reference lookups above, is handed to the provider collection, which
     * receives the shared visited set and the parent of this record.
     */
    @Override
    public void traverse(final CsObjectTable objectTable, final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        checkNotNull(objectTable, "objectTable");
        objectTable.msAudioProviders().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Output depends only on includeDefaults; the private-data flag and the configuration variant
     * do not change what the options write.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData,
            final CsConfigurationVariant variant) {
        return getConfig().store(includeDefaults);
    }

    /**
     * Each setter override calls the superclass and casts the result back, so chained calls keep
     * this Builder type and end in a build() that returns an MsAudioProvider.
     */
    public static final class Builder extends CsObjectRecord.Builder<MsAudioOptions> {

        public static Builder newInstance(final CsObjectRecordName name, final MsAudioOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(final MsAudioProvider source) {
            return new Builder(source);
        }

        public static Builder restore(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final MsAudioOptions config) {
            super(name, config);
        }

        private Builder(final MsAudioProvider source) {
            super(source);
        }

        /**
         * Passes SORT together with the flags and store to the generic restoring constructor,
         * which obtains the config through restoreConfig.
         */
        private Builder(final CsObjectRecordName name, final boolean enabled, final boolean disabledHere,
                final boolean fallback, final PbStore store)
                throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setComment(final String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final MsAudioOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public MsAudioProvider build() {
            return new MsAudioProvider(this);
        }

        /**
         * With no config store present, the record gets the shared default options: DEFAULT preset
         * and every setting unset.
         */
        @Override
        protected MsAudioOptions restoreConfig(final PbOptional<PbStore> store) {
            checkNotNull(store, "store");
            return store.isPresent() ? MsAudioOptions.restore(store.get()) : MsAudioOptions.getDefaultInstance();
        }
    }
}
