/*
 * Models a request packet that carries a function to invoke, a protocol version and a params
 * store, on top of the id and payload handled by IpcxWsIdPacket. restore reads those fields from a
 * PbStore and hands them to newInstance, and storeImpl writes them back under the same addresses,
 * so the two must stay in step. The is/as methods let callers branch on packet kind without
 * casting. hashCode is computed lazily and cached, and equals uses the cached values to reject
 * quickly before comparing fields.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

public final class IpcxWsRequestPacket extends IpcxWsIdPacket {

    public static final String TYPE = "REQUEST";

    /**
     * Apart from restore, this is the only way to build a packet; the null checks here let every
     * other method use function, version and params without checking. id is accepted as is.
     */
    public static IpcxWsRequestPacket newInstance(final IpcxFunction function, final int id, final IpcxVersion version, final PbStore params, final PbStore payload) {
        PbArguments.checkNotNull(function, "function");
        PbArguments.checkNotNull(version, "version");
        PbArguments.checkNotNull(params, "params");
        PbArguments.checkNotNull(payload, "payload");
        return new IpcxWsRequestPacket(function, id, version, params, payload);
    }

    /**
     * The options argument is not consulted. Among the fields read here only the function store is
     * mandatory; a missing version or params falls back to a default instead of failing.
     */
    public static IpcxWsRequestPacket restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final int id = IpcxWsIdPacket.restoreIdImpl(store);
        final PbStore payload = IpcxWsIdPacket.restorePayloadImpl(store);

        final PbOptional<PbStore> functionStore = store.getStore(Stores.FUNCTION.getAddress());
        if (!functionStore.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Stores.FUNCTION.getAddress());
        }
        final IpcxFunction function = IpcxFunction.restore(functionStore.get());
        // If fromString yields nothing, the default version is used below, so an unreadable
        // version string is replaced rather than rejected.
        final PbOptional<IpcxVersion> version = IpcxVersion.fromString(store.getValue(Values.VERSION.getAddress()));
        // An absent params store becomes the shared empty store, which keeps params non-null.
        final PbStore params = store.getStore(Stores.PARAMS.getAddress()).orElse(PbStore.getEmptyInstance());

        // Going through newInstance repeats its null checks on the restored values.
        return newInstance(
            function,
            id,
            version.orElse(IpcxVersion.getDefaultInstance()),
            params,
            payload
        );
    }

    private final IpcxFunction function;
    private final IpcxVersion version;
    private final PbStore params;
    /**
     * Cache for hashCode; 0 means not yet computed, so a packet whose real hash is 0 recomputes it
     * on every call.
     */
    private int hash;

    private IpcxWsRequestPacket(final IpcxFunction function, final int id, final IpcxVersion version, final PbStore params, final PbStore payload) {
        super(id, payload);

        this.function = function;
        this.version = version;
        this.params = params;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public IpcxFunction getFunction() {
        return this.function;
    }

    public IpcxVersion getVersion() {
        return this.version;
    }

    public PbStore getParams() {
        return this.params;
    }

    @Override
    public boolean isRequestPacket() {
        return true;
    }

    @Override
    public IpcxWsRequestPacket asRequestPacket() {
        return this;
    }

    @Override
    public IpcxWsRequestPacket asRequestPacketOrThrow() throws PbException {
        return this;
    }

    @Override
    public boolean isResponsePacket() {
        return false;
    }

    /**
     * The plain as-methods signal a kind mismatch with an unchecked NoSuchElementException, while
     * the OrThrow variants raise a checked PbException whose message names both kinds.
     */
    @Override
    public IpcxWsResponsePacket asResponsePacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsResponsePacket asResponsePacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected a response packet but received a request packet."
        );
    }

    @Override
    public boolean isResponseErrorPacket() {
        return false;
    }

    @Override
    public IpcxWsResponseErrorPacket asResponseErrorPacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsResponseErrorPacket asResponseErrorPacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected an error packet but received a request packet."
        );
    }

    @Override
    public boolean isEventPacket() {
        return false;
    }

    @Override
    public IpcxWsEventPacket asEventPacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsEventPacket asEventPacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected an event packet but received a request packet."
        );
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Unsynchronized: concurrent callers may each compute and store the value, which is
        // harmless because it depends only on final fields.
        int result = this.hash;
        if (result == 0) {
            // Starting from 1, each field folds in as prime * result + fieldHash; for example a
            // running result of 5 and a function hash of 2 give 31 * 5 + 2 = 157.
            final int prime = (31);
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IpcxWsRequestPacket)) {
            return false;
        }
        final IpcxWsRequestPacket other = (IpcxWsRequestPacket) obj;
        // Cached hashes are used only when both sides have computed them; two different nonzero
        // values, say 17 and 42, prove inequality without comparing fields.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the same structure used for serialization, built with display options.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    //region Internals

    private enum Stores implements PbStoreField {

        /**
         * These addresses hold nested stores, written with setStore and read with getStore.
         */
        FUNCTION("function"),
        PARAMS("params")

        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    };

    private enum Values implements PbStoreField {

        /**
         * version is kept as a plain value, written through IpcxVersion.toString and read back
         * through fromString.
         */
        VERSION("version")

        ;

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

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
        // Base fields are written first, then the request fields, under the addresses restore
        // reads.
        super.storeImpl(storeBuilder, options);
        storeBuilder.setStore(Stores.FUNCTION.getAddress(), this.function.store(options));
        storeBuilder.setValue(Values.VERSION.getAddress(), this.version.toString());
        // Unlike function, params is set without applying the options.
        storeBuilder.setStore(Stores.PARAMS.getAddress(), this.params);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        // Base fields are folded in before function, version and params, the same order equalsImpl
        // compares them.
        result = super.hashCodeImpl(prime, result);
        result = (prime * result) + this.function.hashCode();
        result = (prime * result) + this.version.hashCode();
        result = (prime * result) + this.params.hashCode();
        return result;
    }

    /**
     * equals calls this only after its instanceof check, so other is non-null here.
     */
    protected boolean equalsImpl(final IpcxWsRequestPacket other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!this.function.equals(other.function)) {
            return false;
        }
        if (!this.version.equals(other.version)) {
            return false;
        }
        if (!this.params.equals(other.params)) {
            return false;
        }
        return true;
    }

    //endregion

}
