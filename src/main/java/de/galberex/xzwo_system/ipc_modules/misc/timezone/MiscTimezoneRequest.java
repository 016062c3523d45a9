/*
 * Asks the remote side for its current timezone through the "miscTimezone" call and exposes the
 * answer as a future PbTimezone.Iana. The constructor sends an empty payload immediately, then
 * decodes the reply into a store. It requires a currentTimezone string in that store and parses
 * it, failing the future with PbException when decoding, the key lookup or the parse fails.
 * supported lets callers test a function table first, while store and toString report the timeout
 * and the future's store.
 */
package de.galberex.xzwo_system.ipc_modules.misc.timezone;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class MiscTimezoneRequest {

    // -----------------------------------------------------------------------
    public static MiscTimezoneRequest newInstance(
        final IpcClientSession session,
        final PbOptional<PbDuration> timeout)
    {
        return new MiscTimezoneRequest(session, timeout);
    }

    /**
     * Overload without a timeout, which passes an empty optional instead.
     */
    public static MiscTimezoneRequest newInstance(
        final IpcClientSession session)
    {
        return newInstance(session, PbOptional.empty());
    }

    // -----------------------------------------------------------------------
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }


    // -----------------------------------------------------------------------
    public static final IpcFunction FUNCTION =
        IpcFunction.newInstance("miscTimezone");

    // -----------------------------------------------------------------------
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbTimezone.Iana, PbException> result;

    // -----------------------------------------------------------------------
    private MiscTimezoneRequest(
        final IpcClientSession session,
        final PbOptional<PbDuration> timeout)
    {
        // Both arguments are checked before the request is sent, so a null never reaches the
        // session.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The call takes no parameters, so the empty buffer instance is sent; session failures
        // pass through the second transform unchanged.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer,
                PbTimezone.Iana, PbException, PbException>()
            {
                @Override
                public PbTimezone.Iana transform(final PbBuffer data)
                    throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final PbStore resultStore;

                    try {
                        resultStore = decoder.decodeStore();
                        // Trailing bytes after the store count as a malformed reply.
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        throw PbException.newInstance(e);
                    }

                    // A reply without currentTimezone is treated as an error rather than an empty
                    // result, so a missing timezone never completes the future successfully.
                    final PbOptional<String> timezoneStr =
                        resultStore.getValue("currentTimezone");
                    if (!timezoneStr.isPresent()) {
                        throw PbException.newInstance(
                            "Parameter currentTimezone not found.");
                    }

                    // fromString receives the optional itself. Because the string is known to be
                    // present here, an empty result means it was not accepted as an IANA name, and
                    // the message quotes it, for example "Parameter currentTimezone invalid:
                    // Mars/Base.".
                    final PbOptional<PbTimezone.Iana> timezone =
                        PbTimezone.Iana.fromString(timezoneStr);
                    if (!timezone.isPresent()) {
                        throw PbException.newInstance(
                            "Parameter currentTimezone invalid: " +
                            timezoneStr.get() + ".");
                    }
                    return timezone.get();
                }

                @Override
                public PbException transform(final PbException exception) {
                    return exception;
                }
            });
    }

    // -----------------------------------------------------------------------
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbTimezone.Iana, PbException> getResult() {
        return result;
    }

    // -----------------------------------------------------------------------
    public PbStore store(final boolean includeDefaults,
        final boolean includePrivateData)
    {
        // With no request data to record, the snapshot holds only the timeout, when present, and
        // the future's store under "result".
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    // -----------------------------------------------------------------------
    @Override
    public String toString() {
        return store(false, false).toString();
    }
}
