/*
 * Combines the startup and status state of four sub-services (diagnostics, users, basic config,
 * secure and general config) into one status. The public class is a thin facade that locks, checks
 * for release and forwards each call to a private Imp, which retains the four services. On start,
 * Imp hooks its task to each service's startup signal and schedules a run. Each run asserts the
 * combined startup signal once all four report completion, registers for their status updates
 * again and rebuilds the combined status, publishing it only when it differs. Release unhooks the
 * task and drops the retained services.
 */
package de.galberex.anfe.ms_teams_sba;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigService;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsService;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigService;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersService;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class MsTeamsSbaStatusService extends SyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, MsTeamsSbaStatusService.class);

    public static MsTeamsSbaStatusService newInstance(
        MsTeamsSbaDiagnosticsService diagnosticsService,
        MsTeamsSbaUsersService usersService,
        MsTeamsSbaBasicConfigService basicConfigService,
        MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
        TraceAnchorFactory anchorFactory)
    {
        // The finally block drops the reference this factory holds on imp on both success and
        // failure, so a throwing constructor does not leave imp retained by the factory.
        Imp imp = new Imp(diagnosticsService, usersService, basicConfigService, secureAndGeneralConfigService, anchorFactory);
        try {
            return new MsTeamsSbaStatusService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private MsTeamsSbaStatusService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Every public method locks isMonitor and calls checkReleased before forwarding, so calls
     * after release fail here instead of reaching Imp.
     */
    public boolean isStartupCompleted() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isStartupCompleted();
        }
    }

    public void addStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStartupCompletedSignalable(signalable);
        }
    }

    public void removeStartupCompletedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStartupCompletedSignalable(signalable);
        }
    }

    public MsTeamsSbaStatus getStatus() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getStatus();
        }
    }

    public void addStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addStatusUpdatedSignalable(signalable);
        }
    }

    public void removeStatusUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeStatusUpdatedSignalable(signalable);
        }
    }

    /**
     * The cast holds because the only constructor passes an Imp to the superclass.
     */
    private Imp imp() {
        return (Imp)imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * The fix-prefixed fields are assigned once in the constructor and hold retained
         * references until onReleaseImpl cleans them up.
         */
        private final MsTeamsSbaDiagnosticsService fixDiagnosticsService;
        private final MsTeamsSbaUsersService fixUsersService;
        private final MsTeamsSbaBasicConfigService fixBasicConfigService;
        private final MsTeamsSbaSecureAndGeneralConfigService fixSecureAndGeneralConfigService;
        /**
         * Asserted at most once, from runImpl, when all four services have completed startup; it
         * is never replaced, unlike the status signal.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();

        /**
         * Starts as the default instance, so getStatus never returns null, even before the first
         * run.
         */
        private MsTeamsSbaStatus extStatus = MsTeamsSbaStatus.getDefaultInstance();
        /**
         * Replaced with a fresh signal each time it is asserted, so a signalable added here hears
         * at most one update and must register again to hear the next.
         */
        private Signal extStatusUpdatedSignal = Signal.newInstance();

        private Imp(
            MsTeamsSbaDiagnosticsService diagnosticsService,
            MsTeamsSbaUsersService usersService,
            MsTeamsSbaBasicConfigService basicConfigService,
            MsTeamsSbaSecureAndGeneralConfigService secureAndGeneralConfigService,
            TraceAnchorFactory anchorFactory)
        {
            super(SORT, MsTeamsSbaStatusService.class, anchorFactory);
            // These checks run before any service is retained, so a null argument throws without
            // leaving earlier services retained.
            PbArguments.checkNotNull(diagnosticsService, "diagnosticsService");
            PbArguments.checkNotNull(usersService, "usersService");
            PbArguments.checkNotNull(basicConfigService, "basicConfigService");
            PbArguments.checkNotNull(secureAndGeneralConfigService, "secureAndGeneralConfigService");

            // Each service is retained and then given this task's parent anchor factory, which
            // ties its tracing under this service's trace anchor.
            fixDiagnosticsService = References.retain(diagnosticsService);
            fixDiagnosticsService.completeAnchor(isTrs.parentAnchorFactory());
            fixUsersService = References.retain(usersService);
            fixUsersService.completeAnchor(isTrs.parentAnchorFactory());
            fixBasicConfigService = References.retain(basicConfigService);
            fixBasicConfigService.completeAnchor(isTrs.parentAnchorFactory());
            fixSecureAndGeneralConfigService = References.retain(secureAndGeneralConfigService);
            fixSecureAndGeneralConfigService.completeAnchor(isTrs.parentAnchorFactory());
        }

        public final boolean isStartupCompleted() {
            synchronized (isMonitor) {
                checkReleased();
                return fixStartupCompletedSignal.isAsserted();
            }
        }

        public final void addStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixStartupCompletedSignal.addSignalable(signalable);
            }
        }

        public final void removeStartupCompletedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        public MsTeamsSbaStatus getStatus() {
            synchronized (isMonitor) {
                checkReleased();
                return extStatus;
            }
        }

        public void addStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStatusUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extStatusUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Registering for startup completion before scheduling means a service that finishes
            // later triggers a new run, while the scheduled run covers services that had already
            // finished.
            fixDiagnosticsService.addStartupCompletedSignalable(isTask.asSignalable());
            fixUsersService.addStartupCompletedSignalable(isTask.asSignalable());
            fixBasicConfigService.addStartupCompletedSignalable(isTask.asSignalable());
            fixSecureAndGeneralConfigService.addStartupCompletedSignalable(isTask.asSignalable());
            isTask.schedule();
        }

        protected void runImpl() {
            // Once asserted, the four startup checks are skipped on later runs.
            if (!fixStartupCompletedSignal.isAsserted()) {
                if (fixDiagnosticsService.isStartupCompleted() && fixUsersService.isStartupCompleted() &&
                    fixBasicConfigService.isStartupCompleted() && fixSecureAndGeneralConfigService.isStartupCompleted())
                {
                    fixStartupCompletedSignal.setAsserted();
                }
            }
            // The task registers for status updates again on every run; externalizeStatus below
            // replaces a signal after asserting it, so a registration on an earlier signal would
            // miss later updates.
            fixDiagnosticsService.addStatusUpdatedSignalable(isTask.asSignalable());
            fixUsersService.addStatusUpdatedSignalable(isTask.asSignalable());
            fixBasicConfigService.addStatusUpdatedSignalable(isTask.asSignalable());
            fixSecureAndGeneralConfigService.addStatusUpdatedSignalable(isTask.asSignalable());

            // A fresh status is built from all four services on every run, whichever one triggered
            // it; externalizeStatus decides whether anything changed.
            externalizeStatus(MsTeamsSbaStatus.Builder.newInstance()
                .setDiagnosticsServiceStatus(fixDiagnosticsService.getStatus())
                .setUsersServiceStatus(fixUsersService.getStatus())
                .setBasicConfigServiceStatus(fixBasicConfigService.getStatus())
                .setSecureAndGeneralConfigServiceStatus(fixSecureAndGeneralConfigService.getStatus()).build());
        }

        @Override
        protected void onReleaseImpl() {
            // Status and startup registrations are removed before the references are dropped, so
            // no service keeps signalling this task after release.
            fixDiagnosticsService.removeStatusUpdatedSignalable(isTask.asSignalable());
            fixUsersService.removeStatusUpdatedSignalable(isTask.asSignalable());
            fixBasicConfigService.removeStatusUpdatedSignalable(isTask.asSignalable());
            fixSecureAndGeneralConfigService.removeStatusUpdatedSignalable(isTask.asSignalable());

            fixDiagnosticsService.removeStartupCompletedSignalable(isTask.asSignalable());
            fixUsersService.removeStartupCompletedSignalable(isTask.asSignalable());
            fixBasicConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
            fixSecureAndGeneralConfigService.removeStartupCompletedSignalable(isTask.asSignalable());

            References.cleanup(fixDiagnosticsService);
            References.cleanup(fixUsersService);
            References.cleanup(fixBasicConfigService);
            References.cleanup(fixSecureAndGeneralConfigService);
            // The superclass release runs last, after this class has released everything it owns.
            super.onReleaseImpl();
        }

        private void externalizeStatus(MsTeamsSbaStatus status) {
            PbArguments.checkNotNull(status, "status");
            // An equal status is ignored: no listener is signalled and the trace property is not
            // rewritten. Repeated runs with unchanged sub-statuses therefore cost only the
            // comparison.
            if (!status.equals(extStatus)) {
                extStatus = status;
                // Assert, then replace: listeners registered before this change fire once, and any
                // registered after it attach to the new signal and wait for the next change.
                extStatusUpdatedSignal.setAsserted();
                extStatusUpdatedSignal = Signal.newInstance();

                // Records the new status as a trace property via store(false), so traces follow
                // each change of the combined status.
                isTrs.setProperty("status", extStatus.store(false));
            }
        }
    }
}
