/*
 * Exposes five certificate-enrollment RPC functions and answers them by calling asynchronous
 * enrollment and DNS services. The public wrapper owns one Imp. Imp registers every function on
 * the shared registrar with a single request queue, and its dispatcher task is alerted when that
 * queue can be polled. The task drains the queue under the Imp monitor and hands each request to
 * the handler that matches its function. Each handler checks the initiating user's user-interface
 * permission, refreshes the session, restores the payload and starts an asynchronous call; when
 * that call ends, a one-shot task completes the request with a response or a mapped error.
 * Releasing the wrapper halts the dispatcher and releases Imp, which unregisters the functions and
 * drops its references.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.cert_enrollment_win.CertEnrollmentCertificateRequestException;
import de.galberex.cert_enrollment_win.CertEnrollmentHttpException;
import de.galberex.cert_enrollment_win.CertEnrollmentLdapException;
import de.galberex.cert_enrollment_win.CertEnrollmentService;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceException;
import de.galberex.cert_enrollment_win.CertEnrollmentServiceTemplateList;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.in.dns.DnsDataInSrv;
import de.galberex.xzwo.in.dns.simplification.DnsDataInSrvSet;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

/**
 * Anynodefe certificate enrollment RPC service implementation.
 *
 * @invariant EQUI{ INV.ONLY(imp) }
 */
public final class CertEnrollmentRpcService extends BaseReferenceCountedObject
{
    /**
     * Reference-counting sort of the public wrapper, passed to the base constructor. Imp declares
     * a separate sort of its own for the same purpose.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
                    CertEnrollmentRpcService.class );
    
    
    /**
     * @invariant rpcFunctionRegistrar!=NULL
     * @invariant userManagement!=NULL
     * @oreq +RC
     * @see de.galberex.base.refcount.References#retain(de.galberex.base.refcount.ReferenceCountedObject)
     */
    static final class Imp extends BaseReferenceCountedObject
    {
        /**
         * Imp holds all state and request handling. The wrapper only creates it, forwards
         * completeAnchor to it, and halts and releases it on release.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );
        
        
        /**
         * @post CALL(start)
         * @oreq +RC, isMonitor
         */
        public static Imp newInstance( final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final PbOptional<TraceAnchorFactory> anchorFactory )
        {
            // Construction and start are separate steps. The task is bound to the instance, and
            // the queue subscription is made, only after the constructor has returned, so TaskFunc
            // works on a fully built Imp.
            final Imp instance = new Imp( rpcFunctionRegistrar, userManagement, anchorFactory );
            instance.start();
            
            return instance;
        }
        
        
        /**
         * Function identifiers. Each one is registered on the queue in the constructor, removed in
         * onRelease and compared with equals in TaskFunc to pick its handler. A new function must
         * be added in all three places.
         */
        private static final RpcFunction GET_CA_ROOT_CERTIFICATE_FUNCTION =
                RpcFunction.newInstance( "ANYNODEFE_CERTENROLLMENT_GET_CA_ROOT_CERTIFICATE" );
        private static final RpcFunction GET_CERT_ENROLLMENT_SERVERS_FUNCTION =
                RpcFunction.newInstance( "ANYNODEFE_CERTENROLLMENT_GET_CERT_ENROLLMENT_SERVERS" );
        private static final RpcFunction GET_CERTIFICATE_FUNCTION =
                RpcFunction.newInstance( "ANYNODEFE_CERTENROLLMENT_GET_CERTIFICATE" );
        private static final RpcFunction GET_LDAP_SERVERS_FUNCTION =
                RpcFunction.newInstance( "ANYNODEFE_CERTENROLLMENT_GET_LDAP_SERVERS" );
        private static final RpcFunction GET_TEMPLATES_FUNCTION =
                RpcFunction.newInstance( "ANYNODEFE_CERTENROLLMENT_GET_TEMPLATES" );
        
        
        /**
         * Service-level trace stream. Permission denials and unknown functions are written here,
         * and every polled request is anchored as a child of it, so request traces sit beneath it.
         */
        private final TraceStream isTrs = Trace.newStream( CertEnrollmentRpcService.class );
        /**
         * Single dispatcher task running TaskFunc. start binds it to this instance and subscribes
         * it to the queue, and TaskFunc renews that subscription after each drain.
         */
        private final Task isTask = Task.newInstance( new TaskFunc() );
        
        
        /**
         * The registrar and user management are retained in the constructor and released in
         * onRelease. They are non-null for the object's whole lifetime.
         */
        private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
        private final UserManagement fixUserManagement;
        
        /**
         * One queue receives requests for all five functions, and only TaskFunc polls it. It is
         * released in onRelease after the task's alertable has been removed from it.
         */
        private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
        
        
        /**
         * @pre rpcFunctionRegistrar!=NULL && userManagement!=NULL && anchorFactory!=NULL
         */
        private Imp( final RpcFunctionRegistrar rpcFunctionRegistrar,
                final UserManagement userManagement,
                final PbOptional<TraceAnchorFactory> anchorFactory )
        {
            // super runs first, so the trace stream, task and queue field initializers have
            // already run when the checks below start.
            super( SORT );
            
            // All three arguments are checked before any reference is retained or any function is
            // registered.
            PbArguments.checkNotNull( rpcFunctionRegistrar, "rpcFunctionRegistrar" );
            PbArguments.checkNotNull( userManagement, "userManagement" );
            PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
            
            // The anchor factory is optional. When it is empty, anchoring the service stream is
            // left to a later completeAnchor call.
            if ( anchorFactory.isPresent() ) {
                anchorFactory.get().createAndComplete( this.isTrs );
            }
            
            // The registrar is retained before its first use, and the field keeps it for
            // onRelease, which removes the same five functions again.
            this.fixRpcFunctionRegistrar = References.retain( rpcFunctionRegistrar );
            // All five functions share intRequestQueue, so one task serves every function and
            // dispatch depends only on the function identifier.
            this.fixRpcFunctionRegistrar.addFunction( GET_CA_ROOT_CERTIFICATE_FUNCTION,
                    this.intRequestQueue );
            this.fixRpcFunctionRegistrar.addFunction( GET_CERT_ENROLLMENT_SERVERS_FUNCTION,
                    this.intRequestQueue );
            this.fixRpcFunctionRegistrar.addFunction( GET_CERTIFICATE_FUNCTION,
                    this.intRequestQueue );
            this.fixRpcFunctionRegistrar.addFunction( GET_LDAP_SERVERS_FUNCTION,
                    this.intRequestQueue );
            this.fixRpcFunctionRegistrar.addFunction( GET_TEMPLATES_FUNCTION,
                    this.intRequestQueue );
            
            // Every handler looks up the initiating user through this reference.
            this.fixUserManagement = References.retain( userManagement );
        }
        
        
        /**
         * @pre anchorFactory!=NULL
         */
        public void completeAnchor( final TraceAnchorFactory anchorFactory )
        {
            // The argument is checked before the monitor is taken. checkReleased and the anchoring
            // then run under the same monitor that onRelease holds, so they cannot interleave with
            // release.
            PbArguments.checkNotNull( anchorFactory, "anchorFactory" );
            
            synchronized ( this.isMonitor ) {
                checkReleased();
                
                anchorFactory.createAndComplete( this.isTrs );
            }
        }
        
        /**
         * @post true
         */
        public void halt()
        {
            // Called from the wrapper's onRelease. TaskFunc holds this monitor for a whole drain,
            // so halting waits for any drain in progress to finish.
            synchronized ( this.isMonitor ) {
                checkReleased();
                
                this.isTask.halt();
                
                this.isTrs.append( getClass(), "halt", "Task halt." );
            }
        }
        
        
        /**
         * Undoes the constructor and start. The functions are unregistered first so the registrar
         * stops routing them to the queue. The task's alertable is removed next, then the retained
         * references and the queue are released.
         */
        @Override
        protected void onRelease()
        {
            synchronized ( this.isMonitor ) {
                this.isTrs.append( getClass(), "onRelease", "Release" );
                
                this.fixRpcFunctionRegistrar.removeFunction( GET_CA_ROOT_CERTIFICATE_FUNCTION );
                this.fixRpcFunctionRegistrar.removeFunction( GET_CERT_ENROLLMENT_SERVERS_FUNCTION );
                this.fixRpcFunctionRegistrar.removeFunction( GET_CERTIFICATE_FUNCTION );
                this.fixRpcFunctionRegistrar.removeFunction( GET_LDAP_SERVERS_FUNCTION );
                this.fixRpcFunctionRegistrar.removeFunction( GET_TEMPLATES_FUNCTION );
                
                // The alertable is removed before the queue is cleaned up, since start and
                // TaskFunc subscribed it to this queue.
                this.intRequestQueue.removeCanPollAlertable( this.isTask.asAlertable() );
                References.cleanup( this.fixRpcFunctionRegistrar );
                References.cleanup( this.fixUserManagement );
                References.cleanup( this.intRequestQueue );
                
                // The trace stream is released last, so the release message written above goes to
                // a stream that is still live.
                References.cleanup( this.isTrs );
            }
        }
        
        /**
         * @post true
         */
        private void start()
        {
            // Binds the task to this Imp, then subscribes it to the queue. From then on the task
            // runs TaskFunc whenever the queue reports it can be polled.
            this.isTask.setClosure( this );
            this.intRequestQueue.addCanPollAlertable( this.isTask.asAlertable() );
        }
        
        
        /**
         * Handles a CA root certificate request. After the permission and session steps, it
         * restores the payload and asks the enrollment service for the CA root certificate from
         * the given enrollment server, using the supplied user name, password and domain. The
         * result arrives asynchronously. This method returns as soon as the completion task is
         * attached, while still inside TaskFunc's monitor.
         */
        private void processGetCaRootCertificate( final RpcRequest request )
        {
            PbArguments.checkNotNull( request, "request" );
            
            // The looked-up user is a reference. The finally block releases it on every path,
            // including the early return after a denial.
            final PbOptional<User> user = this.fixUserManagement.lookup( request.initiatingUser() );
            try {
                final Permissions permissions = User.getPermissions( user );
                // Only the exact ACCESS privilege on the user interface is accepted. Any other
                // value is traced on the service stream and answered with a no-permission error,
                // and the request goes no further.
                if ( permissions.getUserInterface() != AccessPrivilege.ACCESS ) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt( getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs( user ) );
                    
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance( "No permission to lookup a certificate chain." ) );
                    return;
                }
            }
            finally {
                References.cleanup( user );
            }
            
            // The session is refreshed only once the permission check has passed, and before the
            // payload is parsed, so a malformed payload from a permitted user still refreshes it.
            request.sessionOrCreateSession().refresh();
            
            final GetCaRootCertificateRequestData requestData;
            // A payload that cannot be restored is traced on the request's own stream and answered
            // as a bad request, without contacting the enrollment service.
            try {
                requestData =
                        GetCaRootCertificateRequestData.restore( request.getPayload() );
            }
            catch ( PbRestorationException e ) {
                request.traceStream().setNotable();
                request.traceStream().appendBuffer(
                        getClass(),
                        "handle",
                        "Invalid request payload.",
                        e,
                        false );
                
                request.completeWithBadRequest();
                return;
            }
            
            // The service call returns at once with a future. The server, user name, password and
            // domain all come from the restored payload.
            final PbFutureResult<CryX509Certificate, CertEnrollmentServiceException>
                    caRootCertificateResult =
                    CertEnrollmentService.getCaRootCertificate(
                            requestData.getCertEnrollmentServer(),
                            requestData.getUserName(),
                            requestData.getPassword(),
                            requestData.getDomain() );
            // When the future ends, it signals a task created for this request. That task's
            // callback does not take the Imp monitor, so the dispatcher is not blocked while the
            // service call is pending.
            caRootCertificateResult.addEndSignalable(
                    Task.newInstance( request, new Task.TaskFunction()
                    {
                        @Override
                        public void run( final Task task )
                        {
                            PbArguments.checkNotNull( task, "task" );
                            
                            // The finally block halts the per-request task after its single run,
                            // whether the request was completed with a response or an error.
                            try {
                                final CryX509Certificate caRootCertificate;
                                try {
                                    // get is reached only after the future has signalled its end.
                                    // It yields the certificate or throws the service failure.
                                    caRootCertificate = caRootCertificateResult.get();
                                }
                                catch ( final CertEnrollmentServiceException e ) {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(
                                            getClass(),
                                            "run",
                                            "Getting caRootCertificate failed.",
                                            e,
                                            false );
                                    
                                    // HTTP failures carry their status code and reason into the
                                    // RPC error. Any other service failure becomes a generic
                                    // service error without detail; the details reach only the
                                    // request trace.
                                    if ( e instanceof CertEnrollmentHttpException ) {
                                        final CertEnrollmentHttpException httpException =
                                                (CertEnrollmentHttpException) e;
                                        request.completeWithError(
                                                CertEnrollmentHttpRpcException.newInstance(
                                                        httpException.getStatusCode(),
                                                        httpException.getReason() ) );
                                    }
                                    else {
                                        request.completeWithError(
                                                CertEnrollmentServiceRpcException.newInstance() );
                                    }
                                    
                                    return;
                                }
                                
                                // The certificate is stored into the response payload. Each error
                                // branch returns before this point, so a request is completed only
                                // once.
                                request.complete(
                                        GetCaRootCertificateResponseData.Builder.newInstance(
                                                caRootCertificate ).store() );
                            }
                            finally {
                                task.halt();
                            }
                        }
                    } ).asSignalable() );
        }
        
        /**
         * Looks up certificate enrollment servers. The domain, user name, password and LDAP server
         * from the payload go to the enrollment service, which returns a list of domain names.
         * Permission checking, session refresh and the one-shot completion task work as in
         * processGetCaRootCertificate.
         */
        private void processGetCertEnrollmentServers( final RpcRequest request )
        {
            PbArguments.checkNotNull( request, "request" );
            
            final PbOptional<User> user = this.fixUserManagement.lookup( request.initiatingUser() );
            try {
                final Permissions permissions = User.getPermissions( user );
                if ( permissions.getUserInterface() != AccessPrivilege.ACCESS ) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt( getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs( user ) );
                    
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance( "No permission to lookup a certificate chain." ) );
                    return;
                }
            }
            finally {
                References.cleanup( user );
            }
            
            request.sessionOrCreateSession().refresh();
            
            final GetCertEnrollmentServersRequestData requestData =
                    GetCertEnrollmentServersRequestData.restore( request.getPayload() );
            
            // Here the LDAP server is passed as the last argument, and the call returns a future
            // of a domain name list rather than a certificate.
            final PbFutureResult<IdnaDomainNameList, CertEnrollmentServiceException>
                    certEnrollmentServersResult = CertEnrollmentService.getServiceDomainNames(
                            requestData.getDomain(),
                            requestData.getUserName(),
                            requestData.getPassword(),
                            requestData.getLdapServer() );
            certEnrollmentServersResult.addEndSignalable(
                    Task.newInstance( request, new Task.TaskFunction()
                    {
                        @Override
                        public void run( final Task task )
                        {
                            PbArguments.checkNotNull( task, "task" );
                            
                            try {
                                final IdnaDomainNameList certEnrollmentServers;
                                try {
                                    certEnrollmentServers = certEnrollmentServersResult.get();
                                }
                                catch ( final CertEnrollmentServiceException e ) {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(
                                            getClass(),
                                            "run",
                                            "Getting certificate enrollment servers failed.",
                                            e,
                                            false );
                                    
                                    // LDAP failures carry the LDAP result code and error message
                                    // into the RPC error. Every other service failure maps to the
                                    // generic service error.
                                    if ( e instanceof CertEnrollmentLdapException ) {
                                        final CertEnrollmentLdapException ldapExecption =
                                                (CertEnrollmentLdapException) e;
                                        request.completeWithError(
                                                CertEnrollmentLdapRpcException.newInstance(
                                                        ldapExecption.getResultCode(),
                                                        ldapExecption.getErrorMessage() ) );
                                    }
                                    else {
                                        request.completeWithError(
                                                CertEnrollmentServiceRpcException.newInstance() );
                                    }
                                    
                                    return;
                                }
                                
                                // The list from the service is placed in the response as returned,
                                // so the server order is the one the enrollment service produced.
                                request.complete(
                                        GetCertEnrollmentServersResponseData.Builder.newInstance()
                                                .setCertEnrollmentServers( certEnrollmentServers )
                                                .store() );
                            }
                            finally {
                                task.halt();
                            }
                        }
                    } ).asSignalable() );
        }
        
        /**
         * Submits a certificate signing request. The CSR, the template real name, the enrollment
         * server, user name, password and domain from the payload go to the enrollment service,
         * which answers with the issued certificate. Permission checking, session refresh, payload
         * errors and the completion task follow the same steps as processGetCaRootCertificate.
         */
        private void processGetCertificate( final RpcRequest request )
        {
            PbArguments.checkNotNull( request, "request" );
            
            final PbOptional<User> user = this.fixUserManagement.lookup( request.initiatingUser() );
            try {
                final Permissions permissions = User.getPermissions( user );
                if ( permissions.getUserInterface() != AccessPrivilege.ACCESS ) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt( getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs( user ) );
                    
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance( "No permission to lookup a certificate chain." ) );
                    return;
                }
            }
            finally {
                References.cleanup( user );
            }
            
            request.sessionOrCreateSession().refresh();
            
            // An unreadable payload, including its CSR, is rejected as a bad request before any
            // enrollment server is contacted.
            final GetCertificateRequestData requestData;
            try {
                requestData = GetCertificateRequestData.restore( request.getPayload() );
            }
            catch ( PbRestorationException e ) {
                request.traceStream().setNotable();
                request.traceStream().appendBuffer(
                        getClass(),
                        "handle",
                        "Invalid request payload.",
                        e,
                        false );
                
                request.completeWithBadRequest();
                return;
            }
            
            final PbFutureResult<CryX509Certificate, CertEnrollmentServiceException>
                    certificateResult = CertEnrollmentService.getCertificate(
                            requestData.getCsr(),
                            requestData.getTemplateRealName(),
                            requestData.getCertEnrollmentServer(),
                            requestData.getUserName(),
                            requestData.getPassword(),
                            requestData.getDomain() );
            certificateResult.addEndSignalable(
                    Task.newInstance( request, new Task.TaskFunction()
                    {
                        @Override
                        public void run( final Task task )
                        {
                            PbArguments.checkNotNull( task, "task" );
                            
                            try {
                                final CryX509Certificate certificate;
                                try {
                                    certificate = certificateResult.get();
                                }
                                catch ( final CertEnrollmentServiceException e ) {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(
                                            getClass(),
                                            "run",
                                            "Getting certificate failed.",
                                            e,
                                            false );
                                    
                                    // The exception types are tested in order, and the first match
                                    // decides. HTTP errors keep their status and reason,
                                    // certificate request errors keep the service's error value
                                    // and reason, and anything else becomes a generic service
                                    // error.
                                    if ( e instanceof CertEnrollmentHttpException ) {
                                        final CertEnrollmentHttpException httpException =
                                                (CertEnrollmentHttpException) e;
                                        request.completeWithError(
                                                CertEnrollmentHttpRpcException.newInstance(
                                                        httpException.getStatusCode(),
                                                        httpException.getReason() ) );
                                    }
                                    else if ( e instanceof CertEnrollmentCertificateRequestException ) {
                                        final CertEnrollmentCertificateRequestException certificateRequestException =
                                                (CertEnrollmentCertificateRequestException) e;
                                        request.completeWithError(
                                                CertEnrollmentCertificateRequestRpcException.newInstance(
                                                        certificateRequestException.getError(),
                                                        certificateRequestException.getReason() ) );
                                    }
                                    else {
                                        request.completeWithError(
                                                CertEnrollmentServiceRpcException.newInstance() );
                                    }
                                    
                                    return;
                                }
                                
                                // The issued certificate is stored into the response. Error
                                // branches return before this point, so each request is completed
                                // once.
                                request.complete(
                                        GetCertificateResponseData.Builder.newInstance(
                                                certificate ).store() );
                            }
                            finally {
                                task.halt();
                            }
                        }
                    } ).asSignalable() );
        }
        
        /**
         * Finds a domain's LDAP servers through DNS instead of the enrollment service. The domain
         * is converted to ASCII, an SRV lookup for _ldap._tcp under it is started, and the
         * distinct SRV targets become the response. Permission checking and session refresh match
         * the other handlers.
         */
        private void processGetLdapServers( final RpcRequest request )
        {
            PbArguments.checkNotNull( request, "request" );
            
            final PbOptional<User> user = this.fixUserManagement.lookup( request.initiatingUser() );
            try {
                final Permissions permissions = User.getPermissions( user );
                if ( permissions.getUserInterface() != AccessPrivilege.ACCESS ) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt( getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs( user ) );
                    
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance( "No permission to lookup a certificate chain." ) );
                    return;
                }
            }
            finally {
                References.cleanup( user );
            }
            
            request.sessionOrCreateSession().refresh();
            
            final GetLdapServersRequestData requestData;
            requestData = GetLdapServersRequestData.restore( request.getPayload() );
            
            final String domain;
            try {
                // toAscii gives the ASCII form of the domain name used in the DNS query. A name
                // that cannot be encoded is traced on the request stream and answered as a bad
                // request, and no query is sent.
                domain = requestData.getDomain().toAscii();
            }
            catch ( final EncodingException e ) {
                request.traceStream().setNotable();
                request.traceStream().appendBuffer(
                        getClass(),
                        "handle",
                        "Invalid domain name: " + requestData.getDomain(),
                        e,
                        false );
                
                request.completeWithBadRequest();
                return;
            }
            
            // Example: the domain example.com gives the SRV name _ldap._tcp.example.com.
            final String service = "_ldap._tcp." + domain;
            
            // The DNS lookup returns a future, like the service calls in the other handlers. Its
            // completion is handled by a one-shot task bound to the request.
            final PbFutureResult<DnsDataInSrvSet, DnsQueryException> srvResult =
                    DnsQuery.getSrv( service, PbOptional.empty() );
            srvResult.addEndSignalable(
                    Task.newInstance( request, new Task.TaskFunction()
                    {
                        @Override
                        public void run( final Task task )
                        {
                            PbArguments.checkNotNull( task, "task" );
                            
                            try {
                                final DnsDataInSrvSet srvData;
                                try {
                                    srvData = srvResult.get();
                                }
                                catch ( final DnsQueryException e ) {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(
                                            getClass(),
                                            "run",
                                            "Getting LDAP servers failed.",
                                            e,
                                            false );
                                    
                                    // Every DNS failure is reported as the generic enrollment
                                    // service error. The DNS details go only to the request's
                                    // trace stream.
                                    request.completeWithError(
                                            CertEnrollmentServiceRpcException.newInstance() );
                                    
                                    return;
                                }
                                
                                // The builder is sized to the record count, which is the largest
                                // list possible once duplicates are removed.
                                final IdnaDomainNameList.Builder resultBuilder =
                                        IdnaDomainNameList.Builder.newInstance(
                                                srvData.size() );
                                // Several SRV records can name the same host, for example with
                                // different ports or priorities. Each target is added once, in the
                                // order the set yields them: targets dc1, dc2, dc1 give the list
                                // dc1, dc2. An empty SRV set produces an empty list rather than an
                                // error.
                                for ( final DnsDataInSrv srv : srvData ) {
                                    if ( !resultBuilder.contains( srv.getTarget() ) ) {
                                        resultBuilder.add( srv.getTarget() );
                                    }
                                }
                                
                                request.complete( GetLdapServersResponseData.Builder.
                                        newInstance().setLdapServers( resultBuilder.build() )
                                        .store() );
                            }
                            finally {
                                task.halt();
                            }
                        }
                    } ).asSignalable() );
        }
        
        /**
         * Lists the certificate templates offered by an enrollment server, using the server, user
         * name, password and domain from the payload. Permission checking, session refresh and the
         * HTTP-or-generic error mapping follow processGetCaRootCertificate.
         */
        private void processGetTemplates( final RpcRequest request )
        {
            PbArguments.checkNotNull( request, "request" );
            
            final PbOptional<User> user = this.fixUserManagement.lookup( request.initiatingUser() );
            try {
                final Permissions permissions = User.getPermissions( user );
                if ( permissions.getUserInterface() != AccessPrivilege.ACCESS ) {
                    this.isTrs.setNotable();
                    this.isTrs.appendFmt( getClass(),
                            "processGetCerificateChain",
                            "User has no permission to lookup a certificate chain. User: %s",
                            User.getDisplayNameTrs( user ) );
                    
                    request.completeWithError(
                            AnynodefeNoPermissionRpcException.newInstance( "No permission to lookup a certificate chain." ) );
                    return;
                }
            }
            finally {
                References.cleanup( user );
            }
            
            request.sessionOrCreateSession().refresh();
            
            final GetTemplatesRequestData requestData =
                    GetTemplatesRequestData.restore( request.getPayload() );
            
            final PbFutureResult<CertEnrollmentServiceTemplateList, CertEnrollmentServiceException>
                    templatesResult = CertEnrollmentService.getTemplates(
                            requestData.getCertEnrollmentServer(),
                            requestData.getUserName(),
                            requestData.getPassword(),
                            requestData.getDomain() );
            // The template list is put into the response only after the future has ended. The
            // per-request task then halts in the finally block, as in the other handlers.
            templatesResult.addEndSignalable(
                    Task.newInstance( request, new Task.TaskFunction()
                    {
                        @Override
                        public void run( final Task task )
                        {
                            PbArguments.checkNotNull( task, "task" );
                            
                            try {
                                final CertEnrollmentServiceTemplateList templates;
                                try {
                                    templates = templatesResult.get();
                                }
                                catch ( final CertEnrollmentServiceException e ) {
                                    request.traceStream().setNotable();
                                    request.traceStream().appendBuffer(
                                            getClass(),
                                            "run",
                                            "Getting templates failed.",
                                            e,
                                            false );
                                    
                                    if ( e instanceof CertEnrollmentHttpException ) {
                                        final CertEnrollmentHttpException httpException =
                                                (CertEnrollmentHttpException) e;
                                        request.completeWithError(
                                                CertEnrollmentHttpRpcException.newInstance(
                                                        httpException.getStatusCode(),
                                                        httpException.getReason() ) );
                                    }
                                    else {
                                        request.completeWithError(
                                                CertEnrollmentServiceRpcException.newInstance() );
                                    }
                                    
                                    return;
                                }
                                
                                request.complete(
                                        GetTemplatesResponseData.Builder.newInstance()
                                                .setTemplates( templates ).store() );
                            }
                            finally {
                                task.halt();
                            }
                        }
                    } ).asSignalable() );
        }
        
        
        /**
         * Dispatcher run by isTask. Holding the Imp monitor, it polls the queue until it is empty,
         * anchors each request's trace under the service stream and calls the handler whose
         * function matches. The handlers only start asynchronous work, so the monitor is held for
         * dispatch and not for the network calls.
         */
        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run( final Task task )
            {
                synchronized ( Imp.this.isMonitor ) {
                    // checkReleased runs under the monitor that onRelease also takes, so a drain
                    // cannot overlap the release of this Imp.
                    checkReleased();
                    
                    // One run drains every queued request, so a single alert serves any number of
                    // requests that arrived in the meantime.
                    for ( ;; ) {
                        final PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();
                        try {
                            // An empty poll ends the drain. The finally block still runs on the
                            // empty optional before the loop is left.
                            if ( !request.isPresent() ) {
                                break;
                            }
                            
                            // Anchoring happens before dispatch, so the handlers' entries on the
                            // request stream appear beneath this service's trace.
                            request.get().completeAnchor(
                                    Imp.this.isTrs.childAnchorFactory() );
                            
                            if ( request.get().getFunction().equals(
                                    GET_CA_ROOT_CERTIFICATE_FUNCTION ) ) {
                                processGetCaRootCertificate( request.get() );
                            }
                            else if ( request.get().getFunction().equals(
                                    GET_CERT_ENROLLMENT_SERVERS_FUNCTION ) ) {
                                processGetCertEnrollmentServers( request.get() );
                            }
                            else if ( request.get().getFunction().equals(
                                    GET_CERTIFICATE_FUNCTION ) ) {
                                processGetCertificate( request.get() );
                            }
                            else if ( request.get().getFunction().equals(
                                    GET_LDAP_SERVERS_FUNCTION ) ) {
                                processGetLdapServers( request.get() );
                            }
                            else if ( request.get().getFunction().equals(
                                    GET_TEMPLATES_FUNCTION ) ) {
                                processGetTemplates( request.get() );
                            }
                            else {
                                // A function this service never registered is traced and answered
                                // with an internal server error, so it is not left uncompleted.
                                Imp.this.isTrs.setNotable();
                                Imp.this.isTrs.appendFmt(
                                        getClass(),
                                        "run",
                                        "Unexpected request: %s",
                                        request.get().getFunction() );
                                
                                request.get().completeWithInternalServerError();
                            }
                            
                        }
                        finally {
                            // Releases the polled request reference after every iteration, whether
                            // the handler returned normally, returned early or threw.
                            References.cleanup( request );
                        }
                    }
                    
                    // The alertable is subscribed again only after the queue has been found empty,
                    // so the next request to arrive wakes the task for a new drain.
                    Imp.this.intRequestQueue.addCanPollAlertable( Imp.this.isTask.asAlertable() );
                }
            }
        }
    }
    
    
    /**
     * @post true
     * @param rpcFunctionRegistrar a {@link RetainedReferenceRC}
     * @param userManagement a {@link RetainedReferenceRC}
     * @oreq rpcFunctionRegistrar!=NULL && userManagement!=NULL
     */
    public static CertEnrollmentRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement )
    {
        // Overload without an anchor factory: it passes an empty optional. All three overloads end
        // in the private constructor.
        return newInstance(
                rpcFunctionRegistrar,
                userManagement,
                PbOptional.<TraceAnchorFactory>empty() );
    }
    
    /**
     * @post true
     * @param rpcFunctionRegistrar a {@link RetainedReferenceRC}
     * @param userManagement a {@link RetainedReferenceRC}
     * @param anchorFactory a {@link TraceAnchorFactory}
     * @oreq rpcFunctionRegistrar!=NULL && userManagement!=NULL && anchorFactory!=NULL
     */
    public static CertEnrollmentRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final TraceAnchorFactory anchorFactory )
    {
        // Overload for a factory the caller already holds. The factory is wrapped in an optional,
        // so the Imp constructor anchors the service stream at once.
        return newInstance( rpcFunctionRegistrar, userManagement, PbOptional.of( anchorFactory ) );
    }
    
    /**
     * @post true
     * @param rpcFunctionRegistrar a {@link RetainedReferenceRC}
     * @param userManagement a {@link RetainedReferenceRC}
     * @param anchorFactory a {@link TraceAnchorFactory}
     * @oreq rpcFunctionRegistrar!=NULL && userManagement!=NULL && anchorFactory!=NULL
     */
    public static CertEnrollmentRpcService newInstance(
            final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory )
    {
        return new CertEnrollmentRpcService( rpcFunctionRegistrar, userManagement, anchorFactory );
    }
    
    
    /**
     * The implementation object. It is created and started in the constructor, completeAnchor is
     * forwarded to it, and it is halted and released in onRelease.
     */
    private final CertEnrollmentRpcService.Imp imp;
    
    
    /**
     * @pre true
     */
    private CertEnrollmentRpcService( final RpcFunctionRegistrar rpcFunctionRegistrar,
            final UserManagement userManagement,
            final PbOptional<TraceAnchorFactory> anchorFactory )
    {
        super( SORT );
        
        // Imp.newInstance registers the five functions and starts the dispatcher, so the service
        // accepts requests as soon as this constructor returns.
        this.imp =
                CertEnrollmentRpcService.Imp.newInstance(
                        rpcFunctionRegistrar,
                        userManagement,
                        anchorFactory );
    }
    
    
    /**
     * @pre anchorFactory!=NULL
     */
    public void completeAnchor( final TraceAnchorFactory anchorFactory )
    {
        // Checks the wrapper's release state under the wrapper's monitor, then delegates. Imp
        // repeats the check under its own monitor, so on this path the wrapper's monitor is always
        // taken before Imp's.
        synchronized ( this.isMonitor ) {
            checkReleased();
            
            this.imp.completeAnchor( anchorFactory );
        }
    }
    
    
    @Override
    protected void onRelease()
    {
        // Halting comes first, while the Imp reference is still held, and waits for any drain in
        // progress. Cleanup then gives up the wrapper's reference, and Imp's own onRelease, when
        // it runs, unregisters the functions and releases its references.
        this.imp.halt();
        References.cleanup( this.imp );
    }
}
