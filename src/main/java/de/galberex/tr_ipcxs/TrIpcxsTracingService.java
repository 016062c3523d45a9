/*
 * Runs the tracing service behind the IPC option calls. Option changes arrive as direct calls or
 * as IPC requests, are staged in extOptions under the monitor, and take effect only when the
 * asynchronous task runs runImpl. That pass pushes the configuration to the trace system, rebuilds
 * the native file or split trace writer when trace-related settings change, syncs the private-data
 * flag into the native module options, notifies event subscribers and answers queued set requests.
 * The outer class only checks release state under its monitor and forwards each call to the
 * private Imp, which owns every resource and releases it in onReleaseImpl.
 */
package de.galberex.tr_ipcxs;

import de.galberex.cs.jna.CsJnaModule;
import de.galberex.cs.jna.CsJnaModuleOptions;
import de.galberex.ipcx.IpcxEventDistributor;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx.IpcxRequestQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVarDirect;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.tr_ipcx.TrIpcxMode;
import de.galberex.tr_ipcx.TrIpcxTracingServiceOptions;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.trio.file.jna.TrioFileJna;
import de.galberex.trio.file.jna.TrioFileJnaOptions;
import de.galberex.xzwo.trio.split.TrioSplitOptionsSize;
import de.galberex.xzwo.trio.split.TrioSplitOptions;
import de.galberex.trio.split.jna.TrioSplitJna;
import de.galberex.trio.split.jna.TrioSplitJnaOptions;

import java.util.Map;

public final class TrIpcxsTracingService
     extends AsyncHaltTaskTemplate {
    
    /**
     * Holds all state and does the work; each of its public methods checks release state under
     * isMonitor before touching extOptions, the queue or the distributor.
     */
    private static final class Imp
         extends AsyncHaltTaskTemplate.Imp {
        
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                TrIpcxsModule.INSTANCE,
                TrIpcxsTracingService.Imp.class);
        
        /**
         * File name appended to the tracing directory for the single trace file written in FILE
         * mode.
         */
        private static final ResNameComponent TRACE_NAME_COMPONENT =
                ResNameComponent.newInstance("trace.xztrace");
        
        
        /**
         * Internal requests.
         */
        private final IpcxRequestQueue intSetOptionsRequestQueue =
                IpcxRequestQueue.newInstance();
        
        /**
         * Native writer for FILE mode, null when tracing is off or another mode is chosen; each
         * branch of updateTrace clears the other writer, so only one is held at a time.
         */
        private TrioFileJna intTrioFile;
        
        /**
         * Native writer for SPLIT mode, writing into the tracing directory itself; null otherwise.
         */
        private TrioSplitJna intTrioSplit;
        
        /**
         * External options.
         */
        private final PbFieldVarDirect<TrIpcxTracingServiceOptions> extOptions =
                PbFieldVarDirect.newInstance(TrIpcxTracingServiceOptions.getDefaultInstance());
        
        /**
         * Receives each request's registration together with the current value, and in runImpl
         * each newly applied options value.
         */
        private final IpcxEventDistributor extOptionsEventDistributor;
        
        
        
        /**
         * The event distributor is built from the parent anchor factory of this object's trace
         * stream.
         */
        private Imp(final TraceAnchorFactory anchorFactory) {
            super(SORT, TrIpcxsTracingService.class, anchorFactory);
            
            extOptionsEventDistributor = IpcxEventDistributor.newInstance(
                    isTrs.parentAnchorFactory());
        }
        
        
        /**
         * Returns the value held by extOptions; nothing here waits for a staged update to be
         * applied.
         */
        public TrIpcxTracingServiceOptions getOptions() {
            synchronized (isMonitor) {
                checkReleased();
                
                return extOptions.getValue();
            }
        }
        
        /**
         * Stages the options and schedules the task; the trace configuration, writers and events
         * change only in runImpl, so callers see no effect until that pass.
         */
        public void setOptions(final TrIpcxTracingServiceOptions options) {
            synchronized (isMonitor) {
                checkReleased();
                
                extOptions.setNewValue(options);
                
                isTask.schedule();
            }
        }
        
        /**
         * Answers the request at once with the current options in serialization store format,
         * without involving the task.
         */
        public void getOptions(final IpcxRequest request) {
            PbArguments.checkNotNull(request, "request");
            
            synchronized (isMonitor) {
                checkReleased();
                
                request.setResponse(
                        extOptions.getValue().store(PbStoreOptions.SERIALIZATION_INSTANCE));
            }
        }
        
        /**
         * Decodes options from the request payload, stages them and queues the request, so its
         * reply is sent only after runImpl has applied the change.
         */
        public void setOptions(final IpcxRequest request) {
            PbArguments.checkNotNull(request, "request");
            
            synchronized (isMonitor) {
                checkReleased();
                
                final TrIpcxTracingServiceOptions options =
                        TrIpcxTracingServiceOptions.restore(request.getPayload(),
                                PbRestoreOptions.SERIALIZATION_INSTANCE);
                extOptions.setNewValue(options);
                
                // A full queue fails the request at once with an internal server error, and this
                // call schedules no pass; the decoded options are staged before the queue is
                // tried.
                if (!intSetOptionsRequestQueue.offer(request)) {
                    request.setResponseError(
                            IpcxInternalServerException.newInstance("Request queue is full"));
                    
                    return;
                }
                
                isTask.schedule();
            }   
        }
        
        /**
         * Registers the request for option-update events, passing the current value along with the
         * registration.
         */
        public void addValueUpdatedEventQueue(final IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                
                extOptionsEventDistributor.register(request, extOptions.getValue());
            }
        }
        
        public void removeValueUpdatedEventQueue(final IpcxRequest request) {
            synchronized (isMonitor) {
                checkReleased();
                
                extOptionsEventDistributor.deregister(request);
            }
        }
        
        /**
         * Runs one pass as soon as the task starts, so options staged before start are applied
         * without waiting for a schedule.
         */
        @Override
        protected void startImpl() {
            runImpl();
        }
        
        /**
         * Both native writers may be null here, hence the nullable cleanups; the distributor is
         * always set by the constructor.
         */
        @Override
        protected void onReleaseImpl() {
            References.cleanupNullable(intSetOptionsRequestQueue);
            References.cleanupNullable(intTrioFile);
            References.cleanupNullable(intTrioSplit);
            
            References.cleanup(extOptionsEventDistributor);
        }
        
        @Override
        protected void runImpl() {
            // A halt request wins over any staged change: the task halts and the staged options
            // stay unapplied.
            if (extHalt) {
                haltTask();
                
                return;
            }
            // Work happens only when extOptions reports a staged value; queued set requests are
            // answered only inside this block too.
            if (extOptions.updateNeeded()) {
                // Captures the previous options before update() replaces them; before the first
                // update the default instance is the baseline, so the first applied options are
                // compared against the defaults.
                final TrIpcxTracingServiceOptions oldOptions =
                        extOptions.isInitialized()
                        ? extOptions.getValue()
                        : TrIpcxTracingServiceOptions.getDefaultInstance();
                
                // When update() returns false, no configuration, writer, private-data or event
                // change happens, but the queued requests below are still answered.
                if (extOptions.update()) {
                    final TrIpcxTracingServiceOptions options = extOptions.getValue();
                    
                    // The full options go to the trace system in tracing store format on every
                    // applied update, even when no field differs.
                    isTrs.setConfiguration(options.store(PbStoreOptions.TRACING_INSTANCE));
                    
                    // Writers are rebuilt only when one of these four settings differs; changing
                    // only the private-data flag skips updateTrace and leaves existing trace files
                    // in place.
                    if ((options.isTraceActive() != oldOptions.isTraceActive())
                            || (options.getMode() != oldOptions.getMode())
                            || !options.getFileOptions().equals(oldOptions.getFileOptions())
                            || !options.getSplitOptions().equals(oldOptions.getSplitOptions())) {
                        updateTrace();
                    }
                    if (options.isIncludePrivateData() != oldOptions.isIncludePrivateData()) {
                        updateIncludePrivateData();
                    }
                    
                    // Subscribers are notified only after the writers and the private-data flag
                    // have been updated.
                    extOptionsEventDistributor.sendEvent(options);
                }
                
                // Drains every queued set request with an empty success response, so one pass
                // answers all set calls staged before it; the finally releases each polled
                // reference even if setting the response throws.
                for (PbOptional<IpcxRequest> request = intSetOptionsRequestQueue.poll();
                        request.isPresent();
                        request = intSetOptionsRequestQueue.poll()) {
                    try {
                        request.get().setResponse();
                    } finally {
                        References.cleanup(request);
                    }
                }
            }
        }
        
        
        /**
         * Brings the native writers in line with extOptions: when tracing is active it ensures the
         * tracing directory exists, deletes the plain files in it, then creates the writer for the
         * chosen mode and releases the other. Each PbException is caught and logged, so runImpl
         * carries on and the writers stay as far as this method got.
         */
        private void updateTrace() {
            final String trsMethod = "updateTrace";
            
            try {
                final TrIpcxTracingServiceOptions options = extOptions.getValue();
                if (options.isTraceActive()) {
                    final ResName directoryName =
                            TrIpcxsTracingUtils.getTracingDirectory().getOrThrow();
                    
                    final ResNameComponentList.Builder pathComponents =
                            ResNameComponentList.Builder.newInstance();
                    // Creates the path one level at a time: for components a, b, c it checks a,
                    // then a/b, then a/b/c under the same root, creating each level that is
                    // missing or is not a directory.
                    for (final ResNameComponent component : directoryName.getComponents()) {
                        pathComponents.add(component);
                        
                        final ResName pathName = ResName.newInstance(
                                directoryName.getRoot(),
                                pathComponents.build());
                        if (!JnaResFile.fileExists(pathName)
                                 || !JnaResFile.isDirectory(pathName)) {
                            // A failed create ends the whole update, so no file is deleted and no
                            // writer is changed.
                            if (!JnaResFile.createDirectory(pathName)) {
                                throw PbException.newInstanceFmt(
                                        "Could not create directory. Directory: %s",
                                        pathName);
                            }
                            isTrs.appendFmt(Imp.class, trsMethod,
                                    "Product directory created. Directory: %s", pathName);
                        }
                    }
                    
                    final PbOptional<ResDirectory> directory =
                            JnaResFile.listDirectory(directoryName);
                    if (!directory.isPresent()) {
                        throw PbException.newInstanceFmt(
                                "Could not list trace directory. Directory: %s",
                                directoryName);
                    }
                    // Every plain file in the directory is deleted whenever the writers are
                    // rebuilt with tracing active, so earlier trace output does not survive a
                    // mode, size or flag change; subdirectories are left alone.
                    if (!directory.get().getEntries().isEmpty()) {
                        for (final Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directory.get().getEntries().entrySet()) {
                            if (!entry.getValue().isDirectory()) {
                                final ResNameComponentList.Builder nameComponents =
                                        directoryName.getComponents().newBuilder();
                                nameComponents.add(entry.getKey());
                                
                                final ResName filename = ResName.newInstance(
                                        directoryName.getRoot(),
                                        nameComponents.build());
                                // Stops at the first file that cannot be deleted; files removed
                                // before it stay removed.
                                if (!JnaResFile.fileDelete(filename)) {
                                    throw PbException.newInstanceFmt(
                                            "Could not delete trace file. Filename: %s",
                                            filename);
                                }
                                
                                isTrs.appendFmt(Imp.class, trsMethod,
                                        "Trace file deleted. Filename: %s", filename);
                            }
                        }
                    }
                    
                    if (options.getMode() == TrIpcxMode.FILE) {
                        // The split writer is released before the file writer is built, so the two
                        // never run side by side.
                        intTrioSplit = References.unsetNullable(intTrioSplit);
                        
                        final ResNameComponentList.Builder directoryNameComponents =
                                directoryName.getComponents().newBuilder();
                        directoryNameComponents.add(TRACE_NAME_COMPONENT);
                        final ResName traceFilename = ResName.newInstance(
                                directoryName.getRoot(),
                                directoryNameComponents.build());
                        
                        final TrioFileOptions.Builder trioFileOptions = TrioFileOptions.Builder.newInstance();
                        trioFileOptions.setFlags(options.getFileOptions().getFlags());
                        // The size stays default unless the options set one, in which case its
                        // long value becomes a PbLongPositive.
                        PbDefaultable<PbLongPositive> size =
                                PbDefaultable.<PbLongPositive>getDefault();
                        if (!options.getFileOptions().getSize().isDefault()) {
                            size = PbDefaultable.<PbLongPositive>of(
                                    PbLongPositive.valueOf(options.getFileOptions().getSize().get().longValue()));
                        }
                        trioFileOptions.setSize(size);
                        trioFileOptions.setResName(traceFilename);
                        
                        // The builder is stored into a native store, wrapped as native options and
                        // passed to create; the nested finally blocks release the options and then
                        // the store, in reverse order of creation, even if create throws.
                        final PbJnaStore trioFileOptionsStoreJna = PbJnaStore.createFrom(
                                trioFileOptions.store(false));
                        try {
                            final  TrioFileJnaOptions trioFileOptionsJna = TrioFileJnaOptions.create(
                                    trioFileOptionsStoreJna);
                            try {
                                intTrioFile = References.setNullable(
                                        intTrioFile,
                                        TrioFileJna.create(
                                                trioFileOptionsJna,
                                                PbOptional.empty()));
                                
                                isTrs.appendFmt(Imp.class, trsMethod,
                                        "Trace file created. Filename: %s", traceFilename);
                            } finally {
                                References.cleanup(trioFileOptionsJna);
                            }
                        } finally {
                            References.cleanup(trioFileOptionsStoreJna);
                        }
                    } else if (options.getMode() == TrIpcxMode.SPLIT) {
                        // Mirrors the FILE branch, but the split writer also takes a count and
                        // gets the directory instead of a file name; the file writer is released
                        // first.
                        intTrioFile = References.unsetNullable(intTrioFile);
                        
                        final TrioSplitOptions.Builder trioSplitOptions = TrioSplitOptions.Builder.newInstance();
                        trioSplitOptions.setFlags(options.getSplitOptions().getFlags());
                        trioSplitOptions.setCount(options.getSplitOptions().getCount());
                        PbDefaultable<TrioSplitOptionsSize> size =
                                PbDefaultable.getDefault();
                        if (!options.getSplitOptions().getSize().isDefault()) {
                            size = PbDefaultable.<TrioSplitOptionsSize>of(
                                    TrioSplitOptionsSize.valueOf(options.getSplitOptions().getSize().get().longValue()));
                        }
                        trioSplitOptions.setSize(size);
                        trioSplitOptions.setDirectoryResName(directoryName);
                        
                        final PbJnaStore trioSplitOptionsStoreJna = PbJnaStore.createFrom(
                                trioSplitOptions.store(false));
                        try {
                            final TrioSplitJnaOptions trioSplitOptionsJna = TrioSplitJnaOptions.create(
                                    trioSplitOptionsStoreJna);
                            try {
                                intTrioSplit = References.setNullable(
                                        intTrioSplit,
                                        TrioSplitJna.create(
                                                trioSplitOptionsJna,
                                                PbOptional.empty()));
                                
                                isTrs.appendFmt(Imp.class, trsMethod,
                                        "Trace split created. Directory: %s", directoryName);
                            } finally {
                                References.cleanup(trioSplitOptionsJna);
                            }
                        } finally {
                            References.cleanup(trioSplitOptionsStoreJna);
                        }
                    } else {
                        // Any other mode keeps tracing active in the options but holds no writer.
                        intTrioFile = References.unsetNullable(intTrioFile);
                        intTrioSplit = References.unsetNullable(intTrioSplit);
                    }
                } else {
                    // With tracing off both writers are released; existing trace files are not
                    // deleted in this case.
                    intTrioFile = References.unsetNullable(intTrioFile);
                    intTrioSplit = References.unsetNullable(intTrioSplit);
                }
            } catch (final PbException e) {
                // Logged instead of rethrown, so runImpl still sends the event and answers queued
                // requests after a failure here.
                isTrs.appendExceptionNotable(Imp.class, trsMethod, e);
            }
        }
        
        /**
         * Copies the private-data flag into the native module's options, writing them back only
         * when the value differs, and releases the fetched options object in every case.
         */
        private void updateIncludePrivateData() {
            final String trsMethod = "updateIncludePrivateData";
            
            final TrIpcxTracingServiceOptions options = extOptions.getValue();
            
            final CsJnaModuleOptions csModuleOptions = CsJnaModule.getOptions();
            try {
                if (csModuleOptions.isIncludePrivateData() != options.isIncludePrivateData()) {
                    csModuleOptions.setIncludePrivateData(options.isIncludePrivateData());
                    isTrs.appendFmt(Imp.class, trsMethod,
                            "\"Include private data\" value updated. Value: %b",
                            csModuleOptions.isIncludePrivateData());
                    
                    CsJnaModule.setOptions(csModuleOptions);
                }
            } finally {
                References.cleanup(csModuleOptions);
            }
        }
        
    }
    
    
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            TrIpcxsModule.INSTANCE,
            TrIpcxsTracingService.class);
    
    
    /**
     * Builds the Imp and wraps it; the finally drops this method's own reference to imp whether or
     * not the wrapper was built.
     */
    public static TrIpcxsTracingService newInstance(
            final TraceAnchorFactory anchorFactory) {
        TrIpcxsTracingService.Imp imp = new TrIpcxsTracingService.Imp(anchorFactory);
        try {
            return new TrIpcxsTracingService(imp);
        } finally {
            References.cleanup(imp);
        }
    }
    
    
    private TrIpcxsTracingService(final TrIpcxsTracingService.Imp imp) {
        super(SORT, imp);
    }
    
    
    /**
     * Each public method checks release state under this object's monitor, then delegates to the
     * matching Imp method, which checks again under its own.
     */
    public TrIpcxTracingServiceOptions getOptions() {
        synchronized (isMonitor) {
            checkReleased();
            
            return imp().getOptions();
        }
    }
    
    public void setOptions(final TrIpcxTracingServiceOptions options) {
        synchronized (isMonitor) {
            checkReleased();
            
            imp().setOptions(options);
        }
    }
    
    public void getOptions(final IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            
            imp().getOptions(request);
        }
    }
    
    public void setOptions(final IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            
            imp().setOptions(request);
        }
    }
    
    public void addValueUpdatedEventQueueRegistration(final IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            
            imp().addValueUpdatedEventQueue(request);
        }
    }
    
    public void removeValueUpdatedEventQueueRegistration(final IpcxRequest request) {
        synchronized (isMonitor) {
            checkReleased();
            
            imp().removeValueUpdatedEventQueue(request);
        }
    }
    
    
    /**
     * The cast holds because the only constructor receives an Imp.
     */
    private TrIpcxsTracingService.Imp imp() {
        return (TrIpcxsTracingService.Imp) imp;
    }
    
}
