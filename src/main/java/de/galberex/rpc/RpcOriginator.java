/*
 * Records the remote address and optional user an RPC call came from, as a reference-counted
 * object. The constructor retains the user, each accessor runs checkReleased under the shared
 * monitor, and onRelease cleans up the retained user.
 */
package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;

/**
 * Reference-counted originator of an RPC call, fixing the remote address and optional user at
 * creation.
 */
public final class RpcOriginator extends BaseReferenceCountedObject implements Originator {
    /**
     * The constructor rejects a null address or a null optional user.
     */
    public static RpcOriginator newInstance(final InAddress remoteAddress, final PbOptional<UsrUser> user) {
        return new RpcOriginator(remoteAddress, user);
    }

    /**
     * Every instance passes this sort to the base class, tagging it with the RPC module and this
     * class.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcOriginator.class);

    private final InAddress fixRemoteAddress;
    private final PbOptional<UsrUser> fixUser;

    private RpcOriginator(final InAddress remoteAddress, final PbOptional<UsrUser> user) {
        super(SORT);
        PbArguments.checkNotNull(remoteAddress, "remoteAddress");
        PbArguments.checkNotNull(user, "user");
        fixRemoteAddress = remoteAddress;
        // The user is retained here and released in onRelease, so the originator holds its own
        // reference.
        fixUser = References.retain(user);
    }

    public InAddress getRemoteAddress() {
        synchronized (isMonitor) {
            checkReleased();
            return fixRemoteAddress;
        }
    }

    /**
     * Returns the stored optional without retaining it, so the caller borrows the originator's
     * reference rather than owning one.
     */
    public PbOptional<UsrUser> user() {
        synchronized (isMonitor) {
            checkReleased();
            return fixUser;
        }
    }

    /**
     * Unlike user(), this hands out a newly retained reference, which the caller then holds and
     * must clean up.
     */
    public PbOptional<UsrUser> getUser() {
        synchronized (isMonitor) {
            checkReleased();
            return References.retain(fixUser);
        }
    }

    @Override
    protected void onRelease() {
        // Only the user needs cleaning up, because the address was never retained.
        References.cleanup(fixUser);
    }
}
