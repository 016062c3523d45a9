package de.galberex.xzwo_system.ipc_modules.res;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResFileStreamReadResult;
import de.galberex.xzwo.res.ResFileStreamWriteResult;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Functions of the res ipc module.
 */
public class ResIpcFunctions extends BaseReferenceCountedObject {
    /** Sort of this object. */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, ResIpcFunctions.class);

    /**
     * Create new instance.
     *
     * @param session Session to use for function calls.
     * @return New instance.
     */
    public static ResIpcFunctions newInstance(IpcClientSession session) {
        // An empty anchor factory is passed on and then ignored by the constructor.
        return ResIpcFunctions.newInstance(session, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Create new instance.
     *
     * @param session Session to use for function calls.
     * @param anchorFactory Anchor factory, currently not used.
     * @return New instance.
     */
    public static ResIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
        // The anchor factory is wrapped in PbOptional.of without its own null check, so null
        // handling depends on PbOptional.of.
        return ResIpcFunctions.newInstance(session, PbOptional.of(anchorFactory));
    }

    /**
     * Create new instance.
     *
     * @param session Session to use for function calls.
     * @param anchorFactory Anchor factory, currently not used.
     * @return New instance.
     */
    public static ResIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        return new ResIpcFunctions(session, anchorFactory);
    }

    /** Session used for function calls. */
    private IpcClientSession fixSession;

    /**
     * Create new instance.
     *
     * @param session Session to use for function calls.
     * @param anchorFactory Anchor factory, currently not used.
     */
    private ResIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);
        // The session is retained for the lifetime of this object and cleaned up in onRelease, so
        // the caller keeps ownership of its own reference.
        this.fixSession = References.retain(session);
    }

    /**
     * Create new directory.
     *
     * @param name Name of the directory to create. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileCreateDirectory(ResName name) {
        // The monitor keeps checkReleased and the use of fixSession together, so a release cannot
        // run between the check and the send.
        synchronized (this.isMonitor) {
            // Calling any function after release fails here before anything is sent.
            checkReleased();
            return ResFileCreateDirectoryRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Delete directory.
     *
     * @param name Name of the directory to delete. Cannot be <code>null</code>.
     * @param recursive If true, all contents are deleted.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileDeleteDirectory(ResName name, boolean recursive) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileDeleteDirectoryRequest.newInstance(this.fixSession, name, recursive).getResult();
        }
    }

    /**
     * Delete file.
     *
     * @param name Name of the file to delete. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileDelete(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileDeleteRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Check if file exists.
     *
     * @param name Name of the file to check. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileExists(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileExistsRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Check if name is a directory.
     *
     * @param name Name to check. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileIsDirectory(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileIsDirectoryRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * List directory contents.
     *
     * @param name Name of the directory to list. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<PbOptional<ResDirectory>, PbException> fileListDirectory(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileListDirectoryRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Get modification time of a file.
     *
     * @param name Name of the file to get time for. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<PbOptional<PbTimeOfDay>, PbException> fileModificationTime(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileModificationTimeRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Read entire file content.
     *
     * @param name Name of the file to read. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<PbOptional<PbBuffer>, PbException> fileRead(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileReadRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Replace entire file content.
     *
     * @param name Name of the file to write. Cannot be <code>null</code>.
     * @param buffer Data to write to the file. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileWrite(ResName name, PbBuffer buffer) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileWriteRequest.newInstance(this.fixSession, name, buffer).getResult();
        }
    }

    /**
     * Return file size.
     *
     * @param name Name of the file to get size of. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Long, PbException> fileSize(ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileSizeRequest.newInstance(this.fixSession, name).getResult();
        }
    }

    /**
     * Create file and open the file for writing.
     * The file stays open until <code>fileStreamClose</code> is called for the identifier.
     *
     * @param identifier Identifier used for following calls. Cannot be <code>null</code>.
     * @param name Name of the file to open for writing. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileStreamOpenWrite(String identifier, ResName name) {
        // Opening only starts the call; the stream identifier counts as open only once the future
        // reports success.
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileStreamOpenWriteRequest.newInstance(this.fixSession, identifier, name).getResult();
        }
    }

    /**
     * Open a file for reading.
     * The file stays open until <code>fileStreamClose</code> is called for the identifier.
     *
     * @param identifier Identifier used for following calls. Cannot be <code>null</code>.
     * @param name Name of the file to open for reading. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileStreamOpenRead(String identifier, ResName name) {
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileStreamOpenReadRequest.newInstance(this.fixSession, identifier, name).getResult();
        }
    }

    /**
     * Read bytes from a stream.
     * A maximum of <code>byteLength</code> bytes are read from the stream.
     *
     * @param identifier Identifier of the stream to read from. Cannot be <code>null</code>.
     * @param byteLength Maximum number of bytes to read. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<ResFileStreamReadResult, PbException> fileStreamRead(String identifier, PbLongUnsigned byteLength) {
        // byteLength is an upper limit; the result buffer may hold fewer bytes, so check the end
        // and error flags in the result.
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileStreamReadRequest.newInstance(this.fixSession, identifier, byteLength).getResult();
        }
    }

    /**
     * Write bytes to a byte sink.
     *
     * @param identifier Identifier of the stream to write to. Cannot be <code>null</code>.
     * @param buffer Buffer with bytes to write. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<ResFileStreamWriteResult, PbException> fileStreamWrite(String identifier, PbBuffer buffer) {
        // The result reports only the sink end and error flags, not how many bytes were written.
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileStreamWriteRequest.newInstance(this.fixSession, identifier, buffer).getResult();
        }
    }

    /**
     * Close a file stream opened for reading or writing.
     *
     * @param identifier Identifier of the stream to close. Cannot be <code>null</code>.
     * @return Result of async call.
     * @throws IllegalArgumentException if argument is <code>null</code>.
     */
    public PbFutureResult<Boolean, PbException> fileStreamClose(String identifier) {
        // Closing is one more asynchronous call; release of this object does not close open
        // streams.
        synchronized (this.isMonitor) {
            checkReleased();
            return ResFileStreamCloseRequest.newInstance(this.fixSession, identifier).getResult();
        }
    }

    /**
     * @see PbRcBaseObject#onRelease()
     */
    @Override
    protected void onRelease() {
        // This gives back the session reference taken in the constructor.
        References.cleanup(this.fixSession);
    }
}
