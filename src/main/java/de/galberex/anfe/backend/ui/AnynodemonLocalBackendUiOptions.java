/*
 * Converts UI-level options for a locally run backend to and from LocalBackendOptions and a
 * PbStore record. It adds no fields of its own beyond the inherited readOnly and
 * ignoreIncompatibility flags. Instances are immutable and are made only through the nested
 * Builder, which can start empty, copy an instance, restore from a store or read a
 * LocalBackendOptions; build() then hands the builder to the private constructor. applyTo writes
 * the two flags back into a backend builder, so fromBackendOptions followed by applyTo reproduces
 * the same two settings. Storing, hashing and equality all run down the storeImpl, hashCodeImpl
 * and equalsImpl chain of the superclasses.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.LocalBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodemonLocalBackendUiOptions extends AnynodemonUiOptions {

    /**
     * Built from an untouched builder, so it holds whatever defaults the superclass builders start
     * with; getDefaultInstance hands out this one shared object.
     */
    private static final AnynodemonLocalBackendUiOptions DEFAULT_INSTANCE = new AnynodemonLocalBackendUiOptions(AnynodemonLocalBackendUiOptions.Builder.newInstance());

    public static AnynodemonLocalBackendUiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodemonLocalBackendUiOptions restore(PbStore store) {
        return AnynodemonLocalBackendUiOptions.Builder.restore(store).build();
    }

    public static AnynodemonLocalBackendUiOptions fromBackendOptions(LocalBackendOptions options) {
        return AnynodemonLocalBackendUiOptions.Builder.fromBackendOptions(options).build();
    }

    private AnynodemonLocalBackendUiOptions(AnynodemonLocalBackendUiOptions.Builder builder) {
        super(builder);
    }

    /**
     * Serializes through the storeImpl chain into a fresh store, passing includeDefaults down
     * unchanged; toString uses false.
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    /**
     * Copies the given options into a builder, overlays this object's two flags and builds a new
     * LocalBackendOptions, leaving the argument itself untouched.
     */
    public LocalBackendOptions applyTo(LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    public LocalBackendOptions.Builder applyTo(LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Only the session establisher sub-options are rebuilt, starting from the builder's
        // current ones, so their other settings survive; for example readOnly true yields
        // exclusiveAccessAllowed false.
        builder.setAnynodemonMainControlSessionEstablisher(
                builder.getAnynodemonMainControlSessionEstablisher().newBuilder()
                        // readOnly inversely maps to exclusiveAccessAllowed
                        .setExclusiveAccessAllowed(!readOnly)
                        .build()
        );
        // The configuration service sub-options take ignoreIncompatibility as is, again keeping
        // every other setting they already had.
        builder.setAnynodemonCsConfigurationService(
                builder.getAnynodemonCsConfigurationService().newBuilder()
                        .setIgnoreIncompatibility(ignoreIncompatibility)
                        .build()
        );
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cache for hashCode where zero means not yet computed, so an instance whose hash really is
     * zero is recomputed on each call.
     */
    private int hash;

    // The hash code is computed lazily and cached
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnynodemonLocalBackendUiOptions)) {
            return false;
        }
        final AnynodemonLocalBackendUiOptions other = (AnynodemonLocalBackendUiOptions) obj;
        // Cached hashes are compared only when both sides have one; differing hashes prove
        // inequality, while equal ones still need the full field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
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

    protected boolean equalsImpl(AnynodemonLocalBackendUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends AnynodemonUiOptions.Builder {

        public static AnynodemonLocalBackendUiOptions.Builder newInstance() {
            return new AnynodemonLocalBackendUiOptions.Builder();
        }

        public static AnynodemonLocalBackendUiOptions.Builder copyOf(AnynodemonLocalBackendUiOptions source) {
            return new AnynodemonLocalBackendUiOptions.Builder(source);
        }

        /**
         * Starts from a fresh builder, so anything the store does not set keeps its builder
         * default.
         */
        public static AnynodemonLocalBackendUiOptions.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            AnynodemonLocalBackendUiOptions.Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(AnynodemonLocalBackendUiOptions.Builder builder, PbStore store) {
            AnynodemonUiOptions.Builder.restoreImpl(builder, store);
        }

        /**
         * Reverse of applyTo: reads exactly the two backend settings that applyTo writes and
         * ignores every other backend setting.
         */
        public static AnynodemonLocalBackendUiOptions.Builder fromBackendOptions(LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            AnynodemonLocalBackendUiOptions.Builder builder = newInstance();
            // readOnly inversely maps to exclusiveAccessAllowed
            builder.setReadOnly(!options.getAnynodemonMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodemonCsConfigurationService().isIgnoreIncompatibility());
            return builder;
        }

        private Builder() {
        }

        private Builder(AnynodemonLocalBackendUiOptions source) {
            super(source);
        }

        /**
         * Overridden only to narrow the return type so chained calls keep this Builder; the cast
         * relies on the superclass setter returning this builder.
         */
        @Override
        public Builder setReadOnly(boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public AnynodemonLocalBackendUiOptions build() {
            return new AnynodemonLocalBackendUiOptions(this);
        }

        /**
         * Builds a snapshot first, so the store reflects the builder's values at the moment of the
         * call.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }
}
