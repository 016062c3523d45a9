package de.galberex.anfe.anynode_session;
import de.galberex.anfe.config.config_status.object.MediaSourcesFileBasedProviderTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedOptions;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.base.Arguments;
import de.galberex.base.FutureResult;
import de.galberex.base.HaltException;
import de.galberex.base.Optional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnexpectedException;
import de.galberex.base.VoidType;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResNameList;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnynodeConfigService extends AsyncHaltTaskTemplate {

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * This creates one resource directory along with all of its missing parents. It first
         * checks whether the directory exists, then creates the prefixes sequentially. The result
         * is empty on success or holds the failure.
         */
        private static final class CreateResDirectoryOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoryOperation.class);
            private final Imp                              fixClosure;
            private final ResName                          fixDirectory;
            private final XzwoSystemSession                fixSession;
            private final FutureResult<Boolean, UnexpectedException> fixFileExistsResult;
            private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult = SimpleFutureResult
                    .newInstance();
            private ResNameList.Builder intDirectoriesToCreate;
            private FutureResult<Boolean, UnexpectedException> intCreateDirectoryResult;

            public CreateResDirectoryOperation(
                    Imp closure,
                    ResName directory,
                    XzwoSystemSession session) {
                super(SORT);
                Arguments.checkNotNull(closure, "closure");
                Arguments.checkNotNull(directory, "directory");
                Arguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixDirectory = directory;
                // The session is retained here and released in onRelease.
                fixSession = References.retain(session);

                fixClosure.isTrs.appendFmt(getClass(), "", "Checking if directory " + '"' + "%s" + '"' + " exists...", fixDirectory);
                fixFileExistsResult = fixSession.res().fileExists(fixDirectory);
                // The owning task is signalled when the check ends, so process is called again to
                // advance this operation.
                fixFileExistsResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public FutureResult<Optional<Void>, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    // Once the result has ended, every later call reports the operation done
                    // without touching the futures again.
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // A null list means the existence check has not been evaluated yet. Once the
                    // list is set, later calls skip straight to the create loop.
                    if (intDirectoriesToCreate == null) {
                        if (!fixFileExistsResult.isEnd()) {
                            return false;
                        }
                        {
                            boolean fileExists;
                            try {
                                fileExists = fixFileExistsResult.get();
                            }
                            catch (UnexpectedException e) {
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Checking if directory " + '"' + "%s" + '"' + " exists failed.", e,
                                        false, fixDirectory);
                                fixResult.setException(e);
                                return true;
                            }
                            fixClosure.isTrs.appendFmt(getClass(), "process", "Checking if directory " + '"' + "%s" + '"' + " exists successful. Exists: %b",
                                    fixDirectory, fileExists);
                            // An existing directory completes the operation without any create
                            // request.
                            if (fileExists) {
                                fixResult.set(Optional.empty());
                                return true;
                            }
                        }
                        // Every parent path from the root down to the directory itself
                        intDirectoriesToCreate = ResNameList.Builder.newInstance(fixDirectory.getComponents().size());
                        {
                            // The components builder is built after each add, so every queued name
                            // holds exactly the components seen so far.
                            ResNameComponentList.Builder components = ResNameComponentList.Builder.newInstance(fixDirectory.getComponents().size());
                            for (ResNameComponent component : fixDirectory.getComponents()) {
                                components.add(component);
                                intDirectoriesToCreate.add(ResName.newInstance(fixDirectory.getRoot(), components.build()));
                            }
                        }
                    }
                    // Directories are created one at a time, in list order, so each parent exists
                    // before its child is requested. Only the head of the list is ever in flight.
                    while (!intDirectoriesToCreate.isEmpty()) {
                        // A null result means no create request is outstanding for the head entry.
                        // A non-null one means the last call returned early while that request was
                        // still pending.
                        if (intCreateDirectoryResult == null) {
                            ResName directoryToCreate = intDirectoriesToCreate.get(0);
                            // This logs the full target directory, not the prefix currently being
                            // created.
                            fixClosure.isTrs.appendFmt(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + "...", fixDirectory);
                            intCreateDirectoryResult = fixSession.res().fileCreateDirectory(directoryToCreate);
                            intCreateDirectoryResult.addEndSignalable(fixClosure.isTask.asSignalable());
                        }
                        if (!intCreateDirectoryResult.isEnd()) {
                            return false;
                        }
                        {
                            boolean successful;
                            try {
                                successful = intCreateDirectoryResult.get();
                            }
                            catch (UnexpectedException e) {
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmtBuffer(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + " failed.", e, false,
                                        fixDirectory);
                                fixResult.setException(e);
                                return true;
                            }
                            finally {
                                // This is cleared in finally so the next loop pass issues a fresh
                                // request for the next entry. On failure it also keeps onRelease
                                // from detaching a finished result.
                                intCreateDirectoryResult = null;
                            }
                            // A create call that returns false ends the whole operation with an
                            // exception. The remaining deeper directories are not attempted.
                            if (!successful) {
                                String errorMsg = "Creating directory " + '"' + "%s" + '"' + " failed. Successful: %b";
                                fixClosure.isTrs.setNotable();
                                fixClosure.isTrs.appendFmt(getClass(), "process", errorMsg, fixDirectory, successful);
                                fixResult.setException(UnexpectedException.newInstance(String.format(errorMsg, fixDirectory, successful)));
                                return true;
                            }
                        }
                        fixClosure.isTrs.appendFmt(getClass(), "process", "Creating directory " + '"' + "%s" + '"' + " successful.", fixDirectory);
                        // The entry is removed only after its creation succeeds. A later call
                        // therefore never re-creates a directory that has already been made.
                        intDirectoriesToCreate.remove(0);
                    }
                    fixResult.set(Optional.empty());
                    return true;
                }
            }

            /**
             * This detaches the task signal from any outstanding future. A result still unset at
             * release is failed with a HaltException, so waiters never hang.
             */
            @Override
            protected void onRelease() {
                References.cleanup(fixSession);
                fixFileExistsResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                if (intCreateDirectoryResult != null) {
                    intCreateDirectoryResult.removeEndSignalable(fixClosure.isTask.asSignalable());
                }
                if (!fixResult.isEnd()) {
                    fixResult.setException(HaltException.newInstance());
                }
            }
        }

        /**
         * This creates every directory in a set concurrently, one CreateResDirectoryOperation
         * each. It completes once all child operations have finished.
         */
        private static final class CreateResDirectoriesOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CreateResDirectoriesOperation.class);
            private final Imp                              fixClosure;
            private final ResNameSet                       fixDirectories;
            private final SimpleFutureResult<Optional<Void>, UnexpectedException> fixResult = SimpleFutureResult
                    .newInstance();
            private final ReferenceCountedPendingOperationList intCreateResDirectoryOperations = ReferenceCountedPendingOperationList
                    .newInstance();

            public CreateResDirectoriesOperation(
                    Imp closure,
                    ResNameSet directories,
                    XzwoSystemSession session) {
                super(SORT);
                Arguments.checkNotNull(closure, "closure");
                Arguments.checkNotNull(directories, "directories");

                fixClosure = closure;
                fixDirectories = directories;

                fixClosure.isTrs.append(getClass(), "", "Creating directories...");

                // An empty set starts no child operations and so yields no end signal. Scheduling
                // the task directly makes sure process runs and completes the result.
                if (!fixDirectories.isEmpty()) {
                    for (ResName directory : fixDirectories) {
                        CreateResDirectoryOperation operation = new CreateResDirectoryOperation(closure, directory, session);
                        try {
                            // The list takes its own reference. The local reference is dropped in
                            // finally, so the list is left as the only owner, even if add throws.
                            intCreateResDirectoryOperations.add(operation);
                        }
                        finally {
                            References.cleanup(operation);
                        }
                    }
                }
                else {
                    fixClosure.isTask.schedule();
                }
            }

            /**
             * @return future result
             */
            public FutureResult<Optional<Void>, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // Finished child operations are removed from the list by processing. An empty
                    // list therefore means all children are done. Child failures do not fail this
                    // result.
                    intCreateResDirectoryOperations.processAll();
                    if (!intCreateResDirectoryOperations.isEmpty()) {
                        return false;
                    }
                    fixClosure.isTrs.append(getClass(), "", "Creating directories done.");
                    fixResult.set(Optional.empty());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                References.cleanup(intCreateResDirectoryOperations);
                if (!fixResult.isEnd()) {
                    fixResult.setException(HaltException.newInstance());
                }
            }
        }

        /**
         * This deletes files in the media sources directory that no file-based provider
         * references. Listing and deletion errors are only traced, so the result is never
         * completed exceptionally except on release.
         */
        private static final class CleanMediaSourcesFilesOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanMediaSourcesFilesOperation.class);
            private final Imp                              fixClosure;
            private final XzwoSystemSession                fixSession;
            private final MediaSourcesFileBasedProviderTable fixMediaSourcesFileBasedProviders;
            private final SimpleFutureResult<VoidType, UnexpectedException> fixResult = SimpleFutureResult
                    .newInstance();
            private final FutureResult<Optional<ResDirectory>, UnexpectedException> intListDirectroyResult;
            private List<ResName> intMediaFiles;
            private final ReferenceCountedPendingOperationList intCleanMediaSourcesFileOperations = ReferenceCountedPendingOperationList
                    .newInstance();

            public CleanMediaSourcesFilesOperation(
                    Imp closure,
                    MediaSourcesFileBasedProviderTable mediaSourcesFileBasedProviderTable,
                    XzwoSystemSession session) {
                super(SORT);
                Arguments.checkNotNull(closure, "closure");
                Arguments.checkNotNull(mediaSourcesFileBasedProviderTable, "mediaSourcesFileBasedProviderTable");
                Arguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixSession = References.retain(session);

                fixMediaSourcesFileBasedProviders = mediaSourcesFileBasedProviderTable;

                fixClosure.isTrs.append(getClass(), "", "Cleaning media sources files...");

                intListDirectroyResult = session.res().fileListDirectory(ResNameUtils.getMediaSourcesDirectoryInstance());
                intListDirectroyResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public FutureResult<VoidType, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public final boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    // The listing must finish before anything else. Until then there are no delete
                    // operations to drive.
                    if (!intListDirectroyResult.isEnd()) {
                        return false;
                    }
                    // The listing is evaluated only once. Afterwards the same call path only
                    // drives the outstanding deletes.
                    if (intMediaFiles == null) {
                        try {
                            Optional<ResDirectory> directory = intListDirectroyResult.get();
                            // A missing directory means there is nothing to clean, which counts as
                            // success.
                            if (!directory.isPresent()) {
                                fixClosure.isTrs.append(getClass(), "", "Media sources directory doesn't exist.");
                                fixResult.set(VoidType.getInstance());
                                return true;
                            }
                            ArrayList<ResName> fileNames = new ArrayList<>();
                            for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directory.get().getEntries().entrySet()) {
                                // Each entry is turned into a storage name made of the media
                                // sources directory's first component plus the entry key. This
                                // assumes the directory sits one level below the root.
                                ResName fileName = ResName
                                        .newInstance(ResRoot.STORAGE,
                                                ResNameComponentList.of(
                                                        ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().get(0), entry
                                                                .getKey()));
                                fileNames.add(fileName);
                            }
                            // Files still referenced by a provider are kept
                            for (MediaSourcesFileBasedProvider mediaSourcesProvider : fixMediaSourcesFileBasedProviders) {
                                MediaSourcesFileBasedOptions mediaSourcesOptions = mediaSourcesProvider.getConfig();
                                if (!mediaSourcesOptions.getResName().isPresent()) continue;
                                ResName referencedMediaFile = mediaSourcesOptions.getResName().get();
                                if (fileNames.contains(referencedMediaFile)) {
                                    fileNames.remove(referencedMediaFile);
                                }
                            }
                            intMediaFiles = fileNames;

                            for (ResName fileName : intMediaFiles) {
                                CleanMediaSourcesFileOperation operation = new CleanMediaSourcesFileOperation(fixClosure, fileName, fixSession);
                                try {
                                    intCleanMediaSourcesFileOperations.add(operation);
                                }
                                finally {
                                    References.cleanup(operation);
                                }
                            }
                        }
                        catch (UnexpectedException e) {
                            fixClosure.isTrs.setNotable();
                            fixClosure.isTrs.appendBuffer(getClass(), "", "Error listing media sources files", e, false);
                            fixClosure.isTrs.delNotable();
                        }
                    }
                    // process may run again after a listing failure. Because the listing future is
                    // unchanged, it would be read and fail again.
                    intCleanMediaSourcesFileOperations.processAll();
                    if (!intCleanMediaSourcesFileOperations.isEmpty()) {
                        return false;
                    }
                    fixClosure.isTrs.append(getClass(), "", "Cleaning media sources files done.");
                    fixResult.set(VoidType.getInstance());
                    return true;
                }
            }

            @Override
            protected final void onRelease() {
                References.cleanup(fixSession);
                References.cleanup(intCleanMediaSourcesFileOperations);
                if (!fixResult.isEnd()) {
                    fixResult.setException(HaltException.newInstance());
                }
            }
        }


        /**
         * This deletes a single media source file. A false or failed delete is only traced, and
         * the operation still counts as done.
         */
        private static final class CleanMediaSourcesFileOperation
                extends BaseReferenceCountedObject
                implements ReferenceCountedPendingOperation {

            public static final ReferenceCountedObjectSort SORT =
                    ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CleanMediaSourcesFileOperation.class);
            private final Imp                              fixClosure;
            private final ResName                          fixFileName;
            private final XzwoSystemSession                fixSession;
            private final SimpleFutureResult<VoidType, UnexpectedException> fixResult = SimpleFutureResult
                    .newInstance();
            private final FutureResult<Boolean, UnexpectedException> deleteFileResult;

            public CleanMediaSourcesFileOperation(
                    Imp closure,
                    ResName fileName,
                    XzwoSystemSession session) {
                super(SORT);
                Arguments.checkNotNull(closure, "closure");
                Arguments.checkNotNull(fileName, "directory");
                Arguments.checkNotNull(session, "session");

                fixClosure = closure;
                fixFileName = fileName;
                fixSession = References.retain(session);

                fixClosure.isTrs.appendFmt(getClass(), "", "Deleting unused media source file: " + fileName.encode(), new Object[] {});

                // The delete is issued at construction. The owning task is signalled when it ends
                // so that process can pick up the outcome.
                deleteFileResult = session.res().fileDelete(fileName);
                deleteFileResult.addEndSignalable(fixClosure.isTask.asSignalable());
            }

            /**
             * @return future result
             */
            public FutureResult<VoidType, UnexpectedException> getResult() {
                synchronized (isMonitor) {
                    checkReleased();
                    return fixResult;
                }
            }

            /**
             * Processes this operation.
             *
             * @return operation done
             */
            @Override
            public boolean process() {
                synchronized (isMonitor) {
                    checkReleased();
                    if (fixResult.isEnd()) {
                        return true;
                    }
                    if (!deleteFileResult.isEnd()) {
                        return false;
                    }
                    try {
                        Boolean deleteResult = deleteFileResult.get();
                        // Auto-unboxing here assumes the delete result is never null.
                        if (deleteResult) {
                            fixClosure.isTrs.appendFmt(getClass(), "", "Deleted unused media source file: " + fixFileName.encode(), new Object[] {});
                        }
                        else {
                            fixClosure.isTrs.appendFmt(getClass(), "", "Couldn't delete unused media source file: " + fixFileName.encode(), new Object[] {});
                        }
                    }
                    catch (UnexpectedException e) {
                        fixClosure.isTrs.setNotable();
                        fixClosure.isTrs.appendBuffer(getClass(), "", "Error deleting media source file: " + fixFileName.encode(), e, false);
                        fixClosure.isTrs.delNotable();
                    }

                    // The result future is never set on this path. Completion is signalled only
                    // through the true return value.
                    return true;
                }
            }

            /**
             * Only the session reference is released here. The delete future's signal is not
             * detached, and the result is left unset.
             */
            @Override
            protected void onRelease() {
                References.cleanup(fixSession);
            }
        }
    }
}
