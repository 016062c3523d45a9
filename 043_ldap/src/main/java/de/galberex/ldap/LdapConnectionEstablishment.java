/*
 * Opens an LDAP connection in the background on a task and hands it out through a
 * reference-counted future result. The public handle builds an inner Imp, keeps one reference to
 * it and schedules its task at once. Releasing the handle interrupts that task. The task reads the
 * options and creates an UnboundID connection, using a plain socket or an SSL socket factory. It
 * then connects, runs StartTLS if the options ask for it, binds, and sets either the wrapped
 * connection or an exception on the shared result. SSL contexts trust the configured certificates,
 * with optional host name checks, and Imp state is touched under its monitor.
 */
package de.galberex.ldap;

import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.DisconnectHandler;
import com.unboundid.ldap.sdk.DisconnectType;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.extensions.StartTLSExtendedRequest;
import com.unboundid.util.ssl.AggregateTrustManager;
import com.unboundid.util.ssl.HostNameTrustManager;

import de.galberex.crypt.TrustManagers;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Public handle owning exactly one Imp, whose task is already running once the handle exists; each
 * public call first checks under the monitor that the handle is not released.
 */
public final class LdapConnectionEstablishment extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, LdapConnectionEstablishment.class);
    private final LdapConnectionEstablishment.Imp imp;

    /**
     * Uses PbIntPositive.MAX_VALUE as the response timeout; that value reaches LdapConnection, not
     * the UnboundID options, which are set to no timeout in the task.
     */
    public static LdapConnectionEstablishment newInstance(LdapConnectionEstablishmentOptions options, TraceAnchorFactory anchorFactory) {
        return newInstance(options, PbIntPositive.MAX_VALUE, anchorFactory);
    }

    public static LdapConnectionEstablishment newInstance(LdapConnectionEstablishmentOptions options, PbIntPositive responseTimeout, TraceAnchorFactory anchorFactory) {
        // The new Imp carries the creator's reference; the constructor retains a second one and
        // the finally drops the first, so the handle ends up as sole owner, and a failing
        // constructor still releases the Imp.
        LdapConnectionEstablishment.Imp imp = new LdapConnectionEstablishment.Imp(options, responseTimeout, anchorFactory);

        LdapConnectionEstablishment establishment;
        try {
            establishment = new LdapConnectionEstablishment(imp);
        } finally {
            References.cleanup(imp);
        }

        return establishment;
    }

    private LdapConnectionEstablishment(LdapConnectionEstablishment.Imp imp) {
        super(SORT);
        // Retained before start() so the handle owns a reference before the task can run.
        this.imp = (LdapConnectionEstablishment.Imp) References.retain(imp);
        this.imp.start();
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * The returned future is retained by Imp.getResult, so the caller owns that reference and must
     * release it; the connection or exception arrives later from the task.
     */
    public ReferenceCountedFutureResult<LdapConnection, LdapException> getResult() {
        ReferenceCountedFutureResult result;
        synchronized (this.isMonitor) {
            this.checkReleased();
            result = this.imp.getResult();
        }

        return result;
    }

    /**
     * Halts first so the task sees the interruption, then drops the reference; Imp.halt checks for
     * release, which holds because the handle still owns Imp at this point.
     */
    protected void onRelease() {
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Holds the task, the fixed options, the response timeout and the future result; TaskFunc
     * reads them through the enclosing instance and takes this monitor for the pre-connect steps.
     */
    static final class Imp extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(LdapModule.INSTANCE, LdapConnectionEstablishment.Imp.class);
        private final TraceStream isTrs = Trace.newStream(LdapConnectionEstablishment.class);
        private final Task isTask;
        private final LdapConnectionEstablishmentOptions fixOptions;
        private final PbIntPositive fixResponseTimeout;
        /**
         * Shared with callers via getResult; the task sets either a connection or an exception on
         * it, and onRelease drops this reference.
         */
        private PbRcSimpleFutureResult<LdapConnection, LdapException> extResult;

        /**
         * Builds a TLS context whose trust comes from the given certificates, or from a trust-all
         * manager when validation is off, optionally combined with a host name check; any JCA
         * failure becomes an LdapException.
         */
        private static SSLContext createSSLContext(String host, boolean verifyHostname, boolean validateServerCertificate, CryX509CertificateList trustedCertificates, TraceStream trs) throws LdapException {
            PbArguments.checkNotNull(host, "host");
            PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
            PbArguments.checkNotNull(trs, "trs");
            // In-memory key store that only holds the trusted certificates
            String pass = "dummy";
            KeyStore ks;
            try {
                ks = KeyStore.getInstance("JKS");
            } catch (KeyStoreException e) {
                throw new LdapException(e);
            }

            try {
                // Loading with a null stream creates an empty store; a KeyStore must be loaded
                // before setCertificateEntry, which otherwise throws KeyStoreException.
                ks.load(null, pass.toCharArray());
            } catch (NoSuchAlgorithmException e) {
                throw new LdapException(e);
            } catch (CertificateException e) {
                // With no stream there is nothing to read or parse, so these exceptions are
                // treated as impossible here.
                throw new AssertionError(e);
            } catch (IOException e) {
                throw new AssertionError(e);
            }

            try {
                int index = 0;
                Iterator it = trustedCertificates.iterator();

                while (it.hasNext()) {
                    CryX509Certificate certificate = (CryX509Certificate) it.next();

                    try {
                        // The alias counter also advances past skipped entries: for three
                        // certificates whose second is invalid, the aliases are
                        // trustedCertificate0 and trustedCertificate2.
                        ks.setCertificateEntry("trustedCertificate" + index, certificate.toCertificate());
                    } catch (CryInvalidX509CertificateException e) {
                        // An unreadable certificate is traced as notable and skipped;
                        // establishment goes on with the rest.
                        trs.setNotable();
                        trs.appendBuffer(LdapConnection.class, "newSocketFactory", "Invalid certificate will be ignored. Index: " + index, e, false);
                    }

                    ++index;
                }
            } catch (KeyStoreException e) {
                throw new LdapException(e);
            }

            KeyManagerFactory kmf;
            try {
                kmf = KeyManagerFactory.getInstance("SunX509");
            } catch (NoSuchAlgorithmException e) {
                throw new LdapException(e);
            }

            try {
                // The store holds only certificate entries and no private keys, so these key
                // managers have no client key to present.
                kmf.init(ks, pass.toCharArray());
            } catch (UnrecoverableKeyException e) {
                throw new LdapException(e);
            } catch (KeyStoreException e) {
                throw new LdapException(e);
            } catch (NoSuchAlgorithmException e) {
                throw new LdapException(e);
            }

            ArrayList<X509TrustManager> trustManagerList = new ArrayList<>();
            // With validation on, the factory is built on the same store, so its managers trust
            // only the certificates added above.
            if (validateServerCertificate) {
                TrustManagerFactory tmf;
                try {
                    tmf = TrustManagerFactory.getInstance("SunX509");
                } catch (NoSuchAlgorithmException e) {
                    throw new LdapException(e);
                }

                try {
                    tmf.init(ks);
                } catch (KeyStoreException e) {
                    throw new LdapException(e);
                }

                TrustManager[] managers = tmf.getTrustManagers();
                int count = managers.length;

                for (int i = 0; i < count; ++i) {
                    TrustManager trustManager = managers[i];
                    if (!(trustManager instanceof X509TrustManager)) {
                        // Any manager that is not an X509TrustManager aborts context creation,
                        // since the aggregate below accepts only X509 managers.
                        throw new LdapException("Trust manager must be a X509 trust manager: " + trustManager.getClass().getName());
                    }

                    trustManagerList.add((X509TrustManager) trustManager);
                }
            } else {
                // Without validation, the manager from TrustManagers.newTrustAllInstance takes the
                // place of store-based chain checks; the host name check below can still apply.
                trustManagerList.add(TrustManagers.newTrustAllInstance());
            }

            if (verifyHostname) {
                // The first argument disallows wildcards, so the server certificate must name the
                // configured host literally.
                trustManagerList.add(new HostNameTrustManager(false, new String[]{host}));
            }

            // With true, every manager in the list must accept: with validation and host name
            // checks both on, the chain must be trusted and the name must match.
            AggregateTrustManager aggregateTrustManager = new AggregateTrustManager(true, trustManagerList);
            TrustManager[] trustManagerArray = new TrustManager[]{aggregateTrustManager};

            SSLContext ctx;
            try {
                ctx = SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw new LdapException(e);
            }

            try {
                // A null SecureRandom makes the context use the platform default source.
                ctx.init(kmf.getKeyManagers(), trustManagerArray, null);
            } catch (KeyManagementException e) {
                throw new LdapException(e);
            }

            return ctx;
        }

        /**
         * Used only for SSL encryption, where TLS starts when the socket connects; StartTLS uses
         * createSSLContext directly.
         */
        private static SocketFactory newSocketFactory(String host, boolean verifyHostname, boolean validateServerCertificate, CryX509CertificateList trustedCertificates, TraceStream trs) throws LdapException {
            SSLContext ctx = createSSLContext(host, verifyHostname, validateServerCertificate, trustedCertificates, trs);
            return ctx.getSocketFactory();
        }

        private Imp(LdapConnectionEstablishmentOptions options, PbIntPositive responseTimeout, TraceAnchorFactory anchorFactory) {
            super(SORT);
            // The task and the empty future exist before the argument checks; the task is not
            // scheduled until start() runs.
            this.isTask = Task.newExclusiveInstance(new LdapConnectionEstablishment.Imp.TaskFunc());
            this.extResult = PbRcSimpleFutureResult.newInstance();
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(responseTimeout, "responseTimeout");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Completes the trace anchor and applies the tracing part of the options before
            // anything else is traced.
            anchorFactory.createAndComplete(this.isTrs);
            this.isTrs.setConfiguration(options.store(PbStoreOptions.TRACING_INSTANCE));
            this.fixOptions = options;
            this.fixResponseTimeout = responseTimeout;
        }

        /**
         * Lets the caller complete the trace stream's anchor again from another factory; it fails
         * once Imp is released.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (this.isMonitor) {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public ReferenceCountedFutureResult<LdapConnection, LdapException> getResult() {
            ReferenceCountedFutureResult result;
            synchronized (this.isMonitor) {
                this.checkReleased();
                // Retains the future so the returned reference stays valid after Imp releases its
                // own in onRelease.
                result = (ReferenceCountedFutureResult) References.retain(this.extResult);
            }

            return result;
        }

        /**
         * Only requests interruption; the task checks isInterrupted before connecting, after
         * connecting and after StartTLS, and no interruption is taken during StartTLS.
         */
        public void halt() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");
                this.isTask.interrupt();
            }
        }

        /**
         * Drops Imp's references to the future and the trace stream; the task is stopped by halt,
         * not here.
         */
        protected void onRelease() {
            synchronized (this.isMonitor) {
                this.isTrs.append(this.getClass(), "onRelease", "Release");
                References.cleanup(this.extResult);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Sets this Imp as the task's closure before scheduling; called once, from the handle
         * constructor.
         */
        private void start() {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        private final class TaskFunc implements Task.TaskFunction {
            private TaskFunc() {
            }

            /**
             * Runs once on the task: builds and connects the connection, optionally upgrades it
             * via StartTLS, binds, then publishes the result, and always ends by halting the task.
             */
            public void run(Task task) {
                String trsMethod = "run";
                LDAPConnection connection = null;

                try {
                    String principal = null;
                    String password = null;
                    // Filled by the disconnect handler below and passed to LdapConnection, so
                    // later disconnect details reach the wrapper.
                    LdapConnection.DisconnectInformation disconnectionInformation = new LdapConnection.DisconnectInformation();
                    synchronized (LdapConnectionEstablishment.Imp.this.isMonitor) {
                        if (LdapConnectionEstablishment.Imp.this.isTask.isInterrupted()) {
                            throw new LdapException("Connection establishment aborted before started.");
                        }

                        // NONE leaves principal and password null, as does SIMPLE with no user
                        // name or password set, so the bind below is then an anonymous simple
                        // bind.
                        switch (LdapConnectionEstablishment.Imp.this.fixOptions.getAuthentication()) {
                            case NONE:
                                break;
                            case SIMPLE:
                                principal = (String) LdapConnectionEstablishment.Imp.this.fixOptions.getUserName().orElse(null);
                                password = (String) LdapConnectionEstablishment.Imp.this.fixOptions.getPassword().orElse(null);
                                break;
                            default:
                                throw new UnimplementedEnumError(LdapConnectionEstablishment.Imp.this.fixOptions.getAuthentication());
                        }

                        LDAPConnectionOptions ldapConnectionOptions = new LDAPConnectionOptions();
                        // Zero disables the UnboundID response timeout; the configured timeout is
                        // applied by LdapConnection instead.
                        ldapConnectionOptions.setResponseTimeoutMillis(0L);
                        ldapConnectionOptions.setUseKeepAlive(true);
                        ldapConnectionOptions.setDisconnectHandler(new DisconnectHandler() {
                            public void handleDisconnect(LDAPConnection connection, String host, int port, DisconnectType disconnectType, String message, Throwable cause) {
                                disconnectionInformation.setValue(host, port, disconnectType, message, cause);
                            }
                        });
                        // START_TLS starts on a plain socket like NONE and is upgraded after
                        // connect; SSL gets the TLS socket factory up front.
                        switch (LdapConnectionEstablishment.Imp.this.fixOptions.getEncryptionType()) {
                            case NONE:
                            case START_TLS:
                                connection = new LDAPConnection(ldapConnectionOptions);
                                break;
                            case SSL:
                                connection = new LDAPConnection(newSocketFactory(LdapConnectionEstablishment.Imp.this.fixOptions.getHost(), LdapConnectionEstablishment.Imp.this.fixOptions.isHostnameVerification(), LdapConnectionEstablishment.Imp.this.fixOptions.isValidateServerCertificate(), LdapConnectionEstablishment.Imp.this.fixOptions.getTrustedCertificates(), LdapConnectionEstablishment.Imp.this.isTrs), ldapConnectionOptions);
                                break;
                            default:
                                throw new UnimplementedEnumError(LdapConnectionEstablishment.Imp.this.fixOptions.getEncryptionType());
                        }

                        LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "Establishing connection...");
                    }

                    // With no port set, the default depends on the encryption type, so SSL and
                    // plain connections can use different ports.
                    TcpPort port = (TcpPort) LdapConnectionEstablishment.Imp.this.fixOptions.getPort().orDefault(LdapConnectionEstablishmentOptions.getPortDefault(LdapConnectionEstablishment.Imp.this.fixOptions.getEncryptionType()));
                    connection.connect(LdapConnectionEstablishment.Imp.this.fixOptions.getHost(), port.intValue());
                    // An interruption during connect is only noticed here; the finally then closes
                    // the connected socket.
                    if (LdapConnectionEstablishment.Imp.this.isTask.isInterrupted()) {
                        throw new LdapException("Connection establishment aborted.");
                    }

                    SSLContext context;
                    StartTLSExtendedRequest tlsExtendedRequest;
                    if (LdapConnectionEstablishment.Imp.this.fixOptions.getEncryptionType().equals(LdapEncryptionType.START_TLS)) {
                        LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "Perform StartTLS negotiation...");
                        context = createSSLContext(LdapConnectionEstablishment.Imp.this.fixOptions.getHost(), LdapConnectionEstablishment.Imp.this.fixOptions.isHostnameVerification(), LdapConnectionEstablishment.Imp.this.fixOptions.isValidateServerCertificate(), LdapConnectionEstablishment.Imp.this.fixOptions.getTrustedCertificates(), LdapConnectionEstablishment.Imp.this.isTrs);
                        tlsExtendedRequest = new StartTLSExtendedRequest(context);

                        // The negotiation must not be interrupted halfway
                        LdapConnectionEstablishment.Imp.this.isTask.suppressInterruptionStart();
                        ExtendedResult startTLSResult;
                        try {
                            startTLSResult = connection.processExtendedOperation(tlsExtendedRequest);
                        } finally {
                            // Ends suppression even if the extended operation throws, so later
                            // halts still interrupt the task.
                            LdapConnectionEstablishment.Imp.this.isTask.suppressInterruptionEnd();
                        }

                        // An interruption requested while suppressed is observed here, after the
                        // negotiation has finished.
                        if (LdapConnectionEstablishment.Imp.this.isTask.isInterrupted()) {
                            throw new LdapException("Connection establishment aborted after Start TLS started.");
                        }

                        ResultCode resultCode = startTLSResult.getResultCode();
                        // A non-success result fails establishment with its result code; the
                        // finally closes the connection.
                        if (!resultCode.equals(ResultCode.SUCCESS)) {
                            throw new LdapException(String.format("An error occurred while attempting to perform StartTLS negotiation. ResultCode: %s", resultCode));
                        }

                        LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "StartTLS successful negotiated.");
                    }

                    LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "Trying to bind connection...");
                    // UnboundID throws LDAPException when the bind fails, which the catch below
                    // turns into an exception result.
                    BindResult bindResult = connection.bind(principal, password);
                    LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "Connection bind result code: " + bindResult.getResultCode());

                    // The wrapper takes over the raw connection; its trace anchor comes from this
                    // stream's parent anchor factory.
                    LdapConnection ldapConnection = LdapConnection.newInstance(connection, disconnectionInformation, LdapConnectionEstablishment.Imp.this.fixResponseTimeout, LdapConnectionEstablishment.Imp.this.isTrs.parentAnchorFactory());
                    try {
                        LdapConnectionEstablishment.Imp.this.extResult.set(ldapConnection);
                    } finally {
                        // Drops the local reference after it is handed to the result, and clears
                        // connection so the finally below does not close a connection now owned by
                        // the wrapper.
                        References.cleanup(ldapConnection);
                        connection = null;
                    }
                } catch (LDAPException | LdapException e) {
                    LdapConnectionEstablishment.Imp.this.isTrs.appendExceptionNotable(this.getClass(), trsMethod, e);
                    LdapConnectionEstablishment.Imp.this.extResult.setException(new LdapException("Connection establishment failed.", e));
                    return;
                } finally {
                    LdapConnectionEstablishment.Imp.this.isTrs.append(this.getClass(), trsMethod, "Task halt.");
                    // Non-null only when establishment failed after the connection was created, so
                    // the socket is closed here rather than leaked.
                    if (connection != null) {
                        connection.close();
                    }

                    // Halts the task on every path, success or failure.
                    LdapConnectionEstablishment.Imp.this.isTask.halt();
                }

            }
        }
    }
}
