/*
 * Holds an immutable set of four Boolean flags (general, object, replication, unboundSettings) and
 * converts them to and from a PbStore. Instances come only from the nested Builder. The Builder
 * starts from fixed defaults, or copies an existing instance, or fills itself from a store, and
 * then hands its fields to the private constructor in build(). store() writes each flag under the
 * address of its Values constant and Builder.restore reads the flags back under the same
 * addresses. On the builder, setting general overwrites every other flag, so restore applies
 * general before the individual flags.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyViaWebrtcExpandedSections {
    /**
     * Built from the Builder field defaults (object true, the rest false). isDefault compares
     * against it, so changing a default in Builder also changes what counts as default.
     */
    private static final TelephonyViaWebrtcExpandedSections DEFAULT_INSTANCE = new TelephonyViaWebrtcExpandedSections(Builder.newInstance());

    public static TelephonyViaWebrtcExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store missing some keys still yields an instance: any absent flag keeps its Builder
     * default, so an empty store restores an instance equal to the default one.
     */
    public static TelephonyViaWebrtcExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The flags are never null, because the Builder defaults are non-null and every setter rejects
     * null. hashCode and equals rely on this, since they call methods on the fields directly.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Lazily cached hashCode result, where 0 means not yet computed. A state whose real hash is 0
     * is therefore recomputed on every call. Two threads racing to fill the cache would both write
     * the same value.
     */
    private int hash;

    private TelephonyViaWebrtcExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return general;
    }

    public Boolean getObject() {
        return object;
    }

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Compares by value, not identity, so any instance whose four flags match the defaults counts,
     * including one restored from an empty store.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag, including those still at their default, so passing the result to restore
     * yields an instance equal to this one.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Folds the flags in a fixed order with multiplier 31. Boolean.hashCode gives 1231 for
        // true and 1237 for false, so the default instance (false, true, false, false) steps
        // through 1268, 40539 and 1257946 to end at 38997563.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyViaWebrtcExpandedSections)) {
            return false;
        }
        TelephonyViaWebrtcExpandedSections other = (TelephonyViaWebrtcExpandedSections) obj;
        // Cached hashes are compared only when both sides have computed them. A difference proves
        // inequality, but equal hashes still need the field checks below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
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
        // The text is the store form, showing the addresses and values that store() writes.
        return store().toString();
    }

    /**
     * Each constant turns its string key into a PbStoreAddress once, when the enum is initialised.
     * store() and Builder.restore must use the same constant for a flag, or the value would not
     * round-trip.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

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

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyViaWebrtcExpandedSections source) {
            return new Builder(source);
        }

        /**
         * General is read and applied first because setGeneral overwrites the other flags, and any
         * individual key found later then overrides it. A store holding general=true and
         * replication=false ends with general, object and unboundSettings true and replication
         * false.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }
            PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }
            PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            return builder;
        }

        /**
         * Defaults used by newInstance, and through it by DEFAULT_INSTANCE and by restore for any
         * key the store lacks.
         */
        private Boolean general = false;
        private Boolean object = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Copies the flag references so the builder can be changed afterwards without touching
         * source.
         */
        private Builder(TelephonyViaWebrtcExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Also overwrites object, replication and unboundSettings with the same value, so calls to
         * the narrower setters must come after this one to take effect.
         */
        public Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object =general;
            this.replication =general;
            this.unboundSettings =general;
            return this;
        }

        public Boolean getObject() {
            return object;
        }

        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getReplication() {
            return replication;
        }

        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return unboundSettings;
        }

        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Each call returns a new instance with its own empty hash cache. Setter calls made later
         * do not affect instances already built.
         */
        public TelephonyViaWebrtcExpandedSections build() {
            return new TelephonyViaWebrtcExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString each build a temporary instance. Two builders are
         * therefore equal exactly when their current flags match, and a builder used as a hash key
         * must not be changed afterwards.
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
}
