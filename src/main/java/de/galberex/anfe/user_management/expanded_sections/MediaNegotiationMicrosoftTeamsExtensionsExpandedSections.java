/*
 * Holds an immutable set of six Boolean flags, including iceProtocol, and converts it to and from
 * a PbStore through the addresses in the nested Values enum. Values are assembled in the Builder,
 * whose defaults are settings true and every other flag false, then frozen by build. restore
 * applies the general entry first, because setting general overwrites all the other flags, and
 * then lets each flag that is present override itself. Equality and hashing compare all six flags;
 * the Builder answers equals, hashCode and toString by building a temporary instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaNegotiationMicrosoftTeamsExtensionsExpandedSections {

    /**
     * Made from an untouched Builder, so it holds the default flags that isDefault checks for.
     */
    private static final MediaNegotiationMicrosoftTeamsExtensionsExpandedSections DEFAULT_INSTANCE = new MediaNegotiationMicrosoftTeamsExtensionsExpandedSections(Builder.newInstance());

    public static MediaNegotiationMicrosoftTeamsExtensionsExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags absent from the store keep their Builder defaults, so restoring a store with none of
     * the six addresses gives a value equal to the default instance.
     */
    public static MediaNegotiationMicrosoftTeamsExtensionsExpandedSections restore(PbStore store) {
        return Builder
                .restore(store)
                .build();
    }

    /**
     * No flag can be null: the Builder's defaults are non-null and its setters reject null, and
     * hashCode and equals depend on that.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean iceProtocol;

    private final Boolean replication;

    private final Boolean unboundSettings;

    private MediaNegotiationMicrosoftTeamsExtensionsExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.iceProtocol = builder.iceProtocol;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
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

    public Boolean getIceProtocol() {
        return iceProtocol;
    }

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * True only when settings is true and general, object, iceProtocol, replication and
     * unboundSettings are all false.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Emits all six flags, default-valued ones included, each under the address its Values
     * constant holds.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.ICE_PROTOCOL.getAddress(), this.iceProtocol);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash, 0 until first computed; a computed hash of 0 is never cached, so it is
     * recalculated each time.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Folds each field hash in field order with multiplier 31. For example, with general
            // true the first step is 31 * 1 + Boolean.hashCode(true) = 31 + 1231 = 1262.
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + iceProtocol.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediaNegotiationMicrosoftTeamsExtensionsExpandedSections)) return false;
        MediaNegotiationMicrosoftTeamsExtensionsExpandedSections other = (MediaNegotiationMicrosoftTeamsExtensionsExpandedSections) obj;
        // Returns false early only when both hashes are already cached and differ; otherwise every
        // field is compared.
        if ((this.hash != 0 && other.hash != 0) && this.hash != other.hash) return false;
        if (!this.general.equals(other.general)) return false;
        if (!this.object.equals(other.object)) return false;
        if (!this.settings.equals(other.settings)) return false;
        if (!this.iceProtocol.equals(other.iceProtocol)) return false;
        if (!this.replication.equals(other.replication)) return false;
        if (!this.unboundSettings.equals(other.unboundSettings)) return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable collector for a value; setters reject null and return this for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaNegotiationMicrosoftTeamsExtensionsExpandedSections source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();

            // General must be applied before the other flags, since setGeneral rewrites all six.
            // Example: a store with general false and iceProtocol true restores every flag false
            // except iceProtocol, which ends up true.
            PbOptional<Boolean> generalOptional = store.getValueBool(Values.GENERAL.getAddress());
            if (generalOptional.isPresent()) builder.setGeneral(generalOptional.get());

            PbOptional<Boolean> objectOptional = store.getValueBool(Values.OBJECT.getAddress());
            if (objectOptional.isPresent()) builder.setObject(objectOptional.get());

            PbOptional<Boolean> settingsOptional = store.getValueBool(Values.SETTINGS.getAddress());
            if (settingsOptional.isPresent()) builder.setSettings(settingsOptional.get());

            PbOptional<Boolean> iceProtocolOptional = store.getValueBool(Values.ICE_PROTOCOL.getAddress());
            if (iceProtocolOptional.isPresent()) builder.setIceProtocol(iceProtocolOptional.get());

            PbOptional<Boolean> replicationOptional = store.getValueBool(Values.REPLICATION.getAddress());
            if (replicationOptional.isPresent()) builder.setReplication(replicationOptional.get());

            PbOptional<Boolean> unboundSettingsOptional = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettingsOptional.isPresent()) builder.setUnboundSettings(unboundSettingsOptional.get());

            return builder;
        }

        /**
         * Defaults: all flags false except settings, which starts true.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean iceProtocol = false;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder() {
        }

        private Builder(MediaNegotiationMicrosoftTeamsExtensionsExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.iceProtocol = source.iceProtocol;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets all six flags to the same value, not only general, so individual setters called
         * before it are lost. Example: setIceProtocol(true) followed by setGeneral(false) leaves
         * iceProtocol false.
         */
        public Builder setGeneral(Boolean param) {
            PbArguments.checkNotNull(param, "general");
            this.general = param;
            this.object = param;
            this.settings = param;
            this.iceProtocol = param;
            this.replication = param;
            this.unboundSettings = param;
            return this;
        }

        public Boolean getObject() {
            return object;
        }

        public Builder setObject(Boolean param) {
            PbArguments.checkNotNull(param, "object");
            this.object = param;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        public Builder setSettings(Boolean param) {
            PbArguments.checkNotNull(param, "settings");
            this.settings = param;
            return this;
        }

        public Boolean getIceProtocol() {
            return iceProtocol;
        }

        public Builder setIceProtocol(Boolean param) {
            PbArguments.checkNotNull(param, "iceProtocol");
            this.iceProtocol = param;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        public Builder setReplication(Boolean param) {
            PbArguments.checkNotNull(param, "replication");
            this.replication = param;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        public Builder setUnboundSettings(Boolean param) {
            PbArguments.checkNotNull(param, "unboundSettings");
            this.unboundSettings = param;
            return this;
        }

        /**
         * Each call returns a fresh immutable instance that is independent of any later builder
         * changes.
         */
        public MediaNegotiationMicrosoftTeamsExtensionsExpandedSections build() {
            return new MediaNegotiationMicrosoftTeamsExtensionsExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a temporary instance on every call, so the hash reflects the builder's current
         * flags and shifts whenever a setter changes one.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;
            // Builders are equal exactly when they would build equal values, regardless of how
            // those flags were set.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each of the six flags to the PbStoreAddress used as its key by store and restore.
     */
    private enum Values implements PbStoreField {

        GENERAL("general"),

        OBJECT("object"),

        SETTINGS("settings"),

        ICE_PROTOCOL("iceProtocol"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings"),
        ;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Runs once per constant when the enum is initialized, so every store and restore call
            // reuses the same address object.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
