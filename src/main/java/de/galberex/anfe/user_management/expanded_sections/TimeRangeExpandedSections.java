/*
 * Holds an immutable set of five Boolean flags (general, object, settings, replication,
 * unboundSettings) and turns them into a PbStore and back. Values are set only through the nested
 * Builder. The Builder begins from defaults where only settings is true, or copies an instance via
 * newBuilder, or reads a store in restore, and build() passes its fields to the private
 * constructor. store() and Builder.restore both key each flag by its Values constant. Setting
 * general on the builder overwrites the other four flags, so the order of setter calls decides the
 * result.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TimeRangeExpandedSections {
    /**
     * Made from the Builder defaults (only settings true). isDefault tests equality against this
     * instance.
     */
    private static final TimeRangeExpandedSections DEFAULT_INSTANCE = new TimeRangeExpandedSections(Builder.newInstance());

    public static TimeRangeExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags missing from the store keep their Builder defaults, so restoring an empty store gives
     * an instance equal to getDefaultInstance().
     */
    public static TimeRangeExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these can be null: the Builder starts them non-null and every setter checks for
     * null. hashCode and equals dereference them without a guard.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Memoised hash, where 0 stands for not yet computed. An instance whose hash is really 0
     * recomputes it on each call.
     */
    private int hash;

    private TimeRangeExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        general = builder.general;
        object = builder.object;
        settings = builder.settings;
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

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Equality test, so a separately built or restored instance with default flags also reports
     * true.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Every flag is written, defaults included, so restore(store()) gives back an equal instance.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the five flags in declaration order with multiplier 31, using 1231 for true and
        // 1237 for false. For the default (false, false, true, false, false) the running value
        // goes 1268, 40545, 1258126, 39003143 and ends at 1209098670.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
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
        if (!(obj instanceof TimeRangeExpandedSections)) {
            return false;
        }
        TimeRangeExpandedSections other = (TimeRangeExpandedSections) obj;
        // Uses cached hashes as a quick reject, but only when both are already filled. Equal
        // hashes fall through to the full field comparison.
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
        if (!settings.equals(other.settings)) {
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
        // Delegates to the store form, so the output lists each address with its value.
        return store().toString();
    }

    /**
     * Each constant wraps its string key in a PbStoreAddress, created once when the enum is
     * initialised. store() and Builder.restore must refer to the same constant for a flag to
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

        public static Builder copyOf(TimeRangeExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Applies general before the other keys because setGeneral resets all five flags. Any
         * individual key present afterwards wins. For a store with general=true and
         * settings=false, the builder ends with settings false and the other four true.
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
            PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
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
         * Defaults for newInstance, and through it for DEFAULT_INSTANCE and for any key restore
         * cannot find.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Copies the current flag values so the new builder can be changed without touching
         * source.
         */
        private Builder(TimeRangeExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            general = source.general;
            object = source.object;
            settings = source.settings;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Also sets object, settings, replication and unboundSettings to the same value, which
         * discards anything set on them earlier. Call the individual setters after this one.
         */
        public Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object =general;
            this.settings =general;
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

        public Boolean getSettings() {
            return settings;
        }

        public Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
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
         * Returns a new immutable instance on each call. Later builder changes do not reach
         * instances already built.
         */
        public TimeRangeExpandedSections build() {
            return new TimeRangeExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway instance on every call, as do equals and toString below. Builder
         * equality thus follows the current flags, and a builder changed after being used as a
         * hash key changes its hash.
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
