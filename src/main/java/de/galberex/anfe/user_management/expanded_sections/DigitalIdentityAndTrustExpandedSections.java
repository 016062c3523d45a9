package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of on/off flags for the sections of a view. Instances are only made through
 * Builder, which rejects null, so every field is non-null once built.
 */
public class DigitalIdentityAndTrustExpandedSections {

    // Default instance
    private static final DigitalIdentityAndTrustExpandedSections DEFAULT_INSTANCE = new DigitalIdentityAndTrustExpandedSections(
            Builder.newInstance());

    /**
     * Returns the default instance of DigitalIdentityAndTrustExpandedSections.
     *
     * @return the default instance
     */
    public static DigitalIdentityAndTrustExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     *
     * @param from the store to read the values from
     * @return an instance of DigitalIdentityAndTrustExpandedSections containing the values from store
     */
    public static DigitalIdentityAndTrustExpandedSections restore(PbStore from) {
        return Builder.restore(from).build();
    }


    private final Boolean general;
    private final Boolean object;
    private final Boolean digitalIdentity;
    private final Boolean digitalTrusts;
    private final Boolean x509ProtocolSettings;
    private final Boolean replication;
    private final Boolean unboundSettings;
    private int hash;

    /**
     *
     * @param builder the builder holding all values of the new instance
     */
    private DigitalIdentityAndTrustExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.digitalIdentity = builder.digitalIdentity;
        this.digitalTrusts = builder.digitalTrusts;
        this.x509ProtocolSettings = builder.x509ProtocolSettings;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    /**
     * Get method for the field "general"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getGeneral() {
        return general;
    }

    /**
     * Get method for the field "object"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getObject() {
        return object;
    }

    /**
     * Get method for the field "digitalIdentity"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getDigitalIdentity() {
        return digitalIdentity;
    }

    /**
     * Get method for the field "digitalTrusts"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getDigitalTrust() {
        return digitalTrusts;
    }

    /**
     * Get method for the field "x509ProtocolSettings"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getX509ProtocolSettings() {
        return x509ProtocolSettings;
    }

    /**
     * Get method for the field "replication"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getReplication() {
        return replication;
    }

    /**
     * Get method for the field "unboundSettings"
     *
     * @return true if enabled, otherwise false.
     */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Show if this expandedSections is a default instance
     *
     * @return true if this expandedSections is a default instance
     */
    public boolean isDefault() {
        // Compares values, not identity, so any instance built with the builder defaults counts as
        // default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Creates a store with all values of the expanded sections
     *
     * @return a store containing all values of the expanded sections
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.DIGITAL_IDENTITY.getAddress(), this.digitalIdentity);
        storeBuilder.setValue(Values.DIGITAL_TRUST.getAddress(), this.digitalTrusts);
        storeBuilder.setValue(Values.X509_PROTOCOL_SETTINGS.getAddress(), this.x509ProtocolSettings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        // Stored through setValueBool with an unboxed value, unlike the fields above; a null here
        // would throw, but the builder never allows null.
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings.booleanValue());
        return storeBuilder.build();
    }

    /**
     *
     * @return a builder containing all values of this instance
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash is computed lazily and cached in "hash". 0 means "not yet computed", so an instance
     * whose real hash is 0 recomputes it on every call; the result is the same either way because
     * the fields never change.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.digitalIdentity.hashCode();
            result = prime * result + this.digitalTrusts.hashCode();
            result = prime * result + this.x509ProtocolSettings.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DigitalIdentityAndTrustExpandedSections)) {
            return false;
        }
        DigitalIdentityAndTrustExpandedSections other = (DigitalIdentityAndTrustExpandedSections)obj;
        // Cached hashes are compared only when both sides have already computed one, giving a
        // quick mismatch without forcing the computation.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Boolean.equals is called directly because the builder guarantees every field is
        // non-null.
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!digitalIdentity.equals(other.digitalIdentity)) {
            return false;
        }
        if (!digitalTrusts.equals(other.digitalTrusts)) {
            return false;
        }
        if (!x509ProtocolSettings.equals(other.x509ProtocolSettings)) {
            return false;
        }
        if (!replication.equals(other.replication)) {
            return false;
        }
        if (!unboundSettings.equals(other.unboundSettings)) {
            return false;
        }
        return true;
    }

    /**
     * Text form is the store representation, so it lists every section's address and value.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder of the {@linkplain DigitalIdentityAndTrustExpandedSections}
     */
    public static final class Builder {

        /**
         *
         * @return a new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         *
         * @param source the source DigitalIdentityAndTrustExpandedSections
         * @return a new builder containing all values of the source
         *         DigitalIdentityAndTrustExpandedSections
         */
        public static Builder copyOf(DigitalIdentityAndTrustExpandedSections source) {
            return new Builder(source);
        }

        /**
         *
         * @param from the store to read the values from
         * @return a builder containing the values from store
         */
        public static Builder restore(PbStore from) {
            PbArguments.checkNotNull(from, "store");
            Builder builder = newInstance();

            // Each value is optional in the store; a missing key keeps the builder default (or the
            // value spread by "general" above).
            PbOptional<Boolean> general = from
                    .getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                // setGeneral overwrites all other sections, so it must run before the individual
                // setters below; reading it last would discard every other stored value.
                builder.setGeneral(general.get());
            }

            PbOptional<Boolean> object = from
                    .getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            PbOptional<Boolean> digitalIdentity = from
                    .getValueBool(Values.DIGITAL_IDENTITY.getAddress());
            if (digitalIdentity.isPresent()) {
                builder.setDigitalIdentity(digitalIdentity.get());
            }

            PbOptional<Boolean> digitalTrust = from
                    .getValueBool(Values.DIGITAL_TRUST.getAddress());
            if (digitalTrust.isPresent()) {
                builder.setDigitalTrust(digitalTrust.get());
            }

            PbOptional<Boolean> x509ProtocolSettings = from
                    .getValueBool(Values.X509_PROTOCOL_SETTINGS.getAddress());
            if (x509ProtocolSettings.isPresent()) {
                builder.setX509ProtocolSettings(x509ProtocolSettings.get());
            }

            PbOptional<Boolean> replication = from
                    .getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            PbOptional<Boolean> unboundSettings = from
                    .getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            return builder;
        }

        private Boolean general;
        private Boolean object;
        private Boolean digitalIdentity;
        private Boolean digitalTrusts;
        private Boolean x509ProtocolSettings;
        private Boolean replication;
        private Boolean unboundSettings;
        
        /**
         * Defaults: digitalIdentity, digitalTrusts and x509ProtocolSettings start true, all others
         * false. DEFAULT_INSTANCE and isDefault() depend on these values.
         */
        private Builder() {
            this.general = false;
            this.object = false;
            this.digitalIdentity = true;
            this.digitalTrusts = true;
            this.x509ProtocolSettings = true;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(DigitalIdentityAndTrustExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.digitalIdentity = source.digitalIdentity;
            this.digitalTrusts = source.digitalTrusts;
            this.x509ProtocolSettings = source.x509ProtocolSettings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        /**
         *
         * @return general
         */
        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets "general" and applies the same value to all other sections.
         *
         * @param general
         * @return this builder
         */
        public Builder setGeneral(Boolean general) {
            // Cascades to every section. Calling this after the individual setters discards their
            // values, so callers must set "general" first.
            PbArguments.checkNotNull(general,"general");
            this.general = general;
            this.object = general;
            this.digitalIdentity = general;
            this.digitalTrusts = general;
            this.x509ProtocolSettings = general;
            this.replication = general;
            this.unboundSettings = general;
            return this;
        }

        /**
         *
         * @return object
         */
        public Boolean getObject() {
            return object;
        }

        /**
         *
         * @param object
         * @return this builder
         */
        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        /**
         *
         * @return digitalidentity
         */
        public Boolean getDigitalIdentity() {
            return digitalIdentity;
        }

        /**
         *
         * @param digitalIdentity
         * @return this builder
         */
        public Builder setDigitalIdentity(Boolean digitalIdentity) {
            PbArguments.checkNotNull(digitalIdentity, "digitalIdentity");
            this.digitalIdentity = digitalIdentity;
            return this;
        }

        /**
         *
         * @return digitaltrusts
         */
        public Boolean getDigitalTrusts() {
            return digitalTrusts;
        }

        /**
         *
         * @param digitalTrusts
         * @return this builder
         */
        public Builder setDigitalTrust(Boolean digitalTrusts) {
            PbArguments.checkNotNull(digitalTrusts, "digitalTrusts");
            this.digitalTrusts = digitalTrusts;
            return this;
        }
        
        /**
         *
         * @return x509protocolSettings
         */
        public Boolean getX509ProtocolSettings() {
            return x509ProtocolSettings;
        }

        /**
         *
         * @param x509ProtocolSettings
         * @return this builder
         */
        public Builder setX509ProtocolSettings(Boolean x509ProtocolSettings) {
            PbArguments.checkNotNull(x509ProtocolSettings, "x509ProtocolSettings");
            this.x509ProtocolSettings = x509ProtocolSettings;
            return this;
        }
        
        /**
         *
         * @return replication
         */
        public Boolean getReplication() {
            return replication;
        }

        /**
         *
         * @param replication
         * @return this builder
         */
        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }
        
        /**
         *
         * @return unboundSettings
         */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        /**
         *
         * @param unboundSettings
         * @return this builder
         */
        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }


        /**
         *
         * @return {@linkplain DigitalIdentityAndTrustExpandedSections} instance containing all
         *         the values of the builder.
         */
        public DigitalIdentityAndTrustExpandedSections build() {
            return new DigitalIdentityAndTrustExpandedSections(this);
        }

        /**
         * Shortcut for build().store()
         *
         * @return The value is calculated by <code>this.build().store()</code>
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builder equality and hashing build a snapshot of the current values, so the result
         * changes as the builder is modified; hashing a builder held in a hash-based collection is
         * unstable.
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
            // A builder never equals a built instance, even with identical values.
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /*
     * Each section in ExpandedSections has a store address
     */
    private enum Values implements PbStoreField {

        GENERAL("general"),
        OBJECT("object"),
        /**
         * SETTINGS is declared here but no field of this class reads or writes it.
         */
        SETTINGS("settings"),
        DIGITAL_IDENTITY("digitalIdentity"),
        /**
         * The store key "digitalTrust" differs from the field name digitalTrusts; changing it
         * breaks reading previously stored values.
         */
        DIGITAL_TRUST("digitalTrust"),
        X509_PROTOCOL_SETTINGS("x509ProtocolSettings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Each constant's text becomes the key its value is stored under, so renaming a string
         * invalidates existing stores.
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
}
