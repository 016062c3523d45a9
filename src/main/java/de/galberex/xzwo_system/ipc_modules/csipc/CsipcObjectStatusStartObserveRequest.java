/*
 * Sends the remote csipcObjectStatusStartObserve call for one identifier and object name, and
 * exposes its outcome as a future. The constructor does all the work. It checks the arguments,
 * encodes the identifier buffer followed by the object name as a string, and sends them through
 * the session with the optional timeout. It then wraps the raw reply future so that a successful
 * reply must carry no data. The call goes out before newInstance returns. The getters only hand
 * back the inputs and the wrapped future, and store backs toString.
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
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CsipcObjectStatusStartObserveRequest {
    private CsipcObjectStatusStartObserveRequest(final IpcClientSession session, final PbIdentifier identifier, final CsObjectRecordName objectName, final PbOptional<PbDuration> timeout) {
        super();
        // All four arguments are required, and an absent timeout is passed as an empty PbOptional
        // rather than null.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(objectName, "objectName");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.objectName = objectName;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The identifier is written first and the object name second, so reordering these lines or
        // adding fields changes the argument layout the function receives.
        encoder.encodeBuffer(identifier.toBuffer());
        encoder.encodeString(objectName.toString());

        final PbBuffer argument = encoder.toBuffer();
        // Sending happens here inside the constructor, so each new instance already starts exactly
        // one remote call.
        final PbFutureResult<PbBuffer,PbException> remoteResult = session.send(FUNCTION, argument, timeout);
        this.result = PbTransformedFutureResult.newInstance(remoteResult, new PbTransformedFutureResult.Transformation<PbBuffer,PbOptional<Void>,PbException,PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // A successful reply must be empty. Any bytes left make ensureEof fail, and
                    // the parsing error is rewrapped as a PbException, so the future fails with
                    // the same exception type as transport errors.
                    decoder.ensureEof();
                } catch (final PbParsingException ex) {
                    throw PbException.newInstance(ex);
                }
                return PbOptional.empty();
            }

            @Override
            public PbException transform(final PbException exception) {
                return exception;
            }
        });
    }

    public static CsipcObjectStatusStartObserveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final CsObjectRecordName objectName, final PbOptional<PbDuration> timeout) {
        return new CsipcObjectStatusStartObserveRequest(session, identifier, objectName, timeout);
    }

    public static CsipcObjectStatusStartObserveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final CsObjectRecordName objectName) {
        // Convenience form that sends with an empty timeout.
        return newInstance(session, identifier, objectName, PbOptional.empty());
    }

    /**
     * Lets callers check whether the peer's function table offers csipcObjectStatusStartObserve
     * before building a request, since construction sends immediately.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }

    public CsObjectRecordName getFlags() {
        return objectName;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbOptional<Void>,PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", identifier);
        storeBuilder.setValue("objectName", objectName);
        // The timeout entry appears only when a timeout was given, and it is stored as the
        // duration's int value.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // The future's own store is nested under result, so toString also shows the state of the
        // reply.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcObjectStatusStartObserve");
    private final PbIdentifier identifier;
    private final CsObjectRecordName objectName;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<Void>,PbException> result;
}
