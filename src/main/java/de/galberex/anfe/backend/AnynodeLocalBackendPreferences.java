/*
 * Immutable preferences for a local backend that add no fields of their own and mainly convert
 * between the inherited flags, a PbStore and LocalBackendOptions. Instances come from the nested
 * Builder, which can start fresh, copy an instance, restore from a store or read back from
 * options. applyTo writes the inherited readOnly and ignoreIncompatibility flags into the options,
 * and fromBackendOptions reads them out again, so for those two flags the two directions undo each
 * other. Equality and hashing run through the superclass equalsImpl and hashCodeImpl chains, and
 * the hash is cached per instance.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

@SuppressWarnings({"ConstantConditions", "PMD.ArrayIsStoredDirectty"})
public final class AnynodeLocalBackendPreferences extends AnynodePreferences {
    // Built from a fresh builder at class initialization, so it carries the builder defaults;
    // getDefaultInstance always hands out this one object.
    private static final AnynodeLocalBackendPreferences DEFAULT_INSTANCE = new AnynodeLocalBackendPreferences(Builder.newInstance());

    public static AnynodeLocalBackendPreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeLocalBackendPreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnynodeLocalBackendPreferences fromBackendOptions(final LocalBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    // Cached hash where 0 means not yet computed, so an instance whose hash really works out to 0
    // recomputes it on every call.
    private int hash;

    private AnynodeLocalBackendPreferences(final Builder builder) {
        super(builder);
    }

    // Serializes by letting the storeImpl chain fill a new store builder; includeDefaults is
    // passed down that chain unchanged.
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    public LocalBackendOptions applyTo(final LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    // Each sub-options object is replaced by one built from its current value through newBuilder,
    // so only the named setting changes there. readOnly is written inverted: readOnly true gives
    // exclusive access allowed false.
    public LocalBackendOptions.Builder applyTo(final LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        builder.setAnynodeMainControlSessionEstablisher(
                builder.getAnynodeMainControlSessionEstablisher()
                        .newBuilder()
                        .setExclusiveAccessAllowed(!readOnly)
                        .build()
        );
        builder.setAnynodeCsConfigurationService(
                builder.getAnynodeCsConfigurationService()
                        .newBuilder()
                        .setIgnoreIncompatibility(ignoreIncompatibility)
                        .build()
        );
        return builder;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Computed lazily: start at 1, fold in the fields through hashCodeImpl with prime 31, then
        // cache the result for later calls.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeLocalBackendPreferences)) {
            return false;
        }
        final AnynodeLocalBackendPreferences other = (AnynodeLocalBackendPreferences) obj;
        // Differing cached hashes prove inequality, but only when both sides have already computed
        // theirs; otherwise the field comparison decides.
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
        // The text form is the store built with includeDefaults false.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    protected boolean equalsImpl(final AnynodeLocalBackendPreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    // Mutable counterpart of the preferences; each build call creates a new instance from the
    // builder's current state.
    public static final class Builder extends AnynodePreferences.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeLocalBackendPreferences source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store) {
            AnynodePreferences.Builder.restoreImpl(builder, store);
        }

        public static Builder fromBackendOptions(final LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            // Inverse of applyTo: exclusive access allowed false becomes readOnly true.
            builder.setReadOnly(!options.getAnynodeMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodeCsConfigurationService().isIgnoreIncompatibility());
            return builder;
        }

        private Builder() {
        }

        private Builder(final AnynodeLocalBackendPreferences source) {
            super(source);
        }

        @Override
        public Builder setReadOnly(final boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public AnynodeLocalBackendPreferences build() {
            return new AnynodeLocalBackendPreferences(this);
        }

        /**
         * Builds first, so the store reflects the builder state at the moment of the call.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }
    }
}
