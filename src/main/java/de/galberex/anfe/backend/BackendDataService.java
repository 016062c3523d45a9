/*
 * Publishes one piece of data, of type TYPE, taken from whichever backend is currently selected,
 * and signals listeners when it changes. The outer reference-counted object is a thin synchronized
 * wrapper that checks its own release state and delegates to Imp. Imp owns a Task whose run
 * registers the task's signalable with the backends service, the selection service and the current
 * backend's data, so updates from those sources reach the task. Each run resolves the selected
 * backend and swaps the held reference if it changed. It then reads the data through the Adapter
 * and, when the value differs from the last published one, stores it, asserts the value-updated
 * signal and replaces that signal with a fresh one. Releasing the outer object halts the task and
 * cleans up Imp, whose onRelease unregisters its signalables and releases the services, the
 * backend and the trace stream.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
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

public final class BackendDataService<TYPE>
extends BaseReferenceCountedObject
{

// ###   public static   #############################################################################################

    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(
                    AnynodefeModule.INSTANCE, BackendDataService.class);
    
    public static <TYPE> BackendDataService<TYPE> newInstance(
            Class<?> trsClass,
            Adapter<TYPE> adapter,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            TraceAnchorFactory anchorFactory)
    {
        // Wraps the factory with PbOptional.of; use the overload taking a PbOptional to create the
        // service without an anchor.
        return newInstance(trsClass, adapter, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
    }
    
    public static <TYPE> BackendDataService<TYPE> newInstance(
            Class<?> trsClass,
            Adapter<TYPE> adapter,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new BackendDataService<>(trsClass, adapter, backendsService, backendSelectionService, anchorFactory);
    }

// ###   Adapter   ###################################################################################################
    
    public interface Adapter<TYPE>
    {
        void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable);
        void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable);
        /**
         * An empty result is published as an empty value, the same as when no backend is selected.
         */
        PbOptional<TYPE> getData(Backend<?, ?> backend);
    }
    
// ###   members   ###################################################################################################

    private final Imp<TYPE> imp;

// ###   Construction   ##############################################################################################
    
    private BackendDataService(
            Class<?> trsClass,
            Adapter<TYPE> adapter,
            BackendsService backendsService,
            BackendSelectionService backendSelectionService,
            PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        // The task is scheduled from the constructor, so the first value appears asynchronously
        // and getValue may return empty until then.
        imp = new Imp<>(trsClass, adapter, backendsService, backendSelectionService, anchorFactory);
        imp.start();
    }

// ###   mutation   ##################################################################################################
    
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        // Takes this object's monitor and then Imp's own monitor inside Imp.completeAnchor, so the
        // lock order is always outer before inner.
        synchronized (isMonitor) {
            checkReleased();
            imp.completeAnchor(anchorFactory);
        }
    }
    
// ###   public operations   #########################################################################################
    
    public PbOptional<TYPE> getValue()
    {
        // Returns the last value the task published. It is empty before the first run, while no
        // backend is selected, or when the adapter has no data.
        synchronized (isMonitor) {
            checkReleased();
            return imp.getValue();
        }
    }

// ###   Signalables   ###############################################################################################

    public void addValueUpdatedSignalable(Signalable signalable)
    {
        // The signalable joins only the current signal. After the next value change that signal is
        // asserted and replaced by a new one without it, so a caller wanting further notifications
        // must add its signalable again, as TaskFunc.run does with its own.
        synchronized (isMonitor) {
            checkReleased();
            imp.addValueUpdatedSignalable(signalable);
        }
    }
    
    /**
     * Removes from the current signal only; once a change has replaced the signal, the signalable
     * is no longer registered there.
     */
    public void removeValueUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor) {
            checkReleased();
            imp.removeValueUpdatedSignalable(signalable);
        }
    }
    
// ###   BaseReferenceCountedObject   ################################################################################
    
    @Override
    protected void onRelease()
    {
        // The task is halted before the reference to imp is cleaned up, and the trace entry is
        // written while imp is still held.
        imp.halt();
        References.cleanup(imp);
    }
    
// ###   Imp   #######################################################################################################
    
    static final class Imp<TYPE>
    extends BaseReferenceCountedObject
    {
        
        /**
         * All work runs under Imp's monitor, so a run never interleaves with getValue, the
         * signalable methods, halt or onRelease.
         */
        private final class TaskFunc
        implements Task.TaskFunction
        {
            @Override
            public void run(Task task)
            {
                synchronized (isMonitor) {
                    
                    checkReleased();
                    
                    // Registration is repeated on every run, matching the
                    // one-registration-per-signal pattern of the value-updated signal.
                    fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());
                    fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
                    
                    // The lookup yields its own reference, which the finally block cleans up on
                    // every path; intBackend holds a separate reference taken through
                    // copyDerivations.
                    final PbOptional<? extends Backend<?, ?>> backend
                            = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
                    try {
                    
                        // Only on a change of backend does the task unregister from the old
                        // backend's data; copyDerivations then gives intBackend its own reference
                        // to the new one, which is empty when nothing is selected.
                        if (backend.equals(intBackend) == false) {
                            if (intBackend.isPresent() == true) {
                                fixAdapter.removeDataUpdatedSignalable(intBackend.get(), isTask.asSignalable());
                            }
                            intBackend = References.copyDerivations(intBackend, backend);
                        }
                    
                    } finally {
                        References.cleanup(backend);
                    }
                    
                    // Stays empty when no backend is held, so deselecting a backend publishes an
                    // empty value.
                    PbOptional<TYPE> newValue = PbOptional.empty();
                    if (intBackend.isPresent() == true) {
                        fixAdapter.addDataUpdatedSignalable(intBackend.get(), isTask.asSignalable());
                        newValue = fixAdapter.getData(intBackend.get());
                    }
                    
                    // Comparison uses PbOptional.equals, so an unchanged value causes no signal
                    // and no trace entry, and TYPE's equals decides what counts as a change.
                    if (extValue.equals(newValue) == false) {
                        extValue = newValue;
                        if (extValue.isPresent() == true) {
                            isTrs.append(this.getClass(), "run", "Value updated: [present]");
                        } else {
                            isTrs.append(this.getClass(), "run", "Value updated: [empty]");
                        }
                        // Asserting notifies the signalables registered so far; the fresh signal
                        // then collects registrations for the next change.
                        extValueUpdatedSignal.setAsserted();
                        extValueUpdatedSignal = Signal.newInstance();
                    }
                }
            }
        }
        
    // ###   SORT   ##################################################################################################
        
        public static final ReferenceCountedObjectSort SORT
                = ReferenceCountedObjectSort.newInstance(
                        AnynodefeModule.INSTANCE, BackendDataService.Imp.class);
        
    // ###   fix   ###################################################################################################
        
        private final TraceStream isTrs;
        /**
         * The closure is set in start, after the constructor finishes.
         */
        private final Task isTask = Task.newInstance(new TaskFunc());
        
        private final Adapter<TYPE> fixAdapter;
        private final BackendsService fixBackendsService;
        private final BackendSelectionService fixBackendSelectionService;
        
    // ###   int   ###################################################################################################
        
        private PbOptional<? extends Backend<?, ?>> intBackend = PbOptional.empty();
        
        // Values which shall be processed by the upper layer.
        private PbOptional<TYPE> extValue = PbOptional.empty();
        /**
         * Replaced after each assertion, so every signal object fires at most once through this
         * class.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();
        
    // ###   Construction   ##########################################################################################
        
        private Imp(
                Class<?> trsClass,
                Adapter<TYPE> adapter,
                BackendsService backendsService,
                BackendSelectionService backendSelectionService,
                PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);
            
            PbArguments.checkNotNull(trsClass, "trsClass");
            PbArguments.checkNotNull(adapter, "adapter");
            PbArguments.checkNotNull(backendsService, "backendsService");
            PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            
            isTrs = Trace.newStream(trsClass);
            // An absent factory leaves the trace stream without an anchor; completeAnchor can
            // supply one later.
            if (anchorFactory.isPresent() == true) {
                anchorFactory.get().createAndComplete(isTrs);
            }
            
            fixAdapter = adapter;
            // Both services are retained here and released in onRelease. The adapter is not
            // reference counted and is only stored.
            fixBackendsService = References.retain(backendsService);
            fixBackendSelectionService = References.retain(backendSelectionService);
        }
        
    // ###   mutation   ##############################################################################################
        
        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            
            synchronized (isMonitor) {
                checkReleased();
                anchorFactory.createAndComplete(isTrs);
            }
        }
        
    // ###   public operations   #####################################################################################
        
        public PbOptional<TYPE> getValue()
        {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }
        
    // ###   Signalables   ###########################################################################################

        public void addValueUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }
        
        public void removeValueUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }
        
    // ###   halt   ##################################################################################################
        
        public void halt()
        {
            synchronized (isMonitor) {
                checkReleased();
                // Holds the monitor, so a run already inside its synchronized block finishes
                // before the task is halted.
                isTask.halt();
                
                isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }
        
    // ###   BaseReferenceCountedObject   ############################################################################
        
        @Override
        protected void onRelease()
        {
            synchronized (isMonitor) {
                isTrs.append(this.getClass(), "onRelease", "Release");
                
                // Unregisters from all three sources first, and only then releases the services,
                // the backend and the trace stream.
                fixBackendsService.removeBackendsUpdatedSignalable(isTask.asSignalable());
                fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
                if (intBackend.isPresent() == true) {
                    fixAdapter.removeDataUpdatedSignalable(intBackend.get(), isTask.asSignalable());
                }

                References.cleanup(fixBackendsService);
                References.cleanup(fixBackendSelectionService);
                References.cleanup(intBackend);
                References.cleanup(isTrs);
            }
        }
        
    // ###   internal operations   ###################################################################################
        
        private void start()
        {
            // The closure must be set before scheduling so the scheduled run has it in place.
            isTask.setClosure(this);
            isTask.schedule();
        }
        
    }
    
}
