/*
 * Holds an immutable set of five Boolean flags, built through the nested Builder and converted to
 * and from a PbStore keyed by the addresses in Values. A fresh Builder starts with settings true
 * and the other four flags false. build copies the Builder's fields into a new instance, and
 * newBuilder goes the other way through copyOf. store writes each flag under its address. restore
 * reads the flags back through Builder.restore, applying only those present, so absent keys keep
 * the Builder defaults.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RoutingForwardProfileExpandedSections {

    /**
     * Built from an untouched Builder, so it holds settings true and general, object, replication
     * and unboundSettings false; isDefault compares against this value.
     */
    private static final RoutingForwardProfileExpandedSections DEFAULT_INSTANCE = new RoutingForwardProfileExpandedSections(
            Builder.newInstance());

    public static RoutingForwardProfileExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any address missing from the store leaves that flag at its Builder default, so an empty
     * store yields a value equal to the default instance.
     */
    public static RoutingForwardProfileExpandedSections restore(
            final PbStore store) {
        return Builder.restore(store).build();
    }

    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Cached hash code where 0 means not yet computed, so a value whose hash really is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Only Builder.build calls this, so every field comes from a Builder whose setters reject null
     * and whose starting values are non-null; hashCode and equals rely on that when they call
     * methods on the fields directly.
     */
    private RoutingForwardProfileExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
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

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * Compares by value, not identity, so an instance restored from a store with no flags also
     * counts as default.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Every flag is written, including those still at their default value, each under the address
     * given by its Values constant.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(),
                this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(),
                this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(),
                this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(),
                this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(),
                this.unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed lazily on first use by folding the five Boolean hashes with multiplier 31,
        // starting from 1, then stored in hash for later calls.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result
                    + general.hashCode();
            result = prime * result
                    + object.hashCode();
            result = prime * result
                    + settings.hashCode();
            result = prime * result
                    + replication.hashCode();
            result = prime * result
                    + unboundSettings.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingForwardProfileExpandedSections)) {
            return false;
        }
        final RoutingForwardProfileExpandedSections other = (RoutingForwardProfileExpandedSections) obj;
        // When both cached hashes are already computed and differ, the values cannot be equal, so
        // the field checks are skipped; a 0 on either side means not computed and forces the full
        // comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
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
        // The text form is the text form of the PbStore, so it lists the flags under their store
        // addresses.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final RoutingForwardProfileExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Starts from a fresh Builder and overrides only the flags the store actually contains; a
         * null store is rejected.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> general = store
                    .getValueBool(Values.GENERAL.getAddress());
            // general must be applied first because setGeneral overwrites all five flags; the
            // later present values then override it one by one. For example, a store with general
            // true and settings false yields settings false and the other four flags true.
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }
            final PbOptional<Boolean> object = store
                    .getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }
            final PbOptional<Boolean> settings = store
                    .getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }
            final PbOptional<Boolean> replication = store
                    .getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            final PbOptional<Boolean> unboundSettings = store
                    .getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            return builder;
        }

        /**
         * Starting values: settings is true and the other four flags are false.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        private Builder() {

        }

        /**
         * Takes the source's current flags so the copy can be changed without touching the
         * immutable source.
         */
        private Builder(
                final RoutingForwardProfileExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;

        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Sets all five flags, not only general, to the given value, acting as a master switch;
         * call it before the individual setters, or it replaces whatever they set.
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
            this.settings = general;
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

        /**
         * Each call creates a new immutable instance and leaves the Builder usable for further
         * changes.
         */
        public RoutingForwardProfileExpandedSections build() {
            return new RoutingForwardProfileExpandedSections(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a snapshot on every call, so a Builder's hash and equality follow its current
         * flags and change if it is modified later.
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
            // Builders are equal when their built instances are equal, so two separate Builders
            // holding the same five flags compare equal.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each flag to its store address; store and restore both go through these constants, so
     * an address written by one is the address read by the other.
     */
    private enum Values implements PbStoreField {

        GENERAL("general"),

        OBJECT("object"),

        SETTINGS("settings"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant during enum initialization and shared by
            // every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
