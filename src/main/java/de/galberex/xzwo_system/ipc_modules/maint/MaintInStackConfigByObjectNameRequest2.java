/*
 * Asks the remote side, over an IPC session, for the in-stack maintenance configuration of one
 * object record name and decodes the reply into a MaintInStackConfig. Constructing the request
 * sends it immediately. The name travels as a single encoded string, and the reply must hold
 * exactly one store. Accessors return the inputs and the pending future, and store and toString
 * render them for diagnostics.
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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.maint.MaintInStackConfig;

public final class MaintInStackConfigByObjectNameRequest2
{

    public static MaintInStackConfigByObjectNameRequest2 newInstance(final IpcClientSession session, final CsObjectRecordName requestData, final PbOptional<PbDuration> timeout)
    {
        return new MaintInStackConfigByObjectNameRequest2(session, requestData, timeout);
    }

    /**
     * Overload with no timeout; it delegates with an empty optional.
     */
    public static MaintInStackConfigByObjectNameRequest2 newInstance(final IpcClientSession session, final CsObjectRecordName requestData)
    {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Checks only whether the peer's function table contains this function name; nothing is sent.
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    private MaintInStackConfigByObjectNameRequest2(final IpcClientSession session, final CsObjectRecordName requestData, final PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The request body is the name's string form alone; the peer sees nothing else of the
        // CsObjectRecordName.
        encoder.encodeString(requestData.toString());

        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, MaintInStackConfig, PbException, PbException>()
        {
            public MaintInStackConfig transform(final PbBuffer data) throws PbException
            {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                final PbStore configStore;
                try
                {
                    // The reply must be one encoded store followed by end of data. A missing store
                    // or trailing bytes raise a parsing error, which is wrapped so the future
                    // completes with a PbException.
                    configStore = decoder.decodeStore();
                    decoder.ensureEof();
                }
                catch (final PbParsingException exception)
                {
                    throw PbException.newInstance(exception);
                }
                // The typed configuration is rebuilt only after the whole buffer has been
                // consumed, so restore never sees a partly checked reply.
                return MaintInStackConfig.restore(configStore);
            }

            public PbException transform(final PbException exception)
            {
                return exception;
            }
        });

    }

    public CsObjectRecordName getRequestData()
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

        // The name is stored as text, matching the form sent on the wire.
        storeBuilder.setValue("requestData", requestData.toString());

        if (timeout.isPresent())
        {
            // This entry is present only when a timeout was given; intValue converts the duration
            // for the store.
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

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("maintInStackConfigByObjectName");

    private final CsObjectRecordName requestData;

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<MaintInStackConfig, PbException> result;
}
