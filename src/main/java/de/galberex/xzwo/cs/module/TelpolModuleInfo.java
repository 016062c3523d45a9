/*
 * Holds the state of module telpol as an immutable value produced by its nested Builder. Restoring
 * copies a PbStore into a builder and strips the addresses declared by the Values and Stores
 * enums. Neither enum declares a constant, so every entry is retained in unknownOptions. store()
 * merges those options into a fresh empty store, and toString prints the result. The hash is
 * cached after its first computation, and equals checks the cached hashes before comparing
 * options.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * <p>
 * State of module {@code telpol}.
 * </p>
 */
public final class TelpolModuleInfo {

    public static TelpolModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Made once at class load from a new builder, which leaves unknownOptions as the empty store.
     */
    private static final TelpolModuleInfo DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static TelpolModuleInfo restore(final PbStore storeArg) {
        return Builder.restore(storeArg).build();
    }

    /**
     * Fields of {@link TelpolModuleInfo} backed by {@link PbStore} values.
     */
    public static enum Values implements PbStoreField {
        /**
         * Declares nothing, so restore's loop over Values.values() has no address to delete. A
         * constant added later would supply an address string, checked non-null and wrapped as a
         * PbStoreAddress.
         */
        ;

        private final PbStoreAddress address;

        private Values(final String addressArg) {
            PbArguments.checkNotNull(addressArg, "address");
            this.address = PbStoreAddress.newInstance(addressArg);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Fields of {@link TelpolModuleInfo} backed by {@link PbStore} stores.
     */
    public static enum Stores implements PbStoreField {
        /**
         * Also empty, so restore keeps every nested store.
         */
        ;

        private final PbStoreAddress address;

        private Stores(final String addressArg) {
            PbArguments.checkNotNull(addressArg, "address");
            this.address = PbStoreAddress.newInstance(addressArg);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Never null, because the builder defaults to the empty store and setUnknownOptions rejects
     * null. hashCode and equals depend on that.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily computed hash, where 0 signals no value yet.
     */
    private int hash;

    private TelpolModuleInfo(final Builder builderArg) {
        PbArguments.checkNotNull(builderArg, "builder");

        this.unknownOptions = builderArg.unknownOptions;
    }

    /**
     * Options of {@code telpol} not supported by the current runtime.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Stores {@code telpol}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Example: if unknownOptions.hashCode() returns 2, the result is 31 * 1 + 2 = 33 and
            // gets cached. A result of 0 is stored but still looks unset, so it is recomputed on
            // later calls.
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object objectArg) {
        if (this == objectArg) {
            return true;
        }
        if (!(objectArg instanceof TelpolModuleInfo)) {
            return false;
        }

        final TelpolModuleInfo other = (TelpolModuleInfo) objectArg;

        // Used only when both hashes are already cached. A difference settles inequality at once;
        // a match still needs the option comparison.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Creates an instance of {@link TelpolModuleInfo}.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelpolModuleInfo telpolModuleInfoArg) {
            return new Builder(telpolModuleInfoArg);
        }

        public static Builder restore(final PbStore storeArg) {
            PbArguments.checkNotNull(storeArg, "store");

            final Builder builder = Builder.newInstance();
            // Holds all entries of storeArg, minus any at declared field addresses. As no fields
            // are declared, nothing is removed and the full store becomes the unknown options.
            final PbStore.Builder unknownOptionsBuilder =
                storeArg.newBuilder();
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starting from the empty store means a builder with nothing set produces the same value
         * as DEFAULT_INSTANCE.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        private Builder(final TelpolModuleInfo telpolModuleInfoArg) {
            PbArguments.checkNotNull(telpolModuleInfoArg, "source");

            // Keeps the same store reference as the source. Calling setUnknownOptions afterwards
            // points this builder elsewhere but leaves the source's store as it was.
            this.unknownOptions = telpolModuleInfoArg.unknownOptions;
        }

        /**
         * Options of {@code telpol} not supported by the current runtime.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Options of {@code telpol} not supported by the current runtime.
         */
        public Builder setUnknownOptions(final PbStore unknownOptionsArg) {
            PbArguments.checkNotNull(unknownOptionsArg, "unknownOptions");
            this.unknownOptions = unknownOptionsArg;
            return this;
        }

        public TelpolModuleInfo build() {
            return new TelpolModuleInfo(this);
        }

        /**
         * Stores {@code telpol}.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new state on each call, so the hash follows the current options and shifts
            // when they are replaced.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object objectArg) {
            if (this == objectArg) {
                return true;
            }
            if (!(objectArg instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) objectArg;

            // Equality of builders is equality of the states they build, so it comes down to their
            // unknown options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
