/*
 * Holds four immutable Boolean flags (general, object, settings, replication) and converts them to
 * and from a PbStore, using the addresses defined in the nested Values enum. Instances are made
 * only through the nested Builder. newInstance starts from all-false defaults, copyOf starts from
 * an existing instance, and restore starts from the defaults and applies whichever flags the store
 * contains. Setting general on the builder overwrites all four flags at once, so the individual
 * setters only take effect when called after it. Equality and hashing compare all four flags, and
 * the hash is cached on first use.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class ContentPageExpandedSections {

    /**
     * Built from an untouched builder, so all four flags are false. isDefault compares against
     * this instance.
     */
    private static final ContentPageExpandedSections DEFAULT_INSTANCE = new ContentPageExpandedSections(Builder.newInstance());

    /**
     * Never null: the builder starts every flag at a non-null value and every setter rejects null,
     * so hashCode and equals can dereference these fields without checks.
     */
    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;

    /**
     * Lazily cached hash code, where 0 means not yet computed. If the real hash happens to be 0,
     * it is recomputed on every call, which is correct but not cached.
     */
    private int hash;

    public static ContentPageExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags missing from the store keep their defaults (false), so an empty store yields an
     * instance equal to the default instance.
     */
    public static ContentPageExpandedSections restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private ContentPageExpandedSections(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general     = builder.general;
        this.object      = builder.object;
        this.settings    = builder.settings;
        this.replication = builder.replication;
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

    /**
     * This is a value comparison through equals, not an identity check, so any instance whose four
     * flags are all false counts as default.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all four flags, including those still at their default value, so the resulting store
     * always carries every address.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        return storeBuilder.build();
    }

    /**
     * Instances are immutable, so changing a flag means copying into a builder, setting the flag,
     * and calling build again.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the field is read a single time per call.
        int result = this.hash;

        // Standard 31-multiplier fold over the flags in declaration order. Boolean.hashCode gives
        // 1231 for true and 1237 for false, so with all flags false the first step is
        // 31*1+1237=1268 and the final value is 39003329.
        if (result == 0) {
            final int prime = 31;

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
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ContentPageExpandedSections)) {
            return false;
        }

        ContentPageExpandedSections other = (ContentPageExpandedSections) obj;

        // Quick rejection that is used only when both hashes are already cached. A zero hash may
        // just mean the hash has not been computed yet, so it proves nothing.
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

        return true;
    }

    @Override
    public String toString() {
        // Delegates to the store form, so the text shows the same address-to-value pairs that
        // store() writes.
        return this.store().toString();
    }

    /**
     * Maps each flag to its fixed store address. Renaming a string here changes the key that
     * store() writes and restore() reads.
     */
    private static enum Values implements PbStoreField {

        GENERAL     ("general"),
        OBJECT      ("object"),
        SETTINGS    ("settings"),
        REPLICATION ("replication");

        private final PbStoreAddress address;

        /**
         * Each address is parsed once, when the enum is initialized, and then reused for every
         * store and restore call.
         */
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
     * Mutable companion used to build instances. Its equals and hashCode build a temporary
     * instance on each call and delegate to it.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(ContentPageExpandedSections source) {
            return new Builder(source);
        }

        /**
         * The order matters. general is applied first because setGeneral overwrites every flag.
         * The specific flags read after it then override that value when they are present. For
         * example, a store with general=true and object=false yields general, settings and
         * replication true and object false.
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

            PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * These defaults define both the default instance and the value of any flag absent from a
         * restored store.
         */
        private Boolean general     = Boolean.FALSE;
        private Boolean object      = Boolean.FALSE;
        private Boolean settings    = Boolean.FALSE;
        private Boolean replication = Boolean.FALSE;

        private Builder() {
            // Intentionally left blank;
        }

        /**
         * Copies the four references from an already built instance, whose fields are non-null, so
         * the builder keeps the non-null rule.
         */
        private Builder(ContentPageExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            this.general     = source.general;
            this.object      = source.object;
            this.settings    = source.settings;
            this.replication = source.replication;
        }

        public Boolean getGeneral() {
            return this.general;
        }

        /**
         * Acts as a master switch that sets object, settings and replication to the same value as
         * general. Any earlier individual settings are lost.
         */
        public ContentPageExpandedSections.Builder setGeneral(Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general     = general;
            this.object      = general;
            this.settings    = general;
            this.replication = general;
            return this;
        }

        public Boolean getObject() {
            return this.object;
        }

        public ContentPageExpandedSections.Builder setObject(Boolean object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        public Boolean getSettings() {
            return this.settings;
        }

        public ContentPageExpandedSections.Builder setSettings(Boolean settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        public Boolean getReplication() {
            return this.replication;
        }

        public ContentPageExpandedSections.Builder setReplication(Boolean replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        /**
         * Every call returns a new instance holding the builder's current values, so later changes
         * to the builder do not affect instances already built.
         */
        public ContentPageExpandedSections build() {
            return new ContentPageExpandedSections(this);
        }

        /**
         * Builds a temporary instance and serializes it, so the output matches what
         * build().store() would produce.
         */
        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Not cached: a fresh instance is built on each call, so the hash follows the
            // builder's current values. Changing the builder while it sits in a hash-based
            // collection therefore moves its hash.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ContentPageExpandedSections.Builder)) {
                return false;
            }

            ContentPageExpandedSections.Builder other = (ContentPageExpandedSections.Builder) obj;

            // Compares builders by the instances they would produce. A builder is never equal to a
            // built instance, because the type check above rejects that case.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
