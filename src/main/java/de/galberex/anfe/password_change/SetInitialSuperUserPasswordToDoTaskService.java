/*
 * Keeps a to-do entry for setting the initial super user password in step with the web server's
 * authentication and the super user's state. The public service guards each call with its monitor
 * and a release check, then forwards it to Imp, which owns the state. Imp learns of authentication
 * changes through an event queue and of super user option changes through the task's signalable;
 * either one wakes the task, and runImpl then decides whether the entry is needed and publishes or
 * withdraws the options. Observers learn of each change through a signal that is asserted and then
 * replaced.
 */
package de.galberex.anfe.password_change;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.SuperUser;
import de.galberex.anfe.web_application_server.WebApplicationServer;
import de.galberex.anfe.web_application_server.WebApplicationServerAuthenticationUpdatedEventQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class SetInitialSuperUserPasswordToDoTaskService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SetInitialSuperUserPasswordToDoTaskService.class);

    /**
     * Builds the Imp first and hands it to the superclass; the local reference is dropped in
     * finally, whether construction succeeds or throws.
     */
    public static SetInitialSuperUserPasswordToDoTaskService newInstance(final SuperUser superUser,
                                                                         final WebApplicationServer webServerService,
                                                                         final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(superUser, webServerService, anchorFactory);
        try {
            return new SetInitialSuperUserPasswordToDoTaskService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private SetInitialSuperUserPasswordToDoTaskService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Present while the entry is needed and empty otherwise; the value changes only inside
     * Imp.runImpl.
     */
    public PbOptional<SetInitialSuperUserPasswordToDoTaskOptions> getToDoTaskOptions() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getToDoTaskOptions();
        }
    }

    public void addToDoTaskOptionsUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addToDoTaskOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeToDoTaskOptionsUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeToDoTaskOptionsUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private final SuperUser fixSuperUser;
        private final WebApplicationServer fixWebServerService;

        // ext
        private PbOptional<SetInitialSuperUserPasswordToDoTaskOptions> extToDoTaskOptions = PbOptional.empty();
        /**
         * Asserted on each change of extToDoTaskOptions and then replaced by a fresh instance, so
         * additions and removals act on the signal for the next change.
         */
        private Signal extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

        // int
        private final WebApplicationServerAuthenticationUpdatedEventQueue intWebserverAuthenticationUpdatedEventQueue =
                WebApplicationServerAuthenticationUpdatedEventQueue.newInstance();

        private Imp(final SuperUser superUser,
                    final WebApplicationServer webServerService,
                    final TraceAnchorFactory anchorFactory) {
            super(SORT, SetInitialSuperUserPasswordToDoTaskService.class, anchorFactory);

            PbArguments.checkNotNull(superUser, "superUser");
            PbArguments.checkNotNull(webServerService, "webServerService");

            fixSuperUser = References.retain(superUser);
            fixWebServerService = References.retain(webServerService);

            // Registers the queue with the web server for the lifetime of Imp; onReleaseImpl
            // unregisters it, and the task itself is attached to the queue only at the end of each
            // runImpl.
            fixWebServerService.addAuthenticationUpdatedEventQueue(intWebserverAuthenticationUpdatedEventQueue);
        }

        public PbOptional<SetInitialSuperUserPasswordToDoTaskOptions> getToDoTaskOptions() {
            synchronized (isMonitor) {
                checkReleased();

                return extToDoTaskOptions;
            }
        }

        public void addToDoTaskOptionsUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extToDoTaskOptionsUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeToDoTaskOptionsUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extToDoTaskOptionsUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Undoes each registration made in the constructor and in runImpl before the
            // references retained there are cleaned up.
            fixSuperUser.removeOptionsUpdatedSignalable(isTask.asSignalable());
            intWebserverAuthenticationUpdatedEventQueue.removeCanPollAlertable(isTask.asAlertable());
            fixWebServerService.removeAuthenticationUpdatedEventQueue(intWebserverAuthenticationUpdatedEventQueue);

            References.cleanup(fixSuperUser);
            References.cleanup(fixWebServerService);
            References.cleanup(intWebserverAuthenticationUpdatedEventQueue);
        }

        @Override
        protected void startImpl() {
            // Only schedules the task; the first check happens in runImpl, so the options stay
            // empty until that run.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            isTrs.append(getClass(), "runImpl", "Checking...");

            boolean addTask = false;

            // Drops queued authentication events before the current state is read, because this
            // run already reflects them; events that arrive after this point stay in the queue.
            intWebserverAuthenticationUpdatedEventQueue.clear();

            if (fixWebServerService.getAuthentication().isEnabled()) {
                // The super user is watched only while authentication is enabled; a later change
                // of its options then wakes the task through its signalable.
                fixSuperUser.addOptionsUpdatedSignalable(isTask.asSignalable());

                // Example: with authentication enabled and a super user that is enabled but not
                // yet initialized, addTask is true; once the password is set, isInitialized
                // becomes true and the next run removes the entry. With authentication disabled,
                // addTask stays false.
                addTask = fixSuperUser.isEnabled() && !fixSuperUser.isInitialized();
            }

            if (addTask) {
                // A repeated run with the same outcome leaves both the options and the signal
                // untouched, so observers are not notified again.
                if (extToDoTaskOptions.isPresent()) {
                    isTrs.append(getClass(), "runImpl", "Task is already present.");
                } else {
                    extToDoTaskOptions = PbOptional.of(SetInitialSuperUserPasswordToDoTaskOptions.getInstance());

                    // Observers are notified before the signal is replaced; assigning the new
                    // signal afterwards keeps the asserted one out of later registrations.
                    extToDoTaskOptionsUpdatedSignal.setAsserted();
                    extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

                    isTrs.append(getClass(), "runImpl", "Task added.");
                }
            } else {
                if (extToDoTaskOptions.isPresent()) {
                    extToDoTaskOptions = PbOptional.empty();

                    extToDoTaskOptionsUpdatedSignal.setAsserted();
                    extToDoTaskOptionsUpdatedSignal = Signal.newInstance();

                    isTrs.append(getClass(), "runImpl", "Task removed.");
                } else {
                    isTrs.append(getClass(), "runImpl", "Task is not required.");
                }
            }

            // Re-arms the wakeup for authentication updates at the end of every run, after the
            // queue was cleared at its start.
            intWebserverAuthenticationUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
        }
    }
}
