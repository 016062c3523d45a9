/*
 * Requests the CS module's configuration by delegating to the generic csipc module-config request,
 * with CsModule.NAME as the module name, and then turns the returned store into a CsModuleConfig.
 * The delegate sends the call while this object is being constructed, so the typed future exists
 * as soon as newInstance returns. Failures to restore the config surface as PbException through
 * that future. Failures from the delegate pass through unchanged.
 */
package de.galberex.xzwo_system.ipc_modules.cs;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.csipc.CsipcModuleConfigRequest;

public final class CsModuleConfigRequest {
    public static CsModuleConfigRequest newInstance(IpcClientSession session, boolean includeDefaults, boolean includePrivateData, PbOptional<PbDuration> timeout){
        return new CsModuleConfigRequest(session, includeDefaults, includePrivateData, timeout);
    }

    public static CsModuleConfigRequest newInstance(IpcClientSession session, boolean includeDefaults, boolean includePrivateData){
        // An empty optional is passed on to the delegate as the timeout rather than null, because
        // the delegate rejects a null timeout.
        return newInstance(session, includeDefaults, includePrivateData, PbOptional.empty());
    }

    /**
     * Support depends only on the delegate's csipcModuleConfig function being in the table,
     * because this class adds no IPC function of its own.
     */
    public static boolean supported(IpcFunctionTable table){
        return CsipcModuleConfigRequest.supported(table);
    }

    private final CsipcModuleConfigRequest moduleInfoRequest;
    private final PbFutureResult<CsModuleConfig,PbException> result;

    private CsModuleConfigRequest(IpcClientSession session, boolean includeDefaults, boolean includePrivateData, PbOptional<PbDuration> timeout) {
        // Creating the delegate sends the request at once; both flags are forwarded unchanged.
        this.moduleInfoRequest = CsipcModuleConfigRequest.newInstance(session, CsModule.NAME, includeDefaults, includePrivateData, timeout);
        this.result = PbTransformedFutureResult.newInstance(this.moduleInfoRequest.getResult(),
                new PbTransformedFutureResult.Transformation<PbStore,CsModuleConfig, PbException, PbException>() {
                    @Override
                    public CsModuleConfig transform(PbStore data) throws PbException {
                        try {
                            // A store that cannot be restored as a CsModuleConfig is rewrapped, so
                            // callers only ever see PbException.
                            return CsModuleConfig.restore(data);
                        } catch (PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Decoding or send failures already raised by the delegate reach the
                        // caller as they are.
                        return exception;
                    }
                }
        );
    }

    public PbOptional<PbDuration> getTimeout(){
        return this.moduleInfoRequest.getTimeout();
    }

    public PbFutureResult<CsModuleConfig,PbException> getResult(){
        return this.result;
    }

    /**
     * The diagnostic store is the delegate's, so it shows the module name, the timeout and the raw
     * store result rather than the restored config.
     */
    public PbStore store(){
        return this.moduleInfoRequest.store();
    }

    public String toString(){
        return this.store().toString();
    }
}
