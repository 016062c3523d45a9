/*
 * Mirrors four trace-download-availability flags as optional booleans. Three come from whichever
 * backend the backend selection service currently reports, and one comes from the anynodefe
 * service passed in at construction. The public class is a locked facade that forwards each call
 * to a private reference-counted Imp. Imp owns a single task that is scheduled at start, when a
 * source signals, and when a refresh is requested. Each run follows the selected backend, forwards
 * pending refresh requests, copies any changed value, fires that value's one-shot updated signal,
 * and finally marks startup as completed.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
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

/**
 * Reference counted under SORT; releasing it runs onRelease, which halts Imp's task and drops the
 * facade's reference to Imp.
 */
public final class TraceDownloadDataAvailableService extends BaseReferenceCountedObject {
    // Global Variables

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            TraceDownloadDataAvailableService.class);

    // Instance Variables

    private final Imp imp;

    // Constructors

    public static TraceDownloadDataAvailableService newInstance(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService) {
        // Passes an empty optional, so Imp anchors no trace stream during construction;
        // completeAnchor can supply a factory later.
        return newInstance(backendSelectionService, anynodefeTraceDownloadDataAvailableService, PbOptional.empty());
    }

    public static TraceDownloadDataAvailableService newInstance(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, TraceAnchorFactory anchorFactory) {
        // Wraps the factory so Imp calls createAndComplete on it for its trace stream while it is
        // being constructed.
        return newInstance(backendSelectionService, anynodefeTraceDownloadDataAvailableService, PbOptional.of(anchorFactory));
    }

    public static TraceDownloadDataAvailableService newInstance(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, PbOptional<TraceAnchorFactory> anchorFactory) {
        // All three overloads end here, and the returned service already has its task scheduled,
        // because the constructor starts Imp.
        return new TraceDownloadDataAvailableService(backendSelectionService, anynodefeTraceDownloadDataAvailableService, anchorFactory);
    }

    private TraceDownloadDataAvailableService(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // Imp.newInstance both builds and starts Imp. The first task run is therefore scheduled
        // before this constructor returns, and that run refreshes all four sources because each
        // refresh flag starts true.
        imp = Imp.newInstance(backendSelectionService, anynodefeTraceDownloadDataAvailableService, anchorFactory);
    }

    // Methods

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        // Each public method has this shape: take this object's monitor, run checkReleased, then
        // forward to Imp, which takes its own monitor and runs its own checkReleased.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }

    public final boolean isStartupCompleted() {
        synchronized (isMonitor) {
            checkReleased();
            // Becomes true once a task run has finished and stays true, because
            // startupCompletedSignal is asserted only once and is never replaced.
            return imp.isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeStartupCompletedSignalable(signalable);
        }
    }

    public PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
			// Returns the value cached by the latest task run that saw a change, not a fresh query
			// of the backend. It stays empty until a run reads a non-empty value.
			return imp.getAnynodeTraceDownloadDataAvailable();
		}
	}

    public void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // The updated signal is swapped for a new one after it fires. A signalable registered
            // here therefore hears one change and must be added again to hear the next.
            imp.addAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Removal acts only on the current signal; a signalable added before the last change
            // sat on the replaced signal instead.
            imp.removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void refreshAnynodeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            // Only requests a refresh: Imp sets a flag and schedules its task, and that run asks
            // the current backend to refresh. Any resulting change is visible here only after a
            // later run reads the backend again.
            imp.refreshAnynodeTraceDownloadDataAvailable();
        }
    }

    public PbOptional<Boolean> getAnynodefeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
			// Unlike the other three values, this one is read from the anynodefe service given to
			// the constructor, so it keeps the same source when the selected backend changes.
			return imp.getAnynodefeTraceDownloadDataAvailable();
		}
	}

    public void addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void refreshAnynodefeTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            // The next task run forwards this request to the anynodefe service, not to the
            // backend.
            imp.refreshAnynodefeTraceDownloadDataAvailable();
        }
    }

    public PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
			// Read from the currently selected backend. After a backend switch, the next run
			// compares the new backend's value against this cached one and signals only if they
			// differ.
			return imp.getAnynodeadTraceDownloadDataAvailable();
		}
	}

    public void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void refreshAnynodeadTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            imp.refreshAnynodeadTraceDownloadDataAvailable();
        }
    }

    public PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
			return imp.getAnynodemonTraceDownloadDataAvailable();
		}
	}

    public void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
        }
    }

    public void refreshAnynodemonTraceDownloadDataAvailable() {
        synchronized (isMonitor) {
            checkReleased();
            // Several refresh calls made before the task runs collapse into one backend refresh,
            // since they all set the same flag.
            imp.refreshAnynodemonTraceDownloadDataAvailable();
        }
    }

    // ---------------------------------------------------------------
    // from BaseReferenceCountedObject

    @Override
    protected void onRelease() {
        // Halting comes before cleanup, so the task is stopped while Imp still holds its
        // references to the services and the backend.
        imp.halt();
        // Drops the facade's reference to Imp; Imp's own onRelease, when it runs, unregisters the
        // task and releases what Imp retained.
        References.cleanup(imp);
    }

    // ---------------------------------------------------------------
    // Imp

    private static final class Imp extends BaseReferenceCountedObject {
        /**
         * Separate sort for Imp, registered under the same module as the facade's SORT.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        // Construction

        public static Imp newInstance(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, PbOptional<TraceAnchorFactory> anchorFactory) {
            // Construction and start are kept apart, so the task's closure is set and its first
            // run scheduled only after the constructor has filled every field and registered every
            // signalable.
            final Imp instance = new Imp(backendSelectionService, anynodefeTraceDownloadDataAvailableService, anchorFactory);
            instance.start();
            return instance;
        }

        // Instance Variables

        private final TraceStream isTrs = Trace.newStream(TraceDownloadDataAvailableService.class);

        /**
         * The single worker: each source signal and each refresh request becomes a schedule of
         * this task, and TaskFunc.run does all updating under the monitor.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());

        // Fix

        private final BackendSelectionService fixBackendSelectionService;
        /**
         * Retained in the constructor and released in onRelease; unlike the backend, it is never
         * swapped.
         */
        private final AnynodefeTraceDownloadDataAvailableService fixAnynodefeTraceDownloadDataAvailableService;

        // Int

        private Backend<?, ?> intCurrentBackend = null;

        // Ext

        private Signal startupCompletedSignal = Signal.newInstance();

        /**
         * Each group has a cached value that starts empty, a one-shot updated signal replaced
         * after each assertion, and a refresh flag. Every refresh flag starts true, so the first
         * run asks all sources to refresh.
         */
        private PbOptional<Boolean> extAnynodeTraceDownloadDataAvailable = PbOptional.empty();
        private Signal extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        /**
         * Set by refresh requests and cleared by the task just before it forwards the refresh.
         */
        private boolean extRefreshAnynodeTraceDownloadDataAvailable = true;

        /**
         * This group mirrors the anynodefe service instead of the backend.
         */
        private PbOptional<Boolean> extAnynodefeTraceDownloadDataAvailable = PbOptional.empty();
        private Signal extAnynodefeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        private boolean extRefreshAnynodefeTraceDownloadDataAvailable = true;

        private PbOptional<Boolean> extAnynodeadTraceDownloadDataAvailable = PbOptional.empty();
        private Signal extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        private boolean extRefreshAnynodeadTraceDownloadDataAvailable = true;

        private PbOptional<Boolean> extAnynodemonTraceDownloadDataAvailable = PbOptional.empty();
        private Signal extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        private boolean extRefreshAnynodemonTraceDownloadDataAvailable = true;

        // Constructors

        private Imp(BackendSelectionService backendSelectionService, AnynodefeTraceDownloadDataAvailableService anynodefeTraceDownloadDataAvailableService, PbOptional<TraceAnchorFactory> anchorFactory) {
            super(SORT);
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            // anchorFactory must be a non-null optional; the empty case is handled just below.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            if (anchorFactory.isPresent()) {
                // With a factory present, the trace stream is anchored now; otherwise the facade's
                // completeAnchor can do it later.
                anchorFactory.get().createAndComplete(isTrs);
            }

            // Both services are retained so they stay referenced by this Imp until onRelease
            // cleans them up.
            fixBackendSelectionService = References.retain(backendSelectionService);
            fixAnynodefeTraceDownloadDataAvailableService = References.retain(anynodefeTraceDownloadDataAvailableService);
            // Any change in backend selection schedules the task, and the task is where a switch
            // is detected and the signalables are moved.
            fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

            // Seeds the current backend so that addSignalables has a backend to register on before
            // the first task run.
            intCurrentBackend = fixBackendSelectionService.getBackend();
            // Registers the task with the anynodefe service and with the three backend signals, so
            // an update from any source schedules a run.
            addSignalables();
        }

        // Methods

        public void completeAnchor(TraceAnchorFactory anchorFactory) {
            // Checked before taking the monitor, since the check does not depend on this object's
            // state.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (isMonitor) {
                checkReleased();
                // Lets a trace anchor be attached after construction, for example when the facade
                // was built with the two-argument overload.
                anchorFactory.createAndComplete(isTrs);
            }
        }

        public final boolean isStartupCompleted() {
            synchronized (isMonitor) {
                checkReleased();
                return startupCompletedSignal.isAsserted();
            }
        }

        public void addStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                startupCompletedSignal.addSignalable(signalable);
            }
        }

        public void removeStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                startupCompletedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                // The task assigns a new object to this field on change, so this returns the value
                // from the last run that saw a difference.
                return extAnynodeTraceDownloadDataAvailable;
            }
        }

        public void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // Added to whichever signal object is current; the task replaces it after
                // asserting, so this registration covers the next change only.
                extAnynodeTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodeTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void refreshAnynodeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                // Setting the flag under the monitor keeps it consistent with the task, which
                // reads and clears it while holding the same monitor.
                extRefreshAnynodeTraceDownloadDataAvailable = true;
                isTask.schedule();
            }
        }

        public PbOptional<Boolean> getAnynodefeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                return extAnynodefeTraceDownloadDataAvailable;
            }
        }

        public void addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodefeTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodefeTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void refreshAnynodefeTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                extRefreshAnynodefeTraceDownloadDataAvailable = true;
                // Same as the other refresh methods, except that the task forwards this one to the
                // anynodefe service.
                isTask.schedule();
            }
        }

        public PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                return extAnynodeadTraceDownloadDataAvailable;
            }
        }

        public void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodeadTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodeadTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void refreshAnynodeadTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                extRefreshAnynodeadTraceDownloadDataAvailable = true;
                isTask.schedule();
            }
        }

        public PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                return extAnynodemonTraceDownloadDataAvailable;
            }
        }

        public void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodemonTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extAnynodemonTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
            }
        }

        public void refreshAnynodemonTraceDownloadDataAvailable() {
            synchronized (isMonitor) {
                checkReleased();
                extRefreshAnynodemonTraceDownloadDataAvailable = true;
                isTask.schedule();
            }
        }

        public void halt() {
            synchronized (isMonitor) {
                checkReleased();
                // Stops the task before the facade drops its reference, then records the halt in
                // the trace stream.
                isTask.halt();
                isTrs.append(getClass(), "halt", "Task halt.");
            }
        }

        // ---------------------------------------------------------------
        // from BaseReferenceCountedObject

        @Override
        protected void onRelease() {
            synchronized (isMonitor) {
                isTrs.append(getClass(), "onRelease", "Release");
                // Unregistering comes before the cleanups below, so the task is detached from the
                // anynodefe service and the current backend while both are still referenced.
                removeSignalables();
                // Undoes the selection-service registration made in the constructor.
                fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
                // Private
                References.cleanup(intCurrentBackend);
                // Fix
                References.cleanup(fixBackendSelectionService);
                References.cleanup(fixAnynodefeTraceDownloadDataAvailableService);
                // Internal
                References.cleanup(isTrs);
            }
        }

        // ---------------------------------------------------------------
        // from Imp

        /**
         * Starts the instance.
         */
        private void start() {
            // Sets this Imp as the task's closure, then schedules the first run, which refreshes
            // all four sources because each refresh flag starts true.
            isTask.setClosure(this);
            isTask.schedule();
        }

        private void addSignalables() {
            // Always the same service; only the three backend registrations below move when the
            // backend changes.
            fixAnynodefeTraceDownloadDataAvailableService.addAnynodefeTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());

            intCurrentBackend.addAnynodeTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
            intCurrentBackend.addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
            intCurrentBackend.addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
        }

        private void removeSignalables() {
            // Mirror of addSignalables. It must act on the same intCurrentBackend that
            // addSignalables used, which is why the task calls it before replacing that field.
            fixAnynodefeTraceDownloadDataAvailableService.removeAnynodefeTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());

            intCurrentBackend.removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
            intCurrentBackend.removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
            intCurrentBackend.removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(isTask.asSignalable());
        }

        // ---------------------------------------------------------------
        // Task function

        private final class TaskFunc implements Task.TaskFunction {
            @Override
            public void run(Task task) {
                // A whole run happens under the monitor: follow the backend, forward refresh
                // flags, copy changed values, then assert startup.
                synchronized (isMonitor) {
                    checkReleased();

                    // Registers the task again on each run. This matches the one-shot signals this
                    // class hands out, where a registration covers one notification, and keeps the
                    // task hearing later updates.
                    addSignalables();
                    fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

                    // Follow the selected backend, moving the signalables over when it changes
                    final Backend<?, ?> selectedBackend = fixBackendSelectionService.getBackend();
                    try {
                        // Example: selection moves from backend A to backend B. The task removes
                        // its signalables from A, releases A, retains B and registers on B, so
                        // later updates come only from B.
                        if (!selectedBackend.equals(intCurrentBackend)) {
                            removeSignalables();
                            References.cleanup(intCurrentBackend);
                            intCurrentBackend = References.retain(selectedBackend);
                            addSignalables();
                        }
                    } finally {
                        // The reference from getBackend is released whether or not a switch
                        // happened; after a switch, the retained copy in intCurrentBackend keeps
                        // the backend referenced.
                        References.cleanup(selectedBackend);
                    }

                    // Each flag is cleared before its refresh is forwarded. The three backend
                    // refreshes go to the backend chosen just above, not to one replaced in this
                    // run.
                    if (extRefreshAnynodeTraceDownloadDataAvailable) {
                        extRefreshAnynodeTraceDownloadDataAvailable = false;
                        intCurrentBackend.refreshAnynodeTraceDownloadDataAvailable();
                    }
                    if (extRefreshAnynodefeTraceDownloadDataAvailable) {
                        extRefreshAnynodefeTraceDownloadDataAvailable = false;
                        fixAnynodefeTraceDownloadDataAvailableService.refreshAnynodefeTraceDownloadDataAvailable();
                    }
                    if (extRefreshAnynodeadTraceDownloadDataAvailable) {
                        extRefreshAnynodeadTraceDownloadDataAvailable = false;
                        intCurrentBackend.refreshAnynodeadTraceDownloadDataAvailable();
                    }
                    if (extRefreshAnynodemonTraceDownloadDataAvailable) {
                        extRefreshAnynodemonTraceDownloadDataAvailable = false;
                        intCurrentBackend.refreshAnynodemonTraceDownloadDataAvailable();
                    }

                    // Example: cached value empty, backend now reports true. The values differ, so
                    // the field becomes true, the old signal is asserted to notify its
                    // signalables, and a fresh signal replaces it. A later run that still sees
                    // true does nothing.
                    final PbOptional<Boolean> anynodeTraceDownloadAvailable = intCurrentBackend.getAnynodeTraceDownloadDataAvailable();
                    if (!anynodeTraceDownloadAvailable.equals(extAnynodeTraceDownloadDataAvailable)) {
                        extAnynodeTraceDownloadDataAvailable = anynodeTraceDownloadAvailable;
                        extAnynodeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
                        // The fresh signal holds none of the old signal's signalables; they must
                        // add themselves again to hear the next change.
                        extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
                    }
                    // The comparison also covers the empty case, so a value going from present
                    // back to empty fires the signal as well.
                    final PbOptional<Boolean> anynodefeTraceDownloadAvailable = fixAnynodefeTraceDownloadDataAvailableService.getAnynodefeTraceDownloadDataAvailable();
                    if (!anynodefeTraceDownloadAvailable.equals(extAnynodefeTraceDownloadDataAvailable)) {
                        extAnynodefeTraceDownloadDataAvailable = anynodefeTraceDownloadAvailable;
                        extAnynodefeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
                        extAnynodefeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
                    }
                    final PbOptional<Boolean> anynodeadTraceDownloadAvailable = intCurrentBackend.getAnynodeadTraceDownloadDataAvailable();
                    if (!anynodeadTraceDownloadAvailable.equals(extAnynodeadTraceDownloadDataAvailable)) {
                        extAnynodeadTraceDownloadDataAvailable = anynodeadTraceDownloadAvailable;
                        extAnynodeadTraceDownloadDataAvailableUpdatedSignal.setAsserted();
                        extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
                    }
                    final PbOptional<Boolean> anynodemonTraceDownloadAvailable = intCurrentBackend.getAnynodemonTraceDownloadDataAvailable();
                    if (!anynodemonTraceDownloadAvailable.equals(extAnynodemonTraceDownloadDataAvailable)) {
                        extAnynodemonTraceDownloadDataAvailable = anynodemonTraceDownloadAvailable;
                        extAnynodemonTraceDownloadDataAvailableUpdatedSignal.setAsserted();
                        extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
                    }

                    // Asserted at the end of the first run, after all four values have been
                    // copied, so a caller woken by it reads values from that run. The guard keeps
                    // later runs from asserting it again.
                    if (!startupCompletedSignal.isAsserted()) {
                        startupCompletedSignal.setAsserted();
                    }
                }
            }
        }
    }
}
