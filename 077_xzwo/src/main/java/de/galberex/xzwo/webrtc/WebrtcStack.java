package de.galberex.xzwo.webrtc;

import de.galberex.cs.CsConfigurationVariant;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreNormalization;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * {@link CsObjectRecord} for an {@link WebrtcStack CS Object Record}.
 */
public final class WebrtcStack extends CsObjectRecord<WebrtcOptions> {

    /**
     * The {@link PbSort Sort} of an {@link WebrtcStack}.
     */
    public static final PbSort SORT = PbSort.newInstance("WEBRTC_STACK");

    /**
     * Creates a new {@link WebrtcStack} for given name of config.
     *
     * @param name the name of the CS Object Record
     * @param config the config of the CS Object Record
     * @return the new {@link WebrtcStack} instance
     */
    public static WebrtcStack newInstance(CsObjectRecordName name, WebrtcOptions config) {
        // Builds straight away, so the record holds the given name and config and keeps every
        // other builder default.
        return WebrtcStack.Builder.newInstance(name, config)
                                     .build();
    }

    /**
     * Restores an {@link WebrtcStack} from given parameters.
     *
     * @param name the name of the CS Object Record
     * @param enabled {@code true} for an enabled object
     * @param disabledHere {@code true} if the object is disabled here
     * @param fallback {@code true} if the object is a fallback
     * @param config the config of the CS Object Record
     * @return the new {@link WebrtcStack} instance
     * @throws PbRestorationException on restoration exception
     */
    public static WebrtcStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore config) throws PbRestorationException {
        // Goes through the restoring builder so that the SORT of this class is passed to the base
        // builder together with the stored flags.
        return WebrtcStack.Builder.restore(name, enabled, disabledHere, fallback, config)
                                     .build();
    }

    /**
     * Restores an {@link WebrtcStack} from given store.
     *
     * @param name the name of the CS Object Record
     * @param store the {@code PbStore}
     * @return the new {@link WebrtcStack} instance
     * @throws PbRestorationException on restoration exception
     */
    public static WebrtcStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // The restored record's type is chosen by the sort held in the store, not by this method,
        // so the result may be a record of any sort.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A record of any other sort is rejected here rather than failing later with a
        // ClassCastException at the cast below.
        if (!(object instanceof WebrtcStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        // Safe to cast because the instanceof check above has already passed.
        return (WebrtcStack) object;
    }

    /**
     * Creates a new instance.
     *
     * @param builder the builder with all values set
     */
    private WebrtcStack(WebrtcStack.Builder builder) {
        // All state lives in the base record; this class adds no fields of its own.
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only against the WebRTC stack part of the table; a record of the
        // same name under another sort does not count.
        return objectTable.webrtcStacks()
                          .contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.webrtcStacks()
                                 .contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The record is added to the WebRTC stack part of the builder, never to another sort's
        // part.
        objectTableBuilder.webrtcStacks()
                          .add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The old entry is looked up under oldName, so a rename replaces it in place; the result
        // holds whatever replace returns for that name.
        return objectTableBuilder.webrtcStacks()
                                 .replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.webrtcStacks()
                          .getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Referencing records are collected into the given builder instead of a new table, so
        // results from several calls can be merged.
        objectTable.webrtcStacks()
                   .addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.webrtcStacks()
                          .getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // The visited set is handed on unchanged, so the traversal can track records it has
        // already seen and avoid looping on cycles.
        objectTable.webrtcStacks()
                   .traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public WebrtcStack.Builder newBuilder() {
        // The builder starts from this record's current values; building it without changes gives
        // an equal record.
        return WebrtcStack.Builder.copyOf(this);
    }

    /**
     * Returns the config of this {@link WebrtcStack}.
     *
     * @return a store
     */
    @Override
    protected PbStore storeConfig(boolean saveDefaults, boolean forStorage, CsConfigurationVariant configurationVariant) {
        // Only saveDefaults is used; forStorage and configurationVariant have no effect on a
        // WebRTC stack config.
        return getConfig().store(saveDefaults);
    }

    /**
     * A builder to build an instance of a {@link WebrtcStack}.
     */
    public static final class Builder extends CsObjectRecord.Builder<WebrtcOptions> {

        /**
         * Creates a new builder.
         *
         * @param name the name of the CS Object Record
         * @param config the config of the CS Object Record
         * @return a new {@link WebrtcStack.Builder} instance
         */
        public static WebrtcStack.Builder newInstance(CsObjectRecordName name, WebrtcOptions config) {
            return new WebrtcStack.Builder(name, config);
        }

        /**
         * Copies the given {@link WebrtcStack} to create a builder.
         *
         * @param source {@code WebrtcStack} for the new builder.
         * @return a new {@link WebrtcStack.Builder} instance
         */
        public static WebrtcStack.Builder copyOf(WebrtcStack source) {
            return new WebrtcStack.Builder(source);
        }

        /**
         * Restores a new {@link WebrtcStack.Builder} from given parameters.
         *
         * @param name the name of the CS Object Record
         * @param enabled {@code true} for an enabled object
         * @param disabledHere {@code true} if the object is disabled here
         * @param fallback {@code true} if the object is a fallback
         * @param config the config of the CS Object Record
         * @return a new {@link WebrtcStack.Builder} instance
         * @throws PbRestorationException on restoration exception
         */
        public static WebrtcStack.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
                boolean fallback, PbStore config) throws PbRestorationException {
            return new WebrtcStack.Builder(name, enabled, disabledHere, fallback, config);
        }

        /**
         * Creates a new builder.
         *
         * @param name the name for the object
         * @param config the config for the object
         */
        private Builder(CsObjectRecordName name, WebrtcOptions config) {
            super(name, config);
        }

        /**
         * Creates a new builder.
         *
         * @param source the source instance of {@code WebrtcStack}
         */
        private Builder(WebrtcStack source) {
            super(source);
        }

        /**
         * Creates a new restored builder.
         *
         * @param name the name of the CS Object Record
         * @param enabled {@code true} for an enabled object
         * @param disabledHere {@code true} if the object is disabled here
         * @param fallback {@code true} if the object is a fallback
         * @param config the config of the CS Object Record
         * @throws PbRestorationException on restoration exception
         */
        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                PbStore config) throws PbRestorationException {
            // SORT is passed explicitly so the base builder restores the record under this
            // record's sort.
            super(name, WebrtcStack.SORT, enabled, disabledHere, fallback, config);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public WebrtcStack.Builder setName(CsObjectRecordName name) {
            // Each setter narrows the return type so chained calls keep the WebrtcStack.Builder
            // type; the cast holds because super returns this.
            return (WebrtcStack.Builder) super.setName(name);
        }

        @Override
        public WebrtcStack.Builder setEnabled(boolean enabled) {
            return (WebrtcStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public WebrtcStack.Builder setDisabledHere(boolean disabledHere) {
            return (WebrtcStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public WebrtcStack.Builder setFallback(boolean fallback) {
            return (WebrtcStack.Builder) super.setFallback(fallback);
        }

        @Override
        public WebrtcStack.Builder setVisible(boolean visible) {
            return (WebrtcStack.Builder) super.setVisible(visible);
        }

        @Override
        public WebrtcStack.Builder setProtected(boolean value) {
            return (WebrtcStack.Builder) super.setProtected(value);
        }

        @Override
        public WebrtcStack.Builder setTrMark(boolean trMark) {
            return (WebrtcStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public WebrtcStack.Builder setName(String name) {
            return (WebrtcStack.Builder) super.setName(name);
        }

        @Override
        public WebrtcStack.Builder setComment(PbOptional<String> comment) {
            return (WebrtcStack.Builder) super.setComment(comment);
        }

        @Override
        public WebrtcStack.Builder setComment(String comment) {
            return (WebrtcStack.Builder) super.setComment(comment);
        }

        @Override
        public WebrtcStack.Builder setMetaData(PbStore metaData, PbStoreNormalization metaDataNormalization) {
            return (WebrtcStack.Builder) super.setMetaData(metaData, metaDataNormalization);
        }

        @Override
        public WebrtcStack.Builder setConfig(WebrtcOptions config) {
            return (WebrtcStack.Builder) super.setConfig(config);
        }

        /**
         * Builds a {@link WebrtcStack}.
         *
         * @return a new instance
         */
        @Override
        public WebrtcStack build() {
            // Each call creates a new record, so one builder can produce several independent
            // instances.
            return new WebrtcStack(this);
        }

        /**
         * Restores the config from given store.
         *
         * @param store the store
         * @return a new instance
         */
        @Override
        protected WebrtcOptions restoreConfig(PbOptional<PbStore> store) {

            PbArguments.checkNotNull(store, "store");

            // An absent config store gives the default options rather than an error, so a record
            // stored without config still restores.
            return store.isPresent() ? WebrtcOptions.restore(store.get())
                                : WebrtcOptions.getDefaultInstance();
        }
    }
}
