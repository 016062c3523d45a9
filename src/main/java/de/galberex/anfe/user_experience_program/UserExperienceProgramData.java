package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Contains  the system, the installed modules and the data configured
 * in the Node Properties Data Sources. See the documentation of these objects
 * for an explanation of what has to be contained in these objects.
 *
 * <p>Immutable bean class</p>
 */
public final class UserExperienceProgramData
{
    /**
     * Retieves the default instance.
     *
     * @return  The constant default instance.
     */
    public static UserExperienceProgramData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instace from a {@code Store}.
     *
     * @param store  The store which to restore from.
     * @return The restored instance.
     */
    public static UserExperienceProgramData restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current references. Later setter calls on the builder replace its fields
     * rather than mutating them, so they do not affect this instance.
     */
    private UserExperienceProgramData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.system = builder.system;
        this.modules = builder.modules;
        this.nodes = builder.nodes;
    }

    /**
     * Gets the system data.
     *
     * @return The system's data.
     */
    public UserExperienceProgramSystemData getSystem() {
        return this.system;
    }

    /**
     * Gets the modules data.
     *
     * @return The modules data or empty optional if no module modules have been libeled.
     */
    public PbOptional<UserExperienceProgramModulesData> getModules() {
        return this.modules;
    }

    /**
     * Gets the configured data sources data.
     *
     * @return Empty optional if no data as been configured.
     */
    public PbOptional<PbStore> getNodes() {
        return this.nodes;
    }

    /**
     * Binary to JSON converter.
     *
     * @return JSON representation of the instance.
     * @throws ConversionException If the binary conversion to JSON fails.
     */
    public JsonObject toJsonObject() throws PbConversionException {
        JsonObject.Builder jsonBuilder = this.toJsonObjectHelper();

        if(this.nodes.isPresent()) {
            // Only this step can throw ConversionException. System and modules are converted by
            // the helper without a checked failure.
            jsonBuilder.putObject(Stores.NODES.getAddress().toString(), JsonObject.fromStore(this.nodes.get()));
        }

        return jsonBuilder.build();
    }

    /**
     * Binary to JsonObject converter.
     *
     * <p>
     *     The user is responsible for asserting that the binary conversion succeeds
     * </p>
     *
     * @return JsonObject representation of the instance.
     */
    public JsonObject toJsonObjectAssertConvertibale() {
        JsonObject.Builder jsonBuilder = this.toJsonObjectHelper();

        if(this.nodes.isPresent()) {
            // Same layout as toJsonObject, but the nodes store goes through
            // fromStoreAssertConvertible, so the caller must guarantee that it converts.
            jsonBuilder.putObject(Stores.NODES.getAddress().toString(), JsonObject.fromStoreAssertConvertible(this.nodes.get()));
        }

        return jsonBuilder.build();
    }

    /**
     * Binary to JsonObject converter.
     *
     * <p>
     *     Non-convertible nodes will be ignored!
     * </p>
     *
     * @return JsonObject representation of the instance.
     */
    public JsonObject toJsonObjectIgnoreNonConvertibles() {
        JsonObject.Builder jsonBuilder = this.toJsonObjectHelper();

        if(this.nodes.isPresent()) {
            // Differs from the other JSON converters only in the nodes step: entries that cannot
            // be converted are dropped instead of causing a failure.
            jsonBuilder.putObject(Stores.NODES.getAddress().toString(), JsonObject.fromStoreIgnoreNonConvertibles(this.nodes.get()));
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

        // System is always written, even when it is the default instance. Modules and nodes are
        // written only when present, so a missing key on restore means an empty optional.
        storeBuilder.setStore(Stores.SYSTEM.getAddress(), this.system.store());

        if(this.modules.isPresent()) {
            storeBuilder.setStore(Stores.MODULES.getAddress(), this.modules.get().store());
        }

        if(this.nodes.isPresent()) {
            storeBuilder.setStore(Stores.NODES.getAddress(), this.nodes.get());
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
        // The hash is cached lazily and 0 means "not yet computed". An instance whose real hash is
        // 0 therefore recomputes it on every call. All fields are final, so threads racing here
        // only compute the same value twice.
        int ret = this.hash;

        if(ret == 0) {
            final int prime = 31;

            ret = 1;
            ret = prime * ret + this.system.hashCode();
            ret = prime * ret + this.modules.hashCode();
            ret = prime * ret + this.nodes.hashCode();

            this.hash = ret;
        }

        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        
        if(!(obj instanceof UserExperienceProgramData)) {
            return false;
        }

        UserExperienceProgramData other = (UserExperienceProgramData)obj;

        // Cached hashes are compared only when both are non-zero. Differing hashes prove
        // inequality without walking the fields; equal hashes still fall through to the full field
        // comparison.
        if(this.hash != 0
            && other.hash != 0
            && this.hash != other.hash)
        {
            return false;
        }

        if(!this.system.equals(other.system)) {
            return false;
        }

        if(!this.modules.equals(other.modules)) {
            return false;
        }

        if(!this.nodes.equals(other.nodes)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Rendered through store(), so the text shows only the fields present in the stored form.
        return this.store().toString();
    }



    /**
     * Builds the part shared by all three JSON converters, system and modules. Nodes are added by
     * each caller because each one handles non-convertible nodes differently.
     */
    private JsonObject.Builder toJsonObjectHelper() {
        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        jsonBuilder.putObject(Stores.SYSTEM.getAddress().toString(), this.system.toJsonObject());

        if(this.modules.isPresent()) {
            jsonBuilder.putObject(Stores.MODULES.getAddress().toString(), this.modules.get().toJsonObject());
        }

        return jsonBuilder;
    }



    /**
     * Built from a fresh builder: default system, no modules and no nodes.
     */
    private static final UserExperienceProgramData DEFAULT_INSTANCE      = new UserExperienceProgramData(Builder.newInstance());



    private final UserExperienceProgramSystemData system;
    private final PbOptional<UserExperienceProgramModulesData>  modules;
    private final PbOptional<PbStore>                    nodes;

    private int hash;



    /**
     * Builder class for {@code UserExperienceProgramData}.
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
        public static Builder copyOf(UserExperienceProgramData source) {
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

            // A missing system entry keeps the builder's default system instead of failing.
            // Restoring an empty store therefore yields an instance equal to the default instance.
            PbOptional<PbStore> systemOpt = store.getStore(Stores.SYSTEM.getAddress());
            if(systemOpt.isPresent()) {
                builder.setSystem(UserExperienceProgramSystemData.restore(systemOpt.get()));
            }

            PbOptional<PbStore> modulesOpt = store.getStore(Stores.MODULES.getAddress());
            if(modulesOpt.isPresent()) {
                builder.setModules(UserExperienceProgramModulesData.restore(modulesOpt.get()));
            }

            PbOptional<PbStore> nodesOpt = store.getStore(Stores.NODES.getAddress());
            if(nodesOpt.isPresent()) {
                // The nodes store is kept as is and not parsed into a typed object, so its content
                // is not validated here.
                builder.setNodes(nodesOpt.get());
            }

            return builder;
        }



        private Builder() {
            this.system = UserExperienceProgramSystemData.getDefaultInstance();
            this.modules = PbOptional.empty();
            this.nodes = PbOptional.empty();
        }

        private Builder(UserExperienceProgramData source) {
            PbArguments.checkNotNull(source, "source");

            this.system = source.system;
            this.modules = source.modules;
            this.nodes = source.nodes;
        }



        /**
         * Gets the system data.
         *
         * @return The system's data.
         */
        public UserExperienceProgramSystemData getSystem() {
            return this.system;
        }

        /**
         * Sets the system data.
         *
         * <p>
         *     The default value is the default instance.
         * </p>
         *
         * @param system The system's data.
         * @return This builder.
         */
        public Builder setSystem(UserExperienceProgramSystemData system) {
            PbArguments.checkNotNull(system, "system");

            this.system = system;

            return this;
        }



        /**
         * Gets the modules data.
         *
         * @return The modules data or empty optional if no module modules have been libeled.
         */
        public PbOptional<UserExperienceProgramModulesData> getModules() {
            return this.modules;
        }

        /**
         * Sets the modules data.
         *
         * <p>
         *     The default value is an empty optional.
         * </p>
         *
         * @param modules The modules' data or {@code Optional.Empty()}
         * @return This builder.
         */
        public Builder setModules(PbOptional<UserExperienceProgramModulesData> modules) {
            PbArguments.checkNotNull(modules, "modules");

            this.modules = modules;

            return this;
        }

        /**
         * Sets the modules data.
         *
         * <p>
         *     Convenience method for {@code set(Optional.of(modules))}
         * </p>
         *
         * @param modules The modules' data or {@code Optional.Empty()}
         * @return This builder.
         */
        public Builder setModules(UserExperienceProgramModulesData modules) {
            return this.setModules(PbOptional.of(modules));
        }



        /**
         * Gets the configured data sources data.
         *
         * @return Empty optional if no data as been configured.
         */
        public PbOptional<PbStore> getNodes() {
            return this.nodes;
        }

        /**
         * Sets the configured data sources data.
         *
         * <p>
         *     The default value is an empty optional.
         * </p>
         *
         * @param nodes The nodes' data or {@code Optional.Empty()}
         * @return This builder.
         */
        public Builder setNodes(PbOptional<PbStore> nodes) {
            PbArguments.checkNotNull(nodes, "nodes");

            this.nodes = nodes;

            return this;
        }

        /**
         * Sets the configured data sources data.
         *
         * <p>
         *     Convenience method for {@code set(Optional.of(nodes))}
         * </p>
         *
         * @param nodes The nodes' data or {@code Optional.Empty()}
         * @return This builder.
         */
        public Builder setNodes(PbStore nodes) {
            return this.setNodes(PbOptional.of(nodes));
        }



        /**
         * Creates the {@code UserExperienceProgramData} instance
         * from the data in this builder.
         *
         * @return The built instance.
         */
        public UserExperienceProgramData build() {
            return new UserExperienceProgramData(this);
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
            // Builds a throwaway instance so that builder hash and equality match those of the
            // built objects. Each call allocates a new instance and computes its hash again.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if(this == obj) {
                return true;
            }

            if(!(obj instanceof UserExperienceProgramData.Builder)) {
                return false;
            }

            UserExperienceProgramData.Builder other = (UserExperienceProgramData.Builder)obj;

            // Two builders are equal exactly when the instances they would build are equal,
            // regardless of how their fields were set.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }



        private UserExperienceProgramSystemData system;
        private PbOptional<UserExperienceProgramModulesData> modules;
        private PbOptional<PbStore> nodes;
    }



    // ===== Stores helper member =====
    private enum Stores implements PbStoreField {
        SYSTEM("system"),
        MODULES("modules"),
        NODES("nodes")
        ;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            // The same address is the Store key and, through toString, the JSON property name.
            // Renaming one changes both formats and breaks restoring previously stored data.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}
