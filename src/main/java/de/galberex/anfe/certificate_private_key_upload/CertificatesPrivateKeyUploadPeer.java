/*
 * Receives one uploaded file into memory, then tries to read it as X.509 certificates, a PEM
 * private key or a PKCS#12 file, and stores what it finds as a CertificatesPrivateKey. The public
 * peer only guards access with the monitor and forwards to Imp, which runs a state machine
 * whenever the task is scheduled: Uploading, then ReadCertificates, ReadingPrivateKey and
 * ReadingPkcs12 as fallbacks, with WaitingForPassword looping back to ReadingPkcs12 after each new
 * password, and End last. The upload mode makes the first two reading states hand over to the next
 * one without trying. Progress, password requests and completion are sent as RPC events on the
 * retained client session, each tagged with the file identifier.
 */
package de.galberex.anfe.certificate_private_key_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.web_backend.file_upload.IdBasedFileUploadConnection;
import de.galberex.anfe.web_backend.file_upload.MemoryFileUploadConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate.X509CertificateList;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.cry.pkcs12.CryPkcs12;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo_jni.jvm.cert.CertUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * File upload peer to upload certificates private keys. The file upload connections are implemented internally.
 * If upload was successful, the certificates private key is returned as value.
 */
public final class CertificatesPrivateKeyUploadPeer extends AsyncHaltTaskTemplate {
    
    //
    //  Constants
    //
    
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificatesPrivateKeyUploadPeer.class);
    
    
    //
    //  Factory
    //
    
    /**
     * Asynchronous factory.
     * 
     * @param idBasedFileUploadConnection File upload connection of the uploaded file
     * @param eventTransferSession Event transfer session to send events to.
     * @param mode Upload mode
     * @param anchorFactory Trace anchor factory
     * @return The file upload peer task
     */
    public static CertificatesPrivateKeyUploadPeer newInstance(IdBasedFileUploadConnection idBasedFileUploadConnection,
            RpcServerClientSession eventTransferSession, CertificatesPrivateKeyUploadMode mode, TraceAnchorFactory anchorFactory) {
        // Imp does all the work; the peer object is only a synchronized front over it.
        Imp imp = new Imp(idBasedFileUploadConnection, eventTransferSession, mode, anchorFactory);
        try {
            return new CertificatesPrivateKeyUploadPeer(imp);
        }
        finally {
            // The finally block drops the factory's own reference to imp whether the constructor
            // returns or throws, so the peer created through super is left holding it.
            References.cleanup(imp);
        }
    }
    
    /**
     * Constructor.
     */
    private CertificatesPrivateKeyUploadPeer(Imp imp) {
        super(CertificatesPrivateKeyUploadPeer.SORT, imp);
    }
    
    
    //
    //  Accessors
    //
    
    public String getPassword() {
        // Each accessor takes the shared monitor and checks the peer is not released before
        // delegating, so a released peer fails here and does not reach Imp.
        synchronized (isMonitor) {
            checkReleased();
            return imp().getPassword();
        }
    }

    /**
     * Delegates to Imp.setPassword, which also wakes the task, so a password set from outside can
     * restart a PKCS#12 attempt that is waiting for one.
     */
    public void setPassword(String password) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setPassword(password);
        }
    }
    
    /**
     * Stays empty until one of the reading states succeeds; callers should check presence and not
     * assume a result once the upload has ended.
     */
    public PbOptional<CertificatesPrivateKey> getCertificatesPrivateKey() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getCertificatesPrivateKey();
        }
    }
    
    /**
     * The inherited imp field has the base template's type; the cast through Object gives access
     * to this class's upload-specific methods.
     */
    private Imp imp() {
        return (Imp) (Object) imp;
    }
    
    
    //
    //  Implementation
    //
    
    /**
     * Implementation. All accesses are synchronized for an instance using the inherited monitor.
     */
    static final class Imp extends AsyncHaltTaskTemplate.Imp {
        
        /**
         * Constants.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        
        /**
         * Event carrying the current status store, sent only when the status changes.
         */
        private static final RpcEventName CERTIFICATES_PRIVATE_KEY_UPLOAD_STATUS_EVENT_NAME =
                RpcEventName.newInstance("ANYNODEFE_CERTIFICATES_PRIVATE_KEY_UPLOAD_STATUS");
        
        /**
         * Event telling the client that a PKCS#12 read failed and a password is expected, with the
         * reason.
         */
        private static final RpcEventName CERTIFICATES_PRIVATE_KEY_UPLOAD_WAITING_FOR_PASSWORD_EVENT_NAME =
                RpcEventName.newInstance("ANYNODEFE_CERTIFICATES_PRIVATE_KEY_UPLOAD_WAITING_FOR_PASSWORD");
        
        /**
         * Event sent once from EndState, after a result, an error or a halt.
         */
        private static final RpcEventName CERTIFICATES_PRIVATE_KEY_UPLOAD_FINISHED_EVENT_NAME =
                RpcEventName.newInstance("ANYNODEFE_CERTIFICATES_PRIVATE_KEY_UPLOAD_FINISHED");
        
        
        /**
         * Fix state.
         */
        private final int fixFileIdentifier;
        /**
         * Holds the uploaded bytes in memory; created in the constructor and cleaned up only in
         * EndState, not in onReleaseImpl.
         */
        private final MemoryFileUploadConnection fixConnection;
        private final RpcServerClientSession fixEventTransferSession;
        private final CertificatesPrivateKeyUploadMode fixMode;
        /**
         * Drives the reading steps; each state chooses its successor through assignState, and
         * runImpl calls proceed on every run.
         */
        private final StateMachine fixStateMachine =
                StateMachine.newInstance();
        /**
         * Throttles progress events in UploadingState: while it is scheduled, no new progress
         * status is built.
         */
        private final Timer fixStatusTimer =
                isTask.newTimer();
        
        /**
         * Internal state.
         */
        private CertificatesPrivateKeyUploadStatus intStatus =
                CertificatesPrivateKeyUploadStatus.getDefaultInstance();
        
        /**
         * External state.
         */
        private String extPassword =
                "";
        /**
         * Set only by setPassword while the machine is in WaitingForPasswordState and cleared by
         * that state once it reacts, so a password stored at any other time does not trigger a
         * retry on its own.
         */
        private boolean extPasswordUpdated;
        /**
         * Written by whichever reading state succeeds, with certificates only, a private key only,
         * or both for PKCS#12.
         */
        private PbOptional<CertificatesPrivateKey> extCertificatesPrivateKey =
                PbOptional.empty();
        
        
        /**
         * Constructor.
         */
        private Imp(IdBasedFileUploadConnection idBasedFileUploadConnection,
                RpcServerClientSession eventTransferSession, CertificatesPrivateKeyUploadMode mode, TraceAnchorFactory anchorFactory) {
            // Arguments are checked after super because a Java constructor must call super first.
            super(SORT, CertificatesPrivateKeyUploadPeer.class, anchorFactory);
            
            /* Check arguments. */
            PbArguments.checkNotNull(idBasedFileUploadConnection, "idBasedFileUploadConnection");
            PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
            PbArguments.checkNotNull(mode, "mode");
            
            /* Set fix members. */
            this.fixFileIdentifier = idBasedFileUploadConnection.getFileIdentifier();
            // 1024 * 1024 = 1,048,576 bytes is handed to the memory connection; UploadingState
            // reports an absent receive buffer as cancellation or as an exceeded maximum file
            // size.
            this.fixConnection = MemoryFileUploadConnection.newInstance(idBasedFileUploadConnection, PbIntUnsigned.valueOf(1024 * 1024),
                    isTrs.parentAnchorFactory());
            // The session is retained here and balanced by the cleanup in onReleaseImpl, so events
            // can still be sent for as long as this object lives.
            this.fixEventTransferSession = References.retain(eventTransferSession);
            this.fixMode = mode;
            
            /* Set trace anchor properties. */
            isTrs.setProperty("identifier", this.fixFileIdentifier);
            isTrs.setProperty("mode", this.fixMode);
        }
        
        
        //
        //  Accessors
        //
        
        public String getPassword() {
            // Returns the last password given, or the initial value if setPassword was never
            // called.
            synchronized (isMonitor) {
                checkReleased();
                return extPassword;
            }
        }

        /**
         * A null password is rejected before the monitor is taken, so the stored value is never
         * null.
         */
        public void setPassword(String password) {
            PbArguments.checkNotNull(password, "password");
            
            synchronized (isMonitor) {
                checkReleased();
                this.extPassword = password;
                
                /* If we are waiting for the password, set state updated. */
                if (fixStateMachine.isIn(WaitingForPasswordState.class)) {
                    // Only here does a new password count as a retry request; setting it in any
                    // other state just stores it for the next PKCS#12 attempt.
                    extPasswordUpdated = true;
                }
                
                // The task is scheduled on every call, so runImpl runs and WaitingForPasswordState
                // can see the updated flag.
                isTask.schedule();
            }
        }
        
        /**
         * Returns the current result under the monitor; reading states write it from runImpl under
         * the same monitor.
         */
        public PbOptional<CertificatesPrivateKey> getCertificatesPrivateKey() {
            synchronized (isMonitor) {
                checkReleased();
                return extCertificatesPrivateKey;
            }
        }
        
        
        //
        //  Implementation
        //
        
        @Override
        protected void onReleaseImpl() {
            // Releases the session retained in the constructor and the status timer; the upload
            // connection is cleaned up in EndState instead.
            References.cleanup(fixEventTransferSession);
            References.cleanup(fixStatusTimer);
        }
        
        /**
         * The machine starts in UploadingState, and scheduling the task makes runImpl perform its
         * first execute without waiting for an upload signal.
         */
        @Override
        protected void startImpl() {
            /* Start state machine. */
            fixStateMachine.start(new UploadingState());
            // Without this schedule no execute would run until the connection signals its end, and
            // no initial progress status would be sent.
            isTask.schedule();
        }
        
        /**
         * Runs each time the task is scheduled; every step in the states below runs on this path.
         */
        @Override
        protected void runImpl() {
            /* If halt is initiated. */
            if (extHalt) {
                // On halt the client gets an error status before End, whatever state the upload or
                // reading was in.
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(
                        CertificatesPrivateKeyUploadState.ERROR, "Upload failed: Service unavailable."));
                // Switching to EndState before proceed lets the machine continue in End, which
                // sends the finished event, cleans up the connection and halts the task.
                fixStateMachine.assignState(new EndState());
            }
            
            /* Execute state machine. */
            fixStateMachine.proceed();
        }
        
        /**
         * Externalize status event.
         */
        private void externalizeStatus(CertificatesPrivateKeyUploadStatus status) {
            // Identical statuses are dropped: if the progress text stays "Uploading: 512 / 2048
            // Bytes" across two runs, only the first run traces and sends it.
            if (!intStatus.equals(status)) {
                intStatus = status;
            
                /* Trace. */
                isTrs.setProperty("status", intStatus.store());
                
                /* Build and send event. */
                PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
                // The identifier lets the client match the event to its upload, since one session
                // may carry several.
                payloadBuilder.setValueInt("identifier", fixFileIdentifier);
                payloadBuilder.setStore("status", intStatus.store());
                fixEventTransferSession.send(CERTIFICATES_PRIVATE_KEY_UPLOAD_STATUS_EVENT_NAME, payloadBuilder.build());
            }
        }
        
        /**
         * Externalize waiting for password event.
         */
        private void externalizeWaitingForPassword(String errorMessage) {
            /* Build and send event. */
            PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            // Sent every time WaitingForPasswordState is entered, so each failed attempt asks
            // again, unlike the status event, which skips repeated identical statuses.
            payloadBuilder.setValueInt("identifier", fixFileIdentifier);
            // The message is the text of the PbException from the failed PKCS#12 read.
            payloadBuilder.setValue("errorMessage", errorMessage);
            fixEventTransferSession.send(CERTIFICATES_PRIVATE_KEY_UPLOAD_WAITING_FOR_PASSWORD_EVENT_NAME, payloadBuilder.build());
        }
        
        /**
         * Externalize finished event.
         */
        private void externalizeFinished() {
            /* Build and send event. */
            PbStore.Builder payloadBuilder = PbStore.Builder.newInstance();
            // The finished event carries only the identifier; the client reads the result status
            // from the earlier status event.
            payloadBuilder.setValueInt("identifier", fixFileIdentifier);
            fixEventTransferSession.send(CERTIFICATES_PRIVATE_KEY_UPLOAD_FINISHED_EVENT_NAME, payloadBuilder.build());
        }
        
        
        //
        //  State machine states
        //
        
        /**
         * State - Upload
         */
        private class UploadingState extends StateMachine.State {
            
            /**
             * Registering the task's signalable makes the end of the upload wake this task, so
             * execute runs again when all data has arrived.
             */
            @Override
            public void enter() {
                // Removed again in leave so the connection no longer wakes this task after the
                // state is left.
                fixConnection.addEndSignalable(isTask.asSignalable());
            }
            
            /**
             * Progress is sent at most once per 500 ms timer period; after that, execute checks
             * whether the upload has ended and leaves the state only then.
             */
            @Override
            public void execute() {
                /* If regular status timer is not scheduled. */
                if (!fixStatusTimer.isScheduled()) {
                    /* Get upload progress information. */
                    PbOptional<PbLongUnsigned> totalBytes = fixConnection.getTotalBytes();
                    // Total size may be unknown, so two message forms are used: "Uploading: 300 /
                    // 1000 Bytes" when it is known, "Uploading: 300 Bytes" when it is not.
                    PbLongUnsigned uploadedBytes = fixConnection.getUploadedBytes();
                    
                    /* Externalize progress. */
                    if (totalBytes.isPresent()) {
                        // Passing through externalizeStatus means an unchanged byte count does not
                        // produce a new event even after the timer has expired.
                        externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(
                                CertificatesPrivateKeyUploadState.UPLOADING, String.format("Uploading: %d / %d Bytes",
                                uploadedBytes.longValue(), totalBytes.get().longValue())));
                    }
                    else {
                        externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(
                                CertificatesPrivateKeyUploadState.UPLOADING, String.format("Uploading: %d Bytes",
                                        uploadedBytes.longValue())));
                    }
                    
                    /* Schedule status timer. */
                    fixStatusTimer.schedule(500L, TimeUnit.MILLISECONDS);
                }
                
                /* If upload has not ended. */
                if (!fixConnection.isEnd()) {
                    /* Return, we still are in state. */
                    return;
                }
                
                /* Check file buffer. */
                PbOptional<PbBuffer> fileBuffer = fixConnection.getReceiveBuffer();
                // At the end of the upload an absent buffer is treated as failure: the status
                // becomes ERROR and the machine goes to End without trying to read anything.
                if (!fileBuffer.isPresent()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "execute", "File buffer not present.");
                    externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.ERROR,
                            "Upload failed: Canceled or maximum file size exceeded."));
                    // Returns at once so the file-buffer branch below does not also run.
                    fixStateMachine.assignState(new EndState());
                    return;
                }
                
                /* Change state. Give file buffer. */
                fixStateMachine.assignState(new ReadCertificatesState(fileBuffer.get()));
            }
            
            /**
             * Runs whenever the machine leaves this state, so the timer is stopped and the
             * connection no longer wakes the task.
             */
            @Override
            public void leave() {
                /* Cleanup status timer. */
                fixStatusTimer.unschedule();
                
                /* Remove end signalable. */
                fixConnection.removeEndSignalable(isTask.asSignalable());
            }
        }
        
        /**
         * State - Read certificates
         */
        private class ReadCertificatesState extends StateMachine.State {
            
            /**
             * The whole uploaded file; it is passed on unchanged to the fallback states.
             */
            private final PbBuffer fileBuffer;
            
            /**
             * The buffer comes from UploadingState and must not be null.
             */
            private ReadCertificatesState(PbBuffer fileBuffer) {
                /* Check arguments. */
                PbArguments.checkNotNull(fileBuffer, "fileBuffer");
                
                /* Set members. */
                this.fileBuffer = fileBuffer;
            }
            
            /**
             * In PRIVATE_KEY_ONLY mode this state hands over to ReadingPrivateKeyState from enter,
             * before any certificate parsing is tried.
             */
            @Override
            public void enter() {
                /* Check mode. */
                if (fixMode == CertificatesPrivateKeyUploadMode.PRIVATE_KEY_ONLY) {
                    // Returning here skips the READING status that would otherwise announce a
                    // certificate attempt.
                    fixStateMachine.assignState(new ReadingPrivateKeyState(fileBuffer));
                    return;
                }
                
                /* Externalize status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.READING,
                        "Trying to read a file with certificates..."));
            }
            
            /**
             * Any parse failure, an empty result or a non-X.509 entry sends the same buffer on to
             * ReadingPrivateKeyState instead of ending with an error.
             */
            @Override
            public void execute() {
                isTrs.append(getClass(), "execute", "Reading certificates...");
                
                /* Generate collection of certificates. */
                Collection<? extends Certificate> certificates;
                // The standard X.509 CertificateFactory reads one or more certificates from a
                // stream in DER or PEM form.
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    certificates = certificateFactory.generateCertificates(new ByteArrayInputStream(fileBuffer.toByteArray()));
                }
                catch (CertificateException e) {
                    isTrs.appendBuffer(getClass(), "execute", "Reading certificates failed.", e, false);
                    // A CertificateException is only traced; the buffer is then tried as a private
                    // key.
                    fixStateMachine.assignState(new ReadingPrivateKeyState(fileBuffer));
                    return;
                }
                
                /* Fetch all certificates and sort them as chain. */
                Iterator<? extends Certificate> certificatesIterator = certificates.iterator();
                // An empty collection is not a usable result, so it falls through like a parse
                // failure.
                if (!certificatesIterator.hasNext()) {
                    isTrs.append(getClass(), "execute", "Reading certificates failed: Certificate collection is empty.");
                    fixStateMachine.assignState(new ReadingPrivateKeyState(fileBuffer));
                    return;
                }
                // Certificates are gathered and then ordered as a chain, so a file may list them
                // in any order.
                X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.newInstance();
                while (certificatesIterator.hasNext()) {
                    Certificate certificate = certificatesIterator.next();
                    // Any entry that is not an X509Certificate stops the whole attempt: none of
                    // the certificates already gathered become a result.
                    if (!(certificate instanceof X509Certificate)) {
                        isTrs.appendFmt(getClass(), "execute", "Reading certificates failed: Unexpected certificate class. Class: %s",
                                certificate.getClass().getName());
                        fixStateMachine.assignState(new ReadingPrivateKeyState(fileBuffer));
                        return;
                    }
                    X509Certificate x509Certificate = (X509Certificate) certificate;
                    x509Certificates.add(x509Certificate);
                }
                // Sorted with no explicit start certificate; the list builder decides the chain
                // order.
                x509Certificates.sortAsChain(PbOptional.empty());
                
                isTrs.append(getClass(), "execute", "Reading certificates successful.");
                
                /* Set result. */
                extCertificatesPrivateKey = PbOptional.of(CertificatesPrivateKey.Builder.newInstance()
                        .setCertificates(x509Certificates.toCryX509CertificateList())
                        .build());
                
                /* Trace output. */
                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extCertificatesPrivateKey.get().toString(), false);
                
                /* Externalize completed status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.UPLOAD_COMPLETED,
                        "Upload completed."));
                
                /* Change state. */
                fixStateMachine.assignState(new EndState());
            }
        }
        
        /**
         * State - Read private key
         */
        private class ReadingPrivateKeyState extends StateMachine.State {
            
            /**
             * The same uploaded buffer, read here as PEM text.
             */
            private final PbBuffer fileBuffer;
            
            private ReadingPrivateKeyState(PbBuffer fileBuffer) {
                /* Check arguments. */
                PbArguments.checkNotNull(fileBuffer, "fileBuffer");
                
                /* Set members. */
                this.fileBuffer = fileBuffer;
            }
            
            /**
             * In CERTIFICATES_ONLY mode this state hands over to ReadingPkcs12State from enter, so
             * no private key is read from a PEM file; a PKCS#12 file can still supply both parts.
             */
            @Override
            public void enter() {
                /* Check mode. */
                if (fixMode == CertificatesPrivateKeyUploadMode.CERTIFICATES_ONLY) {
                    // Returning here skips the READING status for a private key attempt.
                    fixStateMachine.assignState(new ReadingPkcs12State(fileBuffer));
                    return;
                }
                
                /* Externalize status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.READING,
                        "Trying to read a file with a private key..."));
            }
            
            /**
             * Two checks come before a key is built: the buffer must parse as PEM, and the PEM
             * must pass CryPkeyPrivate.isPemOk; failing either moves on to PKCS#12.
             */
            @Override
            public void execute() {
                isTrs.append(getClass(), "execute", "Reading private key...");
                
                /* Try to read private key as PEM. */
                CryPem pem;
                try {
                    // A PbParsingException means the buffer is not PEM at all, as with a binary
                    // PKCS#12 file, so the next state gets the same bytes.
                    pem = CryPem.newInstanceFromBuffer(fileBuffer);
                }
                catch (PbParsingException e) {
                    isTrs.appendBuffer(getClass(), "execute", "Reading private key failed: Invalid PEM.", e, false);
                    fixStateMachine.assignState(new ReadingPkcs12State(fileBuffer));
                    return;
                }
                
                /* Check PEM. */
                if (!CryPkeyPrivate.isPemOk(pem)) {
                    // The PEM parsed but was rejected as a private key, such as a PEM that holds
                    // only certificates.
                    isTrs.append(getClass(), "execute", "Reading private key failed: Invalid private key PEM.");
                    fixStateMachine.assignState(new ReadingPkcs12State(fileBuffer));
                    return;
                }
                
                /* Interpret as private key. */
                CryPkeyPrivate privateKey =
                        CryPkeyPrivate.newInstance(pem);
                
                // The result holds only the private key; no certificates are set in this state.
                isTrs.append(getClass(), "execute", "Reading private key successful.");
                
                /* Set result. */
                extCertificatesPrivateKey = PbOptional.of(CertificatesPrivateKey.Builder.newInstance()
                        .setPrivateKey(privateKey)
                        .build());
                
                /* Trace output. */
                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extCertificatesPrivateKey.get().toString(), false);
                
                /* Externalize completed status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.UPLOAD_COMPLETED,
                        "Upload completed."));
                
                /* Change state. */
                fixStateMachine.assignState(new EndState());
            }
        }
        
        /**
         * State - Read PKCS #12
         */
        private class ReadingPkcs12State extends StateMachine.State {
            
            private final PbBuffer fileBuffer;
            
            private ReadingPkcs12State(PbBuffer fileBuffer) {
                /* Check arguments. */
                PbArguments.checkNotNull(fileBuffer, "fileBuffer");
                
                /* Set members. */
                this.fileBuffer = fileBuffer;
            }
            
            /**
             * Entered first from ReadingPrivateKeyState and again after each new password; the
             * status text is the same each time, so only a change of status produces an event.
             */
            @Override
            public void enter() {
                /* Externalize status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.READING,
                        "Trying to read a PKCS#12 file..."));
            }
            
            /**
             * The last fallback: success stores both certificates and key and ends; any
             * PbException waits for a password and retries this state.
             */
            @Override
            public void execute() {
                isTrs.append(getClass(), "execute", "Reading PKCS#12 file...");
                
                /* Start reading the PKCS #12 file. */
                CryPkcs12 pkcs12;
                try {
                    // The current password is always passed, so the first attempt uses whatever
                    // setPassword stored beforehand, or the initial value if it was never called.
                    pkcs12 = CertUtils.analysePkcs12(fileBuffer, PbOptional.of(extPassword));
                }
                catch (PbException e) {
                    isTrs.append(getClass(), "execute", "Reading PKCS#12 file failed.");
                    // Every PbException is treated as needing a password, whether the password was
                    // wrong or the file could not be read for another reason.
                    fixStateMachine.assignState(new WaitingForPasswordState(fileBuffer, e.getMessage()));
                    return;
                }
                
                /* Fetch all certificates and sort them as chain. */
                CryX509CertificateList.Builder certificatesBuilder = CryX509CertificateList.Builder.newInstance(1 + pkcs12.getCertificates().size());
                // The capacity is 1 plus the extra certificates: a file with one main certificate
                // and two more gives 3, with the main certificate added first.
                certificatesBuilder.add(pkcs12.getCertificate());
                certificatesBuilder.addAll(pkcs12.getCertificates());
                X509CertificateList.Builder x509Certificates = X509CertificateList.Builder.copyOf(certificatesBuilder);
                // Sorting as a chain orders the main certificate and the extra ones together,
                // however the file listed them.
                x509Certificates.sortAsChain(PbOptional.empty());
                CryX509CertificateList certificates = x509Certificates.toCryX509CertificateList();
                
                isTrs.append(getClass(), "execute", "Reading PKCS#12 file successful.");
                
                /* Set result. */
                extCertificatesPrivateKey = PbOptional.of(CertificatesPrivateKey.Builder.newInstance()
                        .setCertificates(certificates)
                        .setPrivateKey(pkcs12.getPrivateKey())
                        .build());
                
                /* Trace output. */
                isTrs.appendBuffer(getClass(), "execute", "Upload completed.", extCertificatesPrivateKey.get().toString(), false);
                
                /* Externalize completed status. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.UPLOAD_COMPLETED,
                        "Upload completed."));
                
                /* Change state. */
                fixStateMachine.assignState(new EndState());
            }
        }
        
        /**
         * State - Waiting for password
         */
        private class WaitingForPasswordState extends StateMachine.State {
            
            /**
             * Kept so the same bytes can be read again after a new password arrives, without
             * another upload.
             */
            private final PbBuffer fileBuffer;
            private final String errorMessage;
            
            /**
             * The message comes from the failed PKCS#12 read and must not be null.
             */
            private WaitingForPasswordState(PbBuffer fileBuffer, String errorMessage) {
                /* Check arguments. */
                PbArguments.checkNotNull(fileBuffer, "fileBuffer");
                PbArguments.checkNotNull(errorMessage, "errorMessage");
                
                /* Set members. */
                this.fileBuffer = fileBuffer;
                this.errorMessage = errorMessage;
            }
            
            /**
             * The ERROR status and the password request are both sent on entry, so the client
             * learns about the failure and what to provide at once.
             */
            @Override
            public void enter() {
                /* Externalize error message. */
                externalizeStatus(CertificatesPrivateKeyUploadStatus.newInstance(CertificatesPrivateKeyUploadState.ERROR,
                        "Reading the file failed. Reason: " + errorMessage));
                // The request goes out on each entry, including after a retry with a wrong
                // password, because ReadingPkcs12State comes back here whenever it fails.
                externalizeWaitingForPassword(errorMessage);
                
                isTrs.append(getClass(), "enter", "Waiting for password...");
            }
            
            /**
             * Runs on every schedule while waiting; nothing changes until setPassword has set the
             * flag during this state.
             */
            @Override
            public void execute() {
                /* If no update occurred, return. */
                if (!extPasswordUpdated) {
                    // Without a new password the machine stays here; only setPassword or a halt
                    // moves it on.
                    return;
                }
                isTrs.append(getClass(), "execute", "Password has been set.");
                // Cleared before switching so that a later failure waits again for a fresh
                // password instead of retrying at once.
                extPasswordUpdated = false;
                
                /* Change state to try to read the file buffer again. */
                fixStateMachine.assignState(new ReadingPkcs12State(fileBuffer));
            }
        }
        
        /**
         * State - End
         */
        private class EndState extends StateMachine.State {
            
            /**
             * Sends the finished event, cleans up the upload connection and halts the task from
             * one execute; the result, if any, stays readable through the accessors.
             */
            @Override
            public void execute() {
                /* Externalize finished event. */
                externalizeFinished();
                
                /* Clean up file upload connection. */
                References.cleanup(fixConnection);
                
                /* Halt task. */
                isTrs.append(getClass(), "execute", "Task halt.");
                // Halting ends the task after the cleanup; the event session and status timer are
                // released later, in onReleaseImpl.
                isTask.halt();
            }
        }
    }
}
