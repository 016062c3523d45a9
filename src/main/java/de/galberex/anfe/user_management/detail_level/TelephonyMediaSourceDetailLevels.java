/*
 * Holds four immutable detail levels for a telephony media source (general, object, settings,
 * replication) and converts them to and from a PbStore. Objects are built only through the nested
 * Builder, which starts all levels at DetailLevel.LOW; setGeneral overwrites every level, after
 * which setObject, setSettings and setReplication can each change one. store writes each level to
 * its Values address, and restore feeds those entries into a fresh Builder, general first. equals
 * and the lazily cached hashCode take all four fields into account.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyMediaSourceDetailLevels {
    /**
     * Made from an untouched Builder, so general, object, settings and replication are all LOW;
     * isDefault tests against this single instance.
     */
    private static final TelephonyMediaSourceDetailLevels DEFAULT_INSTANCE = new TelephonyMediaSourceDetailLevels(
            Builder.newInstance());

    public static TelephonyMediaSourceDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyMediaSourceDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Set on the first hashCode call; 0 marks "not yet computed", and because the levels are final
     * any recomputation produces the same value.
     */
    private int hash;

    /**
     * Takes over the builder's current four levels; later setter calls on the builder do not
     * affect the new instance.
     */
    private TelephonyMediaSourceDetailLevels(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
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

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * True exactly when general, object, settings and replication each equal their counterpart in
     * the all-LOW default instance.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * All four levels are written, general too; because restore applies general before the
     * specific entries, a store produced here restores specific levels that differ from general.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computes 31*(31*(31*(31+g)+o)+s)+r from the four level hash codes, wrapping on int
        // overflow. When that value is 0 nothing is cached and the computation repeats on every
        // call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 0x1F;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Scalar fast fails
        if (this == obj)
            return true;
        if (!(obj instanceof TelephonyMediaSourceDetailLevels))
            return false;
        TelephonyMediaSourceDetailLevels other = (TelephonyMediaSourceDetailLevels) obj;
        // The cached hashes are only used when both sides have one; unequal hashes return false at
        // once, equal hashes still go on to the level comparisons.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash)
                return false;
        }
        // Look at subobjects
        if (!general.equals(other.general))
            return false;
        if (!this.object.equals(other.object))
            return false;
        if (!this.settings.equals(other.settings))
            return false;
        if (!this.replication.equals(other.replication))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable collector for the four levels; build can be called any number of times and each call
     * returns a separate immutable instance.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelephonyMediaSourceDetailLevels source) {
            return new Builder(source);
        }

        /**
         * All levels start at LOW, and a level is replaced only when DetailLevel.fromString yields
         * a present value for its address, so an entry yielding nothing keeps LOW, or the general
         * value when general was present. General is handled first because setGeneral overwrites
         * object, settings and replication; handling it last would lose those stored values.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION
                    .getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel settings;
        private DetailLevel replication;

        private Builder() {
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.settings = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        /**
         * Copies the four levels as they stand without applying the general cascade, so specific
         * levels differing from general survive the copy.
         */
        private Builder(TelephonyMediaSourceDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Use before the specific setters: setGeneral(X) then setReplication(Y) leaves three
         * levels at X and replication at Y, while setGeneral(X) called afterwards sets replication
         * back to X.
         */
        public Builder setGeneral(DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            // The general level also overwrites all specific levels
            this.general = general;
            this.object = general;
            this.settings = general;
            this.replication = general;

            return this;
        }

        public DetailLevel getObject() {
            return object;
        }

        /**
         * Sets only the object level; general is unchanged, so the two may now differ.
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public DetailLevel getSettings() {
            return settings;
        }

        public Builder setSettings(DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        public TelephonyMediaSourceDetailLevels build() {
            return new TelephonyMediaSourceDetailLevels(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a new instance per call, so the hash follows the current levels and changes with
         * any setter; a builder must not be modified while it serves as a key in a hash-based
         * collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Equal when the built instances are equal, meaning general, object, settings and
            // replication all match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Gives each of the four levels its PbStore address; the key strings determine where store
     * writes and restore reads, so changing a key means entries saved under the old key are no
     * longer restored.
     */
    private static enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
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
