/*
 * Sends the miscTimezonesListEx function with an empty argument buffer and exposes the reply as a
 * future that resolves to a PbTimezoneIanaToOffsetMinutesMap. The private constructor performs the
 * send through the session at once, so getting an instance from newInstance already starts the
 * call, while supported lets callers check the peer's function table beforehand. The reply bytes
 * are decoded into a store, and its 'timezonesEx' entry is restored into the map. Any decoding or
 * lookup failure fails the future with a PbException, and store and toString describe the request
 * only through the state of that one future.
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
import de.galberex.xzwo.pb.PbTimezoneIanaToOffsetMinutesMap;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Request for the "miscTimezonesListEx" function, which returns IANA zones mapped to offset
 * minutes; it has no timeout, and the send starts in the constructor.
 */
public final class MiscTimezonesListExRequest {

    // -----------------------------------------------------------------------
    public static MiscTimezonesListExRequest newInstance(
        final IpcClientSession session)
    {
        // Each call builds a new request and so sends a new call; nothing is cached or reused.
        return new MiscTimezonesListExRequest(session);
    }

    // -----------------------------------------------------------------------
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // The constructor does not consult the table, so callers that must avoid unsupported calls
        // need to check here first.
        return table.contains(FUNCTION);
    }


    // -----------------------------------------------------------------------
    public static final IpcFunction FUNCTION =
        IpcFunction.newInstance("miscTimezonesListEx");

    // -----------------------------------------------------------------------
    private final PbFutureResult<
        PbTimezoneIanaToOffsetMinutesMap, PbException> result;

    // -----------------------------------------------------------------------
    private MiscTimezonesListExRequest(final IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // The raw send future is wrapped so that the reply is decoded once it arrives; an empty
        // buffer is sent because this call passes no arguments.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance()),
            new PbTransformedFutureResult.Transformation<PbBuffer,
                PbTimezoneIanaToOffsetMinutesMap, PbException, PbException>()
            {
                @Override
                public PbTimezoneIanaToOffsetMinutesMap transform(
                    final PbBuffer data) throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final PbStore responseDataStore;

                    try {
                        responseDataStore = decoder.decodeStore();
                        // Any bytes left after the store make the reply invalid.
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        // Parsing errors are rewrapped so that the future fails only with
                        // PbException, which matches its declared error type.
                        throw PbException.newInstance(e);
                    }

                    final PbOptional<PbStore> timezonesStore =
                        responseDataStore.getStore("timezonesEx");
                    // The map sits under "timezonesEx"; if that key is missing the future fails
                    // rather than yielding an empty map.
                    if (!timezonesStore.isPresent()) {
                        throw PbException.newInstance(
                            "TimezonesEx parameter not found.");
                    }

                    // Errors thrown while restoring the map end the transformation and fail the
                    // future.
                    return PbTimezoneIanaToOffsetMinutesMap.restore(
                        timezonesStore.get());
                }

                @Override
                public PbException transform(final PbException exception) {
                    // Failures from the send itself are forwarded unchanged as the future's error.
                    return exception;
                }
            });
    }

    // -----------------------------------------------------------------------
    public PbFutureResult<
        PbTimezoneIanaToOffsetMinutesMap, PbException> getResult()
    {
        // The same future is returned on every call; callers wait on it or poll it for the decoded
        // map.
        return result;
    }

    // -----------------------------------------------------------------------
    public PbStore store() {
        // Only the result is recorded, since this request carries no options and no timeout.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    // -----------------------------------------------------------------------
    @Override
    public String toString() {
        // A fresh store is built on each call, so the text reflects the future's state at that
        // moment.
        return store().toString();
    }
}
