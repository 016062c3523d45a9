/*
 * Holds the options of a trio file record, namely an optional filename, an optional resource name,
 * a flag set and a positive size, plus any store entries it does not recognise. Instances come
 * only from Builder, and they are read from and written to a PbStore at the addresses named by
 * Values. Builder.restore reads the known values and keeps the remaining entries as
 * unknownOptions, and store writes the known values back and merges the unknown ones in after
 * them. Flags and size are defaultable, so a store written without defaults omits them and reading
 * it back gives the default state again. Equality and the cached hash cover all five fields.
 */
package de.galberex.xzwo.trio.file;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;
import de.galberex.trio.TrioFlag;

public final class TrioFileOptions {
    /**
     * An empty flag set, written by store when flags are default and defaults are requested.
     */
    private static final PbFlagSet<TrioFlag> FLAGS_DEFAULT = PbFlagSet.getEmptyInstance();
    /**
     * The size, in bytes, at which the trace file is rotated when no size is set: 100 MiB.
     */
    private static final PbLongPositive SIZE_DEFAULT = PbLongPositive.valueOf(100L * 1024L * 1024L);
    /**
     * Built from an empty builder: no filename or resource name, default flags and size, and no
     * unknown options. getDefaultInstance and TrioFile's restoreConfig hand out this same object.
     */
    private static final TrioFileOptions DEFAULT_INSTANCE = new TrioFileOptions(Builder.newInstance());

    /**
     * Store addresses of the known scalar values; restore deletes each of them from its working
     * copy so they are not kept again as unknown options.
     */
    public enum Values implements PbStoreField {
        FILENAME("filename"),
        RES_NAME("resName"),
        FLAGS("flags"),
        SIZE("size"),
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of known sub-stores. It has no constants, so the delStore loop in restore removes
     * nothing; any constant added here would be stripped from unknownOptions on restore.
     */
    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static TrioFileOptions getDefaultInstance() {
        return TrioFileOptions.DEFAULT_INSTANCE;
    }

    public static TrioFileOptions restore(final PbStore store) {
        return TrioFileOptions.Builder.restore(store).build();
    }

    public static PbFlagSet<TrioFlag> getFlagsDefault() {
        return TrioFileOptions.FLAGS_DEFAULT;
    }

    public static PbLongPositive getSizeDefault() {
        return TrioFileOptions.SIZE_DEFAULT;
    }

    private final PbOptional<String> filename;
    private final PbOptional<ResName> resName;
    /**
     * Default means not set; the value then reported is getFlagsDefault().
     */
    private final PbDefaultable<PbFlagSet<TrioFlag>> flags;
    private final PbDefaultable<PbLongPositive> size;
    /**
     * Store entries found at addresses that Values does not list, kept so that restoring and then
     * storing does not lose them.
     */
    private final PbStore unknownOptions;

    /** Cached for faster access. */
    private int hash;

    /**
     * Used by {@link Builder#build()}.
     *
     * @param builder The builder from which the options are created.
     */
    private TrioFileOptions(final TrioFileOptions.Builder builder) {
        // Takes over the builder's field references as they are; the builder's setters already
        // rejected null values.
        PbArguments.checkNotNull(builder, "builder");

        this.filename = builder.filename;
        this.resName = builder.resName;

        this.flags = builder.flags;
        this.size = builder.size;

        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getFilename() {
        return this.filename;
    }

    public PbOptional<ResName> getResName() {
        return this.resName;
    }

    public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
        return this.flags;
    }

    public PbDefaultable<PbLongPositive> getSize() {
        return this.size;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Builds a new store. Filename and resource name are written only when present, whatever
     * includeDefaults says; flags and size are written when set or when includeDefaults asks for
     * them. For example, the default instance stores as an empty store with includeDefaults false,
     * and with true it gets an empty flags value and a size of 104857600.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        //
        // Value Elements
        //

        if (filename.isPresent()) {
            storeBuilder.setValue(Values.FILENAME.getAddress(), filename.get());
        }

        if (resName.isPresent()) {
            // Written in encoded text form, which restore parses back with ResName.fromString.
            storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.get().encode());
        }

        if (!flags.isDefault() || includeDefaults) {
            // orDefault supplies the empty default set when flags are unset and only
            // includeDefaults caused the write.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault()));
        }

        if (!size.isDefault() || includeDefaults) {
            // Stored as a plain long; with the default this is 100 × 1024 × 1024 = 104857600.
            storeBuilder.setValueLong(Values.SIZE.getAddress(), size.orDefault(getSizeDefault()).longValue());
        }


        //
        // Other Elements
        //

        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed on first use and cached in hash, with 0 meaning not yet computed; a
        // result that is itself 0 is recomputed on each call and gives the same value every time.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.filename.hashCode();
            result = prime * result + this.resName.hashCode();
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.size.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TrioFileOptions)) {
            return false;
        }

        final TrioFileOptions other = (TrioFileOptions) obj;

        // Cached hashes count only when both sides have one; different cached values mean some
        // field differs, so the field checks can be skipped.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.filename.equals(other.filename)) {
            return false;
        }

        if (!this.resName.equals(other.resName)) {
            return false;
        }

        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.size.equals(other.size)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shows the store written without defaults, so the default instance prints as an empty
        // store.
        return this.store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TrioFileOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            // Starts from an empty builder and sets only the values actually found, so anything
            // absent keeps the builder's default state.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            //
            // Other Elements
            //

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Delete known options.
            //
            // This way only the unknown options will remain.

            for (final PbStoreField field : Values.values()) {
                // Removing every known value address leaves only unrecognised entries in
                // unknownOptionsBuilder.
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }


            //
            // Value Elements
            //

            final PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());
            if (filename.isPresent()) {
                // An empty optional would leave the field empty anyway; the check only skips a
                // redundant set.
                builder.setFilename(filename);
            }

            // When ResName.fromString yields nothing, the resource name stays empty.
            final PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
            if (resName.isPresent()) {
                builder.setResName(resName);
            }

            final PbDefaultable<PbFlagSet<TrioFlag>> flags = PbFlagSet.parseDefaultable(
                    store.getValue(Values.FLAGS.getAddress()),
                    TrioFlag.values(),
                    TrioFlag.class
            );
            // Only a non-default parse result is put into the builder, so a missing flags value
            // keeps the default state.
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }

            // A missing or non-positive size stays default.
            final PbOptional<PbLongPositive> size = PbLongPositive.fromLong(store.getValueLong(Values.SIZE.getAddress()));
            if (size.isPresent()) {
                builder.setSize(size.get());
            }



            // Attached last, once every known address has been removed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These starting values match the default instance: empty optionals, default flags and
         * size, and an empty unknown store.
         */
        private PbOptional<String> filename = PbOptional.empty();
        private PbOptional<ResName> resName = PbOptional.empty();
        private PbDefaultable<PbFlagSet<TrioFlag>> flags = PbDefaultable.getDefault();
        private PbDefaultable<PbLongPositive> size = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
            // do nothing
        }

        /**
         * Copies source's field references, so calling build right after copyOf gives an instance
         * equal to source.
         */
        private Builder(final TrioFileOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.filename = source.filename;
            this.resName = source.resName;
            this.flags = source.flags;
            this.size = source.size;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getFilename() {
            return this.filename;
        }

        public Builder setFilename(final PbOptional<String> filename) {
            PbArguments.checkNotNull(filename, "filename");

            this.filename = filename;

            return this;
        }

        public Builder setFilename(final String filename) {
            // Wraps the value with PbOptional.of; to clear the filename, pass PbOptional.empty()
            // to the other overload.
            return this.setFilename(PbOptional.of(filename));
        }

        public PbOptional<ResName> getResName() {
            return this.resName;
        }

        public Builder setResName(final PbOptional<ResName> resName) {
            PbArguments.checkNotNull(resName, "resName");

            this.resName = resName;

            return this;
        }

        public Builder setResName(final ResName resName) {
            // Wraps the value with PbOptional.of; to clear the resource name, pass
            // PbOptional.empty() to the other overload.
            return this.setResName(PbOptional.of(resName));
        }

        public PbDefaultable<PbFlagSet<TrioFlag>> getFlags() {
            return this.flags;
        }

        public Builder setFlags(final PbDefaultable<PbFlagSet<TrioFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;

            return this;
        }

        public Builder setFlags(final PbFlagSet<TrioFlag> flags) {
            // Wraps the set with PbDefaultable.of as an explicitly set value; to return to the
            // default, pass PbDefaultable.getDefault() to the other overload.
            return this.setFlags(PbDefaultable.of(flags));
        }

        public PbDefaultable<PbLongPositive> getSize() {
            return this.size;
        }

        public Builder setSize(final PbDefaultable<PbLongPositive> size) {
            PbArguments.checkNotNull(size, "size");
            this.size = size;
            return this;
        }

        public Builder setSize(final PbLongPositive size) {
            return this.setSize(PbDefaultable.of(size));
        }

        /**
         * Builds the flag set from one required flag plus any further ones given as varargs; both
         * arguments are null-checked first.
         */
        public Builder setFlags(final TrioFlag flag0, final TrioFlag... otherFlags) {
            PbArguments.checkNotNull(flag0, "flag0");
            PbArguments.checkNotNull(otherFlags, "otherFlags");

            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;

            return this;
        }

        public TrioFileOptions build() {
            // Makes a new instance from the current fields; later setter calls replace builder
            // fields and so leave instances already built unchanged.
            return new TrioFileOptions(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // store, hashCode, equals and toString on the builder each build a throwaway instance
            // first, so every call allocates and that instance's cached hash is lost; two builders
            // are equal when their built options are.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
