/*
 * Sends one csipcModuleInfo IPC call for a named module and exposes the reply as a future PbStore.
 * The request body carries only the module name. The constructor encodes it, sends it over the
 * session with the optional timeout, and wraps the reply future so that the reply is decoded into
 * exactly one store. After construction, getResult hands out that future, and store() and toString
 * describe the request and its result for diagnostics without sending anything again.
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

public final class CsipcModuleInfoRequest {
    public static CsipcModuleInfoRequest newInstance(IpcClientSession session, PbModuleName moduleName, PbOptional<PbDuration> timeout){
        return new CsipcModuleInfoRequest(session, moduleName, timeout);
    }

    public static CsipcModuleInfoRequest newInstance(IpcClientSession session, PbModuleName moduleName){
        return newInstance(session, moduleName, PbOptional.empty());
    }

    /**
     * Lets a caller test the peer's function table before building a request, since construction
     * sends unconditionally.
     */
    public static boolean supported(IpcFunctionTable table){
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Name of the remote call, used both by send and by the support check.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcModuleInfo");

    private final PbModuleName moduleName;
    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbStore,PbException> result;

    private CsipcModuleInfoRequest(IpcClientSession session, PbModuleName moduleName, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(moduleName, "moduleName");
        // Each argument must be non-null; "no timeout" is an empty optional, never null.
        PbArguments.checkNotNull(timeout, "timeout");

        this.moduleName = moduleName;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The module name in its string form is the whole request body; no flags follow it.
        encoder.encodeString(moduleName.toString());

        // The call goes out here, during construction; the transformation is applied to the reply
        // future returned by send.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>() {
                    @Override
                    public PbStore transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // Exactly one store is accepted: ensureEof fails if bytes remain after
                            // it, and that failure or a malformed store is rethrown as a
                            // PbException.
                            PbStore resultStore = decoder.decodeStore();
                            decoder.ensureEof();

                            return resultStore;
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Send failures are forwarded without being wrapped again.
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
        // The timeout entry appears only when one was supplied, written through intValue.
        if (this.timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Embeds the future's own store so the output reflects the reply state next to the request
        // fields.
        storeBuilder.setStore("result", this.result.store());

        return storeBuilder.build();
    }

    public String toString(){
        return this.store().toString();
    }
}
