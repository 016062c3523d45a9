/*
 * Gives callers one entry point for the IPC module's built-in functions over a single client
 * session: access probing, the version query and the control-session calls. Each method builds a
 * request object, which sends its call immediately, and returns that request's future without
 * waiting for it. The instance is reference counted: it retains the session when created and
 * cleans it up in onRelease. Every method takes the shared isMonitor lock and calls checkReleased
 * before touching the session.
 */
package de.galberex.xzwo_system.ipc_modules.ipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ipc.IpcVersion;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessProbeResult;
import de.galberex.xzwo.ipc.control.IpcControlFunction;
import de.galberex.xzwo.ipc.control.IpcControlNotifyFlag;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.ipc.access.IpcAccessProbeRequest2;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlRequestRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlSetNotifyRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlStartRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlStartResponseData;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlStateRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlStopRequest;
import de.galberex.xzwo_system.ipc_modules.ipc.control.IpcControlTerminateRequest;

public class IpcIpcFunctions extends BaseReferenceCountedObject {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
        IpcIpcFunctions.class);

    /**
     * Convenience overload without a trace anchor factory; it forwards an empty optional.
     */
    public static IpcIpcFunctions newInstance(IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Wraps the given factory in an optional and forwards to the general factory method.
     */
    public static IpcIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    public static IpcIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new IpcIpcFunctions(session, anchorFactory);
    }

    /**
     * Session reference retained by the constructor and held by this object until onRelease cleans
     * it up; every request goes through it.
     */
    private IpcClientSession fixSession;

    private IpcIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        // Registers with the reference-counting base class under SORT, which is built from the
        // system module and this class.
        super(SORT);
        // Retaining the session keeps it alive alongside this object, balancing the cleanup in
        // onRelease.
        this.fixSession = References.retain(session);
    }

    public PbFutureResult<PbOptional<IpcAccessProbeResult>, PbException> accessProbe(IpcAccessData accessData) {
        // Taking the monitor before checkReleased keeps the release check and the send in one
        // critical section, shared with the other methods here.
        synchronized (this.isMonitor) {
            checkReleased();
            // The probe request gets a fixed duration of 60000, passed as a present optional
            // rather than an empty one.
            return IpcAccessProbeRequest2.newInstance(this.fixSession, accessData,
                PbOptional.of(PbDuration.valueOf(60000))).getResult();
        }
    }

    public PbFutureResult<IpcVersion, PbException> version() {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcVersionRequest.newInstance(this.fixSession).getResult();
        }
    }

    public PbFutureResult<IpcControlStartResponseData, PbException> controlStart(
        int protocolVersion,
        PbIdentifier sessionIdentifier,
        PbIdentifier controllableIdentifier) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Arguments are forwarded unchanged; this class adds no checks of its own.
            return IpcControlStartRequest.newInstance(this.fixSession, protocolVersion, sessionIdentifier,
                controllableIdentifier).getResult();
        }
    }

    public PbFutureResult<PbVoid, PbException> controlStop(
        PbIdentifier sessionIdentifier) {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcControlStopRequest.newInstance(this.fixSession, sessionIdentifier).getResult();
        }
    }

    public PbFutureResult<PbVoid, PbException> controlSetNotify(
        PbIdentifier sessionIdentifier,
        PbFlagSet<IpcControlNotifyFlag> notifyFlags) {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcControlSetNotifyRequest.newInstance(this.fixSession, sessionIdentifier, notifyFlags)
                .getResult();
        }
    }

    public PbFutureResult<PbStore, PbException> controlState(
        PbIdentifier sessionIdentifier) {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcControlStateRequest.newInstance(this.fixSession, sessionIdentifier).getResult();
        }
    }

    public PbFutureResult<PbVoid, PbException> controlTerminate(
        PbIdentifier sessionIdentifier) {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcControlTerminateRequest.newInstance(this.fixSession, sessionIdentifier).getResult();
        }
    }

    /**
     * Sends any control function with a raw payload inside the given control session and returns
     * the raw reply buffer, with no decoding done here.
     */
    public PbFutureResult<PbBuffer, PbException> controlRequest(
        PbIdentifier sessionIdentifier,
        IpcControlFunction function, PbBuffer payload) {
        synchronized (this.isMonitor) {
            checkReleased();
            return IpcControlRequestRequest.newInstance(this.fixSession, sessionIdentifier, function, payload)
                .getResult();
        }
    }

    @Override
    protected void onRelease() {
        References.cleanup(this.fixSession);
    }
}
