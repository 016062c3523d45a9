/*
 * Wraps one retained IPC client session and offers one method per remote main-module function.
 * Each call takes the object's monitor, runs the released check, builds the matching request
 * object (which sends at once) and returns that request's future. All requests share the same
 * session. The reference taken at construction is given back in onRelease, so calls belong before
 * release. Results arrive asynchronously as either a decoded value or a PbException.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.xzwo_system.XzwoSystemModule;

public class MainIpcFunctions extends BaseReferenceCountedObject
{

    /**
     * Sort tag handed to the reference-counting base class, tying instances to the system module.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, MainIpcFunctions.class);

    /**
     * Convenience overload without a trace anchor factory; it delegates to the PbOptional form
     * with an empty optional.
     */
    public static MainIpcFunctions newInstance(final IpcClientSession session)
    {
        return newInstance(session, PbOptional.empty());
    }

    public static MainIpcFunctions newInstance(final IpcClientSession session, final TraceAnchorFactory anchorFactory)
    {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    public static MainIpcFunctions newInstance(final IpcClientSession session, final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new MainIpcFunctions(session, anchorFactory);
    }

    private MainIpcFunctions(final IpcClientSession session, final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // Retains the caller's session so it stays usable while this object lives; the matching
        // cleanup is in onRelease.
        this.fixSession = References.retain(session);
    }


    public PbFutureResult<PbOptional<Void>, PbException> configLoad()
    {
        // The released check and the request creation run under the same monitor, so calls from
        // several threads go through here one at a time. Only the pending future is returned, not
        // the reply.
        synchronized (isMonitor)
        {
            checkReleased();
            return MainConfigLoadRequest.newInstance(fixSession).getResult();
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> configSave()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainConfigSaveRequest.newInstance(fixSession).getResult();
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> terminate()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainTerminateRequest.newInstance(fixSession).getResult();
        }
    }

    /**
     * The identifier and flag set pass unchanged to the control-start request. The future's value
     * is a PbOptional of Void and carries no data.
     */
    public PbFutureResult<PbOptional<Void>, PbException> controlStart(final PbIdentifier identifier, final PbFlagSet<MainControlFlag> flags)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlStartRequest.newInstance(fixSession, identifier, flags).getResult();
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> controlStop(final PbIdentifier identifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlStopRequest.newInstance(fixSession, identifier).getResult();
        }
    }

    /**
     * Unlike the other control calls, this one yields structured response data rather than a count
     * or an empty value.
     */
    public PbFutureResult<MainControlConfigResponseData, PbException> controlConfig(final PbIdentifier identifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlConfigRequest.newInstance(fixSession, identifier).getResult();
        }
    }

    public PbFutureResult<PbLongUnsigned, PbException> controlConfigGather(final PbIdentifier identifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlConfigGatherRequest.newInstance(fixSession, identifier).getResult();
        }
    }

    /**
     * Sends the given store as the new configuration. Unlike the load variant, it passes a fixed
     * PbDuration.fromInt(300000) to the request.
     */
    public PbFutureResult<PbLongUnsigned, PbException> controlConfigSet(final PbIdentifier identifier, PbStore csConfig)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlConfigSetRequest.newInstance(fixSession, identifier, csConfig, PbDuration.fromInt(300000)).getResult();
        }
    }

    public PbFutureResult<PbLongUnsigned, PbException> controlConfigLoad(final PbIdentifier identifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlConfigLoadRequest.newInstance(fixSession, identifier).getResult();
        }
    }

    /**
     * Like controlConfigSet, it passes the fixed PbDuration.fromInt(300000) along with the
     * identifier.
     */
    public PbFutureResult<PbLongUnsigned, PbException> controlConfigSave(final PbIdentifier identifier)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return MainControlConfigSaveRequest.newInstance(fixSession, identifier, PbDuration.fromInt(300000)).getResult();
        }
    }

    @Override
    protected void onRelease()
    {
        References.cleanup(fixSession);
    }

    /**
     * Session shared by every request method; assigned once in the constructor and cleaned up in
     * onRelease.
     */
    private IpcClientSession fixSession;

}
