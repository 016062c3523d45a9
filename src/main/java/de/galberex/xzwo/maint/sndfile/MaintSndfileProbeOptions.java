/*
 * Holds the settings for probing a sound file as an immutable value whose only setting is an
 * optional resource name. Values come from the nested Builder, either fresh, copied or restored
 * from a PbStore, and store writes the resName key that restore reads back. Equality and a lazily
 * cached hash cover the resource name, and the Builder hands hashCode, equals and toString to a
 * freshly built snapshot.
 */
package de.galberex.xzwo.maint.sndfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public class MaintSndfileProbeOptions {

    /**
     * Built from an empty builder, so it has no resource name.
     */
    private static final MaintSndfileProbeOptions DEFAULT_INSTANCE = new MaintSndfileProbeOptions(Builder.newInstance());

    public static MaintSndfileProbeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); a missing or unrecognised resName key gives an empty
     * name.
     */
    public static MaintSndfileProbeOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<ResName> resName;

    /**
     * Lazily cached hashCode, where 0 means not yet computed, so a hash that works out to 0 is
     * recomputed on each call.
     */
    private int hash;

    private MaintSndfileProbeOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.resName = builder.resName;
    }

    public PbOptional<ResName> getResName() {
        return resName;
    }

    /**
     * The key is written only when a name is present, so the default instance yields an empty
     * store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (resName.isPresent()) {
            storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hashCode = hash;
        if (hashCode == 0) {
            final int prime = 31;
            hashCode = 1;
            hashCode = prime * hashCode + resName.hashCode();
            hash = hashCode;
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MaintSndfileProbeOptions)) {
            return false;
        }
        final MaintSndfileProbeOptions other = (MaintSndfileProbeOptions) obj;
        // When both hashes are already computed and differ, the names cannot be equal, so the
        // field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(resName.equals(other.resName))) {
            return false;
        }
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

        public static Builder copyOf(MaintSndfileProbeOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // The parsed PbOptional is passed straight to setResName, so an absent or unrecognised
            // value leaves the name empty.
            final PbOptional<ResName> resName = ResName.fromString(store.getValue(Values.RES_NAME.getAddress()));
            if (resName.isPresent()) {
                builder.setResName(resName);
            }

            return builder;
        }

        /**
         * Empty by default; setResName rejects null, so to clear the name pass PbOptional.empty().
         */
        private PbOptional<ResName> resName = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the name reference from an existing value, so the builder starts from that
         * value's settings.
         */
        private Builder(MaintSndfileProbeOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.resName = source.resName;
        }

        public PbOptional<ResName> getResName() {
            return resName;
        }

        public Builder setResName(PbOptional<ResName> resName) {
            PbArguments.checkNotNull(resName, "resName");
            this.resName = resName;
            return this;
        }

        public Builder setResName(ResName resName) {
            return setResName(PbOptional.of(resName));
        }

        public MaintSndfileProbeOptions build() {
            return new MaintSndfileProbeOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new snapshot on every call because the builder may still change, so nothing
            // is cached.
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
            final Builder other = (Builder) obj;
            // Equal when the values both builders would build now are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Has no constants, so its constructor never runs; probe options use no nested stores.
     */
    private static enum Stores implements PbStoreField {
        // NONE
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
     * RES_NAME is the store key resName, used by both store and restore. Changing the string means
     * restore finds no name in stores written with the old key.
     */
    private static enum Values implements PbStoreField {
        RES_NAME("resName");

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
}
