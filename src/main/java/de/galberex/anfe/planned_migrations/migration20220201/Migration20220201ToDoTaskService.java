/*
 * Watches the plain SIP routes in the working copy of the configuration and publishes the names of
 * the routes whose migration 20220201 requirement is NEED_ADJUSTMENT. The public class forwards
 * each call to its private Imp under the shared monitor, after checking that it is not released.
 * Imp runs as a task: start schedules a first run, and each run subscribes the task to config
 * updates, rescans the routes if the table changed, and replaces the published value. Listeners
 * added through addValueUpdatedSignalable hear about one change only, because the signal is
 * swapped for a fresh one after it is asserted.
 */
package de.galberex.anfe.planned_migrations.migration20220201;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.SipRoutesPlainRouteTable;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;

/**
 * Service that observes the plain SIP routes of the configuration and provides the names of all routes that still need
 * an adjustment for migration 20220201.
 */
public final class Migration20220201ToDoTaskService extends SyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, Migration20220201ToDoTaskService.class);

    public static Migration20220201ToDoTaskService newInstance(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                                                               TraceAnchorFactory anchorFactory) {
        // Imp retains the configuration service, and the finally block releases this method's
        // reference to imp after it is handed to the service, also when construction throws.
        final Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
        try {
            return new Migration20220201ToDoTaskService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private Migration20220201ToDoTaskService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns an {@link Optional} that contains the migration tasks that still have to be done.
     */
    public PbOptional<Migration20220201ToDoTaskOptions> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * {@link Signalable} over the updates to {@link #getValue()}.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            // Listeners are attached only to the current signal, so after a value change they must
            // be added again to hear about the next one.
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    private static final class Imp extends SyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        /**
         * Holds the last route table seen by runImpl and starts as the empty table, so a run on an
         * absent or empty configuration finds no change and keeps the empty value.
         */
        private SipRoutesPlainRouteTable intLastSipRoutesPlainRoutes = ConfigStatusObjectTable.getEmptyInstance().sipRoutesPlainRoutes();

        /**
         * The published result is empty when no route needs adjustment, and otherwise holds the
         * set of route names.
         */
        private PbOptional<Migration20220201ToDoTaskOptions> extValue = PbOptional.empty();
        /**
         * Replaced by a fresh signal after every assertion, so each instance fires at most once.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                    TraceAnchorFactory anchorFactory) {
            super(SORT, Migration20220201ToDoTaskService.class, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");

            // Retained here and released in onReleaseImpl, after the task has unsubscribed from
            // config updates.
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
        }

        /**
         * Getter for external value.
         */
        public PbOptional<Migration20220201ToDoTaskOptions> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

        /**
         * Adds the passed {@link Signalable} to {@link #extValueUpdatedSignal}. It will be asserted on
         * {@link #extValue} change.
         *
         * @param signalable {@link Signalable} to add. Must not be {@code null}.
         */
        public void addValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor) {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            // Only schedules the first run; later runs come from the config update registration
            // made in runImpl.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            isTrs.append(this.getClass(), "run", "Checking...");

            // The registration is repeated on each run and made before the config is read, so an
            // update that arrives during this run schedules another one.
            fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

            final Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = fixAnynodeConfigWorkingCopyService.getConfig();
            final SipRoutesPlainRouteTable sipRoutesPlainRoutes;

            // A missing configuration is treated like one without plain SIP routes.
            if (config.getValue0().isPresent()) {
                sipRoutesPlainRoutes = config.getValue0().get().getData().getObjects().sipRoutesPlainRoutes();
            } else {
                sipRoutesPlainRoutes = ConfigStatusObjectTable.getEmptyInstance().sipRoutesPlainRoutes();
            }

            // Skips the scan and the publish step when the route table equals the last one seen.
            if (intLastSipRoutesPlainRoutes.equals(sipRoutesPlainRoutes)) {
                return;
            }

            intLastSipRoutesPlainRoutes = sipRoutesPlainRoutes;

            final CsObjectRecordNameSet.Builder needAdjustmentBuilder = CsObjectRecordNameSet.Builder.newInstance();

            // With route A needing adjustment, B done and C ignored, the builder ends up holding
            // only A and the value becomes present with {A}; if every route is DONE or IGNORE, the
            // value is empty.
            for (SipRoutesPlainRoute route : intLastSipRoutesPlainRoutes) {
                switch (route.getAnynodefeMetaData().getMigration20220201Requirement()) {
                    case NEED_ADJUSTMENT:
                        needAdjustmentBuilder.add(route.getName());
                        break;

                    case IGNORE:
                    case DONE:
                        break;

                    default:
                        // Any other requirement value fails the run with an error instead of being
                        // skipped.
                        throw new UnimplementedEnumError(route.getAnynodefeMetaData().getMigration20220201Requirement());
                }
            }

            final PbOptional<Migration20220201ToDoTaskOptions> newValue;
            if (needAdjustmentBuilder.isEmpty()) {
                newValue = PbOptional.empty();
            } else {
                newValue = PbOptional.of(Migration20220201ToDoTaskOptions.newInstance(needAdjustmentBuilder.build()));
            }

            // The trace configuration and the listeners are only touched when the computed value
            // differs from the published one.
            if (!newValue.equals(extValue)) {
                isTrs.append(this.getClass(), "run", "Value updated.");
                if (newValue.isPresent()) {
                    isTrs.setConfiguration(newValue.get().store());
                } else {
                    isTrs.setConfiguration(PbStore.getEmptyInstance());
                }

                extValue = newValue;
                // Asserts the current signal for its listeners, then swaps in a fresh one, so
                // later changes need new registrations.
                extValueUpdatedSignal.setAsserted();
                extValueUpdatedSignal = Signal.newInstance();
            } else {
                isTrs.append(this.getClass(), "run", "No changes.");
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Unsubscribes the task before dropping the service reference, so a config update no
            // longer schedules this released task.
            fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());

            References.cleanup(fixAnynodeConfigWorkingCopyService);

            super.onReleaseImpl();
        }
    }
}
