/*
 * Runs a small state machine that waits for the anynode config service to finish starting, then
 * keeps a pki update read agreement in its options. Each public PkiUpdateService method locks
 * isMonitor, checks release and forwards to Imp, which holds all state. Callers read or replace
 * the options through getOptions, setOptions and setAgreement. Each real change asserts the
 * current updated signal, swaps in a fresh one and schedules the task. runImpl steps from STARTUP
 * to IDLE, where an absent agreement becomes NOT_NECESSARY once the loaded config has no network
 * security profiles, and new options are copied into the trace configuration.
 */
package de.galberex.anfe.pki_update;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class PkiUpdateService extends SyncHaltTaskTemplate
{
    /**
     * Sort under which the wrapper is tracked as a reference-counted object; Imp declares its own
     * SORT.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PkiUpdateService.class);

    public static PkiUpdateService newInstance(PkiUpdateServiceOptions options,
            AnynodeConfigService anynodeConfigService, TraceAnchorFactory anchorFactory)
    {
        PkiUpdateService.Imp imp = new PkiUpdateService.Imp(options, anynodeConfigService, anchorFactory);
        // The finally block releases this method's reference to imp whether the wrapper
        // constructor returns or throws.
        try
        {
            return new PkiUpdateService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    private PkiUpdateService(PkiUpdateService.Imp imp)
    {
        super(SORT, imp);
    }

    public PkiUpdateServiceOptions getOptions()
    {
        // Every public method takes this lock and calls checkReleased before forwarding, so each
        // call is checked against release before it reaches Imp.
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getOptions();
        }
    }

    public boolean setOptions(PkiUpdateServiceOptions options)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().setOptions(options);
        }
    }

    public void addOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeOptionsUpdatedSignalable(signalable);
        }
    }

    public PbOptional<PkiUpdateReadAgreement> getAgreement()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getAgreement();
        }
    }

    public void setAgreement(PkiUpdateReadAgreement agreement)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().setAgreement(agreement);
        }
    }

    public boolean isStartupCompleted()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeStartupCompletedSignalable(signalable);
        }
    }

    // impl

    private Imp imp()
    {
        // The cast holds because the only constructor takes an Imp.
        return (Imp)imp;
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp
    {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PkiUpdateService.Imp.class);

        /**
         * Retained in the constructor and released in onReleaseImpl; supplies the startup state
         * and the system config that the states read.
         */
        private final AnynodeConfigService fixAnynodeConfigService;

        /**
         * Current state of runImpl; only stateStartup changes it, moving STARTUP to IDLE.
         */
        private State intState = State.STARTUP;
        /**
         * Options last applied to the trace configuration; stateIdle compares them by reference
         * with extOptions to detect a change.
         */
        private PkiUpdateServiceOptions intOptions;

        /**
         * Options seen by callers; setOptions, setAgreement and stateIdle replace the whole object
         * and never change it in place.
         */
        private PkiUpdateServiceOptions extOptions;
        /**
         * Not final because each change asserts this instance and replaces it, so a signalable
         * added before a change stays only on the old, asserted signal and must be added again to
         * hear the next change.
         */
        private Signal extOptionsUpdatedSignal = Signal.newInstance();

        /**
         * Final, asserted once by stateStartup and never replaced, so isStartupCompleted stays
         * true from then on.
         */
        private final Signal extStartupCompletedSignal = Signal.newInstance();

        private Imp(PkiUpdateServiceOptions options, AnynodeConfigService anynodeConfigService,
                TraceAnchorFactory anchorFactory)
        {
            super(SORT, PkiUpdateService.class, anchorFactory);

            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");

            this.intOptions = options;
            this.extOptions = options;

            this.fixAnynodeConfigService = References.retain(anynodeConfigService);

            // Seeds the trace configuration with the initial options; intOptions is the same
            // object as extOptions here, so stateIdle does not repeat this until the options
            // change.
            this.isTrs.setConfiguration(options.store());
        }

        public PkiUpdateServiceOptions getOptions()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extOptions;
            }
        }

        public boolean setOptions(PkiUpdateServiceOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            synchronized (isMonitor)
            {
                checkReleased();
                // Equal options count as no change, so the method returns false without signalling
                // or scheduling.
                if (this.extOptions.equals(options))
                {
                    return false;
                }

                this.extOptions = options;
                this.extOptionsUpdatedSignal.setAsserted();
                this.extOptionsUpdatedSignal = Signal.newInstance();

                // Asks the task to run again so stateIdle picks up the new options.
                this.isTask.schedule();

                return true;
            }
        }

        public void addOptionsUpdatedSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeOptionsUpdatedSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<PkiUpdateReadAgreement> getAgreement()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                // Reads the caller-facing options, so a value set by setAgreement is visible here
                // before the task has run.
                return this.extOptions.getAgreement();
            }
        }

        public void setAgreement(PkiUpdateReadAgreement agreement)
        {
            PbArguments.checkNotNull(agreement, "agreement");
            synchronized (isMonitor)
            {
                checkReleased();
                // Only an absent or different agreement is stored; repeating the current agreement
                // keeps the old decision time and sends no signal. Unlike setOptions, whether
                // anything changed is not returned to the caller.
                if (!this.extOptions.getAgreement().isPresent() ||
                        !this.extOptions.getAgreement().get().equals(agreement))
                {
                    // Every accepted change stamps the decision time with the current time.
                    this.extOptions = this.extOptions.newBuilder()
                            .setAgreement(agreement)
                            .setDateTimeOfDecision(DateTime.newInstanceNow())
                            .build();

                    this.extOptionsUpdatedSignal.setAsserted();
                    this.extOptionsUpdatedSignal = Signal.newInstance();

                    this.isTask.schedule();
                }
            }
        }

        public boolean isStartupCompleted()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extStartupCompletedSignal.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                this.extStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();
                this.extStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl()
        {
            // Unregisters the task from both sources it may have joined, in startImpl and in
            // stateIdle, before releasing the retained service; the superclass then finishes the
            // release.
            this.fixAnynodeConfigService.removeStartupCompletedSignalable(this.isTask.asSignalable());
            this.fixAnynodeConfigService.config().removeUpdatedSignalable(this.isTask.asSignalable());
            References.cleanup(this.fixAnynodeConfigService);

            super.onReleaseImpl();
        }

        @Override
        protected void startImpl()
        {
            // Only the startup signal is joined here; config updates are joined later in
            // stateIdle, and only while the agreement is absent.
            this.fixAnynodeConfigService.addStartupCompletedSignalable(this.isTask.asSignalable());
        }

        protected void runImpl()
        {
            State oldState;
            // Repeats while a handler changes the state, so a run that moves STARTUP to IDLE also
            // runs stateIdle in the same call; a pass that leaves the state unchanged ends the
            // loop.
            do
            {
                oldState = this.intState;
                this.isTrs.append(getClass(), "run", "Handle state: " + this.intState);
                switch (this.intState)
                {
                    case STARTUP:
                        stateStartup();
                        break;

                    case IDLE:
                        stateIdle();
                        break;

                    default:
                        throw new UnimplementedEnumError(this.intState);
                }

            }
            while (oldState != this.intState);
        }

        private void stateStartup()
        {
            // Returning without a state change ends runImpl; startImpl registered the task on this
            // service's startup signal.
            if (!this.fixAnynodeConfigService.isStartupCompleted())
            {
                this.isTrs.append(getClass(), "stateStartup", "Anynode config service is not ready, yet.");
                return;
            }

            // Asserted before switching to IDLE, so waiters learn of startup even when stateIdle
            // changes nothing.
            this.extStartupCompletedSignal.setAsserted();
            this.intState = State.IDLE;
        }

        private void stateIdle()
        {
            // While no agreement is known, the task listens for config updates so this check
            // reruns when the config changes.
            if (!this.extOptions.getAgreement().isPresent())
            {
                this.fixAnynodeConfigService.config().addUpdatedSignalable(this.isTask.asSignalable());
                PbOptional<AnynodeConfigSystemData> config = this.fixAnynodeConfigService.config().get();
                // An absent config leaves the agreement open. Example: a config with zero network
                // security profiles sets NOT_NECESSARY with the current time, signals callers and
                // stops listening for config updates. A config with one or more profiles keeps
                // waiting for setAgreement.
                if (config.isPresent() &&
                        config.get().getData().getObjects().networkSecurityProfiles().isEmpty())
                {
                    this.extOptions = this.extOptions.newBuilder()
                            .setAgreement(PkiUpdateReadAgreement.NOT_NECESSARY)
                            .setDateTimeOfDecision(DateTime.newInstanceNow())
                            .build();

                    this.extOptionsUpdatedSignal.setAsserted();
                    this.extOptionsUpdatedSignal = Signal.newInstance();

                    this.fixAnynodeConfigService.config().removeUpdatedSignalable(this.isTask.asSignalable());
                }
            }

            // Comparing references is enough because every change installs a new options object,
            // so the trace configuration is refreshed once per new object.
            if (this.intOptions != this.extOptions)
            {
                this.intOptions = this.extOptions;
                this.isTrs.append(getClass(), "stateInit", "Options updated.");
                this.isTrs.setConfiguration(this.intOptions.store());
            }
        }

        private enum State
        {
            STARTUP, IDLE
        }
    }
}
