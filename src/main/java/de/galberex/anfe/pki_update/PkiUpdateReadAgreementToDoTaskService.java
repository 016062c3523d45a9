/*
 * Decides whether a to-do task asking for the PKI update agreement should exist, and publishes
 * that decision as an optional options value. A public wrapper forwards each call under its
 * monitor to an inner implementation, which runs as a scheduled halting task. Each run reads the
 * agreement and, only if none is recorded, the system configuration. It subscribes the task to
 * updates from whichever it read, so a later change reschedules the check. When the computed value
 * differs from the previous one, signalables on the current signal are asserted.
 */
package de.galberex.anfe.pki_update;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class PkiUpdateReadAgreementToDoTaskService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, PkiUpdateReadAgreementToDoTaskService.class);

    public static PkiUpdateReadAgreementToDoTaskService newInstance(
            AnynodeConfigService anynodeConfigService,
            PkiUpdateService pkiUpdateService,
            TraceAnchorFactory anchorFactory) {

        // The factory's own reference to imp is dropped in the finally on every path, including
        // when the wrapper constructor throws.
        PkiUpdateReadAgreementToDoTaskService.Imp imp = new PkiUpdateReadAgreementToDoTaskService.Imp(
                anynodeConfigService,
                pkiUpdateService,
                anchorFactory);

        try {
            return new PkiUpdateReadAgreementToDoTaskService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private PkiUpdateReadAgreementToDoTaskService(PkiUpdateReadAgreementToDoTaskService.Imp imp) {
        super(SORT, imp);
    }

    public PbOptional<PkiUpdateReadAgreementToDoTaskOptions> getValue() {
        // The wrapper's monitor is held while imp takes its own, so these calls nest in that
        // order.
        synchronized (this.isMonitor) {
            this.checkReleased();

            return this.imp().getValue();
        }
    }

    public void addValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (this.isMonitor) {
            this.checkReleased();

            this.imp().removeValueUpdatedSignalable(signalable);
        }
    }

    private PkiUpdateReadAgreementToDoTaskService.Imp imp() {
        return (PkiUpdateReadAgreementToDoTaskService.Imp) this.imp;
    }

    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnfeModule.INSTANCE,
                PkiUpdateReadAgreementToDoTaskService.Imp.class);

        /**
         * Both services are retained in the constructor and cleaned up in onReleaseImpl, after the
         * task's signalable has been removed from them.
         */
        private final AnynodeConfigService fixAnynodeConfigService;
        private final PkiUpdateService fixPkiUpdateService;

        /**
         * Stays empty until a run finds the task required; it is written only in runImpl.
         */
        private PbOptional<PkiUpdateReadAgreementToDoTaskOptions> extValue = PbOptional.empty();
        /**
         * Each signal is used once: on a change it is asserted and then replaced by a fresh
         * signal. Signalables added before the change are therefore not on the new one.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(
                AnynodeConfigService anynodeConfigService,
                PkiUpdateService pkiUpdateService,
                TraceAnchorFactory anchorFactory) {

            super(SORT, PkiUpdateReadAgreementToDoTaskService.class, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(pkiUpdateService, "pkiUpdateService");

            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixPkiUpdateService = References.retain(pkiUpdateService);
        }

        public PbOptional<PkiUpdateReadAgreementToDoTaskOptions> getValue() {
            synchronized (this.isMonitor) {
                this.checkReleased();

                return this.extValue;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (this.isMonitor) {
                this.checkReleased();

                this.extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (this.isMonitor) {
                this.checkReleased();

                this.extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Subscriptions are removed before the references are cleaned up, so the services are
            // still held while the task's signalable is detached; the parent cleanup runs last.
            this.fixPkiUpdateService.removeOptionsUpdatedSignalable(this.isTask.asSignalable());

            this.fixAnynodeConfigService.config().removeUpdatedSignalable(this.isTask.asSignalable());
            References.cleanup(this.fixAnynodeConfigService);

            References.cleanup(this.fixPkiUpdateService);

            super.onReleaseImpl();
        }

        @Override
        protected void startImpl() {
            // Schedules the first run; later runs come from the subscribed update signals.
            this.isTask.schedule();
        }

        protected void runImpl() {
            this.isTrs.append(this.getClass(), "run", "Checking...");

            // Subscribed on every run, so a change in the PKI update options triggers another
            // check.
            this.fixPkiUpdateService.addOptionsUpdatedSignalable(this.isTask.asSignalable());

            PbOptional<PkiUpdateReadAgreementToDoTaskOptions> newValue;

            PbOptional<PkiUpdateReadAgreement> agreement = this.fixPkiUpdateService.getAgreement();

            // A recorded agreement of either kind, READ or NOT_NECESSARY, ends the check without
            // looking at the configuration.
            if (agreement.isPresent()) {
                this.isTrs.append(this.getClass(), "run", "Agreement available. No Task required.");
                newValue = PbOptional.empty();
            } else {
                // The configuration subscription is only added on this branch, so configuration
                // changes trigger rechecks while no agreement exists.
                this.fixAnynodeConfigService.config().addUpdatedSignalable(this.isTask.asSignalable());

                PbOptional<AnynodeConfigSystemData> config = this.fixAnynodeConfigService.config().get();

                // A missing configuration counts as having no profiles. For example, a
                // configuration with two network security profiles and no agreement yields the
                // task.
                if (config.isPresent() && !config.get().getData().getObjects().networkSecurityProfiles().isEmpty()) {
                    this.isTrs.append(this.getClass(), "run", "Task required.");
                    newValue = PbOptional.of(PkiUpdateReadAgreementToDoTaskOptions.getInstance());
                } else {
                    this.isTrs.append(this.getClass(), "run", "No network security profiles available. No Task required.");
                    newValue = PbOptional.empty();
                }
            }

            // Because the options compare by identity and come from one instance, this differs
            // only when switching between empty and present. For example, empty before and present
            // now stores the value and asserts the signal.
            if (!newValue.equals(this.extValue)) {
                this.isTrs.append(this.getClass(), "run", "Value updated.");

                this.extValue = newValue;
                this.extValueUpdatedSignal.setAsserted();
                this.extValueUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
