/*
 * Holds the info part of a module as a value whose only content is a PbStore of entries that are
 * not mapped to named fields. Builder.restore removes every address listed in the Values and
 * Stores enums from an incoming store and keeps the rest as unknown options. store does the
 * reverse and merges those options into a new store. Both enums declare no constants, so every
 * restored entry ends up in the unknown options. Instances cache their hash code, and the Builder
 * defines its own equality, hashing and printing by building an instance.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class T38ModuleInfo {
    public static T38ModuleInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static T38ModuleInfo restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private static final T38ModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Maps named scalar fields to store addresses. No constants are declared, so values() is empty
     * and restore deletes no values.
     */
    public enum Values implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(T38ModuleInfo source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Starts from a builder seeded from the input store, then deletes each known value and
            // sub-store address so that only unmapped entries remain. With both enums empty, the
            // loops delete nothing.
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

        private Builder() {
        }

        private Builder(T38ModuleInfo source) {
            PbArguments.checkNotNull(source, "source");
            unknownOptions = source.unknownOptions;
        }

        private PbStore unknownOptions;

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public T38ModuleInfo build() {
            return new T38ModuleInfo(this);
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

        {
            // Instance initialisers run before every constructor body. A new builder therefore
            // starts with the empty store, and the copy constructor then replaces it with the
            // source's options.
            unknownOptions = PbStore.getEmptyInstance();
        }
    }

    private T38ModuleInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero means the hash has not been computed yet. With one field the result is 31 * 1 +
        // unknownOptions.hashCode(). If that sum happens to be 0, it is computed again on every
        // call.
        int result = hash;
        if (result == 0) {
            int prime = 31;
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
        if (!(obj instanceof T38ModuleInfo)) {
            return false;
        }
        T38ModuleInfo other = (T38ModuleInfo) obj;
        // If both hashes are already cached and they differ, the two instances cannot be equal, so
        // the store comparison is skipped. If either side still has hash 0, the check falls
        // through to the full comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Printing goes through store, so the text shows the same entries that would be saved.
        return store().toString();
    }

    private final PbStore unknownOptions;

    private int hash;
}
