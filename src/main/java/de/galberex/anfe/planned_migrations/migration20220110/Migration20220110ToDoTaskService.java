/*
 * Watches the config working copy and publishes which network peer whitelists are marked as
 * needing adjustment for the 20220110 migration. The public class is a locked, release-checked
 * wrapper that forwards every call to the private Imp, which holds all state. On each task run,
 * Imp reads the current whitelists and rebuilds the options value only when the whitelist table
 * differs from the last one seen. It then asserts and replaces a one-shot signal so that
 * registered signalables learn of a changed value.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.NetworkPeerWhitelistTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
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
 * Task for {@link Migration20220110ToDoTaskOptions}.
 */
public final class Migration20220110ToDoTaskService
        extends
            SyncHaltTaskTemplate
{
    // === public ===================================================================================

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            Migration20220110Service.class);

    // === constructor ==============================================================================

    /**
     * @param anynodeConfigWorkingCopyService {@link AnynodeConfigWorkingCopyService} from which to
     * get configurations.
     * @param anchorFactory Trace anchor factory.
     * @return New instance.
     */
    public static Migration20220110ToDoTaskService newInstance(
            final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
            final TraceAnchorFactory anchorFactory)
    {
        // Imp retains the working-copy service itself, so the caller keeps its own reference.
        Migration20220110ToDoTaskService.Imp imp =
                new Migration20220110ToDoTaskService.Imp(
                        anynodeConfigWorkingCopyService,
                        anchorFactory);
        // The finally releases this method's local reference to imp both when the wrapper is built
        // and when its constructor throws.
        try
        {
            return new Migration20220110ToDoTaskService(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    private Migration20220110ToDoTaskService(final Migration20220110ToDoTaskService.Imp imp)
    {
        super(SORT, imp);
    }

    // === public ===================================================================================

    /**
     * @return Latest {@link Migration20220110ToDoTaskOptions}.
     */
    public PbOptional<Migration20220110ToDoTaskOptions> getValue()
    {
        // Takes the wrapper lock and checks for release before delegating, as do the other two
        // public methods below.
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().getValue();
        }
    }

    public void addValueUpdatedSignalable(final Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addValueUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(final Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeValueUpdatedSignalable(signalable);
        }
    }

    // === private imp ==============================================================================

    private Migration20220110ToDoTaskService.Imp imp()
    {
        // Narrows the base class's imp field to this Imp type by casting through Object.
        return (Migration20220110ToDoTaskService.Imp) (Object) this.imp;
    }

    // === imp ======================================================================================

    private static final class Imp
            extends
                SyncHaltTaskTemplate.Imp
    {
        // === imp != SORT ==========================================================================

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Migration20220110ToDoTaskService.Imp.class);

        // === imp == construct =====================================================================

        /**
         * @param anynodeConfigWorkingCopyService {@link AnynodeConfigWorkingCopyService} from which
         * to get configurations.
         */
        private Imp(final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
                final TraceAnchorFactory anchorFactory)
        {
            super(SORT, Migration20220110ToDoTaskService.class, anchorFactory);
            PbArguments.checkNotNull(
                    anynodeConfigWorkingCopyService,
                    "anynodeConfigWorkingCopyService");
            this.fixAnynodeConfigWorkingCopyService =
                    References.retain(anynodeConfigWorkingCopyService);
        }

        // === imp != extValue ======================================================================

        /**
         * Latest {@link Migration20220110ToDoTaskOptions}.
         */
        public PbOptional<Migration20220110ToDoTaskOptions> getValue()
        {
            // Returns empty until a run has found at least one whitelist marked NEED_ADJUSTMENT.
            synchronized (isMonitor)
            {
                checkReleased();
                return extValue;
            }
        }

        public void addValueUpdatedSignalable(final Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                // The signal is replaced after each assertion in runImpl, so a signalable added
                // here fires at most once and must be added again to hear the next update.
                extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(final Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        // === imp != instance ======================================================================

        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        /**
         * Starts as the empty table's whitelists, so a first run with no config or no whitelists
         * counts as unchanged and returns early, leaving extValue empty.
         */
        private NetworkPeerWhitelistTable intLastNetworkPeerWhitelists =
                ConfigStatusObjectTable.getEmptyInstance().networkPeerWhitelists();
        private PbOptional<Migration20220110ToDoTaskOptions> extValue = PbOptional.empty();
        /**
         * One-shot: asserted and then swapped for a fresh instance on every value change.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        // === imp ~ SyncHaltTaskTemplate.Imp =======================================================

        /**
         * Schedules the first check.
         */
        @Override
        protected void startImpl()
        {
            // Only schedules the task; subscribing to config updates happens inside each run.
            this.isTask.schedule();
        }

        /**
         * Reads the whitelists, collects the names marked NEED_ADJUSTMENT, and stores them as the
         * new value when the result differs from the previous one.
         */
        protected void runImpl()
        {
            this.isTrs.append(getClass(), "run", "Checking...");

            // Registers the task for config updates on every run, before the config is read, so
            // each change of the working copy can schedule another run.
            this.fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(
                    this.isTask.asSignalable());

            Pair<PbOptional<AnynodeConfigSystemData>, Revision> config =
                    this.fixAnynodeConfigWorkingCopyService.getConfig();
            NetworkPeerWhitelistTable newNetworkPeerWhitelists;
            // An absent config is treated like a config with no whitelists.
            if (config.getValue0().isPresent())
            {
                newNetworkPeerWhitelists = config.getValue0()
                        .get()
                        .getData()
                        .getObjects()
                        .networkPeerWhitelists();
            }
            else
            {
                newNetworkPeerWhitelists = ConfigStatusObjectTable.getEmptyInstance()
                        .networkPeerWhitelists();
            }

            // Whitelists equal to the last ones seen cannot change the result, so the rest of the
            // run is skipped.
            if (this.intLastNetworkPeerWhitelists.equals(newNetworkPeerWhitelists))
            {
                return;
            }

            this.intLastNetworkPeerWhitelists = newNetworkPeerWhitelists;

            CsObjectRecordNameSet.Builder needAdjustmentBuilder =
                    CsObjectRecordNameSet.Builder.newInstance();
            for (NetworkPeerWhitelist filter : this.intLastNetworkPeerWhitelists)
            {
                // DONE and IGNORE add nothing. NEED_ADJUSTMENT adds the whitelist name. Any other
                // constant throws, so a new enum value cannot pass here silently.
                switch (filter.getAnynodefeMetaData().getMigration20220110Requirement())
                {
                    case DONE:
                    case IGNORE:
                    {
                        break;
                    }
                    case NEED_ADJUSTMENT:
                    {
                        needAdjustmentBuilder.add(filter.getName());
                        break;
                    }
                    default:
                    {
                        throw new UnimplementedEnumError(
                                filter.getAnynodefeMetaData().getMigration20220110Requirement());
                    }
                }
            }

            PbOptional<Migration20220110ToDoTaskOptions> newValue;
            // With no names collected, the value is empty rather than options holding an empty
            // set. For example, three whitelists all marked DONE give an empty value.
            if (needAdjustmentBuilder.isEmpty())
            {
                newValue = PbOptional.empty();
            }
            else
            {
                newValue = PbOptional.of(Migration20220110ToDoTaskOptions.newInstance(
                        needAdjustmentBuilder.build()));
            }

            // The same name set as before is logged as no change and leaves listeners unsignalled.
            if (!newValue.equals(this.extValue))
            {
                this.isTrs.append(getClass(), "run", "Value updated.");

                if (newValue.isPresent())
                {
                    // Puts the new options, or an empty store, into the trace stream's
                    // configuration so that traces show the current value.
                    this.isTrs.setConfiguration(newValue.get().store());
                }
                else
                {
                    this.isTrs.setConfiguration(PbStore.getEmptyInstance());
                }
                this.extValue = newValue;
                // Asserting first notifies the current listeners; the fresh signal then collects
                // the next round of registrations.
                this.extValueUpdatedSignal.setAsserted();
                this.extValueUpdatedSignal = Signal.newInstance();
            }
            else
            {
                this.isTrs.append(getClass(), "run", "No changes.");
            }
        }

        @Override
        protected void onReleaseImpl()
        {
            // Unsubscribes the task before releasing the service reference taken with
            // References.retain in the constructor, and only then runs the base release.
            this.fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(
                    this.isTask.asSignalable());
            References.cleanup(this.fixAnynodeConfigWorkingCopyService);
            super.onReleaseImpl();
        }
    }
}
