/*
 * Holds up to four optional option sets (IPC client, In, Ins stack and X.509 stack options) as an
 * immutable value and converts it to and from a PbStore. Instances come from the nested Builder,
 * which can start empty, copy an existing result via newBuilder, or be filled by restore, which
 * reads each option set from its own named sub-store. store writes only the present option sets,
 * under the same addresses that restore reads. The hash code is computed lazily, cached, and
 * reused by equals as a fast rejection.
 */
package de.galberex.xzwo.ipc.access;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptions;

public final class IpcAccessProbeResult {
    public static IpcAccessProbeResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Built from an untouched Builder, so all four options are empty.
     */
    private static final IpcAccessProbeResult DEFAULT_INSTANCE = new IpcAccessProbeResult(Builder.newInstance());

    public static IpcAccessProbeResult restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's current references, so later setter calls on the same builder do not
     * change this instance; the builder fields start as PbOptional.empty() and their setters
     * reject null, so none of these fields is null.
     */
    private IpcAccessProbeResult(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        clientOptions = builder.clientOptions;
        inOptions = builder.inOptions;
        insStackOptions = builder.insStackOptions;
        cryX509StackOptions = builder.cryX509StackOptions;
    }

    public PbOptional<IpcClientOptions> getClientOptions() {
        return clientOptions;
    }
    private final PbOptional<IpcClientOptions> clientOptions;

    public PbOptional<InOptions> getInOptions() {
        return inOptions;
    }
    private final PbOptional<InOptions> inOptions;

    public PbOptional<InsStackOptions> getInsStackOptions() {
        return insStackOptions;
    }
    private final PbOptional<InsStackOptions> insStackOptions;

    public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
        return cryX509StackOptions;
    }
    private final PbOptional<CryX509StackOptions> cryX509StackOptions;

    /**
     * Each present option is written as a nested store under its Stores address, and absent ones
     * are left out rather than stored as empty; includeDefaults is passed to every nested store
     * call, while includePrivateData is passed only to the X.509 stack options.
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (clientOptions.isPresent()) {
            storeBuilder.setStore(Stores.CLIENT_OPTIONS.getAddress(), clientOptions.get().store(includeDefaults));
        }
        if (inOptions.isPresent()) {
            storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), inOptions.get().store(includeDefaults));
        }
        if (insStackOptions.isPresent()) {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), insStackOptions.get().store(includeDefaults));
        }
        if (cryX509StackOptions.isPresent()) {
            storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), cryX509StackOptions.get().store(includeDefaults, includePrivateData));
        }
        return storeBuilder.build();
    }

    /**
     * Starts a builder holding this instance's four values, so a changed copy can be built while
     * this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed; the four option hashes are combined with the
        // 31-multiplier scheme, and a result that itself works out to 0 is recomputed on each call
        // because it cannot be told apart from the uncomputed state.
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = prime * result + clientOptions.hashCode();
            result = prime * result + inOptions.hashCode();
            result = prime * result + insStackOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            hash = result;
        }
        return result;
    }
    private int hash;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IpcAccessProbeResult)) {
            return false;
        }
        IpcAccessProbeResult other = (IpcAccessProbeResult) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a 0 on either
        // side means uncomputed, so the check is skipped and the full comparison runs.
        if (hash != 0 && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!clientOptions.equals(other.clientOptions)) {
            return false;
        }
        if (!inOptions.equals(other.inOptions)) {
            return false;
        }
        if (!insStackOptions.equals(other.insStackOptions)) {
            return false;
        }
        if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the store form without defaults or private data, so the text shows only the options
        // that are present and leaves out whatever the X.509 stack options withhold when private
        // data is excluded.
        return store(false, false, CsConfigurationVariant.XZWO).toString();
    }

    /**
     * Sub-store keys for the four options; store and Builder.restore both go through these
     * addresses, so changing one string means stores written with the old key restore with that
     * option empty.
     */
    private enum Stores implements PbStoreField {
        CLIENT_OPTIONS("clientOptions"),
        IN_OPTIONS("inOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        CRY_X509_STACK_OPTIONS("cryX509StackOptions");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }

    /**
     * Mutable counterpart holding the same four optional fields, each starting empty; build
     * snapshots the current values into a new immutable result.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(IpcAccessProbeResult source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and sets only the options whose sub-store is present, so an
         * empty store yields the same values as getDefaultInstance; each nested restore call
         * parses its own sub-store.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<PbStore> clientOptionsStore = store.getStore(Stores.CLIENT_OPTIONS.getAddress());
            if (clientOptionsStore.isPresent()) {
                builder.setClientOptions(IpcClientOptions.restore(clientOptionsStore.get()));
            }
            PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
            if (inOptionsStore.isPresent()) {
                builder.setInOptions(InOptions.restore(inOptionsStore.get()));
            }
            PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if (insStackOptionsStore.isPresent()) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }
            PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
            if (cryX509StackOptionsStore.isPresent()) {
                builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(IpcAccessProbeResult source) {
            PbArguments.checkNotNull(source, "source");
            clientOptions = source.clientOptions;
            inOptions = source.inOptions;
            insStackOptions = source.insStackOptions;
            cryX509StackOptions = source.cryX509StackOptions;
        }

        public PbOptional<IpcClientOptions> getClientOptions() {
            return clientOptions;
        }
        private PbOptional<IpcClientOptions> clientOptions = PbOptional.empty();

        /**
         * Accepts an empty optional to clear the option; a null optional is rejected by
         * checkNotNull.
         */
        public Builder setClientOptions(PbOptional<IpcClientOptions> clientOptions) {
            PbArguments.checkNotNull(clientOptions, "clientOptions");
            this.clientOptions = clientOptions;
            return this;
        }

        /**
         * Convenience form that wraps the value with PbOptional.of and goes through the optional
         * setter above.
         */
        public Builder setClientOptions(IpcClientOptions clientOptions) {
            return setClientOptions(PbOptional.of(clientOptions));
        }

        public PbOptional<InOptions> getInOptions() {
            return inOptions;
        }
        private PbOptional<InOptions> inOptions = PbOptional.empty();

        public Builder setInOptions(PbOptional<InOptions> inOptions) {
            PbArguments.checkNotNull(inOptions, "inOptions");
            this.inOptions = inOptions;
            return this;
        }

        public Builder setInOptions(InOptions inOptions) {
            return setInOptions(PbOptional.of(inOptions));
        }

        public PbOptional<InsStackOptions> getInsStackOptions() {
            return insStackOptions;
        }
        private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();

        public Builder setInsStackOptions(PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(InsStackOptions insStackOptions) {
            return setInsStackOptions(PbOptional.of(insStackOptions));
        }

        public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
            return cryX509StackOptions;
        }
        private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();

        public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
            PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
            this.cryX509StackOptions = cryX509StackOptions;
            return this;
        }

        public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
            return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
        }

        public IpcAccessProbeResult build() {
            return new IpcAccessProbeResult(this);
        }

        /**
         * Builds a throwaway result, so the builder's store form is exactly what build().store
         * would produce.
         */
        public PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
            return build().store(includeDefaults, includePrivateData, variant);
        }

        /**
         * Each call builds a new result, so nothing is cached on the builder and the value follows
         * its current fields; two builders are equal when the results they would build are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
