package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * The TELRT rewriting rules, held as an optional list of segments.
 */
public class AnfeIpcxTelrtRewrite {
    /**
     * Built from an empty builder, so the default instance has no segments and stores as an empty
     * store.
     */
    private static final AnfeIpcxTelrtRewrite DEFAULT_INSTANCE = new AnfeIpcxTelrtRewrite(Builder.newInstance());

    private final PbOptional<AnfeIpcxTelrtRewriteSegmentList> segments;

    /**
     * Lazily cached hash code; zero means not yet computed. A content whose hash really is zero is
     * recomputed on every call, which gives the same value.
     */
    private int hash;

    public static AnfeIpcxTelrtRewrite getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads back what store() writes; a store without a "segments" entry restores to an instance
     * without segments.
     */
    public static AnfeIpcxTelrtRewrite restore(final PbStore storeArg) {
        return Builder.restore(storeArg).build();
    }

    /**
     * The builder's optional is taken over as is, so later setter calls on the builder replace its
     * field and leave this instance unchanged.
     */
    public AnfeIpcxTelrtRewrite(final Builder builderArg) {
        PbArguments.checkNotNull(builderArg, "builder");

        segments = builderArg.segments;
    }

    /**
     * The TELRT rewriting rules.
     *
     * @return The TELRT rewriting rules
     */
    public PbOptional<AnfeIpcxTelrtRewriteSegmentList> getSegments() {
        return segments;
    }

    /**
     * An absent segment list is left out of the store entirely rather than written as an empty
     * entry, so restore() sees it as absent again.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (segments.isPresent()) {
            storeBuilder.setStore(Stores.SEGMENTS.getAddress(), segments.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder whose fields are prefilled with the values of this instance.
     *
     * @return The newly created builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The cache is written without synchronisation; racing threads may each compute it, but all
     * compute the same value from immutable fields.
     */
    @Override
    public int hashCode() {
        // Return the immutable hash code if already calculated
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Example: an empty optional with hash h gives 31 * 1 + h.
            result = prime * result + segments.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object objArg) {
        if (this == objArg) {
            return true;
        } else if (!(objArg instanceof AnfeIpcxTelrtRewrite)) {
            return false;
        }

        // Differing cached hashes prove different content, because equal content always yields
        // equal hashes; equal or uncomputed hashes fall through to the full field comparison.
        final AnfeIpcxTelrtRewrite other = (AnfeIpcxTelrtRewrite) objArg;

        // Quit if the instances hold two different immutable hash codes
        // (indicates different content with high certainty)
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!segments.equals(other.segments)) {
            return false;
        }

        return true;
    }

    /**
     * The text form is the store form, so two instances that store alike print alike.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxTelrtRewrite sourceArg) {
            return new Builder(sourceArg);
        }

        /**
         * Starts from an empty builder and sets only what the store holds, so fields missing from
         * the store stay empty.
         */
        public static Builder restore(final PbStore storeArg) {
            PbArguments.checkNotNull(storeArg, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> segmentsStore = storeArg.getStore(Stores.SEGMENTS.getAddress());

            if (segmentsStore.isPresent()) {
                builder.setSegments(AnfeIpcxTelrtRewriteSegmentList.restore(segmentsStore.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxTelrtRewriteSegmentList> segments = PbOptional.empty();

        private Builder() {
        }

        private Builder(final AnfeIpcxTelrtRewrite sourceArg) {
            PbArguments.checkNotNull(sourceArg, "source");

            segments = sourceArg.segments;
        }

        /**
         * The TELRT rewriting rules.
         *
         * @return The TELRT rewriting rules
         */
        public PbOptional<AnfeIpcxTelrtRewriteSegmentList> getSegments() {
            return segments;
        }

        /**
         * Sets the value of the given field.
         *
         * @param segmentsArg
         *            The optional new field value
         * @return This builder for chaining
         * @see #getSegments()
         */
        public Builder setSegments(final PbOptional<AnfeIpcxTelrtRewriteSegmentList> segmentsArg) {
            PbArguments.checkNotNull(segmentsArg, "segments");

            segments = segmentsArg;
            return this;
        }

        /**
         * Convenience form that wraps the value as present; passing an empty optional to the other
         * overload clears the field.
         */
        public Builder setSegments(final AnfeIpcxTelrtRewriteSegmentList segmentsArg) {
            return setSegments(PbOptional.of(segmentsArg));
        }

        /**
         * Creates a new immutable instance with the field values provided by this builder.
         *
         * @return The created instance
         */
        public AnfeIpcxTelrtRewrite build() {
            return new AnfeIpcxTelrtRewrite(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builders compare and hash by the instance they would build, so two builders with equal
         * fields are equal; each call builds a new instance.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object objArg) {
            if (this == objArg) {
                return true;
            } else if (!(objArg instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) objArg;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store keys used by store() and restore(); renaming an address breaks reading stores written
     * under the old name.
     */
    private enum Stores implements PbStoreField {
        SEGMENTS("segments");

        private final PbStoreAddress address;

        private Stores(final String addressArg) {
            PbArguments.checkNotNull(addressArg, "address");

            address = PbStoreAddress.newInstance(addressArg);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
