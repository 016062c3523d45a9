/*
 * Holds the two optional choices of the hot standby type page, a type and a creation method, as an
 * immutable value with a builder. Values move in and out through a PbStore: store writes each
 * present choice under its key from Values, and Builder.restore reads those keys back into a
 * builder. The builder's setters and build feed the private constructor, and newBuilder goes the
 * other way, so an existing value can be changed without touching it. Equality and the lazily
 * cached hash cover both fields.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Values of the type page.
 */
public final class TypePageOptions {

    /**
     * Built from a fresh builder, so both choices are empty optionals.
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
    public static TypePageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<HotStandbyType> type;

    private final PbOptional<CreationMethod> creationMethod;

    /**
     * Cached hash, where 0 means not computed yet; if the computed value is itself 0, hashCode
     * simply recomputes it on every call.
     */
    private int hash;

    private TypePageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        type = builder.type;
        creationMethod = builder.creationMethod;
    }

    public PbOptional<HotStandbyType> getType() {
        return type;
    }

    public PbOptional<CreationMethod> getCreationMethod() {
        return creationMethod;
    }

    /**
     * Converts this instance into a store object record.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent choice writes no entry at all, so nothing in the record marks it as empty.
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
        int result = hash;
        // Computes 31 * (31 * 1 + type hash) + creation method hash once and keeps it in hash for
        // later calls.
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
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped; an uncached hash of 0 turns this shortcut off.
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
        // Built from the store record, so the text shows only the choices that are present.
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
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The raw stored value goes through HotStandbyType.fromString, and only a present
            // result replaces the builder's empty default.
            PbOptional<HotStandbyType> type = HotStandbyType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type);
            }

            // Same pattern for the creation method, read from the creatingMethod key.
            PbOptional<CreationMethod> creationMethod = CreationMethod
                    .fromString(store.getValue(Values.CREATING_METHOD.getAddress()));
            if (creationMethod.isPresent()) {
                builder.setCreationMethod(creationMethod);
            }

            return builder;
        }

        private PbOptional<HotStandbyType> type;

        private PbOptional<CreationMethod> creationMethod;

        private Builder() {
            type = PbOptional.empty();
            creationMethod = PbOptional.empty();
        }

        private Builder(TypePageOptions source) {
            PbArguments.checkNotNull(source, "source");

            // Copies the source's optional references as they are, so building again without
            // changes yields an equal instance.
            type = source.type;
            creationMethod = source.creationMethod;
        }

        public PbOptional<HotStandbyType> getType() {
            return type;
        }

        /**
         * Passing an empty optional clears the type; the null check keeps the field non-null,
         * which hashCode and equals rely on because they call methods on it directly.
         */
        public Builder setType(PbOptional<HotStandbyType> type) {
            PbArguments.checkNotNull(type, "type");

            this.type = type;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of.
         */
        public Builder setType(HotStandbyType type) {
            return setType(PbOptional.of(type));
        }

        public PbOptional<CreationMethod> getCreationMethod() {
            return creationMethod;
        }

        public Builder setCreationMethod(PbOptional<CreationMethod> creationMethod) {
            PbArguments.checkNotNull(creationMethod, "creationMethod");

            this.creationMethod = creationMethod;
            return this;
        }

        public Builder setCreationMethod(CreationMethod creationMethod) {
            return setCreationMethod(PbOptional.of(creationMethod));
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
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder hash and equality go through a freshly built instance on each call, so they
         * follow the current values and change after every setter call; a builder changed while
         * held in a hash-based collection would be lost there.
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

    /**
     * Maps each field to its store key; these strings are what store writes and restore reads, so
     * renaming one means records saved earlier are no longer found under it. The creation method
     * key is spelled creatingMethod.
     */
    private static enum Values implements PbStoreField {

        TYPE("type"),

        CREATING_METHOD("creatingMethod"),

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
}
