/*
 * Immutable holder for an optional ZoomType choice, built through the nested Builder and turned
 * into or read from a PbStore. An empty type writes nothing to the store, and restoring such a
 * store leaves the type empty again, so the round trip keeps equality. The Builder's equals,
 * hashCode and toString delegate to a freshly built snapshot, and the instance caches its hash
 * lazily.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.ZoomType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ZoomPageOptions {

    public static ZoomPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ZoomPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ZoomPageOptions source) {
            return new Builder(source);
        }

        /**
         * The value text is handed to ZoomType.fromString. When that yields an empty optional, the
         * builder keeps its empty default instead of raising an error here.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder retval = newInstance();

            final PbOptional<ZoomType> zoomType = ZoomType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (zoomType.isPresent()) {
                // Passes the optional itself, using the PbOptional overload of setType.
                retval.setType(zoomType);
            }

            return retval;
        }

        /**
         * Empty means no zoom type has been chosen. This is also the default, so the field is
         * never null.
         */
        private PbOptional<ZoomType> type;

        private Builder() {
            type = PbOptional.empty();
        }

        private Builder(final ZoomPageOptions source) {
            PbArguments.checkNotNull(source, "source");

            type = source.type;
        }

        public PbOptional<ZoomType> getType() {
            return type;
        }

        /**
         * Null is rejected so type always holds an optional, which store, hashCode and equals call
         * without checking.
         */
        public Builder setType(final PbOptional<ZoomType> type) {
            PbArguments.checkNotNull(type, "type");

            this.type = type;
            return this;
        }

        public Builder setType(final ZoomType type) {
            return setType(PbOptional.of(type));
        }

        public ZoomPageOptions build() {
            return new ZoomPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    private ZoomPageOptions(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");

        type = builder.type;
    }

    public PbOptional<ZoomType> getType() {
        return type;
    }

    /**
     * The type key is written only when a type is present, so a default instance stores an empty
     * PbStore.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (type.isPresent()) {
            storeBuilder.setValue(Values.TYPE.getAddress(), type.get());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached after the first call; a computed value of 0 is simply recomputed each time with the
     * same result.
     */
    @Override
    public int hashCode() {
        int retval = hash;
        if (retval == 0) {
            final int prime = 31;
            retval = 1;
            retval = prime * retval + type.hashCode();

            hash = retval;
        }

        return retval;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ZoomPageOptions)) {
            return false;
        }

        final ZoomPageOptions other = (ZoomPageOptions)obj;

        // Differing cached hashes prove inequality. If either is still 0, the type comparison
        // below decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!type.equals(other.type)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * "type" is the persisted key that restore reads back.
     */
    private enum Values implements PbStoreField {
        TYPE("type");

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private final PbOptional<ZoomType> type;
    private int hash;

    /**
     * Default instance whose type is empty.
     */
    private static final ZoomPageOptions DEFAULT_INSTANCE = new ZoomPageOptions(Builder.newInstance());
}
