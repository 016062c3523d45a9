package de.galberex.anfe.config.tracing;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains settings to control the tracing mechanism.
 * Each instance of this class is immutable and can therefor be shared by
 * multiple threads, without a problem.
 */
public final class TracingControlOptions {

    /**
     * Returns the default implementation of the builder which represents all default values.
     *
     * @return The default build.
     */
    public static TracingControlOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of this instance from a store.
     *
     * @param store The store with the value.
     *
     * @return The restored instance.
     */
    public static TracingControlOptions restore(PbStore store) {
        // Missing or unreadable entries keep their builder defaults; nothing in the store is kept
        // beyond the known fields.
        return Builder.restore(store).build();
    }

    /**
     * Copies references from the builder; object-typed setters reject null, so these fields are
     * never null.
     */
    private TracingControlOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.selection = builder.selection;
        this.traceActive = builder.traceActive;
        this.includePrivateData = builder.includePrivateData;
        this.fileOptions = builder.fileOptions;
        this.splitOptions = builder.splitOptions;
        this.privateDataIncluded = builder.privateDataIncluded;
    }

    public TracingSelection getSelection() {
        return selection;
    }

    public boolean isTraceActive() {
        return traceActive;
    }

    public boolean isIncludePrivateData() {
        return includePrivateData;
    }

    public TracingFileOptions getFileOptions() {
        return fileOptions;
    }

    public TracingSplitOptions getSplitOptions() {
        return splitOptions;
    }

    public boolean isPrivateDataIncluded() {
        return privateDataIncluded;
    }

    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Every field is written whatever includeDefaults says; the flag is only handed on to the
        // nested file and split stores.
        storeBuilder.setValue(Values.SELECTION.getAddress(), selection);
        storeBuilder.setValueBool(Values.TRACE_ACTIVE.getAddress(), traceActive);
        storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), includePrivateData);
        storeBuilder.setStore(Stores.FILE_OPTIONS.getAddress(), fileOptions.store(includeDefaults));
        storeBuilder.setStore(Stores.SPLIT_OPTIONS.getAddress(), splitOptions.store(includeDefaults));
        storeBuilder.setValueBool(Values.PRIVATE_DATE_INCLUDED.getAddress(), privateDataIncluded);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazily cached hash with 0 as "not computed"; fields are final, so a race only repeats an
        // identical calculation.
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + selection.hashCode();
            h = prime * h + Booleans.hashCode(traceActive);
            h = prime * h + Booleans.hashCode(includePrivateData);
            h = prime * h + fileOptions.hashCode();
            h = prime * h + splitOptions.hashCode();
            h = prime * h + Booleans.hashCode(privateDataIncluded);
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Shortcut if this instance is compared with itself.
        if (this == obj) {
            return true;
        }
        // Check if obj has the same type as this instance.
        if (!(obj instanceof TracingControlOptions)) {
            return false;
        }
        TracingControlOptions other = (TracingControlOptions) obj;
        // Shortcut if hashcode of this and obj is precalculated.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Check if all properties are equal.
        if (!selection.equals(other.selection)) {
            return false;
        }
        if (!(traceActive == other.traceActive)) {
            return false;
        }
        if (!(includePrivateData == other.includePrivateData)) {
            return false;
        }
        if (!fileOptions.equals(other.fileOptions)) {
            return false;
        }
        if (!splitOptions.equals(other.splitOptions)) {
            return false;
        }
        if (!(privateDataIncluded == other.privateDataIncluded)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Same text as store(false), the nested stores leaving out their defaults.
        return store(false).toString();
    }

    private PbStore generateMetaData() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Private data is included if an active trace requests it or it was already flagged.
        if ((traceActive && includePrivateData) || privateDataIncluded) {
            storeBuilder.setValue(Values.PRIVATE_DATE_INCLUDED.getAddress(), Boolean.valueOf(true));
        } else {
            storeBuilder.setValue(Values.PRIVATE_DATE_INCLUDED.getAddress(), Boolean.valueOf(false));
        }
        return storeBuilder.build();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TracingControlOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // An absent or unrecognised selection leaves the default FILE in place.
            PbOptional<TracingSelection> selection = TracingSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            PbOptional<Boolean> traceActive = store.getValueBool(Values.TRACE_ACTIVE.getAddress());
            if (traceActive.isPresent()) {
                builder.setTraceActive(traceActive.get());
            }
            PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }
            PbOptional<PbStore> fileOptionsStore = store.getStore(Stores.FILE_OPTIONS.getAddress());
            if (fileOptionsStore.isPresent()) {
                // Nested options are restored from their own sub-store; when it is missing the
                // default instance is kept.
                builder.setFileOptions(TracingFileOptions.restore(fileOptionsStore.get()));
            }
            PbOptional<PbStore> splitOptionsStore = store.getStore(Stores.SPLIT_OPTIONS.getAddress());
            if (splitOptionsStore.isPresent()) {
                builder.setSplitOptions(TracingSplitOptions.restore(splitOptionsStore.get()));
            }
            // The stored flag is taken as it is and not derived from traceActive and
            // includePrivateData.
            PbOptional<Boolean> privateDataIncluded = store.getValueBool(Values.PRIVATE_DATE_INCLUDED.getAddress());
            if (privateDataIncluded.isPresent()) {
                builder.setPrivateDataIncluded(privateDataIncluded.get());
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(TracingControlOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.selection = source.selection;
            this.traceActive = source.traceActive;
            this.includePrivateData = source.includePrivateData;
            this.fileOptions = source.fileOptions;
            this.splitOptions = source.splitOptions;
            this.privateDataIncluded = source.privateDataIncluded;
        }

        public TracingSelection getSelection() {
            return selection;
        }

        /**
         * Sets the destination for the tracing.
         *
         * @param selection the destination where the tracing will be stored.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setSelection(TracingSelection selection) {
            PbArguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public boolean isTraceActive() {
            return traceActive;
        }

        /**
         * This property signals, if the tracing is active or not.
         *
         * @param traceActive when true trace records should be collected.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setTraceActive(boolean traceActive) {
            this.traceActive = traceActive;
            return this;
        }

        public boolean isIncludePrivateData() {
            return includePrivateData;
        }

        /**
         * This information signals if private data should be included in the trace or not.
         *
         * @param includePrivateData the flag if the data should be included in the output file, or not.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setIncludePrivateData(boolean includePrivateData) {
            this.includePrivateData = includePrivateData;
            return this;
        }

        public TracingFileOptions getFileOptions() {
            return fileOptions;
        }

        /**
         * Configure the options of the trace file.
         *
         * @param fileOptions - the file option config object.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setFileOptions(TracingFileOptions fileOptions) {
            PbArguments.checkNotNull(fileOptions, "fileOptions");
            this.fileOptions = fileOptions;
            return this;
        }

        public TracingSplitOptions getSplitOptions() {
            return splitOptions;
        }

        /**
         * Configure the parameters for the automatic file split on the trace file.
         *
         * @param splitOptions - the split option config object.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setSplitOptions(TracingSplitOptions splitOptions) {
            PbArguments.checkNotNull(splitOptions, "splitOptions");
            this.splitOptions = splitOptions;
            return this;
        }

        public boolean isPrivateDataIncluded() {
            return privateDataIncluded;
        }

        /**
         * This meta info signals, if the current trace records include private data or not.
         *
         * @param privateDataIncluded the flag, if the current trace records include private data or not.
         *
         * @return the builder object with the selected setting.
         */
        public Builder setPrivateDataIncluded(boolean privateDataIncluded) {
            PbArguments.checkNotNull(privateDataIncluded, "privateDataIncluded");
            this.privateDataIncluded = privateDataIncluded;
            return this;
        }

        public TracingControlOptions build() {
            return new TracingControlOptions(this);
        }

        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Equality of builders means equality of what they would build at this moment.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * These initialisers are the defaults used by getDefaultInstance() and by restore() for
         * missing entries: file output, tracing off, no private data.
         */
        private TracingSelection selection = TracingSelection.FILE;
        private boolean traceActive = false;
        private boolean includePrivateData = false;
        private TracingFileOptions fileOptions = TracingFileOptions.getDefaultInstance();
        private TracingSplitOptions splitOptions = TracingSplitOptions.getDefaultInstance();
        private boolean privateDataIncluded = false;
    }

    /**
     * Public so other code can address these keys; the strings are the persisted key names, so
     * renaming one stops older stores from being read for that field.
     */
    public static enum Values implements PbStoreField {
        SELECTION("selection"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        TRACE_ACTIVE("traceActive"),
        PRIVATE_DATE_INCLUDED("privateDataIncluded");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Keys of the nested stores written by store() and read back by restore().
     */
    public static enum Stores implements PbStoreField {
        FILE_OPTIONS("fileOptions"),
        SPLIT_OPTIONS("splitOptions");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Built from the builder defaults; immutable, so one shared instance is enough.
     */
    private static final TracingControlOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    private final TracingSelection selection;
    private final boolean traceActive;
    private final boolean includePrivateData;
    private final TracingFileOptions fileOptions;
    private final TracingSplitOptions splitOptions;
    private final boolean privateDataIncluded;

    /**
     * Filled in lazily by hashCode(), hence not final.
     */
    private int hash;
}
