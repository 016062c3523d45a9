/*
 * Runs one selector loop on an exclusive task and turns channel readiness into Signalable signals.
 * Callers queue a channel with a RegisteredSignalables under the monitor. The loop drains that
 * queue and registers each channel, using the bitmask of its present signalables as the interest
 * set and the set itself as the key's attachment. It then selects and signals the signalable for
 * each ready operation. Every key is cancelled right after its dispatch, so a registration fires
 * once and the owner must register again to hear of the next event. ChannelDomain is a locking,
 * reference-counted front for Imp, and a shared default instance lives between module startup and
 * shutdown.
 */
package de.galberex.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbConstFutureResultNoThrow;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.IllegalSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ChannelDomain extends BaseReferenceCountedObject {

    //
    // defaultDomain
    //

    private static volatile ChannelDomain DEFAULT_DOMAIN = null;

    /**
     * DEFAULT_DOMAIN is volatile so the instance written by the startup function is seen by other
     * threads. It is null before startup and after shutdown, and this getter fails its assertion
     * then, so it may only be used while the module is running.
     */
    public static ChannelDomain getDefaultChannelDomain() {
        PbAsserts.assertNotNull(DEFAULT_DOMAIN, "DEFAULT_DOMAIN");
        return DEFAULT_DOMAIN;
    }


    //
    // Sort
    //

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, ChannelDomain.class);


    //
    // Startup and Shutdown function
    //

    public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
        protected void startup() {
            try {
                // A ChannelDomainException surfaces as an AssertionError instead of a checked
                // exception, and DEFAULT_DOMAIN then stays null.
                DEFAULT_DOMAIN = ChannelDomain.newInstance();
            } catch (ChannelDomainException e) {
                throw new AssertionError(e);
            }
        }
    };

    public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
        protected void shutdown() {
            // The default domain goes to References.cleanup before the field is cleared; from then
            // on getDefaultChannelDomain fails its assertion.
            References.cleanup(DEFAULT_DOMAIN);
            DEFAULT_DOMAIN = null;
        }
    };

    /**
     * Immutable set of up to four optional signalables, one per selection operation, with the
     * matching interest bitmask computed once in the constructor. The add and remove methods build
     * new instances and leave this one unchanged, so a set already attached to a selection key
     * does not change under the loop.
     */
    public static final class RegisteredSignalables {

        //
        // Instance
        //

        private static final RegisteredSignalables EMPTY_INSTANCE = new RegisteredSignalables(PbOptional.empty(), PbOptional.empty(), PbOptional.empty(), PbOptional.empty());

        /**
         * The shared instance has no signalables and interest ops 0. The remove methods return it
         * when they clear the last present slot.
         */
        public static RegisteredSignalables getEmptyInstance() {
            return EMPTY_INSTANCE;
        }

        public static RegisteredSignalables newInstance(PbOptional<Signalable> connectableSignalable, PbOptional<Signalable> acceptableSignalable, PbOptional<Signalable> readableSignalable, PbOptional<Signalable> writableSignalable) {
            return new RegisteredSignalables(connectableSignalable, acceptableSignalable, readableSignalable, writableSignalable);
        }


        //
        // Fix
        //

        private final PbOptional<Signalable> connectableSignalable;
        private final PbOptional<Signalable> acceptableSignalable;
        private final PbOptional<Signalable> readableSignalable;
        private final PbOptional<Signalable> writableSignalable;
        /**
         * Bitwise OR of the SelectionKey OP_ constants for the present slots. For example,
         * readable and writable present gives OP_READ | OP_WRITE = 1 | 4 = 5.
         */
        private final int interestOps;


        //
        // Ctor
        //

        private RegisteredSignalables(PbOptional<Signalable> connectableSignalable, PbOptional<Signalable> acceptableSignalable, PbOptional<Signalable> readableSignalable, PbOptional<Signalable> writableSignalable) {
            PbArguments.checkNotNull(connectableSignalable, "connectableSignalable");
            PbArguments.checkNotNull(acceptableSignalable, "acceptableSignalable");
            PbArguments.checkNotNull(readableSignalable, "readableSignalable");
            PbArguments.checkNotNull(writableSignalable, "writableSignalable");

            this.connectableSignalable = connectableSignalable;
            this.acceptableSignalable = acceptableSignalable;
            this.readableSignalable = readableSignalable;
            this.writableSignalable = writableSignalable;

            // Derived from the presence flags only. An all-empty set gets interest ops 0, and a
            // channel registered with it is never reported ready.
            int interestOps = 0;

            if (connectableSignalable.isPresent()) interestOps |= SelectionKey.OP_CONNECT;
            if (acceptableSignalable.isPresent()) interestOps |= SelectionKey.OP_ACCEPT;
            if (readableSignalable.isPresent()) interestOps |= SelectionKey.OP_READ;
            if (writableSignalable.isPresent()) interestOps |= SelectionKey.OP_WRITE;

            this.interestOps = interestOps;
        }


        //
        // Util
        //

        public boolean isEmpty() {
            // True exactly when all four slots are empty, which is also exactly when interestOps
            // is 0.
            return !(connectableSignalable.isPresent() || acceptableSignalable.isPresent() || readableSignalable.isPresent() || writableSignalable.isPresent());
        }


        //
        // ConnectableSignalable
        //

        public PbOptional<Signalable> getConnectableSignalable() {
            return connectableSignalable;
        }

        /**
         * Replaces any connectable signalable already present and carries the other three slots
         * over, so the new instance has OP_CONNECT (8) set.
         */
        public RegisteredSignalables addConnectableSignalable(Signalable connectableSignalable) {
            return new RegisteredSignalables(PbOptional.of(connectableSignalable), acceptableSignalable, readableSignalable, writableSignalable);
        }

        /**
         * Falls back to the shared EMPTY_INSTANCE when the other three slots are empty; otherwise
         * it builds a new instance with only this slot cleared.
         */
        public RegisteredSignalables removeConnectableSignalable() {
            if (acceptableSignalable.isPresent() || readableSignalable.isPresent() || writableSignalable.isPresent())
                return new RegisteredSignalables(PbOptional.empty(), acceptableSignalable, readableSignalable, writableSignalable);
            else
                return EMPTY_INSTANCE;
        }


        //
        // AcceptableSignalable
        //

        public PbOptional<Signalable> getAcceptableSignalable() {
            return acceptableSignalable;
        }

        /**
         * Replaces any acceptable signalable; the new instance has OP_ACCEPT (16) set.
         */
        public RegisteredSignalables addAcceptableSignalable(Signalable acceptableSignalable) {
            return new RegisteredSignalables(connectableSignalable, PbOptional.of(acceptableSignalable), readableSignalable, writableSignalable);
        }

        /**
         * Same pattern as the connectable case: EMPTY_INSTANCE when nothing else is present.
         */
        public RegisteredSignalables removeAcceptableSignalable() {
            if (connectableSignalable.isPresent() || readableSignalable.isPresent() || writableSignalable.isPresent())
                return new RegisteredSignalables(connectableSignalable, PbOptional.empty(), readableSignalable, writableSignalable);
            else
                return EMPTY_INSTANCE;
        }


        //
        // ReadableSignalable
        //

        public PbOptional<Signalable> getReadableSignalable() {
            return readableSignalable;
        }

        /**
         * Replaces any readable signalable; the new instance has OP_READ (1) set.
         */
        public RegisteredSignalables addReadableSignalable(Signalable readableSignalable) {
            return new RegisteredSignalables(connectableSignalable, acceptableSignalable, PbOptional.of(readableSignalable), writableSignalable);
        }

        /**
         * Yields EMPTY_INSTANCE when connectable, acceptable and writable are all empty.
         */
        public RegisteredSignalables removeReadableSignalable() {
            if (connectableSignalable.isPresent() || acceptableSignalable.isPresent() || writableSignalable.isPresent())
                return new RegisteredSignalables(connectableSignalable, acceptableSignalable, PbOptional.empty(), writableSignalable);
            else
                return EMPTY_INSTANCE;
        }


        //
        // WritableSignalable
        //

        public PbOptional<Signalable> getWritableSignalable() {
            return writableSignalable;
        }

        /**
         * Replaces any writable signalable; the new instance has OP_WRITE (4) set.
         */
        public RegisteredSignalables addWritableSignalable(Signalable writableSignalable) {
            return new RegisteredSignalables(connectableSignalable, acceptableSignalable, readableSignalable, PbOptional.of(writableSignalable));
        }

        /**
         * Yields EMPTY_INSTANCE when connectable, acceptable and readable are all empty.
         */
        public RegisteredSignalables removeWritableSignalable() {
            if (connectableSignalable.isPresent() || acceptableSignalable.isPresent() || readableSignalable.isPresent())
                return new RegisteredSignalables(connectableSignalable, acceptableSignalable, readableSignalable, PbOptional.empty());
            else
                return EMPTY_INSTANCE;
        }



        //
        // InterestOps
        //

        public int getInterestOps() {
            // The loop passes this value as the interest set when it registers the channel with
            // the selector.
            return interestOps;
        }

    }

    /**
     * Owns the selector, the pending-registration map and the error and end signals; that state is
     * guarded by isMonitor. The loop in TaskFunc holds the monitor only while it drains
     * registrations and while it dispatches selected keys. It calls select without the lock, so
     * registerChannel or halt can run meanwhile and wake it.
     */
    private static final class Imp extends BaseReferenceCountedObject {

        //
        // Sort
        //

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(NetworkModule.INSTANCE, Imp.class);


        //
        // Fix
        //

        private final TraceStream isTrs;
        /**
         * Exclusive task that runs TaskFunc. start schedules it once, and TaskFunc halts it when
         * the loop ends.
         */
        private final Task isTask;
        /**
         * Null only when Selector.open failed in the constructor. In that case both signals are
         * already asserted and the task is never scheduled.
         */
        private final Selector fixSelector;


        //
        // Int
        //

        private final HashMap<SelectableChannel, PendingRegistration> intPendingRegistrations;


        //
        // Ext
        //

        private final Signal extErrorSignal;
        /**
         * Asserted once the loop has ended or the selector failed to open. From then on
         * registerChannel returns an already-completed empty result.
         */
        private final Signal extEndSignal;
        /**
         * Set by halt. The loop reads it under isMonitor before its first pass and after each
         * select returns.
         */
        private boolean extHalt;


        //
        // Ctor
        //

        private Imp(PbOptional<TraceAnchorFactory> anchorFactory) throws ChannelDomainException {
            super(SORT);

            this.isTrs = Trace.newStream(ChannelDomain.class);
            this.isTask = Task.newExclusiveInstance(new TaskFunc());

            // Keyed by channel, so at most one registration per channel waits for the loop.
            // Guarded by isMonitor and drained by the loop before each select.
            this.intPendingRegistrations = new HashMap<>();

            this.extErrorSignal = Signal.newInstance();
            this.extEndSignal = Signal.newInstance();

            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            this.extErrorSignal.addSignal(extEndSignal);

            // The trace anchor can be completed here or later through completeAnchor.
            if (anchorFactory.isPresent())
                anchorFactory.get().createAndComplete(isTrs);

            Selector selector;

            // A failed open does not throw. The instance is built with both signals asserted and a
            // null selector, and start then halts the task instead of scheduling it.
            try {
                selector = Selector.open();
            } catch (IOException e) {
                extErrorSignal.setAsserted();
                extEndSignal.setAsserted();
                isTrs.setNotable();
                isTrs.appendBuffer(this.getClass(), "Imp", "Opening selector failed.", e, false);
                selector = null;
            }

            this.fixSelector = selector;
        }



        //
        // Anchor
        //

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();

                anchorFactory.createAndComplete(isTrs);
            }
        }


        //
        // registerChannel
        //

        public PbFutureResultNoThrow<PbOptional<Void>> registerChannel(SelectableChannel channel, RegisteredSignalables registeredSignalables) {
            PbArguments.checkNotNull(channel, "channel");
            PbArguments.checkNotNull(registeredSignalables, "registeredSignalables");

            synchronized (isMonitor) {
                checkReleased();

                // After the loop has ended nothing drains the queue, so the caller gets a
                // completed empty result instead of a future that would never complete.
                if (extEndSignal.isAsserted())
                    return PbConstFutureResultNoThrow.newInstance(PbOptional.empty());

                // Completed with empty once the loop has tried to register the channel, or when
                // the entry is replaced, deregistered or dropped at loop end. It does not report
                // readiness; readiness arrives through the signalables.
                PbSimpleFutureResultNoThrow<PbOptional<Void>> result = PbSimpleFutureResultNoThrow.newInstance();

                // A second registration for the same channel before the loop runs replaces the
                // first entry, and the earlier result is then completed with empty.
                PendingRegistration replacedRegistration = intPendingRegistrations.put(channel, new PendingRegistration(channel, registeredSignalables, result));

                if (replacedRegistration != null)
                    replacedRegistration.getResult().set(PbOptional.empty());

                // Holds because the end signal is asserted whenever the selector failed to open,
                // and that case already returned above.
                PbAsserts.assertNotNull(fixSelector, "fixSelector");

                // Wakes a select blocked in the loop, so the new entry is registered without
                // waiting for unrelated channel activity.
                fixSelector.wakeup();

                return result;
            }
        }

        public void deregisterChannel(SelectableChannel channel) {
            PbArguments.checkNotNull(channel, "channel");

            synchronized (isMonitor) {
                checkReleased();

                // Removing the queued entry stops a registration that has not reached the selector
                // yet, and its waiter is completed with empty.
                PendingRegistration pendingRegistration = intPendingRegistrations.remove(channel);

                if (pendingRegistration != null) {
                    pendingRegistration.getResult().set(PbOptional.empty());
                }

                // With a null selector no key can exist. Otherwise a key that is registered and
                // not yet dispatched is cancelled, and the selector drops it at its next select.
                if (fixSelector != null) {
                    SelectionKey key = channel.keyFor(fixSelector);

                    if (key != null) {
                        key.cancel();
                    }
                }
            }
        }


        //
        // Error
        //

        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }


        //
        // End
        //

        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }


        //
        // Access
        //

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();

                // halt may be called only once per Imp; a second call fails this assertion.
                PbAsserts.assertFalse(extHalt, "extHalt");

                extHalt = true;

                isTrs.append(this.getClass(), "halt", "Initiate Halt...");

                // Wakes a blocking select so the loop rereads extHalt. Without a selector the task
                // was never scheduled, so there is nothing to wake.
                if (fixSelector != null) fixSelector.wakeup();
            }
        }


        //
        // Rc
        //

        protected void onRelease() {
            // Closing the selector also deregisters every key still on it. A close failure is only
            // traced, and the trace stream is cleaned up last.
            synchronized (isMonitor) {
                isTrs.append(this.getClass(), "onRelease", "Release");

                if (fixSelector != null) {
                    try {
                        fixSelector.close();
                    } catch (IOException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(this.getClass(), "onRelease", "Closing selector failed.", e, false);
                    }
                }

                References.cleanup(isTrs);
            }
        }


        //
        // Lifecycle
        //

        private void start() {
            // Called once from the ChannelDomain constructor. If the selector failed to open, the
            // end signal is already asserted, so the task is halted at once instead of running a
            // loop with no selector.
            if (extEndSignal.isAsserted()) {
                isTask.halt();
                isTrs.append(this.getClass(), "execute", "Task halt.");
                return;
            }

            isTask.setClosure(this);
            isTask.schedule();
        }

        /**
         * Selector loop. Each pass drains the pending registrations, selects, then signals and
         * cancels each selected key, until halt is seen or select fails. On exit it asserts the
         * end signal, plus the error signal on failure, completes any still-queued waiters with
         * empty and halts the task.
         */
        private final class TaskFunc implements Task.TaskFunction {
            public void run(Task task) {
                // start schedules the task only when the selector opened, so this holds on every
                // run.
                PbAsserts.assertNotNull(fixSelector, "fixSelector");

                boolean halt;
                boolean error = false;

                // Reading the flag before the first pass means a halt issued before the task runs
                // ends it without any select.
                synchronized (isMonitor) {
                    halt = extHalt;
                }

                while (!halt) {
                    // PendingRegistrations

                    // A channel whose key was cancelled after its last dispatch stays registered
                    // until the next select; its registration is queued again and that select
                    // does not block, so the channel's next readiness event is not lost.
                    ArrayList<PendingRegistration> cancelledRegistrations = new ArrayList<>();

                    synchronized (isMonitor) {
                        if (!intPendingRegistrations.isEmpty()) {
                            Iterator<PendingRegistration> it = intPendingRegistrations.values().iterator();

                            while (it.hasNext()) {
                                PendingRegistration pendingRegistration = it.next();
                                // Each entry leaves the map before it is tried, so it is tried
                                // once per pass; cancelled ones are queued again only after the
                                // iteration ends.
                                it.remove();

                                try {
                                    RegisteredSignalables registeredSignalables = pendingRegistration.getRegisteredSignalables();

                                    try {
                                        // The RegisteredSignalables becomes the key's attachment
                                        // and is read back during dispatch. For a channel already
                                        // registered, this call updates the interest set and
                                        // attachment of the existing key.
                                        pendingRegistration.getChannel().register(fixSelector, registeredSignalables.getInterestOps(), registeredSignalables);
                                    } catch (CancelledKeyException e) {
                                        cancelledRegistrations.add(pendingRegistration);
                                    } catch (ClosedChannelException ignored) {
                                        // A channel closed while its registration was queued is
                                        // dropped; the finally block still completes the waiter.
                                    } catch (IllegalBlockingModeException | IllegalSelectorException e) {
                                        // Blocking-mode channels and channels from another
                                        // selector provider cannot be registered here, and these
                                        // surface as AssertionError.
                                        throw new AssertionError("Channel is in an invalid state.", e);
                                    } catch (ClosedSelectorException e) {
                                        throw new AssertionError(e);
                                    }
                                } finally {
                                    // Completes the caller's result whether or not registration
                                    // succeeded. For a channel queued again after a cancelled key,
                                    // the new entry carries a fresh result that no caller holds.
                                    pendingRegistration.getResult().set(PbOptional.empty());
                                }
                            }

                            for (PendingRegistration pendingRegistration : cancelledRegistrations) {
                                // putIfAbsent leaves in place any entry already queued for the
                                // channel.
                                intPendingRegistrations.putIfAbsent(pendingRegistration.getChannel(), new PendingRegistration(pendingRegistration.getChannel(),
                                        pendingRegistration.getRegisteredSignalables(), PbSimpleFutureResultNoThrow.newInstance()));
                            }
                        }
                    }

                    // Select

                    int selectedKeysCount;

                    try {
                        // select blocks until a key is ready or registerChannel or halt calls
                        // wakeup. selectNow returns at once and flushes the cancelled keys, so the
                        // queued-again registrations can succeed on the next pass.
                        selectedKeysCount = cancelledRegistrations.isEmpty() ? fixSelector.select() : fixSelector.selectNow();
                    } catch (ClosedSelectorException e) {
                        // A closed selector is treated as a broken invariant, not as a loop error.
                        throw new AssertionError(e);
                    } catch (IOException e) {
                        synchronized (isMonitor) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(this.getClass(), "run", "Selecting keys failed.", e, false);

                            // The break leaves the loop with error set, and the exit block then
                            // asserts the error signal before the end signal.
                            error = true;
                            break;
                        }
                    }

                    synchronized (isMonitor) {
                        // extHalt is reread after every select, so a halt during a blocking select
                        // ends the loop after this pass's dispatch.
                        halt = extHalt;

                        PbAsserts.assertGreaterOrEqual(selectedKeysCount, "selectedKeysCount", 0, "0");

                        // A select woken by wakeup, or one that only flushed cancelled keys,
                        // returns 0. The loop then goes straight back to the while test with the
                        // updated halt flag.
                        if (selectedKeysCount == 0) continue;

                        Set<SelectionKey> selectedKeys = fixSelector.selectedKeys();

                        Iterator<SelectionKey> it = selectedKeys.iterator();

                        while (it.hasNext()) {
                            try {
                                SelectionKey key = it.next();

                                try {
                                    int ops;

                                    try {
                                        // readyOps throws for a key cancelled between select and
                                        // this point, for example by deregisterChannel. Such a key
                                        // is skipped, and the finally blocks still cancel and
                                        // remove it.
                                        ops = key.readyOps();
                                    } catch (CancelledKeyException ignored) {
                                        continue;
                                    }

                                    // The attachment is the RegisteredSignalables set when the
                                    // loop registered the channel.
                                    RegisteredSignalables registeredSignalables = (RegisteredSignalables) key.attachment();

                                    // Each op is tested on its own. A key with readyOps 5 signals
                                    // the readable and then the writable signalable, and a ready
                                    // op whose slot is empty is ignored.
                                    if ((ops & SelectionKey.OP_CONNECT) != 0)
                                        if (registeredSignalables.getConnectableSignalable().isPresent())
                                            registeredSignalables.getConnectableSignalable().get().signal();

                                    if ((ops & SelectionKey.OP_ACCEPT) != 0)
                                        if (registeredSignalables.getAcceptableSignalable().isPresent())
                                            registeredSignalables.getAcceptableSignalable().get().signal();

                                    if ((ops & SelectionKey.OP_READ) != 0)
                                        if (registeredSignalables.getReadableSignalable().isPresent())
                                            registeredSignalables.getReadableSignalable().get().signal();

                                    if ((ops & SelectionKey.OP_WRITE) != 0)
                                        if (registeredSignalables.getWritableSignalable().isPresent())
                                            registeredSignalables.getWritableSignalable().get().signal();
                                } finally {
                                    // Without this cancel, a channel that stays ready would be
                                    // reported by every select until its owner handled it.
                                    key.cancel();
                                }
                            } finally {
                                // The selector only adds to the selected-key set and never clears
                                // it, so a key left there would be reported again.
                                it.remove();
                            }
                        }
                    }
                }

                synchronized (isMonitor) {
                    // Reached after both a halt and a select failure; error is true only on the
                    // failure path.
                    if (error)
                        extErrorSignal.setAsserted();

                    extEndSignal.setAsserted();

                    // Entries queued after the last drain, including those queued again after a
                    // cancelled key, are completed with empty and dropped. This matches the empty
                    // result registerChannel gives once the end signal is set.
                    for (PendingRegistration pendingRegistration : intPendingRegistrations.values()) {
                        pendingRegistration.getResult().set(PbOptional.empty());
                    }

                    intPendingRegistrations.clear();

                    isTask.halt();
                    isTrs.append(this.getClass(), "execute", "Task halt.");
                }
            }
        }

        /**
         * Immutable queue entry pairing a channel and its signalable set with the future returned
         * to the caller of registerChannel.
         */
        private static final class PendingRegistration {

            //
            // Fix
            //

            private final SelectableChannel channel;
            private final RegisteredSignalables registeredSignalables;
            private final PbSimpleFutureResultNoThrow<PbOptional<Void>> result;


            //
            // Ctor
            //

            public PendingRegistration(SelectableChannel channel, RegisteredSignalables registeredSignalables, PbSimpleFutureResultNoThrow<PbOptional<Void>> result) {
                PbArguments.checkNotNull(channel, "channel");
                PbArguments.checkNotNull(registeredSignalables, "registeredSignalables");
                PbArguments.checkNotNull(result, "result");

                this.channel = channel;
                this.registeredSignalables = registeredSignalables;
                this.result = result;
            }


            //
            // Access
            //

            public SelectableChannel getChannel() {
                return channel;
            }

            public RegisteredSignalables getRegisteredSignalables() {
                return registeredSignalables;
            }

            public PbSimpleFutureResultNoThrow<PbOptional<Void>> getResult() {
                return result;
            }

        }

    }


    //
    // Fix
    //

    private final Imp imp;


    //
    // Ctor
    //

    public static ChannelDomain newInstance() throws ChannelDomainException {
        // Starts without a trace anchor, which can still be completed later with completeAnchor.
        return newInstance(PbOptional.empty());
    }

    public static ChannelDomain newInstance(TraceAnchorFactory anchorFactory) throws ChannelDomainException {
        return newInstance(PbOptional.of(anchorFactory));
    }

    public static ChannelDomain newInstance(PbOptional<TraceAnchorFactory> anchorFactory) throws ChannelDomainException {
        return new ChannelDomain(anchorFactory);
    }

    /**
     * Builds Imp and starts its loop at once. A failed selector open does not throw here; it
     * yields a domain whose isEnd and isError are already true.
     */
    private ChannelDomain(PbOptional<TraceAnchorFactory> anchorFactory) throws ChannelDomainException {
        super(SORT);

        this.imp = new Imp(anchorFactory);
        this.imp.start();
    }


    //
    // Anchor
    //

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Each public method locks this object's monitor, checks release, then delegates to Imp,
        // which takes its own monitor; the outer monitor is taken before Imp's.
        synchronized (isMonitor) {
            checkReleased();

            imp.completeAnchor(anchorFactory);
        }
    }


    //
    // Register and Deregister
    //

    public PbFutureResultNoThrow<PbOptional<Void>> registerChannel(SelectableChannel channel, RegisteredSignalables registeredSignalables) {
        synchronized (isMonitor) {
            checkReleased();

            return imp.registerChannel(channel, registeredSignalables);
        }
    }

    public void deregisterChannel(SelectableChannel channel) {
        synchronized (isMonitor) {
            checkReleased();

            imp.deregisterChannel(channel);
        }
    }


    //
    // Error
    //

    public boolean isError() {
        // isError true implies isEnd true: the loop asserts the error signal only together with
        // the end signal, and a failed selector open asserts both.
        synchronized (isMonitor) {
            checkReleased();

            return imp.isError();
        }
    }

    public void addErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeErrorSignalable(signalable);
        }
    }


    //
    // End
    //

    public boolean isEnd() {
        // True once the loop has stopped, by halt or by select failure, or when the selector never
        // opened.
        synchronized (isMonitor) {
            checkReleased();

            return imp.isEnd();
        }
    }

    /**
     * Adds the signalable to the end signal, which the loop asserts when it exits.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp.removeEndSignalable(signalable);
        }
    }


    //
    // Rc
    //

    protected void onRelease() {
        // Halts the loop before handing Imp to References.cleanup. halt only sets the flag and
        // wakes the selector, so the loop may still be finishing its pass when this returns.
        imp.halt();
        References.cleanup(imp);
    }

}
