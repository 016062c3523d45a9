/*
 * Holds an immutable V0 local user with one optional name that round-trips through a PbStore under
 * the "name" address. Values are built only through the nested Builder, which starts empty, copies
 * an existing user or reads a store; build() hands the builder to the constructor, which takes its
 * name reference. store() omits the key when the name is absent, and restore leaves the name empty
 * when the key is missing, so an absent name survives the round trip. hashCode is cached after the
 * first call and equals compares cached hashes first when both exist.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxLocalV0User {

    /**
     * Lists the store key for each field, with the text key wrapped once into a PbStoreAddress
     * when the constant is created.
     */
    private enum Values implements PbStoreField {

        NAME("name")

        ;

        public PbStoreAddress getAddress() {
            return address;
        }

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Its name is empty, because it comes from an untouched builder.
     */
    private static final AnfeIpcxLocalV0User DEFAULT_INSTANCE = new AnfeIpcxLocalV0User(Builder.newInstance());

    public static AnfeIpcxLocalV0User getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxLocalV0User restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public AnfeIpcxLocalV0User(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
    }

    public PbOptional<String> getName() {
        return name;
    }

    /**
     * Only a present name is written; the builder stays empty otherwise, so the default instance
     * produces an empty store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (name.isPresent()) {
            storeBuilder.setValue(Values.NAME.getAddress(), name.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero marks an uncomputed hash; with one field the value is 31 + name.hashCode(), stored
        // back into hash for later calls.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + name.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxLocalV0User)) {
            return false;
        }
        final AnfeIpcxLocalV0User other = (AnfeIpcxLocalV0User) obj;
        // Two different nonzero cached hashes prove inequality without comparing names; otherwise
        // the name decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!name.equals(other.name)) {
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

        public static Builder copyOf(AnfeIpcxLocalV0User source) {
            return new Builder(source);
        }

        /**
         * A store without the name key leaves the builder's name at its empty default instead of
         * setting it.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            if (name.isPresent()) {
                builder.setName(name.get());
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(AnfeIpcxLocalV0User source) {
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
        }

        public PbOptional<String> getName() {
            return name;
        }

        /**
         * Rejects null; an empty optional is how the name is cleared.
         */
        public Builder setName(PbOptional<String> name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public Builder setName(String name) {
            return setName(PbOptional.of(name));
        }

        public AnfeIpcxLocalV0User build() {
            return new AnfeIpcxLocalV0User(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance from the current name, so the hash changes whenever the
         * builder is changed.
         */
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Starts empty, so a builder made by newInstance builds the default instance's value.
         */
        private PbOptional<String> name = PbOptional.empty();
    }

    private final PbOptional<String> name;

    /**
     * Computed on first hashCode call without locking; a racing thread that reads 0 just computes
     * the same value again.
     */
    private int hash;
}
