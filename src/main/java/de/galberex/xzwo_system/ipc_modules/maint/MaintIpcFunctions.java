/*
 * Sends maint requests over one client session that each instance retains for its whole life. Each
 * public call takes the inherited monitor, runs checkReleased, then builds one request on that
 * session and returns the request's future result without waiting for it. Timeouts differ by call:
 * the in-stack lookup sends none, locateSiptp fixes its own, and the proxy and sndfile calls
 * forward the caller's optional duration. The retain in the constructor is balanced by the cleanup
 * in onRelease, after which checkReleased stops any further call.
 */
package de.galberex.xzwo_system.ipc_modules.maint;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.maint.MaintInStackConfig;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpOptions;
import de.galberex.xzwo.maint.locate_siptp.MaintLocateSiptpResult;
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcOptions;
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcResult;
import de.galberex.xzwo.maint.sndfile.MaintSndfileConvertOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileConvertResult;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.maint.locate_siptp.MaintLocateSiptpRequest2;
import de.galberex.xzwo_system.ipc_modules.maint.proxy_ipc.MaintProxyIpcRequest;
import de.galberex.xzwo_system.ipc_modules.maint.sndfile.MaintSndfileConvertRequest;
import de.galberex.xzwo_system.ipc_modules.maint.sndfile.MaintSndfileProbeRequest;

/**
 * Facade over one retained client session for the maint functions, using the same release checks
 * under the monitor as the main facade.
 */
public class MaintIpcFunctions extends BaseReferenceCountedObject
{

    /**
     * Shared by all instances and handed to the base constructor as the sort of this type.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MaintIpcFunctions.class);

    /**
     * The constructor is private, so this factory is the only way to get an instance; the
     * constructor takes its own retained reference to the session.
     */
    public static MaintIpcFunctions newInstance(final IpcClientSession session)
    {
        return new MaintIpcFunctions(session);
    }

    private MaintIpcFunctions(final IpcClientSession session)
    {
        super(SORT);
        // The session is retained until onRelease cleans it up.
        this.fixSession = References.retain(session);
    }


    public PbFutureResult<MaintInStackConfig, PbException> inStackConfigByOptions(final InOptions inOptions)
    {
        // checkReleased and the send share the monitor, so a release cannot drop the session
        // mid-call.
        synchronized (isMonitor)
        {
            checkReleased();
            // Sends without a timeout.
            return MaintInStackConfigByOptionsRequest2.newInstance(fixSession, inOptions).getResult();
        }
    }

    public PbFutureResult<MaintLocateSiptpResult, PbException> locateSiptp(final MaintLocateSiptpOptions maintLocateSiptpOptions)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // This call always uses a 60000 duration; the proxy and sndfile calls take their
            // timeout from the caller.
            return MaintLocateSiptpRequest2.newInstance(fixSession, maintLocateSiptpOptions, PbOptional.of(PbDuration.valueOf(60000))).getResult();
        }
    }

    /**
     * The options, variant and timeout go to the request unchanged, so what an empty timeout means
     * is decided by the request, not here.
     */
    public PbFutureResult<MaintProxyIpcResult, PbException> proxyIpc(final MaintProxyIpcOptions options, final CsConfigurationVariant variant, final PbOptional<PbDuration> timeout)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MaintProxyIpcRequest.newInstance(fixSession, options, variant, timeout).getResult();
        }
    }

    /**
     * Same pattern as proxyIpc: the caller's optional timeout is forwarded as is.
     */
    public PbFutureResult<MaintSndfileProbeResult, PbException> sndfileProbe(final MaintSndfileProbeOptions options, final PbOptional<PbDuration> timeout)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MaintSndfileProbeRequest.newInstance(fixSession, options, timeout).getResult();
        }
    }

    public PbFutureResult<MaintSndfileConvertResult, PbException> sndfileConvert(final MaintSndfileConvertOptions options, final PbOptional<PbDuration> timeout)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Each call builds a new request and nothing is cached, so two conversions with the
            // same options send two requests.
            return MaintSndfileConvertRequest.newInstance(fixSession, options, timeout).getResult();
        }
    }

    /**
     * Drops the session reference taken in the constructor.
     */
    @Override
    protected void onRelease()
    {
        References.cleanup(fixSession);
    }

    /**
     * Assigned only in the constructor and read only while holding the monitor, after
     * checkReleased has passed.
     */
    private IpcClientSession fixSession;

}
