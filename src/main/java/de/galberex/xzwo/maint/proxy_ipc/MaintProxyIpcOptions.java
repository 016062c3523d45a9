/*
 * Groups up to three nested option objects (network, stack and IPC client options) with the IPC
 * function to call, and keeps any other stored entries as unknown options. Builder.restore splits
 * an input store into known entries, which are parsed into fields, and the remainder, which is
 * stored as unknownOptions. store() writes the present fields as nested stores or text and then
 * merges the unknown entries back in, so restore followed by store keeps entries this class does
 * not understand. The class is immutable: build copies builder references, and the hash code is
 * computed once and cached.
 */
package de.galberex.xzwo.maint.proxy_ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.function.IpcFunction;

/**
 * Immutable options of an IPC call the maintenance daemon makes on behalf of the frontend: the
 * network, TLS and IPC client options it connects with and the function it calls.
 */
public final class MaintProxyIpcOptions {

    /**
     * Built from an empty builder, so all four fields are empty and unknownOptions is the empty
     * store.
     */
    private static final MaintProxyIpcOptions DEFAULT_INSTANCE = new MaintProxyIpcOptions(Builder.newInstance());

    public static MaintProxyIpcOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Unlike IpcAccessData.restore, this can throw: Builder.restore does not catch a
     * PbRestorationException from the nested options restores, so it reaches the caller.
     */
    public static MaintProxyIpcOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public enum Values implements PbStoreField {
        /**
         * The function is the only plain value; the other three settings are nested stores.
         */
        FUNCTION("function");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * Each address holds a complete options store of the named type, written by that type's
         * store(includeDefaults) and read back by its restore.
         */
        IN_OPTIONS("inOptions"),
        INS_STACK_OPTIONS("insStackOptions"),
        IPC_CLIENT_OPTIONS("ipcClientOptions");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MaintProxyIpcOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts as a copy of the whole input store; deleting the known addresses below leaves
            // only the entries this class does not read. For example, a store holding function,
            // inOptions and one extra value under another address keeps just that extra value as
            // unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Nested stores are removed with delStore and plain values with delValue, matching how
            // each kind is written in store().
            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A present nested store is always handed to its restore, and only an absent one
            // leaves the field empty; if that restore throws, the exception is not caught here.
            final PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
            if ( inOptionsStore.isPresent() ) {
                builder.setInOptions(InOptions.restore(inOptionsStore.get()));
            }

            final PbOptional<PbStore> insStackOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
            if ( insStackOptionsStore.isPresent() ) {
                builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
            }

            final PbOptional<PbStore> ipcClientOptionsStore = store.getStore(Stores.IPC_CLIENT_OPTIONS.getAddress());
            if ( ipcClientOptionsStore.isPresent() ) {
                builder.setIpcClientOptions(IpcClientOptions.restore(ipcClientOptionsStore.get()));
            }

            // The function text is the only input parsed here; when IpcFunction.fromString yields
            // no value, the field stays empty.
            final PbOptional<IpcFunction> function = IpcFunction.fromString(store.getValue(Values.FUNCTION.getAddress()));
            if ( function.isPresent() ) {
                builder.setFunction(function.get());
            }

            // All known fields are read from the untouched input store, so trimming
            // unknownOptionsBuilder never affects what is parsed.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Fields start empty and unknownOptions starts as the shared empty store; build copies
         * these references into the instance.
         */
        private PbOptional<InOptions> inOptions = PbOptional.empty();
        private PbOptional<InsStackOptions> insStackOptions = PbOptional.empty();
        private PbOptional<IpcClientOptions> ipcClientOptions = PbOptional.empty();
        private PbOptional<IpcFunction> function = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies every field, including unknownOptions, so a builder obtained through newBuilder
         * writes the same unknown entries back.
         */
        private Builder(final MaintProxyIpcOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.inOptions = source.inOptions;
            this.insStackOptions = source.insStackOptions;
            this.ipcClientOptions = source.ipcClientOptions;
            this.function = source.function;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<InOptions> getInOptions() {
            return this.inOptions;
        }

        /**
         * Passing PbOptional.empty() clears the field; a null optional is refused.
         */
        public Builder setInOptions(final PbOptional<InOptions> inOptions) {
            PbArguments.checkNotNull(inOptions, "inOptions");
            this.inOptions = inOptions;
            return this;
        }

        public Builder setInOptions(final InOptions inOptions) {
            return setInOptions(PbOptional.of(inOptions));
        }

        public PbOptional<InsStackOptions> getInsStackOptions() {
            return this.insStackOptions;
        }

        public Builder setInsStackOptions(final PbOptional<InsStackOptions> insStackOptions) {
            PbArguments.checkNotNull(insStackOptions, "insStackOptions");
            this.insStackOptions = insStackOptions;
            return this;
        }

        public Builder setInsStackOptions(final InsStackOptions insStackOptions) {
            return setInsStackOptions(PbOptional.of(insStackOptions));
        }

        public PbOptional<IpcClientOptions> getIpcClientOptions() {
            return this.ipcClientOptions;
        }

        public Builder setIpcClientOptions(final PbOptional<IpcClientOptions> ipcClientOptions) {
            PbArguments.checkNotNull(ipcClientOptions, "ipcClientOptions");
            this.ipcClientOptions = ipcClientOptions;
            return this;
        }

        public Builder setIpcClientOptions(final IpcClientOptions ipcClientOptions) {
            return setIpcClientOptions(PbOptional.of(ipcClientOptions));
        }

        public PbOptional<IpcFunction> getFunction() {
            return this.function;
        }

        public Builder setFunction(final PbOptional<IpcFunction> function) {
            PbArguments.checkNotNull(function, "function");
            this.function = function;
            return this;
        }

        public Builder setFunction(final IpcFunction function) {
            return setFunction(PbOptional.of(function));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public MaintProxyIpcOptions build() {
            return new MaintProxyIpcOptions(this);
        }

        /**
         * Both store overloads first build a fresh instance from the current fields and then store
         * it with the same arguments.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
            return build().store(includeDefaults, includePrivateData, variant);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<InOptions> inOptions;
    private final PbOptional<InsStackOptions> insStackOptions;
    private final PbOptional<IpcClientOptions> ipcClientOptions;
    private final PbOptional<IpcFunction> function;
    /**
     * Holds everything restore did not recognize. It takes part in equals and hashCode, so two
     * options that differ only in an unknown entry are not equal.
     */
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies references only, so changing the builder afterwards leaves this instance unchanged.
     */
    private MaintProxyIpcOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.inOptions = builder.inOptions;
        this.insStackOptions = builder.insStackOptions;
        this.ipcClientOptions = builder.ipcClientOptions;
        this.function = builder.function;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<InOptions> getInOptions() {
        return this.inOptions;
    }

    public PbOptional<InsStackOptions> getInsStackOptions() {
        return this.insStackOptions;
    }

    public PbOptional<IpcClientOptions> getIpcClientOptions() {
        return this.ipcClientOptions;
    }

    public PbOptional<IpcFunction> getFunction() {
        return this.function;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // Writes each present nested options object as a subtree through its own store, then the
        // function as text, and finally merges the unknown entries.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.inOptions.isPresent() ) {
            // includeDefaults is passed down to every nested store call, so a compact top-level
            // store also has compact nested stores.
            storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), this.inOptions.get().store(includeDefaults));
        }

        if ( this.insStackOptions.isPresent() ) {
            storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), this.insStackOptions.get().store(includeDefaults));
        }

        if ( this.ipcClientOptions.isPresent() ) {
            storeBuilder.setStore(Stores.IPC_CLIENT_OPTIONS.getAddress(), this.ipcClientOptions.get().store(includeDefaults));
        }

        if ( this.function.isPresent() ) {
            // Written as text through toString and read back by IpcFunction.fromString in
            // Builder.restore.
            storeBuilder.setValue(Values.FUNCTION.getAddress(), this.function.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final boolean includeDefaults, final boolean includePrivateData, final CsConfigurationVariant variant) {
        // The variant must not be null, but it does not change the output, which is the same as
        // that of the two-flag overload.
        PbArguments.checkNotNull(variant, "variant");
        return store(includeDefaults, includePrivateData);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed lazily from all five fields and kept in hash. A combined value of exactly 0
        // looks the same as "not computed", so it is recomputed on each call with the same result;
        // two threads racing here only repeat the same computation.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.inOptions.hashCode();
            result = prime * result + this.insStackOptions.hashCode();
            result = prime * result + this.ipcClientOptions.hashCode();
            result = prime * result + this.function.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof MaintProxyIpcOptions) ) {
            return false;
        }
        final MaintProxyIpcOptions other = (MaintProxyIpcOptions) obj;
        // Equal objects always have equal hashes, so two cached hashes that differ prove
        // inequality without comparing any fields; when either hash is still 0, the fields decide.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // The fields are compared in the same order hashCode uses, ending with the unknown
        // entries.
        if ( !this.inOptions.equals(other.inOptions) ) {
            return false;
        }
        if ( !this.insStackOptions.equals(other.insStackOptions) ) {
            return false;
        }
        if ( !this.ipcClientOptions.equals(other.ipcClientOptions) ) {
            return false;
        }
        if ( !this.function.equals(other.function) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
