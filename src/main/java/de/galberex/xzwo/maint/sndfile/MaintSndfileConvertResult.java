/*
 * Carries the outcome of a sound-file conversion as an immutable value whose only content is a
 * MaintSndfileError, which defaults to NO_ERROR. It is built through the nested Builder and can be
 * written to a PbStore under the error key and read back with restore. It caches its hash lazily
 * for equality checks, and the Builder's hashCode, equals and toString work on a freshly built
 * snapshot.
 */
package de.galberex.xzwo.maint.sndfile;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MaintSndfileConvertResult {

    /**
     * Built from an empty builder, so its error is NO_ERROR.
     */
    private static final MaintSndfileConvertResult DEFAULT_INSTANCE = new MaintSndfileConvertResult(Builder.newInstance());

    public static MaintSndfileConvertResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(); a store without a usable error key gives
     * NO_ERROR.
     */
    public static MaintSndfileConvertResult restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final MaintSndfileError error;

    /**
     * Lazily cached hashCode, where 0 means not yet computed.
     */
    private int hash;

    private MaintSndfileConvertResult(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.error = builder.error;
    }

    public MaintSndfileError getError() {
        return error;
    }

    /**
     * There is no includeDefaults switch here: the error is always written, even when it is
     * NO_ERROR.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.ERROR.getAddress(), error);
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
            // error is never null here, because every builder starts at NO_ERROR or copies an
            // existing result, and setError rejects null.
            hashCode = prime * hashCode + error.hashCode();
            hash = hashCode;
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MaintSndfileConvertResult)) {
            return false;
        }
        final MaintSndfileConvertResult other = (MaintSndfileConvertResult) obj;
        // A mismatch between two already computed hashes settles inequality at once; otherwise the
        // error constants are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(error.equals(other.error))) {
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

        public static Builder copyOf(MaintSndfileConvertResult source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();

            // An error key that is missing or not recognised by fromString leaves the builder at
            // NO_ERROR instead of failing.
            final PbOptional<MaintSndfileError> error = MaintSndfileError.fromString(store.getValue(Values.ERROR.getAddress()));
            if (error.isPresent()) {
                builder.setError(error.get());
            }

            return builder;
        }

        /**
         * Every fresh builder starts here, so a result whose error was never set reports NO_ERROR.
         */
        private MaintSndfileError error = MaintSndfileError.NO_ERROR;

        private Builder() {
        }

        private Builder(MaintSndfileConvertResult source) {
            PbArguments.checkNotNull(source, "source");
            this.error = source.error;
        }
        
        public MaintSndfileError getError() {
            return error;
        }

        public Builder setError(MaintSndfileError error) {
            PbArguments.checkNotNull(error, "error");
            this.error = error;
            return this;
        }

        public MaintSndfileConvertResult build() {
            return new MaintSndfileConvertResult(this);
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
            final Builder other = (Builder) obj;
            // Equal when the results the two builders would build now are equal, which can change
            // once either builder is modified.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Has no constants, so its constructor never runs; a result is stored only as a plain value.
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
     * ERROR maps to the store key error, which both store and restore use.
     */
    private static enum Values implements PbStoreField {
        ERROR("error");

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
