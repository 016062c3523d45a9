/*
 * Holds one optional list of pattern segments and converts it to and from a PbStore, nesting the
 * list's own store under the "segments" address. Beans come from a Builder that starts empty,
 * copies a bean, or is filled by restore. restore rebuilds the nested store with
 * AnfeIpcxTelMatchPatternSegmentList.restore only when it is present. Equality and the cached hash
 * cover just the segments optional, and the builder's hash, equality and text all go through a
 * newly built bean.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelMatchPattern {
    /**
     * Default bean with no segments; its store holds no nested store.
     */
    private static final AnfeIpcxTelMatchPattern DEFAULT_INSTANCE = new AnfeIpcxTelMatchPattern(Builder.newInstance());

    private final PbOptional<AnfeIpcxTelMatchPatternSegmentList> segments;

    /**
     * Cached hash where 0 means not yet computed, so a computed value of 0 is recomputed on every
     * call.
     */
    private int hash;

    public static AnfeIpcxTelMatchPattern getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxTelMatchPattern restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public AnfeIpcxTelMatchPattern(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.segments = builder.segments;
    }

    public PbOptional<AnfeIpcxTelMatchPatternSegmentList> getSegments() {
        return segments;
    }

    /**
     * Only a present segments list is written, as a nested store produced by the list's own
     * store(). An absent one leaves the store without that entry.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.segments.isPresent()) {
            storeBuilder.setStore(Stores.SEGMENTS.getAddress(), this.segments.get().store());
        }

        return storeBuilder.build();
    }

    /** Returns a builder using this bean as a template. */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // With one field the hash is 31*1 plus the segments hash, so a segments hash of 5 gives
        // 36.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.segments.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelMatchPattern)) {
            return false;
        }
        AnfeIpcxTelMatchPattern other = (AnfeIpcxTelMatchPattern) obj;
        // Hashes are compared only when both sides have cached one; otherwise the result rests on
        // comparing the segments optionals.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.segments.equals(other.segments))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxTelMatchPattern source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // getStore matches the setStore call in store(). The nested store is rebuilt into a
            // list before being set.
            PbOptional<PbStore> segments = store.getStore(Stores.SEGMENTS.getAddress());
            if (segments.isPresent()) {
                builder.setSegments(AnfeIpcxTelMatchPatternSegmentList.restore(segments.get()));
            }

            return builder;
        }

        private PbOptional<AnfeIpcxTelMatchPatternSegmentList> segments;

        private Builder() {
            this.segments = PbOptional.empty();
        }

        private Builder(AnfeIpcxTelMatchPattern source) {
            PbArguments.checkNotNull(source, "source");

            this.segments = source.segments;
        }

        public PbOptional<AnfeIpcxTelMatchPatternSegmentList> getSegments() {
            return segments;
        }

        public Builder setSegments(PbOptional<AnfeIpcxTelMatchPatternSegmentList> segments) {
            PbArguments.checkNotNull(segments, "segments");
            this.segments = segments;
            return this;
        }

        /**
         * Wraps the list with PbOptional.of. To clear the field, use the PbOptional overload with
         * an empty optional.
         */
        public Builder setSegments(AnfeIpcxTelMatchPatternSegmentList segments) {
            return setSegments(PbOptional.of(segments));
        }

        public AnfeIpcxTelMatchPattern build() {
            return new AnfeIpcxTelMatchPattern(this);
        }

        public PbStore store() {
            return build().store();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The address string is the key shared by store() and restore(). Changing it stops stores
     * written with the old key from filling segments.
     */
    private static enum Stores implements PbStoreField {
        SEGMENTS("segments");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
