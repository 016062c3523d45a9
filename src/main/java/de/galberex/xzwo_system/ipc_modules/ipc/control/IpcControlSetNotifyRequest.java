/*
 * Sends a request that sets the notification flags of one identified session, and exposes the
 * reply as a future that carries no value. The constructor validates its arguments, then encodes
 * the session identifier as a buffer followed by the flag set in its string form. It sends that
 * under FUNCTION with the optional timeout and wraps the returned future. The transformation
 * requires the reply to be empty. An empty reply completes the future with the PbVoid instance,
 * and any leftover bytes fail it with a PbException. The supported method lets callers check the
 * peer's function table first.
 */
package de.galberex.xzwo_system.ipc_modules.ipc.control;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.control.IpcControlNotifyFlag;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a set-notify request.
 */
public final class IpcControlSetNotifyRequest {
    /**
     * Construction itself sends the request, so building an instance is the same as issuing the
     * call.
     */
    public static IpcControlSetNotifyRequest newInstance(final IpcClientSession session, final PbIdentifier sessionIdentifier, final PbFlagSet<IpcControlNotifyFlag> notifyFlags, final PbOptional<PbDuration> timeout) {
        return new IpcControlSetNotifyRequest(session, sessionIdentifier, notifyFlags, timeout);
    }

    /**
     * Uses an empty optional for "no timeout", because a null timeout is rejected by the
     * constructor.
     */
    public static IpcControlSetNotifyRequest newInstance(final IpcClientSession session, final PbIdentifier sessionIdentifier, final PbFlagSet<IpcControlNotifyFlag> notifyFlags) {
        return newInstance(session, sessionIdentifier, notifyFlags, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks whether the supplied table contains the corresponding function.
     *
     * @param table The table.
     * @return Whether the table contains the corresponding function.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // Reports whether the peer's table lists the same FUNCTION constant that the constructor
        // sends under.
        return table.contains(FUNCTION);
    }

//------------------------------------------------------------------------------

    /**
     * The associated function to use for requests.
     */
    public final static IpcFunction FUNCTION = IpcFunction.newInstance("ipcControlSetNotify");

//------------------------------------------------------------------------------

    private final PbIdentifier sessionIdentifier;
    /**
     * Kept as given; the same set is encoded into the request and rendered by store.
     */
    private final PbFlagSet<IpcControlNotifyFlag> notifyFlags;
    private final PbOptional<PbDuration> timeout;
    /**
     * The future carries no value, and only completion or failure is meaningful.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    /**
     * Constructor.
     *
     * @param session The client session.
     * @param sessionIdentifier The session identifier.
     * @param notifyFlags The flags.
     * @param timeout The optional timeout.
     */
    private IpcControlSetNotifyRequest(final IpcClientSession session, final PbIdentifier sessionIdentifier, final PbFlagSet<IpcControlNotifyFlag> notifyFlags, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");
        PbArguments.checkNotNull(notifyFlags, "notifyFlags");
        PbArguments.checkNotNull(timeout, "timeout");

        this.sessionIdentifier = sessionIdentifier;
        this.notifyFlags = notifyFlags;
        this.timeout = timeout;

        // The field order is identifier buffer first and flag string second. The receiving side
        // reads in that order, so swapping these lines would change the wire format.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeBuffer(sessionIdentifier.toBuffer());
        encoder.encodeString(notifyFlags.toString());

        // The session's raw buffer future is wrapped here, so getResult never exposes the unparsed
        // reply.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>() {
                @Override
                public PbVoid transform(final PbBuffer data) throws PbException {
                    PbDecoder decoder = PbDecoder.newInstance(data);

                    try
                    {
                        // A successful reply has no body. ensureEof fails on any byte, so even one
                        // trailing byte turns a success into an error.
                        decoder.ensureEof();
                    }
                    catch (PbParsingException e) {
                        // The parse failure is wrapped so that callers see only PbException from
                        // the future.
                        throw PbException.newInstance(e);
                    }

                    // The shared PbVoid instance is returned, because there is no data to decode.
                    return PbVoid.getInstance();
                }

                @Override
                public PbException transform(final PbException exception) {
                    // Transport errors from the session reach the caller unchanged.
                    return exception;
                }
            }
        );
    }

    /**
     * Returns the session identifier.
     *
     * @return The session identifier.
     */
    public PbIdentifier getSessionIdentifier() {
        return this.sessionIdentifier;
    }

    /**
     * Returns the notify flags.
     *
     * @return The notify flags.
     */
    public PbFlagSet<IpcControlNotifyFlag> getNotifyFlags() {
        return this.notifyFlags;
    }

    /**
     * Returns the optional timeout.
     *
     * @return The optional timeout.
     */
    public PbOptional<PbDuration> getTimeout() {
        return this.timeout;
    }

    /**
     * Returns the result.
     *
     * @return The result.
     */
    public PbFutureResult<PbVoid, PbException> getResult() {
        return this.result;
    }

    /**
     * Returns a store which represents this data.
     *
     * @return A store which represents this data.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("sessionIdentifier", this.sessionIdentifier);
        // The flags are stored as a value, while the wire form above uses their string.
        storeBuilder.setValue("notifyFlags", this.notifyFlags);
        if (this.timeout.isPresent()) {
            // The timeout is added only when present, as its intValue, so an absent timeout
            // produces no "timeout" key.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
