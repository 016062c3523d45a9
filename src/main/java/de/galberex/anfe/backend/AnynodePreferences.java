/*
 * Abstract middle layer between XzwoProductPreferences and the local and remote preferences: it
 * narrows newBuilder, build and the fluent setters to the Anynode types and otherwise delegates
 * storing, restoring, hashing and equality straight to the superclass.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbStore;

@SuppressWarnings("ConstantConditions")
public abstract class AnynodePreferences extends XzwoProductPreferences {
    protected AnynodePreferences(final Builder builder) {
        super(builder);
    }

    /**
     * Narrowed so that callers holding an AnynodePreferences get an AnynodePreferences.Builder
     * without casting.
     */
    @Override
    public abstract Builder newBuilder();

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    protected boolean equalsImpl(final AnynodePreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public abstract static class Builder extends XzwoProductPreferences.Builder {
        /**
         * Subclass restoreImpl methods call this first, so the inherited fields are restored
         * before their own.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            XzwoProductPreferences.Builder.restoreImpl(builder, store);
        }

        protected Builder() {
        }

        protected Builder(final AnynodePreferences source) {
            super(source);
        }

        /**
         * Casts the superclass result so fluent chains keep the Anynode builder type; the
         * subclasses narrow it once more.
         */
        @Override
        public Builder setReadOnly(final boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        @Override
        public abstract AnynodePreferences build();
    }
}
