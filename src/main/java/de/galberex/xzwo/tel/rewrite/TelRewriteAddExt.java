package de.galberex.xzwo.tel.rewrite;

import de.galberex.base.JsonObject;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable part of a rewriting rule that adds an extension: the digits appended to the dial
 * string of the address being rewritten.
 */
public final class TelRewriteAddExt {

    /**
     * Built from an empty builder, so ext is absent, toJson() gives an empty object and store()
     * gives an empty store.
     */
    private static final TelRewriteAddExt DEFAULT_INSTANCE = new TelRewriteAddExt(Builder.newInstance());

    public static TelRewriteAddExt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelRewriteAddExt restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Uses the same key names as store().
     */
    public JsonObject toJson() {
        // Only ext is written. Unlike store(), the unknown options are left out of the JSON.
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        // An absent ext omits the key rather than writing a placeholder value.
        if ( this.ext.isPresent() ) {
            builder.putString(Values.EXT.getAddress().toString(), this.ext.get());
        }

        return builder.build();
    }

    /**
     * The addresses of the scalar settings; restore() removes each of them from the unknown
     * options, so a new setting must be added here or it will also be kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        EXT("ext");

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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * No nested stores are declared, so the delStore loop in restore() does nothing.
         */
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

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelRewriteAddExt source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The extension is kept as the raw stored text, with no parsing, so any present value
            // is accepted. Its address was already removed from the unknown options above.
            final PbOptional<String> ext = store.getValue(Values.EXT.getAddress());
            if ( ext.isPresent() ) {
                builder.setExt(ext.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<String> ext = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelRewriteAddExt source) {
            PbArguments.checkNotNull(source, "source");
            this.ext = source.ext;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getExt() {
            return this.ext;
        }

        public Builder setExt(final PbOptional<String> ext) {
            PbArguments.checkNotNull(ext, "ext");
            this.ext = ext;
            return this;
        }

        public Builder setExt(final String ext) {
            return setExt(PbOptional.of(ext));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelRewriteAddExt build() {
            return new TelRewriteAddExt(this);
        }

        /**
         * Same result as store(false).
         */
        public PbStore store() {
            return build().store();
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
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

    private final PbOptional<String> ext;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Only the builder's current field values are taken, so later setter calls on the builder do
     * not change this object.
     */
    private TelRewriteAddExt(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.ext = builder.ext;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getExt() {
        return this.ext;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // ext has no default, so includeDefaults does not change the output.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.ext.isPresent() ) {
            storeBuilder.setValue(Values.EXT.getAddress(), this.ext.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store() {
        return store(false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // With a and b as the field hashes, the result is 961 + 31a + b. A result of exactly 0 is
        // recomputed on each call.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.ext.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof TelRewriteAddExt) ) {
            return false;
        }
        final TelRewriteAddExt other = (TelRewriteAddExt) obj;
        // Different cached hashes prove inequality. The check is skipped while either hash is
        // still 0.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.ext.equals(other.ext) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
