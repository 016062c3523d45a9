package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Data of an especific system's module
 *
 *
 * {
 *      "version" : "System installed software version"
 * }
 * <p>Immutable bean class</p>
 */
public final class UserExperienceProgramModuleData
{
    /**
     * Retieves the default instance.
     *
     * @return  The constant default instance.
     */
    public static UserExperienceProgramModuleData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instace from a {@code Store}.
     *
     * @param store  The store which to restore from.
     * @return The restored instance.
     */
    public static UserExperienceProgramModuleData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private UserExperienceProgramModuleData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.version = builder.version;
    }

    /**
     * Gets the version installed on system
     *
     * @return {@code Optional.empty()}. if there is no version installed on the system
     */
    public PbOptional<String> getVersion() {
        return this.version;
    }

    /**
     * Binary to JSON converter.
     *
     * @return JSON representation of the instance.
     */
    public JsonObject toJsonObject() {
        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        // The version key is omitted when empty, matching store(), so JSON and Store agree on what
        // "no version" looks like.
        if(this.version.isPresent()) {
            jsonBuilder.putString(Values.VERSION.getAddress().toString(), this.version.get());
        }

        return jsonBuilder.build();
    }

    /**
     * Converts the instance to a {@code Store}.
     *
     * @return The derived {@code Store}.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if(this.version.isPresent()) {
            // An empty version writes nothing, so restore sees a missing key and gives back an
            // empty optional. That keeps store() followed by restore() equal to the original.
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a builder instance with the content of this instance.
     *
     * @return The builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int ret = this.hash;

        // Lazily cached hash with 0 as the "not yet computed" marker. The value is 31 * 1 +
        // version.hashCode(); for example, an empty version's hash h gives 31 + h.
        if(ret == 0) {
            final int prime = 31;

            ret = 1;
            ret = prime * ret + this.version.hashCode();

            this.hash = ret;
        }

        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof UserExperienceProgramModuleData)) {
            return false;
        }

        UserExperienceProgramModuleData other = (UserExperienceProgramModuleData)obj;

        // Compares cached hashes only when both are already computed. A mismatch proves inequality
        // without touching version.
        if(this.hash != 0
            && other.hash != 0
            && this.hash != other.hash)
        {
            return false;
        }

        if(!this.version.equals(other.version)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }



    /**
     * Built from a fresh builder, so the version is empty and store() yields an empty store.
     */
    private static final UserExperienceProgramModuleData DEFAULT_INSTANCE = new UserExperienceProgramModuleData(Builder.newInstance());



    private final PbOptional<String> version;

    private int hash;



    /**
     * Builder class for {@code UserExperienceProgramModuleData}.
     *
     * <p>Mutable bean class</p>
     */
    public static final class Builder
    {
        /**
         * Returns a new builder.
         *
         * @return The new builder instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Builder factory.
         *
         * @param source  The instance used to initialize the builder.
         * @return The initialized builder.
         */
        public static Builder copyOf(UserExperienceProgramModuleData source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from a {@code Store}.
         *
         * @param store The {@code Store} to restore from.
         * @return The restored builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The version is stored as a plain value, not a nested store. A missing key leaves the
            // builder's empty default.
            PbOptional<String> versionOptional = store.getValue(Values.VERSION.getAddress());
            if(versionOptional.isPresent()){
                // The presence check only skips a redundant call, because setting an empty
                // optional would equal the default anyway.
                builder.setVersion(versionOptional);
            }

            return builder;
        }



        private Builder() {
            this.version = PbOptional.empty();
        }

        private Builder(UserExperienceProgramModuleData source) {
            PbArguments.checkNotNull(source, "source");

            this.version = source.version;
        }



        /**
         * Gets the version installed on system
         *
         * @return {@code Optional.empty()}. if there is no version installed on the system
         */
        public PbOptional<String> getVersion() {
            return this.version;
        }

        /**
         * Sets the version installed on system
         *
         * <p>
         *     The default value is an {@code Optional.empty()}
         * </p>
         *
         * @param version The system's version or {@code Optional.empty()} if there is no version installed on the system
         * @return This builder.
         */
        public Builder setVersion(PbOptional<String> version) {
            PbArguments.checkNotNull(version, "version");

            this.version = version;

            return this;
        }

        /**
         * Sets the version installed on system
         *
         * <p>
         *     Convenience method for {@code set(Optional.of(version))}
         * </p>
         *
         * @param version The system's version
         * @return This builder.
         */
        public Builder setVersion(String version) {
            return this.setVersion(PbOptional.of(version));
        }



        /**
         * Creates the {@code UserExperienceProgramModuleData} instance
         * from the data in this builder.
         *
         * @return The built instance.
         */
        public UserExperienceProgramModuleData build() {
            return new UserExperienceProgramModuleData(this);
        }

        /**
         * Shortcut for {@code build().store()}.
         *
         * @return The built instance as a {@code Store}.
         */
        public PbStore store() {
            return this.build().store();
        }



        @Override
        public int hashCode() {
            // Delegates to a freshly built instance so builder hash and equality match those of
            // the built objects. Every call allocates.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if(this == obj) {
                return true;
            }

            if(!(obj instanceof UserExperienceProgramModuleData.Builder)) {
                return false;
            }

            UserExperienceProgramModuleData.Builder other = (UserExperienceProgramModuleData.Builder)obj;

            // Builders are equal when the instances they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

        private PbOptional<String> version;
    }



    // ===== Values helper member =====
    private enum Values implements PbStoreField {
        /**
         * The same address is used as the Store key and as the JSON property name. Renaming it
         * changes both formats and breaks restoring stored data.
         */
        VERSION("version")
        ;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is created once when the enum is initialized and shared by store,
            // restore and JSON conversion.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

}
