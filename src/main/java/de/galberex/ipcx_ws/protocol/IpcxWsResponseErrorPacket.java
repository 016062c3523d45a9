/*
 * Models an error packet that holds only an id and a payload store. It adds no fields of its own:
 * restore, storeImpl, hashCodeImpl and equalsImpl all defer to IpcxWsIdPacket, so only getType and
 * the kind checks tell it apart from IpcxWsResponsePacket. Because equals demands an
 * IpcxWsResponseErrorPacket, an error packet and a response packet with the same id and payload
 * are never equal, even though their hash codes can match.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

public final class IpcxWsResponseErrorPacket extends IpcxWsIdPacket {

    public static final String TYPE = "ERROR";

    /**
     * Only payload is null-checked; id is taken as is.
     */
    public static IpcxWsResponseErrorPacket newInstance(final int id, final PbStore payload) {
        PbArguments.checkNotNull(payload, "payload");
        return new IpcxWsResponseErrorPacket(id, payload);
    }

    /**
     * Reads just the id and payload through the base helpers; options is not consulted and any
     * other entries in the store are ignored.
     */
    public static IpcxWsResponseErrorPacket restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final int id = IpcxWsIdPacket.restoreIdImpl(store);
        final PbStore payload = IpcxWsIdPacket.restorePayloadImpl(store);

        return newInstance(
            id,
            payload
        );
    }

    /**
     * Lazily filled hash cache; 0 means not computed, so a genuine hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    private IpcxWsResponseErrorPacket(final int id, final PbStore payload) {
        super(id, payload);
    }

    //region Overrides

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public boolean isRequestPacket() {
        return false;
    }

    /**
     * Mismatched as-methods throw the unchecked NoSuchElementException; the OrThrow variants
     * instead throw a PbException naming the expected and actual kinds.
     */
    @Override
    public IpcxWsRequestPacket asRequestPacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsRequestPacket asRequestPacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected a request packet but received an error packet."
        );
    }

    @Override
    public boolean isResponsePacket() {
        return false;
    }

    @Override
    public IpcxWsResponsePacket asResponsePacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsResponsePacket asResponsePacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected a response packet but received an error packet."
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
            "Expected an event packet but received an error packet."
        );
    }

    @Override
    public boolean isResponseErrorPacket() {
        return true;
    }

    @Override
    public IpcxWsResponseErrorPacket asResponseErrorPacket() {
        return this;
    }

    @Override
    public IpcxWsResponseErrorPacket asResponseErrorPacketOrThrow() throws PbException {
        return this;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // A fresh builder on each call, so every call returns a newly built store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Unsynchronized caching is harmless here because the value depends only on state fixed at
        // construction.
        int result = this.hash;
        if (result == 0) {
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
        if (!(obj instanceof IpcxWsResponseErrorPacket)) {
            return false;
        }
        final IpcxWsResponseErrorPacket other = (IpcxWsResponseErrorPacket) obj;
        // A fast rejection that applies only when both hashes are cached and differ, for example
        // 17 against 42.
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
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    //endregion

    //region Internals

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options) {
        // With nothing added, the stored form holds only what the base class writes.
        super.storeImpl(storeBuilder, options);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        // With no extra fields, the hash is the base value folded from result 1 with prime 31.
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * Reached only after the instanceof check in equals, so other is non-null and an error packet.
     */
    protected boolean equalsImpl(final IpcxWsResponseErrorPacket other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    //endregion

}
