/*
 * Exposes the runtime info carried in the configuration service's data to outside callers as an
 * optional value plus an update notification. The public proxy only takes the lock, checks it has
 * not been released and forwards to an inner Imp, which owns the state. Imp schedules a task on
 * creation. Each run subscribes the task to configuration updates, reads the current configuration
 * and, when the extracted info differs from the stored one, stores it and asserts the update
 * signal. Releasing the proxy halts Imp before dropping it, and Imp's release then frees the
 * configuration service and its trace stream.
 */
package de.galberex.anfe.xzwo;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;

/**
 * Runtime info proxy is responsible for runtime info external access.
 */
public final class AnynodefeXzwoRuntimeInfoProxy extends BaseReferenceCountedObject
{
    /**
     * Sort handed to the base constructor, identifying proxy instances within AnynodefeModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodefeXzwoRuntimeInfoProxy.class);

    /**
     * Without a factory the trace anchor is left open; it can be completed later through
     * completeAnchor.
     */
    public static AnynodefeXzwoRuntimeInfoProxy newInstance(CsConfigurationService csConfigurationService)
    {
        return newInstance(csConfigurationService, PbOptional.<TraceAnchorFactory>empty());
    }

    public static AnynodefeXzwoRuntimeInfoProxy newInstance(
            CsConfigurationService csConfigurationService, TraceAnchorFactory anchorFactory)
    {
        return newInstance(csConfigurationService, PbOptional.of(anchorFactory));
    }

    /**
     * All overloads end here; the proxy builds and starts its Imp at once, so the first refresh
     * run is already scheduled on return.
     */
    public static AnynodefeXzwoRuntimeInfoProxy newInstance(
            CsConfigurationService csConfigurationService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new AnynodefeXzwoRuntimeInfoProxy(csConfigurationService, anchorFactory);
    }

    /**
     * No null check runs here before the lock; it happens inside Imp.completeAnchor.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Empty until a task run has found a configuration, and empty again whenever the configuration
     * is absent.
     */
    public PbOptional<PbRuntimeInfo> getRuntimeInfo()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp.getRuntimeInfo();
        }
    }

    /**
     * The signalable joins only the current signal; once an update asserts it, that signal is
     * replaced, so the caller must add itself again to hear later updates.
     */
    public void addRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp.addRuntimeInfoUpdatedSignalable(signalable);
        }
    }

    public void removeRuntimeInfoUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp.removeRuntimeInfoUpdatedSignalable(signalable);
        }
    }

    // /////////////////////////////////////////////////
    // Private
    private AnynodefeXzwoRuntimeInfoProxy(
            CsConfigurationService csConfigurationService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        this.imp = Imp.newInstance(csConfigurationService, anchorFactory);
    }

    /**
     * Halting first stops the refresh task while Imp is still held; only then is this proxy's
     * reference given up.
     */
    @Override
    protected void onRelease()
    {
        // Halt implementation object.
        this.imp.halt();
        // Clean up.
        References.cleanup(this.imp);
    }

    private final Imp imp;

    static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, Imp.class);

        public static Imp newInstance(
                CsConfigurationService csConfigurationService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            Imp instance = new Imp(csConfigurationService, anchorFactory);
            instance.start();
            return instance;
        }

        /**
         * The null check runs before the lock, so a null argument fails without taking it.
         */
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            synchronized (isMonitor)
            {
                checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public PbOptional<PbRuntimeInfo> getRuntimeInfo()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extRuntimeInfo;
            }
        }

        public void addRuntimeInfoUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                this.extRuntimeInfoUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeRuntimeInfoUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                this.extRuntimeInfoUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called from the proxy's release; the halt is traced as the end state before the task is
         * scheduled once more.
         */
        public void halt()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                this.isTask.halt();
                this.isTrs.append(getClass(), "stateEnd", "Task halt.");
                this.isTask.schedule();
            }
        }

        /**
         * Field initializers have already created isTrs and isTask after super, so the stream can
         * be anchored here before the service is retained and anchored under this stream's parent
         * anchor factory.
         */
        private Imp(
                CsConfigurationService csConfigurationService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);
            PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(this.isTrs);
            }

            this.fixCsConfigurationService = References.retain(csConfigurationService);
            this.fixCsConfigurationService.completeAnchor(this.isTrs.parentAnchorFactory());
        }

        /**
         * Logs the release before freeing the retained configuration service and then the trace
         * stream that entry went to.
         */
        @Override
        protected void onRelease()
        {
            synchronized (isMonitor)
            {
                this.isTrs.append(getClass(), "onRelease", "Release");

                References.cleanup(this.fixCsConfigurationService);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * Runs once from newInstance, after the constructor has finished, so the first task run
         * sees every field set.
         */
        private void start()
        {
            this.isTask.setClosure(this);
            this.isTask.schedule();
        }

        private final TraceStream isTrs = Trace.newStream(AnynodefeXzwoRuntimeInfoProxy.class);
        private final Task isTask = Task.newInstance(new TaskFunc());
        private final CsConfigurationService fixCsConfigurationService;
        /**
         * Last info published; each new reading is compared with it by equals to decide whether to
         * signal.
         */
        private PbOptional<PbRuntimeInfo> extRuntimeInfo = PbOptional.empty();
        /**
         * Not final: replaced with a fresh signal after each assertion.
         */
        private Signal extRuntimeInfoUpdatedSignal = Signal.newInstance();

        private final class TaskFunc implements Task.TaskFunction
        {
            @Override
            public void run(Task task)
            {
                synchronized (isMonitor)
                {
                    checkReleased();

                    // Registration is repeated on every run, so the task stays subscribed even if
                    // the service drops its listeners after firing.
                    fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());

                    PbOptional<CsConfigurationSystemData> configuration
                            = fixCsConfigurationService.value().get();
                    // Absent configuration maps to empty info, so losing the configuration after
                    // info was seen counts as a change and is signalled.
                    PbOptional<PbRuntimeInfo> newRuntimeInfo = PbOptional.<PbRuntimeInfo>empty();
                    if (configuration.isPresent())
                    {
                        newRuntimeInfo = configuration.get().getData().getInfo();
                    }

                    // Example: at start both are empty, so a first run without configuration
                    // signals nothing; a later run reading info X stores X and fires; another run
                    // reading X again fires nothing.
                    if (!newRuntimeInfo.equals(extRuntimeInfo))
                    {
                        extRuntimeInfo = newRuntimeInfo;
                        extRuntimeInfoUpdatedSignal.setAsserted();
                        // The asserted signal is not reused: listeners added from now on go to the
                        // new signal, and earlier ones are not carried over.
                        extRuntimeInfoUpdatedSignal = Signal.newInstance();
                    }
                }
            }
        }
    }
}
