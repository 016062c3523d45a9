/*
 * Turns product update events from a shared backend event queue into event log entries written
 * through the monitor backend. The task registers its alertable with the queue on start and again
 * after each drain. runImpl polls until the queue is empty, dispatches each event by its runtime
 * class to one process method and releases every polled event; events of other classes are
 * dropped. Each process method builds up to three string parameters and hands them to
 * writeEventLog, which traces them and sends one write request. Available-update entries also pass
 * a filter that remembers the last entry written.
 */
package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.community.CheckProductUpdatesResult;
import de.galberex.anfe.community.ProductUpdateRecordBundle;
import de.galberex.anfe.community.ProductUpdateRecordType;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.product_update.AvailableProductUpdatesEvent;
import de.galberex.anfe.product_update.ProductUpdateFailedEvent;
import de.galberex.anfe.product_update.ProductUpdateStartedEvent;
import de.galberex.anfe.product_update.ProductUpdateSuccessfulEvent;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.events.Event;
import de.galberex.base.events.EventQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * This task polls an event queue and delivers the events, for which an event log will be sent, to the
 * anynodemon module.
 */
public final class BackendEventsToEventLogForwarder extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, BackendEventsToEventLogForwarder.class);

    /**
     * Builds the Imp and wraps it in the public task; the finally block gives back this method's
     * reference to the Imp whether the wrapper constructor returns or throws.
     */
    public static BackendEventsToEventLogForwarder newInstance(
            final EventQueue eventQueue,
            final UserManagement userManagement,
            final MonitorBackend anynodemonBackend,
            final TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(eventQueue, userManagement, anynodemonBackend, anchorFactory);
        try {
            return new BackendEventsToEventLogForwarder(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE, BackendEventsToEventLogForwarder.Imp.class);

        private final EventQueue fixEventQueue;
        private final MonitorBackend fixAnynodemonBackend;
        private final UserManagement fixUserManagement;
        // For avoiding duplicate log entries.
        private String intAvailableProductUpdatesProductInstallerStr = "";
        /**
         * Together with the field above, these hold the three parameters of the last
         * product-update-available entry written; they change only when a new entry is logged.
         */
        private String intAvailableProductUpdatesVersionStr = "";
        private String intAvailableProductUpdatesTypeStr = "";

        /**
         * Checks the three collaborators for null and takes a reference on each, which
         * onReleaseImpl gives back; the trace anchor factory is only passed to the template.
         */
        private Imp(final EventQueue eventQueue, final UserManagement userManagement,
                final MonitorBackend anynodemonBackend, final TraceAnchorFactory anchorFactory) {
            super(SORT, BackendEventsToEventLogForwarder.class, anchorFactory);

            PbArguments.checkNotNull(eventQueue, "eventQueue");
            PbArguments.checkNotNull(userManagement, "userManagement");
            PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");
            fixEventQueue = References.retain(eventQueue);
            fixUserManagement = References.retain(userManagement);
            fixAnynodemonBackend = References.retain(anynodemonBackend);
        }

        @Override
        protected void startImpl() {
            // Registers the task's alertable with the queue before any polling happens.
            fixEventQueue.addCanPollAlertable(this.isTask.asAlertable());
        }

        @Override
        protected void runImpl() {
            // One event per iteration until poll returns an empty optional.
            for (;;) {
                PbOptional<Event> event = fixEventQueue.poll();
                try {
                    if (!event.isPresent()) {
                        break;
                    }
                    // Dispatch is by runtime class in this order; an event of any other class
                    // matches no branch and is only released.
                    if (event.get() instanceof AvailableProductUpdatesEvent) {
                        processAvailableProductUpdates((AvailableProductUpdatesEvent) event.get());
                    } else if (event.get() instanceof ProductUpdateStartedEvent) {
                        processProductUpdateStarted((ProductUpdateStartedEvent) event.get());
                    } else if (event.get() instanceof ProductUpdateSuccessfulEvent) {
                        processProductUpdateSuccessful((ProductUpdateSuccessfulEvent) event.get());
                    } else if (event.get() instanceof ProductUpdateFailedEvent) {
                        processProductUpdateFailed((ProductUpdateFailedEvent) event.get());
                    }

                } finally {
                    // Runs for every polled result, including the empty one that ends the loop and
                    // the case where a process method throws, so each event is cleaned up.
                    References.cleanup(event);
                }
            }

            // Registers the alertable again only once the queue is empty, as startImpl did before
            // the first run.
            fixEventQueue.addCanPollAlertable(this.isTask.asAlertable());
            // A pending halt is acted on only after the drain, so events already queued are still
            // logged before the task halts.
            if (this.extHalt) {
                haltTask();
            }
        }

        @Override
        protected void onReleasePreparationImpl() {
            // Unregisters from the queue while the queue reference is still held; onReleaseImpl
            // cleans that reference up afterwards.
            fixEventQueue.removeCanPollAlertable(this.isTask.asAlertable());
            super.onReleasePreparationImpl();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixEventQueue);
            References.cleanup(fixUserManagement);
            References.cleanup(fixAnynodemonBackend);

            super.onReleaseImpl();
        }

        /**
         * Writes one product-update-available entry for the first non-empty bundle, or nothing if
         * all bundles are empty or the entry would repeat the last one written.
         */
        private void processAvailableProductUpdates(final AvailableProductUpdatesEvent event) {
            final String trsMethod = "processAvailableProductUpdates";
            PbArguments.checkNotNull(event, "event");

            final CheckProductUpdatesResult productUpdates = event.getValue().getProductUpdates();

            // Pick the first non-empty bundle, checking intern, alpha, beta and release in this order:

            ProductUpdateRecordBundle bundle = null;
            String variant = null;

            if (!productUpdates.getInternBundle().getRecords().isEmpty()) {
                variant = "Intern";
                bundle = productUpdates.getInternBundle();
            } else if (!productUpdates.getAlphaBundle().getRecords().isEmpty()) {
                variant = "Alpha";
                bundle = productUpdates.getAlphaBundle();
            } else if (!productUpdates.getBetaBundle().getRecords().isEmpty()) {
                variant = "Beta";
                bundle = productUpdates.getBetaBundle();
            } else if (!productUpdates.getReleaseBundles().isEmpty()) {
                // Release bundles are checked in list order and the first with records wins; if
                // the list holds only empty bundles, bundle stays null and nothing is logged.
                for (ProductUpdateRecordBundle releaseBundle : productUpdates.getReleaseBundles()) {
                    if (!releaseBundle.getRecords().isEmpty()) {
                        variant = "Release";
                        bundle = releaseBundle;
                        break;
                    }
                }
            }

            if (bundle == null) {
                return;
            }

            PbAsserts.assertNotNull(variant, "variant");

            // Now write the log:

            final String productInstallerStr = "anynode";

            // E.g. intern and alpha empty, beta with records: variant is Beta and the string is
            // the bundle version followed by " (Beta)", so equal versions from different channels
            // stay distinct.
            final String versionStr = String.format("%s (%s)", bundle.getVersion(), variant);

            final ProductUpdateRecordType type = bundle.getType();
            final String typeStr;
            // The three known types get readable labels; any other type is logged by its toString.
            switch (type) {
                case SECURITY_UPDATE:
                    typeStr = "security update";
                    break;
                case NEW_FEATURE:
                    typeStr = "new feature";
                    break;
                case BUG_FIX:
                    typeStr = "bug fix";
                    break;
                default:
                    typeStr = type.toString();
                    break;
            }

            // Only the last written triple is remembered, so the same update reported twice in a
            // row logs once, while updates A, B, A log three entries; the installer string is
            // constant, so version and type decide.
            if (productInstallerStr.equals(intAvailableProductUpdatesProductInstallerStr)
                    && versionStr.equals(intAvailableProductUpdatesVersionStr)
                    && typeStr.equals(intAvailableProductUpdatesTypeStr)) {
                // No duplicate entries in logs.
                return;
            }

            // Stored before the write, so a repeat is suppressed even if this write throws.
            intAvailableProductUpdatesProductInstallerStr = productInstallerStr;
            intAvailableProductUpdatesVersionStr = versionStr;
            intAvailableProductUpdatesTypeStr = typeStr;

            writeEventLog(
                    trsMethod,
                    AnmMonitorEventlogEventIdentifier.PRODUCT_UPDATE_AVAILABLE,
                    intAvailableProductUpdatesProductInstallerStr,
                    intAvailableProductUpdatesVersionStr,
                    intAvailableProductUpdatesTypeStr);
        }

        /**
         * Logs the bundle version and the originator's user name with an empty third parameter;
         * events whose originator yields no user name are skipped.
         */
        private void processProductUpdateStarted(final ProductUpdateStartedEvent event) {
            final String trsMethod = "processProductUpdateStarted";
            PbArguments.checkNotNull(event, "event");

            final PbOptional<String> originatorUserName = EventLogUtils.buildOriginatorUserName(event.originator(),
                    fixUserManagement);
            if (!originatorUserName.isPresent()) {
                // No originator user name: nothing is logged.
                return;
            }

            final ProductUpdateRecordBundle bundle = event.getBundle();

            writeEventLog(
                    trsMethod,
                    AnmMonitorEventlogEventIdentifier.PRODUCT_UPDATE_STARTED,
                    bundle.getVersion().toString(),
                    originatorUserName.get(),
                    "");
        }

        /**
         * Same parameter layout as processProductUpdateStarted, with the success identifier.
         */
        private void processProductUpdateSuccessful(final ProductUpdateSuccessfulEvent event) {
            final String trsMethod = "processProductUpdateSuccessful";
            PbArguments.checkNotNull(event, "event");

            final PbOptional<String> originatorUserName = EventLogUtils.buildOriginatorUserName(event.originator(),
                    fixUserManagement);
            if (!originatorUserName.isPresent()) {
                // No originator user name: nothing is logged.
                return;
            }

            final ProductUpdateRecordBundle bundle = event.getBundle();

            writeEventLog(
                    trsMethod,
                    AnmMonitorEventlogEventIdentifier.PRODUCT_UPDATE_SUCCESS,
                    bundle.getVersion().toString(),
                    originatorUserName.get(),
                    "");
        }

        /**
         * Unlike the started and successful cases, the failure reason takes the second parameter
         * and the originator's user name moves to the third.
         */
        private void processProductUpdateFailed(final ProductUpdateFailedEvent event) {
            final String trsMethod = "processProductUpdateFailed";
            PbArguments.checkNotNull(event, "event");

            final PbOptional<String> originatorUserName = EventLogUtils.buildOriginatorUserName(event.originator(),
                    fixUserManagement);
            if (!originatorUserName.isPresent()) {
                // No originator user name: nothing is logged.
                return;
            }

            final ProductUpdateRecordBundle bundle = event.getBundle();

            writeEventLog(
                    trsMethod,
                    AnmMonitorEventlogEventIdentifier.PRODUCT_UPDATE_FAILED,
                    bundle.getVersion().toString(),
                    event.getReason(),
                    originatorUserName.get());
        }

        /**
         * Traces the entry first and then sends one write request with the identifier and the
         * three parameters, so the trace line exists even if the request fails.
         */
        private void writeEventLog(
                final String trsMethod,
                final AnmMonitorEventlogEventIdentifier identifier,
                final String param1,
                final String param2,
                final String param3) {
            isTrs.appendFmt(
                    this.getClass(), trsMethod,
                    "Event logged. Identifier: %s, Param1: %s, Param2: %s, Param3: %s",
                    new Object[] {identifier, param1, param2, param3});
            fixAnynodemonBackend.writeEventLog(
                    AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier)
                            .setEventParam1(param1)
                            .setEventParam2(param2)
                            .setEventParam3(param3)
                            .build());
        }
    }

    private BackendEventsToEventLogForwarder(final BackendEventsToEventLogForwarder.Imp imp) {
        super(SORT, imp);
    }
}
