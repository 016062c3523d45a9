package de.galberex.anfe.anynode_session;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_config.AnynodePartitioning;
import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynode_config.AnynodePartitioningSystemData;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.HttpServerTable;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.http.server.HttpServerOptions;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.resource_exploror.ResourceExplorerRoot;
import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.ConversionException;
import de.galberex.base.FutureResult;
import de.galberex.base.HaltException;
import de.galberex.base.Optional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnavailableException;
import de.galberex.base.UnexpectedException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.pb.PbIdentifier;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous task that applies a new configuration and keeps the last seen configuration and the
 * partitioning derived from it in step with what was saved.
 */
public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

    /**
     * Holds the state shared by the pending operations below; each operation refers back to it as
     * its closure.
     */
    private final static class Imp extends AsyncHaltTaskTemplate.Imp {

        private final CsConfigurationService fixCsConfigurationService;

        /**
         * Empty until a set-and-save has yielded a value. It is compared with each new result so
         * that the partitioning is only recomputed and externalized when the saved configuration
         * actually changed.
         */
        private Optional<CsConfigurationSystemData> intLastCsConfiguration = Optional.empty();

        /**
         * Deletes each top-level entry of the HTTP server resource directory that no configured
         * HTTP server uses as its root resource. The listing starts in the constructor; process()
         * is polled until the listing and every delete have ended.
         */
        private final static class CleanHttpServerResourcesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanHttpServerResourcesOperation.class);

            private final AnynodeConfigService.Imp fixClosure;

            private final HttpServerTable fixHttpServerTable;

            private final XzwoSystemSession fixSession;

            private final SimpleFutureResult<VoidType, UnexpectedException> fixResult = SimpleFutureResult.newInstance();

            private final FutureResult<Optional<ResDirectory>, UnexpectedException> intListDirectroyResult;

            private List<ResName> intHttpServerResources;

            private final List<FutureResult<Boolean, UnexpectedException>> intHttpServerResourcesOperations = new ArrayList<>();

            public CleanHttpServerResourcesOperation(
                final AnynodeConfigService.Imp pClosure,
                final HttpServerTable pHttpServerTable,
                final XzwoSystemSession pSession) {
                super(SORT);

                Arguments.checkNotNull(pClosure, "closure");
                Arguments.checkNotNull(pHttpServerTable, "httpServerTable");
                Arguments.checkNotNull(pSession, "session");

                this.fixClosure = pClosure;
                // The session is retained here and released in onRelease(), so the operation keeps
                // it alive while deletes are pending.
                fixSession = (XzwoSystemSession) References.retain(pSession);
                this.fixHttpServerTable = pHttpServerTable;
                this.fixClosure.isTrs.append(this.getClass(), "", "Cleaning HTTP server resources...");
                // The listing starts at once, and its end wakes the closure task so that process()
                // runs again.
                this.intListDirectroyResult = pSession.res().fileListDirectory(ResourceExplorerRoot.HTTP_SERVER.getPathPrefix());
                this.intListDirectroyResult.addEndSignalable(pClosure.isTask.asSignalable());
            }

            public FutureResult<VoidType, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    // Once the result is set, further polls do nothing, so a completed cleanup is
                    // never repeated.
                    if (fixResult.isEnd()) return true;
                    if (!intListDirectroyResult.isEnd()) return false;
                    // The candidate list is only built once. Later polls skip this block and only
                    // wait for the deletes already started.
                    if (intHttpServerResources == null) try {
                        Optional<ResDirectory> dir = intListDirectroyResult.get();
                        if (!dir.isPresent()) {
                            this.fixClosure.isTrs.append(this.getClass(), "", "HTTP server resources directory doesn't exist.");
                            fixResult.set(VoidType.getInstance());
                            return true;
                        } else {
                            List<ResName> candidates = new ArrayList<>();
                            for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : dir.get().getEntries().entrySet()) {
                                // Each candidate is named as the first component of the HTTP
                                // server prefix plus the entry name. For example, with prefix
                                // component "http" and entry "site1", the candidate is
                                // STORAGE/http/site1. A root resource must equal this
                                // two-component name exactly to be kept.
                                ResName candidate = ResName.newInstance(
                                    ResRoot.STORAGE,
                                    ResNameComponentList.of(ResourceExplorerRoot.HTTP_SERVER.getPathPrefix().getComponents().get(0), entry.getKey()));
                                candidates.add(candidate);
                            }
                            for (HttpServer httpServer : fixHttpServerTable) {
                                HttpServerOptions httpServerOptions = httpServer.getConfig();
                                // Servers without a root resource protect nothing, so every
                                // directory stays a candidate for them.
                                if (!httpServerOptions.getRootResource().isPresent()) continue;
                                ResName referencedResources = httpServerOptions.getRootResource().get();
                                // remove() takes out only the first equal element. The directory
                                // listing gives each name once, so one removal is enough.
                                if (candidates.contains(referencedResources)) candidates.remove(referencedResources);
                            }
                            intHttpServerResources = candidates;
                            for (ResName recFileStack : intHttpServerResources) {
                                // The second argument is passed as true for each unreferenced
                                // directory. Every delete wakes the task when it ends.
                                FutureResult<Boolean, UnexpectedException> intRemoveResult = fixSession.res().fileDeleteDirectory(recFileStack, true);
                                intRemoveResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
                                intHttpServerResourcesOperations.add(intRemoveResult);
                            }
                        }
                    } catch (UnexpectedException pEx) {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(this.getClass(), "", "Error listing HTTP server resources", pEx, false);
                        fixClosure.isTrs.delNotable();
                    }
                    // The delete results are only checked for completion. A delete that failed or
                    // returned false does not fail the cleanup.
                    for (FutureResult<Boolean, UnexpectedException> operation : intHttpServerResourcesOperations)
                        if (!operation.isEnd()) return false;
                    this.fixClosure.isTrs.append(this.getClass(), "", "Cleaning HTTP server resources done.");
                    fixResult.set(VoidType.getInstance());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                // The session retained in the constructor is released here. If the cleanup is
                // released before it ends, waiting callers get a HaltException.
                References.cleanup(fixSession);
                if (!fixResult.isEnd()) fixResult.setException(HaltException.newInstance());
            }
        }

        /**
         * Calls setAndSave on the configuration service and, once it ends, refreshes the closure's
         * last configuration and partitioning before giving a subclass-specific result. The call
         * starts in the constructor and wakes the closure task when it ends.
         */
        private abstract static class SetValueAndSaveOperation<RESULT>
            extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

            protected final AnynodeConfigService.Imp fixClosure;

            protected final SimpleFutureResult<RESULT, UnexpectedException> fixResult = SimpleFutureResult.newInstance();

            protected final FutureResult<CsConfigurationSystemData, UnexpectedException> fixInnerResult;

            protected SetValueAndSaveOperation(
                final AnynodeConfigService.Imp pClosure,
                final ExclusiveAccessToken pToken,
                final PbIdentifier pSystemIdentifier,
                final CsConfiguration pCsConfiguration,
                final boolean pPreserveCsSystemIdentifier,
                final String pCauseId) {
                super(SORT);

                Arguments.checkNotNull(pClosure, "closure");
                Arguments.checkNotNull(pToken, "token");
                Arguments.checkNotNull(pSystemIdentifier, "systemIdentifier");
                Arguments.checkNotNull(pCsConfiguration, "csConfiguration");
                Arguments.checkNotNull(pCauseId, "causeId");

                this.fixClosure = pClosure;
                this.fixClosure.isTrs.append(this.getClass(), "", "Setting and saving value...");

                this.fixInnerResult = this.fixClosure.fixCsConfigurationService
                    .value()
                    .setAndSave(pToken, pSystemIdentifier, pCsConfiguration, pPreserveCsSystemIdentifier, pCauseId);
                this.fixInnerResult.addEndSignalable(this.fixClosure.isTask.asSignalable());
            }

            public final FutureResult<RESULT, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();

                    if (this.fixResult.isEnd()) return true;
                    if (!this.fixInnerResult.isEnd()) return false;

                    Optional<CsConfigurationSystemData> newCsConfiguration;
                    try {
                        newCsConfiguration = Optional.of(fixInnerResult.get());
                    } catch (UnavailableException pEx) {
                        newCsConfiguration = Optional.empty();
                    } catch (UnexpectedException pEx) {
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.appendBuffer(this.getClass(), "process", "Setting and saving value failed.", pEx, false);
                        // Other failures end the operation at once. The last configuration and the
                        // partitioning are left unchanged.
                        this.fixResult.setException(pEx);
                        return true;
                    }

                    // Optional equality keeps a repeated save of the same configuration from
                    // externalizing the partitioning again.
                    if (!this.fixClosure.intLastCsConfiguration.equals(newCsConfiguration)) {
                        this.fixClosure.intLastCsConfiguration = newCsConfiguration;
                        Optional<AnynodePartitioningSystemData> newPartitioning = Optional.empty();
                        if (newCsConfiguration.isPresent()) {
                            try {
                                newPartitioning = Optional.of(
                                    AnynodePartitioningSystemData.newInstance(
                                        newCsConfiguration.get().getSystemIdentifier(),
                                        AnynodePartitioning.fromCsConfiguration(
                                            newCsConfiguration.get().getData(),
                                            () -> {
                                                // This supplier is called when the partitioning
                                                // needs a system identifier that the configuration
                                                // does not give; the exception it throws ends up in
                                                // the ConversionException handler.
                                                throw new AnynodePartitioningRequiresSystemIdentifierException();
                                            })));
                            } catch (final ConversionException pEx) {
                                // If conversion fails, the new configuration is still stored while
                                // an empty partitioning is externalized, so no partitioning built
                                // from an older configuration stays in effect.
                                this.fixClosure.isTrs.appendExceptionNotable(this.getClass(), "process", "The conversion of the CsConfiguration failed.", pEx);
                            }
                        }
                        this.fixClosure.externalizePartitioning(newPartitioning);
                    }

                    // The subclass reads its result from the closure state that was just updated.
                    // Empty means the operation fails with UnavailableException, even though the
                    // save itself ended.
                    Optional<RESULT> result = resultFromClosureImpl();
                    if (result.isPresent()) {
                        this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value successful.");
                        this.fixResult.set(result.get());
                    } else {
                        this.fixClosure.isTrs.setNotable();
                        this.fixClosure.isTrs.append(this.getClass(), "process", "Setting and saving value failed. New value unavailable.");
                        this.fixResult.setException(UnavailableException.newInstance());
                    }
                    return true;
                }
            }

            /**
             * Gives the value for this operation from the closure state, or empty if it is
             * unavailable.
             */
            protected abstract Optional<RESULT> resultFromClosureImpl();

            @Override
            protected final void onRelease() {
                // Removes the wake-up added in the constructor, so a released operation no longer
                // makes the closure task run.
                this.fixInnerResult.removeEndSignalable(this.fixClosure.isTask.asSignalable());

                if (!this.fixResult.isEnd()) this.fixResult.setException(HaltException.newInstance());
            }
        }

        /**
         * Runs the steps in a fixed order: optionally remove the trace directory, create the
         * record and trace directories, set and save, then optionally clean media source files and
         * HTTP server resources. Each step waits for the previous one to end, and the first
         * failure ends the whole sequence with that exception.
         */
        private abstract static class EnsurePreconditionsAndSetValueAndSaveOperation<RESULT, SET_VALUE_AND_SAVE_OPERATION extends SetValueAndSaveOperation<RESULT>>
            extends BaseReferenceCountedObject
            implements ReferenceCountedPendingOperation {

            public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SetValueAndSaveOperation.class);

            protected final AnynodeConfigService.Imp fixClosure;

            protected final XzwoSystemSession fixSession;

            protected final ExclusiveAccessToken fixToken;

            protected final PbIdentifier fixSystemIdentifier;

            protected final CsConfiguration fixCsConfiguration;

            private RESULT intSetValueAndSaveResult;

            private final SimpleFutureResult<RESULT, UnexpectedException> fixResult = SimpleFutureResult.newInstance();

            private final boolean cleanMediaSourcesFiles;

            private final boolean cleanHttpServerResources;

            private State intState;

            private RemoveTraceDirectoryOperation intRemoveTraceDirectoryOperation;

            private CreateResDirectoriesOperation intCreateResDirectoriesOperation;

            private SET_VALUE_AND_SAVE_OPERATION intSetValueAndSaveOperation;

            private CleanMediaSourcesFilesOperation intCleanMediaSourcesFilesOperation;

            private CleanHttpServerResourcesOperation intCleanHttpServerResourcesOperation;

            protected EnsurePreconditionsAndSetValueAndSaveOperation(
                final AnynodeConfigService.Imp pClosure,
                final XzwoSystemSession pSession,
                final ExclusiveAccessToken pToken,
                final PbIdentifier pSystemIdentifier,
                final CsConfiguration pCsConfiguration,
                final boolean pRemoveTraceDirectory,
                final boolean pCleanMediaSourcesFiles,
                final boolean pCleanHttpServerResources) {

                super(SORT);

                Arguments.checkNotNull(pClosure, "closure");
                Arguments.checkNotNull(pToken, "token");
                Arguments.checkNotNull(pSession, "session");
                Arguments.checkNotNull(pToken, "token");
                Arguments.checkNotNull(pSystemIdentifier, "systemIdentifier");
                Arguments.checkNotNull(pCsConfiguration, "csConfiguration");

                this.fixClosure = pClosure;
                this.fixSession = (XzwoSystemSession) References.retain(pSession);
                this.fixToken = pToken;
                this.fixSystemIdentifier = pSystemIdentifier;
                this.fixCsConfiguration = pCsConfiguration;

                // When trace removal is off, the first step is directory creation. Creation always
                // runs before the save, so the directories a new configuration names are there
                // when it is applied.
                if (pRemoveTraceDirectory) {
                    intState = State.REMOVE_TRACE_DIRECTORY;
                } else {
                    intState = State.CREATE_RES_DIRECTORIES;
                }
                this.cleanMediaSourcesFiles = pCleanMediaSourcesFiles;
                this.cleanHttpServerResources = pCleanHttpServerResources;

                // Scheduling the task starts the first poll. No step object exists before
                // process() runs.
                this.fixClosure.isTask.schedule();
            }

            public final FutureResult<RESULT, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return this.fixResult;
                }
            }

            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    State lastState;
                    // A step that changes the state runs the loop again; an unchanged state means the step is still pending.
                    do {
                        lastState = intState;
                        switch (intState) {
                            case REMOVE_TRACE_DIRECTORY:
                                if (intRemoveTraceDirectoryOperation == null)
                                    intRemoveTraceDirectoryOperation = new RemoveTraceDirectoryOperation(this.fixClosure, fixSession);
                                // A pending step leaves the state unchanged. This continue reaches
                                // the loop test, the loop ends, and process() returns false.
                                if (!intRemoveTraceDirectoryOperation.process()) continue;
                                try {
                                    intRemoveTraceDirectoryOperation.getResult().get();
                                } catch (UnexpectedException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                intState = State.CREATE_RES_DIRECTORIES;
                                continue;
                            case CREATE_RES_DIRECTORIES:
                                if (intCreateResDirectoriesOperation == null) {
                                    ResNameSet.Builder directories = ResNameSet.Builder.newInstance();
                                    for (RecFileStack recFileStack : fixCsConfiguration.getObjects().recFileStacks()) {
                                        Optional<ResName> directoryName = ((RecFileOptions) recFileStack.getConfig()).getDirectoryName();
                                        if (directoryName.isPresent()) directories.add(directoryName.get());
                                    }
                                    // The trace directory is always added next to the directories
                                    // of the record file stacks. A set that already holds it keeps
                                    // one entry.
                                    directories.add(ResNameUtils.getTraceDirectoryInstance());
                                    intCreateResDirectoriesOperation = new CreateResDirectoriesOperation(this.fixClosure, directories.build(), fixSession);
                                }
                                if (!intCreateResDirectoriesOperation.process()) continue;
                                try {
                                    intCreateResDirectoriesOperation.getResult().get();
                                } catch (UnexpectedException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                intState = State.SET_VALUE_AND_SAVE;
                                continue;
                            case SET_VALUE_AND_SAVE:
                                if (intSetValueAndSaveOperation == null) {
                                    // The subclass creates the save operation lazily, so the save
                                    // only starts after the directories are ready.
                                    intSetValueAndSaveOperation = newSetValueAndSaveOperation();
                                }
                                if (!intSetValueAndSaveOperation.process()) continue;
                                try {
                                    intSetValueAndSaveResult = intSetValueAndSaveOperation.getResult().get();
                                } catch (UnexpectedException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                }
                                // ENSURE: SetAndSave was successful
                                if (cleanMediaSourcesFiles) {
                                    intState = State.CLEAN_MEDIA_SOURCES_FILES;
                                    continue;
                                }
                                if (cleanHttpServerResources) {
                                    intState = State.CLEAN_HTTP_SERVER_RESOURCES;
                                    continue;
                                }
                                intState = State.END;
                                continue;
                            case CLEAN_MEDIA_SOURCES_FILES:
                                if (intCleanMediaSourcesFilesOperation == null) {
                                    // Cleanups need the saved value to be AnynodeConfigSystemData,
                                    // because they read its ConfigStatusConfiguration for the
                                    // providers and servers to keep.
                                    Asserts.assertTrue(intSetValueAndSaveResult instanceof AnynodeConfigSystemData, "intSetValueAndSaveResult instanceof AnynodeConfigSystemData");
                                    ConfigStatusConfiguration configuration = ((AnynodeConfigSystemData) intSetValueAndSaveResult).getData();
                                    intCleanMediaSourcesFilesOperation =
                                        new CleanMediaSourcesFilesOperation(this.fixClosure, configuration.getObjects().mediaSourcesFileBasedProviders(), fixSession);
                                }
                                if (!intCleanMediaSourcesFilesOperation.process()) continue;
                                try {
                                    intCleanMediaSourcesFilesOperation.getResult().get();
                                } catch (UnexpectedException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                } finally {
                                    // The step is released whether it succeeded or failed, since
                                    // it is not needed after its result has been read.
                                    References.cleanup(intCleanMediaSourcesFilesOperation);
                                }
                                // ENSURE: Media sources files cleanup was successful.
                                if (cleanHttpServerResources) {
                                    intState = State.CLEAN_HTTP_SERVER_RESOURCES;
                                    continue;
                                }
                                intState = State.END;
                                continue;
                            case CLEAN_HTTP_SERVER_RESOURCES:
                                if (intCleanHttpServerResourcesOperation == null) {
                                    Asserts.assertTrue(intSetValueAndSaveResult instanceof AnynodeConfigSystemData, "intSetValueAndSaveResult instanceof AnynodeConfigSystemData");
                                    ConfigStatusConfiguration configuration = ((AnynodeConfigSystemData) intSetValueAndSaveResult).getData();
                                    intCleanHttpServerResourcesOperation =
                                        new CleanHttpServerResourcesOperation(this.fixClosure, configuration.getObjects().httpServers(), fixSession);
                                }
                                if (!intCleanHttpServerResourcesOperation.process()) continue;
                                try {
                                    intCleanHttpServerResourcesOperation.getResult().get();
                                } catch (UnexpectedException pEx) {
                                    fixResult.setException(pEx);
                                    intState = State.END;
                                    continue;
                                } finally {
                                    References.cleanup(intCleanHttpServerResourcesOperation);
                                }
                                // ENSURE: HTTP server recources cleanup was successful.
                                break;
                            case END:
                                break;
                            default:
                                throw new UnimplementedEnumError(intState);
                        }

                        // The result is only set when a save value exists. On an earlier failure,
                        // the exception set in that step is the outcome.
                        if (intSetValueAndSaveResult != null) fixResult.set(intSetValueAndSaveResult);
                        return true;
                    } while (intState != lastState);
                    return false;
                }
            }

            protected abstract SET_VALUE_AND_SAVE_OPERATION newSetValueAndSaveOperation();

            @Override
            protected final void onRelease() {
                // If the sequence is released before it ends, waiting callers get a HaltException.
                References.cleanup(fixSession);
                References.cleanupNullable(intRemoveTraceDirectoryOperation);
                References.cleanupNullable(intCreateResDirectoriesOperation);
                References.cleanupNullable(intSetValueAndSaveOperation);

                if (!fixResult.isEnd()) fixResult.setException(HaltException.newInstance());
            }

            /**
             * The order of the constants matches the order in which process() moves through the
             * steps.
             */
            private enum State {
                REMOVE_TRACE_DIRECTORY,
                CREATE_RES_DIRECTORIES,
                SET_VALUE_AND_SAVE,
                CLEAN_MEDIA_SOURCES_FILES,
                CLEAN_HTTP_SERVER_RESOURCES,
                END;
            }

        }

    }

}
