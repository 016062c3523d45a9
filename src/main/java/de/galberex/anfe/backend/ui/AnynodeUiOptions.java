/*
 * Forms an abstract options layer between XzwoProductUiOptions and the concrete backend option
 * classes, adding no fields of its own. Its setters re-declare their return types so builder
 * chains keep this type, and build and newBuilder stay abstract so each concrete subclass supplies
 * its own instance type. Storing, restoring, hashing and equality all pass straight through to the
 * superclass.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.pb.PbStore;

/**
 * Provides ANFE product-specific UI options for any backend.
 * 
 * {@see RemoteBackendOptions}
 * {@see LocalBackendOptions}
 */
public abstract class AnynodeUiOptions extends XzwoProductUiOptions {
    public static abstract class Builder extends XzwoProductUiOptions.Builder {
        protected static void restoreImpl(Builder builder, PbStore store) {
            XzwoProductUiOptions.Builder.restoreImpl(builder, store);
        }

        protected Builder() {
        }

        protected Builder(AnynodeUiOptions options) {
            super(options);
        }

        /**
         * The cast throws if the superclass setter does not return this builder.
         */
        @Override
        public Builder setReadOnly(boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        /**
         * Left abstract because only a concrete subclass knows which options type to construct.
         */
        @Override
        public abstract AnynodeUiOptions build();
    }

    protected AnynodeUiOptions(Builder builder) {
        super(builder);
    }

    @Override
    public abstract Builder newBuilder();

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * Takes this type, so it is an overload next to the superclass method rather than an override.
     */
    protected boolean equalsImpl(AnynodeUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }
}
