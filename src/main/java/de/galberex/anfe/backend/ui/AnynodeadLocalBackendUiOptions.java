/*
 * Immutable UI option set for a local backend, created only through its nested Builder and
 * convertible both ways to LocalBackendOptions. fromBackendOptions reads two settings out of the
 * backend options, and applyTo writes them back while keeping every other backend setting from the
 * given options or builder. It can also be saved to a PbStore and rebuilt from one, with restore
 * delegating up the class chain. It declares no state beyond a cached hash, so storing, hashing
 * and equality pass through to the inherited implementations, and readOnly and
 * ignoreIncompatibility are inherited fields.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.LocalBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeadLocalBackendUiOptions extends AnynodeadUiOptions {

    /**
     * Built from a fresh builder, so it carries whatever starting values the builder hierarchy
     * gives.
     */
    private static final AnynodeadLocalBackendUiOptions DEFAULT_INSTANCE = new AnynodeadLocalBackendUiOptions(Builder.newInstance());

    public static AnynodeadLocalBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeadLocalBackendUiOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnynodeadLocalBackendUiOptions fromBackendOptions(LocalBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    /**
     * Lazily computed hash code, where zero means not yet computed; an object whose real hash is
     * zero therefore recomputes it on every call.
     */
    private int hash;

    private AnynodeadLocalBackendUiOptions(Builder builder) {
        super(builder);
    }

    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    public LocalBackendOptions applyTo(LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        // Copies the given options into a builder, overwrites the two mapped settings and builds a
        // new instance, leaving the argument unchanged.
        return applyTo(options.newBuilder()).build();
    }

    public LocalBackendOptions.Builder applyTo(LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // The mapping is inverted: readOnly true yields exclusive access not allowed, and readOnly
        // false allows it. Each nested options object is rebuilt from its own builder, so its
        // other settings stay as they were.
        builder.setAnynodeadMainControlSessionEstablisher(builder.getAnynodeadMainControlSessionEstablisher().newBuilder().setExclusiveAccessAllowed(!readOnly).build());
        builder.setAnynodeadCsConfigurationService(builder.getAnynodeadCsConfigurationService().newBuilder().setIgnoreIncompatibility(ignoreIncompatibility).build());
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 0x1f;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeadLocalBackendUiOptions)) {
            return false;
        }
        final AnynodeadLocalBackendUiOptions other = (AnynodeadLocalBackendUiOptions) obj;
        // Fast rejection: when both hashes are already cached and differ, the objects cannot be
        // equal, so the full comparison is skipped; an uncached hash of zero bypasses this check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form produced with includeDefaults set to false.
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

    protected boolean equalsImpl(AnynodeadLocalBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends AnynodeadUiOptions.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnynodeadLocalBackendUiOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Adds nothing of its own; restoring is handled entirely by the superclass chain.
         */
        protected static void restoreImpl(Builder builder, PbStore store) {
            AnynodeadUiOptions.Builder.restoreImpl(builder, store);
        }

        public static Builder fromBackendOptions(LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            // Inverse of applyTo: exclusive access allowed becomes readOnly false, so a round trip
            // through applyTo keeps both settings.
            builder.setReadOnly(!options.getAnynodeadMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeadCsConfigurationService().isIgnoreIncompatibility());
            return builder;
        }

        private Builder() {
        }

        private Builder(AnynodeadLocalBackendUiOptions source) {
            super(source);
        }

        @Override
        public Builder setReadOnly(boolean readOnly) {
            // Overridden only to narrow the return type, so chained setter calls keep this Builder
            // type and can end in build.
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public AnynodeadLocalBackendUiOptions build() {
            return new AnynodeadLocalBackendUiOptions(this);
        }

        /**
         * Builds an options snapshot first, so later changes to this builder do not affect the
         * returned store.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }

}
