package de.galberex.xzwo.provisioning;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.provisioning.template.ProvisioningTemplate;

/**
 * This class holds the config for the provisioning
 */
public final class ProvisioningDeviceConfig {
    //<editor-fold defaultstate="collapsed" desc="Fields">
    /**
     * Instance with an empty user agent prefix and default values.
     */
    private static final ProvisioningDeviceConfig EMPTY_USER_AGENT_PREFIX_INSTANCE =
            new ProvisioningDeviceConfig(Builder
                    .newInstance(""));

    /**
     * Expected user agent prefix of a connected device.
     */
    private final String userAgentPrefix;
    /**
     * Template used to map a request to the URI in the provisioning server.
     */
    private final PbOptional<String> uriTemplate;
    /**
     * Template used for provisioning
     */
    private final PbOptional<ProvisioningTemplate> template;
    /**
     * Connection type used for provisioning
     */
    private final ProvisioningConnectionType connectionType;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Cached Fields">
    /**
     * Caches the hash code of this instance
     */
    private int hash;

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Static Methods">

    /**
     * Returns a {@link ProvisioningDeviceConfig} holding default values.
     *
     * @return A {@link ProvisioningDeviceConfig} holding default values.
     */
    public static ProvisioningDeviceConfig getEmptyUserAgentPrefixInstance() {
        // One shared immutable instance: empty prefix, no URI template, no template, connection
        // type HTTPS.
        return EMPTY_USER_AGENT_PREFIX_INSTANCE;
    }

    /**
     * Restores an instance from a store.
     *
     * @param store The store.
     * @return The restored instance.
     * @throws PbRestorationException Thrown if a required address was not
     *                                present.
     */
    public static ProvisioningDeviceConfig restore(PbStore store)
            throws PbRestorationException {
        // A missing user agent prefix throws; the other fields fall back to builder defaults.
        return Builder.restore(store).build();
    }
    //</editor-fold>

    /**
     * Constructor.
     *
     * @param builder The builder for the new instance.
     */
    private ProvisioningDeviceConfig(Builder builder) {
        // Fields are copied straight from the builder, so the builder's own setters are the only
        // place null checks happen for them.
        PbArguments.checkNotNull(builder, "builder");

        this.userAgentPrefix = builder.userAgentPrefix;
        this.uriTemplate = builder.uriTemplate;
        this.template = builder.template;
        this.connectionType = builder.connectionType;
    }

    //<editor-fold defaultstate="collapsed" desc="Accessor Methods">
    /**
     * Returns the expected UserAgent used by a connected device. This is used to
     * assign the connected device to this {@link ProvisioningDeviceConfig}
     * instance.
     *
     * @return The expected user-agent.
     */
    public String getUserAgentPrefix() {
        return this.userAgentPrefix;
    }

    /**
     * Template that is used to map a request to the Url in provisioning config server.
     * @return {@link PbOptional} instance of the template.
     */
    public PbOptional<String> getUriTemplate() {
        return this.uriTemplate;
    }

    /**
     * Template used for provisioning.
     * @return {@link PbOptional} instance of the template.
     */
    public PbOptional<ProvisioningTemplate> getTemplate() {
        return this.template;
    }

    public ProvisioningConnectionType getConnectionType() {
        return this.connectionType;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Serialisation Methods">
    /**
     * Returns a store representing this instance.
     *
     * @param includeDefaults {@code true} if default value (including empty
     *                        optionals) should be included. {@code false}
     *                        if not.
     * @return The store.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USER_AGENT_PREFIX.getAddress(),
                this.userAgentPrefix);
        // Empty optionals are left out of the store regardless of includeDefaults; restore then
        // reads them back as empty.
        if (this.uriTemplate.isPresent()) {
            storeBuilder.setValue(Values.URI_TEMPLATE.getAddress(),
                    this.uriTemplate.get());
        }
        if (this.template.isPresent()) {
            // The nested template is stored as a sub-store and passes includeDefaults on to it.
            storeBuilder.setStore(Stores.TEMPLATE.getAddress(),
                    this.template.get().store(includeDefaults));
        }
        // The connection type is always written, even when it equals the HTTPS default.
        storeBuilder.setValue(Values.CONNECTION_TYPE.getAddress(),
                this.connectionType);
        return storeBuilder.build();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Copy Methods">
    /**
     * Creates a builder with the value of this section.
     *
     * @return The builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Object Methods">

    @Override
    public int hashCode() {
        // Zero means "not yet computed"; a real hash of zero is recomputed on each call, which
        // gives the same result. The benign race on this field only repeats the work.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.userAgentPrefix.hashCode();
            result = prime * result + this.uriTemplate.hashCode();
            result = prime * result + this.template.hashCode();
            result = prime * result + this.connectionType.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProvisioningDeviceConfig)) {
            return false;
        }
        final ProvisioningDeviceConfig other = (ProvisioningDeviceConfig) obj;
        // Two cached, differing hashes prove inequality without comparing fields; a zero hash
        // means not computed and gives no shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.userAgentPrefix.equals(other.userAgentPrefix)) {
            return false;
        }
        if (!this.uriTemplate.equals(other.uriTemplate)) {
            return false;
        }
        if (!this.template.equals(other.template)) {
            return false;
        }
        if (!this.connectionType.equals(other.connectionType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The textual form is the store without defaults, so it matches what store(false) would
        // persist.
        return store(false).toString();
    }

    //</editor-fold>
    /**
     * This is a helper class that implements the Builder-Pattern
     *
     */
    public static final class Builder {

        //<editor-fold defaultstate="collapsed" desc="Fields">
        /**
         * Expected user agent prefix of a connected device.
         */
        private String userAgentPrefix;
        /**
         * Template used to map a request to the URI in the provisioning server.
         */
        private PbOptional<String> uriTemplate = PbOptional.empty();
        /**
         * Template used for provisioning.
         */
        private PbOptional<ProvisioningTemplate> template = PbOptional.empty();
        /**
         * Connection type used for provisioning.
         */
        private ProvisioningConnectionType connectionType = ProvisioningConnectionType.HTTPS;

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Static Methods">
        /**
         * Creates a new builder with default values.
         *
         * @return The builder.
         */
        public static Builder newInstance(String userAgentPrefix) {
            return new Builder(userAgentPrefix);
        }

        /**
         * Creates a new builder from another instance.
         *
         * @param source The other instance.
         * @return The builder.
         */
        public static Builder copyOf(ProvisioningDeviceConfig source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link ProvisioningDeviceConfig.Builder} from a store.
         *
         * @param store The store holding the instance.
         * @return The builder.
         * @throws PbRestorationException Thrown if a required field was not
         *                                present in the store.
         */
        public static Builder restore(PbStore store)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            PbOptional<String> userAgentPrefix = store
                    .getValue(Values.USER_AGENT_PREFIX.getAddress());
            if (!userAgentPrefix.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(
                        Values.USER_AGENT_PREFIX.getAddress());
            }
            // The prefix is the only required entry; it is checked before the builder exists
            // because the builder rejects null.
            Builder builder = Builder.newInstance(userAgentPrefix.get());


            PbOptional<String> uriPath = store.getValue(
                    Values.URI_TEMPLATE.getAddress());
            if (uriPath.isPresent()) {
                // Only a present URI template replaces the builder's empty default.
                builder.setUriTemplate(uriPath);
            }
            PbOptional<PbStore> template = store.getStore(Stores.TEMPLATE.getAddress());
            if (template.isPresent()) {
                // A failing nested template restore propagates and aborts this whole restore.
                builder.setTemplate(ProvisioningTemplate.restore(template.get()));
            }
            // A missing or unrecognised connection type string leaves the HTTPS default in place
            // instead of failing.
            PbOptional<ProvisioningConnectionType> connectionType =
                    ProvisioningConnectionType.fromString(store.getValue(
                            Values.CONNECTION_TYPE.getAddress()));
            if (connectionType.isPresent()) {
                builder.setConnectionType(connectionType.get());
            }

            return builder;
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Constructors">
        /**
         * Constructor.
         */
        private Builder(String userAgentPrefix) {
            // Goes through the setter so the null check on the prefix also applies at
            // construction.
            setUserAgentPrefix(userAgentPrefix);
        }

        /**
         * Constructor.
         */
        private Builder(ProvisioningDeviceConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Only references are taken; every field is immutable or an optional, so the builder
            // and source do not share mutable state.
            this.userAgentPrefix = source.userAgentPrefix;
            this.uriTemplate = source.uriTemplate;
            this.template = source.template;
            this.connectionType = source.connectionType;
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Accessor Methods">
        /**
         * Getter for expected UserAgent used by a connected device. This is used to
         * assign the connected device to this {@link ProvisioningDeviceConfig}
         * instance.
         */
        public String getUserAgentPrefix() {
            return this.userAgentPrefix;
        }

        /**
         * Setter for expected UserAgent used by a connected device. This is used to
         * assign the connected device to this {@link ProvisioningDeviceConfig}
         * instance.
         *
         * @param userAgentPrefix The new expected user-agent.
         * @return The builder.
         */
        public Builder setUserAgentPrefix(String userAgentPrefix) {
            PbArguments.checkNotNull(userAgentPrefix, "userAgentPrefix");
            this.userAgentPrefix = userAgentPrefix;
            return this;
        }

        /**
         * Getter for template that is used to map a request to the Url in provisioning config server.
         * @return {@link PbOptional} instance of the template.
         */
        public PbOptional<String> getUriTemplate() {
            return this.uriTemplate;
        }

        /**
         * Setter for template that is used to map a request to the Url in provisioning config server.
         * @return the builder.
         */
        public Builder setUriTemplate(PbOptional<String> uriPath) {
            PbArguments.checkNotNull(uriPath, "uriPath");
            this.uriTemplate = uriPath;
            return this;
        }

        /**
         * Setter for template that is used to map a request to the Url in provisioning config server.
         * @return the builder.
         */
        public Builder setUriTemplate(String uriPath) {
            // Wraps the plain value; whether a null is accepted depends on PbOptional.of.
            return setUriTemplate(PbOptional.of(uriPath));
        }

        /**
         * Getter for template used for provisioning.
         * @return {@link PbOptional} instance of the template.
         */
        public PbOptional<ProvisioningTemplate> getTemplate() {
            return this.template;
        }

        /**
         * Setter for template used for provisioning.
         * @return the builder.
         */
        public Builder setTemplate(PbOptional<ProvisioningTemplate> template) {
            PbArguments.checkNotNull(template, "template");
            this.template = template;
            return this;
        }

        /**
         * Setter for template used for provisioning.
         * @return the builder.
         */
        public Builder setTemplate(ProvisioningTemplate template) {
            return setTemplate(PbOptional.of(template));
        }

        public ProvisioningConnectionType getConnectionType() {
            return this.connectionType;
        }

        public Builder setConnectionType(ProvisioningConnectionType connectionType) {
            PbArguments.checkNotNull(connectionType, "connectionType");
            this.connectionType = connectionType;
            return this;
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Creation Methods">
        /**
         * Creates a new instance.
         *
         * @return The new instance.
         */
        public ProvisioningDeviceConfig build() {
            return new ProvisioningDeviceConfig(this);
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Object Method">

        /**
         * Returns a store representing this instance.
         *
         * @param includeDefaults {@code true} if default value (including empty
         *                        optionals) should be included. {@code false}
         *                        if not.
         * @return The store.
         */
        public PbStore store(boolean includeDefaults) {
            // Each call builds a fresh instance, so the result reflects the builder's current
            // values.
            return build().store(includeDefaults);
        }


        @Override
        public int hashCode() {
            // Hash and equality are by current contents; mutating a builder inside a hashed
            // collection changes its hash.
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
            // Builders are equal when they would build equal configs.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys for scalar fields; renaming a key string breaks reading stores written earlier.
     */
    private enum Values implements PbStoreField {
        USER_AGENT_PREFIX("userAgentPrefix"),
        URI_TEMPLATE("uriTemplate"),
        CONNECTION_TYPE("connectionType");
        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    /**
     * Store key for nested sub-stores, kept apart from scalar values.
     */
    private enum Stores implements PbStoreField {
        TEMPLATE("template");
        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }
}
