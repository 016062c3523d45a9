/*
 * Sends one csipcModuleConfig IPC call for a named module and exposes the reply as a future
 * PbStore. The constructor encodes the module name followed by the two flags, sends the buffer
 * over the session with the optional timeout, and wraps the raw reply future so that the reply is
 * decoded into exactly one store. Nothing is sent after construction, so the getters, store and
 * toString only read state set up there. store() renders the request parameters together with the
 * result's state for diagnostics.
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

public final class CsipcModuleConfigRequest {
    public static CsipcModuleConfigRequest newInstance(IpcClientSession session, PbModuleName moduleName, boolean includeDefaults, boolean includePrivateData, PbOptional<PbDuration> timeout){
        return new CsipcModuleConfigRequest(session, moduleName, includeDefaults, includePrivateData, timeout);
    }

    public static CsipcModuleConfigRequest newInstance(IpcClientSession session, PbModuleName moduleName, boolean includeDefaults, boolean includePrivateData){
        return newInstance(session, moduleName, includeDefaults, includePrivateData, PbOptional.empty());
    }

    /**
     * Lets callers check the peer's function table first; the constructor itself sends without
     * checking support.
     */
    public static boolean supported(IpcFunctionTable table){
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The same function object is used for sending and for the support check, so both refer to one
     * remote call name.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcModuleConfig");

    private final PbModuleName moduleName;
    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbStore,PbException> result;

    private CsipcModuleConfigRequest(IpcClientSession session, PbModuleName moduleName, boolean includeDefaults, boolean includePrivateData, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(moduleName, "moduleName");
        // Null is rejected even for the timeout; "no timeout" must be expressed as an empty
        // optional, which is forwarded to send unchanged.
        PbArguments.checkNotNull(timeout, "timeout");

        this.moduleName = moduleName;
        this.timeout = timeout;

        // Values are written without keys, so the order module name, includeDefaults,
        // includePrivateData is the request layout, and reordering these calls changes what the
        // peer receives.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeString(moduleName.toString());
        encoder.encodeBool(includeDefaults);
        encoder.encodeBool(includePrivateData);

        // send is called inside the constructor, so creating the object is what issues the
        // request; the transformation below is applied to the reply future it returns.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>() {
                    @Override
                    public PbStore transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // The reply must hold exactly one encoded store. A malformed store or
                            // trailing bytes left after it end in a PbParsingException, which is
                            // rewrapped as a PbException.
                            PbStore resultStore = decoder.decodeStore();
                            decoder.ensureEof();

                            return resultStore;
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Failures of the send itself reach the caller unchanged.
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
        // The "timeout" key is written only when a timeout was given, so its absence in the output
        // means no timeout was passed.
        if (this.timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Nests the result future's own store, so the diagnostic output includes the reply side as
        // well as the request parameters.
        storeBuilder.setStore("result", this.result.store());

        return storeBuilder.build();
    }

    public String toString(){
        return this.store().toString();
    }
}
