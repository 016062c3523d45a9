/*
 * An immutable set of seven DetailLevel values, one general level plus six specific ones, that can
 * be written to and rebuilt from a PbStore. Instances are made only through the nested Builder,
 * whose fields start at LOW and whose setGeneral call copies its value into every other field.
 * store writes each field under the address held by the matching Values constant, and restore
 * reads those same addresses back through Builder.restore. The hash code is computed lazily and
 * cached, and equals uses cached hashes as a quick rejection before comparing the fields one by
 * one.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkSecurityProfileDetailLevels {
    
    /**
     * Built from an untouched Builder, so all seven levels are LOW; isDefault compares against
     * this instance.
     */
    private static final NetworkSecurityProfileDetailLevels DEFAULT_INSTANCE = new NetworkSecurityProfileDetailLevels(Builder.newInstance());

    public static NetworkSecurityProfileDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields that are absent from the store or not turned into a level by DetailLevel.fromString
     * keep the Builder's LOW default, or the general value if one was restored.
     */
    public static NetworkSecurityProfileDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }


    
    /**
     * Only while the Builder runs does general act as a default for the others; once a specific
     * setter runs afterwards, general no longer tells anything about the other six fields.
     */
    private final DetailLevel general;

    private final DetailLevel object;

    private final DetailLevel settings;

    private final DetailLevel digitalIdentity;

    private final DetailLevel digitalTrust;

    private final DetailLevel tlsDtlsProtocolSettings;

    private final DetailLevel replication;

    /**
     * Zero means "not computed yet"; not final because hashCode fills it on first use, and the
     * Builder never copies it.
     */
    private int hash;

    
    /**
     * Builder setters reject null and its fields start non-null, so every field here is non-null,
     * which hashCode and equals rely on when they call methods on the fields without checks.
     */
    private NetworkSecurityProfileDetailLevels(
        Builder builder
    ) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.digitalIdentity = builder.digitalIdentity;
        this.digitalTrust = builder.digitalTrust;
        this.tlsDtlsProtocolSettings = builder.tlsDtlsProtocolSettings;
        this.replication = builder.replication;
    }
    
    public DetailLevel getGeneral() {
        return general;
    }

    public DetailLevel getObject() {
        return object;
    }

    public DetailLevel getSettings() {
        return settings;
    }

    public DetailLevel getDigitalIdentity() {
        return digitalIdentity;
    }

    public DetailLevel getDigitalTrust() {
        return digitalTrust;
    }

    public DetailLevel getTlsDtlsProtocolSettings() {
        return tlsDtlsProtocolSettings;
    }

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * True only when all seven levels are LOW, because equals compares each field with the default
     * instance.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * Adding a field means adding a Values constant, a line here and a block in Builder.restore,
     * so that restore reads the same address this method writes.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.DIGITAL_IDENTITY.getAddress(), digitalIdentity);
        storeBuilder.setValue(Values.DIGITAL_TRUST.getAddress(), digitalTrust);
        storeBuilder.setValue(Values.TLS_DTLS_PROTOCOL_SETTINGS.getAddress(), tlsDtlsProtocolSettings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }

    /**
     * The returned Builder is seeded with these values; changing it leaves this instance
     * untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // If the computed result happens to be 0, nothing is cached and the value is recomputed on
        // each call, which stays correct but costs the full loop again.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Field order fixes the result: with general g and object o, the first two steps give
            // 31*(31*1+g)+o = 961+31g+o, so reordering these lines changes every hash.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + digitalIdentity.hashCode();
            result = prime * result + digitalTrust.hashCode();
            result = prime * result + tlsDtlsProtocolSettings.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof NetworkSecurityProfileDetailLevels)) return false;

        NetworkSecurityProfileDetailLevels other = (NetworkSecurityProfileDetailLevels) obj;

        // Compare saved hash-values for performance, if both are != 0.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;

        // Reached only when at least one hash is uncached or both cached hashes match; equal
        // hashes alone never prove equality, so every field is still compared.
        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!settings.equals(other.settings)) return false;
        if (!digitalIdentity.equals(other.digitalIdentity)) return false;
        if (!digitalTrust.equals(other.digitalTrust)) return false;
        if (!tlsDtlsProtocolSettings.equals(other.tlsDtlsProtocolSettings)) return false;
        if (!replication.equals(other.replication)) return false;

        return true;
    }
    
    @Override
    public String toString() {
        // The text is whatever PbStore prints for the stored form, so it shows the same keys store
        // writes.
        return store().toString();
    }

    
    /**
     * Each constant binds one field to the key string under which store writes it and restore
     * reads it; changing a string changes both sides for that field.
     */
    private static enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        DIGITAL_IDENTITY("digitalIdentity"),
        DIGITAL_TRUST("digitalTrust"),
        TLS_DTLS_PROTOCOL_SETTINGS("tlsDtlsProtocolSettings"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        private Values(
            String address
        ) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    
    /**
     * Mutable and chainable: every setter rejects null and returns this. build can be called
     * repeatedly, and each call takes a snapshot of the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(
            NetworkSecurityProfileDetailLevels source
        ) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store
        ) {
            // Starts from all-LOW defaults and applies general first, since setGeneral overwrites
            // the other six fields; the specific values read next then override it. Example: a
            // store holding general X and object Y gives general X, object Y and X for the other
            // five; a store holding only object Y gives object Y and LOW elsewhere.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            PbOptional<DetailLevel> digitalIdentity = DetailLevel.fromString(store.getValue(Values.DIGITAL_IDENTITY.getAddress()));
            if (digitalIdentity.isPresent()) {
                builder.setDigitalIdentity(digitalIdentity.get());
            }

            PbOptional<DetailLevel> digitalTrust = DetailLevel.fromString(store.getValue(Values.DIGITAL_TRUST.getAddress()));
            if (digitalTrust.isPresent()) {
                builder.setDigitalTrust(digitalTrust.get());
            }

            PbOptional<DetailLevel> tlsDtlsProtocolSettings = DetailLevel.fromString(store.getValue(Values.TLS_DTLS_PROTOCOL_SETTINGS.getAddress()));
            if (tlsDtlsProtocolSettings.isPresent()) {
                builder.setTlsDtlsProtocolSettings(tlsDtlsProtocolSettings.get());
            }

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }
        
        
        /**
         * These LOW defaults are what DEFAULT_INSTANCE and restore start from.
         */
        private DetailLevel general = DetailLevel.LOW;

        private DetailLevel object = DetailLevel.LOW;

        private DetailLevel settings = DetailLevel.LOW;

        private DetailLevel digitalIdentity = DetailLevel.LOW;

        private DetailLevel digitalTrust = DetailLevel.LOW;

        private DetailLevel tlsDtlsProtocolSettings = DetailLevel.LOW;

        private DetailLevel replication = DetailLevel.LOW;

        
        private Builder() {
        }
        
        private Builder(
            NetworkSecurityProfileDetailLevels source
        ) {
            // Copies the seven levels but not the cached hash, so the next built instance computes
            // its own.
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.digitalIdentity = source.digitalIdentity;
            this.digitalTrust = source.digitalTrust;
            this.tlsDtlsProtocolSettings = source.tlsDtlsProtocolSettings;
            this.replication = source.replication;
        }
        
        public DetailLevel getGeneral() {
            return general;
        }

        public Builder setGeneral(
            DetailLevel general
        ) {
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            // Setting field 'general' overwrites all other fields
            // with that value.
            this.object = general;
            this.settings = general;
            this.digitalIdentity = general;
            this.digitalTrust = general;
            this.tlsDtlsProtocolSettings = general;
            this.replication = general;

            return this;
        }
        

        public DetailLevel getObject() {
            return object;
        }

        public Builder setObject(
            DetailLevel object
        ) {
            PbArguments.checkNotNull(object, "object");

            // Changes only object; general and the others keep their values.
            this.object = object;

            return this;
        }
        

        public DetailLevel getSettings() {
            return settings;
        }

        public Builder setSettings(
            DetailLevel settings
        ) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }
        

        public DetailLevel getDigitalIdentity() {
            return digitalIdentity;
        }

        public Builder setDigitalIdentity(
            DetailLevel digitalIdentity
        ) {
            PbArguments.checkNotNull(digitalIdentity, "digitalIdentity");

            this.digitalIdentity = digitalIdentity;

            return this;
        }
        

        public DetailLevel getDigitalTrust() {
            return digitalTrust;
        }

        public Builder setDigitalTrust(
            DetailLevel digitalTrust
        ) {
            PbArguments.checkNotNull(digitalTrust, "digitalTrust");

            this.digitalTrust = digitalTrust;

            return this;
        }
        

        public DetailLevel getTlsDtlsProtocolSettings() {
            return tlsDtlsProtocolSettings;
        }

        public Builder setTlsDtlsProtocolSettings(
            DetailLevel tlsDtlsProtocolSettings
        ) {
            PbArguments.checkNotNull(tlsDtlsProtocolSettings, "tlsDtlsProtocolSettings");

            this.tlsDtlsProtocolSettings = tlsDtlsProtocolSettings;

            return this;
        }
        

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(
            DetailLevel replication
        ) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }
        

        public NetworkSecurityProfileDetailLevels build() {
            // Each call returns a new instance; later setter calls on this builder do not affect
            // instances already built.
            return new NetworkSecurityProfileDetailLevels(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on every call, so the result follows the current values and
            // changes after any setter; a builder used as a hash key must not be changed while
            // stored.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof Builder)) return false;

            Builder other = (Builder) obj;
            // Two builders are equal when their seven current levels match, not when they are the
            // same object.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
