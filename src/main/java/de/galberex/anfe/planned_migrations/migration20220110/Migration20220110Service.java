/*
 * Runs one-off edits of network peer whitelists in the stored configuration as queued background
 * jobs on a halting task. startMigration wraps the two name sets in a Migration coroutine, queues
 * it and schedules the task, and returns a future that completes when that job ends. Each run of
 * the task drives the queued migrations through three steps: get exclusive access to the working
 * copy, read the config, then write a changed copy back. Halting aborts every migration that has
 * not yet reached the write step. It then raises the end signal that callers can poll with isEnd
 * or wait on with a signalable.
 */
package de.galberex.anfe.planned_migrations.migration20220110;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistAnynodefeMetaData;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.Overwrite;
import de.galberex.base.Pair;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Revision;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;

public final class Migration20220110Service extends AsyncHaltTaskTemplate
{
    /**
     * Sort handed to the task template when the public wrapper is built.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Migration20220110Service.class);

    public static Migration20220110Service newInstance(final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, final TraceAnchorFactory anchorFactory)
    {
        // The Imp owns the working copy service reference and all migration state, and the wrapper
        // only forwards calls to it.
        final Imp imp = new Imp(anynodeConfigWorkingCopyService, anchorFactory);
        try
        {
            return new Migration20220110Service(imp);
        }
        finally
        {
            // Runs after construction and also when the constructor throws, so the local reference
            // to imp is cleaned up on either path.
            References.cleanup(imp);
        }
    }

    private Migration20220110Service(final Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * Each public method takes the monitor and fails if the object is released before it forwards
     * to the Imp.
     */
    public PbFutureResult<PbVoid, PbException> startMigration(
            final CsObjectRecordNameSet objectsToUpdate, final CsObjectRecordNameSet objectsToIgnore)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().startMigration(objectsToUpdate, objectsToIgnore);
        }
    }

    public boolean isEnd()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isEnd();
        }
    }

    public void addEndSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    private Imp imp()
    {
        // Safe cast because the only constructor passes an Imp to the template.
        return (Imp) imp;
    }

    // =============================================================================================================================================================
    // Implementation class.
    // =============================================================================================================================================================

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        /**
         * Separate sort so the Imp is counted apart from its wrapper.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /** The token used for exclusive access to the working copy. */
        private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();

        /** The working copy service. */
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;

        // =============================================================================================================================================================
        // Internal members.
        // =============================================================================================================================================================

        private final PendingNoExceptCoroutineList intMigrationList;

        /**
         * Raised only after a halt has drained the migration list, so callers can tell that no
         * migration is still running.
         */
        private final Signal extEndSignal;

        // =============================================================================================================================================================
        // Methods.
        // =============================================================================================================================================================

        /**
         * Creates a new instance.
         * @param anynodeConfigWorkingCopyService the anynode config working copy service
         * @param anchorFactory                   the anchor factory
         */
        private Imp(final AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService, final TraceAnchorFactory anchorFactory)
        {
            super(SORT, Migration20220110Service.class, anchorFactory);

            PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
            // Retained here and cleaned up in onReleaseImpl.
            fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);

            intMigrationList = PendingNoExceptCoroutineList.newInstance();

            extEndSignal = Signal.newInstance();
        }

        public PbFutureResult<PbVoid, PbException> startMigration(
                final CsObjectRecordNameSet objectsToUpdate, final CsObjectRecordNameSet objectsToIgnore)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // The constructor rejects null sets, so a bad argument throws here before anything
                // is queued.
                final Migration migration = new Migration(objectsToUpdate, objectsToIgnore);
                intMigrationList.add(migration);

                // Scheduling triggers runImpl, which starts the new migration; the caller only
                // gets the future back.
                isTask.schedule();

                return migration.getMigrationResult();
            }
        }

        public boolean isEnd()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl()
        {
            // Runs the task once at start so migrations queued before start are picked up.
            isTask.schedule();
        }

        @Override
        protected void runImpl()
        {
            if (extHalt)
            {
                // Under halt, every migration ends in this single pass. One that has not got
                // access, or is still waiting for it, sees extHalt and fails with "Aborted.". One
                // whose access has just arrived goes on to try its write. So the list is empty
                // afterwards, and the assert can hold.
                intMigrationList.processAllAndAssertEmpty();

                // Raised before haltTask so that signalables see the end as soon as the last
                // migration has reported its result.
                extEndSignal.setAsserted();

                haltTask();

                return;
            }

            // Nothing queued means a wake-up with no work, for example a start with an empty list.
            if (intMigrationList.isEmpty())
            {
                return;
            }

            // Each migration runs until it finishes or has to wait for access. Those that wait
            // stay in the list and wake the task again through the signalable they register.
            intMigrationList.processAll();
        }

        @Override
        protected void onReleaseImpl()
        {
            // Drops the reference retained in the constructor before the template releases its own
            // state.
            References.cleanup(fixAnynodeConfigWorkingCopyService);

            super.onReleaseImpl();
        }

        // =============================================================================================================================================================
        // Internal classes.
        // =============================================================================================================================================================

        private final class Migration extends PbNoExceptCoroutine<PbVoid>
        {
            // =========================================================================================================================================================
            // Constants.
            // =========================================================================================================================================================

            /** Address ranges added to each migrated whitelist. */
            private final InFilterEntry NEW_ENTRY_1 = InFilterEntry.Builder.newInstance("52.112.0.0")
                    .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(14).build();

            private final InFilterEntry NEW_ENTRY_2 = InFilterEntry.Builder.newInstance("52.122.0.0")
                    .setFlags(InFilterEntryFlag.ADDRESS, InFilterEntryFlag.DNS_QUERY_ADDRESSES).setAddressMatchingBits(15).build();

            // =========================================================================================================================================================
            // Permanent members.
            // =========================================================================================================================================================

            /** The objects to do migration on. */
            private final CsObjectRecordNameSet fixObjectsToUpdate;

            /** The objects to ignore on migration. */
            private final CsObjectRecordNameSet fixObjectsToIgnore;

            // =========================================================================================================================================================
            // Internal members.
            // =========================================================================================================================================================

            /** The config pair. */
            private Pair<PbOptional<AnynodeConfigSystemData>, Revision> intConfigPair;

            /**
             * Pending request for exclusive access. Null means no request is in flight, and it is
             * reset to null as soon as the request has ended.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireAccessResult;

            // =========================================================================================================================================================
            // External members.
            // =========================================================================================================================================================

            private SimpleFutureResult<PbVoid, PbException> extMigrationResult;

            // =========================================================================================================================================================
            // Methods.
            // =========================================================================================================================================================

            /**
             * Creates a new instance.
             * @param objectsToUpdate the objects to update
             * @param objectsToIgnore the objects to ignore
             */
            public Migration(final CsObjectRecordNameSet objectsToUpdate, final CsObjectRecordNameSet objectsToIgnore)
            {
                // Created before the argument checks, so the field is set even on the path where a
                // check throws.
                extMigrationResult = SimpleFutureResult.newInstance();

                PbArguments.checkNotNull(objectsToUpdate, "objectsToUpdate");
                PbArguments.checkNotNull(objectsToIgnore, "objectsToIgnore");

                fixObjectsToUpdate = objectsToUpdate;
                fixObjectsToIgnore = objectsToIgnore;
            }

            public SimpleFutureResult<PbVoid, PbException> getMigrationResult()
            {
                return extMigrationResult;
            }

            @Override
            protected void processImpl()
            {
                // Only the lost-access case loops. It goes back to get access again and to read a
                // fresh config, and every other path returns.
                while (true)
                {

                    // Null means no config has been read under the current access, either because
                    // this is the first step or because access was lost.
                    if (intConfigPair == null)
                    {

                        if (intAcquireAccessResult == null)
                        {
                            // Checked before a request is made, so a halted service never asks for
                            // access again.
                            if (extHalt)
                            {
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            // A new request is made only when none is pending, so resuming the
                            // coroutine while waiting does not send a second request.
                            intAcquireAccessResult = fixAnynodeConfigWorkingCopyService.acquireExclusiveAccess(fixToken, true, ExclusiveAccessPriority.STANDARD);
                        }

                        if (!intAcquireAccessResult.isEnd())
                        {
                            if (extHalt)
                            {
                                extMigrationResult.setException(PbException.newInstance("Aborted."));
                                setResult(PbVoid.getInstance());
                                return;
                            }

                            // The coroutine stays in the list unfinished; when the request ends,
                            // the task runs again and processImpl picks up at the isEnd check
                            // above.
                            intAcquireAccessResult.addEndSignalable(isTask.asSignalable());

                            return;
                        }

                        try
                        {
                            // Called only to rethrow a failed request; the value it returns is not
                            // used.
                            intAcquireAccessResult.get();
                        }
                        catch (final PbException e)
                        {
                            isTrs.appendExceptionNotable(getClass(), "processImpl", "Could not migrate objects. Exclusive access could not be acquired.", e);
                            extMigrationResult.setException(e);
                            setResult(PbVoid.getInstance());
                            return;
                        }
                        finally
                        {
                            // Cleared on both outcomes, so a later pass through the loop after
                            // lost access sends a new request instead of reusing the one that has
                            // ended.
                            intAcquireAccessResult = null;
                        }

                        // Pairs the optional system data with its revision; the revision is handed
                        // back to setConfig in the write below.
                        intConfigPair = fixAnynodeConfigWorkingCopyService.getConfig();
                    }

                    if (!intConfigPair.getValue0().isPresent())
                    {
                        isTrs.appendNotable(getClass(), "processImpl", "Could not migrate objects. No configuration available.");
                        extMigrationResult.setException(PbException.newInstance("No configuration available."));
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Builders are made from the config just read, so a retry after lost access
                    // rebuilds every change from the new data.
                    final ConfigStatusConfiguration.Builder newConfigBuilder = intConfigPair.getValue0().get().getData().newBuilder();
                    final ConfigStatusObjectTable.Builder objectTableBuilder = newConfigBuilder.getObjects().newBuilder();

                    // Migrate objects to update.

                    for (final CsObjectRecordName objectName : fixObjectsToUpdate)
                    {
                        // Names not found in the whitelist table are logged and skipped; they do
                        // not fail the migration.
                        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = objectTableBuilder.networkPeerWhitelists().get(objectName);
                        if (!networkPeerWhitelist.isPresent())
                        {
                            isTrs.appendNotable(getClass(), "processImpl", "Could not find object " + objectName + " to update.");
                            continue;
                        }

                        final NetworkPeerWhitelistOptions.Builder configOptionsBuilder = networkPeerWhitelist.get().getConfig().newBuilder();
                        final InFilterEntryList.Builder entryListBuilder = configOptionsBuilder.getEntries().newBuilder();

                        // Deprecated entries are removed first and the new ones added only if
                        // absent, so a second run on the same whitelist leaves it unchanged.
                        entryListBuilder.removeAll(Migration20220110ConfigurationUpdaterFunction.DEPRECATED_ENTRIES);

                        if (!entryListBuilder.contains(NEW_ENTRY_1))
                        {
                            entryListBuilder.add(NEW_ENTRY_1);
                        }

                        if (!entryListBuilder.contains(NEW_ENTRY_2))
                        {
                            entryListBuilder.add(NEW_ENTRY_2);
                        }

                        configOptionsBuilder.setEntries(entryListBuilder.build());

                        // Set migration meta data.

                        final NetworkPeerWhitelistAnynodefeMetaData anynodefeMetaData = networkPeerWhitelist.get().getAnynodefeMetaData().newBuilder()
                                .setMigration20220110Requirement(Migration20220110Requirement.DONE).build();

                        // The whitelist is rebuilt with both the new entry list and metadata
                        // marked DONE, then replaces the old record in the table.
                        networkPeerWhitelist = PbOptional.of(networkPeerWhitelist.get().newBuilder().setConfig(configOptionsBuilder.build())
                                .setAnynodefeMetaData(anynodefeMetaData).build());

                        objectTableBuilder.networkPeerWhitelists().replace(networkPeerWhitelist.get());
                    }

                    // Migrate objects to ignore.

                    for (final CsObjectRecordName objectName : fixObjectsToIgnore)
                    {
                        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = objectTableBuilder.networkPeerWhitelists().get(objectName);
                        if (!networkPeerWhitelist.isPresent())
                        {
                            isTrs.appendNotable(getClass(), "processImpl", "Could not find object " + objectName + " to ignore.");
                            continue;
                        }

                        // Set migration meta data.

                        final NetworkPeerWhitelistAnynodefeMetaData anynodefeMetaData = networkPeerWhitelist.get().getAnynodefeMetaData().newBuilder()
                                .setMigration20220110Requirement(Migration20220110Requirement.IGNORE).build();

                        networkPeerWhitelist = PbOptional.of(networkPeerWhitelist.get().newBuilder().setAnynodefeMetaData(anynodefeMetaData).build());

                        objectTableBuilder.networkPeerWhitelists().replace(networkPeerWhitelist.get());
                    }

                    newConfigBuilder.setObjects(objectTableBuilder.build());

                    try
                    {
                        // The write passes the token, the system identifier and revision from the
                        // read, and Overwrite.nothing().
                        fixAnynodeConfigWorkingCopyService.setConfig(fixToken, PbOptional.of(intConfigPair.getValue0().get().getSystemIdentifier()), newConfigBuilder.build(),
                                Overwrite.nothing(), PbOptional.of(intConfigPair.getValue1()));
                    }
                    catch (final NoExclusiveAccessException e)
                    {
                        // The next loop pass sees a null config pair and so requests access and
                        // reads the config again.
                        isTrs.append(getClass(), "processImpl", "Lost exclusive access. Try again...");
                        intConfigPair = null;
                        continue;
                    }
                    catch (final PbException e)
                    {
                        isTrs.appendExceptionNotable(getClass(), "processImpl", "Could not migrate objects. Could not set config.", e);
                        extMigrationResult.setException(e);
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Success is reported only after setConfig returns without throwing.
                    extMigrationResult.set(PbVoid.getInstance());
                    setResult(PbVoid.getInstance());
                    return;
                }
            }
        }
    }
}
