/*
 * Sends one csipcObjectStatus IPC call for a named CS object and exposes the reply as a future
 * PbStore. The constructor validates the object name and timeout, encodes the name's string form,
 * sends it over the session and wraps the reply future so that the buffer decodes into exactly one
 * store. Nothing is sent after construction. getRequestData returns the object name, and store()
 * renders the name, the optional timeout and the result state under the keys objectName, timeout
 * and result.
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
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CsipcObjectStatusRequest {
    public static CsipcObjectStatusRequest newInstance(IpcClientSession session, CsObjectRecordName objectName, PbOptional<PbDuration> timeout){
        return new CsipcObjectStatusRequest(session, objectName, timeout);
    }

    public static CsipcObjectStatusRequest newInstance(IpcClientSession session, CsObjectRecordName objectName){
        return newInstance(session, objectName, PbOptional.empty());
    }

    /**
     * Checks whether the peer offers csipcObjectStatus; creating an instance sends the call
     * without this check.
     */
    public static boolean supported(IpcFunctionTable table){
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Remote call name shared by send and by the support check.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcObjectStatus");

    private final CsObjectRecordName objectName;
    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbStore,PbException> result;

    private CsipcObjectStatusRequest(IpcClientSession session, CsObjectRecordName objectName, PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(objectName, "objectName");
        // Argument checks fail fast before anything is encoded or sent; the timeout must be an
        // optional, possibly empty.
        PbArguments.checkNotNull(timeout, "timeout");

        this.objectName = objectName;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The object is identified on the wire only by its string form, which is the whole request
        // body.
        encoder.encodeString(objectName.toString());

        // The request is sent here; the transformation is applied to the future that send returns.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>() {
                    @Override
                    public PbStore transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        try {
                            // The reply must be exactly one store with nothing after it; a
                            // malformed store or trailing bytes end in a PbParsingException, which
                            // is rewrapped as a PbException.
                            PbStore resultStore = decoder.decodeStore();
                            decoder.ensureEof();

                            return resultStore;
                        } catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Send-side failures pass through unwrapped.
                        return exception;
                    }
                }
        );
    }

    /**
     * Returns the object name this request was built for.
     */
    public CsObjectRecordName getRequestData(){
        return this.objectName;
    }

    public PbOptional<PbDuration> getTimeout(){
        return this.timeout;
    }

    public PbFutureResult<PbStore,PbException> getResult(){
        return this.result;
    }

    public PbStore store(){
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Uses the key objectName here, unlike the module requests, which write moduleName.
        storeBuilder.setValue("objectName", this.objectName.toString());
        if (this.timeout.isPresent()) {
            // The timeout is written through intValue and only when present.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Nests the result future's own store, so the output covers the reply state as well.
        storeBuilder.setStore("result", this.result.store());

        return storeBuilder.build();
    }

    public String toString(){
        return this.store().toString();
    }
}
