/*
 * Contract for one client's session on the RPC server. It covers the client identifier, an
 * optional local address and user, event sending, expiration control, cancellation and end state.
 * Local address, user and end each have their own pair of add and remove methods for signalables.
 * User changes can also be taken from registered reference-counted queues as UserUpdatedEvent
 * objects, and each event holds its own references to the old and new user.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcModule;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrUser;
import de.galberex.xzwo.in.InAddress;

public interface RpcServerClientSession extends PbRcObject {

    void completeAnchor(TraceAnchorFactory anchorFactory);

    String getClientIdentifier();

    PbOptional<InAddress> getLocalAddress();
    void addLocalAddressUpdatedSignalable(
            Signalable signalable);
    void removeLocalAddressUpdatedSignalable(
            Signalable signalable);

    PbOptional<UsrUser> getUser();
    void addUserUpdatedSignalable(
            Signalable signalable);
    void removeUserUpdatedSignalable(
            Signalable signalable);
    /**
     * Queues are typed to UserUpdatedEvent, so whatever is taken from them follows that class's
     * reference-counting rules.
     */
    void addUserUpdatedQueue(
            ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue);
    void removeUserUpdatedQueue(
            ReferenceCountedObjectConcurrentQueue<UserUpdatedEvent> queue);

    void send(RpcEventName eventName);
    void send(RpcEventName eventName, PbStore payload);

    /**
     * These overloads differ only in how the user is given: not at all, as a definite UsrUser, or
     * as a PbOptional that may be empty. Each has a variant that adds a PbStore payload.
     */
    void send(UsrUser user, RpcEventName eventName);
    void send(UsrUser user, RpcEventName eventName, PbStore payload);

    void send(PbOptional<UsrUser> user, RpcEventName eventName);
    void send(PbOptional<UsrUser> user, RpcEventName eventName, PbStore payload);

    void setExpirationEnabled(boolean enabled);

    boolean isEnd();

    void addEndSignalable(Signalable signalable);

    void removeEndSignalable(Signalable signalable);

    void cancel();

    /**
     * Fixed pair of old and new user; either side may be an empty PbOptional.
     */
    public static final class UserUpdatedEvent extends
            BaseReferenceCountedObject {

        /**
         * Protected on a final class, so only code in this package can create events.
         */
        protected static UserUpdatedEvent newInstance(
                PbOptional<UsrUser> oldUser,
                PbOptional<UsrUser> newUser) {
            return new UserUpdatedEvent(oldUser, newUser);
        }

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(RpcModule.INSTANCE, UserUpdatedEvent.class);

        private final PbOptional<UsrUser> fixOldUser;
        private final PbOptional<UsrUser> fixNewUser;

        private UserUpdatedEvent(
                PbOptional<UsrUser> oldUser,
                PbOptional<UsrUser> newUser) {

            super(SORT);

            // Null arguments are rejected before any reference is retained, so a failed
            // construction leaves no counts to undo.
            PbArguments.checkNotNull(oldUser, "oldUser");
            PbArguments.checkNotNull(newUser, "newUser");

            // The event owns one reference to each optional and gives it back in onRelease.
            this.fixOldUser = References.retain(oldUser);
            this.fixNewUser = References.retain(newUser);
        }

        /**
         * Returns the stored reference without retaining it, so the result is only usable while
         * the caller keeps this event alive and must not be released by the caller.
         */
        public PbOptional<UsrUser> oldUser() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixOldUser;
            }
        }

        /**
         * Retains before returning, so the caller owns the result and must release it. Doing
         * checkReleased and retain under isMonitor makes them one step with respect to other code
         * that synchronizes on it.
         */
        public PbOptional<UsrUser> getOldUser() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return References.retain(this.fixOldUser);
            }
        }

        public PbOptional<UsrUser> newUser() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return this.fixNewUser;
            }
        }

        public PbOptional<UsrUser> getNewUser() {
            synchronized (this.isMonitor) {
                this.checkReleased();
                return References.retain(this.fixNewUser);
            }
        }

        /**
         * Drops exactly the two references taken in the constructor.
         */
        @Override
        protected void onRelease() {
            References.cleanup(this.fixOldUser);
            References.cleanup(this.fixNewUser);
        }
    }
}
