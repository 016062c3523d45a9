/*
 * Starts a control exchange by sending a protocol version, a session identifier and a controllable
 * identifier, and exposes the parsed answer as a future of IpcControlStartResponseData. The
 * constructor encodes the three values in that fixed order, sends them under FUNCTION with the
 * optional timeout, and attaches a transformation to the session's future. The reply must hold
 * exactly two strings with nothing after them. The first is a protocol name that
 * IpcControlProtocolName.isOk accepts, and the second parses as a flag set of
 * IpcControllableFeature values. Any other reply fails the future with a PbException that wraps
 * the parse error.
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
import de.galberex.xzwo.ipc.control.IpcControlProtocolName;
import de.galberex.xzwo.ipc.control.IpcControllableFeature;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Represents a start request.
 */
public final class IpcControlStartRequest {
    /**
     * Construction sends the request immediately; the returned object tracks that single call.
     */
    public static IpcControlStartRequest newInstance(final IpcClientSession session, final int protocolVersion, final PbIdentifier sessionIdentifier, final PbIdentifier controllableIdentifier, final PbOptional<PbDuration> timeout) {
        return new IpcControlStartRequest(session, protocolVersion, sessionIdentifier, controllableIdentifier, timeout);
    }

    /**
     * Supplies an empty optional for the timeout, since the constructor rejects null.
     */
    public static IpcControlStartRequest newInstance(final IpcClientSession session, final int protocolVersion, final PbIdentifier sessionIdentifier, final PbIdentifier controllableIdentifier) {
        return newInstance(session, protocolVersion, sessionIdentifier, controllableIdentifier, PbOptional.<PbDuration>empty());
    }

    /**
     * Checks whether the supplied table contains the corresponding function.
     *
     * @param table The table.
     * @return Whether the table contains the corresponding function.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // Uses the same FUNCTION constant that the constructor sends under.
        return table.contains(FUNCTION);
    }

//------------------------------------------------------------------------------

    /**
     * The associated function to use for requests.
     */
    public final static IpcFunction FUNCTION = IpcFunction.newInstance("ipcControlStart");

//------------------------------------------------------------------------------

    private final long protocolVersion;
    private final PbIdentifier sessionIdentifier;
    private final PbIdentifier controllableIdentifier;
    private final PbOptional<PbDuration> timeout;
    /**
     * Completes only once both reply strings have been decoded and validated.
     */
    private final PbFutureResult<IpcControlStartResponseData, PbException> result;

    /**
     * Constructor.
     *
     * @param session The client session.
     * @param protocolVersion The protocolVersion to use.
     * @param sessionIdentifier The session identifier.
     * @param controllableIdentifier The controllable identifier.
     * @param timeout The optional timeout.
     */
    private IpcControlStartRequest(final IpcClientSession session, final int protocolVersion, final PbIdentifier sessionIdentifier, final PbIdentifier controllableIdentifier, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");
        PbArguments.checkNotNull(controllableIdentifier, "controllableIdentifier");
        PbArguments.checkNotNull(timeout, "timeout");

        this.protocolVersion = protocolVersion;
        this.sessionIdentifier = sessionIdentifier;
        this.controllableIdentifier = controllableIdentifier;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The version is encoded as a long, even though the parameter is an int, so the wire field
        // has the width of a long.
        encoder.encodeLong(protocolVersion);
        // The session identifier goes before the controllable identifier. The two are the same
        // type, so swapping them would still compile but would send them in the wrong order.
        encoder.encodeBuffer(sessionIdentifier.toBuffer());
        encoder.encodeBuffer(controllableIdentifier.toBuffer());

        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, IpcControlStartResponseData, PbException, PbException>() {
                @Override
                public IpcControlStartResponseData transform(final PbBuffer data) throws PbException {
                    PbDecoder decoder = PbDecoder.newInstance(data);

                    IpcControlProtocolName protocolName;
                    PbFlagSet<IpcControllableFeature> features;

                    try
                    {
                        // The reply strings are read in the order name, then features.
                        String protocolNameStr = decoder.decodeString();

                        // The name is checked before newInstance is called. If isOk rejects a name
                        // such as "x", the thrown message reads "Invalid protocol name. Name: x",
                        // and the catch below wraps it.
                        if (!IpcControlProtocolName.isOk(protocolNameStr)) {
                            throw PbParsingException.newInstance(String.format("Invalid protocol name. Name: %s", protocolNameStr));
                        }

                        protocolName = IpcControlProtocolName.newInstance(protocolNameStr);

                        // This call runs inside the try, so any PbParsingException it raises is
                        // wrapped like the other decode failures.
                        features = PbFlagSet.parse(decoder.decodeString(), IpcControllableFeature.values(), IpcControllableFeature.class);

                        // Any data after the second string makes the reply invalid.
                        decoder.ensureEof();
                    }
                    catch (PbParsingException e) {
                        // Parse errors become PbException, so the future's error type covers both
                        // transport failures and malformed replies.
                        throw PbException.newInstance(e);
                    }

                    // The result is built only after every check above has passed.
                    return IpcControlStartResponseData.newInstance(protocolName, features);
                }

                @Override
                public PbException transform(final PbException exception) {
                    // Send failures pass through unchanged.
                    return exception;
                }
            }
        );
    }

    /**
     * Returns the protocolVersion to use.
     *
     * @return The protocolVersion to use.
     */
    public long getProtocolVersion() {
        return this.protocolVersion;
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
     * Returns the controllable identifier.
     *
     * @return The controllable identifier.
     */
    public PbIdentifier getControllableIdentifier() {
        return this.controllableIdentifier;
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
    public PbFutureResult<IpcControlStartResponseData, PbException> getResult() {
        return this.result;
    }

    /**
     * Returns a store which represents this data.
     *
     * @return A store which represents this data.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The widened long version is stored, matching the field's type.
        storeBuilder.setValueLong("protocolVersion", this.protocolVersion);
        storeBuilder.setValue("sessionIdentifier", this.sessionIdentifier);
        storeBuilder.setValue("controllableIdentifier", this.controllableIdentifier);
        if (this.timeout.isPresent()) {
            // The timeout is written only when present, as its intValue.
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
