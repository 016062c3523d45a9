/*
 * Holds a module's info section as an immutable value whose only content is a PbStore of options.
 * The nested Builder is the only way to create one. restore() copies an incoming store, deletes
 * every address listed in Values and Stores, and keeps the rest as unknownOptions. build() hands
 * that store to the private constructor. store(), equals, hashCode and toString all work from
 * unknownOptions. Both enums declare no constants, so restore() deletes nothing and the whole
 * input store is kept.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsrtelsipregModuleInfo {

    /**
     * Enum noting all well-known value attributes of this store.
     */
    public static enum Values implements PbStoreField {
        /**
         * No constants are declared, so Values.values() is empty and the delValue loop in
         * Builder.restore runs zero times.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Runs once per constant: rejects a null address and builds the PbStoreAddress up front,
         * so getAddress() hands back the same object on every call.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Enum noting all well-known store attributes of this store.
     */
    public static enum Stores implements PbStoreField {
        /**
         * Empty as well, so the delStore loop in Builder.restore also removes nothing.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Same rule as Values: a null address fails at constant creation, and the address object
         * is built once.
         */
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
     * Built from a fresh Builder, so its unknownOptions is PbStore.getEmptyInstance();
     * getDefaultInstance returns this one shared object every time.
     */
    private static final UsrtelsipregModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrtelsipregModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore before any copying starts.
     */
    public static UsrtelsipregModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    // <editor-fold defaultstate="collapsed" desc="member variables">
    private final PbStore unknownOptions;
    // </editor-fold>

    private UsrtelsipregModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Only the reference is taken, so a later setUnknownOptions call on the same builder
        // cannot alter an instance that was already built.
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The options are merged into a new PbStore.Builder rather than handed out directly, so
        // the result is a separately built store.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // <editor-fold defaultstate="collapsed" desc="equals() and hashCode()">
    /**
     * Cache for hashCode().
     */
    private int hash;

    /**
     * Zero means the cache is empty. The value is 31 * 1 + unknownOptions.hashCode(); options
     * hashing to 5 give 36, which is then cached. A result that happens to be exactly 0 is never
     * cached, so it is recomputed on each call.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrtelsipregModuleInfo)) {
            return false;
        }

        UsrtelsipregModuleInfo other = (UsrtelsipregModuleInfo) obj;
        // Both hashes already cached and different means the option stores differ, so the full
        // store comparison is skipped; an uncached 0 on either side bypasses this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }
    // </editor-fold>

    @Override
    public String toString() {
        // Text form is that of the rebuilt store, so two equal instances print the same.
        return store().toString();
    }

    // <editor-fold defaultstate="collapsed" desc="builder">
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrtelsipregModuleInfo source) {
            return new Builder(source);
        }

        /**
         * Starts from a builder seeded with the whole input store, strips each well-known value
         * and store address so only unrecognised entries remain, and stores that result as
         * unknownOptions.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        // <editor-fold defaultstate="collapsed" desc="member variables">
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        // </editor-fold>

        private Builder() {
            // constructor
        }

        /**
         * Copies only the reference to the source's options; the PbStore is shared, not
         * duplicated.
         */
        private Builder(UsrtelsipregModuleInfo source) {
            PbArguments.checkNotNull(source, "source");

            // Copy variables
            this.unknownOptions = source.unknownOptions;
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            // Null is rejected, so an instance built from this builder always has a non-null
            // unknownOptions for hashCode and equals.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public UsrtelsipregModuleInfo build() {
            return new UsrtelsipregModuleInfo(this);
        }

        /**
         * Builds a throwaway instance on each call; hashCode, equals and toString below do the
         * same, so they reflect the builder's current options.
         */
        public PbStore store() {
            return build().store();
        }

        // <editor-fold defaultstate="collapsed" desc="equals() and hashCode()">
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
            // Two builders are equal exactly when the instances they would build are equal, which
            // here means equal unknownOptions.
            return build().equals(other.build());
        }
        // </editor-fold>

        @Override
        public String toString() {
            return build().toString();
        }
    }
    // </editor-fold>
}
