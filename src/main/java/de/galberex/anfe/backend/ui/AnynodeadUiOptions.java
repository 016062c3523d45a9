/*
 * Abstract middle layer of the UI options hierarchy that adds no state of its own. Storing,
 * hashing, equality and restore all forward directly to XzwoProductUiOptions. Its Builder narrows
 * the setter return types so chained calls keep a builder of this family, and concrete subclasses
 * must supply newBuilder and build to produce their own type.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.pb.PbStore;

public abstract class AnynodeadUiOptions extends XzwoProductUiOptions {

    protected AnynodeadUiOptions(Builder builder) {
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

    protected boolean equalsImpl(AnynodeadUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static abstract class Builder extends XzwoProductUiOptions.Builder {

        protected static void restoreImpl(Builder builder, PbStore store) {
            XzwoProductUiOptions.Builder.restoreImpl(builder, store);
        }

        protected Builder() {
        }

        protected Builder(AnynodeadUiOptions source) {
            super(source);
        }

        @Override
        public Builder setReadOnly(boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        /**
         * Declared abstract so each concrete subclass builder returns its own options type.
         */
        @Override
        public abstract AnynodeadUiOptions build();
    }

}
