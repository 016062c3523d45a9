/*
 * Holds an immutable set of tracing-service settings: a mode, a trace-active flag, nested file and
 * split options, and a private-data flag. The nested Builder is the only way to create an
 * instance. store writes every setting into a PbStore under the addresses declared in Values and
 * Stores. restore reads such a store back through the Builder, so any key that is absent keeps the
 * builder default. hashCode is computed once and cached, and the Builder hands store, hashCode,
 * equals and toString to a freshly built instance.
 */
package de.galberex.tr_ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Tracing service options.
 */
public final class TrIpcxTracingServiceOptions implements PbToStoreConvertible {
    /**
     * Addresses of the plain values in the store. Both store and Builder.restore look keys up
     * through these constants, so renaming an address string changes the stored format and stops
     * older stores from restoring that value.
     */
    public enum Values implements PbStoreField {
        MODE("mode"),
        TRACE_ACTIVE("traceActive"),
        INCLUDE_PRIVATE_DATA("includePrivateData"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the nested sub-stores that hold the file and split options.
     */
    public enum Stores implements PbStoreField {
        FILE_OPTIONS("fileOptions"),
        SPLIT_OPTIONS("splitOptions"),
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from the Builder defaults: mode FILE, tracing off, default file and split options, and
     * private data excluded.
     */
    private final static TrIpcxTracingServiceOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TrIpcxTracingServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing keys are not an error here: restoring an empty store gives a value equal to
     * getDefaultInstance().
     */
    public static TrIpcxTracingServiceOptions restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private final TrIpcxMode mode;
    private final boolean traceActive;
    private final TrIpcxFileOptions fileOptions;
    private final TrIpcxSplitOptions splitOptions;
    private final boolean includePrivateData;

    /**
     * The reference fields copied here are never passed through a null setter, because the Builder
     * setters reject null, so hashCode and equals dereference them without checks.
     */
    private TrIpcxTracingServiceOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.mode = builder.mode;
        this.traceActive = builder.traceActive;
        this.fileOptions = builder.fileOptions;
        this.splitOptions = builder.splitOptions;
        this.includePrivateData = builder.includePrivateData;
    }

    /** The mode. */
    public TrIpcxMode getMode() {
        return mode;
    }

    /** Returns whether trace is active. */
    public boolean isTraceActive() {
        return traceActive;
    }

    /** The file options. */
    public TrIpcxFileOptions getFileOptions() {
        return fileOptions;
    }

    /** The split options. */
    public TrIpcxSplitOptions getSplitOptions() {
        return splitOptions;
    }

    /** Returns whether private data should be included. */
    public boolean isIncludePrivateData() {
        return includePrivateData;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The mode is stored as its toString text, and Builder.restore parses it back with
        // TrIpcxMode.fromString, so those two must round-trip.
        storeBuilder.setValue(Values.MODE.getAddress(), mode.toString());
        storeBuilder.setValueBool(Values.TRACE_ACTIVE.getAddress(), traceActive);
        // The nested options are written as sub-stores using the same store options as this
        // object.
        storeBuilder.setStore(Stores.FILE_OPTIONS.getAddress(), fileOptions.store(options));
        storeBuilder.setStore(Stores.SPLIT_OPTIONS.getAddress(), splitOptions.store(options));
        storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), includePrivateData);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The copy starts with this instance's values, and changing it never alters this instance.
        return Builder.copyOf(this);
    }

    /**
     * A value of 0 means the hash has not been computed yet. If the real hash is 0, it is
     * recomputed on every call. Racing threads may each compute it, but they all write the same
     * value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Folds the five fields in order, starting at 1 and multiplying by 31 each step. Each
            // field compared in equals contributes here, so equal objects get equal hashes.
            final int prime = 31;
            result = 1;
            result = prime * result + mode.hashCode();
            result = prime * result + Booleans.hashCode(traceActive);
            result = prime * result + fileOptions.hashCode();
            result = prime * result + splitOptions.hashCode();
            result = prime * result + Booleans.hashCode(includePrivateData);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrIpcxTracingServiceOptions)) {
            return false;
        }
        TrIpcxTracingServiceOptions other = (TrIpcxTracingServiceOptions) obj;
        // The cached hashes are used only when both have been computed. Equal objects always have
        // equal hashes, so two differing cached values prove the objects are not equal without
        // comparing any fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!mode.equals(other.mode)) {
            return false;
        }
        if (traceActive != other.traceActive) {
            return false;
        }
        if (!fileOptions.equals(other.fileOptions)) {
            return false;
        }
        if (!splitOptions.equals(other.splitOptions)) {
            return false;
        }
        if (includePrivateData != other.includePrivateData) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Reuses the store form rendered with the to-string options, so the text shows the same
        // keys that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder of {@link TrIpcxTracingServiceOptions}.
     */
    public static final class Builder implements PbToStoreConvertible {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TrIpcxTracingServiceOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The mode is set only when the stored text parses to a known mode. Otherwise the
            // builder keeps its FILE default instead of failing.
            PbOptional<TrIpcxMode> mode = TrIpcxMode.fromString(store.getValue(Values.MODE.getAddress()));
            if (mode.isPresent()) {
                builder.setMode(mode.get());
            }
            PbOptional<Boolean> traceActive = store.getValueBool(Values.TRACE_ACTIVE.getAddress());
            if (traceActive.isPresent()) {
                builder.setTraceActive(traceActive.get());
            }
            PbOptional<PbStore> fileOptionsStore = store.getStore(Stores.FILE_OPTIONS.getAddress());
            if (fileOptionsStore.isPresent()) {
                // Each nested store is restored by its own class using the same restore options.
                // An absent sub-store leaves the default options in place.
                builder.setFileOptions(TrIpcxFileOptions.restore(fileOptionsStore.get(), options));
            }
            PbOptional<PbStore> splitOptionsStore = store.getStore(Stores.SPLIT_OPTIONS.getAddress());
            if (splitOptionsStore.isPresent()) {
                builder.setSplitOptions(TrIpcxSplitOptions.restore(splitOptionsStore.get(), options));
            }
            PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }
            return builder;
        }

        /**
         * These initial values define the defaults that DEFAULT_INSTANCE and restore fall back to.
         */
        private TrIpcxMode mode = TrIpcxMode.FILE;
        private boolean traceActive = false;
        private TrIpcxFileOptions fileOptions = TrIpcxFileOptions.getDefaultInstance();
        private TrIpcxSplitOptions splitOptions = TrIpcxSplitOptions.getDefaultInstance();
        private boolean includePrivateData = false;

        private Builder() {
        }

        /**
         * Copies references, so the built instance and the new builder share the same nested
         * option objects.
         */
        private Builder(TrIpcxTracingServiceOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.mode = source.mode;
            this.traceActive = source.traceActive;
            this.fileOptions = source.fileOptions;
            this.splitOptions = source.splitOptions;
            this.includePrivateData = source.includePrivateData;
        }

        /** The mode. */
        public TrIpcxMode getMode() {
            return mode;
        }

        /** The mode. */
        public Builder setMode(TrIpcxMode mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /** Returns whether trace is active. */
        public boolean isTraceActive() {
            return traceActive;
        }

        /** Sets whether trace is active. */
        public Builder setTraceActive(boolean traceActive) {
            this.traceActive = traceActive;
            return this;
        }

        /** The file options. */
        public TrIpcxFileOptions getFileOptions() {
            return fileOptions;
        }

        /** The file options. */
        public Builder setFileOptions(TrIpcxFileOptions fileOptions) {
            PbArguments.checkNotNull(fileOptions, "fileOptions");
            this.fileOptions = fileOptions;
            return this;
        }

        /** The split options. */
        public TrIpcxSplitOptions getSplitOptions() {
            return splitOptions;
        }

        /** The split options. */
        public Builder setSplitOptions(TrIpcxSplitOptions splitOptions) {
            PbArguments.checkNotNull(splitOptions, "splitOptions");
            this.splitOptions = splitOptions;
            return this;
        }

        /** Returns whether private data should be included. */
        public boolean isIncludePrivateData() {
            return includePrivateData;
        }

        /** Sets whether private data should be included. */
        public Builder setIncludePrivateData(boolean includePrivateData) {
            this.includePrivateData = includePrivateData;
            return this;
        }

        /**
         * Each call returns a new instance that holds the builder's current values, so later
         * setter calls do not affect instances already built.
         */
        public TrIpcxTracingServiceOptions build() {
            return new TrIpcxTracingServiceOptions(this);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            // store, hashCode, equals and toString each build a fresh instance. So none of them is
            // cached, and each reflects the fields at the moment of the call. A builder changed
            // after being put in a hash-based collection therefore changes its hash.
            return build().store(options);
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
            // A Builder is only ever equal to another Builder, never to a built
            // TrIpcxTracingServiceOptions that has the same values.
            if (!(obj instanceof TrIpcxTracingServiceOptions.Builder)) {
                return false;
            }
            TrIpcxTracingServiceOptions.Builder other = (TrIpcxTracingServiceOptions.Builder) obj;
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
