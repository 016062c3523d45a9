/*
 * Base for RPC request handlers that need user management: the constructor checks it for null and
 * keeps a retained reference, and onRelease cleans that reference up before running the parent
 * class's release.
 */
package de.galberex.anfe.rpc.handlers;

import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcRequestHandler;

/**
 * A user management RPC request handler for RPC backend requests.
 */
public abstract class AnynodefeRpcUserManagementRequestHandler
        extends
            RpcRequestHandler
{
    /** Our user management. */
    protected UserManagement fixUserManagement;

    /** @brief Implementation detail. */
    protected AnynodefeRpcUserManagementRequestHandler (
            final ReferenceCountedObjectSort sort,
            final UserManagement userManagement )
    {
        super(sort);
        
        PbArguments
            .checkNotNull (
                    userManagement,
                    "userManagement" );

        // This handler takes its own reference here, and onRelease gives it back, so subclasses
        // that override onRelease must call super to drop it.
        this
            .fixUserManagement =
                References.retain ( userManagement );
    }

    /**
     *
     * @see de.galberex.base.refcount.BaseReferenceCountedObject#onRelease()
     */
    @Override
    protected void onRelease ()
    {
        References
            .cleanup (
                    this
                        .fixUserManagement );

        super.onRelease ();
    }
}
