/*
 * Sends standby master role-change requests over one IPC client session that this
 * reference-counted object holds. The constructor retains the session, masterTryChangeRole sends
 * through it only after checkReleased under isMonitor, and onRelease hands it to
 * References.cleanup, so requests belong before release.
 */
package de.galberex.xzwo_system.ipc_modules.an_standby;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleFlag;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterChangeRoleResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.an_standby.master.AnStandbyMasterTryChangeRoleRequest;

public class AnStandbyIpcFunctions extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE,
            AnStandbyIpcFunctions.class
    );

    public static AnStandbyIpcFunctions newInstance(final IpcClientSession session) {
        return new AnStandbyIpcFunctions(session);
    }

    private AnStandbyIpcFunctions(final IpcClientSession session) {
        super(SORT);
        fixSession = References.retain(session);
    }

    public PbFutureResult<AnStandbyMasterChangeRoleResult, PbException> masterTryChangeRole(
            final CsObjectRecordName objectName,
            final PbFlagSet<AnStandbyMasterChangeRoleFlag> flags
    ) {
        // The release check and the send run as one block for any code that also synchronizes on
        // isMonitor.
        synchronized (isMonitor) {
            checkReleased();
            // The three-argument factory gives the request an empty timeout, and the future comes
            // back at once without waiting for the reply.
            return AnStandbyMasterTryChangeRoleRequest
                    .newInstance(fixSession, objectName, flags)
                    .getResult();
        }
    }

    /* private */

    @Override
    protected void onRelease() {
        References.cleanup(fixSession);
    }

    /**
     * Set once in the constructor and read by every request until onRelease.
     */
    private IpcClientSession fixSession;
}
