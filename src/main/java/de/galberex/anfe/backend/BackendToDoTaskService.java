/*
 * Gathers to-do task options from eight source services into one published set and reports each
 * change. newInstance builds an Imp, which null-checks and retains every source, then wraps it.
 * The public methods take the wrapper's monitor, reject use after release and delegate to Imp.
 * Once started, the task runs runImpl. For each source, runImpl registers for updates and reads
 * the current optional value. When that value differs from the last one seen, it swaps old for new
 * in the shared builder, offers REMOVED and ADDED events to the registered queues, and asserts the
 * update signal, then replaces it. On release, the task is taken off every source and the retained
 * references are dropped.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220110.Migration20220110ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220201.Migration20220201ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220419.Migration20220419ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220419.Migration20220419ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220629.Migration20220629ToDoTaskService;
import de.galberex.anfe.planned_migrations.migration20220907.Migration20220907ToDoTaskOptions;
import de.galberex.anfe.planned_migrations.migration20220907.Migration20220907ToDoTaskService;
import de.galberex.anfe.to_do_task.ToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsSet;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreementToDoTaskOptions;
import de.galberex.anfe.user_experience_program.UserExperienceProgramAgreementToDoTaskService;
import de.galberex.anfe.pki_update.PkiUpdateReadAgreementToDoTaskOptions;
import de.galberex.anfe.pki_update.PkiUpdateReadAgreementToDoTaskService;
import de.galberex.anfe.object_information.ObjectInformationDbApplicationToDoTaskOptions;
import de.galberex.anfe.object_information.ObjectInformationDbApplicationToDoTaskService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConcurrentQueue;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashSet;

/**
 * An AnyNodeFe backend to do task service instance.
 */
public final class BackendToDoTaskService extends SyncHaltTaskTemplate {
    
    /** A reference counted object sort. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        AnynodefeModule.INSTANCE, BackendToDoTaskService.class);
    
    /**
     * Returns a new backend to do task service instance.
     * 
     * <ul>
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @param migration20220110ToDoTaskService Migration 20220110 ToDo task service.
     * @param migration20220201ToDoTaskService Migration 20220201 ToDo task service.
     * @param migration20220419ToDoTaskService Migration 20220419 ToDo task service.
     * @param migration20220629ToDoTaskService Migration 20220629 ToDo task service.
     * @param migration20220907ToDoTaskService Migration 20220907 ToDo task service.
     * @param userExperienceProgramAgreementToDoTaskService User experience program agreement ToDo task service.
     * @param anchorFactory The task anchor factory.
     *        
     * @return New backend to do task service instance.
     * 
     * @throws NullPointerArgumentException If this method is called with...
     *         <ul>
     *         <li><code>migration20220110ToDoTaskService == null</code>.
     *         <li><code>migration20220201ToDoTaskService == null</code>.
     *         <li><code>migration20220419ToDoTaskService == null</code>.
     *         <li><code>migration20220629ToDoTaskService == null</code>.
     *         <li><code>migration20220907ToDoTaskService == null</code>.
     *         <li><code>userExperienceProgramAgreementToDoTaskService == null</code>.
     *         <li><code>anchorFactory == null</code>.
     *         </ul>
     */
    public static BackendToDoTaskService newInstance(Migration20220110ToDoTaskService migration20220110ToDoTaskService,
        Migration20220201ToDoTaskService migration20220201ToDoTaskService,
        Migration20220419ToDoTaskService migration20220419ToDoTaskService,
        Migration20220629ToDoTaskService migration20220629ToDoTaskService,
        Migration20220907ToDoTaskService migration20220907ToDoTaskService,
        UserExperienceProgramAgreementToDoTaskService userExperienceProgramAgreementToDoTaskService,
        PkiUpdateReadAgreementToDoTaskService pkiUpdateReadAgreementToDoTaskService,
        ObjectInformationDbApplicationToDoTaskService objectInformationDbApplicationToDoTaskService,
        TraceAnchorFactory anchorFactory)
    {
        // Create implementation object.
        Imp imp = new Imp(migration20220110ToDoTaskService, migration20220201ToDoTaskService,
            migration20220419ToDoTaskService, migration20220629ToDoTaskService, migration20220907ToDoTaskService,
            userExperienceProgramAgreementToDoTaskService, pkiUpdateReadAgreementToDoTaskService,
            objectInformationDbApplicationToDoTaskService, anchorFactory);
        // Imp's constructor has already checked every argument for null and retained the eight
        // services. A null argument therefore throws before any wrapper exists, and the try guards
        // only the construction of the wrapper.
        try {
            // The wrapper keeps imp as its implementation through the superclass and reaches it
            // later through imp(). The finally drops only the factory's own local reference,
            // whether or not this constructor throws.
            return new BackendToDoTaskService(imp);
        } finally {
            // Release the local reference to the implementation object.
            References.cleanup(imp);
        }
    }
    
    /**
     * Returns all published ToDo task options.
     * 
     * <ul>
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @return All published ToDo task options.
     * 
     * @throws ObjectReleasedException If this object is released.
     */
    public ToDoTaskOptionsSet getToDoTaskOptions() {
        // Each public method follows the same pattern. It takes this wrapper's monitor, rejects
        // use after release, then delegates to Imp, which takes its own monitor and checks release
        // again.
        synchronized (isMonitor) {
            checkReleased();
            // The result is built from the options runImpl has added to the builder so far. Until
            // a run has found a present value in some source, the set holds no options.
            return imp().getToDoTaskOptions();
        }
    }
    
    /**
     * Adds a <i>ToDo task options updated</i> signalable.
     * 
     * <ul>
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @param signalable The <i>ToDo task options updated</i> signalable.
     * 
     * @throws ObjectReleasedException If this object is released.
     */
    public void addToDoTaskOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // The signalable goes onto the update signal that is current right now. runImpl
            // asserts that signal on a change and then installs a new one, so a signalable hears
            // at most one change and has to be added again to hear the next.
            imp().addToDoTaskOptionsUpdatedSignalable(signalable);
        }
    }
    
    /**
     * Removes a <i>ToDo task options updated</i> signalable.
     * 
     * <ul>
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @param signalable The <i>ToDo task options updated</i> signalable.
     * 
     * @throws ObjectReleasedException If this object is released.
     */
    public void removeToDoTaskOptionsUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            // Removal reaches only the signal that is current at this moment. A signalable left on
            // a signal that runImpl has already swapped out is not affected by this call.
            imp().removeToDoTaskOptionsUpdatedSignalable(signalable);
        }
    }
    
    /**
     * Adds <i>ToDo task options updated events</i> queue.
     * 
     * <ul>
     * <li>When this method is called, all current ToDo task options are added as
     * <i>added</i> event to the queue.
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @param queue The <i>ToDo task options updated events</i> queue.
     * 
     * @throws ObjectReleasedException If this object is released.
     */
    public void addToDoTaskOptionsUpdatedQueue(
        PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent> queue)
    {
        synchronized (isMonitor) {
            checkReleased();
            // Imp registers the queue and replays the current options as ADDED events under its
            // monitor. The queue therefore starts with the present set before it receives any
            // later change events.
            imp().addToDoTaskOptionsUpdatedQueue(queue);
        }
    }
    
    /**
     * Removes <i>ToDo task options updated events</i> queue.
     * 
     * <ul>
     * <li>A non-blocking operation.
     * <li>Synchronization free call.
     * </ul>
     * 
     * @param queue The <i>ToDo task options updated events</i> queue.
     * 
     * @throws ObjectReleasedException If this object is released.
     */
    public void removeToDoTaskOptionsUpdatedQueue(
        PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent> queue)
    {
        synchronized (isMonitor) {
            checkReleased();
            // Events already offered to the queue stay in it. This call only stops further events
            // from being offered.
            imp().removeToDoTaskOptionsUpdatedQueue(queue);
        }
    }
    
    // ----------------------------------------------------------------------
    // Implementation
    // ----------------------------------------------------------------------
    
    private BackendToDoTaskService(Imp imp) {
        // SORT marks this wrapper's reference-counted kind, and the superclass holds imp for the
        // wrapper's lifetime.
        super(SORT, imp);
    }
    
    /**
     * Returns the implementation object.
     */
    private Imp imp() {
        // The cast holds because the only constructor is private and newInstance calls it solely
        // with an Imp.
        return (Imp) imp;
    }
    
    /**
     * {@link BackendToDoTaskService} implementation.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {
        
        /** A reference counted object sort. */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, Imp.class);
        
        /**
         * These are the eight source services, one per kind of to-do task. Each is retained in the
         * constructor and cleaned up in onReleaseImpl, and runImpl reads one optional value from
         * each on every run.
         */
        private final Migration20220110ToDoTaskService fixMigration20220110ToDoTaskService;
        private final Migration20220201ToDoTaskService fixMigration20220201ToDoTaskService;
        private final Migration20220419ToDoTaskService fixMigration20220419ToDoTaskService;
        private final Migration20220629ToDoTaskService fixMigration20220629ToDoTaskService;
        private final Migration20220907ToDoTaskService fixMigration20220907ToDoTaskService;
        private final UserExperienceProgramAgreementToDoTaskService fixUserExperienceProgramAgreementToDoTaskService;
        private final PkiUpdateReadAgreementToDoTaskService fixPkiUpdateReadAgreementToDoTaskService;
        private final ObjectInformationDbApplicationToDoTaskService fixObjectInformationDbApplicationToDoTaskService;
        /**
         * These are the queues registered through addToDoTaskOptionsUpdatedQueue. Because this is
         * a hash set, adding the same queue twice keeps one entry, but the replay of current
         * options runs again and offers that queue duplicate ADDED events.
         */
        private final HashSet<PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent>> extUpdatedEventQueues = 
            new HashSet<>();
        // Reflect current task.
        private PbOptional<Migration20220110ToDoTaskOptions> intCurrentMigration20220110Task = PbOptional.empty();
        // Reflect current task.
        private PbOptional<Migration20220201ToDoTaskOptions> intCurrentMigration20220201Task = PbOptional.empty();
        // Reflect current task.
        private PbOptional<Migration20220419ToDoTaskOptions> intCurrentMigration20220419Task = PbOptional.empty();
        // Reflect current task.
        private PbOptional<Migration20220629ToDoTaskOptions> intCurrentMigration20220629Task = PbOptional.empty();
        // Reflect current task.
        private PbOptional<Migration20220907ToDoTaskOptions> intCurrentMigration20220907Task = PbOptional.empty();
        // Reflect current task.
        private PbOptional<UserExperienceProgramAgreementToDoTaskOptions> intCurrentUserExperienceProgramAgreementTask = 
            PbOptional.empty();
        // Reflect current task.
        private PbOptional<PkiUpdateReadAgreementToDoTaskOptions> intCurrentPkiUpdateReadAgreementTask = PbOptional.empty();
        // Reflect current task.
        private PbOptional<ObjectInformationDbApplicationToDoTaskOptions> intCurrentObjectInformationDbApplicationTask =
            PbOptional.empty();
        /**
         * This builder holds the union of the present values of all sources and is kept in step
         * with the int fields by runImpl. Each block removes its source's previous value before
         * adding the new one.
         */
        private ToDoTaskOptionsSet.Builder extToDoTaskOptions = ToDoTaskOptionsSet.Builder.newInstance();
        /**
         * This signal carries plain update notifications. It is asserted once for each changed
         * source in a run and then replaced, so after a run this field holds a signal created
         * after the last assertion.
         */
        private Signal extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
        
        /**
         * The constructor is private: instances come only from newInstance, which hands the result
         * to the outer wrapper.
         */
        private Imp(Migration20220110ToDoTaskService migration20220110ToDoTaskService,
            Migration20220201ToDoTaskService migration20220201ToDoTaskService,
            Migration20220419ToDoTaskService migration20220419ToDoTaskService,
            Migration20220629ToDoTaskService migration20220629ToDoTaskService,
            Migration20220907ToDoTaskService migration20220907ToDoTaskService,
            UserExperienceProgramAgreementToDoTaskService userExperienceProgramAgreementToDoTaskService,
            PkiUpdateReadAgreementToDoTaskService pkiUpdateReadAgreementToDoTaskService,
            ObjectInformationDbApplicationToDoTaskService objectInformationDbApplicationToDoTaskService,
            TraceAnchorFactory anchorFactory)
        {
            // The superclass is set up first with the outer class and the anchor factory. The null
            // checks that follow all run before any retain, so a null service argument throws
            // without having retained any service.
            super(SORT, BackendToDoTaskService.class, anchorFactory);
            // Arguments are checked in parameter order, so when several are null the exception
            // names the earliest one in the list.
            PbArguments.checkNotNull(migration20220110ToDoTaskService,
                "migration20220110ToDoTaskService");
            PbArguments.checkNotNull(migration20220201ToDoTaskService,
                "migration20220201ToDoTaskService");
            PbArguments.checkNotNull(migration20220419ToDoTaskService,
                "migration20220419ToDoTaskService");
            PbArguments.checkNotNull(migration20220629ToDoTaskService,
                "migration20220629ToDoTaskService");
            PbArguments.checkNotNull(migration20220907ToDoTaskService,
                "migration20220907ToDoTaskService");
            PbArguments.checkNotNull(userExperienceProgramAgreementToDoTaskService,
                "userExperienceProgramAgreementToDoTaskService");
            PbArguments.checkNotNull(pkiUpdateReadAgreementToDoTaskService,
                "pkiUpdateReadAgreementToDoTaskService");
            PbArguments.checkNotNull(objectInformationDbApplicationToDoTaskService,
                "objectInformationDbApplicationToDoTaskService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Each service is retained for the lifetime of Imp. onReleaseImpl drops the same eight
            // references with References.cleanup, one for each retain here.
            this.fixMigration20220110ToDoTaskService = References.retain(migration20220110ToDoTaskService);
            this.fixMigration20220201ToDoTaskService = References.retain(migration20220201ToDoTaskService);
            this.fixMigration20220419ToDoTaskService = References.retain(migration20220419ToDoTaskService);
            this.fixMigration20220629ToDoTaskService = References.retain(migration20220629ToDoTaskService);
            this.fixMigration20220907ToDoTaskService = References.retain(migration20220907ToDoTaskService);
            this.fixUserExperienceProgramAgreementToDoTaskService = 
                References.retain(userExperienceProgramAgreementToDoTaskService);
            this.fixPkiUpdateReadAgreementToDoTaskService = References.retain(pkiUpdateReadAgreementToDoTaskService);
            this.fixObjectInformationDbApplicationToDoTaskService =
                References.retain(objectInformationDbApplicationToDoTaskService);
        }
        
        /** See {@link BackendToDoTaskService#getToDoTaskOptions()} */
        public ToDoTaskOptionsSet getToDoTaskOptions() {
            synchronized (isMonitor) {
                checkReleased();
                // build() is called on the live builder every time, so successive calls reflect
                // whatever changes runImpl made in between.
                return extToDoTaskOptions.build();
            }
        }
        
        /** See {@link BackendToDoTaskService#addToDoTaskOptionsUpdatedSignalable(Signalable)} */
        public void addToDoTaskOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // addSignalable is applied to whichever Signal object runImpl installed last.
                extToDoTaskOptionsUpdatedSignal.addSignalable(signalable);
            }
        }
        
        /** See {@link BackendToDoTaskService#removeToDoTaskOptionsUpdatedSignalable(Signalable)} */
        public void removeToDoTaskOptionsUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                // If the signalable is not on the current signal, because it was added before a
                // swap, this removal finds nothing to remove there.
                extToDoTaskOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }
        
        /** See {@link BackendToDoTaskService#addToDoTaskOptionsUpdatedQueue(ConcurrentQueue)} */
        public void addToDoTaskOptionsUpdatedQueue(PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent> queue) {
            synchronized (isMonitor) {
                checkReleased();
                // The queue is registered first, then receives one ADDED event per option now in
                // the builder, in the builder's iteration order.
                extUpdatedEventQueues.add(queue);
                // For example, with two options present the queue gets two ADDED events here. With
                // an empty builder it gets none but stays registered for later changes.
                for (ToDoTaskOptions option : extToDoTaskOptions)
                    queue.offer(
                        new BackendToDoTaskOptionsUpdatedEvent(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                            option));
            }
        }
        
        /** See {@link BackendToDoTaskService#removeToDoTaskOptionsUpdatedQueue(ConcurrentQueue)} */
        public void removeToDoTaskOptionsUpdatedQueue(PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent> queue) {
            synchronized (isMonitor) {
                checkReleased();
                // HashSet.remove on a queue that was never added leaves the set unchanged and
                // throws nothing.
                extUpdatedEventQueues.remove(queue);
            }
        }
        
        /**
         * This runs when Imp is released. It first takes the task's signalable off each of the
         * eight sources, so they stop rescheduling this task, and then drops the references
         * retained in the constructor.
         */
        @Override
        protected void onReleaseImpl() {
            // Remove task from signals.
            fixMigration20220110ToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixMigration20220201ToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixMigration20220419ToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixMigration20220629ToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixMigration20220907ToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixUserExperienceProgramAgreementToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixPkiUpdateReadAgreementToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Remove task from signals.
            fixObjectInformationDbApplicationToDoTaskService.removeValueUpdatedSignalable(isTask.asSignalable());
            // Cleanup comes after all the removals, because removing the signalable needs the
            // service and cleanup may drop the last reference to it.
            References.cleanup(fixMigration20220110ToDoTaskService);
            References.cleanup(fixMigration20220201ToDoTaskService);
            References.cleanup(fixMigration20220419ToDoTaskService);
            References.cleanup(fixMigration20220629ToDoTaskService);
            References.cleanup(fixMigration20220907ToDoTaskService);
            References.cleanup(fixUserExperienceProgramAgreementToDoTaskService);
            References.cleanup(fixPkiUpdateReadAgreementToDoTaskService);
            References.cleanup(fixObjectInformationDbApplicationToDoTaskService);
            // The superclass release runs last, after this class has let go of its sources.
            super.onReleaseImpl();
        }
        
        @Override
        protected void startImpl() {
            // Scheduling the task once triggers the first runImpl. Later runs come from the
            // sources' value-updated signals, on which runImpl registers the task's signalable.
            isTask.schedule();
        }
        
        /**
         * Handles the eight sources in a fixed order with the same steps for each: register for
         * updates, read the current optional value, and only when it differs from the stored one,
         * update the builder, the queues and the signal. Blocks do not depend on each other, so
         * one run can change any number of sources.
         */
        protected void runImpl() {
            // This trace line is written on every run, whether or not any source changed.
            isTrs.append(getClass(), "runImpl", "Checking...");
            // Task is added to the signals again, but this does not disturb.
            fixMigration20220110ToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // Registration comes before this read. A change that lands after the read still
            // asserts the source's signal and reschedules the task, whereas reading first could
            // miss such a change until some other source fires.
            final PbOptional<Migration20220110ToDoTaskOptions> newMigration20220110Task = 
                fixMigration20220110ToDoTaskService.getValue();
            // The comparison uses PbOptional equality. An unchanged value, or empty both times,
            // skips the whole block and leaves the builder, the queues and the signal untouched.
            if (!intCurrentMigration20220110Task.equals(newMigration20220110Task)) {
                // A present new value is traced with its stored form in a buffer, and an empty one
                // is traced as a removal. Tracing happens before the builder changes.
                if (newMigration20220110Task.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New migration 20220110 task.", newMigration20220110Task.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove migration 20220110 task.");
                }
                // Worked example: with stored X and new Y, X is removed and REMOVED X is offered,
                // then Y is added and ADDED Y is offered. With stored X and new empty, only the
                // REMOVED half runs; with stored empty and new X, only the ADDED half runs.
                if (intCurrentMigration20220110Task.isPresent()) {
                    // A false result means the old value was not found in the builder. That is
                    // only traced as notable, and the REMOVED event below is still offered.
                    if (!extToDoTaskOptions.remove(intCurrentMigration20220110Task.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove migration 20220110 task.");
                    // REMOVED is offered before ADDED, so a consumer that applies events in queue
                    // order ends with the same set as the builder.
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentMigration20220110Task.get());
                }
                // The stored value is replaced here so the next run compares against what has just
                // been published.
                intCurrentMigration20220110Task = newMigration20220110Task;
                if (intCurrentMigration20220110Task.isPresent()) {
                    extToDoTaskOptions.add(intCurrentMigration20220110Task.get());
                    // The event is offered only after the option is in the builder, so a consumer
                    // reacting to it and then calling getToDoTaskOptions finds the option there.
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentMigration20220110Task.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                // Signalables added after this line land on the new signal, which stays unasserted
                // until the next change. Those on the old signal were notified once and are not
                // carried over.
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixMigration20220201ToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // This repeats the first block's steps for the second migration source and its own
            // stored field. Its outcome does not depend on whether the first block found a change.
            final PbOptional<Migration20220201ToDoTaskOptions> newMigration20220201Task = 
                fixMigration20220201ToDoTaskService.getValue();
            // If the first block and this one both change in one run, two different Signal objects
            // are asserted, each reaching only the signalables that were on it.
            if (!intCurrentMigration20220201Task.equals(newMigration20220201Task)) {
                if (newMigration20220201Task.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New migration 20220201 task.", newMigration20220201Task.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove migration 20220201 task.");
                }
                if (intCurrentMigration20220201Task.isPresent()) {
                    if (!extToDoTaskOptions.remove(intCurrentMigration20220201Task.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove migration 20220201 task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentMigration20220201Task.get());
                }
                // Only this source's stored field changes here; the entries other blocks put in
                // the builder are left as they are.
                intCurrentMigration20220201Task = newMigration20220201Task;
                if (intCurrentMigration20220201Task.isPresent()) {
                    extToDoTaskOptions.add(intCurrentMigration20220201Task.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentMigration20220201Task.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixMigration20220419ToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The third migration source goes through the same register-then-read order, so a
            // change arriving mid-run schedules another run.
            final PbOptional<Migration20220419ToDoTaskOptions> newMigration20220419Task = 
                fixMigration20220419ToDoTaskService.getValue();
            // An equal value means nothing is traced for this source beyond the run's opening
            // line.
            if (!intCurrentMigration20220419Task.equals(newMigration20220419Task)) {
                if (newMigration20220419Task.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New migration 20220419 task.", newMigration20220419Task.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove migration 20220419 task.");
                }
                if (intCurrentMigration20220419Task.isPresent()) {
                    if (!extToDoTaskOptions.remove(intCurrentMigration20220419Task.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove migration 20220419 task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentMigration20220419Task.get());
                }
                intCurrentMigration20220419Task = newMigration20220419Task;
                if (intCurrentMigration20220419Task.isPresent()) {
                    extToDoTaskOptions.add(intCurrentMigration20220419Task.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentMigration20220419Task.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixMigration20220629ToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The fourth migration source follows the same steps as the earlier blocks.
            final PbOptional<Migration20220629ToDoTaskOptions> newMigration20220629Task = 
                fixMigration20220629ToDoTaskService.getValue();
            if (!intCurrentMigration20220629Task.equals(newMigration20220629Task)) {
                if (newMigration20220629Task.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New migration 20220629 task.", newMigration20220629Task.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove migration 20220629 task.");
                }
                // The old value is taken out of the builder before the new one goes in, so the
                // builder never holds both values of this source after the block ends.
                if (intCurrentMigration20220629Task.isPresent()) {
                    if (!extToDoTaskOptions.remove(intCurrentMigration20220629Task.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove migration 20220629 task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentMigration20220629Task.get());
                }
                intCurrentMigration20220629Task = newMigration20220629Task;
                if (intCurrentMigration20220629Task.isPresent()) {
                    extToDoTaskOptions.add(intCurrentMigration20220629Task.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentMigration20220629Task.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixMigration20220907ToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The fifth migration source is the last of the migration blocks.
            final PbOptional<Migration20220907ToDoTaskOptions> newMigration20220907Task = 
                fixMigration20220907ToDoTaskService.getValue();
            if (!intCurrentMigration20220907Task.equals(newMigration20220907Task)) {
                if (newMigration20220907Task.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New migration 20220907 task.", newMigration20220907Task.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove migration 20220907 task.");
                }
                // A REMOVED event is offered here even if the builder's remove returned false just
                // above.
                if (intCurrentMigration20220907Task.isPresent()) {
                    if (!extToDoTaskOptions.remove(intCurrentMigration20220907Task.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove migration 20220907 task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentMigration20220907Task.get());
                }
                intCurrentMigration20220907Task = newMigration20220907Task;
                if (intCurrentMigration20220907Task.isPresent()) {
                    extToDoTaskOptions.add(intCurrentMigration20220907Task.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentMigration20220907Task.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixUserExperienceProgramAgreementToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The user experience program agreement source is handled with the same steps and its
            // own stored field.
            final PbOptional<UserExperienceProgramAgreementToDoTaskOptions> 
                    newUserExperienceProgramAgreementTask = fixUserExperienceProgramAgreementToDoTaskService.getValue();
            // Equality here relies on the options type's own equality.
            if (!intCurrentUserExperienceProgramAgreementTask.equals(newUserExperienceProgramAgreementTask)) {
                if (newUserExperienceProgramAgreementTask.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl",
                        "New user experience program agreement task.", 
                        newUserExperienceProgramAgreementTask.get().store(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove user experience program agreement task.");
                }
                if (intCurrentUserExperienceProgramAgreementTask.isPresent()) {
                    // The builder holds options of every kind together, so remove looks for this
                    // exact value among all of them.
                    if (!extToDoTaskOptions.remove(intCurrentUserExperienceProgramAgreementTask.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove user experience program agreement task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED, 
                        intCurrentUserExperienceProgramAgreementTask.get());
                }
                intCurrentUserExperienceProgramAgreementTask = newUserExperienceProgramAgreementTask;
                if (intCurrentUserExperienceProgramAgreementTask.isPresent()) {
                    extToDoTaskOptions.add(intCurrentUserExperienceProgramAgreementTask.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED, 
                        intCurrentUserExperienceProgramAgreementTask.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixPkiUpdateReadAgreementToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The PKI update read agreement source is registered and read in the same order as the
            // other sources.
            final PbOptional<PkiUpdateReadAgreementToDoTaskOptions> newPkiUpdateReadAgreementTask = fixPkiUpdateReadAgreementToDoTaskService.getValue();
            if (!intCurrentPkiUpdateReadAgreementTask.equals(newPkiUpdateReadAgreementTask)) {
                if (newPkiUpdateReadAgreementTask.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl", "New PKI update read agreement task.", newPkiUpdateReadAgreementTask.get(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove PKI update read agreement task.");
                }
                if (intCurrentPkiUpdateReadAgreementTask.isPresent()) {
                    // The same remove-then-offer sequence applies; a failed remove is only traced.
                    if (!extToDoTaskOptions.remove(intCurrentPkiUpdateReadAgreementTask.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove PKI update read agreement task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED,
                        intCurrentPkiUpdateReadAgreementTask.get());
                }
                intCurrentPkiUpdateReadAgreementTask = newPkiUpdateReadAgreementTask;
                if (intCurrentPkiUpdateReadAgreementTask.isPresent()) {
                    extToDoTaskOptions.add(intCurrentPkiUpdateReadAgreementTask.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED,
                        intCurrentPkiUpdateReadAgreementTask.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
            // Task is added to the signals again, but this does not disturb.
            fixObjectInformationDbApplicationToDoTaskService.addValueUpdatedSignalable(isTask.asSignalable());
            // The object information database application source is the eighth and last; after its
            // block the run ends.
            final PbOptional<ObjectInformationDbApplicationToDoTaskOptions> newObjectInformationDbApplicationTask = fixObjectInformationDbApplicationToDoTaskService.getValue();
            if (!intCurrentObjectInformationDbApplicationTask.equals(newObjectInformationDbApplicationTask)) {
                if (newObjectInformationDbApplicationTask.isPresent()) {
                    isTrs.appendBuffer(getClass(), "runImpl", "New object information database application task.", newObjectInformationDbApplicationTask.get(), false);
                } else {
                    isTrs.append(getClass(), "runImpl", "Remove object information database application task.");
                }
                if (intCurrentObjectInformationDbApplicationTask.isPresent()) {
                    if (!extToDoTaskOptions.remove(intCurrentObjectInformationDbApplicationTask.get()))
                        isTrs.appendNotable(getClass(), "runImpl",
                            "Could not remove object information database application task.");
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.REMOVED,
                        intCurrentObjectInformationDbApplicationTask.get());
                }
                // Once this assignment and the add below complete, each stored field matches what
                // this run read from its source, or is unchanged when the source was equal.
                intCurrentObjectInformationDbApplicationTask = newObjectInformationDbApplicationTask;
                if (intCurrentObjectInformationDbApplicationTask.isPresent()) {
                    extToDoTaskOptions.add(intCurrentObjectInformationDbApplicationTask.get());
                    offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type.ADDED,
                        intCurrentObjectInformationDbApplicationTask.get());
                }
                // Assert the signal and replace it with a fresh one.
                extToDoTaskOptionsUpdatedSignal.setAsserted();
                // The final swap leaves a fresh signal in place for the next run.
                extToDoTaskOptionsUpdatedSignal = Signal.newInstance();
            }
        }
        
        /**
         * Builds one event and offers that same instance to every registered queue. Its fields are
         * final, so each consumer sees the same type and options.
         */
        private void offerUpdatedEventToQueues(BackendToDoTaskOptionsUpdatedEvent.Type type, 
            ToDoTaskOptions options)
        {
            // With no queues registered, no event object is created.
            if (extUpdatedEventQueues.isEmpty())
                return;
            BackendToDoTaskOptionsUpdatedEvent event = new BackendToDoTaskOptionsUpdatedEvent(type, options);
            // Queues are visited in hash-set order, so no queue is guaranteed to receive the event
            // before another.
            for (PbConcurrentQueue<BackendToDoTaskOptionsUpdatedEvent> queue : extUpdatedEventQueues)
                queue.offer(event);
        }
    }
    
    /**
     * Backend ToDo task options updated event.
     */
    public static final class BackendToDoTaskOptionsUpdatedEvent {
        
        /**
         * Backend ToDo task options updated event type.
         */
        public enum Type {
            /** The ToDo task options were added. */
            ADDED,
            /** The ToDo task options were removed. */
            REMOVED;
        }
        
        /**
         * Both fields are final and set once in the constructor.
         */
        private final Type fixType;
        private final ToDoTaskOptions fixOptions;
        
        /**
         * The constructor is private, so only BackendToDoTaskService creates events: the replay in
         * addToDoTaskOptionsUpdatedQueue and offerUpdatedEventToQueues.
         */
        private BackendToDoTaskOptionsUpdatedEvent(Type type, ToDoTaskOptions options) {
            // A null type or options throws here, before any queue receives the event.
            PbArguments.checkNotNull(type, "type");
            PbArguments.checkNotNull(options, "options");
            this.fixType = type;
            this.fixOptions = options;
        }
        
        /**
         * Returns the backend ToDo task options updated event type.
         * 
         * @return The backend ToDo task options updated event type.
         */
        public Type getType() { return fixType; }
        
        /**
         * Returns the ToDo task options.
         * 
         * @return The ToDo task options.
         */
        public ToDoTaskOptions getOptions() { return fixOptions; }
    }
}
