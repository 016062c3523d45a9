/*
 * Holds five immutable Boolean flags (general, object, settings, replication, unboundSettings) and
 * converts them to and from a PbStore, using the addresses in the nested Values enum. The nested
 * Builder is the only way to create instances; its defaults are settings true and all other flags
 * false. restore starts from those defaults and applies the flags present in the store, with
 * general first because setGeneral overwrites all five. Equality and hashing compare every flag,
 * and the hash is cached after its first computation.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class DialStringRewritingExpandedSections {

    /**
     * Created from an untouched builder, so settings is true and general, object, replication and
     * unboundSettings are false.
     */
    private static final DialStringRewritingExpandedSections DEFAULT_INSTANCE = new DialStringRewritingExpandedSections(Builder.newInstance());

    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * Cached hash, where 0 means not computed yet. A genuine hash of 0 just forces recomputation
     * on each call.
     */
    private int hash;

    public static DialStringRewritingExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * With an empty store no setter runs, so the result equals the default instance.
     */
    public static DialStringRewritingExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private DialStringRewritingExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general          = builder.general;
        this.object           = builder.object;
        this.settings         = builder.settings;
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

    public Boolean getReplication() {
        return this.replication;
    }

    public Boolean getUnboundSettings() {
        return this.unboundSettings;
    }

    /**
     * Equality-based, so any instance whose flags match the defaults counts as default, not only
     * the shared DEFAULT_INSTANCE.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all five flags, default values included, so every address is present in the result.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cached value into a local before testing it, so one read serves both the check
        // and the return.
        int result = this.hash;

        // Multiplier-31 fold over the five flags in declaration order, using Boolean.hashCode
        // values 1231 for true and 1237 for false. For example, with general true the first step
        // is 31*1+1231=1262.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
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

        if (!(obj instanceof DialStringRewritingExpandedSections)) {
            return false;
        }

        DialStringRewritingExpandedSections other = (DialStringRewritingExpandedSections) obj;

        // Fast rejection is possible only when both hashes are cached, since 0 means not yet
        // computed. Equal hashes still require the field checks below.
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
     * Gives each flag its fixed store key. store() and restore() share these addresses, so
     * renaming one changes the keys written and read alike.
     */
    private static enum Values implements PbStoreField {

        GENERAL           ("general"),
        OBJECT            ("object"),
        SETTINGS          ("settings"),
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
     * Mutable builder with non-null defaults. Its equals, hashCode and toString all build a
     * temporary instance and delegate to it.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(DialStringRewritingExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Applies general before the specific flags because setGeneral overwrites all five. A
         * present specific flag then overrides it. For example, general=true plus
         * replication=false leaves replication false and the other four true.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // A missing key leaves the builder default in place; it never clears the flag.
            PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            // Read after general, so a stored settings value always wins over the value set
            // through general.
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
         * These defaults define both the default instance and every flag left out of a restored
         * store.
         */
        private Boolean general          = Boolean.FALSE;
        private Boolean object           = Boolean.FALSE;
        /**
         * The only flag that starts true; the others start false.
         */
        private Boolean settings         = Boolean.TRUE;
        private Boolean replication      = Boolean.FALSE;
        private Boolean unboundSettings  = Boolean.FALSE;

        private Builder() {
            // Intentionally left blank
        }

        /**
         * Copies from a built instance, whose fields are all non-null, so the builder keeps the
         * non-null rule without extra checks.
         */
        private Builder(DialStringRewritingExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            this.general           = source.general;
            this.object            = source.object;
            this.settings          = source.settings;
            this.replication       = source.replication;
            this.unboundSettings   = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return this.general;
        }

        /**
         * Sets general and the other four flags to one value at once, discarding any earlier
         * single-flag settings.
         */
        public Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general           = general;
            this.object            = general;
            this.settings          = general;
            this.replication       = general;
            this.unboundSettings   = general;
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

        public Builder setUnboundSettings(Boolean unboundSettings) {
            PbArguments.checkNotNull(unboundSettings, "unboundSettings");
            this.unboundSettings = unboundSettings;
            return this;
        }

        /**
         * Each call returns a fresh immutable instance holding the current builder values. Later
         * setter calls do not affect instances already built.
         */
        public DialStringRewritingExpandedSections build() {
            return new DialStringRewritingExpandedSections(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Nothing is cached on the builder. The hash is recomputed through a new instance on
            // each call, so it changes whenever the builder changes.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof DialStringRewritingExpandedSections.Builder)) {
                return false;
            }

            DialStringRewritingExpandedSections.Builder other = (DialStringRewritingExpandedSections.Builder) obj;

            // Equal when both builders would produce equal instances. A builder is never equal to
            // a built instance, because the type check above rejects it.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
