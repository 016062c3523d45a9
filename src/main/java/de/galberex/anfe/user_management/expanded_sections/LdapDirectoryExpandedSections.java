/*
 * Holds six immutable Boolean flags, one per named section, and converts them to and from a
 * PbStore keyed by the addresses in the Values enum. Instances are made only through the nested
 * Builder, which starts from the defaults (settings and test true, the other four false) and
 * copies its fields into the private constructor on build. restore reads each flag present in a
 * store onto a fresh Builder, and store writes all six back. Equality and hashing compare all six
 * fields, with the hash computed once and cached on the instance.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Expanded sections at a ldap directory object.
 */
public class LdapDirectoryExpandedSections {
    /**
     * Built from an untouched Builder, so it carries the Builder field defaults; isDefault
     * compares against it and getDefaultInstance hands out this one shared object.
     */
    private static final LdapDirectoryExpandedSections DEFAULT_INSTANCE = new LdapDirectoryExpandedSections(Builder.newInstance());

    /**
     * @return the default instance.
     */
    public static LdapDirectoryExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore from store.
     *
     * @param store the store.
     * @return the restored instance.
     */
    public static LdapDirectoryExpandedSections restore(final PbStore store) {
        // Shortcut for Builder.restore followed by build; a flag absent from the store keeps its
        // Builder default or the value cascaded from a present general flag.
        return Builder.restore(store).build();
    }

    /**
     * All six are final and never null, because the Builder fields start non-null and every setter
     * rejects null; hashCode and equals dereference them without checks.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean test;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Private constructor.
     *
     * @param builder the builder.
     */
    private LdapDirectoryExpandedSections(final Builder builder) {
        // After this guard the values are copied, so later changes to the same Builder do not
        // reach this instance.
        PbArguments.checkNotNull(builder, "builder");

        general = builder.general;
        object = builder.object;
        settings = builder.settings;
        test = builder.test;
        replication = builder.replication;
        unboundSettings = builder.unboundSettings;
    }

    /** The 'General' panel. Default: {@code false}. */
    public Boolean getGeneral() {
        return general;
    }
    /** The 'Object' panel. Default: {@code false}. */
    public Boolean getObject() {
        return object;
    }
    /** The 'Settings' panel. Default: {@code true}. */
    public Boolean getSettings() {
        return settings;
    }
    /** The 'Test' panel. Default: {@code true}. */
    public Boolean getTest() {
        return test;
    }
    /** The 'Replication' panel. Default: {@code false}. */
    public Boolean getReplication() {
        return replication;
    }
    /** The 'Unbound settings' panel. Default: {@code false}. */
    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * @return {@code true} if equal to default.
     */
    public boolean isDefault() {
        // Field-wise comparison with the shared default: true only while settings and test are
        // true and the other four are false.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * @return the store.
     */
    public PbStore store() {
        // Every flag is written, including ones equal to their default, so the store holds all six
        // addresses.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.TEST.getAddress(), test);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), unboundSettings);

        return storeBuilder.build();
    }

    /**
     * @return a new builder containing values from this instance.
     */
    public Builder newBuilder() {
        // The returned Builder is independent; changing it leaves this instance untouched, and its
        // build yields a new object.
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash where 0 means not yet computed, so a hash that really comes out as 0 is
     * recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;

        int prime = 31;
        if (result == 0) {
            result = 1;
            // Standard 31-based combination: Boolean.hashCode gives 1231 for true and 1237 for
            // false, so a false general turns 1 into 31*1+1237=1268; later steps wrap silently on
            // int overflow.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + test.hashCode();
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
        // Also rejects null and objects of other sections classes, even when their same-named
        // flags match.
        if (!(obj instanceof LdapDirectoryExpandedSections)) {
            return false;
        }

        LdapDirectoryExpandedSections other = (LdapDirectoryExpandedSections) obj;
        // Skips the field checks only when both hashes are already cached and differ; if either is
        // still 0 nothing is known, so all fields are compared.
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
        if (!test.equals(other.test)) {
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
        // The text comes from the PbStore built by store, so it shows the stored addresses and
        // values.
        return store().toString();
    }

    /**
     * Builder for {@link LdapDirectoryExpandedSections}.
     */
    public static final class Builder {
        // Prevent outside initialization
        private Builder() {
        }

        // Copy initialization
        private Builder(final LdapDirectoryExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            general = source.general;
            object = source.object;
            settings = source.settings;
            test = source.test;
            replication = source.replication;
            unboundSettings = source.unboundSettings;
        }

        /**
         * @return a copy initialized from an instance.
         */
        public static Builder copyOf(final LdapDirectoryExpandedSections source) {
            return new Builder(source);
        }

        /**
         * @return a builder for new instances.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Restore from store.
         *
         * @param store the store.
         * @return the builder.
         */
        public static Builder restore(final PbStore store) {
            // A null store fails here; an empty store yields a Builder holding the plain defaults.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            {
                // General is read first because setGeneral overwrites every other flag; reading it
                // later would erase their stored values. A store with general=true and test=false
                // ends with test false and the other five true, while a store holding only
                // general=false turns all six false, settings and test included.
                PbOptional<Boolean> optional = store.getValueBool(Values.GENERAL.getAddress());
                if (optional.isPresent()) {
                    builder.setGeneral(optional.get());
                }
            }
            {
                // Each later flag is applied only when present and then overrides whatever the
                // general cascade left.
                PbOptional<Boolean> optional = store.getValueBool(Values.OBJECT.getAddress());
                if (optional.isPresent()) {
                    builder.setObject(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.SETTINGS.getAddress());
                if (optional.isPresent()) {
                    builder.setSettings(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.TEST.getAddress());
                if (optional.isPresent()) {
                    builder.setTest(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.REPLICATION.getAddress());
                if (optional.isPresent()) {
                    builder.setReplication(optional.get());
                }
            }
            {
                PbOptional<Boolean> optional = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
                if (optional.isPresent()) {
                    builder.setUnboundSettings(optional.get());
                }
            }

            return builder;
        }

        /**
         * Starting values for newInstance and restore; they define DEFAULT_INSTANCE, so changing
         * one changes what isDefault accepts and what a missing key restores to.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean test = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        /** The 'General' panel. Default: {@code false}. */
        public Boolean getGeneral() {
            return general;
        }
        /** The 'General' panel. Default: {@code false}. Also applies the value to all other sections. */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            // Cascades the value onto every other flag and discards earlier individual settings,
            // so specific flags must be set after this call: setTest(false).setGeneral(true)
            // leaves test true.
            object = general;
            settings = general;
            test = general;
            replication = general;
            unboundSettings = general;

            return this;
        }

        /** The 'Object' panel. Default: {@code false}. */
        public Boolean getObject() {
            return object;
        }
        /** The 'Object' panel. Default: {@code false}. */
        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        /** The 'Settings' panel. Default: {@code true}. */
        public Boolean getSettings() {
            return settings;
        }
        /** The 'Settings' panel. Default: {@code true}. */
        public Builder setSettings(final Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        /** The 'Test' panel. Default: {@code true}. */
        public Boolean getTest() {
            return test;
        }
        /** The 'Test' panel. Default: {@code true}. */
        public Builder setTest(final Boolean test) {
            PbArguments.checkNotNull(test, "test");

            this.test = test;

            return this;
        }

        /** The 'Replication' panel. Default: {@code false}. */
        public Boolean getReplication() {
            return replication;
        }
        /** The 'Replication' panel. Default: {@code false}. */
        public Builder setReplication(final Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /** The 'Unbound settings' panel. Default: {@code false}. */
        public Boolean getUnboundSettings() {
            return unboundSettings;
        }
        /** The 'Unbound settings' panel. Default: {@code false}. */
        public Builder setUnboundSettings(final Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");

            this.unboundSettings = unboundSettings;

            return this;
        }

        /**
         * @return the built instance.
         */
        public LdapDirectoryExpandedSections build() {
            // Each call makes a new instance from the current fields, and the Builder stays usable
            // afterwards.
            return new LdapDirectoryExpandedSections(this);
        }

        /**
         * @return the store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a temporary instance on each call, so nothing is cached and the result
            // follows the current fields; a Builder used as a hash key must not be changed
            // afterwards.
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
            // Two Builders are equal when the instances they would build are equal, meaning all
            // six flags match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each flag to its store address; store writes and restore reads under these strings, so
     * renaming one means a store written with the old name no longer restores that flag.
     * Declaration order does not affect reading, since restore names each flag itself.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        TEST("test"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Private constructor.
         *
         * @param address the store address.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * @return the store address.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
