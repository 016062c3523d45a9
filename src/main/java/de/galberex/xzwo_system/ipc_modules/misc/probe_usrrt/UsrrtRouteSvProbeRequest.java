/*
 * Builds and sends one remote "miscProbeUsrrt" call. The constructor encodes the probe options
 * into a buffer and hands it to the session with the optional timeout. It then wraps the returned
 * future so that a successful reply buffer is decoded into a UsrrtRouteSvProbeResult. Callers get
 * instances through newInstance, may test a function table with supported beforehand, and read the
 * outcome from getResult. store and toString render the options, the timeout and the future's own
 * store for inspection.
 */
package de.galberex.xzwo_system.ipc_modules.misc.probe_usrrt;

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
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeOptions;
import de.galberex.xzwo.misc.probe_usrrt.UsrrtRouteSvProbeResult;

public final class UsrrtRouteSvProbeRequest {

    // -----------------------------------------------------------------------
    public static UsrrtRouteSvProbeRequest newInstance(
        final IpcClientSession session,
        final UsrrtRouteSvProbeOptions requestData,
        final CsConfigurationVariant variant,
        final PbOptional<PbDuration> timeout)
    {
        return new UsrrtRouteSvProbeRequest(session, requestData, variant, timeout);
    }

    /**
     * Same as the four-argument form, but passes an empty optional instead of a timeout duration.
     */
    public static UsrrtRouteSvProbeRequest newInstance(
        final IpcClientSession session,
        final UsrrtRouteSvProbeOptions requestData,
        final CsConfigurationVariant variant)
    {
        return newInstance(session, requestData, variant, PbOptional.empty());
    }

    // -----------------------------------------------------------------------
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }


    // -----------------------------------------------------------------------
    public static final IpcFunction FUNCTION =
        IpcFunction.newInstance("miscProbeUsrrt");

    // -----------------------------------------------------------------------
    private final UsrrtRouteSvProbeOptions requestData;
    private final PbOptional<PbDuration> timeout;
    /**
     * Kept so that store renders the options with the same configuration variant used when they
     * were encoded.
     */
    private final CsConfigurationVariant variant;
    private final PbFutureResult<UsrrtRouteSvProbeResult, PbException> result;

    // -----------------------------------------------------------------------
    private UsrrtRouteSvProbeRequest(
        final IpcClientSession session,
        final UsrrtRouteSvProbeOptions requestData,
        final CsConfigurationVariant variant,
        final PbOptional<PbDuration> timeout)
    {
        // All four arguments are checked before anything is encoded or sent, so a null never
        // reaches the session.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(variant, "variant");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;
        this.variant = variant;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The wire payload leaves out default values but includes private data, matching the two
        // flags of store, whereas toString passes false for both.
        encoder.encodeStore(requestData.store(false, true, variant));

        // The send happens here, inside the constructor; the wrapping future converts the reply
        // buffer on success and forwards a failure exception as it is.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer,
                UsrrtRouteSvProbeResult, PbException, PbException>()
            {
                @Override
                public UsrrtRouteSvProbeResult transform(final PbBuffer data)
                    throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final PbStore resultStore;

                    try {
                        resultStore = decoder.decodeStore();
                        // A reply that carries bytes after the single store fails the call instead
                        // of having the extra data ignored.
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        // Parse failures are rewrapped so they surface through the same
                        // PbException type as failures passed on from the session.
                        throw PbException.newInstance(e);
                    }

                    return UsrrtRouteSvProbeResult.restore(resultStore);
                }

                @Override
                public PbException transform(final PbException exception) {
                    return exception;
                }
            });
    }

    // -----------------------------------------------------------------------
    public UsrrtRouteSvProbeOptions getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<UsrrtRouteSvProbeResult, PbException> getResult() {
        return result;
    }

    // -----------------------------------------------------------------------
    public PbStore store(final boolean includeDefaults,
        final boolean includePrivateData)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The options are rendered with the caller's flags and the stored variant; the timeout is
        // added only when present, as an int from intValue.
        storeBuilder.setStore("requestData", requestData
            .store(includeDefaults, includePrivateData, variant));
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    // -----------------------------------------------------------------------
    @Override
    public String toString() {
        // Passes false for both flags, so this string leaves out defaults and the private data
        // that the encoded payload carries.
        return store(false, false).toString();
    }
}
