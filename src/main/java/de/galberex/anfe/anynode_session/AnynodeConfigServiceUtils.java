/*
 * Each coroutine here acquires exclusive access to a part of the anynode config service (licenses
 * or maintenance mode) under its own random token, waits for that acquire future to end, does its
 * work, and releases the access when released. LicensesAcquireAndExecuteCoroutine runs an inner
 * coroutine, built by a factory, once the licenses access is held and passes on that coroutine's
 * result. SetMaintenanceModeCoroutine reads the current maintenance mode and writes the new value
 * only if it differs. setMaintenanceMode wraps that coroutine in a Task that drives it on every
 * run and fills a SimpleFutureResult. Each processImpl call resumes from the progress kept in
 * fields, and the futures signal the task so that it runs the next step.
 */
package de.galberex.anfe.anynode_session;

import de.galberex.pb.PbArguments;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnavailableException;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.TaskCoroutine;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.BooleanSystemData;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;

/** Anynode config service minor utils. */
public final class AnynodeConfigServiceUtils {

    /**
     * Holds exclusive licenses access for as long as an inner coroutine runs, and takes that
     * coroutine's result or exception as its own.
     */
    public static class LicensesAcquireAndExecuteCoroutine<T> extends TaskCoroutine<T> {

        public LicensesAcquireAndExecuteCoroutine(TraceStream trs, Task task, AnynodeConfigService configService,
                boolean enforce, ExclusiveAccessPriority priority, ExecuteAcquiredTaskCoroutineFactory<T> innerCoroutineFactory) {
            super(trs, task);

            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(innerCoroutineFactory, "innerCoroutineFactory");

            // The reference retained here is cleaned up in releaseImpl. The priority argument is
            // not null-checked.
            fixConfigService = References.retain(configService);
            fixEnforce = enforce;
            fixPriority = priority;
            fixInnerCoroutineFactory = innerCoroutineFactory;
        }

        protected void processImpl() {
            String trsMethod = "processImpl";

            try {
                // Runs on the first call only. Registering the task's signalable means the end of
                // the acquire future signals the task, so processImpl runs again.
                if (intAcquireExclusiveAccessResult == null) {
                    fixTrs.appendFmt(getClass(), trsMethod,
                            "Acquiring exclusive anynode licenses access... Token: %s, Enforce: %b, Priority: %s",
                            new Object[]{fixToken, fixEnforce, fixPriority});

                    intAcquireExclusiveAccessResult = fixConfigService.licenses().acquireExclusiveAccess(fixToken,
                            fixEnforce, fixPriority);
                    intAcquireExclusiveAccessResult.addEndSignalable(fixTask.asSignalable());
                }

                if (!intAcquired) {
                    // While the acquisition is still pending, a halt request ends the coroutine
                    // with a halt exception. Otherwise the call returns and waits to be signalled.
                    if (!intAcquireExclusiveAccessResult.isEnd()) {
                        if (extHalt2) {
                            fixTrs.append(getClass(), trsMethod, "Acquiring exclusive anynode licenses access halted.");
                            setHaltException();
                        }

                        return;
                    }

                    //throws exception in case of acquire exclusive access error
                    intAcquireExclusiveAccessResult.get();

                    fixTrs.append(getClass(), trsMethod, "Acquiring exclusive anynode licenses access successful.");

                    // After this flag is set, later calls skip the acquire check, the get and the
                    // success trace, and go straight to the inner coroutine.
                    intAcquired = true;
                }
            } catch (PbException e) {
                fixTrs.appendExceptionNotable(getClass(), trsMethod, "Acquiring exclusive anynode licenses access failed.", e);

                setException(e);

                return;
            }

            // The inner coroutine is created lazily, only once access is held. It gets the same
            // token so it can act under the acquired access.
            if (intInnerCoroutine == null) {
                intInnerCoroutine = fixInnerCoroutineFactory.newInstance(fixTrs, fixTask, fixConfigService, fixToken);
            }

            // The halt request is forwarded on every call, so the inner coroutine can stop even
            // after it has started.
            if (extHalt2) {
                intInnerCoroutine.setHalt2();
            }

            // process returns false while the inner coroutine is unfinished. This coroutine then
            // also stays unfinished and is called again later.
            if (!intInnerCoroutine.process()) {
                return;
            }

            // getResult rethrows the inner coroutine's failure, which is forwarded through
            // setException.
            try {
                setResult(intInnerCoroutine.getResult());
            } catch (PbException e) {
                setException(e);
            }
        }

        @Override
        protected boolean releaseImpl() {
            // The intReleased guard makes the release steps run only once, even if releaseImpl is
            // called again. super.releaseImpl still runs on every call.
            if (!intReleased) {
                // Access is released only if an acquire was started. The task signalable is
                // removed first, so the future no longer signals the task.
                if (intAcquireExclusiveAccessResult != null) {
                    intAcquireExclusiveAccessResult.removeEndSignalable(fixTask.asSignalable());

                    fixConfigService.licenses().releaseExclusiveAccess(fixToken);
                }

                References.cleanup(fixTrs);
                References.cleanup(fixConfigService);

                intReleased = true;
            }

            return super.releaseImpl();
        }

        private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
        private TaskCoroutine<T> intInnerCoroutine;
        private boolean intAcquired;
        private boolean intReleased;

        private final AnynodeConfigService fixConfigService;
        /**
         * Each instance gets a new random token, which identifies this coroutine's access in both
         * the acquire and the release.
         */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
        private final boolean fixEnforce;
        private final ExclusiveAccessPriority fixPriority;
        private final ExecuteAcquiredTaskCoroutineFactory<T> fixInnerCoroutineFactory;

    }


    /**
     * Creates coroutine to execute a task. The coroutine has a reference to
     * {@link AnynodeConfigService}, a licenses exclusive access {@link ExclusiveAccessToken token} and
     * {@link ExclusiveAccessPriority priority} and a {@link TraceStream} and a {@link Task}, that can be used to acquire an exclusive
     * license access and to schedule coroutines.
     *
     * <p>
     * The coroutine is additional to the shown parameters in the factory method parametrized by a generic type {@code T}
     * representing the type of result of this coroutine.
     *
     * @see ExclusiveAccessToken
     * @see ExclusiveAccessPriority
     */
    public interface ExecuteAcquiredTaskCoroutineFactory<T> {

        /**
         * Called once by LicensesAcquireAndExecuteCoroutine after licenses access is acquired. The
         * token passed in is the one under which that access is held.
         */
        TaskCoroutine<T> newInstance(TraceStream trs, Task task, AnynodeConfigService anynodeConfigService,
                ExclusiveAccessToken token);

    }


    /**
     * Tries to enable or disable the anynode maintenance mode. This operation will fail if another user has already acquired an
     * {@link ExclusiveAccessToken exclusive access} on the maintenance mode status. If
     * the current status is already set it is not set again.
     *
     * <b>Implementation detail:</b> Acquiring an exclusive access is set with enforce flag and standard priority.
     *
     * @param trs the {@link TraceStream} to trace the (runtime) behaviour of the triggered coroutines
     * @param anynodeConfigService a reference to the anynode config service used as a base for this operation. This object
     *         will not be released by this coroutine
     * @param value the value to be set / the to target anynode maintenance mode
     * @return {@link FutureResult} with maintenance mode {@link UnexpectedException} if anynode maintenance mode state is
     *         unavailable or access could not be acquired
     * @throws NullPointerException if {@code trs} is {@code null}
     * @deprecated Use {@link Coroutine}s
     */
    @Deprecated
    public static PbFutureResult<Boolean, PbException> setMaintenanceMode(TraceStream trs,
            AnynodeConfigService anynodeConfigService, boolean value) {
        // Only trs is checked here. anynodeConfigService is checked when the task first runs,
        // inside the coroutine constructor, so a null surfaces there instead of from this call.
        PbArguments.checkNotNull(trs, "trs");

        final SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();

        // The task function is invoked on every run of the task and keeps the coroutine in a field
        // between runs.
        final Task task = Task.newInstance(new Task.TaskFunction() {
            private SetMaintenanceModeCoroutine intCoroutine;

            public void run(Task task) {
                PbArguments.checkNotNull(result, "result");

                if (intCoroutine == null) {
                    // Created on the first run. The overrides bind the coroutine to this task's
                    // trace stream and signalable, and contextHalt returning false means it is
                    // never halted from here.
                    intCoroutine = new SetMaintenanceModeCoroutine(anynodeConfigService, value) {
                        @Override
                        protected TraceStream contextTrs() {
                            return trs;
                        }

                        @Override
                        protected Signalable contextTaskSignalable() {
                            return task.asSignalable();
                        }

                        @Override
                        protected boolean contextHalt() {
                            return false;
                        }

                    };
                }

                // While the coroutine is unfinished, this run returns. The signalables registered
                // by the coroutine trigger the next run.
                if (!intCoroutine.process()) {
                    return;
                }

                // The finally block halts the task whether a value or an exception was stored, so
                // the task does no further runs after the coroutine finishes.
                try {
                    boolean resultValue;

                    try {

                        resultValue = intCoroutine.getResult();

                    } catch (PbException e) {
                        result.setException(e);

                        return;
                    }

                    result.set(resultValue);
                } finally {
                    task.halt();
                }
            }

        });

        // Scheduling starts the first run. The future is returned at once and is filled in later
        // by the task.
        task.schedule();

        return result;
    }


    /**
     * A subclass supplies the trace stream, the task signalable to wake and the halt flag through
     * the three abstract context methods.
     */
    public abstract static class SetMaintenanceModeCoroutine extends Coroutine<Boolean> {

        protected SetMaintenanceModeCoroutine(AnynodeConfigService anynodeConfigService, boolean value) {
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");

            // Retained here, and cleaned up in releaseImpl.
            fixAnynodeConfigService = References.retain(anynodeConfigService);
            fixValue = value;
        }

        protected abstract TraceStream contextTrs();

        protected abstract Signalable contextTaskSignalable();

        protected abstract boolean contextHalt();

        protected void processImpl() {
            String trsMethod = "processImpl";

            // Halt is checked on every call, so the coroutine can stop at any stage, including
            // while the set request is pending.
            if (contextHalt()) {
                setHaltException();

                return;
            }

            // First call only: access is requested with enforce set to true and STANDARD priority.
            if (intAcquireExclusiveAccessResult == null) {
                final boolean enforce = true;
                final ExclusiveAccessPriority priority = ExclusiveAccessPriority.STANDARD;

                contextTrs().appendFmt(getClass(), trsMethod,
                        "Acquiring exclusive anynode maintenance mode access... Token: %s, Enforce: %b, Priority: %s",
                        new Object[]{fixToken, enforce, priority});

                intAcquireExclusiveAccessResult = fixAnynodeConfigService.maintenanceMode().acquireExclusiveAccess(fixToken,
                        enforce, priority);
                intAcquireExclusiveAccessResult.addEndSignalable(contextTaskSignalable());
            }

            // A null intSetResult means no set request has been sent yet. This block either sends
            // the request or finishes the coroutine early.
            if (intSetResult == null) {
                if (!intAcquireExclusiveAccessResult.isEnd()) {
                    return;
                }

                try {
                    //throws exception in case of acquire exclusive access error
                    intAcquireExclusiveAccessResult.get();
                } catch (PbException e) {
                    contextTrs().appendExceptionNotable(getClass(), trsMethod, "Acquiring exclusive anynode maintenance mode access failed.", e);

                    setException(e);

                    return;
                }

                contextTrs().append(getClass(), trsMethod, "Acquiring exclusive anynode maintenance mode access successful.");

                // The current state is read only after access is held, so the comparison below
                // uses the state as it stands under this token.
                PbOptional<BooleanSystemData> maintenanceMode = fixAnynodeConfigService.maintenanceMode().get();

                if (!maintenanceMode.isPresent()) {
                    contextTrs().appendNotable(getClass(), trsMethod, "Setting anynode maintenance mode failed. Current state is unavailable.");

                    setException(UnavailableException.newInstance());

                    return;
                }

                // For example, if fixValue is true and the current data is true, the result is
                // true, no set request is sent, and intSetResult stays null.
                if (maintenanceMode.get().getData() == fixValue) {
                    contextTrs().append(getClass(), trsMethod, "Setting anynode maintenance mode successful. This value is already set.");

                    setResult(maintenanceMode.get().getData());

                    return;
                }

                contextTrs().appendFmt(getClass(), trsMethod, "Setting anynode maintenance mode... Token: %s", new Object[]{fixToken});

                // The set request reuses the system identifier from the data just read and is
                // issued under the held token.
                intSetResult = fixAnynodeConfigService.maintenanceMode().set(fixToken, maintenanceMode.get().getSystemIdentifier(), fixValue);
                intSetResult.addEndSignalable(contextTaskSignalable());
            }

            if (!intSetResult.isEnd()) {
                return;
            }

            BooleanSystemData result;

            try {
                result = intSetResult.get();
            } catch (PbException e) {
                contextTrs().appendExceptionNotable(getClass(), trsMethod, "Setting anynode maintenance mode failed.", e);

                setException(e);

                return;
            }

            contextTrs().appendFmt(getClass(), trsMethod, "Setting anynode maintenance mode successful. Value: %b", new Object[]{result.getData()});

            // The result is the value reported back by the set request, not fixValue.
            setResult(result.getData());
        }

        @Override
        protected boolean releaseImpl() {
            String trsMethod = "releaseImpl";

            // Access is released only if an acquire was started, whether or not it succeeded.
            if (intAcquireExclusiveAccessResult != null) {
                contextTrs().append(getClass(), trsMethod, "Releasing exclusive anynode maintenance mode access done.");

                fixAnynodeConfigService.maintenanceMode().releaseExclusiveAccess(fixToken);
            }

            References.cleanup(fixAnynodeConfigService);

            // Returns true directly, without calling a superclass release.
            return true;
        }

        private PbFutureResult<PbOptional<Void>, PbException> intAcquireExclusiveAccessResult;
        private PbFutureResult<BooleanSystemData, PbException> intSetResult;

        private final AnynodeConfigService fixAnynodeConfigService;
        /**
         * Each instance gets a new random token for its maintenance mode access.
         */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
        private final boolean fixValue;

    }

    /**
     * The private constructor prevents instantiation of this holder of static members.
     */
    private AnynodeConfigServiceUtils() {}

}
