/*
 * Fetches the licensing module's status through the generic CS IPC module-status request, naming
 * the module with LicModule.NAME. The request is built in the constructor, and its PbStore result
 * is wrapped in a transformed future. That future yields LicModuleStatus.restore of the data on
 * success and the original PbException on failure. The timeout, the support check and the store
 * form are read straight from the wrapped request, so this class keeps no state beyond the two
 * final fields.
 */
package de.galberex.xzwo_system.ipc_modules.lic;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.module.LicModule;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcModuleStatusRequest;

public final class LicModuleStatusRequest {
    /**
     * The timeout is passed through to CsipcModuleStatusRequest without any checks here.
     */
    public static LicModuleStatusRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new LicModuleStatusRequest(session, timeout);
    }

    public static LicModuleStatusRequest newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Support is whatever the generic module-status request reports for the table.
     */
    public static boolean supported(IpcFunctionTable table) {
        return CsipcModuleStatusRequest.supported(table);
    }

    private final CsipcModuleStatusRequest moduleStatusRequest;
    private final PbFutureResult<LicModuleStatus, PbException> result;

    private LicModuleStatusRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
        this.moduleStatusRequest = CsipcModuleStatusRequest.newInstance(session, LicModule.NAME, timeout);
        // Success data is restored into a LicModuleStatus, which may itself throw PbException;
        // failures are forwarded as the same exception object.
        this.result = PbTransformedFutureResult.newInstance(this.moduleStatusRequest.getResult(),
                                                            new PbTransformedFutureResult.Transformation<PbStore, LicModuleStatus, PbException, PbException>() {
                                                                @Override
                                                                public LicModuleStatus transform(PbStore data) throws PbException {
                                                                    return LicModuleStatus.restore(data);
                                                                }

                                                                @Override
                                                                public PbException transform(PbException exception) {
                                                                    return exception;
                                                                }
                                                            });
    }

    public PbOptional<PbDuration> getTimeout() {
        return this.moduleStatusRequest.getTimeout();
    }

    public PbFutureResult<LicModuleStatus, PbException> getResult() {
        return this.result;
    }

    /**
     * Delegates to the wrapped request; also used by toString.
     */
    public PbStore store() {
        return this.moduleStatusRequest.store();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
