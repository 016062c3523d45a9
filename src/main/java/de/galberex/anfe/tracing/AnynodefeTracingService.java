/*
 * Runs tracing as an asynchronous task driven by a state machine. Each public method takes
 * isMonitor, fails if the service is released, and forwards to the private Imp. Imp's runImpl
 * advances the machine one step each time the task is scheduled. From the initialize state the
 * machine moves between starting a file or split trace writer, active, config-changed, stopping,
 * inactive and end states, chosen by the halt flag, the configChanged flag and whether the options
 * have tracing active. setOptions only records the options and schedules the task, so a change
 * takes effect on a later run. Listeners can join one signal asserted when a trace starts or
 * stops, and another asserted once per processed options change.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.tracing.TracingSelection;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_jna.cs.CsModule;
import de.galberex.xzwo_jna.cs.CsModuleOptions;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.trio.file.jna.TrioFileJna;
import de.galberex.trio.file.jna.TrioFileJnaOptions;
import de.galberex.trio.split.jna.TrioSplitJna;
import de.galberex.trio.split.jna.TrioSplitJnaOptions;

final public class AnynodefeTracingService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT
        = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeTracingService.class);

    /**
     * Builds the Imp first and then wraps it. The finally releases this method's own reference to
     * the Imp on both the success path and the exception path.
     */
    public static AnynodefeTracingService newInstance(AnynodefeTracingServiceOptions options, TraceAnchorFactory anchorFactory) {

        Imp imp = new Imp(options, anchorFactory);
        try {
            return new AnynodefeTracingService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private AnynodefeTracingService(Imp imp) {

        super(SORT, imp);
    }

    /**
     * True once the trace-state signal has been asserted, which happens when the machine leaves
     * StartTracingState or StopTracingState.
     */
    public boolean isTraceStateChanged() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isTraceStateChanged();
        }
    }

    public void addTraceStateChangedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addTraceStateChangedSignalable(signalable);
        }
    }

    public void removeTraceStateChangedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeTraceStateChangedSignalable(signalable);
        }
    }

    public AnynodefeTracingServiceOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptions();
        }
    }

    public void setOptions(AnynodefeTracingServiceOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOptions(options);
        }
    }

    public void addOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeOptionsUpdatedSignalable(signalable);
        }
    }

    /**
     * The cast through Object narrows the base template's imp field to this class's Imp type.
     */
    private Imp imp() {
        return (Imp) (Object) imp;
    }

    static final private class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Drives the tracing lifecycle; each state's execute chooses the next state through
         * assignState.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        private final Signal fixTraceStateChangedSignal = Signal.newInstance();

        /**
         * StartTracingState is only entered while both fields are null, so at most one writer is
         * held. StopTracingState releases both and sets them to null, and ConfigChangedState reads
         * "both null" as no trace running.
         */
        private TrioFileJna trioFile = null;
        private TrioSplitJna trioSplit = null;

        /**
         * Replaced as a whole by setOptions and read by the states on each run.
         */
        private AnynodefeTracingServiceOptions extOptions;
        /**
         * Not final because ConfigChangedState swaps in a new Signal after asserting this one.
         * Listeners registered before the swap are not attached to the new signal.
         */
        private Signal extOptionsUpdatedSignal = Signal.newInstance();

        /**
         * Set by setOptions under the lock and cleared by ConfigChangedState. ActiveState and
         * InactiveState check it to route into ConfigChangedState.
         */
        private boolean configChanged = false;

        private Imp(AnynodefeTracingServiceOptions options, TraceAnchorFactory anchorFactory) {
            super(SORT, AnynodefeTracingService.class, anchorFactory);
            PbArguments.checkNotNull(options, "options");
            extOptions = options;
        }
        public final boolean isTraceStateChanged() {

            synchronized (isMonitor) {
                checkReleased();
                return fixTraceStateChangedSignal.isAsserted();
            }
        }
        public final void addTraceStateChangedSignalable(Signalable signalable) {

            synchronized (isMonitor) {
                checkReleased();
                fixTraceStateChangedSignal.addSignalable(signalable);
            }
        }
        public final void removeTraceStateChangedSignalable(Signalable signalable) {

            synchronized (isMonitor) {
                checkReleased();
                fixTraceStateChangedSignal.removeSignalable(signalable);
            }
        }
        public AnynodefeTracingServiceOptions getOptions(){

            synchronized (isMonitor) {
                checkReleased();

                return extOptions;
            }
        }
        /**
         * The null check happens before the lock and the released check. Options equal to the
         * current ones return early: configChanged is not set and nothing is scheduled, so
         * repeated identical calls cause no config-changed pass and no listener notification.
         */
        public void setOptions(AnynodefeTracingServiceOptions options) {

            PbArguments.checkNotNull(options, "options");

            synchronized (isMonitor) {
                checkReleased();

                if(extOptions.equals(options)) {
                    return;
                }

                extOptions = options;
                configChanged = true;

                isTrs.append(getClass(), "setOptions", "Options updated");

                // The trace stream's configuration is replaced with the new options stored without
                // defaults.
                isTrs.setConfiguration(extOptions.store(false));

                // The scheduled run calls runImpl, where ActiveState or InactiveState sees
                // configChanged and moves to ConfigChangedState.
                isTask.schedule();
            }
        }
        public void addOptionsUpdatedSignalable(Signalable signalable) {

            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.addSignalable(signalable);
            }
        }
        public void removeOptionsUpdatedSignalable(Signalable signalable) {

            synchronized (isMonitor) {
                checkReleased();
                extOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }
        /**
         * Syncs the process-wide CsModule include-private-data flag with the current options. It
         * writes back and logs only when the two values differ, and it releases the fetched
         * options object on every path.
         */
        private void applyIncludePrivateData() {

            CsModuleOptions csModuleOptions = CsModule.getOptions();
            try {
                if(csModuleOptions.isIncludePrivateData() != extOptions.getConfig().isIncludePrivateData()) {
                    csModuleOptions.setIncludePrivateData(extOptions.getConfig().isIncludePrivateData());
                    isTrs.appendFmt(getClass(), "applyIncludePrivateData", "Include Private data: %b", csModuleOptions.isIncludePrivateData());

                    CsModule.setOptions(csModuleOptions);
                }
            } finally {
                References.cleanup(csModuleOptions);
            }
        }
        /**
         * The first scheduled run executes InitializeTraceServiceState.
         */
        protected void startImpl() {

            fixStateMachine.start(new InitializeTraceServiceState());
            isTask.schedule();
        }
        protected void runImpl() {

            fixStateMachine.proceed();
        }
        /**
         * Assigns StopTracingState and advances the machine, so that state's release of any trio
         * writer can run before the base class finishes releasing.
         */
        protected void onReleaseImpl() {

            fixStateMachine.assignState(new StopTracingState());
            fixStateMachine.proceed();

            super.onReleaseImpl();
        }

        /**
         * Both branches that do not halt apply the private-data flag before moving on, so it is in
         * effect before any writer is created; a halt goes straight to EndState.
         */
        final private class InitializeTraceServiceState extends StateMachine.State {
            public void enter() {
                isTrs.append(getClass(), "enter", "Initializing the Trace Service....");
            }
            public void execute() {

                if(extHalt) {
                    fixStateMachine.assignState(new EndState());
                } else if (extOptions.getConfig().isTraceActive()) {
                    applyIncludePrivateData();
                    fixStateMachine.assignState(new StartTracingState());
                } else {
                    applyIncludePrivateData();
                    fixStateMachine.assignState(new InactiveState());
                }
            }
            public void leave() {
            }
        }
        final private class StartTracingState extends StateMachine.State {

            public void enter() {
                isTrs.append(getClass(), "enter", "Starting the Trace....");

            }
            public void execute() {

                if(extHalt) {

                    fixStateMachine.assignState(new EndState());
                    return;
                }

                TracingSelection selection = extOptions.getConfig().getSelection();

                // Creates the trace directory when it is missing. A failed creation produces no
                // log line, and the state carries on.
                if(!ResourceJnaUtils.directoryExists(ResNameUtils.getTraceDirectoryInstance().encode())) {
                    isTrs.append(getClass(), "execute", "Trace direcetory not found.");
                    isTrs.append(getClass(), "execute", "Trying to create trace directory.");
                    if(ResourceJnaUtils.createDirectory(ResNameUtils.getTraceDirectoryInstance().encode())) {
                        isTrs.append(getClass(), "execute", "Trace directory created.");
                    }
                }
                // Old entries are cleared before a new writer starts; a failed clear is only
                // logged, and starting continues.
                if(!ResourceJnaUtils.listDirectory(ResNameUtils.getTraceDirectoryInstance().encode()).isEmpty()) {

                    isTrs.append(getClass(), "execute", "Trying delete old trace files.");

                    if(ResourceJnaUtils.clearDirectory(ResNameUtils.getTraceDirectoryInstance().encode())){
                        isTrs.append(getClass(), "execute", "Successfully deleted old trace files.");
                    } else {

                        isTrs.append(getClass(), "execute", "couldn't delete old trace files.");
                    }
                }

                // The options pass through a store without defaults into the JNA options type.
                // Both intermediate objects are released in finally, while the created writer
                // stays in its field until StopTracingState releases it.
                if(selection.equals(TracingSelection.FILE)) {

                    PbJnaStore optionsStore = PbJnaStore.fromStore(extOptions.getTrioFileOptions().store(false));
                    try {

                        TrioFileJnaOptions options = TrioFileJnaOptions.create(optionsStore);
                        try {

                            trioFile = TrioFileJna.create(options, PbOptional.empty());

                        } finally {
                            References.cleanup(options);
                        }

                    } finally {
                        References.cleanup(optionsStore);
                    }
                } else if (selection.equals(TracingSelection.SPLIT)) {

                    PbJnaStore optionsStore = PbJnaStore.fromStore(extOptions.getTrioSplitOptions().store(false));
                    try {

                        TrioSplitJnaOptions options = TrioSplitJnaOptions.create(optionsStore);

                        try {

                            trioSplit = TrioSplitJna.create(options, PbOptional.empty());

                        } finally {
                            References.cleanup(options);
                        }
                    } finally {
                        References.cleanup(optionsStore);
                    }
                } else {

                    // Any selection other than FILE or SPLIT ends this run with an error and no
                    // state change.
                    throw new UnimplementedEnumError(selection);
                }
                fixStateMachine.assignState(new ActiveState());
            }

            /**
             * The trace-state signal is asserted whenever the machine leaves this state, including
             * the halt branch, where no writer was created.
             */
            public void leave() {

                isTrs.append(getClass(), "leave", "Trace Started.");

                fixTraceStateChangedSignal.setAsserted();
            }
        }
        /**
         * Routes on the tracing flag and on whether a writer exists. Active with no writer starts
         * one; active with a writer stays active and keeps that writer unchanged. Inactive with a
         * writer stops it; inactive with none goes idle. A halt goes to StopTracingState, which
         * frees any writer and then ends.
         */
        final private class ConfigChangedState extends StateMachine.State {
            public void execute() {

                if(extHalt) {

                    fixStateMachine.assignState(new StopTracingState());
                    return;
                }

                // Cleared before acting, so a setOptions that comes later sets it again and is
                // handled on a later run.
                configChanged = false;

                applyIncludePrivateData();

                // notify current listeners once, then start a fresh signal for the next update
                extOptionsUpdatedSignal.setAsserted();

                extOptionsUpdatedSignal = Signal.newInstance();

                if(extOptions.getConfig().isTraceActive()) {

                    if((trioFile == null) && (trioSplit == null)) {

                        fixStateMachine.assignState(new StartTracingState());
                    } else {

                        fixStateMachine.assignState(new ActiveState());
                    }
                } else {
                    if((trioFile == null) && (trioSplit == null)) {

                        fixStateMachine.assignState(new InactiveState());
                    } else {

                        fixStateMachine.assignState(new StopTracingState());
                    }
                }
            }
            public void leave() {}
        }
        /**
         * Checks halt first, then a pending config change, then whether tracing was turned off. If
         * none of these holds, it stays active and does nothing.
         */
        final private class ActiveState extends StateMachine.State {
            public void execute() {
                if(extHalt) {

                    fixStateMachine.assignState(new StopTracingState());
                    return;
                }

                if(configChanged) {

                    fixStateMachine.assignState(new ConfigChangedState());
                    return;
                }

                if(!extOptions.getConfig().isTraceActive()){

                    fixStateMachine.assignState(new StopTracingState());
                }
            }
            public void leave() {}
        }
        final private class StopTracingState extends StateMachine.State {
            public void enter() {
                isTrs.append(getClass(), "enter", "Stopping the Trace...");
            }
            /**
             * Each writer is released only if it is not already released, and its field is set to
             * null either way, so later states see no running trace.
             */
            public void execute() {

                if(trioFile != null) {

                    if(!trioFile.isReleased()) {

                        References.cleanup(trioFile);
                    }
                    trioFile = null;
                }

                if(trioSplit != null) {

                    if(!trioSplit.isReleased()) {

                        References.cleanup(trioSplit);
                    }
                    trioSplit = null;
                }

                // A halt ends the service; otherwise the machine idles until tracing is switched
                // on or the options change.
                if(extHalt) {

                    fixStateMachine.assignState(new EndState());
                } else {

                    fixStateMachine.assignState(new InactiveState());
                }
            }
            public void leave() {
                isTrs.append(getClass(), "leave", "Trace stopped.");
                fixTraceStateChangedSignal.setAsserted();
            }
        }
        /**
         * Uses the same priority as ActiveState: halt, then config change, then tracing switched
         * on, which starts a new writer.
         */
        final private class InactiveState extends StateMachine.State {
            public void execute() {
                if(extHalt){
                    fixStateMachine.assignState(new EndState());
                    return;
                }
                if(configChanged) {
                    fixStateMachine.assignState(new ConfigChangedState());
                    return;
                }

                if(extOptions.getConfig().isTraceActive()) {

                    fixStateMachine.assignState(new StartTracingState());
                    return;
                }
            }
        }
        final private class EndState extends StateMachine.State {
            public void enter() {
                isTrs.append(getClass(), "enter", "Shutting down Trace Service...");
            }
            /**
             * haltTask from the base template ends the asynchronous task; no state is assigned
             * after this one.
             */
            public void execute() {

                haltTask();
            }
            public void leave() {
                isTrs.append(getClass(), "enter", "Trace Service Shut down.");
            }
        }
    }
}
