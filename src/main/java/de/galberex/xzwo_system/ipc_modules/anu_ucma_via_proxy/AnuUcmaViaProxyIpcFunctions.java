/*
 * Reference-counted facade that runs UCMA queries for the TAPI providers and the version through
 * the proxy IPC path on one client session. The session is retained in the constructor and cleaned
 * up in onRelease. Each query holds the object's monitor, calls checkReleased before touching the
 * session, builds a fresh request and returns only that request's future.
 */
package de.galberex.xzwo_system.ipc_modules.anu_ucma_via_proxy;

import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetVersionResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.ipc_modules.anu_ucma.UcmaIpcTelucmaGetTapiProviderRequest;
import de.galberex.xzwo_system.ipc_modules.anu_ucma.UcmaIpcTelucmaGetVersionRequest;

public class AnuUcmaViaProxyIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Handed to the reference-counting base class in the constructor to tag instances of this
     * type.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE, AnuUcmaViaProxyIpcFunctions.class);

    /**
     * Retained reference owned by this object from construction until onRelease.
     */
    private IpcClientSession fixSession;

    /**
     * Convenience overload with no trace anchor factory.
     */
    public static AnuUcmaViaProxyIpcFunctions newInstance(
            IpcClientSession session) {
        return newInstance(
                session,
                PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Wraps the factory in PbOptional.of before delegating.
     */
    public static AnuUcmaViaProxyIpcFunctions newInstance(
            IpcClientSession session,
            TraceAnchorFactory anchorFactory) {
        return newInstance(
                session,
                PbOptional.of(anchorFactory));
    }

    public static AnuUcmaViaProxyIpcFunctions newInstance(
            IpcClientSession session,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new AnuUcmaViaProxyIpcFunctions(
                session,
                anchorFactory);
    }

    private AnuUcmaViaProxyIpcFunctions(
            IpcClientSession session,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // Retaining keeps the session alive while this object uses it; the matching cleanup
        // happens in onRelease.
        fixSession = References.retain(session);
    }

    public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, PbException> getTapiProviders(
            PbOptional<InOptions> inOptions,
            PbOptional<InsStackOptions> insStackOptions,
            PbOptional<IpcClientOptions> ipcClientOptions,
            CsConfigurationVariant variant) {
        // Holding the monitor across checkReleased and the request creation keeps a concurrent
        // release from running between the check and the use of fixSession.
        synchronized (this.isMonitor) {
            checkReleased();

            // Passes an explicit timeout of PbDuration.valueOf(30000), whereas getVersion passes
            // none.
            return UcmaIpcTelucmaGetTapiProviderRequest.newIpcProxyInstance(
                    fixSession,
                    inOptions,
                    insStackOptions,
                    ipcClientOptions,
                    variant,
                    PbOptional.of(PbDuration.valueOf(30000))
            ).getResult();
        }
    }

    public PbFutureResult<UcmaIpcTelucmaGetVersionResult, PbException> getVersion(
            PbOptional<InOptions> inOptions,
            PbOptional<InsStackOptions> insStackOptions,
            PbOptional<IpcClientOptions> ipcClientOptions,
            CsConfigurationVariant variant) {
        synchronized (this.isMonitor) {
            checkReleased();

            // No timeout argument, so the five-argument factory supplies an empty one.
            return UcmaIpcTelucmaGetVersionRequest.newIpcProxyInstance(
                    fixSession,
                    inOptions,
                    insStackOptions,
                    ipcClientOptions,
                    variant
            ).getResult();
        }
    }

    /**
     * Gives back the session reference taken in the constructor.
     */
    protected void onRelease() {
        References.cleanup(fixSession);
    }
}
