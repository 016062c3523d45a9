/*
 * Holds which of nine sections of an SfbUcmaNode view are expanded, as an immutable value that can
 * be saved to and reloaded from a PbStore. Instances come only from the nested Builder: build
 * hands the builder to the private constructor, which copies the nine flags, and newBuilder goes
 * the other way when a value must change. store writes each flag under the key taken from the
 * private Values enum, and Builder.restore reads the keys back, applying general first because its
 * setter cascades to every flag. Equality, hashing and toString all work on the nine flag values,
 * and builders compare by building a snapshot of their current state.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of expand/collapse flags for the sections of an SfbUcmaNode view. All nine fields
 * are non-null Booleans; equals and hashCode dereference them without null checks.
 */
public class SfbUcmaNodeExpandedSections {

    /**
     * Taken from the Builder field defaults: settings, activeDirectory and mwi expanded, the rest
     * collapsed. isDefault compares against this instance by value.
     */
    private static final SfbUcmaNodeExpandedSections DEFAULT_INSTANCE = new SfbUcmaNodeExpandedSections(
            Builder.newInstance());

    /**
     * Returns one shared object rather than a new one on each call. Since it cannot change,
     * handing it out is harmless, though isDefault compares by value and does not rely on
     * identity.
     */
    public static SfbUcmaNodeExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Flags missing from the store keep their Builder defaults, so a partial store yields a mix of
     * stored and default values.
     */
    public static SfbUcmaNodeExpandedSections restore(
            final PbStore store) {
        // Example: a store holding only general=true restores with all nine flags true, because
        // the general entry cascades and no later key overrides it.
        return Builder.restore(store).build();
    }

    /**
     * Fields are filled once from a builder and never reassigned, which is what lets hashCode
     * cache its result.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean settings;

    private final Boolean activeDirectory;

    private final Boolean mwi;

    private final Boolean tapi;

    private final Boolean endpointRegistration;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Cached hash, zero meaning not computed. A true hash of zero is just recomputed each time.
     */
    private int hash;

    /**
     * Reached only through Builder.build and the DEFAULT_INSTANCE initializer. Builder fields
     * start non-null, and each setter checks its argument, so every copied flag is non-null.
     */
    private SfbUcmaNodeExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.activeDirectory = builder.activeDirectory;
        this.mwi = builder.mwi;
        this.tapi = builder.tapi;
        this.endpointRegistration = builder.endpointRegistration;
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

    public Boolean getActiveDirectory() {
        return activeDirectory;
    }

    public Boolean getMwi() {
        return mwi;
    }

    public Boolean getTapi() {
        return tapi;
    }

    public Boolean getEndpointRegistration() {
        return endpointRegistration;
    }

    public Boolean getReplication() {
        return replication;
    }

    public Boolean getUnboundSettings() {
        return unboundSettings;
    }

    /**
     * True for any instance whose nine flags match the defaults, not only for the shared instance
     * itself.
     */
    public boolean isDefault() {
        // Also true for an instance restored from an empty store, since every missing key keeps
        // its Builder default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag, even defaults, so restore of this store gives back an equal instance.
     */
    public PbStore store() {
        // A fresh store builder is created on each call, so each returned store is independent of
        // earlier ones.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(),
                this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(),
                this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(),
                this.settings);
        storeBuilder.setValue(Values.ACTIVE_DIRECTORY.getAddress(),
                this.activeDirectory);
        storeBuilder.setValue(Values.MWI.getAddress(),
                this.mwi);
        storeBuilder.setValue(Values.TAPI.getAddress(),
                this.tapi);
        storeBuilder.setValue(Values.ENDPOINT_REGISTRATION.getAddress(),
                this.endpointRegistration);
        storeBuilder.setValue(Values.REPLICATION.getAddress(),
                this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(),
                this.unboundSettings);
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's nine flags. Changing it and building gives
     * a new instance and leaves this one as it was.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Unsynchronized caching is acceptable: fields are final, so every thread computes the
        // same value.
        int result = hash;
        // Zero is the not-yet-computed marker, so the first call takes this branch, and so does
        // any call when the real hash happens to be zero.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false. For the defaults, general
            // false makes 31*1+1237=1268, then object false makes 31*1268+1237=40545. Overflow in
            // later steps simply wraps as int arithmetic does.
            result = prime * result
                    + general.hashCode();
            result = prime * result
                    + object.hashCode();
            result = prime * result
                    + settings.hashCode();
            result = prime * result
                    + activeDirectory.hashCode();
            result = prime * result
                    + mwi.hashCode();
            result = prime * result
                    + tapi.hashCode();
            result = prime * result
                    + endpointRegistration.hashCode();
            result = prime * result
                    + replication.hashCode();
            result = prime * result
                    + unboundSettings.hashCode();
            // The hash is stored only after all nine terms are folded in, and an int write is
            // atomic, so another thread sees either zero or the finished value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof SfbUcmaNodeExpandedSections)) {
            return false;
        }
        final SfbUcmaNodeExpandedSections other = (SfbUcmaNodeExpandedSections) obj;
        // Early exit only when both cached hashes exist and differ; matching hashes still need the
        // field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // The order of these checks only affects how soon a mismatch exits. The result is the same
        // in any order.
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!settings.equals(other.settings)) {
            return false;
        }
        if (!activeDirectory.equals(other.activeDirectory)) {
            return false;
        }
        if (!mwi.equals(other.mwi)) {
            return false;
        }
        if (!tapi.equals(other.tapi)) {
            return false;
        }
        if (!endpointRegistration.equals(other.endpointRegistration)) {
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
        // Each call builds a new PbStore, so the text is whatever PbStore.toString gives for the
        // nine stored flags.
        return store().toString();
    }

    public static final class Builder {

        /**
         * Starts from the field defaults, so building it right away gives a value equal to
         * DEFAULT_INSTANCE.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the flags of source, so building the untouched copy returns an instance equal to
         * source.
         */
        public static Builder copyOf(
                final SfbUcmaNodeExpandedSections source) {
            return new Builder(source);
        }

        /**
         * general must be applied before the others because setGeneral resets all nine flags. The
         * individual values read afterwards then win. Reordering would let general wipe out stored
         * values.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Starting from newInstance means a key the store lacks keeps its default, but only
            // while general is also absent.
            final Builder builder = newInstance();
            final PbOptional<Boolean> general = store
                    .getValueBool(Values.GENERAL.getAddress());
            // Example: a store with general=false and no mwi key leaves mwi false rather than its
            // default true. The cascade overwrote mwi and nothing restores it.
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }
            // The remaining keys are read and applied independently. Their relative order does not
            // matter, because each of these setters touches only its own field.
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
            final PbOptional<Boolean> activeDirectory = store
                    .getValueBool(Values.ACTIVE_DIRECTORY.getAddress());
            if (activeDirectory.isPresent()) {
                builder.setActiveDirectory(activeDirectory.get());
            }
            final PbOptional<Boolean> mwi = store
                    .getValueBool(Values.MWI.getAddress());
            if (mwi.isPresent()) {
                builder.setMwi(mwi.get());
            }
            final PbOptional<Boolean> tapi = store
                    .getValueBool(Values.TAPI.getAddress());
            if (tapi.isPresent()) {
                builder.setTapi(tapi.get());
            }
            final PbOptional<Boolean> endpointRegistration = store
                    .getValueBool(Values.ENDPOINT_REGISTRATION.getAddress());
            if (endpointRegistration.isPresent()) {
                builder.setEndpointRegistration(endpointRegistration.get());
            }
            final PbOptional<Boolean> replication = store
                    .getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            final PbOptional<Boolean> unboundSettings = store
                    .getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            // An absent key skips the setter, leaving the field as the defaults or the general
            // cascade set it.
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }
            // The builder is returned unbuilt, so callers can still adjust flags before build. The
            // static restore of the outer class builds it immediately.
            return builder;
        }

        /**
         * These initial values make up the default instance. Changing one changes what isDefault
         * accepts and what restore gives for missing keys.
         */
        private Boolean general = false;

        private Boolean object = false;

        private Boolean settings = true;

        private Boolean activeDirectory = true;

        private Boolean mwi = true;

        private Boolean tapi = false;

        private Boolean endpointRegistration = false;

        private Boolean replication = false;

        private Boolean unboundSettings = false;

        /**
         * Leaves all nine field initializers in effect.
         */
        private Builder() {

        }

        /**
         * Copies every flag so later setters do not affect the source, which is immutable anyway.
         */
        private Builder(
                final SfbUcmaNodeExpandedSections source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.activeDirectory = source.activeDirectory;
            this.mwi = source.mwi;
            this.tapi = source.tapi;
            this.endpointRegistration = source.endpointRegistration;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;

        }

        public Boolean getGeneral() {
            return general;
        }

        /**
         * Cascades: assigns the value to all nine flags. Example: setGeneral(true) then
         * setTapi(false) leaves eight flags true and tapi false.
         */
        public Builder setGeneral(final Boolean general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            this.object = general;
            this.settings = general;
            this.activeDirectory = general;
            this.mwi = general;
            this.tapi = general;
            this.endpointRegistration = general;
            this.replication = general;
            this.unboundSettings = general;
            return this;
        }

        public Boolean getObject() {
            return object;
        }

        /**
         * Each single-flag setter changes only its own field, unlike setGeneral, and returns this
         * so calls can be chained.
         */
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

        public Boolean getActiveDirectory() {
            return activeDirectory;
        }

        public Builder setActiveDirectory(final Boolean activeDirectory) {
            PbArguments.checkNotNull(activeDirectory, "activeDirectory");
            this.activeDirectory = activeDirectory;
            return this;
        }

        public Boolean getMwi() {
            return mwi;
        }

        public Builder setMwi(final Boolean mwi) {
            PbArguments.checkNotNull(mwi, "mwi");
            this.mwi = mwi;
            return this;
        }

        public Boolean getTapi() {
            return tapi;
        }

        public Builder setTapi(final Boolean tapi) {
            PbArguments.checkNotNull(tapi, "tapi");
            this.tapi = tapi;
            return this;
        }

        public Boolean getEndpointRegistration() {
            return endpointRegistration;
        }

        public Builder setEndpointRegistration(
                final Boolean endpointRegistration) {
            PbArguments.checkNotNull(endpointRegistration, "endpointRegistration");
            this.endpointRegistration = endpointRegistration;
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
         * Each call makes a new instance from the current flags. Setter calls made later do not
         * change instances already built.
         */
        public SfbUcmaNodeExpandedSections build() {
            return new SfbUcmaNodeExpandedSections(this);
        }

        /**
         * Builds first, so it writes the same nine keys as an instance with these flags would.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Delegates to a freshly built instance, so a builder's hash follows its current flags and
         * changes as setters run.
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
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Comparison goes through built instances. Two distinct builders with the same flags
            // are therefore equal, and builders whose flags differ are not.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Goes through a built instance, so it renders the same way as that instance's
            // toString.
            return build().toString();
        }
    }

    /**
     * Persistent store keys. The strings must stay stable for existing stores to be read back; an
     * unknown or renamed key reads as absent and falls back to the default.
     */
    private enum Values implements PbStoreField {

        /**
         * The order of the constants is not used for reading or writing. store and restore refer
         * to each constant by name.
         */
        GENERAL("general"),

        OBJECT("object"),

        SETTINGS("settings"),

        ACTIVE_DIRECTORY("activeDirectory"),

        MWI("mwi"),

        TAPI("tapi"),

        ENDPOINT_REGISTRATION("endpointRegistration"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings");

        /**
         * Created once per constant when the enum initializes, so every store and restore call
         * shares the same address object.
         */
        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Each constant's string becomes its address, so no two constants may share a string,
            // or one flag would overwrite another in the store.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
