/*
 * Holds the two optional rewrites of a route establish fork as a value object with a mutable
 * Builder, and converts it to and from a PbStore. Builder.restore reads the two nested stores
 * named in the Stores enum and keeps every other entry as unknownOptions. store(boolean) writes
 * the present rewrites back and then merges those unknown entries. The object and its builder
 * share the same three fields, copied across by their private constructors, and hashCode and
 * equals are computed from all three.
 */
package de.galberex.xzwo.telrt.route;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telrt.rewrite.TelrtRewrite;

/**
 * Immutable fork of a route establish part: the rewrites applied to the source and destination
 * addresses of the forked session.
 */
public final class TelrtRouteEstablishFork {

    /**
     * Built from an empty builder: both rewrites are empty and unknownOptions is the empty store.
     * One instance is shared by every caller.
     */
    private static final TelrtRouteEstablishFork DEFAULT_INSTANCE = new TelrtRouteEstablishFork(Builder.newInstance());

    public static TelrtRouteEstablishFork getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore and builds the result at once; a null store is rejected by the
     * argument check there.
     */
    public static TelrtRouteEstablishFork restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Has no constants, so Values.values() is empty and the class reads and writes no plain values
     * at this level.
     */
    public enum Values implements PbStoreField {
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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * These address strings are both the lookup keys in restore and the output keys in store.
         * Renaming one sends an older stored rewrite into the unknown options.
         */
        SOURCE_REWRITE("sourceRewrite"),
        DESTINATION_REWRITE("destinationRewrite");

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

        public static Builder copyOf(final TelrtRouteEstablishFork source) {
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

            // Starts as a builder over the whole input store; only the entries at the known
            // nested-store addresses are stripped from it.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Runs zero times because Values has no constants. Every plain value in the input
            // therefore stays in the unknown options and is written back by store().
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Each rewrite is restored through TelrtRewrite.restore only when its nested store is
            // present; otherwise the builder's field stays empty.
            final PbOptional<PbStore> sourceRewriteStore = store.getStore(Stores.SOURCE_REWRITE.getAddress());
            if ( sourceRewriteStore.isPresent() ) {
                builder.setSourceRewrite(TelrtRewrite.restore(sourceRewriteStore.get()));
            }

            final PbOptional<PbStore> destinationRewriteStore = store.getStore(Stores.DESTINATION_REWRITE.getAddress());
            if ( destinationRewriteStore.isPresent() ) {
                builder.setDestinationRewrite(TelrtRewrite.restore(destinationRewriteStore.get()));
            }

            // Set after the delete loops, so the preserved options never contain the sourceRewrite
            // or destinationRewrite address.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Both rewrites start empty, which is the state store() leaves out of its output.
         */
        private PbOptional<TelrtRewrite> sourceRewrite = PbOptional.empty();
        private PbOptional<TelrtRewrite> destinationRewrite = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's three fields as they are, so an unchanged build() returns an
         * object equal to the source.
         */
        private Builder(final TelrtRouteEstablishFork source) {
            PbArguments.checkNotNull(source, "source");
            this.sourceRewrite = source.sourceRewrite;
            this.destinationRewrite = source.destinationRewrite;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<TelrtRewrite> getSourceRewrite() {
            return this.sourceRewrite;
        }

        /**
         * Passing PbOptional.empty() clears the rewrite. A null optional is rejected, which keeps
         * the field usable by store, hashCode and equals without null checks.
         */
        public Builder setSourceRewrite(final PbOptional<TelrtRewrite> sourceRewrite) {
            PbArguments.checkNotNull(sourceRewrite, "sourceRewrite");
            this.sourceRewrite = sourceRewrite;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates to the checked setter.
         */
        public Builder setSourceRewrite(final TelrtRewrite sourceRewrite) {
            return setSourceRewrite(PbOptional.of(sourceRewrite));
        }

        public PbOptional<TelrtRewrite> getDestinationRewrite() {
            return this.destinationRewrite;
        }

        public Builder setDestinationRewrite(final PbOptional<TelrtRewrite> destinationRewrite) {
            PbArguments.checkNotNull(destinationRewrite, "destinationRewrite");
            this.destinationRewrite = destinationRewrite;
            return this;
        }

        public Builder setDestinationRewrite(final TelrtRewrite destinationRewrite) {
            return setDestinationRewrite(PbOptional.of(destinationRewrite));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole preserved store. Everything restore kept as unknown is lost unless it
         * is included in the new store.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call yields a new object from the current fields; later changes to the builder
         * leave it unaffected.
         */
        public TelrtRouteEstablishFork build() {
            return new TelrtRouteEstablishFork(this);
        }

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
            // A new object is built on every call, so this costs a build plus a full hash
            // computation each time.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            // A builder is compared only with another Builder, never with a built fork.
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

    private final PbOptional<TelrtRewrite> sourceRewrite;
    private final PbOptional<TelrtRewrite> destinationRewrite;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's fields, which the builder's setters guarantee are non-null.
     */
    private TelrtRouteEstablishFork(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sourceRewrite = builder.sourceRewrite;
        this.destinationRewrite = builder.destinationRewrite;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<TelrtRewrite> getSourceRewrite() {
        return this.sourceRewrite;
    }

    public PbOptional<TelrtRewrite> getDestinationRewrite() {
        return this.destinationRewrite;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // A rewrite is written only when it is present. The unknown options are then merged on top
        // of the two rewrites.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.sourceRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.SOURCE_REWRITE.getAddress(), this.sourceRewrite.get().store());
        }

        if ( this.destinationRewrite.isPresent() ) {
            storeBuilder.setStore(Stores.DESTINATION_REWRITE.getAddress(), this.destinationRewrite.get().store());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Same as store(false), and used by toString and by the builder's store().
     */
    public PbStore store() {
        return store(false);
    }

    /**
     * Returns a builder initialised from this object, for making changed copies.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed. A real result of 0 would simply be
        // recomputed on each call.
        int result = this.hash;
        if ( result == 0 ) {
            // With field hashes h1, h2 and h3, the result is 31 * (31 * (31 + h1) + h2) + h3,
            // which is 29791 + 961*h1 + 31*h2 + h3, with int overflow wrapping. The fields used
            // here must match those compared in equals.
            final int prime = 31;
            result = 1;
            result = prime * result + this.sourceRewrite.hashCode();
            result = prime * result + this.destinationRewrite.hashCode();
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
        if ( !(obj instanceof TelrtRouteEstablishFork) ) {
            return false;
        }
        final TelrtRouteEstablishFork other = (TelrtRouteEstablishFork) obj;
        // Returns early only when both hashes are cached and differ, because equal objects always
        // produce equal hashes.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.sourceRewrite.equals(other.sourceRewrite) ) {
            return false;
        }
        if ( !this.destinationRewrite.equals(other.destinationRewrite) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same text as the builder's toString, so a builder and the fork it builds print
     * identically.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
