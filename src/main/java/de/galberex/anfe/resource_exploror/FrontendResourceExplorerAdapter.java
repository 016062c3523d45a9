/*
 * Exposes operations on a resource tree (listing, existence and directory checks, creating and
 * deleting, opening read and write streams) as future results backed by native calls. The public
 * adapter is a thin facade: each call takes the shared monitor, checks that the object has not
 * been released and forwards to the nested Imp, which does the work. For the Boolean and directory
 * operations, Imp runs the native call at once, so the future is already complete when it is
 * returned. listFileTree instead parks its result in a map for the scheduled task. Instances are
 * built only through newInstance, which creates Imp first and hands it to the adapter.
 */
package de.galberex.anfe.resource_exploror;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.frontend.Resource.InvalidResourceNameException;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamReadJnaOptions;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamWriteJnaClient;
import de.galberex.anfe.frontend.Resource.ResourceFileStreamWriteJnaOptions;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;

import java.util.HashMap;
import java.util.Map;

public final class FrontendResourceExplorerAdapter extends SyncHaltTaskTemplate implements ResourceExplorerAdapter {

    /**
     * Reference-counting sort for the adapter, registered under this module and this class and
     * passed to the base constructor.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            FrontendResourceExplorerAdapter.class);

    /**
     * Builds the Imp and wraps it in a new adapter. The finally block passes the factory's local
     * Imp reference to References.cleanup whether the constructor returns or throws. After that,
     * the adapter reaches Imp only through the base class.
     */
    public static
    FrontendResourceExplorerAdapter newInstance(
            final Class<?> trsClass,
            final TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(
                trsClass,
                anchorFactory);

        try{
            return new FrontendResourceExplorerAdapter(imp);
        }finally {
            References.cleanup(imp);
        }
    }


    /**
     * Private, so every instance comes from newInstance, which always passes a freshly built Imp.
     */
    private
    FrontendResourceExplorerAdapter(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * All public operations follow one pattern. They hold isMonitor across both the released check
     * and the delegation, fail through checkReleased if the adapter is already released, and then
     * forward to Imp. Null arguments are rejected inside Imp, not here.
     */
    @Override
    public
    PbFutureResult<ResDirectory, PbException> listDir(final ResName path) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().listDir(path);
        }
    }

    /**
     * Wraps the bare name in read options before delegating, because Imp's opener accepts only an
     * options object.
     */
    @Override
    public
    ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> openReadClient(final ResName resName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().openReadClient(ResourceFileStreamReadJnaOptions.newInstance(resName));
        }
    }

    /**
     * Same as openReadClient, but builds write options from the name.
     */
    @Override
    public
    ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException> openWriteClient(final ResName resName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().openWriteClient(ResourceFileStreamWriteJnaOptions.newInstance(resName));
        }
    }
    @Override
    public
    PbFutureResult<Boolean, ? extends PbException> createDirectory(final ResName directoryName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().createDirectory(directoryName);
        }
    }


    @Override
    public
    PbFutureResult<Boolean, ? extends PbException> fileExists(final ResName resName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().fileExists(resName);
        }
    }

    /**
     * The recursive flag is passed unchanged to Imp and from there to the native directory delete.
     */
    @Override
    public
    PbFutureResult<Boolean, ? extends PbException> deleteDirectory(final ResName directoryName,
                                                                         final boolean recursive) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().deleteDirectory(directoryName,
                    recursive);
        }
    }

    @Override
    public
    PbFutureResult<Boolean, ? extends PbException> deleteFile(final ResName resName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().deleteFile(resName);
        }
    }
    @Override
    public
    PbFutureResult<Boolean, ? extends PbException> isDirectory(final ResName resName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().isDirectory(resName);
        }
    }

    /**
     * Narrows the inherited imp field to Imp. The cast holds because the only constructor receives
     * an Imp.
     */
    private
    Imp imp() {
        return (Imp) imp;
    }

    /**
     * Does the actual work under its own monitor. Most operations run synchronously on the calling
     * thread. The task machinery (isTask, startImpl, runImpl) serves listFileTree and the state
     * machine.
     */
    static final class Imp extends SyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);

        /**
         * Advanced by one proceed call each time the task runs, through runImpl.
         */
        private final StateMachine                                                                           intStateMachine    = StateMachine.newInstance();
        /**
         * Pending tree-listing futures, keyed by root name. A second request for the same root
         * overwrites the entry, so the earlier future is no longer held by the map.
         */
        private final Map<ResName, PbFutureResult<ResourceExplorerFileTreeNode, PbException>> listFileTreeResults = new HashMap<>();

        private
        Imp(
                final Class<?> trsClass,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, trsClass, anchorFactory);
        }

        /**
         * Builds the read client from the options and the parent anchor factory taken from isTrs.
         * The returned future comes straight from that factory.
         */
        public
        ReferenceCountedFutureResult<ResourceFileStreamReadClient, PbException> openReadClient(final ResourceFileStreamReadJnaOptions options) {
            synchronized (isMonitor) {
                checkReleased();
                return ResourceFileStreamReadJnaClient.newInstance(
                        options,
                        isTrs.parentAnchorFactory());
            }
        }


        /**
         * Mirrors openReadClient, using the write client factory with the same parent anchor
         * factory.
         */
        public
        ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException> openWriteClient(final ResourceFileStreamWriteJnaOptions options) {
            synchronized (isMonitor) {
                checkReleased();
                return ResourceFileStreamWriteJnaClient.newInstance(
                        options,
                        isTrs.parentAnchorFactory());
            }
        }

        /**
         * Rejects a null root before taking the lock, then stores a new, not yet completed future
         * for it. The schedule call sits in finally, so the task is scheduled even if creating or
         * storing the result throws. On the normal path it runs after the return value has been
         * computed, still inside the lock.
         */
        public
        PbFutureResult<ResourceExplorerFileTreeNode, PbException> listFileTree(final ResName root) {
            PbArguments.checkNotNull(root,
                    "root");
            synchronized (isMonitor) {
                checkReleased();
                try {
                    // Register a pending result for the root; the task completes it later.
                    SimpleFutureResult<ResourceExplorerFileTreeNode, PbException> result = SimpleFutureResult.newInstance();
                    listFileTreeResults.put(root,
                            result);
                    return result;
                } finally {
                    isTask.schedule();
                }
            }
        }

        /**
         * Lists the directory synchronously and wraps the built ResDirectory in a future that is
         * already complete. Unlike the Boolean operations, there is no invalid-name branch here.
         */
        public
        PbFutureResult<ResDirectory, PbException> listDir(final ResName path) {
            PbArguments.checkNotNull(path,
                    "path");

            synchronized (isMonitor) {
                checkReleased();

                // The entry map fills a builder created for the same path, so the resulting
                // ResDirectory carries both the path and its entries.
                ResDirectoryEntryMap entryMap = ResourceJnaUtils.listDirectory(path);
                ResDirectory.Builder directoryBuilder = ResDirectory.Builder.newInstance(path);
                directoryBuilder.setEntries(entryMap);

                return ConstFutureResult.newInstance(directoryBuilder.build());
            }
        }


        /**
         * Five methods share one pattern: createDirectory, fileExists, deleteDirectory, deleteFile
         * and isDirectory. Each encodes the ResName and tries to build a JnaResName from it. If
         * that works, the native call's Boolean is stored in the future. Otherwise the future gets
         * an InvalidResourceNameException whose message names the encoded path. Either way the
         * future is complete before it is returned, and a name that fails conversion never reaches
         * the native call.
         */
        public
        PbFutureResult<Boolean, ? extends PbException> createDirectory(final ResName directoryName) {
            PbArguments.checkNotNull(directoryName,
                    "directoryName");

            synchronized (isMonitor) {
                checkReleased();

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                // An empty optional selects the exception branch below.
                final PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(directoryName.encode());
                try
                {
                    if(jnaResName.isPresent())
                    {
                        result.set(JnaResFile.createDirectory(jnaResName.get()));
                    }
                    else
                    {
                        result.setException(
                                InvalidResourceNameException.newInstance(
                                        PbStrings.format(
                                                "%s is an invalid resource path.",
                                                directoryName.encode())));

                    }
                }
                finally
                {
                    // The optional is cleaned up on both branches, and only after its value has
                    // been used by the native call.
                    References.cleanup(jnaResName);
                }

                return result;
            }
        }

        /**
         * Same pattern as createDirectory; the Boolean comes from JnaResFile.fileExists.
         */
        public
        PbFutureResult<Boolean, ? extends PbException> fileExists(final ResName resName) {
            PbArguments.checkNotNull(resName,
                    "resName");

            synchronized (isMonitor) {
                checkReleased();

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();

                final PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(resName.encode());
                try
                {
                    if(jnaResName.isPresent())
                    {
                        result.set(JnaResFile.fileExists(jnaResName.get()));
                    }
                    else
                    {
                        result.setException(
                                InvalidResourceNameException.newInstance(
                                        PbStrings.format(
                                                "%s is an invalid resource path.",
                                                resName.encode())));

                    }
                }
                finally
                {
                    References.cleanup(jnaResName);
                }

                return result;

            }
        }

        /**
         * Same pattern; recursive is forwarded as the second argument of
         * JnaResFile.deleteDirectory.
         */
        public
        PbFutureResult<Boolean, ? extends PbException> deleteDirectory(final ResName directoryName,
                                                                             final boolean recursive) {
            PbArguments.checkNotNull(directoryName,
                    "directoryName");

            synchronized (isMonitor) {
                checkReleased();

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                final PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(directoryName.encode());
                try
                {
                    if(jnaResName.isPresent())
                    {
                        result.set(JnaResFile.deleteDirectory(jnaResName.get(), recursive));
                    }
                    else
                    {
                        result.setException(
                                InvalidResourceNameException.newInstance(
                                        PbStrings.format(
                                                "%s is an invalid resource path.",
                                                directoryName.encode())));

                    }
                }
                finally
                {
                    References.cleanup(jnaResName);
                }

                return result;
            }
        }

        /**
         * Same pattern; the native call used here is JnaResFile.fileDelete.
         */
        public
        PbFutureResult<Boolean, ? extends PbException> deleteFile(final ResName resName) {
            PbArguments.checkNotNull(resName,
                    "resName");

            synchronized (isMonitor) {
                checkReleased();

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                final PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(resName.encode());
                try
                {
                    if(jnaResName.isPresent())
                    {
                        result.set(JnaResFile.fileDelete(jnaResName.get()));
                    }
                    else
                    {
                        result.setException(
                                InvalidResourceNameException.newInstance(
                                        PbStrings.format(
                                                "%s is an invalid resource path.",
                                                resName.encode())));

                    }
                }
                finally
                {
                    References.cleanup(jnaResName);
                }

                return result;
            }
        }

        /**
         * Same pattern; the Boolean comes from JnaResFile.isDirectory.
         */
        public
        PbFutureResult<Boolean, ? extends PbException> isDirectory(final ResName resName) {
            PbArguments.checkNotNull(resName,
                    "resName");

            synchronized ( isMonitor )
            {
                checkReleased();

                SimpleFutureResult<Boolean, PbException> result = SimpleFutureResult.newInstance();
                final PbOptional<JnaResName> jnaResName = JnaResName.tryCreate(resName.encode());
                try
                {
                    if(jnaResName.isPresent())
                    {
                        result.set(JnaResFile.isDirectory(jnaResName.get()));
                    }
                    else
                    {
                        result.setException(
                                InvalidResourceNameException.newInstance(
                                        PbStrings.format(
                                                "%s is an invalid resource path.",
                                                resName.encode())));

                    }
                }
                finally
                {
                    References.cleanup(jnaResName);
                }

                return result;
            }
        }

        /**
         * Adds no release work of its own beyond what the base class does.
         */
        @Override
        protected
        void onReleaseImpl() {

        }

        /**
         * Schedules the task once at start, so the state machine gets its first step without
         * waiting for a listFileTree call.
         */
        @Override
        protected
        void startImpl() {
            isTask.schedule();
        }

        /**
         * Each scheduled run advances intStateMachine by one proceed call. Both startImpl and
         * listFileTree trigger such runs.
         */
        protected
        void runImpl() {
            intStateMachine.proceed();
        }
    }
}
