package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Values of the type page.
 */
public final class TypePageOptions {

    /**
     * Built from a fresh builder, so both type and creation method are empty.
     */
    private static final TypePageOptions DEFAULT_INSTANCE = new TypePageOptions(Builder.newInstance());

    /**
     * Returns the default instance of this class.
     */
    public static TypePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Recreates an instance of this class.
     */
    public static TypePageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final Optional<HotStandbyType> type;

    private final Optional<CreationMethod> creationMethod;

    private int hash;

    private TypePageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        type = builder.type;
        creationMethod = builder.creationMethod;
    }

    public Optional<HotStandbyType> getType() {
        return type;
    }

    public Optional<CreationMethod> getCreationMethod() {
        return creationMethod;
    }

    /**
     * Converts this instance into a store object record.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        // Absent values are left out of the store entirely, so restoring them gives back empty
        // optionals and the round trip keeps equality.
        if (type.isPresent()) {
            storeBuilder.setValue(Values.TYPE.getAddress(), type.get());
        }
        if (creationMethod.isPresent()) {
            storeBuilder.setValue(Values.CREATING_METHOD.getAddress(), creationMethod.get());
        }
        return storeBuilder.build();
    }

    /**
     * Creates a new builder based on the values of this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field; if the computed value
        // happens to be zero it is recomputed on every call, which is harmless because the fields
        // are immutable.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + type.hashCode();
            result = prime * result + creationMethod.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypePageOptions)) {
            return false;
        }
        TypePageOptions other = (TypePageOptions) obj;
        // Cached hashes are compared only when both are nonzero, since zero means not yet
        // computed; unequal cached hashes prove the objects differ and skip the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!(type.equals(other.type))) {
            return false;
        }
        if (!(creationMethod.equals(other.creationMethod))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder of the class {@link TypePageOptions}.
     */
    public static final class Builder {

        /**
         * Creates a new builder initialized with the default values.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder initialized with values of the given source.
         */
        public static Builder copyOf(TypePageOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a builder initialized with values restored from the given store.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing or unrecognised stored type yields an empty optional, so the builder keeps
            // its default of no type rather than failing the restore.
            Optional<HotStandbyType> type = HotStandbyType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type);
            }

            // The store key is "creatingMethod", not "creationMethod"; renaming it would stop
            // older stores from restoring this value.
            Optional<CreationMethod> creationMethod = CreationMethod
                    .fromString(store.getValue(Values.CREATING_METHOD.getAddress()));
            if (creationMethod.isPresent()) {
                builder.setCreationMethod(creationMethod);
            }

            return builder;
        }

        private Optional<HotStandbyType> type;

        private Optional<CreationMethod> creationMethod;

        private Builder() {
            type = Optional.empty();
            creationMethod = Optional.empty();
        }

        private Builder(TypePageOptions source) {
            Arguments.checkNotNull(source, "source");

            type = source.type;
            creationMethod = source.creationMethod;
        }

        public Optional<HotStandbyType> getType() {
            return type;
        }

        public Builder setType(Optional<HotStandbyType> type) {
            Arguments.checkNotNull(type, "type");

            this.type = type;
            return this;
        }

        public Builder setType(HotStandbyType type) {
            return setType(Optional.of(type));
        }

        public Optional<CreationMethod> getCreationMethod() {
            return creationMethod;
        }

        public Builder setCreationMethod(Optional<CreationMethod> creationMethod) {
            Arguments.checkNotNull(creationMethod, "creationMethod");

            this.creationMethod = creationMethod;
            return this;
        }

        public Builder setCreationMethod(CreationMethod creationMethod) {
            return setCreationMethod(Optional.of(creationMethod));
        }

        /**
         * Creates an instance of {@link TypePageOptions} based on the values of this builder.
         */
        public TypePageOptions build() {
            return new TypePageOptions(this);
        }

        /**
         * Converts this builder into a store object record.
         */
        public Store store() {
            return build().store();
        }

        /**
         * Builders hash and compare by the instance they would build, so two builders with the
         * same values are equal even though builders are mutable; do not keep a builder in a hash
         * set while changing it.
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements StoreField {

        TYPE("type"),

        CREATING_METHOD("creatingMethod"),

        ;

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }
}
