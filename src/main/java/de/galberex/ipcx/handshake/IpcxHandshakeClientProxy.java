/*
 * Client-side proxy that sends the three handshake calls (start, validate, end) over an
 * IpcxClientChannel as asynchronous requests. The public class holds isMonitor, checks that it has
 * not been released and forwards each call to its Imp. Imp queues one coroutine per call in
 * intPendingCoroutines and schedules its task; each task run processes the queue. A coroutine
 * sends its request on its first entry and returns until the response ends, then completes the
 * future that was handed to the caller. On halt, the queue is processed in a halting mode, and the
 * task halts only once processAll reports true.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxVersion;
import de.galberex.ipcx.client.IpcxClientChannel;
import de.galberex.ipcx.client.IpcxClientEndpointPlugin;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbSecureIdentifier;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * A returned future ends in one of four ways: with a value, with the PbException from the channel,
 * with an invalid-result error (validate only), or with a PbHaltException if the coroutine is
 * released before it set an outcome.
 */
public final class IpcxHandshakeClientProxy
        extends
            AsyncHaltTaskTemplate
        implements IpcxClientEndpointPlugin {

    //----------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            IpcxModule.INSTANCE,
            IpcxHandshakeClientProxy.class);

    //----------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------

    public static IpcxHandshakeClientProxy newInstance(
            IpcxClientChannel channel,
            TraceAnchorFactory anchorFactory) {

        // The constructor is private, so this factory is the only way to build a proxy.
        IpcxHandshakeClientProxy.Imp imp = new IpcxHandshakeClientProxy.Imp(
                channel,
                anchorFactory);
        try {
            return new IpcxHandshakeClientProxy(imp);
        } finally {
            // This runs whether the constructor returns or throws, so the reference created by new
            // Imp is always cleaned up here. The proxy reaches the Imp afterwards through the
            // inherited imp field.
            References.cleanup(imp);
        }

    }

    //----------------------------------------------------------------------------
    // Inheritance\: AsyncHaltTaskTemplate (Imp)
    //----------------------------------------------------------------------------

    public PbFutureResult<PbVoid, PbException> startHandshake(
            final PbIdentifier channelIdentifier) {

        // Holding isMonitor while checking the release state and delegating keeps the check and
        // the call in one critical section.
        synchronized(isMonitor) {
            checkReleased();

            // This returns as soon as the coroutine is queued; the future completes later on the
            // task.
            return imp().startHandshake(channelIdentifier);
        }
    }

    /**
     * The Boolean future carries the value read from the response's "result" field.
     */
    public PbFutureResult<Boolean, PbException> validate(
            final PbSecureIdentifier identifier) {

        synchronized(isMonitor) {
            checkReleased();

            return imp().validate(identifier);
        }
    }

    /**
     * Takes no arguments because the end-handshake request is sent with empty params.
     */
    public PbFutureResult<PbVoid, PbException> endHandshake() {

        synchronized(isMonitor) {
            checkReleased();

            return imp().endHandshake();
        }
    }

    //----------------------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------------------

    private IpcxHandshakeClientProxy(IpcxHandshakeClientProxy.Imp imp) {
        super(SORT, imp);
    }

    //----------------------------------------------------------------------------
    // IpcxHandshakeClientProxy.Imp
    //----------------------------------------------------------------------------

    private IpcxHandshakeClientProxy.Imp imp() {
        // The cast holds because the only constructor takes an Imp and passes it to super.
        return (IpcxHandshakeClientProxy.Imp)imp;
    }

    /**
     * Owns the channel and the coroutine queue. The public methods only queue work; every request
     * is sent from a coroutine's processImpl, which runImpl drives.
     */
    private static final class Imp
            extends
                AsyncHaltTaskTemplate.Imp
            implements IpcxClientEndpointPlugin {

        //----------------------------------------------------------------------------
        // static
        //----------------------------------------------------------------------------

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                IpcxModule.INSTANCE,
                IpcxHandshakeClientProxy.Imp.class);

        /**
         * Each function name is the same string as the FUNCTION constant of the matching handler
         * class in this package.
         */
        public static final IpcxFunction START_HANDSHAKE_FUNCTION = IpcxFunction.newInstance(
                IpcxModule.INSTANCE,
                "handshakeClientStartHandshake");

        public static final IpcxFunction VALIDATE_FUNCTION = IpcxFunction.newInstance(
                IpcxModule.INSTANCE,
                "handshakeClientValidate");

        public static final IpcxFunction END_HANDSHAKE_FUNCTION = IpcxFunction.newInstance(
                IpcxModule.INSTANCE,
                "handshakeClientEndHandshake");

        //----------------------------------------------------------------------------
        // Fields
        //----------------------------------------------------------------------------

        private final IpcxClientChannel fixChannel;
        /**
         * Shared queue. The public methods add to it under isMonitor, and runImpl processes it.
         */
        private final PendingNoExceptCoroutineList intPendingCoroutines =
                PendingNoExceptCoroutineList.newInstance();

        //----------------------------------------------------------------------------
        // Inheritance\: AsyncHaltTaskTemplate.Imp
        //----------------------------------------------------------------------------

        private Imp(
                IpcxClientChannel channel,
                TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxHandshakeClientProxy.class, anchorFactory);

            // The null check runs before the channel is used, so a null channel fails here rather
            // than at the first request.
            PbArguments.checkNotNull(channel, "channel");
            // The retain is paired with the cleanup in onReleaseImpl.
            fixChannel = References.retain(channel);
            // Hooks the channel's trace anchor under this task's parent anchor factory.
            fixChannel.completeAnchor(isTrs.parentAnchorFactory());
        }

        //----------------------------------------------------------------------------
        // IpcxHandshakeClientProxy.Imp
        //----------------------------------------------------------------------------

        public PbFutureResult<PbVoid, PbException> startHandshake(
                final PbIdentifier channelIdentifier) {

            synchronized(isMonitor) {
                checkReleased();

               // The future is created first so it can be returned right away; the coroutine
               // completes it later.
               final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
                intPendingCoroutines.add(new StartHandshakeCoroutine(result, channelIdentifier));
                // Scheduling lets runImpl pick up the new coroutine; no request is sent in this
                // method.
                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<Boolean, PbException> validate(
                final PbSecureIdentifier identifier) {

            synchronized(isMonitor) {
                // As in startHandshake, a released Imp is checked before anything is queued.
                checkReleased();

               final SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                intPendingCoroutines.add(new ValidateCoroutine(result, identifier));
                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<PbVoid, PbException> endHandshake() {

            synchronized(isMonitor) {
                checkReleased();

               // Same queue-and-schedule pattern as startHandshake, with no parameter to carry.
               final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult.newInstance();
                intPendingCoroutines.add(new EndHandshakeCoroutine(result));
                isTask.schedule();

                return result;
            }
        }

        //----------------------------------------------------------------------------
        // Inheritance\: AsyncHaltTaskTemplate.Imp
        //----------------------------------------------------------------------------

        protected void startImpl() {
            // Starting does the same processing as a normal run, so coroutines queued before start
            // are processed on the first run.
            runImpl();
        }

        protected void onReleaseImpl() {
            // Balances the retain done in the constructor.
            References.cleanup(fixChannel);
        }

        protected void runImpl() {

            // On the halt path, setHalt2 is applied to the whole queue, and the queue is processed
            // once more before halting is considered.
            if (extHalt) {
                intPendingCoroutines.setHalt2();

                // A false return leaves the task running; haltTask is called only on a run where
                // processAll returns true.
                if (!intPendingCoroutines.processAll()) {
                    return;
                }

                haltTask();
                return;
            }

            // On the normal path, the return value of processAll is not used.
            intPendingCoroutines.processAll();
        }

        //----------------------------------------------------------------------------
        // IpcxHandshakeClientProxy.Imp.StartHandshakeCoroutine
        //----------------------------------------------------------------------------

        private final class StartHandshakeCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            //----------------------------------------------------------------------------
            // Fields
            //----------------------------------------------------------------------------

            private final SimpleFutureResult<PbVoid, PbException> fixResult;
            private final PbIdentifier fixChannelIdentifier;

            /**
             * Stays null until the request is sent. A non-null value keeps later entries from
             * sending the request again.
             */
            private PbFutureResult<PbStore, PbException> intStartHandshakeResult;

            //----------------------------------------------------------------------------
            // Constructors
            //----------------------------------------------------------------------------

            public StartHandshakeCoroutine(
                    final SimpleFutureResult<PbVoid, PbException> result,
                    final PbIdentifier channelIdentifier) {

                // Both arguments are checked here, so the public methods reject a null before
                // anything is queued.
                PbArguments.checkNotNull(result, "result");
                PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");

                fixResult = result;
                fixChannelIdentifier = channelIdentifier;
            }

            //----------------------------------------------------------------------------
            // Inheritance\: PbNoExceptCoroutine
            //----------------------------------------------------------------------------

            protected void processImpl() {

                /////////////////////////////////////////////////////////////
                // 1. Send start handshake request.
                /////////////////////////////////////////////////////////////

                if (intStartHandshakeResult == null) {

                    // First entry only: the channel identifier goes into params as its string
                    // form, with an empty payload and IpcxVersion 0, 0.
                    final PbStore.Builder params = PbStore.Builder.newInstance();
                    params.setValue("channelIdentifier", fixChannelIdentifier.toString());
                    final PbStore payload = PbStore.getEmptyInstance();

                    intStartHandshakeResult = fixChannel.sendRequest(
                            START_HANDSHAKE_FUNCTION,
                            IpcxVersion.newInstance(0, 0),
                            params.build(),
                            payload);

                    // The task is signalled when the response ends, which avoids polling.
                    intStartHandshakeResult.addEndSignalable(isTask.asSignalable());
                }
                // While the response is open, an extHalt2 entry ends the coroutine with a halt
                // exception; in every case it returns and waits for another entry.
                if (!intStartHandshakeResult.isEnd()) {
                    if (extHalt2) {
                        setHaltException();
                    }
                    return;
                }
                try {
                    // Only success or failure matters here; the returned store is not used.
                    intStartHandshakeResult.get();
                } catch (PbException e) {
                    fixResult.setException(e);
                    // The coroutine's own result is always PbVoid, so a failure reaches the caller
                    // only through fixResult.
                    setResult(PbVoid.getInstance());
                    return;
                }

                /////////////////////////////////////////////////////////////
                // 2. Finish.
                /////////////////////////////////////////////////////////////

                fixResult.set(PbVoid.getInstance());
                // fixResult is set before the coroutine finishes, so releaseImpl sees it as ended
                // and leaves it alone.
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // If the coroutine is released before it set an outcome, the caller's future gets
                // a PbHaltException so that it does not stay open.
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
                return true;
            }

        }

        //----------------------------------------------------------------------------
        // IpcxHandshakeClientProxy.Imp.ValidateCoroutine
        //----------------------------------------------------------------------------

        private final class ValidateCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            //----------------------------------------------------------------------------
            // Fields
            //----------------------------------------------------------------------------

            private final SimpleFutureResult<Boolean, PbException> fixResult;
            private final PbSecureIdentifier fixIdentifier;

            /**
             * Same send-once marker as in StartHandshakeCoroutine.
             */
            private PbFutureResult<PbStore, PbException> intValidateResult;

            //----------------------------------------------------------------------------
            // Constructors
            //----------------------------------------------------------------------------

            public ValidateCoroutine(
                    final SimpleFutureResult<Boolean, PbException> result,
                    final PbSecureIdentifier identifier) {

                // Null checks on both arguments run before the coroutine is queued.
                PbArguments.checkNotNull(result, "result");
                PbArguments.checkNotNull(identifier, "identifier");

                fixResult = result;
                fixIdentifier = identifier;
            }

            //----------------------------------------------------------------------------
            // Inheritance\: PbNoExceptCoroutine
            //----------------------------------------------------------------------------

            protected void processImpl() {

                /////////////////////////////////////////////////////////////
                // 1. Send validate request.
                /////////////////////////////////////////////////////////////

                if (intValidateResult == null) {

                    final PbStore.Builder params = PbStore.Builder.newInstance();
                    // The secure identifier is sent as its toString form under the key
                    // "identifier".
                    params.setValue("identifier", fixIdentifier.toString());
                    final PbStore payload = PbStore.getEmptyInstance();

                    intValidateResult = fixChannel.sendRequest(
                            VALIDATE_FUNCTION,
                            IpcxVersion.newInstance(0, 0),
                            params.build(),
                            payload);

                    // As in the start coroutine, the end of the response signals the task.
                    intValidateResult.addEndSignalable(isTask.asSignalable());
                }
                if (!intValidateResult.isEnd()) {
                    // An extHalt2 entry while the response is open ends this coroutine with a halt
                    // exception.
                    if (extHalt2) {
                        setHaltException();
                    }
                    return;
                }
                final PbStore resultStore;
                try {
                    // The response store is kept here because the Boolean outcome is read from it.
                    resultStore = intValidateResult.get();
                } catch (PbException e) {
                    fixResult.setException(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                // The response must carry a boolean under "result". For example, a store with
                // result=false completes the future with false, while a store with no such key
                // fails it with an invalid-result exception naming VALIDATE_FUNCTION.
                final PbOptional<Boolean> result = resultStore.getValueBool("result");
                if (!result.isPresent()) {
                    fixResult.setException(PbException.newInstanceFmt(
                            "IPCX function result is invalid. Function: %s",
                            VALIDATE_FUNCTION));
                    // An invalid response still finishes the coroutine with PbVoid; the error goes
                    // only to the caller's future.
                    setResult(PbVoid.getInstance());
                    return;
                }

                /////////////////////////////////////////////////////////////
                // 2. Finish.
                /////////////////////////////////////////////////////////////

                fixResult.set(result.get().booleanValue());
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // Same halt completion as in StartHandshakeCoroutine, applied to the Boolean
                // future.
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
                return true;
            }

        }

        //----------------------------------------------------------------------------
        // IpcxHandshakeClientProxy.Imp.EndHandshakeCoroutine
        //----------------------------------------------------------------------------

        private final class EndHandshakeCoroutine
                extends
                    PbNoExceptCoroutine<PbVoid> {

            //----------------------------------------------------------------------------
            // Fields
            //----------------------------------------------------------------------------

            private final SimpleFutureResult<PbVoid, PbException> fixResult;

            private PbFutureResult<PbStore, PbException> intEndHandshakeResult;

            //----------------------------------------------------------------------------
            // Constructors
            //----------------------------------------------------------------------------

            public EndHandshakeCoroutine(
                    final SimpleFutureResult<PbVoid, PbException> result) {

                // Only the future is needed, because the end-handshake request carries no data.
                PbArguments.checkNotNull(result, "result");

                fixResult = result;
            }

            //----------------------------------------------------------------------------
            // Inheritance\: PbNoExceptCoroutine
            //----------------------------------------------------------------------------

            protected void processImpl() {

                /////////////////////////////////////////////////////////////
                // 1. Send end handshake request.
                /////////////////////////////////////////////////////////////

                if (intEndHandshakeResult == null) {

                    // End handshake sends no parameters at all, so both params and payload use the
                    // empty store.
                    final PbStore params = PbStore.getEmptyInstance();
                    final PbStore payload = PbStore.getEmptyInstance();

                    intEndHandshakeResult = fixChannel.sendRequest(
                            END_HANDSHAKE_FUNCTION,
                            IpcxVersion.newInstance(0, 0),
                            params,
                            payload);

                    // Registered once, on the same entry that sends the request.
                    intEndHandshakeResult.addEndSignalable(isTask.asSignalable());
                }
                if (!intEndHandshakeResult.isEnd()) {
                    // An extHalt2 entry while waiting turns this coroutine into a halt exception
                    // instead of waiting longer.
                    if (extHalt2) {
                        setHaltException();
                    }
                    return;
                }
                try {
                    // As with start, only success or failure of the call is used, not the returned
                    // store.
                    intEndHandshakeResult.get();
                } catch (PbException e) {
                    fixResult.setException(e);
                    setResult(PbVoid.getInstance());
                    return;
                }

                /////////////////////////////////////////////////////////////
                // 2. Finish.
                /////////////////////////////////////////////////////////////

                fixResult.set(PbVoid.getInstance());
                setResult(PbVoid.getInstance());
            }

            @Override
            protected boolean releaseImpl() {
                // The caller's future is completed with a PbHaltException only if it was not set
                // before release.
                if (!fixResult.isEnd()) {
                    fixResult.setException(PbHaltException.newInstance());
                }
                return true;
            }

        }

    }

}
