/*
 * Sits between XzwoProductUiOptions and the concrete local and remote backend UI options and adds
 * no fields. Each store, hash, equality and restore hook simply continues the superclass chain, so
 * subclasses can call their parent in order.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.pb.PbStore;

public abstract class AnynodemonUiOptions extends XzwoProductUiOptions {

    protected AnynodemonUiOptions(AnynodemonUiOptions.Builder builder) {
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

    protected boolean equalsImpl(AnynodemonUiOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public static abstract class Builder extends XzwoProductUiOptions.Builder {

        protected static void restoreImpl(AnynodemonUiOptions.Builder builder, PbStore store) {
            XzwoProductUiOptions.Builder.restoreImpl(builder, store);
        }

        protected Builder() {
        }

        protected Builder(AnynodemonUiOptions source) {
            super(source);
        }

        /**
         * Narrows the return type so chained setter calls on subclass builders stay typed; the
         * cast relies on the superclass setter returning this builder.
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
        public abstract AnynodemonUiOptions build();
    }
}
