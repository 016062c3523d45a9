/*
 * Holds five Boolean flags as an immutable value, created through the nested Builder and written
 * to or read from a PbStore under the addresses in the Values enum. A Builder starts from fixed
 * defaults (settings true, the other four false), and build copies its current flags into a new
 * instance; newBuilder and copyOf copy an instance back into a Builder for editing. restore
 * applies general before the other flags, because setGeneral overwrites all five fields, so the
 * other flags in the store take precedence over it. Equality and hashing compare the five flags,
 * and toString renders them through store().
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaTranscodingOptionsExpandedSections {
    /**
     * Built from a fresh Builder, so it carries the Builder defaults: settings true and general,
     * object, replication and unboundSettings false.
     */
    private static final MediaTranscodingOptionsExpandedSections DEFAULT_INSTANCE =
            new MediaTranscodingOptionsExpandedSections(Builder.newInstance());

    public static MediaTranscodingOptionsExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags missing from the store keep the Builder defaults, and the null check on the store
     * happens inside Builder.restore.
     */
    public static MediaTranscodingOptionsExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of the five flags is null: the Builder starts with non-null values and every setter
     * rejects null. hashCode and equals call methods on these fields directly and depend on this.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Constructor
     *
     * @param builder The builder.
     */
    private MediaTranscodingOptionsExpandedSections(final Builder builder) {
        // The builder's current values are copied into final fields, so later changes to the
        // builder do not reach this instance.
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
     * Compares by value, so any instance whose five flags match the defaults counts as default,
     * not only DEFAULT_INSTANCE itself.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag, even those equal to their defaults, one entry per Values address.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    /**
     * Returns a new Builder preloaded with this instance's flags; this instance stays unchanged
     * whatever is done with it.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Maps each flag to the store address named by its string. store and restore both use these
     * addresses, so changing a string changes where that flag is written and read.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        /**
         * Constructor
         *
         * @param address The address of the store field.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Cached hash code; zero means not yet computed. If the computed value itself were zero it
     * would simply be recomputed on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        // A 31-based fold over the flags in field order, using Boolean.hashCode (1231 for true,
        // 1237 for false). For the defaults: 31+1237=1268, 31*1268+1237=40545,
        // 31*40545+1231=1258126, 31*1258126+1237=39003143, 31*39003143+1237=1209098670.
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + general.hashCode();
            hash = prime * hash + object.hashCode();
            hash = prime * hash + settings.hashCode();
            hash = prime * hash + replication.hashCode();
            hash = prime * hash + unboundSettings.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaTranscodingOptionsExpandedSections)) {
            return false;
        }
        final MediaTranscodingOptionsExpandedSections other = (MediaTranscodingOptionsExpandedSections) obj;
        // If both sides have cached hashes and they differ, the flags must differ, so the field
        // checks are skipped; when either hash is still 0 the full comparison runs.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Two instances are equal only when all five flags match; the order of the checks does not
        // change the result.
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
        // Builds a new PbStore on each call, so the text follows PbStore's own format.
        return store().toString();
    }

    /**
     * The builder for instances of {@link MediaTranscodingOptionsExpandedSections}.
     */
    public static final class Builder {

        /**
         * Creates a new empty {@link de.galberex.anfe.user_management.expanded_sections.MediaTranscodingOptionsExpandedSections.Builder} instance.
         *
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MediaTranscodingOptionsExpandedSections.Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link de.galberex.anfe.user_management.expanded_sections.MediaTranscodingOptionsExpandedSections.Builder} instance.
         *
         * @param source The source {@link MediaTranscodingOptionsExpandedSections} instance.
         * @return A new {@link de.galberex.anfe.user_management.expanded_sections.MediaTranscodingOptionsExpandedSections.Builder} instance.
         */
        public static Builder copyOf(final MediaTranscodingOptionsExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites only the flags present in the store. general
         * goes first because setGeneral sets all five fields. Example: a store with general=true
         * and object=false yields object false and the other four true. Without general, each
         * absent flag keeps its default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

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
         * Initial values for newInstance and thus for DEFAULT_INSTANCE; settings is the only flag
         * on by default.
         */
        private Boolean general = false;
        private Boolean object = false;
        private Boolean settings = true;
        private Boolean replication = false;
        private Boolean unboundSettings = false;

        /**
         * Constructor
         */
        private Builder() {
            super();
        }

        /**
         * Constructor
         *
         * @param source The source.
         */
        private Builder(final MediaTranscodingOptionsExpandedSections source) {
            super();

            PbArguments.checkNotNull(source, "source");

            // Copies all five flags, so edits to this builder leave the source instance as it was.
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
         * Sets general and the same value on the other four flags. Call the specific setters after
         * this one to give those flags different values, since a later setGeneral overwrites them
         * again.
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

        /**
         * Changes only object; null is rejected by the check before any field changes.
         */
        public Builder setObject(final Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return settings;
        }

        /**
         * Changes only settings, which is also overwritten by any later setGeneral call.
         */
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
         * Creates a new {@link MediaTranscodingOptionsExpandedSections} instance from the builder.
         *
         * @return A new {@link MediaTranscodingOptionsExpandedSections} instance.
         */
        public MediaTranscodingOptionsExpandedSections build() {
            // Each call yields a new, independent instance, so the builder can keep changing and
            // be built again.
            return new MediaTranscodingOptionsExpandedSections(this);
        }

        /**
         * Builds a throwaway instance each time, so the store reflects the builder's current
         * flags.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Follows the current flags, so the value changes whenever the builder is mutated; a
         * builder kept in a hash-based collection must not be changed afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when they would build equal instances; every call builds both.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
