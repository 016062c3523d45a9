/*
 * Serves the key authorization for one ACME HTTP challenge through the web server. A public
 * wrapper forwards status queries to a private Imp task. Across its runs, the task builds the key
 * authorization from the challenge token and public key. It then asks the registrar for a request
 * queue on /.well-known/acme-challenge/<token>, limited to GET, the ACME request domain and the
 * configured connector, and waits until that registration ends. After that it asserts the end
 * signal and answers each polled connection with status 200 and the key authorization as the body.
 * On release, the queue is removed again. A failure before registration sets the error, asserts
 * the end signal and halts.
 */
package de.galberex.anfe.acme;

import com.google.common.collect.Sets;

import de.galberex.acme.AcmeApi;
import de.galberex.acme.AcmeModule;
import de.galberex.acme.challenge.AcmeChallengePreparation;
import de.galberex.acme.protocol.AcmeHttpChallenge;
import de.galberex.acme.protocol.AcmeUtils;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionQueue;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbIdentifierSet;

public final class AcmeChallengePreparationImpl extends AsyncHaltTaskTemplate implements AcmeChallengePreparation {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AcmeChallengePreparationImpl.class);

    public static AcmeChallengePreparationImpl newInstance(
            WebServerRequestQueueRegistrar requestQueueRegistrar,
            AcmeChallengePreparationOptionsImpl options,
            AcmeHttpChallenge challenge,
            CryPkeyPublic publicKey,
            TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(requestQueueRegistrar, options, challenge, publicKey, anchorFactory);
        try {
            return (new AcmeChallengePreparationImpl(imp));
        } finally {
            // The local reference to imp is released whether or not the wrapper constructor
            // throws.
            References.cleanup(imp);
        }
    }

    private AcmeChallengePreparationImpl(Imp imp) {
        super(SORT, imp);
    }

    @Override
    public PbOptional<PbException> getError() {
        synchronized( this.isMonitor ) {
            checkReleased();
            return( this.imp().getError());
        }
    }

    /**
     * Becomes true both when the request queue is in place and when preparation failed, so callers
     * check getError to tell the two apart.
     */
    @Override
    public boolean isEnd() {
        synchronized( this.isMonitor ) {
            checkReleased();
            return( this.imp().isEnd() );
        }
    }

    @Override
    public void addEndSignalable(Signalable signalable) {
        synchronized( this.isMonitor ) {
            checkReleased();
            this.imp().addEndSignalable(signalable);
        }
    }

    @Override
    public void removeEndSignalable(Signalable signalable) {
        synchronized( this.isMonitor ) {
            checkReleased();
            this.imp().removeEndSignalable(signalable);
        }
    }

    private Imp imp() {
        return((Imp)imp);
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Imp.class);

        /**
         * This is the only constructor argument that is retained; it is released in onReleaseImpl.
         */
        private final WebServerRequestQueueRegistrar fixRequestQueueRegistrar;
        private final AcmeChallengePreparationOptionsImpl fixOptions;
        private final AcmeHttpChallenge fixChallenge;
        private final CryPkeyPublic fixPublicKey;
        /**
         * Both strings start as null and are filled on the first run. The null checks in runImpl
         * make later runs reuse them instead of recomputing.
         */
        private String intKeyAuthorization;
        private String intPathSpec;
        /**
         * Null until the queue registration has been requested. A non-null value marks that
         * release must remove the queue again.
         */
        private PbFutureResultNoThrow<PbVoid> intAddRequestQueueResult;
        private final WebServerConnectionQueue intRequestQueue = WebServerConnectionQueue.newInstance();
        private PbOptional<PbException> extError = PbOptional.empty();
        /**
         * Asserted either after an error or once the request queue has been added; nothing here
         * clears it.
         */
        private final Signal extEndSignal = Signal.newInstance();

        // initMonitor ======================================================
        private Imp(
                WebServerRequestQueueRegistrar requestQueueRegistrar,
                AcmeChallengePreparationOptionsImpl options,
                AcmeHttpChallenge challenge,
                CryPkeyPublic publicKey,
                TraceAnchorFactory anchorFactory) {
            super(SORT, AcmeChallengePreparationImpl.class, anchorFactory);

            PbArguments.checkNotNull(requestQueueRegistrar, "requestQueueRegistrar");
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(challenge, "challenge");
            PbArguments.checkNotNull(publicKey, "publicKey");

            this.fixRequestQueueRegistrar = References.retain(requestQueueRegistrar);
            this.fixOptions = options;
            this.fixChallenge = challenge;
            this.fixPublicKey = publicKey;

            // The tracing configuration comes from the options, stored in their tracing form.
            this.isTrs.setConfiguration(options.store(PbStoreOptions.TRACING_INSTANCE));
        }

        public PbOptional<PbException> getError() {
            synchronized( this.isMonitor ) {
                checkReleased();
                return(this.extError);
            }
        }

        public boolean isEnd() {
            synchronized( this.isMonitor ) {
                checkReleased();
                return(this.extEndSignal.isAsserted());
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized( this.isMonitor ) {
                checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized( this.isMonitor ) {
                checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        // runMonitor ========================================================
        @Override
        protected void startImpl() {
            this.isTask.schedule();
        }

        @Override
        protected void runImpl() {
            String trsMethod = "runImpl";

            // runImpl can run many times. Each setup step is guarded by a null check, so it is
            // done only once.
            if( this.intKeyAuthorization == null ) {
                try {
                    this.intKeyAuthorization = AcmeUtils.createKeyAuthorization(this.fixChallenge.getToken(), this.fixPublicKey);
                } catch( PbException e ) {
                    this.extError =
                            PbOptional.of(PbException.newInstance("Creating key authorization failed.", e));
                    this.extEndSignal.setAsserted();
                    this.haltTask();
                    return;
                }
            }
            // Example: a token abc gives the path /.well-known/acme-challenge/abc.
            if( this.intPathSpec == null )
                this.intPathSpec = "/.well-known/acme-challenge/" + this.fixChallenge.getToken().toString();

            if( this.intAddRequestQueueResult == null ) {
                // Checked before any registration is attempted, so a missing connector leaves
                // intAddRequestQueueResult null, with nothing to remove on release.
                if( !this.fixOptions.getWebServerConnectorIdentifier().isPresent() ) {
                    this.extError =
                            PbOptional.of(PbException.newInstance("No web server connector was specified."));
                    this.extEndSignal.setAsserted();
                    this.haltTask();
                    return;
                }

                this.isTrs.appendFmt(
                        this.getClass(),
                        trsMethod,
                        "Adding request queue for URL \"%s\"... Connector: %s",
                        this.intPathSpec,
                        this.fixOptions.getWebServerConnectorIdentifier().get());
                this.intAddRequestQueueResult = this.fixRequestQueueRegistrar.addRequestQueue(this.intPathSpec,
                        Sets.immutableEnumSet(WebServerHttpMethod.GET),
                        WebServerRequestDomainSet.newInstance(AcmeApi.WEB_SERVER_REQUEST_DOMAIN),
                        PbIdentifierSet.newInstance(this.fixOptions.getWebServerConnectorIdentifier().get()),
                        this.intRequestQueue);
                // The task's signalable is attached so that the end of the registration reruns
                // this method and gets past the wait below.
                this.intAddRequestQueueResult.addEndSignalable(this.isTask.asSignalable());
            }

            // Once extEndSignal is asserted, this wait is skipped on every later run.
            if( !this.extEndSignal.isAsserted() ) {
                // Wait until the request queue is added.
                if( !this.intAddRequestQueueResult.isEnd() ) {
                    // A halt request is honored while waiting. Otherwise the run just returns
                    // until the registration signals the task.
                    if( this.extHalt ) {
                        // Halt.
                        this.haltTask();
                    }
                    return;
                }
                this.isTrs.append(this.getClass(), trsMethod, "Adding request queue for URL done.");
                // The end signal means the URL is now served. The challenge requests themselves
                // are answered by the loop below.
                this.extEndSignal.setAsserted();
            }

            if( this.extHalt ) {
                // Halt.
                this.haltTask();
                return;
            }

            // Drains every queued connection and answers each with the same key authorization. The
            // finally block releases each polled optional, including the empty one that ends the
            // loop.
            while( true ) {
                PbOptional<WebServerConnection> connection = this.intRequestQueue.poll();
                try {
                    if( !connection.isPresent() )
                        break;
                    this.isTrs.appendFmt(this.getClass(), trsMethod, "HTTP challenge is checked by the other side. Remote address: %s", connection.get().getRequestRemoteAddress());
                    connection.get().setResponseStatus(HttpStatusCode.OK.intValue());
                    connection.get().setResponseContentType("application/octet-stream");
                    connection.get().sendUtf8String(this.intKeyAuthorization);
                } finally {
                    References.cleanup(connection);
                }
            }
            // Registered only after the queue is empty, so that a connection arriving later alerts
            // the task to run again and answer it.
            this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        // isTask must be held.
        @Override
        protected void onReleaseImpl() {
            String trsMethod = "onReleaseImpl";

            // Only when registration was requested can the registrar hold a queue for this path
            // that needs removing.
            if( this.intAddRequestQueueResult != null ) {
                this.intAddRequestQueueResult.removeEndSignalable(this.isTask.asSignalable());
                // runImpl sets intPathSpec before intAddRequestQueueResult, so it is non-null
                // here.
                PbAsserts.assertNotNull(this.intPathSpec, "intPathSpec");
                this.isTrs.appendFmt(this.getClass(), trsMethod, "Removing request queue for URL \"%s\".", this.intPathSpec);
                this.fixRequestQueueRegistrar.removeRequestQueue(this.intPathSpec);
            }
            this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());
            References.cleanup(this.fixRequestQueueRegistrar);
            References.cleanup(this.intRequestQueue);
        }
    }
}
