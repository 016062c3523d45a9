/*
 * Holds the options for a file-based media source as an immutable value: an optional provider
 * record name, a filename, an optional resource name, a loop flag and a store of keys it does not
 * recognise. Instances are made through the Builder, either fresh, copied from an instance,
 * restored from a PbStore or converted from MsfileOptions. store() and toXzwoBuilder() turn an
 * instance back into those two forms. Keys outside Values are split off into unknownOptions on
 * restore and merged back on store.
 */
package de.galberex.anfe.config.media_sources_file;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.msfile.MsfileOptions;

public final class MediaSourcesFileBasedOptions {
    /**
     * Built from an untouched Builder, so it has an empty provider name, filename "", no resource
     * name, loop false and the empty store.
     */
    private static final MediaSourcesFileBasedOptions DEFAULT_INSTANCE
            = new MediaSourcesFileBasedOptions(Builder.newInstance());

    public static MediaSourcesFileBasedOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaSourcesFileBasedOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static MediaSourcesFileBasedOptions fromXzwo(MsfileOptions options,
                                                        PbOptional<CsObjectRecordName> xzwoProviderName) {
        return Builder.fromXzwo(options, xzwoProviderName).build();
    }

    private final PbOptional<CsObjectRecordName> xzwoProviderName;
    private final String filename;
    private final PbOptional<ResName> resName;
    private final boolean loop;
    private final PbStore unknownOptions;
    /**
     * Lazily cached result of hashCode, where 0 means not yet computed. A value whose real hash is
     * 0 is recomputed on every call.
     */
    private int hash;

    private MediaSourcesFileBasedOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        xzwoProviderName = builder.xzwoProviderName;
        filename = builder.filename;
        resName = builder.resName;
        loop = builder.loop;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoProviderName() {
        return xzwoProviderName;
    }

    public String getFilename() {
        return filename;
    }

    public PbOptional<ResName> getResName() {
        return resName;
    }

    public boolean isLoop() {
        return loop;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Provider name and resource name are written only when present, while filename and loop are
     * always written, even as "" and false.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (xzwoProviderName.isPresent()) {
            // The cast picks the Object overload, so the record name goes in as an object, whereas
            // the resource name is stored in its encoded form.
            storeBuilder.setValue(Values.XZWO_PROVIDER_NAME.getAddress(), (Object) xzwoProviderName.get());
        }
        storeBuilder.setValue(Values.FILENAME.getAddress(), filename);
        if (resName.isPresent()) {
            storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.get().encode());
        }
        storeBuilder.setValueBool(Values.LOOP.getAddress(), loop);
        // Merged after the known fields are written.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public MsfileOptions.Builder toXzwoBuilder() {
        // An empty filename becomes an absent one, and fromXzwo maps an absent filename back to
        // "". The provider name is not carried into MsfileOptions, so callers of fromXzwo pass it
        // separately.
        MsfileOptions.Builder builder = MsfileOptions.Builder.newInstance()
                .setFilename(filename.isEmpty() ? PbOptional.<String>empty() : PbOptional.of(filename))
                .setResName(resName)
                .setLoop(loop)
                .setUnknownOptions(unknownOptions);
        return builder;
    }

    public MsfileOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the five fields with multiplier 31 and stores the result in hash. Because all
        // fields are final, the cached value stays valid.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + xzwoProviderName.hashCode();
            result = prime * result + filename.hashCode();
            result = prime * result + resName.hashCode();
            result = prime * result + Booleans.hashCode(loop);
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaSourcesFileBasedOptions)) {
            return false;
        }
        MediaSourcesFileBasedOptions other = (MediaSourcesFileBasedOptions) obj;
        // This is a quick reject used only when both hashes are already cached. Equal instances
        // always produce equal hashes, so it never rejects a pair that the field checks would
        // accept.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!this.xzwoProviderName.equals(other.xzwoProviderName)) {
            return false;
        }
        if (!this.filename.equals(other.filename)) {
            return false;
        }
        if (!this.resName.equals(other.resName)) {
            return false;
        }
        if (this.loop != other.loop) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored key-value form of the options.
        return store(false)
                .toString();
    }

    /**
     * These are the store keys of the known fields. restore deletes each of these addresses from
     * its copy of the store, and whatever remains becomes unknownOptions.
     */
    public enum Values implements PbStoreField {
        XZWO_PROVIDER_NAME("xzwoProviderName"),
        FILENAME("filename"),
        RES_NAME("resName"),
        LOOP("loop");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaSourcesFileBasedOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from builder defaults and sets each known field only when the store yields a
         * present value for it. An absent key therefore leaves the default in place, for example
         * filename "" or loop false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The copy keeps every key of the input store. The known ones are removed below, so
            // they are not held twice.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // The stored value is passed through CsObjectRecordName.fromString, and the setter is
            // called only when that gives a present name.
            PbOptional<CsObjectRecordName> xzwoProviderName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_PROVIDER_NAME.getAddress()));
            if (xzwoProviderName.isPresent()) {
                builder.setXzwoProviderName(xzwoProviderName);
            }
            {
                PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
                if (filename.isPresent()) {
                    builder.setFilename(filename.get());
                }
            }
            {
                PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
                if (resName.isPresent()) {
                    builder.setResName(resName);
                }
            }
            {
                // Loop is read through the boolean accessor, matching setValueBool in store().
                PbOptional<Boolean> value = store.getValueBool(Values.LOOP.getAddress());
                if (value.isPresent()) {
                    builder.setLoop(value.get());
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * An absent filename in MsfileOptions becomes "". A null provider-name optional is
         * rejected by setXzwoProviderName.
         */
        public static Builder fromXzwo(MsfileOptions options, PbOptional<CsObjectRecordName> xzwoProviderName) {
            PbArguments.checkNotNull(options, "options");

            Builder builder = newInstance()
                    .setXzwoProviderName(xzwoProviderName)
                    .setFilename(options.getFilename().orElse(""))
                    .setResName(options.getResName())
                    .setLoop(options.isLoop())
                    .setUnknownOptions(options.getUnknownOptions());
            return builder;
        }

        /**
         * These defaults are the ones DEFAULT_INSTANCE is built from.
         */
        private PbOptional<CsObjectRecordName> xzwoProviderName = PbOptional.empty();
        private String filename = "";
        private PbOptional<ResName> resName = PbOptional.empty();
        private boolean loop;
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the field references of the source. Setters later replace these references
         * rather than changing them, so the source instance is not affected.
         */
        private Builder(MediaSourcesFileBasedOptions source) {
            PbArguments.checkNotNull(source, "source");
            xzwoProviderName = source.xzwoProviderName;
            filename = source.filename;
            resName = source.resName;
            loop = source.loop;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getXzwoProviderName() {
            return xzwoProviderName;
        }

        public Builder setXzwoProviderName(PbOptional<CsObjectRecordName> xzwoProviderName) {
            PbArguments.checkNotNull(xzwoProviderName, "xzwoProviderName");
            this.xzwoProviderName = xzwoProviderName;
            return this;
        }

        public Builder setXzwoProviderName(CsObjectRecordName xzwoProviderName) {
            return setXzwoProviderName(PbOptional.of(xzwoProviderName));
        }

        /**
         * Wraps the string via CsObjectRecordName.newInstance, then delegates through the
         * record-name overload to the optional one.
         */
        public Builder setXzwoProviderName(String xzwoProviderName) {
            return setXzwoProviderName(CsObjectRecordName.newInstance(xzwoProviderName));
        }

        public String getFilename() {
            return filename;
        }

        /**
         * Any non-null string is accepted, including "", which means no filename both here and in
         * toXzwoBuilder.
         */
        public Builder setFilename(String filename) {
            PbArguments.checkNotNull(filename, "filename");
            this.filename = filename;
            return this;
        }

        public PbOptional<ResName> getResName() {
            return resName;
        }

        /**
         * Rejects a null optional. An empty optional is the way to clear the resource name.
         */
        public Builder setResName(PbOptional<ResName> resName) {
            PbArguments.checkNotNull(resName, "resName");
            this.resName = resName;
            return this;
        }

        public Builder setResName(ResName resName) {
            return setResName(PbOptional.of(resName));
        }

        public boolean isLoop() {
            return loop;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current field references. The builder
         * stays usable afterwards, and later setter calls do not reach instances already built.
         */
        public MediaSourcesFileBasedOptions build() {
            return new MediaSourcesFileBasedOptions(this);
        }

        /**
         * Builds a fresh instance on every call. The same holds for the conversions, hashCode,
         * equals and toString below.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        public MsfileOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        public MsfileOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // This follows the builder's current contents, so the hash changes after any setter
            // call. A builder stored in a hash-based collection and then modified can no longer be
            // found there.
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
            // Two builders are equal when they would build equal instances, even if they are
            // different builder objects.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
