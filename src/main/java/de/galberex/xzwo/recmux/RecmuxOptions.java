/*
 * Holds the options of a recmux stack: a defaults selector, a mode and an error mode that may be
 * left unset, a target list, and every store entry it does not recognise. Instances are made only
 * through Builder, which can start fresh, copy an instance, or restore from a PbStore. restore
 * strips the known addresses "defaults", "mode", "errorMode" and "targets" from a copy of the
 * store and keeps the remainder as unknown options. store writes the known fields and then merges
 * those unknown options back in. hashCode caches its result in a field, and equals uses both
 * cached values to reject early.
 */
package de.galberex.xzwo.recmux;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class RecmuxOptions {
    /**
     * Built from a fresh builder, so it has STANDARD defaults, an unset mode and error mode, an
     * empty target list and no unknown options. It is initialised before MODE_DEFAULT and
     * ERROR_MODE_DEFAULT, which are still null at that point; the builder constructor reads
     * neither, so this order holds only while that stays true.
     */
    private static final RecmuxOptions DEFAULT_INSTANCE = new RecmuxOptions(Builder.newInstance());

    /**
     * Substituted by store when mode is unset and includeDefaults is true; it is never written
     * into the mode field itself.
     */
    private static final RecmuxMode MODE_DEFAULT = RecmuxMode.ALL;
    private static final RecmuxErrorMode ERROR_MODE_DEFAULT = RecmuxErrorMode.ALL;

    private final RecmuxDefaults defaults;
    private final PbDefaultable<RecmuxMode> mode;
    private final PbDefaultable<RecmuxErrorMode> errorMode;
    private final RecmuxTargetList targets;
    private final PbStore unknownOptions;
    
    /**
     * Lazily computed hash code, where 0 means not yet computed. An instance whose real hash is 0
     * therefore recomputes it on every call.
     */
    private int hash;

    public static RecmuxOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RecmuxMode getModeDefault() {
        return MODE_DEFAULT;
    }

    public static RecmuxErrorMode getErrorModeDefault() {
        return ERROR_MODE_DEFAULT;
    }

    /**
     * Restores an instance from the given store.
     */
    public static RecmuxOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's field references. Builder setters replace references rather than mutate
     * them, so later changes to the builder do not reach this instance.
     */
    private RecmuxOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.defaults = builder.defaults;
        this.mode = builder.mode;
        this.errorMode = builder.errorMode;
        this.targets = builder.targets;
        this.unknownOptions = builder.unknownOptions;
    }

    public RecmuxDefaults getDefaults() {
        return defaults;
    }

    public PbDefaultable<RecmuxMode> getMode() {
        return mode;
    }

    public PbDefaultable<RecmuxErrorMode> getErrorMode() {
        return errorMode;
    }

    public RecmuxTargetList getTargets() {
        return targets;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Stores this instance to a store.
     *
     * @param includeDefaults if {@code true} the mode and error mode are stored even if they are not set explicitly
     * @return the store
     */
    public PbStore store(final boolean includeDefaults) {
        // Example with a fresh builder: store(false) writes only "defaults", while store(true)
        // also writes mode and errorMode, both ALL.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        // An explicitly set mode is written even when it equals ALL; orDefault only takes effect
        // for an unset mode, which reaches this point only when includeDefaults is true.
        if (!mode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
        }
        if (!errorMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.ERROR_MODE.getAddress(), errorMode.orDefault(getErrorModeDefault()));
        }
        // Targets are written as a nested store only when non-empty, so an empty list and an
        // absent "targets" entry both restore to the empty list.
        if (!targets.isEmpty()) {
            storeBuilder.setStore(Stores.TARGETS.getAddress(), targets.store());
        }
        // Unknown options are merged last, after the known fields. After a restore they cannot
        // contain the known addresses, because Builder.restore deleted those.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder and initializes it with the values of this instance.
     *
     * @return the builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;

        // The five fields are folded with multiplier 31, starting from 1, and the result is
        // cached.
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + defaults.hashCode();
            hash = prime * hash + mode.hashCode();
            hash = prime * hash + errorMode.hashCode();
            hash = prime * hash + targets.hashCode();
            hash = prime * hash + unknownOptions.hashCode();

            this.hash = hash;
        }

        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RecmuxOptions)) {
            return false;
        }

        final RecmuxOptions other = (RecmuxOptions) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped; a 0 on either side means not yet computed, and the check is
        // bypassed.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!defaults.equals(other.defaults)) {
            return false;
        }
        if (!mode.equals(other.mode)) {
            return false;
        }
        if (!errorMode.equals(other.errorMode)) {
            return false;
        }
        if (!targets.equals(other.targets)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so an unset mode or error mode does not appear in the text.
        return store(false).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RecmuxOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder and restores its content from the given store.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a copy of the whole store and deletes every address listed in Values and
            // Stores, leaving only unrecognised entries. A field added to either enum is therefore
            // dropped from the unknown options automatically.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When fromString yields no value, the builder keeps STANDARD. Because this address
            // was already deleted from the unknown options above, a value that yields nothing is
            // not kept anywhere.
            final PbOptional<RecmuxDefaults> defaultsField = RecmuxDefaults.fromString(
                    store.getValue(Values.DEFAULTS.getAddress()));
            if (defaultsField.isPresent()) {
                builder.setDefaults(defaultsField.get());
            }

            final PbOptional<RecmuxMode> modeField = RecmuxMode.fromString(
                    store.getValue(Values.MODE.getAddress()));
            // setMode(RecmuxMode) wraps the value with PbDefaultable.of, so a restored mode counts
            // as explicit. store(false) then writes it back even when it is ALL.
            if (modeField.isPresent()) {
                builder.setMode(modeField.get());
            }

            final PbOptional<RecmuxErrorMode> errorModeField = RecmuxErrorMode.fromString(
                    store.getValue(Values.ERROR_MODE.getAddress()));
            if (errorModeField.isPresent()) {
                builder.setErrorMode(errorModeField.get());
            }

            // The targets entry is a nested store, not a value, and is handed whole to
            // RecmuxTargetList.restore.
            final PbOptional<PbStore> targetsField = store.getStore(Stores.TARGETS.getAddress());
            if (targetsField.isPresent()) {
                builder.setTargets(RecmuxTargetList.restore(targetsField.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private RecmuxDefaults defaults;
        private PbDefaultable<RecmuxMode> mode;
        private PbDefaultable<RecmuxErrorMode> errorMode;
        private RecmuxTargetList targets;
        private PbStore unknownOptions;

        /**
         * These are the starting values of every fresh builder, and therefore of DEFAULT_INSTANCE.
         */
        private Builder() {
            this.defaults = RecmuxDefaults.STANDARD;
            this.mode = PbDefaultable.getDefault();
            this.errorMode = PbDefaultable.getDefault();
            this.targets = RecmuxTargetList.getEmptyInstance();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final RecmuxOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.defaults = source.defaults;
            this.mode = source.mode;
            this.errorMode = source.errorMode;
            this.targets = source.targets;
            this.unknownOptions = source.unknownOptions;
        }

        public RecmuxDefaults getDefaults() {
            return defaults;
        }

        public Builder setDefaults(final RecmuxDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        public PbDefaultable<RecmuxMode> getMode() {
            return mode;
        }

        public Builder setMode(final PbDefaultable<RecmuxMode> mode) {
            PbArguments.checkNotNull(mode, "mode");
            this.mode = mode;
            return this;
        }

        /**
         * Marks the mode as explicitly set; to return to unset, pass PbDefaultable.getDefault() to
         * the other overload.
         */
        public Builder setMode(final RecmuxMode mode) {
            return setMode(PbDefaultable.of(mode));
        }

        public PbDefaultable<RecmuxErrorMode> getErrorMode() {
            return errorMode;
        }

        public Builder setErrorMode(final PbDefaultable<RecmuxErrorMode> errorMode) {
            PbArguments.checkNotNull(errorMode, "errorMode");
            this.errorMode = errorMode;
            return this;
        }

        /**
         * Like setMode(RecmuxMode), this marks the error mode as explicit.
         */
        public Builder setErrorMode(final RecmuxErrorMode errorMode) {
            return setErrorMode(PbDefaultable.of(errorMode));
        }

        public RecmuxTargetList getTargets() {
            return targets;
        }

        public Builder setTargets(final RecmuxTargetList targets) {
            PbArguments.checkNotNull(targets, "targets");
            this.targets = targets;
            return this;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates the instance.
         *
         * @return the instance
         */
        public RecmuxOptions build() {
            return new RecmuxOptions(this);
        }

        /**
         * Convenience method which creates a store with the configuration of this builder.
         *
         * @param includeDefaults if {@code true} the mode and error mode are stored even if they are not set explicitly
         * @return a store with the configuration of this builder
         */
        public PbStore store(final boolean includeDefaults) {
            // Builds a throwaway instance on every call, so the result reflects the builder's
            // current state.
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Also builds an instance per call, so the hash changes whenever a setter changes a
            // field. A builder mutated after being placed in a hash-based collection is no longer
            // found there.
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
            // Two builders are equal when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of scalar entries. restore deletes each of them from the unknown options, so any
     * address added here must also be read in restore and written in store, or its value is lost.
     */
    private enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        MODE("mode"),
        ERROR_MODE("errorMode"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested-store entries, deleted from the unknown options in the same way as those
     * in Values.
     */
    private enum Stores implements PbStoreField {
        TARGETS("targets");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
