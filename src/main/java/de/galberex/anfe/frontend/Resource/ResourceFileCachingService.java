/*
 * Keeps a table of resource files cached under a cache directory in the storage root, and copies
 * their contents on request to a path on a backend's anynode or to a local file. Public calls lock
 * the outer monitor, check the object is not released and forward to the inner implementation.
 * That implementation records the request in the shared options table and in per-path result maps,
 * then schedules its task. Each task run advances a state machine: a startup state prepares the
 * cache directory, an inactive state scans the table for pending work, and worker states copy
 * buffers or delete files. A worker completes the caller's future and returns the machine to the
 * inactive state.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_stream.FileStreamWriteClient;
import de.galberex.anfe.file_stream.FileStreamWriteOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
* Helps caching resource files.
* 
* Uploads and downloads files to backend and local file system.
* 
*/
public class ResourceFileCachingService extends AsyncHaltTaskTemplate {

    /**
     * Reference-counting sort handed to the base template for the outer object; Imp declares a
     * separate sort for itself.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ResourceFileCachingService.class);

    /**
     * Builds the implementation before the outer object that wraps it; the finally cleans up this
     * method's local reference to imp whether or not the constructor succeeds.
     */
    public static final ResourceFileCachingService newInstance(TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(anchorFactory);
        try {
            return new ResourceFileCachingService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Passes the outer sort and imp to the base template, whose imp field is cast back by imp().
     */
    protected ResourceFileCachingService(Imp imp) {
        super(SORT, imp);
    }

    /**
    * @return true if caching is available, false otherwise. Caching may be unavailable, if caching directory can't be created or the like.
    */
    public boolean isCachingAvailable() {
        // Every public method follows this pattern: lock the outer monitor, reject calls after
        // release through checkReleased, then delegate to the Imp method of the same name, which
        // opens its own synchronized block on isMonitor.
        synchronized (isMonitor) {
            checkReleased();

            // The underlying field starts out false, so this reports false until StartupState has
            // run and set it.
            return imp().isCachingAvailable();
        }
    }

    /**
    * Adds a resource to the cache and returns a resource path. Either {@link #getResourceWriteClient(ResName)} or 
    * {@link #writeResourceToAnynode(ResName, ResName, Backend)} can be used for writing.
    */
    public ResName addCachedResource(String filename) throws PbException {
        synchronized (isMonitor) {
            checkReleased();

            // Only a table entry is created here; no file content exists under the returned name
            // until a write client or another writer fills it.
            return imp().addCachedResource(filename);
        }
    }

    /**
    * Gets the original filename associated with given resName, or {@link Optional#empty()} if none exists.
    */
    public PbOptional<String> getFilename(ResName resName) {
        synchronized (isMonitor) {
            checkReleased();

            // Empty both when the name is not in the table and when its entry carries no original
            // filename.
            return imp().getFilename(resName);
        }
    }

    /**
    * Deletes a previously cached resource.
    * @param resName of the resource to delete.
    */
    public void deleteCachedResource(ResName resName) {
        synchronized (isMonitor) {
            checkReleased();

            // The entry is only flagged here; the file itself is removed later, when the task
            // reaches DeleteFilesState.
            imp().deleteCachedResource(resName);
        }
    }

    /**
    * Creates a read client for reading the given resource.
    * @param resName of the resource to read.
    */
    public ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> getResourceReadClient(ResName resName) {
        synchronized (isMonitor) {
            checkReleased();

            // Returns a future of a reference-counted client, so the caller owns the client
            // obtained from it.
            return imp().getResourceReadClient(resName);
        }
    }

    /**
    * Creates a write client for writing the given resource.
    * @param resName of the resource to write.
    */
    public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException> getResourceWriteClient(ResName resName) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getResourceWriteClient(resName);
        }
    }

    /**
    * Writes the given resource to the given target path of the anynode referenced by the given backend.
    * @param resName Resource to write.
    * @param targetName Target path and filename on the anynode to write the resource to.
    * @param backend Reference to the anynode to write the resource to.
    * @return A futureResult which result is the boolean True if the write operation was successful. If an error occurred during the operation, the futureResult result is an exception which is {@link UnexpectedException}.
    */
    public PbFutureResult<Boolean, PbException> writeResourceToAnynode(ResName resName, ResName targetName, Backend<?, ?> backend) {

        synchronized (isMonitor) {
            checkReleased();

            // The returned future is completed later from WriteResourceToAnynodeState, not from
            // this call.
            return imp().writeResourceToAnynode(resName, targetName, backend);
        }
    }

    /**
    * Writes the given resource to the given target path of the local file system.
    * @param resName Resource to write.
    * @param fileName Absolute filename to write the file to.
    * @return A futureResult which result is the boolean True if the write operation was successful. If an error occurred during the operation, the futureResult result is an exception which is {@link UnexpectedException}.
    */
    public PbFutureResult<Boolean, PbException> writeResourceToLocalFileSystems(ResName resName, String fileName) {

        synchronized (isMonitor) {
            checkReleased();

            // As with the anynode variant, completion happens in the task, from
            // WriteResourceToLocalFileSystemState.
            return imp().writeResourceToLocalFileSystems(resName, fileName);
        }
    }

    /**
     * Casts the base template's implementation field back to Imp; the only constructor takes an
     * Imp, so the cast matches what was stored.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    //--------------------------------------------------------------------------------------------
    // private members
    //--------------------------------------------------------------------------------------------

    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * Sort for the implementation object, separate from the outer class's sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        protected Imp(TraceAnchorFactory anchorFactory) {
            super(SORT, ResourceFileCachingService.class, anchorFactory);
        }

        public boolean isCachingAvailable() {
            synchronized (isMonitor) {
                checkReleased();

                return cachingAvailable;
            }
        }

        /**
         * Validates the filename, draws random UUID prefixes until the resulting name is unused,
         * and records a table entry that keeps the original filename.
         */
        public ResName addCachedResource(String filename) throws PbException {
            PbArguments.checkNotNull(filename, "filename");

            synchronized (isMonitor) {
                checkReleased();

                // The filename becomes the last path component, so it must be a valid component by
                // itself; the UUID prefix and underscore are added only after this check.
                if (!ResNameComponent.isOk(filename)) {
                    throw InvalidResourceNameException.newInstance(String.format("Invalid Filename: %s", filename));
                }

                ResName resName = null;

                // The loop ends at the first candidate that passes both checks below. Example: for
                // "a.txt" the new last component is the UUID string followed by "_a.txt", placed
                // after the cache directory's components.
                while (resName == null) {
                    ResNameComponentList.Builder componentsBuilder = ResNameComponentList.Builder.newInstance();
                    componentsBuilder.addAll(ResNameUtils.getCacheDirectoryInstance().getComponents());
                    componentsBuilder.add(ResNameComponent.newInstance(UUID.randomUUID().toString() + "_" + filename));

                    resName = ResName.newInstance(ResRoot.STORAGE, componentsBuilder.build());

                    // A candidate already in the table, or one that names an existing directory,
                    // is discarded by setting resName back to null, which draws a fresh UUID.
                    if (intCachedResources.containsKey(resName) || ResourceJnaUtils.directoryExists(resName.encode())) {
                        resName = null;
                    }
                }

                // Storing the original filename lets getFilename return it without stripping the
                // UUID prefix off the name.
                CachedResourceOptions.Builder cachedResourceOptionsBuilder = CachedResourceOptions.Builder.newInstance(resName).setOriginalFilename(filename);
                intCachedResources.add(cachedResourceOptionsBuilder.build());

                return resName;
            }
        }

        public PbOptional<String> getFilename(ResName resName) {
            PbArguments.checkNotNull(resName, "resName");

            synchronized (isMonitor) {
                checkReleased();

                // Looked up by the full resource name, so only names returned by addCachedResource
                // are found.
                PbOptional<CachedResourceOptions> fileOptions = intCachedResources.get(resName);
                if (fileOptions.isPresent()) {
                    return fileOptions.get().getOriginalFilename();
                } else {
                    return PbOptional.empty();
                }
            }
        }

        public void deleteCachedResource(ResName resName) {
            PbArguments.checkNotNull(resName, "resName");

            synchronized (isMonitor) {
                checkReleased();

                // Unknown names are ignored, and the task is not scheduled for them.
                PbOptional<CachedResourceOptions> cachedResourceOptions = intCachedResources.get(resName);

                if (cachedResourceOptions.isPresent()) {
                    // The options are rebuilt through a builder rather than changed in place, so
                    // the old entry is removed and the flagged copy added in its place.
                    intCachedResources.remove(resName);
                    intCachedResources.add(cachedResourceOptions.get().newBuilder().setMarkedForDeletion(true).build());

                    // Scheduling wakes the task so InactiveState sees the flag and switches to
                    // DeleteFilesState.
                    isTask.schedule();
                }
            }
        }

        public ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> getResourceReadClient(ResName resName) {
            PbArguments.checkNotNull(resName, "resName");

            synchronized (isMonitor) {
                checkReleased();

                // The client is created straight from the given name; the table is not consulted,
                // so the name need not come from addCachedResource.
                ResourceFileStreamReadJnaOptions options = ResourceFileStreamReadJnaOptions.newInstance(resName);
                return ResourceFileStreamReadJnaClient.newInstance(options, isTrs.parentAnchorFactory());
            }
        }

        public ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException> getResourceWriteClient(ResName resName) {
            PbArguments.checkNotNull(resName, "resName");

            synchronized (isMonitor) {
                checkReleased();

                ResourceFileStreamWriteJnaOptions options = ResourceFileStreamWriteJnaOptions.newInstance(resName);
                // Like the read client, this opens the named resource without checking the cache
                // table.
                return ResourceFileStreamWriteJnaClient.newInstance(options, isTrs.parentAnchorFactory());
            }
        }

        public PbFutureResult<Boolean, PbException> writeResourceToAnynode(ResName resName, ResName targetName, Backend<?, ?> backend) {

            PbArguments.checkNotNull(resName, "resName");
            PbArguments.checkNotNull(targetName, "targetName");
            PbArguments.checkNotNull(backend, "backend");

            synchronized (isMonitor) {
                checkReleased();

                // Only names in the table can be copied; an unknown name yields an already
                // completed future holding an exception, and the task is not scheduled.
                PbOptional<CachedResourceOptions> resOptions = intCachedResources.get(resName);

                if (!resOptions.isPresent()) {
                    // The raw cast adapts the constant future's inferred type to the declared
                    // return type.
                    return (PbFutureResult) ConstFutureResult.newInstance(PbException.newInstance(String.format("File %s not found.", resName.encode())));
                }

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();

                // Future and backend are keyed by the source resource name; a second request for
                // the same name replaces the earlier future in this map.
                intWriteResourceToAnynodeResults.put(resName, result);

                // The backend waits here until InactiveState hands it to the worker state, which
                // retains its own reference; onReleaseImpl cleans up whatever is still in this
                // map.
                intWriteResourceBackends.put(resName, backend);

                // InactiveState looks for this target on the table entry; a successful copy clears
                // it again, and most copy failures remove the entry from the table.
                CachedResourceOptions newResOptions = resOptions.get().newBuilder().setWriteToAnynodeTarget(targetName).build();
                intCachedResources.replace(newResOptions);

                isTask.schedule();

                return result;
            }
        }

        public PbFutureResult<Boolean, PbException> writeResourceToLocalFileSystems(ResName resName, String fileName) {

            PbArguments.checkNotNull(resName, "resName");
            PbArguments.checkNotNull(fileName, "fileName");

            synchronized (isMonitor) {
                checkReleased();

                PbOptional<CachedResourceOptions> resOptions = intCachedResources.get(resName);

                if (!resOptions.isPresent()) {
                    return (PbFutureResult) ConstFutureResult.newInstance(PbException.newInstance(String.format("File %s not found.", resName.encode())));
                }

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();

                // Keyed by source resource name, like the anynode futures, and completed by
                // WriteResourceToLocalFileSystemState.
                intWriteResourceToLocalFileSystemsResults.put(resName, result);

                // The local file name set on the entry is what InactiveState detects as pending
                // local work.
                CachedResourceOptions newResOptions = resOptions.get().newBuilder().setWriteToLocalFileSystemFileName(fileName).build();
                intCachedResources.replace(newResOptions);

                isTask.schedule();

                return result;
            }
        }


        @Override
        protected void startImpl() {
            // The machine begins in StartupState; scheduling the task triggers the first runImpl,
            // which executes it.
            fixStateMachine.start(new StartupState());
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // When the base template reports an external halt, the task is halted before the state
            // machine takes its step for this run.
            if (extHalt) {
                haltTask();
            }

            // Each run advances the current state by one step; states that wait on futures or
            // clients return early and rely on the signalables and alertables they registered to
            // trigger the next run.
            fixStateMachine.proceed();
        }

        @Override
        protected void onReleaseImpl() {
            // Backends still in the map at release were never taken over by a worker state, so
            // their references are cleaned up before the base release.
            References.cleanup(intWriteResourceBackends);

            super.onReleaseImpl();
        }

        //--------------------------------------------------------------------------------------------
        // private members
        //--------------------------------------------------------------------------------------------


        private boolean cachingAvailable;

        /**
         * States pick their successor through assignState on this machine from inside their own
         * execute.
         */
        private final StateMachine fixStateMachine = StateMachine.newInstance();

        /**
         * Table of cached entries keyed by resource path. It is the state shared by the public
         * methods and the states, and its entries carry the deletion flag and the optional anynode
         * and local write targets.
         */
        private final CachedResourceOptionsTable.Builder intCachedResources = CachedResourceOptionsTable.Builder.newInstance();

        /**
         * Futures waiting for anynode copies, keyed by source resource path; they are completed
         * and removed by the anynode worker state.
         */
        private final Map<ResName, SimpleFutureResult<Boolean, PbException>> intWriteResourceToAnynodeResults = new HashMap<>();
        /**
         * Backends for pending anynode copies, keyed like the future map above, and emptied by
         * InactiveState as it picks entries up.
         */
        private final ReferenceCountedObjectMap.Builder<ResName, Backend<?, ?>> intWriteResourceBackends = ReferenceCountedObjectMap.Builder.newInstance();
        /**
         * Futures waiting for local file copies, keyed by source resource path.
         */
        private final Map<ResName, SimpleFutureResult<Boolean, PbException>> intWriteResourceToLocalFileSystemsResults = new HashMap<>();

        /**
         * Checks that the cache directory exists, creates it if it is missing, and records the
         * outcome in cachingAvailable before moving on.
         */
        private class StartupState extends StateMachine.State {

            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Starting resource file caching service...");
            }

            @Override
            public void execute() {

                // The existence check and the creation both work on the encoded name of the cache
                // directory.
                boolean createDirectory = !ResourceJnaUtils.directoryExists(ResNameUtils.getCacheDirectoryInstance().encode());

                if (createDirectory) {
                    isTrs.append(getClass(), "enter", "Creating cache directory...");

                    boolean success = ResourceJnaUtils.createDirectory(ResNameUtils.getCacheDirectoryInstance().encode());

                    if (success) {
                        isTrs.append(getClass(), "enter", "Directory " + ResNameUtils.getCacheDirectoryInstance().encode() + " created.");

                        cachingAvailable = true;
                    } else {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "enter", "Can't create directory " + ResNameUtils.getCacheDirectoryInstance().encode());

                        cachingAvailable = false;
                        fixStateMachine.assignState(new EndState());
                    }
                } else {
                    cachingAvailable = true;
                }

                fixStateMachine.assignState(new InactiveState());
            }

            @Override
            public void leave() {
                isTrs.append(getClass(), "enter", "resource file caching service started.");
            }
        }

        /**
         * Idle state that walks the table in iteration order and starts the first piece of work it
         * finds. For a single entry, the deletion flag is checked first, then an anynode target
         * with a backend, then a local file target.
         */
        private class InactiveState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Entering inactive state...");
            }

            @Override
            public void execute() {
                // If no entry needs work the loop just ends, and the machine stays here until
                // something schedules the task again.
                for (CachedResourceOptions resOptions : intCachedResources) {

                    if (resOptions.isMarkedForDeletion()) {

                        fixStateMachine.assignState(new DeleteFilesState());
                        // Returning right after assigning means one job is started per run; the
                        // remaining entries are looked at when the machine comes back here.
                        return;

                    } else if (resOptions.getWriteToAnynodeTarget().isPresent()) {

                        // The backend leaves the map whether or not a state is started. The
                        // finally cleans up the optional and removes the map entry, while a new
                        // worker state has already retained the backend in its constructor.
                        PbOptional<Backend<?, ?>> targetBackend = intWriteResourceBackends.get(resOptions.getPath());

                        try {
                            if (targetBackend.isPresent()) {
                                fixStateMachine.assignState(new WriteResourceToAnynodeState(resOptions, targetBackend.get()));
                                return;
                            }
                        } finally {
                            References.cleanup(targetBackend);
                            intWriteResourceBackends.remove(resOptions.getPath());
                        }

                    }

                    // also reached when an anynode target has no backend
                    if (resOptions.getWriteToLocalFileSystemFileName().isPresent()) {

                        // A local target starts only when neither the deletion flag nor a usable
                        // anynode backend took precedence for this entry.
                        fixStateMachine.assignState(new WriteResourceToLocalFileSystemState(resOptions));
                        return;
                    }
                }
            }

            @Override
            public void leave() {
                isTrs.append(getClass(), "enter", "Leaving inactive state...");
            }
        }


        /**
         * Copies one cached file to its anynode target in phases that are rechecked on every
         * execute. It waits for the exists checks of the root and each parent directory, creates
         * the missing ones one by one, and opens the local read client and the anynode write
         * client. It then moves data a chunk at a time until reading and writing have both
         * finished.
         */
        private class WriteResourceToAnynodeState extends StateMachine.State {
            /**
             * Pairs of path and exists-future, in order from the root to the innermost parent
             * directory.
             */
            private List<Pair<ResName, PbFutureResult<Boolean, ? extends PbException>>> intDirExistsResults = new ArrayList<>();
            /**
             * Null until every exists check has ended; after that it is the queue of directories
             * still to create, outermost first.
             */
            private LinkedList<ResName> intDirsToAdd;
            /**
             * Create-directory call still in progress; null when none is outstanding.
             */
            private PbFutureResult<Boolean, ? extends PbException> intCreateDirResult;

            private CachedResourceOptions resourceOptions;

            /**
             * Local source client, opened once and released in leave.
             */
            private ResourceFileStreamReadClient intReadClient;
            private ReferenceCountedFutureResult<ResourceFileStreamWriteClient, AnynodeBackendException> intWriteClientResult;
            private ResourceFileStreamWriteClient intWriteClient;

            /**
             * Buffer currently being copied; a buffer larger than the writer's free space is
             * written over several runs.
             */
            private PbBuffer intCurrentReadBuffer;
            /**
             * Number of bytes of the current buffer already handed to the writer.
             */
            private int intCurrentReadBufferOffset;

            /**
             * Passed to the anynode write options as their buffer size.
             */
            private static final int WRITE_BUFFER_SIZE = 65536;

            private final Backend<?, ?> fixBackend;

            /**
             * Retains the backend so it outlives its removal from the backend map in
             * InactiveState; leave releases it.
             */
            public WriteResourceToAnynodeState(CachedResourceOptions resourceOptions, Backend<?, ?> backend) {
                PbAsserts.assertPresent(resourceOptions.getWriteToAnynodeTarget(), "resourceOptions.getWriteToAnynodeTarget()");

                this.resourceOptions = resourceOptions;
                this.fixBackend = References.retain(backend);
            }

            @Override
            public void enter() {
                isTrs.appendFmt(getClass(), "enter", "Writing %s to anynode as %s",
                                resourceOptions.getPath().encode(),
                                resourceOptions.getWriteToAnynodeTarget().get().encode());

                // Example: a target with components a, b, file.bin under root R checks R, R/a and
                // R/a/b; the loop stops before the last component, so the file name itself is not
                // checked.
                ResName path = resourceOptions.getWriteToAnynodeTarget().get();
                ResName rootPath = ResName.newInstance(path.getRoot());

                // check if drive path exists
                PbFutureResult<Boolean, ? extends PbException> result = fixBackend.anynodeBackend().resFileExists(rootPath);
                // Each future signals the task when it ends, so execute runs again as each check
                // completes.
                result.addEndSignalable(isTask.asSignalable());

                intDirExistsResults.add(Pair.newInstance(rootPath, result));

                // add all outer path elements
                ResNameComponentList components = path.getComponents();
                for(int i = 1; i < components.size(); ++i) {
                    ResName subPath = ResName.newInstance(path.getRoot(), components.subList(0, i));

                    // check if path sub-element exists
                    result = fixBackend.anynodeBackend().resFileExists(subPath);
                    result.addEndSignalable(isTask.asSignalable());

                    intDirExistsResults.add(Pair.newInstance(subPath, result));
                }

                isTrs.appendFmt(getClass(), "enter", "Checking if path %s exists...", ResNameUtils.removeLastComponent(path).encode());
            }

            @Override
            public void execute() {
                String method = "execute";

                // wait for all exists-results

                for(Pair<ResName, PbFutureResult<Boolean, ? extends PbException>> result : intDirExistsResults) {
                    // Any check that has not ended makes this run return; the run triggered by the
                    // last one to end goes on.
                    if (!result.getValue1().isEnd()) {
                        return;
                    }
                }

                // fill intDirsToAdd on first execute

                if (intDirsToAdd == null) {
                    // Runs once per state. A check that returned false queues its path; because
                    // checks were added outermost first, parents are created before children. A
                    // check that failed fails the caller's future and drops back to InactiveState.
                    intDirsToAdd = new LinkedList<>();

                    // fill path queue with directories to add

                    for(Pair<ResName, PbFutureResult<Boolean, ? extends PbException>> result : intDirExistsResults) {
                        try {
                            if (!result.getValue1().get()) {
                                intDirsToAdd.offer(result.getValue0());
                            }
                        } catch (PbException e) {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), "execute", "Error creating directory", e, false);
                            isTrs.delNotable();

                            failWriteResult(e);
                            fixStateMachine.assignState(new InactiveState());
                            return;
                        }
                    }
                }

                // wait until directory has been added

                if (intCreateDirResult != null) {
                    // A create call is outstanding; its end signal brings the next run.
                    if (!intCreateDirResult.isEnd()) {
                        return;
                    }

                    try {
                        // A create result of false, or an exception, stops the copy and fails the
                        // caller's future through failWriteResult.
                        if (!intCreateDirResult.get()) {
                            // interrupt whole process
                            failWriteResult(PbException.newInstance("Error creating directory"));
                            fixStateMachine.assignState(new InactiveState());
                            return;
                        }
                    } catch (PbException e) {
                        // interrupt whole process
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), "execute", "Error creating directory", e, false);
                        isTrs.delNotable();

                        failWriteResult(e);
                        fixStateMachine.assignState(new InactiveState());
                        return;
                    }

                    // Clearing the pending call lets the next queued directory be started below.
                    intCreateDirResult = null;
                }

                // continue directory adding

                if (!intDirsToAdd.isEmpty()) {
                    // start adding first path in intDirsToAdd by creating the directory on the AnyNode

                    isTrs.appendFmt(getClass(), "enter", "Creating directory %s...", intDirsToAdd.peek().encode());
                    // poll takes the same path that peek just logged; one directory is created per
                    // run, and its end signal brings the run that creates the next one.
                    intCreateDirResult = fixBackend.anynodeBackend().resFileCreateDirectory(intDirsToAdd.poll());
                    intCreateDirResult.addEndSignalable(isTask.asSignalable());

                    return;
                }

                // read client setup

                if (intReadClient == null) {
                    // Opened only after every needed directory exists; the future is cleaned up in
                    // the finally, and the client taken from it is released in leave.
                    ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> readClientResult =
                        ResourceFileStreamReadJnaClient.newInstance(
                                ResourceFileStreamReadJnaOptions.newInstance(resourceOptions.getPath()),
                                isTrs.parentAnchorFactory());

                    try {
                        intReadClient = readClientResult.get();
                    } catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), method, "Error reading file.", e, false);
                        isTrs.delNotable();

                        // interrupt whole process

                        intCachedResources.remove(resourceOptions.getPath());

                        // A read failure drops the entry from the table, so InactiveState will not
                        // pick it up again, and completes the caller's future with the exception.
                        SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToAnynodeResults.get(resourceOptions.getPath());
                        if (writeResult != null) {
                            writeResult.setException(e);
                            intWriteResourceToAnynodeResults.remove(resourceOptions.getPath());
                        }

                        fixStateMachine.assignState(new InactiveState());

                        // while exception is thrown, finally will still be executed
                        return;
                    } finally {
                        References.cleanup(readClientResult);
                    }

                    // Data-available, end and error events from the reader each reschedule the
                    // task so the copy loop resumes.
                    intReadClient.addAllDataAvailableSignalable(isTask.asSignalable());
                    intReadClient.addEndSignalable(isTask.asSignalable());
                    intReadClient.addErrorSignalable(isTask.asSignalable());
                }

                // anynode write client setup

                if (intWriteClientResult == null) {
                    // Requested only after the read client exists; the anynode write client
                    // arrives asynchronously, and its end signal reruns this state.
                    intWriteClientResult = fixBackend.anynodeBackend().newFileStreamWrite(
                            ResourceFileStreamWriteOptions.Builder.newInstance(resourceOptions.getWriteToAnynodeTarget().get()).setBufferSize(WRITE_BUFFER_SIZE).build(),
                            isTrs.parentAnchorFactory());
                    intWriteClientResult.addEndSignalable(isTask.asSignalable());
                }

                // wait until write client is ready

                if (!intWriteClientResult.isEnd()) {
                    return;
                }

                if (intWriteClient == null) {
                    try {
                        // Fetched once; later runs reuse intWriteClient, and a failure here
                        // removes the entry and fails the future like a read failure.
                        intWriteClient = intWriteClientResult.get();
                    } catch (AnynodeBackendException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), method, "Error writing file.", e, false);
                        isTrs.delNotable();

                        // interrupt whole process

                        intCachedResources.remove(resourceOptions.getPath());

                        SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToAnynodeResults.get(resourceOptions.getPath());
                        if (writeResult != null) {
                            writeResult.setException(PbException.newInstance(e));
                            intWriteResourceToAnynodeResults.remove(resourceOptions.getPath());
                        }

                        fixStateMachine.assignState(new InactiveState());
                        return;
                    }
                }

                // read

                if (intCurrentReadBuffer == null) {
                    // A new buffer is read only after the previous one is fully written, so at
                    // most one buffer is held. An empty read leaves the buffer null, and the copy
                    // waits for the buffers-available alert.
                    PbOptional<PbBuffer> tmpBuffer = intReadClient.read();
                    intReadClient.addBuffersAvailableAlertable(isTask.asAlertable()); // make sure we're alerted when there are more buffers to read
                    if (tmpBuffer.isPresent()) {
                        intCurrentReadBuffer = tmpBuffer.get();
                    }
                }

                // write

                if (intCurrentReadBuffer != null) {

                    // While the writer cannot take data, the buffer and offset are kept, and the
                    // writing-possible alert brings the next run.
                    if (!intWriteClient.isWritingPossible()) {
                        intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                        return;
                    }

                    // The chunk is capped by the writer's free space. Example: a 100000-byte
                    // buffer with 65536 bytes available writes 65536 now; the offset becomes
                    // 65536, and the remaining 34464 bytes go out in a later run.
                    int bytesToWrite = Math.min(intCurrentReadBuffer.size() - intCurrentReadBufferOffset, intWriteClient.writeAvailable());
                    byte[] byteBuf = new byte[bytesToWrite];

                    intCurrentReadBuffer.read(intCurrentReadBufferOffset, byteBuf, 0, bytesToWrite);

                    // When the chunk reaches the end of the buffer, the buffer is dropped so the
                    // next run reads a new one; otherwise the offset moves forward.
                    if (bytesToWrite + intCurrentReadBufferOffset == intCurrentReadBuffer.size()) {
                        intCurrentReadBuffer = null;
                        intCurrentReadBufferOffset = 0;
                    } else {
                        intCurrentReadBufferOffset += bytesToWrite;
                    }

                    try {
                        // write data
                        intWriteClient.write(PbBuffer.copyOf(byteBuf));

                        // Registered after each write so the next run comes when the writer can
                        // take more.
                        intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());

                        // check if we're done after writing
                        if (intReadClient.isAllDataRead() && intCurrentReadBuffer == null) {
                            // Once the last byte of the source has been handed over, the state
                            // also waits for the writer to report that it has finished.
                            intWriteClient.addWritingFinishedAlertable(isTask.asAlertable());
                        }

                    } catch (ResourceFileStreamWriteException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), method, "Error writing file.", e, false);
                        isTrs.delNotable();

                        // interrupt whole process

                        intCachedResources.remove(resourceOptions.getPath());

                        SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToAnynodeResults.get(resourceOptions.getPath());
                        if (writeResult != null) {
                            writeResult.setException(e);
                            intWriteResourceToAnynodeResults.remove(resourceOptions.getPath());
                        }

                        fixStateMachine.assignState(new InactiveState());
                        return;
                    }

                }

                // check if we're done

                if (intReadClient.isAllDataRead() && intCurrentReadBuffer == null && intWriteClient.isWritingFinished()) {

                    // Success clears only the anynode target, so the cached file stays in the
                    // table for further copies or deletion; the caller's future then gets true.
                    intCachedResources.replace(resourceOptions.newBuilder().setWriteToAnynodeTarget(PbOptional.empty()).build());

                    SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToAnynodeResults.get(resourceOptions.getPath());
                    if (writeResult != null) {
                        writeResult.set(true);
                        intWriteResourceToAnynodeResults.remove(resourceOptions.getPath());
                    }

                    fixStateMachine.assignState(new InactiveState());

                    return;
                } else {
                    // Not finished yet; the alerts and signals registered above bring the next
                    // run.
                    return;
                }
            }

            @Override
            public void leave() {
                // Releases the backend retained in the constructor and whichever clients were
                // created; the nullable forms cover leaving the state before the clients were
                // opened.
                References.cleanup(fixBackend);
                References.cleanupNullable(intReadClient);
                References.cleanupNullable(intWriteClientResult);
                References.cleanupNullable(intWriteClient);
            }

            /**
             * Removes the caller's future from the map and completes it with the exception; used
             * by the directory-phase failures.
             */
            private void failWriteResult(PbException e) {
                SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToAnynodeResults.remove(resourceOptions.getPath());
                if (writeResult != null) {
                    writeResult.setException(e);
                }
            }
        }

        /**
         * Copies one cached file to a local file with the same read-then-write loop as the anynode
         * state. Here the write client is built directly instead of through a future, and chunks
         * are capped at a fixed 65536 bytes rather than the writer's free space.
         */
        private class WriteResourceToLocalFileSystemState extends StateMachine.State {
            private CachedResourceOptions resourceOptions;

            private ResourceFileStreamReadClient intReadClient;
            private FileStreamWriteClient intWriteClient;
            private PbBuffer intCurrentReadBuffer;
            private int intCurrentReadBufferOffset;

            private static final int WRITE_BUFFER_SIZE = 65536;

            public WriteResourceToLocalFileSystemState(CachedResourceOptions resourceOptions) {
                PbAsserts.assertPresent(resourceOptions.getWriteToLocalFileSystemFileName(), "resourceOptions.getWriteToLocalFileSystemFileName()");

                this.resourceOptions = resourceOptions;
            }

            @Override
            public void enter() {
                isTrs.appendFmt(getClass(), "enter", "Writing %s to anynode as %s", resourceOptions.getPath().encode(), resourceOptions.getWriteToLocalFileSystemFileName().get());
            }

            @Override
            public void execute() {
                String method = "execute";

                // Opened on the first run; the future is cleaned up in the finally, and the client
                // is released in leave.
                if (intReadClient == null) {
                    ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> readClientResult =
                        ResourceFileStreamReadJnaClient.newInstance(
                                ResourceFileStreamReadJnaOptions.newInstance(resourceOptions.getPath()),
                                isTrs.parentAnchorFactory());

                    try {
                        intReadClient = readClientResult.get();
                    } catch (PbException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), method, "Error reading file.", e, false);
                        isTrs.delNotable();

                        // interrupt whole process

                        intCachedResources.remove(resourceOptions.getPath());

                        SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToLocalFileSystemsResults.get(resourceOptions.getPath());
                        if (writeResult != null) {
                            writeResult.setException(e);
                            intWriteResourceToLocalFileSystemsResults.remove(resourceOptions.getPath());
                        }

                        fixStateMachine.assignState(new InactiveState());

                        // while exception is thrown, finally will still be executed
                        return;
                    } finally {
                        References.cleanup(readClientResult);
                    }

                    intReadClient.addAllDataAvailableSignalable(isTask.asSignalable());
                    intReadClient.addEndSignalable(isTask.asSignalable());
                    intReadClient.addErrorSignalable(isTask.asSignalable());
                }

                if (intWriteClient == null) {
                    // Built directly rather than through a future, so there is no wait step; its
                    // error and end signals rerun the task.
                    intWriteClient = FileStreamWriteClient.newInstance(FileStreamWriteOptions.newInstance(resourceOptions.getWriteToLocalFileSystemFileName().get()),
                            isTrs.parentAnchorFactory());
                    intWriteClient.addErrorSignalable(isTask.asSignalable());
                    intWriteClient.addEndSignalable(isTask.asSignalable());
                }

                // Checked on every run before reading, so a failed writer stops the copy, removes
                // the entry and fails the caller's future with a message naming the source path.
                if (intWriteClient.isError()) {
                    String errorMessage = String.format("Error writing file %s.", resourceOptions.getPath().encode());

                    isTrs.setNotable();
                    isTrs.append(getClass(), method, errorMessage);
                    isTrs.delNotable();

                    // interrupt whole process

                    intCachedResources.remove(resourceOptions.getPath());

                    SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToLocalFileSystemsResults.get(resourceOptions.getPath());
                    if (writeResult != null) {
                        writeResult.setException(PbException.newInstance(errorMessage));
                        intWriteResourceToLocalFileSystemsResults.remove(resourceOptions.getPath());
                    }

                    fixStateMachine.assignState(new InactiveState());
                    return;
                }

                if (intCurrentReadBuffer == null) {
                    // Same single-buffer rule as the anynode copy: a new buffer is read only once
                    // the previous one has been fully written.
                    PbOptional<PbBuffer> tmpBuffer = intReadClient.read();
                    intReadClient.addBuffersAvailableAlertable(isTask.asAlertable()); // make sure we're alerted when there are more buffers to read
                    if (tmpBuffer.isPresent()) {
                        intCurrentReadBuffer = tmpBuffer.get();
                    }
                }

                if (intCurrentReadBuffer != null) {
                    // The next run comes from the writing-possible alert registered here.
                    if (!intWriteClient.isWritingPossible()) {
                        intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());
                        return;
                    }

                    // Example: a 150000-byte buffer goes out as chunks of 65536, 65536 and 18928
                    // bytes, one chunk per run.
                    int bytesToWrite = Math.min(intCurrentReadBuffer.size() - intCurrentReadBufferOffset, WRITE_BUFFER_SIZE);
                    byte[] byteBuf = new byte[bytesToWrite];

                    intCurrentReadBuffer.read(intCurrentReadBufferOffset, byteBuf, 0, bytesToWrite);

                    // The >= treats an offset at or past the end of the buffer as finished.
                    if (bytesToWrite + intCurrentReadBufferOffset >= intCurrentReadBuffer.size()) {
                        intCurrentReadBuffer = null;
                        intCurrentReadBufferOffset = 0;
                    } else {
                        intCurrentReadBufferOffset += bytesToWrite;
                    }

                    try {
                        // write data
                        intWriteClient.write(PbBuffer.copyOf(byteBuf));

                        intWriteClient.addWritingPossibleAlertable(isTask.asAlertable());

                        // check if we're done after writing
                        if (intReadClient.isAllDataRead() && intCurrentReadBuffer == null) {
                            intWriteClient.addWritingFinishedAlertable(isTask.asAlertable());
                        }

                    } catch (ResourceFileStreamWriteException e) {
                        isTrs.setNotable();
                        isTrs.appendBuffer(getClass(), method, "Error writing file.", e, false);
                        isTrs.delNotable();

                        // interrupt whole process

                        intCachedResources.remove(resourceOptions.getPath());

                        SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToLocalFileSystemsResults.get(resourceOptions.getPath());
                        if (writeResult != null) {
                            writeResult.setException(e);
                            intWriteResourceToLocalFileSystemsResults.remove(resourceOptions.getPath());
                        }

                        fixStateMachine.assignState(new InactiveState());
                        return;
                    }
                }

                // Done only when the source is exhausted, no buffer is pending, and the writer
                // reports it has finished.
                if (intReadClient.isAllDataRead() && intCurrentReadBuffer == null && intWriteClient.isWritingFinished()) {

                    // Clears only the local target on success; the entry and its cached file stay
                    // in the table.
                    intCachedResources.replace(resourceOptions.newBuilder().setWriteToLocalFileSystemFileName(PbOptional.empty()).build());

                    SimpleFutureResult<Boolean, PbException> writeResult = intWriteResourceToLocalFileSystemsResults.get(resourceOptions.getPath());
                    if (writeResult != null) {
                        writeResult.set(true);
                        intWriteResourceToLocalFileSystemsResults.remove(resourceOptions.getPath());
                    }

                    fixStateMachine.assignState(new InactiveState());
                    return;
                }
            }

            @Override
            public void leave() {
                References.cleanupNullable(intReadClient);
                References.cleanupNullable(intWriteClient);
            }
        }

        /**
         * Works through everything in a single execute. It deletes each flagged entry's file and
         * table entry, then lists the cache directory and deletes each file whose name is not in
         * the table, and returns to InactiveState.
         */
        private class DeleteFilesState extends StateMachine.State {

            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Deleting files marked for deletion...");
            }

            @Override
            public void execute() {
                Iterator<CachedResourceOptions> iterator = intCachedResources.iterator();
                while(iterator.hasNext()) {
                    CachedResourceOptions resOptions = iterator.next();
                    if (!resOptions.isMarkedForDeletion()) {
                        continue;
                    }

                    // TODO delete asynchronously

                    isTrs.append(getClass(), "execute", "Deleting file: " + resOptions.getPath().encode());

                    // The entry is removed from the table whether or not the delete succeeded, so
                    // a failed delete is only traced; the leftover file then becomes a candidate
                    // for the sweep below in this same run.
                    if (!ResourceJnaUtils.deleteFile(resOptions.getPath())) {
                        isTrs.setNotable();
                        isTrs.append(getClass(), "execute", "Can't delete file: " + resOptions.getPath().encode());
                        isTrs.delConfiguration();
                    } else {
                        isTrs.append(getClass(), "execute", "Successfully deleted file: " + resOptions.getPath().encode());
                    }

                    // Removing through the iterator keeps the walk over the table valid while
                    // entries are dropped.
                    iterator.remove();

                }

                // finally remove all files that are not referenced inside intCachedResources

                isTrs.append(getClass(), "execute", "Deleting unnecessary files...");

                // Sweep step: any directory entry whose full storage name is not a table key is
                // treated as unneeded, including files the table never knew about.
                ResDirectoryEntryMap directoryMap = ResourceJnaUtils.listDirectory(ResNameUtils.getCacheDirectoryInstance());

                Iterator<Map.Entry<ResNameComponent, ResDirectoryEntry>> entryMapIterator = directoryMap.entrySet().iterator();
                while(entryMapIterator.hasNext()) {
                    Map.Entry<ResNameComponent, ResDirectoryEntry> currentEntry = entryMapIterator.next();

                    // Rebuilds the full name as the cache directory's components plus this entry's
                    // component in the storage root, the same shape addCachedResource uses for
                    // table keys.
                    ResNameComponentList.Builder componentsBuilder = ResNameUtils.getCacheDirectoryInstance().getComponents().newBuilder();
                    componentsBuilder.add(currentEntry.getKey());

                    ResName resFileName = ResName.newInstance(ResRoot.STORAGE, componentsBuilder.build());

                    if (!intCachedResources.containsKey(resFileName)) {
                        boolean success = false;

                        // A name that cannot be converted leaves success false and is traced like
                        // a failed delete; a converted name is cleaned up in the finally.
                        PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(resFileName.encode());
                        try {
                            if (jnaResName.isPresent()) {
                                success = JnaResFile.fileDelete(jnaResName.get());
                            }
                        } finally {
                            if (jnaResName.isPresent()) {
                                References.cleanup(jnaResName.get());
                            }
                        }

                        if (!success) {
                            isTrs.setNotable();
                            isTrs.append(getClass(), "execute", "Can't delete file: " + resFileName.encode());
                            isTrs.delConfiguration();
                        }
                    }
                }

                fixStateMachine.assignState(new InactiveState());
            }

            @Override
            public void leave() {
                isTrs.append(getClass(), "enter", "Deleted unnecessary files.");
            }
        }

        /**
         * Terminal state whose execute halts the task.
         */
        private class EndState extends StateMachine.State {
            @Override
            public void enter() {
                isTrs.append(getClass(), "enter", "Shutting down resource file caching service...");
            }

            @Override
            public void execute() {
                haltTask();
            }

            @Override
            public void leave() {
                isTrs.append(getClass(), "enter", "resource file caching service Shut down.");
            }
        }
    }
}
