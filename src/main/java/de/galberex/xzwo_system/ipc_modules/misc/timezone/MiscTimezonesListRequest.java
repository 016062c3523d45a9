/*
 * Issues the miscTimezonesList call with no arguments and presents the reply as a future of
 * PbTimezoneIanaList. Construction performs the send, so newInstance is both the factory and the
 * trigger, while supported checks the function table without touching the session. When the reply
 * arrives, its bytes must form exactly one store, and that store's 'timezones' entry is restored
 * into the list. Every failure along that path, and any send error, surfaces as a PbException on
 * the future.
 */
package de.galberex.xzwo_system.ipc_modules.misc.timezone;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.pb.PbTimezoneIanaList;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Request for the "miscTimezonesList" function, which returns the plain list of IANA zones; it is
 * sent on construction and has no timeout.
 */
public final class MiscTimezonesListRequest {

    // -----------------------------------------------------------------------
    public static MiscTimezonesListRequest newInstance(
        final IpcClientSession session)
    {
        // There is no other way to create the request, and the private constructor sends
        // immediately.
        return new MiscTimezonesListRequest(session);
    }

    // -----------------------------------------------------------------------
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // Only the membership of FUNCTION in the table is checked, after a null table is rejected.
        return table.contains(FUNCTION);
    }


    // -----------------------------------------------------------------------
    public static final IpcFunction FUNCTION =
        IpcFunction.newInstance("miscTimezonesList");

    // -----------------------------------------------------------------------
    private final PbFutureResult<PbTimezoneIanaList, PbException> result;

    // -----------------------------------------------------------------------
    private MiscTimezonesListRequest(final IpcClientSession session) {
        // A null session is rejected before any send, so no future is created in that case.
        PbArguments.checkNotNull(session, "session");

        // The transformation turns the reply buffer into the list on success and maps the error on
        // failure; PbBuffer.getEmptyInstance supplies the empty request body.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance()),
            new PbTransformedFutureResult.Transformation<PbBuffer,
                PbTimezoneIanaList, PbException, PbException>()
            {
                @Override
                public PbTimezoneIanaList transform(final PbBuffer data)
                    throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final PbStore responseDataStore;

                    try {
                        responseDataStore = decoder.decodeStore();
                        // Trailing data after the reply store is treated as a parse failure.
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        // Wrapping keeps the checked parsing error inside the PbException channel
                        // that the future declares.
                        throw PbException.newInstance(e);
                    }

                    final PbOptional<PbStore> timezonesStore =
                        responseDataStore.getStore("timezones");
                    // The list is read from "timezones"; if the key is absent the future fails
                    // with a PbException.
                    if (!timezonesStore.isPresent()) {
                        throw PbException.newInstance(
                            "Timezones parameter not found.");
                    }

                    // Restoring the list may throw, which also fails the future.
                    return PbTimezoneIanaList.restore(timezonesStore.get());
                }

                @Override
                public PbException transform(final PbException exception) {
                    // Send errors pass through as they are.
                    return exception;
                }
            });
    }

    // -----------------------------------------------------------------------
    public PbFutureResult<PbTimezoneIanaList, PbException> getResult() {
        // Returns the single future created at construction, which may still be pending.
        return result;
    }

    // -----------------------------------------------------------------------
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Records the future's own store under 'result'; there are no options or timeout to
        // record.
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    // -----------------------------------------------------------------------
    @Override
    public String toString() {
        // Delegates to store, so each call rebuilds the description from the current state of the
        // future.
        return store().toString();
    }
}
