/*
 * Carries UI options (read-only mode and ignoring incompatibility) for a local backend and
 * converts them to and from LocalBackendOptions and PbStore. Instances are immutable and made
 * through the nested Builder, which can start empty, from a copy, from a PbStore or from backend
 * options. The class adds no fields of its own, so storing, restoring, hashing and equality all
 * delegate up the superclass chain. The read-only flag is the inverse of the main control
 * session's exclusive-access flag: fromBackendOptions negates it on the way in and applyTo negates
 * it back on the way out.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.LocalBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * Provides ANFE product-specific UI options for a {@link LocalBackend}.
 * 
 * {@see LocalBackendOptions}
 */
public final class AnynodeLocalBackendUiOptions extends AnynodeUiOptions {
    public static final class Builder extends AnynodeUiOptions.Builder {
        public static AnynodeLocalBackendUiOptions.Builder newInstance() {
            return new AnynodeLocalBackendUiOptions.Builder();
        }

        public static AnynodeLocalBackendUiOptions.Builder copyOf(AnynodeLocalBackendUiOptions options) {
            return new AnynodeLocalBackendUiOptions.Builder(options);
        }

        /**
         * Starts from a fresh builder, so any value the store lacks keeps the builder default.
         */
        public static AnynodeLocalBackendUiOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            AnynodeLocalBackendUiOptions.Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * No fields are declared at this level, so restoring is left entirely to the superclass.
         */
        protected static void restoreImpl(AnynodeLocalBackendUiOptions.Builder builder, PbStore store) {
            AnynodeUiOptions.Builder.restoreImpl(builder, store);
        }

        public static AnynodeLocalBackendUiOptions.Builder fromBackendOptions(LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final AnynodeLocalBackendUiOptions.Builder builder = newInstance();
            // Example: exclusive access allowed true gives readOnly false, and applyTo turns that
            // back into true.
            builder.setReadOnly(!options.getAnynodeMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeCsConfigurationService().isIgnoreIncompatibility());
            return builder;
        }

        private Builder() {
        }

        private Builder(AnynodeLocalBackendUiOptions options) {
            super(options);
        }

        /**
         * Narrows the return type so chained calls keep this builder type; the cast throws if
         * super does not return this builder.
         */
        @Override
        public AnynodeLocalBackendUiOptions.Builder setReadOnly(boolean readOnly) {
            return (AnynodeLocalBackendUiOptions.Builder) super.setReadOnly(readOnly);
        }

        @Override
        public AnynodeLocalBackendUiOptions.Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (AnynodeLocalBackendUiOptions.Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public AnynodeLocalBackendUiOptions build() {
            return new AnynodeLocalBackendUiOptions(this);
        }

        /**
         * Builds a snapshot first, so the store reflects the builder's values at the time of the
         * call.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

    /**
     * Made from an untouched builder, so it holds the builder defaults and is shared by every
     * getDefaultInstance call.
     */
    private final static AnynodeLocalBackendUiOptions DEFAULT_INSTANCE = new AnynodeLocalBackendUiOptions(
        AnynodeLocalBackendUiOptions.Builder.newInstance());

    public static AnynodeLocalBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeLocalBackendUiOptions restore(PbStore store) {
        return AnynodeLocalBackendUiOptions.Builder.restore(store).build();
    }

    public static AnynodeLocalBackendUiOptions fromBackendOptions(LocalBackendOptions options) {
        return AnynodeLocalBackendUiOptions.Builder.fromBackendOptions(options).build();
    }

    /**
     * Cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on each call.
     */
    private int hash;

    private AnynodeLocalBackendUiOptions(AnynodeLocalBackendUiOptions.Builder builder) {
        super(builder);
    }

    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        storeImpl(builder, includeDefaults);
        return builder.build();
    }

    /**
     * Returns a new LocalBackendOptions; the passed options object is only read.
     */
    public LocalBackendOptions applyTo(LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Mutates and returns the given builder, replacing each nested object with a rebuilt copy in
     * which only one flag changes, so their other settings are kept.
     */
    public LocalBackendOptions.Builder applyTo(LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        builder.setAnynodeMainControlSessionEstablisher(builder.getAnynodeMainControlSessionEstablisher().newBuilder()
            .setExclusiveAccessAllowed(!readOnly).build());
        builder.setAnynodeCsConfigurationService(builder.getAnynodeCsConfigurationService().newBuilder()
            .setIgnoreIncompatibility(ignoreIncompatibility).build());
        return builder;
    }

    @Override
    public AnynodeLocalBackendUiOptions.Builder newBuilder() {
        return AnynodeLocalBackendUiOptions.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AnynodeLocalBackendUiOptions)) {
            return false;
        }
        final AnynodeLocalBackendUiOptions other = (AnynodeLocalBackendUiOptions) object;
        // Quick rejection that applies only when both hashes are already cached and differ;
        // otherwise the full comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Passes false for includeDefaults, so the text comes from the store built without forcing
        // default values in.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    protected boolean equalsImpl(AnynodeLocalBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }
}
