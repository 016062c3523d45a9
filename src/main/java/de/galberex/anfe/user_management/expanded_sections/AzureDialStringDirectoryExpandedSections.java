/*
 * Holds an immutable set of six Boolean section flags and converts it to and from a PbStore, using
 * the keys listed in the Values enum. The nested Builder is the only way to create instances. Its
 * defaults turn on only test and settings, restore overlays whatever keys a store contains, and
 * store writes all six back. newBuilder turns an instance back into an editable Builder, and
 * equals, hashCode and toString are all derived from the six flag values.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AzureDialStringDirectoryExpandedSections {

    public static AzureDialStringDirectoryExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any key absent from the store keeps its Builder default; an empty store therefore restores
     * an instance equal to the default one.
     */
    public static AzureDialStringDirectoryExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Carries the no-argument Builder defaults and serves as the reference value for isDefault.
     */
    private static final AzureDialStringDirectoryExpandedSections DEFAULT_INSTANCE =
            new AzureDialStringDirectoryExpandedSections(Builder.newInstance());

    /**
     * Never null: builder defaults are non-null and every setter checks its argument, which lets
     * hashCode and equals dereference these fields without guards.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean test;

    private final Boolean settings;

    private final Boolean replication;

    private final Boolean unboundSettings;


    /**
     * Takes a snapshot of the builder, so modifying the builder afterwards leaves this instance
     * unchanged.
     */
    private AzureDialStringDirectoryExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.test = builder.test;
        this.settings = builder.settings;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return this.general;
    }

    public Boolean getObject() {
        return this.object;
    }

    public Boolean getTest() {
        return this.test;
    }

    public Boolean getSettings() {
        return this.settings;
    }

    public Boolean getReplication() {
        return this.replication;
    }

    public Boolean getUnboundSettings() {
        return this.unboundSettings;
    }

    /**
     * Compares by value, so any instance with test and settings true and the other four false
     * counts as default.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * All six keys are written even when they hold default values.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.TEST.getAddress(), this.test);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily filled by hashCode, with 0 standing for "not computed yet".
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;

        // If the computed hash is genuinely 0, it is recalculated on each call because it cannot
        // be told apart from the empty cache.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Each step multiplies by 31 and adds the Boolean hash (1231 true, 1237 false). For
            // example, all false except test and settings gives a different hash than all false
            // except object and replication, because the position of each value matters.
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.test.hashCode();
            result = prime * result + this.settings.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AzureDialStringDirectoryExpandedSections)) {
            return false;
        }

        final AzureDialStringDirectoryExpandedSections other = (AzureDialStringDirectoryExpandedSections) obj;

        // Uses the cached hashes as a quick rejection only when both instances have already
        // computed them; a match still requires the field-by-field checks below.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.general.equals(other.general)) {
            return false;
        }
        if (!this.object.equals(other.object)) {
            return false;
        }
        if (!this.test.equals(other.test)) {
            return false;
        }
        if (!this.settings.equals(other.settings)) {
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
        // Delegates to store(), so the printed form follows the PbStore built from the six flags.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AzureDialStringDirectoryExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Reads general before the other keys because setGeneral overwrites all six flags; any
         * section key read afterwards then replaces that blanket value. A store with only
         * general=false yields all six flags false, including test and settings.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> test = store.getValueBool(Values.TEST.getAddress());
            if (test.isPresent()) {
                builder.setTest(test.get());
            }

            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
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

        private Boolean general;

        private Boolean object;

        private Boolean test;

        private Boolean settings;

        private Boolean replication;

        private Boolean unboundSettings;


        /**
         * Defaults shared by new builders, DEFAULT_INSTANCE, and restored instances whose stores
         * lack a key.
         */
        private Builder() {
            this.general = false;
            this.object = false;
            this.test = true;
            this.settings = true;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(final AzureDialStringDirectoryExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.test = source.test;
            this.settings = source.settings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return this.general;
        }

        /**
         * Sets general and also overwrites every other section flag with the same value, so
         * per-section setters must be called after it to take effect.
         */
        public Builder setGeneral(final Boolean value) {
            PbArguments.checkNotNull(value, "general");

            this.general = value;

            this.object = value;
            this.test = value;
            this.settings = value;
            this.replication = value;
            this.unboundSettings = value;

            return this;
        }

        public Boolean getObject() {
            return this.object;
        }

        public Builder setObject(final Boolean value) {
            PbArguments.checkNotNull(value, "object");

            this.object = value;

            return this;
        }

        public Boolean getSettings() {
            return this.settings;
        }

        public Builder setSettings(final Boolean value) {
            PbArguments.checkNotNull(value, "settings");

            this.settings = value;

            return this;
        }

        public Boolean getTest() {
            return this.test;
        }

        public Builder setTest(final Boolean value) {
            PbArguments.checkNotNull(value, "test");

            this.test = value;

            return this;
        }

        public Boolean getReplication() {
            return this.replication;
        }

        public Builder setReplication(final Boolean value) {
            PbArguments.checkNotNull(value, "replication");

            this.replication = value;

            return this;
        }

        public Boolean getUnboundSettings() {
            return this.unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean value) {
            PbArguments.checkNotNull(value, "unboundSettings");

            this.unboundSettings = value;

            return this;
        }

        /**
         * Returns a fresh instance on each call and leaves the builder reusable.
         */
        public AzureDialStringDirectoryExpandedSections build() {
            return new AzureDialStringDirectoryExpandedSections(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a throwaway instance each time so that builder hashing agrees with instance
         * hashing; the value shifts after any setter call.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Builders compare equal when they would build equal instances; comparing a builder with a
         * built instance is always false.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * The constant strings are the PbStore keys for persistence, so renaming one stops restore
     * from reading data stored under the old key.
     */
    private enum Values implements PbStoreField {

        GENERAL("general"),

        OBJECT("object"),

        TEST("test"),

        SETTINGS("settings"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings")
        ;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}
