/*
 * Sends a set of input options over an IPC session to fetch the matching in-stack maintenance
 * configuration, and decodes the reply into a MaintInStackConfig. It follows the object-name
 * variant but encodes the options as a store rather than a string. The request is sent when the
 * object is built, so holding an instance means the call is already in flight; getResult returns
 * its future.
 */
package de.galberex.xzwo_system.ipc_modules.maint;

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
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.maint.MaintInStackConfig;

public final class MaintInStackConfigByOptionsRequest2
{

    public static MaintInStackConfigByOptionsRequest2 newInstance(final IpcClientSession session, final InOptions requestData, final PbOptional<PbDuration> timeout)
    {
        return new MaintInStackConfigByOptionsRequest2(session, requestData, timeout);
    }

    /**
     * Default overload: no timeout.
     */
    public static MaintInStackConfigByOptionsRequest2 newInstance(final IpcClientSession session, final InOptions requestData)
    {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Lets callers test a peer's function table for this function before constructing, because
     * construction sends at once.
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    private MaintInStackConfigByOptionsRequest2(final IpcClientSession session, final InOptions requestData, final PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The options are encoded with store(false), the same flag this class's store passes as
        // includeDefaults, so the wire form is the one without defaults.
        encoder.encodeStore(requestData.store(false));

        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, MaintInStackConfig, PbException, PbException>()
        {
            public MaintInStackConfig transform(final PbBuffer data) throws PbException
            {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                final PbStore configStore;
                try
                {
                    // Exactly one store must be present with nothing after it; any parse error
                    // becomes a PbException that fails the future.
                    configStore = decoder.decodeStore();
                    decoder.ensureEof();
                }
                catch (final PbParsingException exception)
                {
                    throw PbException.newInstance(exception);
                }
                // Only a fully checked store reaches restore, which builds the typed configuration
                // returned through the future.
                return MaintInStackConfig.restore(configStore);
            }

            public PbException transform(final PbException exception)
            {
                return exception;
            }
        });

    }

    public InOptions getRequestData()
    {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<MaintInStackConfig, PbException> getResult()
    {
        return result;
    }

    public PbStore store(final boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Here includeDefaults is passed through, so diagnostic output can show defaults even
        // though the sent request left them out.
        storeBuilder.setStore("requestData", requestData.store(includeDefaults));

        if (timeout.isPresent())
        {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store(false).toString();
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintInStackConfigByOptions");

    private final InOptions requestData;

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<MaintInStackConfig, PbException> result;
}
