package de.galberex.rpc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.RpcModule;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** RPC request executor implementation. */
public final class RpcRequestExecutor extends BaseReferenceCountedObject {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(RpcModule.INSTANCE, RpcRequestExecutor.class);

    public static RpcRequestExecutor newInstance(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                                                 PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal) {
        // Without an anchor factory, no extra trace anchor is completed for the request.
        return newInstance(connection, function, requestHandler, payload, timeout, clientIdentifier, eventTransferSession, startSignal, PbOptional.empty());
    }

    public static RpcRequestExecutor newInstance(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                                                 PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal, TraceAnchorFactory anchorFactory) {
        return newInstance(connection, function, requestHandler, payload, timeout, clientIdentifier, eventTransferSession, startSignal, PbOptional.of(anchorFactory));
    }

    public static RpcRequestExecutor newInstance(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                                                 PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new RpcRequestExecutor(connection, function, requestHandler, payload, timeout, clientIdentifier, eventTransferSession, startSignal, anchorFactory);
    }

    private final Imp imp;

    private RpcRequestExecutor(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                               PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        this.imp = Imp.newInstance(connection, function, requestHandler, payload, timeout, clientIdentifier, eventTransferSession, startSignal, anchorFactory);
    }

    /** Complete an anchor. */
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /** Check whether the request has been passed to the request handler. */
    public boolean isExecuted() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isExecuted();
        }
    }

    /** Add a signalable which is signaled when {@link #isExecuted()} becomes true. */
    public void addExecutedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addExecutedSignalable(signalable);
        }
    }

    /** Remove a signalable which has been added by {@link #addExecutedSignalable(Signalable)}. */
    public void removeExecutedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeExecutedSignalable(signalable);
        }
    }

    /** Check whether the task is in its end (task halted) state. */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();
            return imp.isEnd();
        }
    }

    /** Add a signalable which is signaled when the request executor is in its end state. */
    public void addEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addEndSignalable(signalable);
        }
    }

    /** Remove a signalable which has been added by {@link #addEndSignalable(Signalable)}. */
    public void removeEndSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeEndSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // The implementation is halted before its reference is cleaned up, so its task can reach
        // END and unregister its signalables.
        imp.halt();
        References.cleanup(imp);
    }

    /** Private implementation. */
    static final class Imp extends BaseReferenceCountedObject {
        public static Imp newInstance(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                                      PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal, PbOptional<TraceAnchorFactory> anchorFactory) {
            // start must run after construction so the task closure and the start-signal
            // registration refer to a fully built instance. The task first runs once startSignal
            // is asserted.
            Imp instance = new Imp(connection, function, requestHandler, payload, timeout, clientIdentifier, eventTransferSession, startSignal, anchorFactory);
            instance.start();
            return instance;
        }

        private final ReentrantLock isMonitor = new ReentrantLock();
        private final TraceStream isTrs = Trace.newStream("RPC_REQUEST_EXECUTOR");
        private final TaskFunc isTaskFunc = new TaskFunc();
        private final Task isTask;
        // timer for request expiration
        private final Timer isExpirationTimer;

        private final RpcRequestHandler fixRequestHandler;
        private final PbDuration fixTimeout;
        /** The request to process. Notice that this request does not know anything about the request executor. */
        private final RpcRequestImpl fixRequest;
        private final Signal fixStartSignal;

        private enum State {
            EXECUTING,
            PENDING,
            END
        }

        /**
         * The state machine starts in EXECUTING and moves only forward: EXECUTING, then PENDING,
         * then END. EXECUTING may also go straight to END on failure or immediate completion.
         */
        private State intState = State.EXECUTING;

        /** Signaled when the request is passed to the request handler. */
        private final Signal extExecutedSignal = Signal.newInstance();
        /** Signaled when the request executor reaches its end state. */
        private final Signal extEndSignal = Signal.newInstance();
        private boolean extHalt;

        private Imp(RpcServerConnection connection, RpcFunction function, RpcRequestHandler requestHandler, PbStore payload,
                    PbDuration timeout, String clientIdentifier, RpcServerClientSessionImpl eventTransferSession, Signal startSignal, PbOptional<TraceAnchorFactory> anchorFactory) {
            // The task and timer are created before the argument checks, so they exist even when a
            // check throws.
            super(SORT);
            isTask = Task.newInstance(isTaskFunc);
            isExpirationTimer = isTask.newTimer();
            PbArguments.checkNotNull(requestHandler,        "requestHandler");
            PbArguments.checkNotNull(timeout,               "timeout");
            PbArguments.checkNotNull(clientIdentifier,      "clientIdentifier");
            PbArguments.checkNotNull(eventTransferSession,  "eventTransferSession");
            PbArguments.checkNotNull(anchorFactory,         "anchorFactory");
            PbArguments.checkNotNull(startSignal,           "startSignal");
            // The handler is retained for the executor's lifetime and released in onRelease.
            fixRequestHandler   = References.retain(requestHandler);
            fixTimeout          = timeout;
            fixRequest          = new RpcRequestImpl(clientIdentifier, connection, eventTransferSession, isTrs, function, payload);
            fixStartSignal      = startSignal;

            // When a factory is supplied, an anchor is completed on this executor's trace stream,
            // linking it to the caller's trace.
            if (anchorFactory.isPresent()) {
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Completes an anchor from the parent anchor factory.
            connection.completeAnchor(isTrs.parentAnchorFactory());
        }

        /** Complete an anchor. */
        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor) {
                checkReleased();
                // The isMonitor field is a ReentrantLock, so these methods both synchronize on
                // that object and lock it as a lock. The two mechanisms are independent of each
                // other, and TaskFunc takes only the lock, which it releases while the handler runs.
                isMonitor.lock();
                try {
                    anchorFactory.createAndComplete(isTrs);
                } finally {
                    isMonitor.unlock();
                }
            }
        }

        /** Check whether the request has been passed to the request handler. */
        public boolean isExecuted() {
            synchronized (isMonitor) {
                checkReleased();
                isMonitor.lock();
                try {
                    return extExecutedSignal.isAsserted();
                } finally {
                    isMonitor.unlock();
                }
            }
        }

        /** Add a signalable which is signaled when {@link #isExecuted()} becomes true. */
        public void addExecutedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extExecutedSignal.addSignalable(signalable);
            }
        }

        /** Remove a signalable which has been added by {@link #addExecutedSignalable(Signalable)}. */
        public void removeExecutedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extExecutedSignal.removeSignalable(signalable);
            }
        }

        /** Check whether the task is in its end (task halted) state. */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();
                isMonitor.lock();
                try {
                    return extEndSignal.isAsserted();
                } finally {
                    isMonitor.unlock();
                }
            }
        }

        /** Add a signalable which is signaled when the request executor is in its end state. */
        public void addEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        /** Remove a signalable which has been added by {@link #addEndSignalable(Signalable)}. */
        public void removeEndSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        /** Initiate halting of the task. */
        public void halt() {
            // Halt may be requested only once; a second call fails the assertion. The task is
            // scheduled after the ReentrantLock is unlocked, so TaskFunc.run processes the halt
            // flag on its next run.
            synchronized (isMonitor) {
                checkReleased();
                isMonitor.lock();
                try {
                    PbAsserts.assertFalse(extHalt, "extHalt");
                    extHalt = true;
                    isTrs.append(getClass(), "halt", "Initiate Halt...");
                } finally {
                    isMonitor.unlock();
                }
                isTask.schedule();
            }
        }

        /**
         * Cleans up everything the constructor retained or created, including the request handler
         * retained in the constructor and the trace stream last. The task is not reference counted;
         * it ends with its halt in stateEnd.
         */
        protected void onRelease() {
            isMonitor.lock();
            try {
                isTrs.append(getClass(), "onRelease", "Release");
                References.cleanup(isExpirationTimer);
                References.cleanup(fixRequestHandler);
                References.cleanup(fixRequest);
                References.cleanup(isTrs);
            } finally {
                isMonitor.unlock();
            }
        }

        private void start() {
            isTask.setClosure(this);
            fixStartSignal.addSignalable(isTask.asSignalable());
        }

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // Each run first honours an external halt, then steps the state machine until a
                // step leaves the state unchanged. For example EXECUTING becomes PENDING, then
                // PENDING stays PENDING until a signal or the timer schedules the task again.
                checkReleased();
                isMonitor.lock();
                try {
                    // consider halt request by external
                    if (extHalt) {
                        intState = State.END;
                    }

                    State oldState;
                    do {
                        oldState = intState;
                        switch (intState) {
                            case EXECUTING: stateExecuting(); break;
                            case PENDING: statePending(); break;
                            case END: stateEnd(); break;
                            default: throw new UnimplementedEnumError(intState);
                        }
                        // work loop as long as there are further steps
                    } while (oldState != intState);
                } finally {
                    isMonitor.unlock();
                }
            }

            /**
             * Arms the expiration timer and moves to PENDING before the handler runs, so a request
             * the handler leaves open is still bounded by fixTimeout. The timeout is taken as
             * milliseconds, for example 5000 gives five seconds.
             */
            private void stateExecuting() {
                isTrs.appendFmt(getClass(), "stateExecuting", "Executing: %s", fixRequest.getFunction());
                isExpirationTimer.schedule(fixTimeout.intValue(), TimeUnit.MILLISECONDS);
                intState = State.PENDING;

                isTrs.append(getClass(), "stateExecuting", "Request handling started.");
                try {
                    // The monitor is released while the application handler runs, so other threads
                    // can query or signal this executor meanwhile. It is re-acquired in the
                    // finally block, so the state changes below always happen with the lock held
                    // again.
                    isMonitor.unlock();
                    try {
                        fixRequestHandler.handle(fixRequest);
                    } finally {
                        isMonitor.lock();
                    }
                } catch (RuntimeException | Error e) {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), "stateExecuting", "Request handling failed.", e, false);
                    fixRequest.completeWithInternalServerError();
                    intState = State.END;
                    return;
                }
                isTrs.append(getClass(), "stateExecuting", "Request handling ended.");

                extExecutedSignal.setAsserted();
                // if request has been completed by the application, the task can be stopped at this point
                if (fixRequest.isCompleted()) {
                    intState = State.END;
                } else {
                    // The task is registered to be rescheduled when the application later
                    // completes the request. This is undone in stateEnd, so the request never
                    // signals a halted task.
                    fixRequest.addCompletedSignalable(isTask.asSignalable());
                    intState = State.PENDING;
                }
            }

            /**
             * PENDING is left only by completion or by expiration. The timer counts as expired
             * once it is no longer scheduled, which happens after it fires. Completion is checked
             * first, so a request completed just before expiry is not also marked expired.
             */
            private void statePending() {
                if (fixRequest.isCompleted()) {
                    intState = State.END;
                    return;
                }
                if (!isExpirationTimer.isScheduled()) {
                    isTrs.setNotable();
                    isTrs.append(getClass(), "statePending", "Handler expired.");
                    fixRequest.completeWithExpired();
                    intState = State.END;
                    return;
                }
            }

            /**
             * Every exit path runs through here: the completion signalable is removed, the timer
             * is unscheduled, and the end signal is asserted before the task halts. Observers of
             * isEnd therefore see a quiescent executor.
             */
            private void stateEnd() {
                fixRequest.removeCompletedSignalable(isTask.asSignalable());
                isExpirationTimer.unschedule();
                extEndSignal.setAsserted();
                // task stops here
                isTask.halt();
                isTrs.append(getClass(), "stateEnd", "Task halt.");
            }
        }
    }
}
