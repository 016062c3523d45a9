/*
 * Gives a reference-counted handle that holds one IPC client session and issues requests over it.
 * The constructor retains the session. Each call method issues a fresh request under the object's
 * monitor and hands back only that request's future, and onRelease gives the session back. Each
 * call runs checkReleased first, so calls are meant to happen before release.
 */
package de.galberex.xzwo_system.ipc_modules.anu_ucma;

import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetVersionResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;

public class AnuUcmaIpcFunctions
    extends BaseReferenceCountedObject
{
    /**
     * Identifies this class to the reference-counting base, which receives it in the constructor.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance
        (
            XzwoSystemModule.INSTANCE,
            AnuUcmaIpcFunctions.class
        );

    public static AnuUcmaIpcFunctions newInstance
    (
        IpcClientSession session
    )
    {
        return newInstance
        (
            session,
            PbOptional.empty()
        );
    }

    public static AnuUcmaIpcFunctions newInstance
    (
        IpcClientSession session,
        TraceAnchorFactory anchorFactory
    )
    {
        return newInstance
        (
            session,
            PbOptional.of(anchorFactory)
        );
    }

    public static AnuUcmaIpcFunctions newInstance
    (
        IpcClientSession session,
        PbOptional<TraceAnchorFactory> anchorFactory
    )
    {
        return new AnuUcmaIpcFunctions
        (
            session,
            anchorFactory
        );
    }

    /**
     * Holds the retained session from construction until onRelease, and every request goes over
     * it.
     */
    private IpcClientSession fixSession;

    private AnuUcmaIpcFunctions
    (
        IpcClientSession session,
        PbOptional<TraceAnchorFactory> anchorFactory
    )
    {
        super(SORT);

        //
        // session fixen
        //
        fixSession = References.retain(session);
    }

    /**
     * Creates and sends a new request on each call, with no timeout, and returns its future. The
     * request object itself is not kept.
     */
    public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, PbException> getTapiProviders()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return
                UcmaIpcTelucmaGetTapiProviderRequest.newInstance
                (
                    fixSession
                ).
                getResult();
        }
    }

    public PbFutureResult<UcmaIpcTelucmaGetVersionResult, PbException> getVersion()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return
                UcmaIpcTelucmaGetVersionRequest.newInstance
                (
                    fixSession
                ).
                getResult();
        }
    }

    /**
     * Pairs with the References.retain in the constructor, so the session reference held by this
     * object is dropped when it is released.
     */
    protected void onRelease()
    {
        //
        // session freigeben:
        //
        References.cleanup(fixSession);
    }
}
