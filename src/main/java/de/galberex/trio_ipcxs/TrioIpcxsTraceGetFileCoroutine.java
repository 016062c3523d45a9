/*
 * Answers a trace-file request by running as a coroutine: each call to processImpl resumes from
 * the first step whose state field is still null. It lists the tracing directory, keeps the plain
 * files ending in ".xztrace", and wraps the first one in a producer that detects a file name from
 * its data. Once that name is known, a single trace file is sent on its own under that name, and
 * several are bundled into one zip archive. The response carries the chosen file name plus a
 * receive stream, and any PbException becomes an error response.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx.IpcxFileBufferProducerReceiveStream;
import de.galberex.ipcx.IpcxFileReceiveStreamList;
import de.galberex.ipcx.IpcxInvokeCoroutine;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.pb_ipcx.PbIpcxDecoratingFileBufferProducer;
import de.galberex.pb_ipcx.PbIpcxZipBufferProducer;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.res_ipcx.ResIpcxFileBufferProducer;
import de.galberex.task.Task;
import de.galberex.tr_ipcxs.TrIpcxsTracingUtils;

import java.util.Iterator;
import java.util.Map;

public final class TrioIpcxsTraceGetFileCoroutine extends IpcxInvokeCoroutine<PbRcObject> {
    /**
     * Upper bound handed to every per-file buffer producer: 512 * 1024 = 524288.
     */
    private static final PbIntUnsigned MAX_BUFFER_SIZE = PbIntUnsigned.valueOf(512 * 1024);

    private ResName intTracingDirectoryName;
    /**
     * Walks the filtered trace entries; the first entry is consumed when the name-detecting
     * producer is built, and the rest are consumed only in the zip branch.
     */
    private Iterator<Map.Entry<ResNameComponent, ResDirectoryEntry>> intTraceFileEntryIt;
    /**
     * Name reported by the producer of the first trace file; used as that file's entry name inside
     * the zip.
     */
    private String intFirstFileName;
    /**
     * Owned reference, released in releaseImpl; reads the first trace file and reports a name
     * found in its data.
     */
    private TrioIpcxsFileNameDetectingBufferProducer intFileNameDetectingBufferProducer;
    /**
     * Detected name; non-null means the detection step is finished and is not repeated on later
     * resumes.
     */
    private String intFileName;
    /**
     * Stream finally returned with the response; owned here and released in releaseImpl.
     */
    private IpcxFileBufferProducerReceiveStream intFileReceiveStream;

    /**
     * Guards releaseImpl so the two owned references are released only once even if it runs again.
     */
    private boolean intReleased;

    public static TrioIpcxsTraceGetFileCoroutine newInstance(Task task, IpcxRequest request,
            PbOptional<PbRcObject> closure) {
        return new TrioIpcxsTraceGetFileCoroutine(task, request, closure);
    }

    private TrioIpcxsTraceGetFileCoroutine(Task task, IpcxRequest request, PbOptional<PbRcObject> closure) {
        super(task, request, closure);
    }

    /**
     * Can return early while waiting for the detected file name and is then resumed; every step is
     * guarded by a null check on its field, so completed work is skipped on re-entry.
     */
    @Override
    @SuppressWarnings("resource")
    protected void processImpl() {
        String trsMethod = "processImpl";
        try {
            if (extHalt2) {
                throw PbHaltException.newInstance();
            }

            // Only the first pass resolves the directory and writes the "Composing file..." trace
            // line.
            if (intTracingDirectoryName == null) {
                fixRequest.trs().append(getClass(), trsMethod, "Composing file...");
                intTracingDirectoryName = TrIpcxsTracingUtils.getTracingDirectory().getOrThrow();
            }

            // The listing and filtering happen once; later resumes reuse the iterator, whose
            // position records how many files have been taken.
            if (intTraceFileEntryIt == null) {
                ResDirectory tracingDirectory = JnaResFile.listDirectory(intTracingDirectoryName)
                        .orElse(null);
                if (tracingDirectory == null) {
                    throw PbException.newInstance("Listing the tracing directory failed.");
                }
                fixRequest.trs().setProperty("tracingDirectory", tracingDirectory);

                ResDirectoryEntryMap.Builder builder = ResDirectoryEntryMap.Builder.newInstance();
                for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : tracingDirectory.getEntries().entrySet()) {
                    // Subdirectories are skipped even if their name ends in ".xztrace"; files with
                    // any other suffix are ignored.
                    if (!entry.getValue().isDirectory() && entry.getKey().toString().endsWith(".xztrace")) {
                        builder.put(entry.getKey(), entry.getValue());
                    }
                }
                ResDirectoryEntryMap traceFileEntries = builder.build();

                intTraceFileEntryIt = traceFileEntries.entrySet().iterator();
            }

            if (intFileName == null) {
                if (intFileNameDetectingBufferProducer == null) {
                    // An empty filtered listing ends the request with an error response instead of
                    // an empty stream.
                    if (!intTraceFileEntryIt.hasNext()) {
                        throw PbException.newInstance("No trace files are currently available.");
                    }

                    Map.Entry<ResNameComponent, ResDirectoryEntry> mapEntry = intTraceFileEntryIt.next();
                    ResNameComponentList.Builder traceFileComponents = intTracingDirectoryName.getComponents()
                            .newBuilder();
                    traceFileComponents.add(mapEntry.getKey());
                    ResName traceFileName = ResName.newInstance(intTracingDirectoryName.getRoot(),
                            traceFileComponents.build());
                    // The trace file path is the tracing directory's components with the entry
                    // name appended, under the same root.
                    ResIpcxFileBufferProducer traceBufferProducer = ResIpcxFileBufferProducer.newInstance(
                            traceFileName, MAX_BUFFER_SIZE, fixRequest.trs().parentAnchorFactory());
                    try {
                        intFirstFileName = traceBufferProducer.getFileName();

                        IpcxFileBufferProducerReceiveStream traceReceiveStream =
                                IpcxFileBufferProducerReceiveStream.newInstance(traceBufferProducer,
                                        PbOptional.empty());
                        try {
                            intFileNameDetectingBufferProducer =
                                    TrioIpcxsFileNameDetectingBufferProducer.newInstance(traceReceiveStream,
                                            fixRequest.trs().parentAnchorFactory());
                        } finally {
                            // This method's own references are released once the next object has
                            // been built from them; only the name-detecting producer is kept in a
                            // field.
                            References.cleanup(traceReceiveStream);
                        }
                    } finally {
                        References.cleanup(traceBufferProducer);
                    }
                    // Registers the task's signalable so it can be woken once a file name becomes
                    // present.
                    intFileNameDetectingBufferProducer.addFileNamePresentSignalable(fixTask.asSignalable());
                }

                PbOptional<String> fileName = intFileNameDetectingBufferProducer.getFileName();
                // No name yet: return without setting a result, so the coroutine stays pending
                // until it is resumed.
                if (!fileName.isPresent()) {
                    return;
                }
                intFileName = fileName.get();
            }

            if (intFileReceiveStream == null) {
                // With the first entry already taken, hasNext being false means exactly one trace
                // file exists.
                if (!intTraceFileEntryIt.hasNext()) {
                    // Single file: it is exposed under the detected name with ".xztrace" appended,
                    // e.g. detected "abc" gives "abc.xztrace".
                    PbIpcxDecoratingFileBufferProducer fileBufferProducer =
                            PbIpcxDecoratingFileBufferProducer.newInstance(intFileName + ".xztrace",
                                    intFileNameDetectingBufferProducer, fixRequest.trs().parentAnchorFactory());
                    try {
                        intFileReceiveStream = IpcxFileBufferProducerReceiveStream.newInstance(fileBufferProducer,
                                PbOptional.empty());
                    } finally {
                        References.cleanup(fileBufferProducer);
                    }
                } else {
                    IpcxFileReceiveStreamList.Builder fileReceiveStreamsBuilder =
                            IpcxFileReceiveStreamList.Builder.newInstance();
                    try {
                        // Several files: the first archive entry reuses the name-detecting
                        // producer, since that producer has already consumed the first file, and
                        // it keeps the first file's own name.
                        PbIpcxDecoratingFileBufferProducer fileBufferProducer =
                                PbIpcxDecoratingFileBufferProducer.newInstance(intFirstFileName,
                                        intFileNameDetectingBufferProducer, fixRequest.trs().parentAnchorFactory());
                        try {
                            IpcxFileBufferProducerReceiveStream fileReceiveStream =
                                    IpcxFileBufferProducerReceiveStream.newInstance(fileBufferProducer,
                                            PbOptional.empty());
                            try {
                                fileReceiveStreamsBuilder.add(fileReceiveStream);
                            } finally {
                                References.cleanup(fileReceiveStream);
                            }
                        } finally {
                            References.cleanup(fileBufferProducer);
                        }

                        // A do-while fits because the else branch is entered only when hasNext was
                        // true, so the first next() has an element.
                        do {
                            Map.Entry<ResNameComponent, ResDirectoryEntry> mapEntry = intTraceFileEntryIt.next();
                            ResNameComponentList.Builder traceFileComponents = intTracingDirectoryName.getComponents()
                                    .newBuilder();
                            traceFileComponents.add(mapEntry.getKey());
                            ResName traceFileName = ResName.newInstance(intTracingDirectoryName.getRoot(),
                                    traceFileComponents.build());
                            // Each remaining trace file gets a fresh producer; its zip entry name
                            // is whatever that producer and stream report.
                            ResIpcxFileBufferProducer traceFileBufferProducer =
                                    ResIpcxFileBufferProducer.newInstance(traceFileName, MAX_BUFFER_SIZE,
                                            fixRequest.trs().parentAnchorFactory());
                            try {
                                IpcxFileBufferProducerReceiveStream fileReceiveStream =
                                        IpcxFileBufferProducerReceiveStream.newInstance(traceFileBufferProducer,
                                                PbOptional.empty());
                                try {
                                    fileReceiveStreamsBuilder.add(fileReceiveStream);
                                } finally {
                                    References.cleanup(fileReceiveStream);
                                }
                            } finally {
                                References.cleanup(traceFileBufferProducer);
                            }
                        } while (intTraceFileEntryIt.hasNext());

                        IpcxFileReceiveStreamList fileReceiveStreams = fileReceiveStreamsBuilder.build();
                        try {
                            // The archive is named from the detected name, e.g. "abc" gives
                            // "abc.zip".
                            PbIpcxZipBufferProducer zipBufferProducer =
                                    PbIpcxZipBufferProducer.newInstance(intFileName + ".zip", fileReceiveStreams,
                                            fixRequest.trs().parentAnchorFactory());
                            try {
                                intFileReceiveStream = IpcxFileBufferProducerReceiveStream.newInstance(zipBufferProducer,
                                        PbOptional.empty());
                            } finally {
                                References.cleanup(zipBufferProducer);
                            }
                        } finally {
                            References.cleanup(fileReceiveStreams);
                        }
                    } finally {
                        References.cleanup(fileReceiveStreamsBuilder);
                    }
                }
            }

            PbStore.Builder params = PbStore.Builder.newInstance();
            // The "filename" parameter is read from the final stream, so it matches the
            // single-file or zip naming chosen above.
            params.setValue("filename", intFileReceiveStream.getFileName());
            fixRequest.trs().append(getClass(), trsMethod, "Composing file successful.");
            fixRequest.setResponse(params.build(), intFileReceiveStream);
        } catch (PbException e) {
            fixRequest.setResponseError(PbException.newInstance("Composing file failed.", e));
        }
        // Reached after either a response or an error response, but not after the early return
        // that waits for a file name.
        setResult(PbVoid.getInstance());
    }

    @Override
    protected boolean releaseImpl() {
        if (!intReleased) {
            // Either field may still be null if processing stopped early, hence the nullable
            // cleanup.
            References.cleanupNullable(intFileNameDetectingBufferProducer);
            References.cleanupNullable(intFileReceiveStream);
            intReleased = true;
        }
        return super.releaseImpl();
    }
}
