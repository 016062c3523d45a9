package de.galberex.xzwo.msfile;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

/**
 * <p>
 * configuration of <i>MSFILE</i> provider
 * </p>
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class MsfileOptions {

    /**
     * <p>
     * fields in the <i>MSFILE Options</i>
     * </p>
     *
     */
    public enum Values implements PbStoreField {
        /**
         * <p>
         * field {@value}; optional; {@link String}
         * </p>
         * <p>
         * filename
         * </p>
         */
        FILENAME("filename"),

        /**
         * <p>
         * field {@value}; optional; {@link String}
         * </p>
         * <p>
         * resource name
         * </p>
         */
        RES_NAME("resName"),

        /**
         * <p>
         * field {@value}; optional; {@code boolean}
         * </p>
         * <p>
         * loop
         * </p>
         */
        LOOP("loop");


        /**
         * Address under which this field is read in restore() and written in store().
         */
        private final PbStoreAddress address;


        /**
         * <p>
         * creates new instance
         * </p>
         *
         * @param address
         *            address
         *
         * @throws NullPointerException
         *             if {@code address} is {@code null}
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }


    /**
     * <p>
     * builds {@link MsfileOptions}
     * </p>
     * <p>
     * <b>Not</b> safe for multiple threads.
     * </p>
     *
     */
    public static final class Builder {
        /**
         * <p>
         * creates new instance
         * </p>
         *
         * @return created instance
         */
        public static Builder newInstance() {
            return new Builder();
        }


        /**
         * <p>
         * creates new instance with content of given source
         * </p>
         *
         * @param source
         *            source
         *
         * @throws NullPointerException
         *             if {@code source} is {@code null}
         *
         * @return created instance
         */
        public static Builder copyOf(final MsfileOptions source) {
            return new Builder(source);
        }


        /**
         * <p>
         * restores content of <i>MSFILE Options</i> from valid <i>MSFILE Options Store</i>
         * </p>
         *
         * @param store
         *            valid <i>MSFILE Options Store</i>
         *
         * @throws NullPointerException
         *             if {@code store} is {@code null}
         *
         * @return created instance
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Begins with a full copy of the store and removes every known field, so anything left
            // over is kept as unknown options and written out again by store().
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Looping over all values means a newly added field is taken out of the unknown
            // options automatically.
            for (final PbStoreField field : MsfileOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            final MsfileOptions.Values filename = MsfileOptions.Values.FILENAME;
            PbOptional<String> filenameValue = store.getValue(filename.getAddress());
            if (filenameValue.isPresent()) {
                // An absent filename leaves the builder default, which is empty.
                builder.setFilename(filenameValue);
            }

            final MsfileOptions.Values resName = MsfileOptions.Values.RES_NAME;
            // A resource name that is present but that ResName.fromString rejects is dropped
            // without an error, leaving resName empty.
            final PbOptional<ResName> resNameValue = ResName.fromString(store.getValue(resName.getAddress()));
            if (resNameValue.isPresent()) {
                builder.setResName(resNameValue);
            }

            final MsfileOptions.Values loop = MsfileOptions.Values.LOOP;
            final PbOptional<Boolean> loopValue = store.getValueBool(loop.getAddress());
            if (loopValue.isPresent()) {
                // Absent loop keeps the default false, the same value store() writes when loop is
                // off.
                builder.setLoop(loopValue.get().booleanValue());
            }

            // Set last from the copy made before the known fields were read; the store passed in
            // is never changed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }


        private PbOptional<String> filename;

        private PbOptional<ResName> resName;

        /**
         * Defaults to false; restore() only changes it when the store holds a loop value.
         */
        private boolean loop;

        /**
         * Never null; begins as the empty store and setUnknownOptions rejects null.
         */
        private PbStore unknownOptions;


        /**
         * <p>
         * creates new instance
         * </p>
         *
         */
        private Builder() {
            super();
            this.filename = PbOptional.<String> empty();
            this.resName = PbOptional.<ResName> empty();
            this.loop = false;
            this.unknownOptions = PbStore.getEmptyInstance();
        }


        /**
         * <p>
         * creates new instance with content of given source
         * </p>
         *
         * @param source
         *            source
         *
         * @throws NullPointerException
         * 			if {@code source} is {@code null}
         */
        private Builder(final MsfileOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Fields are shared rather than copied; the optionals, flag and store are all treated
            // as immutable values here.
            this.filename = source.filename;
            this.resName = source.resName;
            this.loop = source.loop;
            this.unknownOptions = source.unknownOptions;
        }


        /**
         * <p>
         * returns filename
         * </p>
         *
         * @return filename
         */
        public PbOptional<String> getFilename() {
            return this.filename;
        }


        /**
         * <p>
         * applies filename
         * </p>
         *
         * @param filename
         *            filename
         *
         * @throws NullPointerException
         * 			if {@code filename} is {@code null}
         *
         * @return updated builder
         */
        public Builder setFilename(final PbOptional<String> filename) {
            PbArguments.checkNotNull(filename, "filename");
            this.filename = filename;
            return this;
        }


        /**
         * <p>
         * applies filename
         * </p>
         *
         * @param filename
         *            filename
         *
         * @return updated builder
         */
        public Builder setFilename(final String filename) {
            // Goes through PbOptional.of, so whatever PbOptional.of does with null decides the
            // result; the optional overload only rejects a null optional.
            return this.setFilename(PbOptional.of(filename));
        }


        /**
         * <p>
         * returns resource name
         * </p>
         *
         * @return resource name
         */
        public PbOptional<ResName> getResName() {
            return this.resName;
        }


        /**
         * <p>
         * applies resource name
         * </p>
         *
         * @param resName
         *            resource name
         *
         * @throws NullPointerException if {@code resName} is {@code null}
         *
         * @return updated builder
         */
        public Builder setResName(final PbOptional<ResName> resName) {
            PbArguments.checkNotNull(resName, "resName");
            this.resName = resName;
            return this;
        }


        /**
         * <p>
         * applies resource name
         * </p>
         *
         * @param resName
         *            resource name
         *
         * @return updated builder
         */
        public Builder setResName(final ResName resName) {
            return this.setResName(PbOptional.of(resName));
        }


        /**
         * <p>
         * returns loop
         * </p>
         *
         * @return loop
         */
        public boolean isLoop() {
            return this.loop;
        }


        /**
         * <p>
         * applies loop
         * </p>
         *
         * @param loop
         *            loop
         *
         * @return updated builder
         */
        public Builder setLoop(final boolean loop) {
            this.loop = loop;
            return this;
        }


        /**
         * <p>
         * returns unknown options
         * </p>
         *
         * @return unknown options
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }


        /**
         * <p>
         * applies unknown options
         * </p>
         *
         * @param unknownOptions
         *            unknown options
         *
         * @throws NullPointerException
         * 			  if {@code unknownOptions} is {@code null}
         *
         * @return updated builder
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }


        /**
         * <p>
         * builds new instance
         * </p>
         *
         * @return created instance
         */
        public MsfileOptions build() {
            return new MsfileOptions(this);
        }


        /**
         * <p>
         * builds new store
         * </p>
         *
         * @param includeDefaults
         *            <code>true</code> if default values should be included
         *
         * @return created store
         */
        public PbStore store(final boolean includeDefaults) {
            // Builds a throwaway instance each time; the builder keeps no store form of its own.
            return this.build().store(includeDefaults);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Equality and hashing follow the current builder content, so the hash changes
            // whenever a setter is called; do not keep a builder as a key in a hash set or map
            // while changing it.
            return this.build().hashCode();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MsfileOptions.Builder)) {
                return false;
            }
            final MsfileOptions.Builder other = (MsfileOptions.Builder)obj;
            return this.build().equals(other.build());
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return this.build().toString();
        }
    }


    /**
     * <p>
     * default instance
     * </p>
     */
    private static final MsfileOptions DEFAULT_INSTANCE = new MsfileOptions(Builder.newInstance());


    /**
     * <p>
     * returns default instance
     * </p>
     *
     * @return default instance
     */
    public static MsfileOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    /**
     * <p>
     * restores <i>MSFILE Options</i> from valid <i>MSFILE Options Store</i>
     * </p>
     *
     * @param store
     *            valid <i>MSFILE Options Store</i>
     *
     * @throws NullPointerException
     *             if {@code store} is {@code null}
     *
     * @return created instance
     */
    public static MsfileOptions restore(final PbStore store) {
        // Never throws a restoration exception; missing or unparseable fields fall back to
        // defaults.
        return Builder.restore(store).build();
    }


    private final PbOptional<String> filename;

    private final PbOptional<ResName> resName;

    private final boolean loop;

    private final PbStore unknownOptions;

    /**
     * Cached hash; 0 means not yet computed, as in hashCode().
     */
    private int hash;


    /**
     * <p>
     * creates new instance from given builder
     * </p>
     *
     * @param builder
     *            builder
     */
    private MsfileOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        // The builder is read field by field, so changing it later does not affect this instance.
        this.filename = builder.filename;
        this.resName = builder.resName;
        this.loop = builder.loop;
        this.unknownOptions = builder.unknownOptions;
    }


    /**
     * <p>
     * returns filename
     * </p>
     *
     * @return filename
     */
    public PbOptional<String> getFilename() {
        return this.filename;
    }


    /**
     * <p>
     * returns resource name
     * </p>
     *
     * @return resource name
     */
    public PbOptional<ResName> getResName() {
        return this.resName;
    }


    /**
     * <p>
     * returns loop
     * </p>
     *
     * @return loop
     */
    public boolean isLoop() {
        return this.loop;
    }


    /**
     * <p>
     * returns unknown options
     * </p>
     *
     * @return unknown options
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }


    /**
     * <p>
     * returns content of this <i>MSFILE Options</i> in a <i>MSFILE Options Store</i>
     * </p>
     *
     * @param includeDefaults
     *            <code>true</code> if default values should be included
     *
     * @return store
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.filename.isPresent()) {
            storeBuilder.setValue(MsfileOptions.Values.FILENAME.getAddress(), this.filename.get());
        }

        if (this.resName.isPresent()) {
            // The resource name is stored in its encoded form, which ResName.fromString reads back
            // in restore().
            storeBuilder.setValue(MsfileOptions.Values.RES_NAME.getAddress(), this.resName.get().encode());
        }

        // Loop is always written, even when false, whatever includeDefaults says.
        storeBuilder.setValueBool(MsfileOptions.Values.LOOP.getAddress(), this.loop);

        // Unknown options are merged in after the known fields, with the flag set to true, so a
        // clash with a known address is decided by how merge treats that flag.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }


    /**
     * <p>
     * creates new builder with content of this instance
     * </p>
     *
     * @return created builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Same lazy cache as the hash in MsAudioSegmentSingleTone; a real hash of 0 is just
        // computed again.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.filename.hashCode();
            result = prime * result + this.resName.hashCode();
            result = prime * result + Booleans.hashCode(this.loop);
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }


    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsfileOptions)) {
            return false;
        }
        final MsfileOptions other = (MsfileOptions)obj;
        // Differing cached hashes prove inequality; otherwise every field is compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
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


    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // Uses store(false), so the text matches the stored form without defaults.
        return this.store(false).toString();
    }
}
