/*
 * Reference-counted client websocket on top of HttpWsBaseSocket: the public HttpWsClientSocket
 * wraps an Imp that holds the setup options, the Jetty WebSocketClient, the initiating user and
 * the current user. Every accessor takes isMonitor and calls checkReleased first. setUser swaps
 * the current user, records it as the trace property user and asserts a signal for the signalables
 * added through addUserUpdatedSignalable. When the Imp is released it hands an
 * HttpWsClientSocketCleanup for the Jetty client to References.cleanup and drops both user
 * references.
 */
package de.galberex.http.ws.client;

import de.galberex.http.HttpModule;
import de.galberex.http.ws.HttpWsBaseSocket;
import de.galberex.http.ws.HttpWsEventQueue;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.pb.rc.PbRcOptional;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public final class HttpWsClientSocket extends HttpWsBaseSocket {

    /**
     * Identifies this wrapper type to the reference-counting code under HttpModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, HttpWsClientSocket.class);

    public static HttpWsClientSocket _newInstance(HttpWsClientSocketSetupOptions options, WebSocketClient wsClient, Session session, HttpWsEventQueue eventQueue, PbRcOptional<UsrUser> initiatingUser, TraceAnchorFactory anchorFactory) {
        // The Imp is created here with a local reference that the finally drops on both the
        // success and the failure path.
        Imp imp = new Imp(options, wsClient, session, eventQueue, initiatingUser, anchorFactory);

        try {
            return new HttpWsClientSocket(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private HttpWsClientSocket(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Checks the wrapper's own release state before reading the options from the Imp.
     */
    public HttpWsClientSocketSetupOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the state and does the work; the wrapper only forwards to it.
     */
    static final class Imp extends HttpWsBaseSocket.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

        private final HttpWsClientSocketSetupOptions fixOptions;
        private final WebSocketClient fixWsClient;
        private final PbRcOptional<UsrUser> fixInitiatingUser;

        /**
         * Current user: starts as a second reference to the initiating user and is replaced only
         * by setUser, while the fix fields never change after construction.
         */
        private PbRcOptional<UsrUser> extUser;
        /**
         * Replaced by a new Signal after each assertion, so signalables added before a user change
         * stay on the old, asserted signal and must be added again to hear of later changes.
         */
        private Signal extUserUpdatedSignal = Signal.newInstance();

        private Imp(HttpWsClientSocketSetupOptions options, WebSocketClient wsClient, Session session, HttpWsEventQueue eventQueue, PbRcOptional<UsrUser> initiatingUser, TraceAnchorFactory anchorFactory) {
            // options is checked inline here because its IRI is needed in the super call, which
            // must come first.
            super(SORT, HttpWsClientSocket.class, PbArguments.checkNotNull(options, "options").getIri(), session, eventQueue, initiatingUser, anchorFactory);
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(wsClient, "wsClient");

            fixOptions = options;
            fixWsClient = wsClient;
            // The Imp takes its own reference to the caller's optional, and extUser takes another,
            // so onBaseSocketReleaseImpl releases each of them separately.
            fixInitiatingUser = References.retain(initiatingUser);

            extUser = References.retain(fixInitiatingUser);
        }

        public HttpWsClientSocketSetupOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptions;
            }
        }

        /**
         * Returns the stored reference without retaining it, so the caller borrows it and must not
         * clean it up, unlike getInitiatingUser.
         */
        @Override
        public final PbRcOptional<UsrUser> initiatingUser() {
            synchronized (isMonitor) {
                checkReleased();
                return fixInitiatingUser;
            }
        }

        /**
         * Retains before returning, so the caller owns the result and must clean it up.
         */
        @Override
        public final PbRcOptional<UsrUser> getInitiatingUser() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixInitiatingUser);
            }
        }

        /**
         * Retains before returning, so the caller owns the result.
         */
        @Override
        public final PbRcOptional<UsrUser> getUser() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(extUser);
            }
        }

        /**
         * A null user is rejected, while an empty optional is allowed and clears the current user.
         */
        @Override
        public final void setUser(PbRcOptional<UsrUser> user) {
            PbArguments.checkNotNull(user, "user");

            synchronized (isMonitor) {
                checkReleased();

                // An equal user returns early, so no trace property is set and no signal is
                // asserted.
                if (extUser.equals(user)) {
                    return;
                }

                extUser = References.copy(extUser, user);

                // The trace property and the signal change only after extUser holds the new value,
                // so a signalable woken here reads the new user through getUser.
                isTrs.setProperty("user", extUser);
                extUserUpdatedSignal.setAsserted();
                // The next change gets a fresh, unasserted signal with no signalables yet.
                extUserUpdatedSignal = Signal.newInstance();
            }
        }

        /**
         * Wraps a plain user in an optional and delegates to the optional overload.
         */
        @Override
        public final void setUser(UsrUser user) {
            PbRcOptional<UsrUser> userOpt = PbRcOptional.of(user);

            try {
                setUser(userOpt);
            } finally {
                // The temporary optional is dropped in finally whether or not setUser throws.
                References.cleanup(userOpt);
            }
        }

        @Override
        public void addUserUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedSignal.addSignalable(signalable);
            }
        }

        @Override
        public void removeUserUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extUserUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called when the base socket releases the Imp; after this neither the Jetty client nor
         * either user reference is held here.
         */
        @Override
        protected void onBaseSocketReleaseImpl() {
            // The cleanup task stops the jetty websocket client.
            References.cleanup(HttpWsClientSocketCleanup.newInstance(fixWsClient, isTrs.parentAnchorFactory()));
            // Releases the two user references taken in the constructor.
            References.cleanup(fixInitiatingUser);
            References.cleanup(extUser);
        }
    }
}
