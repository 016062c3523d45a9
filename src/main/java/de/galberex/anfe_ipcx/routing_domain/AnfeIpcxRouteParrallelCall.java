/*
 * Holds two optional rewrite values, a destination rewrite and a source route, in final fields,
 * and converts them to and from a PbStore. A Builder creates, copies or restores instances, and
 * build() passes it to the public constructor. store() writes each present value as a nested store
 * under its address from the Stores enum. Builder.restore reads those same addresses back, so
 * absent values round-trip as empty. The Builder's equals, hashCode and toString all go through a
 * freshly built instance.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRouteParrallelCall {
    /**
     * Built from a new Builder, so both values are empty and store() on this instance writes no
     * entries.
     */
    private static final AnfeIpcxRouteParrallelCall DEFAULT_INSTANCE = new AnfeIpcxRouteParrallelCall(Builder
            .newInstance());

    public static AnfeIpcxRouteParrallelCall getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxRouteParrallelCall restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current optional references. The setters replace those fields rather
     * than change them, so later builder calls do not reach this object.
     */
    public AnfeIpcxRouteParrallelCall(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.destinationRewrite = builder.destinationRewrite;
        this.sourceRoute = builder.sourceRoute;
    }

    private final PbOptional<AnfeIpcxTelrtRewrite> destinationRewrite;
    private final PbOptional<AnfeIpcxTelrtRewrite> sourceRoute;

    public PbOptional<AnfeIpcxTelrtRewrite> getDestinationRewrite() {
        return destinationRewrite;
    }

    public PbOptional<AnfeIpcxTelrtRewrite> getSourceRoute() {
        return sourceRoute;
    }

    /**
     * An absent value is left out of the store, not written as an empty entry. Builder.restore
     * then finds no entry and keeps its empty default, which gives back an equal object.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (destinationRewrite.isPresent()) {
            storeBuilder.setStore(Stores.DESTINATION_REWRITE.getAddress(), destinationRewrite.get().store());
        }

        if (sourceRoute.isPresent()) {
            storeBuilder.setStore(Stores.SOURCE_ROUTE.getAddress(), sourceRoute.get().store());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash, where 0 means not yet computed. A state whose real hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + destinationRewrite.hashCode();
            result = prime * result + sourceRoute.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxRouteParrallelCall)) {
            return false;
        }
        AnfeIpcxRouteParrallelCall other = (AnfeIpcxRouteParrallelCall) obj;
        // This shortcut rejects only when both objects have already cached their hashes and the
        // hashes differ. Equal or uncached hashes still fall through to comparing the fields.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!destinationRewrite.equals(other.destinationRewrite)) {
            return false;
        }
        if (!sourceRoute.equals(other.sourceRoute)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text form is the store's text, so it lists only the present values under their address
        // names.
        return store().toString();
    }

    /**
     * Maps each field to its store address. store() and Builder.restore both use these constants,
     * so renaming an address string changes the stored form and breaks reading of stores written
     * under the old name.
     */
    private static enum Stores implements PbStoreField {

        DESTINATION_REWRITE("destinationRewrite"),
        SOURCE_ROUTE("sourceRoute");

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxRouteParrallelCall source) {
            return new Builder(source);
        }

        /**
         * Each address missing from the store leaves the matching builder value empty. Each
         * present entry is restored through AnfeIpcxTelrtRewrite.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<PbStore> destinationRewriteStore = store.getStore(Stores.DESTINATION_REWRITE.getAddress());
            if (destinationRewriteStore.isPresent()) {
                builder.setDestinationRewrite(AnfeIpcxTelrtRewrite.restore(destinationRewriteStore.get()));
            }

            PbOptional<PbStore> sourceRouteStore = store.getStore(Stores.SOURCE_ROUTE.getAddress());
            if (sourceRouteStore.isPresent()) {
                builder.setSourceRoute(AnfeIpcxTelrtRewrite.restore(sourceRouteStore.get()));
            }
            return builder;
        }

        /**
         * Starts with both values empty rather than null, so build() and store() can call
         * isPresent() without a null check.
         */
        private Builder() {
            destinationRewrite = PbOptional.empty();
            sourceRoute = PbOptional.empty();
        }

        /**
         * Shares the source's optional references. An empty source gives a builder that is equal
         * to newInstance().
         */
        private Builder(final AnfeIpcxRouteParrallelCall source) {
            PbArguments.checkNotNull(source, "source");
            this.destinationRewrite = source.destinationRewrite;
            this.sourceRoute = source.sourceRoute;
        }

        private PbOptional<AnfeIpcxTelrtRewrite> destinationRewrite;

        public PbOptional<AnfeIpcxTelrtRewrite> getDestinationRewrite() {
            return destinationRewrite;
        }

        public Builder setDestinationRewrite(final PbOptional<AnfeIpcxTelrtRewrite> destinationRewrite) {
            PbArguments.checkNotNull(destinationRewrite, "destinationRewrite");
            this.destinationRewrite = destinationRewrite;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of before the null-checked
         * setter stores it.
         */
        public Builder setDestinationRewrite(final AnfeIpcxTelrtRewrite destinationRewrite) {
            return setDestinationRewrite(PbOptional.of(destinationRewrite));
        }

        private PbOptional<AnfeIpcxTelrtRewrite> sourceRoute;

        public PbOptional<AnfeIpcxTelrtRewrite> getSourceRoute() {
            return sourceRoute;
        }

        public Builder setSourceRoute(final PbOptional<AnfeIpcxTelrtRewrite> sourceRoute) {
            PbArguments.checkNotNull(sourceRoute, "sourceRoute");
            this.sourceRoute = sourceRoute;
            return this;
        }

        public Builder setSourceRoute(final AnfeIpcxTelrtRewrite sourceRoute) {
            return setSourceRoute(PbOptional.of(sourceRoute));
        }

        public AnfeIpcxRouteParrallelCall build() {
            return new AnfeIpcxRouteParrallelCall(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance and uses its hash, so the result follows the builder's
         * current values and is never cached. Two builders are equal exactly when the values they
         * would build are equal.
         */
        @Override
        public int hashCode() {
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
            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
