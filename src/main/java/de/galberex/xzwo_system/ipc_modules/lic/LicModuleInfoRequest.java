/*
 * Fetches the licensing module's info through the generic CS IPC module-info request, naming the
 * module with LicModule.NAME. The underlying request and its future are created in the
 * constructor. The exposed future is a transformed one: successful PbStore data is converted with
 * LicModuleInfo.restore, and exceptions pass through unchanged. The timeout, the support check and
 * the store form are all taken from the underlying request.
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
import de.galberex.xzwo.cs.module.LicModuleInfo;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcModuleInfoRequest;

public final class LicModuleInfoRequest {
    /**
     * The optional timeout is handed unchanged to the underlying CsipcModuleInfoRequest.
     */
    public static LicModuleInfoRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
        return new LicModuleInfoRequest(session, timeout);
    }

    public static LicModuleInfoRequest newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Support is decided entirely by the generic module-info request, since this class adds no IPC
     * function of its own.
     */
    public static boolean supported(IpcFunctionTable table) {
        return CsipcModuleInfoRequest.supported(table);
    }

    private final CsipcModuleInfoRequest moduleInfoRequest;
    private final PbFutureResult<LicModuleInfo, PbException> result;

    private LicModuleInfoRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
        this.moduleInfoRequest = CsipcModuleInfoRequest.newInstance(session, LicModule.NAME, timeout);
        // Converts the raw reply store into a LicModuleInfo. restore may throw PbException, and
        // the exception side is passed through as is.
        this.result = PbTransformedFutureResult.newInstance(this.moduleInfoRequest.getResult(),
                                                            new PbTransformedFutureResult.Transformation<PbStore, LicModuleInfo, PbException, PbException>() {
                                                                @Override
                                                                public LicModuleInfo transform(PbStore data) throws PbException {
                                                                    return LicModuleInfo.restore(data);
                                                                }

                                                                @Override
                                                                public PbException transform(PbException exception) {
                                                                    return exception;
                                                                }
                                                            });
    }

    public PbOptional<PbDuration> getTimeout() {
        return this.moduleInfoRequest.getTimeout();
    }

    public PbFutureResult<LicModuleInfo, PbException> getResult() {
        return this.result;
    }

    /**
     * Serialized form of the underlying request; toString prints it.
     */
    public PbStore store() {
        return this.moduleInfoRequest.store();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
