/*
 * Sends one csipcModuleStatus IPC call for a named module and exposes the reply as a future
 * PbStore. The constructor checks its arguments, encodes the module name as the sole request
 * field, sends it with the optional timeout, and wraps the reply future so that the buffer is
 * decoded into one store. All work happens at construction. The remaining methods only return the
 * stored name, timeout and future, or render them as a diagnostic store.
 */
package de.galberex.xzwo_system.ipc_modules.csipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CsipcModuleStatusRequest {
    public static CsipcModuleStatusRequest newInstance(IpcClientSession session, PbModuleName moduleName, PbOptional<PbDuration> timeout){
        return new CsipcModuleStatusRequest(session, moduleName, timeout);
    }

    public static CsipcModuleStatusRequest newInstance(IpcClientSession session, PbModuleName moduleName){
        return newInstance(session, moduleName, PbOptional.empty());
    }

    /**
     * Support is a membership test of csipcModuleStatus in the given table; construction does not
     * perform this check itself.
     */
    public static boolean supported(IpcFunctionTable table){
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Identifies the remote call; the same object is passed to send and to the support check.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcModuleStatus");

    private final PbModuleName moduleName;
    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbStore,PbException> result;

    private CsipcModuleStatusRequest(IpcClientSession session, PbModuleName moduleName, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(moduleName, "moduleName");
        // A null timeout is rejected; callers that want none pass an empty optional, as the
        // two-argument factory does.
        PbArguments.checkNotNull(timeout, "timeout");

        this.moduleName = moduleName;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // Only the module name's string form is encoded, so the request body is a single string.
        encoder.encodeString(moduleName.toString());

        // Building the object issues the call; the reply future from send is wrapped before being
        // stored in result.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>() {
                    @Override
                    public PbStore transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // Decoding must consume the whole buffer: ensureEof rejects leftover
                            // bytes, and a parsing failure from either step becomes a PbException.
                            PbStore resultStore = decoder.decodeStore();
                            decoder.ensureEof();

                            return resultStore;
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Errors from the send are handed to the caller as they are.
                        return exception;
                    }
                }
        );
    }

    public PbModuleName getModuleName(){
        return this.moduleName;
    }

    public PbOptional<PbDuration> getTimeout(){
        return this.timeout;
    }

    public PbFutureResult<PbStore,PbException> getResult(){
        return this.result;
    }

    public PbStore store(){
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue("moduleName", this.moduleName.toString());
        // Without a timeout the "timeout" key is left out rather than written as a default value.
        if (this.timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // The nested store comes from the result future itself, so it shows the reply side as well
        // as the request.
        storeBuilder.setStore("result", this.result.store());

        return storeBuilder.build();
    }

    public String toString(){
        return this.store().toString();
    }
}
