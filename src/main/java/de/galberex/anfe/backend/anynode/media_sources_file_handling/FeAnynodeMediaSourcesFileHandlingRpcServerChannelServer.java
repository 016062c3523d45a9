/*
 * Exposes Media Sources file handling over RPC as a reference-counted channel server. Incoming
 * requests are queued by transferRequest into intRequestQueue, which is handed to an
 * RpcServerChannelServer together with the start, request and stop functions, the event name and a
 * session factory. For each channel start, the factory checks the user's permissions and the
 * selected backend, acknowledges the request and opens a
 * FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession on the Anynode backend. The public
 * methods and onRelease all lock isMonitor, so a release cannot run between checkReleased and the
 * work that follows it. References retained or created in the constructor are cleaned up in
 * onRelease.
 */
package de.galberex.anfe.backend.anynode.media_sources_file_handling;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.AnynodeBackend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.rpc.server.RpcServerChannelServer;
import de.galberex.rpc.server.RpcServerChannelSession;
import de.galberex.rpc.server.RpcServerChannelSessionFactory;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

/**
 * Provides access to the Media Sources file handling at a backend on top of Anynodefe's RPC service.
 */

public final class FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer extends BaseReferenceCountedObject
{
    /**
     * Read-only table of the channel's three RPC functions, each paired with a default duration;
     * it is built once in the static block further down.
     */
    public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

    /**
     * Identifies this class to the reference-counting base class; it is passed to super in the
     * constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.class);

    /**
     * The three function names and EVENT_NAME make up the channel's wire protocol as given to
     * RpcServerChannelServer, so changing any of these strings changes what clients must send.
     */
    private static final RpcFunction START_FUNCTION = RpcFunction.newInstance("FE_ANYNODE_MEDIA_SOURCES_FILE_HANDLING_START");

    private static final RpcFunction REQUEST_FUNCTION = RpcFunction.newInstance("FE_ANYNODE_MEDIA_SOURCES_FILE_HANDLING_REQUEST");

    private static final RpcFunction STOP_FUNCTION = RpcFunction.newInstance("FE_ANYNODE_MEDIA_SOURCES_FILE_HANDLING_STOP");

    /**
     * Event by the server channel.
     */

    private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("FE_ANYNODE_MEDIA_SOURCES_FILE_HANDLING_EVENT");

    /**
     * Created as a field initializer, so it already exists when the constructor body prefixes it
     * with an anchor and passes it to the channel server.
     */
    private final TraceStream isTrs = Trace.newStream(FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.class);

    /**
     * The fix fields hold references retained in the constructor, or created there, and each one
     * is cleaned up exactly once in onRelease.
     */
    private final UserManagement fixUserManagement;

    private final BackendsService fixBackendsService;

    private final BackendSelectionService fixBackendSelectionService;

    private final RpcServerChannelServer fixChannelServer;

    private final IdBasedFileUploadRegistration fixFileUploadRegistration;

    /**
     * Created by this instance instead of being retained; it buffers requests from transferRequest
     * for the channel server.
     */
    private final RpcRequestQueue intRequestQueue;

    /**
     * Creates the service.
     * 
     * @param userManagement
     *        the user management.
     * @param backendsService
     *        the backend service to retrieve the Anynode backend.
     * @param backendSelectionService
     *        the service to select the backend.
     * @param mediaSourceUploadRegistration
     *        the Media Sources file upload registration.
     */

    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer newInstance(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, IdBasedFileUploadRegistration mediaSourceUploadRegistration)
    {
        // Passes an empty optional, so the trace stream is not prefixed by any anchor.
        return newInstance(userManagement, backendsService, backendSelectionService, mediaSourceUploadRegistration, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Creates the service.
     * 
     * @param userManagement
     *        the user management.
     * @param backendsService
     *        the backend service to retrieve the Anynode backend.
     * @param backendSelectionService
     *        the service to select the backend.
     * @param mediaSourceUploadRegistration
     *        the Media Sources file upload registration.
     * @param anchorFactory
     *        A trace anchor factory.
     */

    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer newInstance(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, IdBasedFileUploadRegistration mediaSourceUploadRegistration, TraceAnchorFactory anchorFactory)
    {
        // Wraps the factory so that the constructor prefixes the trace stream with it.
        return newInstance(userManagement, backendsService, backendSelectionService, mediaSourceUploadRegistration, PbOptional.of(anchorFactory));
    }

    /**
     * Creates the service.
     * 
     * @param userManagement
     *        the user management.
     * @param backendsService
     *        the backend service to retrieve the Anynode backend.
     * @param backendSelectionService
     *        the service to select the backend.
     * @param mediaSourceUploadRegistration
     *        the Media Sources file upload registration.
     * @param anchorFactory
     *        an optional anchor factory.
     */

    public static FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer newInstance(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, IdBasedFileUploadRegistration mediaSourceUploadRegistration, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // All three overloads end here; the constructor does the argument checks.
        return new FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer(userManagement, backendsService, backendSelectionService, mediaSourceUploadRegistration, anchorFactory);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // METHODS
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Completes the specified anchor factory by the trace stream of this server.
     * 
     * @param anchorFactory
     *        A trace anchor factory.
     */

    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Locks the same monitor as onRelease, so a release either finishes first, making
        // checkReleased fail, or waits until this block is done.
        synchronized (this.isMonitor)
        {
            checkReleased();

            // Adds this server's trace stream to the caller's anchor, so the caller's traces link
            // to this server's trace.
            anchorFactory.createAndComplete(this.isTrs);
        }
    }

    /**
     * Transfers an RPC request to this RPC server channel server for handling.
     * 
     * @param request
     *        An RPC request.
     */

    public void transferRequest(RpcRequest request)
    {
        PbArguments.checkNotNull(request, "request");

        synchronized (this.isMonitor)
        {
            checkReleased();

            // When the queue refuses the request, it is completed as service unavailable, so the
            // client still gets a reply and the request is not silently dropped.
            if (!this.intRequestQueue.offer(request))
            {
                request.completeWithServiceUnavailable();
            }
        }
    }

    @Override
    protected void onRelease()
    {
        // Cleanup runs under the monitor, so it cannot overlap with completeAnchor or
        // transferRequest.
        synchronized (this.isMonitor)
        {
            isTrs.append(getClass(), "onRelease", "Release");

            // Releases the retained collaborators, then the channel server and the queue, which
            // were created here.
            References.cleanup(fixUserManagement);
            References.cleanup(fixBackendsService);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(fixChannelServer);
            References.cleanup(fixFileUploadRegistration);
            References.cleanup(intRequestQueue);

            // Cleaned up last, so the "Release" entry written above reaches the stream before it
            // is released.
            References.cleanup(isTrs);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////

    static
    {
        // Static initializers run in textual order, so the RpcFunction constants declared above
        // are already set when they are used as keys here.
        final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();

        rpcFunctionsBuilder.put(START_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(REQUEST_FUNCTION, PbDefaultable.getDefault());
        rpcFunctionsBuilder.put(STOP_FUNCTION, PbDefaultable.getDefault());

        RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
    }

    /**
     * All arguments are checked before anything is retained, so a null argument fails before any
     * reference is taken.
     */
    private FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer(UserManagement userManagement, BackendsService backendsService, BackendSelectionService backendSelectionService, IdBasedFileUploadRegistration mediaSourceUploadRegistration, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);

        PbArguments.checkNotNull(userManagement, "userManagement");
        PbArguments.checkNotNull(backendsService, "backendsService");
        PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
        PbArguments.checkNotNull(mediaSourceUploadRegistration, "mediaSourceUploadRegistration");
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        // Initialize

        this.fixUserManagement = References.retain(userManagement);
        this.fixBackendsService = References.retain(backendsService);
        this.fixBackendSelectionService = References.retain(backendSelectionService);

        // Prefix trace

        if (anchorFactory.isPresent())
        {
            // The prefix is applied before isTrs is handed to the channel server, so everything
            // traced through it already carries the anchor.
            anchorFactory.get().createAndComplete(this.isTrs);
        }

        // Initialize

        this.intRequestQueue = RpcRequestQueue.newInstance();
        // Retained here because startSession passes it into every new channel session.
        this.fixFileUploadRegistration = References.retain(mediaSourceUploadRegistration);

        // Built last, because the session factory reads the fields set above whenever a channel
        // start arrives.
        this.fixChannelServer = RpcServerChannelServer.newInstance(this.isTrs, this.intRequestQueue, START_FUNCTION, REQUEST_FUNCTION, STOP_FUNCTION, EVENT_NAME, new RpcServerChannelSessionFactoryImpl());
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CLASS IMPLEMENTATIONS « RPC session factory implementation »
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final class RpcServerChannelSessionFactoryImpl implements RpcServerChannelSessionFactory
    {
        /**
         * Answers each channel start itself: it refreshes the session, links the trace, checks
         * permissions, resolves the selected backend and either completes the request and returns
         * a new session, or completes it with an error and returns empty.
         */
        @Override
        public PbOptional<? extends RpcServerChannelSession> startSession(RpcRequest request)
        {
            PbArguments.checkNotNull(request, "request");

            // Extend session

            request.sessionOrCreateSession().refresh();

            // Prefix trace

            request.completeAnchor(FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.childAnchorFactory());

            // Check permission

            final PbOptional<User> user = FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.fixUserManagement.lookup(request.initiatingUser());

            // The finally block releases the looked-up user on every path, including the early
            // return when permission is denied.
            try
            {
                final Permissions permissions = User.getPermissions(user);

                // Both conditions are required, user-interface access and read-write configuration
                // access; if either one is missing, the start is refused.
                if
                (
                    (permissions.getUserInterface() != AccessPrivilege.ACCESS) ||
                    (permissions.getConfigurationMode() != ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
                )
                {
                    // Marks the trace as notable so that the refusal stands out among ordinary
                    // entries.
                    FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.setNotable();
                    FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.appendFmt
                    (
                        getClass(),
                        "startSession",
                        "User has no permission to start a Media Sources file handling communication channel. User: %s",
                        User.getDisplayNameTrs(user)
                    );

                    // Completes the start request with a no-permission error before returning, so
                    // the client receives a reply even though no session is opened.
                    request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to start a Media Sources file handling communication channel."));

                    // Returning empty means no channel session is created for this start.
                    return PbOptional.empty();
                }
            }
            finally
            {
                References.cleanup(user);
            }

            // Query backend service to find the selected backend instance

            final PbOptional<? extends Backend<?, ?>> backend = FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.fixBackendsService.getBackend(FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.fixBackendSelectionService.getValue());

            // The finally block releases the backend lookup result whether or not a backend was
            // found.
            try
            {
                if (!backend.isPresent())
                {
                    FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.setNotable();
                    FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.append(getClass(), "startSession", "No backend selected.");

                    // With no backend selected, the start is answered with a conflict and no
                    // session is opened.
                    request.completeWithConflict();

                    return PbOptional.empty();
                }

                // Query Anynode backend instance

                final AnynodeBackend anynodeBackend = backend.get().getAnynodeBackend();

                // The local Anynode backend reference is released after the session is built, even
                // if building it throws.
                try
                {
                    // Acknowledge request

                    request.complete();

                    // Create RPC server channel session

                    return PbOptional.of(FeAnynodeMediaSourcesFileHandlingRpcServerChannelSession.newInstance(request.eventTransferSession(), FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.fixFileUploadRegistration, anynodeBackend, FeAnynodeMediaSourcesFileHandlingRpcServerChannelServer.this.isTrs.parentAnchorFactory()));
                }
                finally
                {
                    References.cleanup(anynodeBackend);
                }
            }
            finally
            {
                References.cleanup(backend);
            }
        }
    }
}
