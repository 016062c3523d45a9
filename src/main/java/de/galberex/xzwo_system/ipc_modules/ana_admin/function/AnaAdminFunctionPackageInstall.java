/*
 * Starts a remote "packageInstall" run as soon as it is constructed. It builds rexec options whose
 * parameters are the stored install options and hands them to a new AnaAdminRexecClient. Every
 * public method after construction takes the inherited isMonitor lock, calls checkReleased and
 * forwards to that single client. The object is therefore a reference-counted, serialised front
 * over the client's receive, send, exit and end state. The client is parented to this object's
 * trace stream, and onRelease cleans up the client before that stream.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.function;

import de.galberex.anynodead.AnynodeadModule;
import de.galberex.anynodead.ana_admin.function.AnaAdminFunctionPackageInstallOptions;
import de.galberex.anynodead.ana_admin.rexec.AnaAdminRexecOptions;
import de.galberex.ipc.IpcClientSession;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.ipc_modules.ana_admin.rexec.AnaAdminRexecClient;

/** 
 * Runs the "packageInstall" function remotely through an {@link AnaAdminRexecClient}.
 */
public final class AnaAdminFunctionPackageInstall
extends BaseReferenceCountedObject
{
    //
    // ========================================================
    // = FACTORIES / INSTANCES
    // ========================================================
    //

    public static AnaAdminFunctionPackageInstall
    newInstance(final IpcClientSession session, final AnaAdminFunctionPackageInstallOptions options)
    {
        // Form without a trace anchor: delegates with an empty optional, so the constructor
        // completes no anchor.
        return newInstance(session, options, PbOptional.empty());
    }
    
    public static AnaAdminFunctionPackageInstall
    newInstance(final IpcClientSession session, final AnaAdminFunctionPackageInstallOptions options, final TraceAnchorFactory anchorFactory)
    {
        // Wraps the factory so that the constructor completes an anchor on this object's trace
        // stream once the client exists.
        return newInstance(session, options, PbOptional.of(anchorFactory));
    }
    
    public static AnaAdminFunctionPackageInstall
    newInstance(final IpcClientSession session,
                final AnaAdminFunctionPackageInstallOptions options,
                final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new AnaAdminFunctionPackageInstall(session, options, anchorFactory);
    }

    private AnaAdminFunctionPackageInstall(final IpcClientSession session,
                                           final AnaAdminFunctionPackageInstallOptions options,
                                           final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // SORT is static and so is set before any instance exists, which lets it be passed to the
        // base constructor here although it is declared at the end of the class.
        super(SORT);
        
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        
        // The rexec function name is fixed to "packageInstall". The caller's options reach the
        // remote side only as the stored parameter block.
        final AnaAdminRexecOptions clientOptions =
            AnaAdminRexecOptions.Builder.newInstance("packageInstall")
                .setParameters(options.store())
                .build();
        
        // isTrs has a field initializer, which Java runs after super(SORT) and before this body,
        // so it is ready here. The client's traces are anchored under this object's stream.
        fixClient = AnaAdminRexecClient.newInstance(session, clientOptions, isTrs.parentAnchorFactory());
        fixOptions = options;
        
        // The caller's anchor is completed only after the client has been created; with an empty
        // optional, nothing is linked.
        if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(isTrs);
        }
    }
    
    //
    // ========================================================
    // = BUSINESS
    // ========================================================
    //
   
    public void completeAnchor(final TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");
        
        synchronized (isMonitor)
        {
            checkReleased();
            
            // The client's anchor is completed first and then this object's own stream, both from
            // the same factory and under the monitor, like every other forwarder.
            fixClient.completeAnchor(anchorFactory);
            anchorFactory.createAndComplete(isTrs);
        }
    }
    
    public AnaAdminFunctionPackageInstallOptions
    getOptions()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Returns the same options instance given at construction; the field is final and
            // never replaced.
            return fixOptions;
        }
    }
    
    public boolean
    isReceiveFinished()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Answered entirely by the client; this method adds only the lock and the release
            // check.
            return fixClient.isReceiveFinished();
        }
    }

    public PbOptional<String>
    receive()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Returns whatever the client yields next as a PbOptional, empty or not. The lock
            // serialises it with send and the other forwarders.
            return fixClient.receive();
        }
    }

    public void
    addReceiveAlertable(final Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            fixClient.addReceiveAlertable(alertable);
        }
    }
    
    public void
    removeReceiveAlertable(final Alertable alertable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            fixClient.removeReceiveAlertable(alertable);
        }
    }

    public PbIntUnsigned
    getMaxSendMessageSize()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return fixClient.getMaxSendMessageSize();
        }
    }

    public void
    send(final PbBuffer message)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Sending goes straight to the client; getMaxSendMessageSize reports the client's
            // limit for a message.
            fixClient.send(message);
        }
    }

    public PbOptional<Long>
    getExitValue()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // The exit value is optional because it comes only from the client, which may report
            // none.
            return fixClient.getExitValue();
        }
    }

    public boolean
    isEnd()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return fixClient.isEnd();
        }
    }

    public void
    addEndSignalable(final Signalable pbSignalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            // Registration is delegated; whether and when the signalable fires is up to the
            // client.
            fixClient.addEndSignalable(pbSignalable);
        }
    }

    public void
    removeEndSignalable(final Signalable pbSignalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            fixClient.removeEndSignalable(pbSignalable);
        }
    }

    //
    // ========================================================
    // = OTHER
    // ========================================================
    //

    public static final ReferenceCountedObjectSort SORT =
               ReferenceCountedObjectSort.newInstance(AnynodeadModule.INSTANCE, AnaAdminFunctionPackageInstall.class);
    
    @Override
    protected void
    onRelease()
    {
        // The client is cleaned up first, then the trace stream that was its parent anchor source.
        References.cleanup(fixClient);

        References.cleanup(isTrs);
    }
    
    /**
     * Stream named after this class. It supplies the client's parent anchor factory and receives
     * every anchor completed through this object.
     */
    private final TraceStream isTrs = Trace.newStream(AnaAdminFunctionPackageInstall.class);
    
    private final AnaAdminRexecClient fixClient;

    private final AnaAdminFunctionPackageInstallOptions fixOptions;
}
