/*
 * Turns the working copy's network security profiles and digital identity and trust tables, plus
 * the object information database, into an optional to-do value naming affected objects. The
 * public class delegates each accessor to Imp under the shared monitor and checks first that it
 * has not been released. Imp's task runs once on start and again whenever either source signals an
 * update. Each run compares the inputs with those last seen and recomputes only when one differs.
 * Listeners are told through a signal that is asserted and then swapped for a new one whenever the
 * value changes.
 */
package de.galberex.anfe.object_information;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.DigitalIdentityAndTrustTable;
import de.galberex.anfe.config.config_status.object.NetworkSecurityProfileTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class ObjectInformationDbApplicationToDoTaskService extends SyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ObjectInformationDbApplicationToDoTaskService.class);

    private ObjectInformationDbApplicationToDoTaskService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Builds the Imp and wraps it. The finally block drops the reference taken by constructing
     * Imp, whether or not the wrapper constructor succeeds.
     */
    public static ObjectInformationDbApplicationToDoTaskService newInstance(
            AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
            ObjectInformationDbService objectInformationDbService,
            TraceAnchorFactory anchorFactory
    ) {
        Imp imp = new Imp(anynodeConfigWorkingCopyService, objectInformationDbService, anchorFactory);
        try {
            return new ObjectInformationDbApplicationToDoTaskService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Returns the last published value. It is empty before the first run that finds affected
     * objects, and whenever the computed map is empty.
     */
    public PbOptional<ObjectInformationDbApplicationToDoTaskOptions> getValue() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getValue();
        }
    }

    /**
     * The signalable joins only the signal current at this moment. That signal is replaced after
     * it fires, so it is told of one later change only.
     */
    public void addValueUpdatedSignalable(Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor) {
            checkReleased();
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

    /**
     * The cast holds because the only constructor takes an Imp and passes it to the superclass.
     */
    private Imp imp() {
        return (Imp)(Object)imp;
    }

    /**
     * Holds the two source services, the inputs last seen, and the published value with its
     * signal. getValue and the signalable methods touch the value and signal only while holding
     * isMonitor.
     */
    private static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        private final ObjectInformationDbService fixObjectInformationDbService;

        // memory used to detect change

        private NetworkSecurityProfileTable intLastNetworkSecurityProfiles = ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
        /**
         * Both tables start empty. An absent config on the first run therefore matches them and
         * does not on its own count as a change.
         */
        private DigitalIdentityAndTrustTable intLastDigitalIdentityAndTrusts = ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();
        private ObjectInformationDbWithLoadInformation intLastObjectInformationDb = null; // force initial update

        // result value

        private PbOptional<ObjectInformationDbApplicationToDoTaskOptions> extValue = PbOptional.empty();
        /**
         * Reassigned after every assertion, so each Signal instance is asserted at most once.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(
                AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                ObjectInformationDbService objectInformationDbService,
                TraceAnchorFactory anchorFactory
        ) {
            super(SORT, ObjectInformationDbApplicationToDoTaskService.class, anchorFactory);
            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            PbArguments.checkNotNull(objectInformationDbService, "objectInformationDbService");
            // Both services are retained for the life of Imp and released in onReleaseImpl.
            fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
            fixObjectInformationDbService = References.retain(objectInformationDbService);
        }

        public PbOptional<ObjectInformationDbApplicationToDoTaskOptions> getValue() {
            synchronized (isMonitor) {
                checkReleased();
                return extValue;
            }
        }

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
            // Only the first run is scheduled here; later runs come from the signalables
            // registered in runImpl.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            isTrs.append(getClass(), trsMethod, "Checking...");

            // set up alerts

            fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());
            // The task registers with both sources on every run, before reading them. An update
            // that lands after the read still schedules another run.
            fixObjectInformationDbService.addValueUpdatedSignalable(isTask.asSignalable());

            // read current state

            Pair<PbOptional<AnynodeConfigSystemData>, Revision> config = fixAnynodeConfigWorkingCopyService.getConfig();
            final NetworkSecurityProfileTable newNetworkSecurityProfiles;
            final DigitalIdentityAndTrustTable newDigitalIdentityAndTrusts;
            // An absent config falls back to the empty tables. Losing a config that had profiles
            // or identities is thus seen as a change and leads to a recomputation.
            if (config.getValue0().isPresent()) {
                newNetworkSecurityProfiles = config.getValue0().get().getData().getObjects().networkSecurityProfiles();
                newDigitalIdentityAndTrusts = config.getValue0().get().getData().getObjects().digitalIdentityAndTrusts();
            } else {
                newNetworkSecurityProfiles = ConfigStatusObjectTable.getEmptyInstance().networkSecurityProfiles();
                newDigitalIdentityAndTrusts = ConfigStatusObjectTable.getEmptyInstance().digitalIdentityAndTrusts();
            }
            final ObjectInformationDbWithLoadInformation newObjectInformationDb = fixObjectInformationDbService.getValue();

            // check changes

            boolean changes = false;

            // All three checks always run, so each unchanged input is traced, and changes ends up
            // true if any one differs.
            if (intLastNetworkSecurityProfiles.equals(newNetworkSecurityProfiles)) {
                isTrs.append(getClass(), trsMethod, "No changes in network security profiles.");
            } else {
                changes = true;
            }

            if (intLastDigitalIdentityAndTrusts.equals(newDigitalIdentityAndTrusts)) {
                isTrs.append(getClass(), trsMethod, "No changes in digital identity and trusts.");
            } else {
                changes = true;
            }

            // equals is called on the new value, so the null held before the first run compares
            // unequal instead of throwing. This assumes getValue returns a non-null value.
            if (newObjectInformationDb.equals(intLastObjectInformationDb)) {
                isTrs.append(getClass(), trsMethod, "No changes in object information database.");
            } else {
                changes = true;
            }

            // early return, if no changes

            if (!changes) {
                // Leaves the inputs last seen, the published value and the signal untouched.
                return;
            }

            // create new state

            intLastNetworkSecurityProfiles = newNetworkSecurityProfiles;
            intLastDigitalIdentityAndTrusts = newDigitalIdentityAndTrusts;
            // The inputs last seen are stored before the map is computed. The next run then
            // compares against them even when the result below turns out unchanged.
            intLastObjectInformationDb = newObjectInformationDb;

            CsObjectRecordNameToObjectInformationMap newMap = ObjectInformationDbApplicationToDoTaskServiceUtils.determineAffectedObjects(
                    intLastNetworkSecurityProfiles,
                    intLastDigitalIdentityAndTrusts,
                    intLastObjectInformationDb
            );

            final PbOptional<ObjectInformationDbApplicationToDoTaskOptions> newValue;
            // An empty map is published as an empty optional, not as options around an empty map.
            if (newMap.isEmpty()) {
                newValue = PbOptional.empty();
            } else {
                newValue = PbOptional.of(ObjectInformationDbApplicationToDoTaskOptions.newInstance(newMap));
            }

            // Inputs can differ while the affected map stays equal; for example, a profile changes
            // that touches no object in the database. In that case nothing is traced as updated
            // and no signal fires.
            if (!newValue.equals(extValue)) {
                isTrs.append(getClass(), trsMethod, "Value updated.");

                if (newValue.isPresent()) {
                    // The trace configuration mirrors the published value and is emptied when the
                    // value is empty.
                    isTrs.setConfiguration(newValue.get().store(PbStoreOptions.TRACING_INSTANCE));
                } else {
                    isTrs.setConfiguration(PbStore.getEmptyInstance());
                }

                // update value and set update signal

                extValue = newValue;

                // The old signal is asserted first, so its current listeners wake. New listeners
                // then register on the fresh instance.
                extValueUpdatedSignal.setAsserted();
                extValueUpdatedSignal = Signal.newInstance();
            } else {
                isTrs.append(getClass(), trsMethod, "No changes.");
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Unsubscribes the task from both sources before releasing them, then lets the
            // superclass finish the release.
            fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());
            fixObjectInformationDbService.removeValueUpdatedSignalable(isTask.asSignalable());
            References.cleanup(fixAnynodeConfigWorkingCopyService);
            References.cleanup(fixObjectInformationDbService);
            super.onReleaseImpl();
        }
    }
}
