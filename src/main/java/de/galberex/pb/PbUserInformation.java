/*
 * Immutable pair of a string key and a nested PbStore, with a mutable Builder that produces it.
 * Values reach an instance only through the Builder: newInstance starts from defaults, copyOf
 * starts from an existing instance, and restore fills in whatever fields a PbStore contains. store
 * writes the key and sub-store at fixed addresses, which Builder.restore reads back. Because both
 * setters reject null and both defaults are non-null, key and subStore are never null, which lets
 * hashCode and equals call them directly.
 */
package de.galberex.pb;

public class PbUserInformation {
    /**
     * Built from a fresh builder, so it carries the builder's default key and the empty store.
     */
    private static final PbUserInformation DEFAULT_INSTANCE = new PbUserInformation(Builder.newInstance());

    public static PbUserInformation getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbUserInformation restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private enum Values implements PbStoreField {
        KEY("key"),
        ;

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

    private enum Stores implements PbStoreField {
        STORE("store"),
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

    private final String key;
	private final PbStore subStore;

    /**
     * Cached hash in which 0 means not yet computed, so a real hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    private PbUserInformation(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.key = builder.key;
        // The sub-store reference is taken as is, so the builder and the instance refer to the
        // same PbStore object.
        this.subStore = builder.subStore;
    }

    public String getKey() {
        return key;
    }

    public PbStore getSubStore() {
        return subStore;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.KEY.getAddress(), key);
        storeBuilder.setStore(Stores.STORE.getAddress(), subStore);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        PbUserInformation that = this;
        int result = that.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // After both steps the result is 961 + 31*key.hashCode() + subStore.hashCode().
            result = prime * result + that.key.hashCode();
            result = prime * result + that.subStore.hashCode();
            that.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        PbUserInformation that = this;
        if (that == obj) {
            return true;
        }
        if (!(obj instanceof PbUserInformation)) {
            return false;
        }
        PbUserInformation other = (PbUserInformation) obj;
        // When both hashes are cached and differ, inequality is proven without comparing the
        // fields.
        if ((that.hash != 0) && (other.hash != 0) && (that.hash != other.hash)) {
            return false;
        }
        if (!that.key.equals(other.key)) {
            return false;
        }
        if (!that.subStore.equals(other.subStore)) {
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

        public static Builder copyOf(PbUserInformation source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Absent fields are skipped and keep the constructor defaults, so a store holding only
            // a key still restores.
            PbOptional<String> key = store.getValue(Values.KEY.getAddress());
            if (key.isPresent()) {
                builder.setKey(key.get());
            }

            PbOptional<PbStore> stores = store.getStore(Stores.STORE.getAddress());
            if (stores.isPresent()) {
                builder.setSubStore(stores.get());
            }

            return builder;
        }

        private String key;
        private PbStore subStore;

        private Builder() {
            this.key = "";
            this.subStore = PbStore.getEmptyInstance();
        }

        private Builder(PbUserInformation source) {
            PbArguments.checkNotNull(source, "source");

            this.key = source.key;
            // Copies references, so later setter calls on the builder leave the source instance
            // untouched.
            this.subStore = source.subStore;
        }

        public String getKey() {
            return key;
        }

        public Builder setKey(String key) {
            PbArguments.checkNotNull(key, "key");

            this.key = key;
            return this;
        }

        public PbStore getSubStore() {
            return subStore;
        }

        public Builder setSubStore(PbStore subStore) {
            PbArguments.checkNotNull(subStore, "subStore");

            this.subStore = subStore;
            return this;
        }

        /**
         * Each call creates a new instance; the builder stays usable, and later changes do not
         * affect instances already built.
         */
        public PbUserInformation build() {
            return new PbUserInformation(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on every call so that a builder hashes like the instance
            // it would produce.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            Builder that = this;
            if (that == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when they would build equal instances; a builder is never
            // equal to a built PbUserInformation.
            return that.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
