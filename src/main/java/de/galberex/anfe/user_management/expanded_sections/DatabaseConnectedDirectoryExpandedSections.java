/*
 * Holds six immutable Boolean flags (general, object, settings, test, replication,
 * unboundSettings) and converts them to and from a PbStore, using the addresses in the nested
 * Values enum. Instances come only from the nested Builder, which starts with settings true and
 * all other flags false. restore begins from those defaults and applies each flag found in the
 * store. setGeneral overwrites all six flags, so restore applies general before the others,
 * letting them override it. Equality and hashing cover all six flags, and the hash is cached on
 * first use.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DatabaseConnectedDirectoryExpandedSections {

    /**
     * Uses the builder defaults, so settings is true and the other five flags are false. isDefault
     * compares against this.
     */
    private static final DatabaseConnectedDirectoryExpandedSections DEFAULT_INSTANCE = new DatabaseConnectedDirectoryExpandedSections(Builder.newInstance());

    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean test;
    private final Boolean replication;
    /**
     * None of the six flags can be null: the builder defaults are non-null and every setter
     * rejects null, which lets hashCode and equals skip null checks.
     */
    private final Boolean unboundSettings;

    /**
     * Cached hash, where 0 means not computed yet. A real hash of 0 is simply recomputed each time
     * it is needed.
     */
    private int hash;

    public static DatabaseConnectedDirectoryExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An empty store yields the defaults, settings true and the rest false, which is equal to the
     * default instance.
     */
    public static DatabaseConnectedDirectoryExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private DatabaseConnectedDirectoryExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general          = builder.general;
        this.object           = builder.object;
        this.settings         = builder.settings;
        this.test             = builder.test;
        this.replication      = builder.replication;
        this.unboundSettings  = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return this.general;
    }

    public Boolean getObject() {
        return this.object;
    }

    public Boolean getSettings() {
        return this.settings;
    }

    public Boolean getTest() {
        return this.test;
    }

    public Boolean getReplication() {
        return this.replication;
    }

    public Boolean getUnboundSettings() {
        return this.unboundSettings;
    }

    /**
     * Value comparison, so an instance counts as default only when settings is true and all five
     * other flags are false.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Every flag is written, defaults included, so the store always holds all six addresses.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.TEST.getAddress(), this.test);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Copies the cache into a local so the check and the return use one consistent value.
        int result = this.hash;

        // Folds the six flags with multiplier 31 in declaration order. Boolean.hashCode is 1231
        // for true and 1237 for false. For example, the first step with general false is
        // 31*1+1237=1268. The order of these lines changes the hash but not equals.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + test.hashCode();
            result = prime * result + replication.hashCode();
            result = prime * result + unboundSettings.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DatabaseConnectedDirectoryExpandedSections)) {
            return false;
        }

        DatabaseConnectedDirectoryExpandedSections other = (DatabaseConnectedDirectoryExpandedSections) obj;

        // A shortcut taken only when both hashes are already cached. Differing cached hashes prove
        // inequality, while matching hashes still fall through to the field comparisons.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.general.equals(other.general)) {
            return false;
        }

        if (!this.object.equals(other.object)) {
            return false;
        }

        if (!this.settings.equals(other.settings)) {
            return false;
        }

        if (!this.test.equals(other.test)) {
            return false;
        }

        if (!this.replication.equals(other.replication)) {
            return false;
        }

        if (!this.unboundSettings.equals(other.unboundSettings)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Defines the store key for each flag. UNBOUND_SETTINGS maps to the camel-case key
     * unboundSettings, so store() and restore() must both use this enum for the key to match.
     */
    private static enum Values implements PbStoreField {

        GENERAL           ("general"),
        OBJECT            ("object"),
        SETTINGS          ("settings"),
        TEST              ("test"),
        REPLICATION       ("replication"),
        UNBOUND_SETTINGS  ("unboundSettings");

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
     * Mutable builder whose defaults differ from the other flags in one place: settings starts
     * true. Its equals and hashCode build a temporary instance on every call.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(DatabaseConnectedDirectoryExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Reads general first because setGeneral overwrites all six flags. Each specific flag
         * present afterwards replaces that value. For example, general=false plus test=true gives
         * test true and the other five false, including settings, whose default of true is lost.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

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

            PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
            if (test.isPresent()) {
                builder.setTest(test.get());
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
         * These values decide both the default instance and every flag that a restored store
         * leaves out.
         */
        private Boolean general          = Boolean.FALSE;
        private Boolean object           = Boolean.FALSE;
        /**
         * The only flag that defaults to true, so an untouched or empty-restored builder shows the
         * settings section expanded.
         */
        private Boolean settings         = Boolean.TRUE;
        private Boolean test             = Boolean.FALSE;
        private Boolean replication      = Boolean.FALSE;
        private Boolean unboundSettings  = Boolean.FALSE;

        private Builder() {
            // Inentionally left blank
        }

        /**
         * Takes the references from a built instance, so no null can enter through this path.
         */
        private Builder(DatabaseConnectedDirectoryExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            this.general          = source.general;
            this.object           = source.object;
            this.settings         = source.settings;
            this.test             = source.test;
            this.replication      = source.replication;
            this.unboundSettings  = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return this.general;
        }

        /**
         * Sets all six flags, general itself included, to the same value and discards any earlier
         * individual choices. Call the specific setters after this one.
         */
        public Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general          =  general;
            this.object           = general;
            this.test             = general;
            this.settings         = general;
            this.replication      = general;
            this.unboundSettings  = general;
            return this;
        }

        public Boolean getObject() {
            return this.object;
        }

        public Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return this.settings;
        }

        public Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getTest() {
            return this.test;
        }

        /**
         * Like the other single-flag setters, this rejects null before assigning and changes only
         * its own flag.
         */
        public Builder setTest(Boolean test) {
            PbArguments.checkNotNull(test, "test");
            this.test = test;
            return this;
        }

        public Boolean getReplication() {
            return this.replication;
        }

        public Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        public Boolean getUnboundSettings() {
            return this.unboundSettings;
        }

        /**
         * Changing this flag alone does not touch settings; the two are stored independently.
         */
        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Returns a new immutable snapshot on each call, so the builder can keep changing
         * afterwards without affecting it.
         */
        public DatabaseConnectedDirectoryExpandedSections build() {
            return new DatabaseConnectedDirectoryExpandedSections(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds a throwaway instance on each call, so the hash is never cached on the builder
            // and follows its current values.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof DatabaseConnectedDirectoryExpandedSections.Builder)) {
                return false;
            }

            DatabaseConnectedDirectoryExpandedSections.Builder other = (DatabaseConnectedDirectoryExpandedSections.Builder) obj;

            // Two builders are equal when they would build equal instances. A builder compared
            // with a built instance is never equal, because of the type check above.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            // Shows the same text as the built instance, which is the PbStore rendering of all six
            // flags.
            return this.build().toString();
        }
    }
}
