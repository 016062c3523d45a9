/*
 * Holds an immutable set of eight non-null Boolean section flags and turns it into a PbStore and
 * back, using the keys defined in Values. Every instance comes from Builder.build:
 * getDefaultInstance uses an untouched builder, restore applies stored keys to one, and newBuilder
 * copies an existing instance into one. The builder defaults turn on settings, digitalIdentity,
 * digitalTrusts and tlsDtlsProtocolSettings and turn off the rest. Because setGeneral overwrites
 * all the other flags, restore applies general first and lets the specific keys override it.
 * Equality and hashing cover all eight flags, with the hash cached lazily in the instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkSecurityProfileExpandedSections {

    /**
     * Uses the builder defaults (four flags true, four false); isDefault compares any instance
     * against this one by value.
     */
    private static final NetworkSecurityProfileExpandedSections DEFAULT_INSTANCE =
            new NetworkSecurityProfileExpandedSections(
                    NetworkSecurityProfileExpandedSections.Builder.newInstance());

    public static NetworkSecurityProfileExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each key missing from the store keeps its builder default, so an empty store restores an
     * instance equal to the default instance.
     */
    public static NetworkSecurityProfileExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: builder fields start non-null, copyOf copies non-null values, and every setter
     * rejects null; hashCode and equals rely on this.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean digitalIdentity;
    /**
     * Stored and restored under the DIGITAL_TRUST address, whose key is "digitalTrust".
     */
    private final Boolean digitalTrusts;
    private final Boolean tlsDtlsProtocolSettings;
    private final Boolean replication;
    private final Boolean unboundSettings;
    /**
     * Lazily filled by hashCode; 0 marks it as not yet computed, so an actual hash of 0 is
     * recomputed on every call.
     */
    private int hash;

    private NetworkSecurityProfileExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        digitalIdentity = builder.digitalIdentity;
        digitalTrusts = builder.digitalTrusts;
        tlsDtlsProtocolSettings = builder.tlsDtlsProtocolSettings;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return general;
    }

    public Boolean getObject() {
        return object;
    }

    public Boolean getSettings() {
        return settings;
    }

    public Boolean getDigitalIdentity() {
        return digitalIdentity;
    }

    /**
     * Returns the digitalTrusts field; the builder exposes the same value as getDigitalTrusts and
     * sets it with setDigitalTrust.
     */
    public Boolean getDigitalTrust() {
        return digitalTrusts;
    }

    public Boolean getTlsDtlsProtocolSettings() {
        return tlsDtlsProtocolSettings;
    }

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * A value comparison, so an instance built from a fresh builder or restored from an empty
     * store is default even though it is a different object.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all eight flags, whether or not they differ from the defaults, so the resulting store
     * holds a value under every address that restore reads.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.DIGITAL_IDENTITY.getAddress(), digitalIdentity);
        storeBuilder.setValue(Values.DIGITAL_TRUST.getAddress(), digitalTrusts);
        storeBuilder.setValue(Values.TLS_DTLS_PROTOCOL_SETTINGS.getAddress(), tlsDtlsProtocolSettings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return NetworkSecurityProfileExpandedSections.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example with the default flags: false hashes to 1237 and true to 1231, so the running
        // result starts 1268, 40545, 1258126, 39003137; the later multiplications overflow int and
        // wrap, which hashCode accepts because only equal flags need equal results.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + digitalIdentity.hashCode();
            result = prime * result + digitalTrusts.hashCode();
            result = prime * result + tlsDtlsProtocolSettings.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkSecurityProfileExpandedSections)) {
            return false;
        }
        final NetworkSecurityProfileExpandedSections other = (NetworkSecurityProfileExpandedSections) obj;
        // The cached hashes are compared only when both are non-zero; unequal cached hashes prove
        // the flags differ, so the eight field checks are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!settings.equals(other.settings)) {
            return false;
        }
        if (!digitalIdentity.equals(other.digitalIdentity)) {
            return false;
        }
        if (!digitalTrusts.equals(other.digitalTrusts)) {
            return false;
        }
        if (!tlsDtlsProtocolSettings.equals(other.tlsDtlsProtocolSettings)) {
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

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable collector of the eight flags; each build call copies the current values into a new
     * immutable instance, so one builder can produce several independent results.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkSecurityProfileExpandedSections source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // General is read first on purpose: setGeneral resets all seven other flags, so
            // applying it after them would discard their stored values. Example: a store with
            // general=false and digitalIdentity=true restores every flag false except
            // digitalIdentity.
            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            final PbOptional<Boolean> digitalIdentity = store.getValueBool(Values.DIGITAL_IDENTITY.getAddress());
            if (digitalIdentity.isPresent()) {
                builder.setDigitalIdentity(digitalIdentity.get());
            }

            // The field is digitalTrusts, but its key and setter use the singular name
            // digitalTrust.
            final PbOptional<Boolean> digitalTrust = store.getValueBool(Values.DIGITAL_TRUST.getAddress());
            if (digitalTrust.isPresent()) {
                builder.setDigitalTrust(digitalTrust.get());
            }

            final PbOptional<Boolean> tlsDtlsProtocolSettings = store.getValueBool(Values.TLS_DTLS_PROTOCOL_SETTINGS.getAddress());
            if (tlsDtlsProtocolSettings.isPresent()) {
                builder.setTlsDtlsProtocolSettings(tlsDtlsProtocolSettings.get());
            }

            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }

            return builder;
        }

        /**
         * Defaults shared by newInstance, restore and DEFAULT_INSTANCE; settings, digitalIdentity,
         * digitalTrusts and tlsDtlsProtocolSettings start true.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean digitalIdentity = true;
        private Boolean digitalTrusts = true;
        private Boolean tlsDtlsProtocolSettings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        private Builder() {
        }

        /**
         * Copies every flag from the instance, so changing the builder never changes the source.
         */
        private Builder(final NetworkSecurityProfileExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            digitalIdentity = source.digitalIdentity;
            digitalTrusts = source.digitalTrusts;
            tlsDtlsProtocolSettings = source.tlsDtlsProtocolSettings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Calling this after any specific setter discards that setter's value, so callers that mix
         * them should call setGeneral first.
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;

            // the general flag applies to every other section as well
            this.object = general;
            this.settings = general;
            this.digitalIdentity = general;
            this.digitalTrusts = general;
            this.tlsDtlsProtocolSettings = general;
            this.replication = general;
            this.unboundSettings = general;

            return this;
        }

        public Boolean getObject() {
            return object;
        }

        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        public Builder setSettings(final Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getDigitalIdentity() {
            return digitalIdentity;
        }

        public Builder setDigitalIdentity(final Boolean digitalIdentity) {
            PbArguments.checkNotNull(digitalIdentity, "digitalIdentity");
            this.digitalIdentity = digitalIdentity;
            return this;
        }

        public Boolean getDigitalTrusts() {
            return digitalTrusts;
        }

        public Builder setDigitalTrust(final Boolean digitalTrusts) {
            PbArguments.checkNotNull(digitalTrusts, "digitalTrusts");
            this.digitalTrusts = digitalTrusts;
            return this;
        }

        public Boolean getTlsDtlsProtocolSettings() {
            return tlsDtlsProtocolSettings;
        }

        public Builder setTlsDtlsProtocolSettings(final Boolean tlsDtlsProtocolSettings) {
            PbArguments.checkNotNull(tlsDtlsProtocolSettings, "tlsDtlsProtocolSettings");
            this.tlsDtlsProtocolSettings = tlsDtlsProtocolSettings;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        public Builder setReplication(final Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        public NetworkSecurityProfileExpandedSections build() {
            return new NetworkSecurityProfileExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance for every call, so the hash is never cached here and always
         * matches the builder's current flags.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builders are equal when their current flags are, checked by comparing freshly built
            // instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant names the PbStore key for one flag; store and restore both use these
     * addresses, so changing a string makes restore miss values written under the old key.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        DIGITAL_IDENTITY("digitalIdentity"),
        DIGITAL_TRUST("digitalTrust"),
        TLS_DTLS_PROTOCOL_SETTINGS("tlsDtlsProtocolSettings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * The key string is converted once, during enum initialization, into the PbStoreAddress
         * used for every read and write.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
