/*
 * Models a response packet holding an id and a payload store, with no fields beyond those kept by
 * IpcxWsIdPacket. restore builds it from the base helpers, and store, hashCode and equals all
 * delegate to the base implementations, so getType and the kind checks are its only own behaviour.
 * equals accepts only another IpcxWsResponsePacket, so an error packet with the same id and
 * payload is never equal to it, although the hashes may coincide.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

public final class IpcxWsResponsePacket extends IpcxWsIdPacket {

    public static final String TYPE = "RESPONSE";

    /**
     * Only the payload is checked for null; any int id is accepted.
     */
    public static IpcxWsResponsePacket newInstance(final int id, final PbStore payload) {
        PbArguments.checkNotNull(payload, "payload");
        return new IpcxWsResponsePacket(id, payload);
    }

    /**
     * Only the id and payload are read from the store; options goes unused and extra entries are
     * ignored.
     */
    public static IpcxWsResponsePacket restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        final int id = IpcxWsIdPacket.restoreIdImpl(store);
        final PbStore payload = IpcxWsIdPacket.restorePayloadImpl(store);

        return newInstance(
            id,
            payload
        );
    }

    /**
     * Hash cache with 0 as the not-yet-computed marker, so a hash that really is 0 gets recomputed
     * each time.
     */
    private int hash;

    private IpcxWsResponsePacket(final int id, final PbStore payload) {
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
     * A kind mismatch raises NoSuchElementException here; the OrThrow forms throw a checked
     * PbException with a descriptive message.
     */
    @Override
    public IpcxWsRequestPacket asRequestPacket() {
        throw new NoSuchElementException();
    }

    @Override
    public IpcxWsRequestPacket asRequestPacketOrThrow() throws PbException {
        throw PbException.newInstance(
            "Expected a request packet but received a response packet."
        );
    }

    @Override
    public boolean isResponsePacket() {
        return true;
    }

    @Override
    public IpcxWsResponsePacket asResponsePacket() {
        return this;
    }

    @Override
    public IpcxWsResponsePacket asResponsePacketOrThrow() throws PbException {
        return this;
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
            "Expected an error packet but received a response packet."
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
            "Expected an event packet but received a response packet."
        );
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Each call builds a new store from the base fields.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Computed on first use without locking, which is harmless since the result depends only
        // on fields fixed at construction.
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
        if (!(obj instanceof IpcxWsResponsePacket)) {
            return false;
        }
        final IpcxWsResponsePacket other = (IpcxWsResponsePacket) obj;
        // Differing cached hashes, for instance 17 and 42, end the comparison early, but only when
        // both sides have cached one.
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
        // The serialized form is exactly what the base class writes.
        super.storeImpl(storeBuilder, options);
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        // The result equals the base fold starting from 1 with prime 31, so it matches an error
        // packet with the same id and payload.
        result = super.hashCodeImpl(prime, result);
        return result;
    }

    /**
     * Only called from equals after the instanceof check, so other is never null.
     */
    protected boolean equalsImpl(final IpcxWsResponsePacket other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        return true;
    }

    //endregion

}
