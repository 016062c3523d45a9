/*
 * Maps local-backend preferences onto LocalBackendOptions and back: read-only mode,
 * incompatibility tolerance and a minimum wait time for change notifications. The three values are
 * inherited from AnynodemonPreferences. This class adds no state of its own and routes storing,
 * hashing and equality through the superclass's storeImpl, hashCodeImpl and equalsImpl hooks.
 * fromBackendOptions reads the values out of an options object, applyTo writes them into one, and
 * restore and store convert to and from a PbStore through the nested Builder.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbStore;

public final class AnynodemonLocalBackendPreferences extends AnynodemonPreferences {

    /**
     * Built from an untouched builder, so it carries whatever initial values the superclass
     * builder starts with.
     */
    private static final AnynodemonLocalBackendPreferences DEFAULT_INSTANCE = new AnynodemonLocalBackendPreferences(Builder.newInstance());

    public static AnynodemonLocalBackendPreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodemonLocalBackendPreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static AnynodemonLocalBackendPreferences fromBackendOptions(final LocalBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    /**
     * Cached hash in which 0 means not yet computed.
     */
    private int hash;

    private AnynodemonLocalBackendPreferences(final Builder builder) {
        super(builder);
    }

    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    /**
     * Returns a new options object. Every setting other than the three mapped ones is carried over
     * unchanged from options.newBuilder().
     */
    public LocalBackendOptions applyTo(final LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    /**
     * Changes and returns the given builder, so callers can chain further changes before building.
     */
    public LocalBackendOptions.Builder applyTo(final LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // readOnly is inverted, so readOnly true sets exclusive access allowed to false. The
        // establisher is rebuilt from its own builder, which keeps its other settings.
        builder.setAnynodemonMainControlSessionEstablisher(builder.getAnynodemonMainControlSessionEstablisher().newBuilder()
            .setExclusiveAccessAllowed(!readOnly)
            .build());
        // Uses the same rebuild pattern, which keeps every other setting of the configuration
        // service.
        builder.setAnynodemonCsConfigurationService(builder.getAnynodemonCsConfigurationService().newBuilder()
            .setIgnoreIncompatibility(ignoreIncompatibility)
            .build());
        builder.setAnynodemonNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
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
            // Passes seed 1 and prime 31 to hashCodeImpl. The result is cached unless it is 0.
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
        if (! (obj instanceof AnynodemonLocalBackendPreferences)) {
            return false;
        }
        final AnynodemonLocalBackendPreferences other = (AnynodemonLocalBackendPreferences) obj;
        // Differing cached hashes prove inequality without calling equalsImpl.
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
        // Uses store(false), so the text matches what store gives when defaults are not included.
        return store(false).toString();
    }


    /**
     * Adds nothing to the superclass output, so the stored form is exactly the superclass form.
     */
    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * This overload takes the concrete type and leaves the whole comparison to the superclass, so
     * equality rests on the inherited values alone.
     */
    protected boolean equalsImpl(final AnynodemonLocalBackendPreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }



    /**
     * Each setter returns this Builder type, so chained calls can end in a build() that returns
     * AnynodemonLocalBackendPreferences.
     */
    public static final class Builder extends AnynodemonPreferences.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodemonLocalBackendPreferences source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            restoreImpl(builder, store);
            return builder;
        }

        /**
         * Because it is static, it hides the superclass method rather than overriding it. restore
         * calls it after newInstance, so the store is applied on top of the builder's initial
         * values.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            AnynodemonPreferences.Builder.restoreImpl(builder, store);
        }

        /**
         * Reverse of applyTo: exclusive access allowed false becomes readOnly true, and the other
         * two values are copied as they are.
         */
        public static Builder fromBackendOptions(final LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            final Builder builder = newInstance();
            builder.setReadOnly(!options.getAnynodemonMainControlSessionEstablisher().isExclusiveAccessAllowed());
            builder.setIgnoreIncompatibility(options.getAnynodemonCsConfigurationService().isIgnoreIncompatibility());
            builder.setNotifyChangesMinimumWaitTime(options.getAnynodemonNotifyChangesMinimumWaitTime());
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final AnynodemonLocalBackendPreferences source) {
            super(source);
        }

        @Override
        public Builder setReadOnly(final boolean readOnly) {
            // The cast holds only if the superclass setter returns the builder it was called on.
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        /**
         * The four overloads take the wait time in different forms. Each one forwards to the
         * superclass setter with the same signature and narrows the return type.
         */
        @Override
        public Builder setNotifyChangesMinimumWaitTime(final PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime) {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(final PbIntUnsigned notifyChangesMinimumWaitTime) {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(final Integer notifyChangesMinimumWaitTime) {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public Builder setNotifyChangesMinimumWaitTime(final int notifyChangesMinimumWaitTime) {
            return (Builder) super.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime);
        }

        @Override
        public AnynodemonLocalBackendPreferences build() {
            return new AnynodemonLocalBackendPreferences(this);
        }

        /**
         * Builds a fresh instance on every call, so the store reflects the builder's current
         * values.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

    }


}
