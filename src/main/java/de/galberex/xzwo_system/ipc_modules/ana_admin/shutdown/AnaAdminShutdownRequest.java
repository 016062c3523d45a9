package de.galberex.xzwo_system.ipc_modules.ana_admin.shutdown;

import de.galberex.anynodead.ana_admin.shutdown.AnaAdminShutdownType;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * An APDU request object for sending/receiving the corresponding function on the AnaAdmin IPC-Module.
 *
 * @see AnaAdminShutdownRequestHandler
 */
public final class AnaAdminShutdownRequest {

    /**
     * Allows to change the current state of a activatable target-service.
     * This is used to indicate that current client is about to shutdown the service.
     *
     * @param session A {@link IpcClientSession} to target.
     * @param shutdownType A {@link AnaAdminShutdownType}.
     * @return an {@link AnaAdminShutdownRequest}
     * @throws NullPointerException given {@link IpcClientSession} or {@link AnaAdminShutdownType} is {@code null}.
     */
    public static AnaAdminShutdownRequest newInstance(final IpcClientSession session, final AnaAdminShutdownType shutdownType) {
        return new AnaAdminShutdownRequest(session, shutdownType);
    }

    /**
     * Tests whether given {@link IpcFunctionTable} supports
     * related {@link IpcFunction}.
     *
     * @param table The {@link IpcFunctionTable} to check
     * @return true or false
     * @throws NullPointerException given {@link IpcFunctionTable} is {@code null}.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The wire name the peer dispatches on; changing it breaks the match with the handler side.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminShutdown");

    private final AnaAdminShutdownType shutdownType;
    private final PbFutureResult<PbOptional<Void>, PbException> result;

    private AnaAdminShutdownRequest(final IpcClientSession session, final AnaAdminShutdownType shutdownType) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(shutdownType, "shutdownType");
        this.shutdownType = shutdownType;
        // The type travels inside a store under the key "shutdownType", not as a bare value, so
        // the handler must read it by that key.
        final PbStore.Builder requestStoreBuilder = PbStore.Builder.newInstance(1);
        requestStoreBuilder.setValue("shutdownType", shutdownType);
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestStoreBuilder.build());
        // The request is sent here in the constructor, so creating an instance already triggers
        // the shutdown call.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer()), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The acknowledge carries no payload; any trailing bytes fail the result.
                    decoder.ensureEof();
                } catch (final PbParsingException error) {
                    throw PbException.newInstance(error);
                }
                return PbOptional.empty();
            }

            @Override
            public PbException transform(final PbException exception) {
                // Transport and peer errors pass through unchanged.
                return exception;
            }
        });
    }

    public AnaAdminShutdownType getShutdownType() {
        return this.shutdownType;
    }

    /**
     * Returns the future result that is signaled with the acknowledge (or error) from the peer once its internal
     * logic is done. After that it is safe to close the session-connection.
     * @return a {@link PbFutureResult} containing the response-information's
     */
    public PbFutureResult<PbOptional<Void>, PbException> getResult(){
        return this.result;
    }

    /**
     * Returns a store representation of the invocation argument.
     *
     * @return a store instance, not {@code null}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("shutdownType", this.shutdownType);
        storeBuilder.setStore("result", this.result.store());//TODO: extend this to hold some response status description or error!
        return storeBuilder.build();
    }

    /**
     * Returns a string representation of the invocation argument.
     *
     * @return a string, not {@code null}.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }

}
