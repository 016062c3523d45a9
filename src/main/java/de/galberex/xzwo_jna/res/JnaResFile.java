package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.jna.io.PbJnaByteSource;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo_jna.pb.io.JnaPbByteSink;
import de.galberex.xzwo_jna.pb.io.JnaPbByteSource;
import de.galberex.res.jna.ResJnaLibrary;

/**
 * Provides file operations as static methods.
 */
public final class JnaResFile extends PbJnaObject<JnaResFile> {
    
    /**
     * Reads the contents of a file into a buffer.
     * @param  fileName a reference to a file name.
     * @param  maxBytes the maximum number of bytes to read.
     * @return a buffer with the file contents.
     */
    public static PbJnaBuffer readBuffer(final JnaResName fileName, final long maxBytes) {
        // The name is passed with no null check in Java, unlike JnaResDirectory.create. maxBytes
        // caps the read and goes through unchanged. The returned handle is wrapped even if it is
        // null.
        final Pointer handle = ResJnaLibrary.resFileReadBuffer(Internals.ptr(fileName),
                                                               maxBytes);
        return PbJnaBuffer.wrap(handle);
    }
    
    /**
     * Writes the contents of the given buffer to a file, overwriting the file if it exists, creating a new file
     * otherwise.
     * @param  fileName a reference to a file name.
     * @param  buf the buffer to write. Cannot be <code>null</code>.
     * @return <code>true</code> if the file was written successfully.
     */
    public static boolean writeBuffer(final JnaResName fileName, final PbJnaBuffer buf) {
        // Both pointers go straight to the native call. The boolean is the only failure signal,
        // and no exception is raised.
        return ResJnaLibrary.resFileWriteBuffer(Internals.ptr(fileName), Internals.ptr(buf));
    }
    
    /**
     * Creates a source from the contents of a file.
     * @param  fileName a reference to a valid file name.
     * @return a source if the file exists and the content can be opened for reading.
     */
    public static PbOptional<JnaPbByteSource> openByteSource(final JnaResName fileName) {
        // Here a null handle means the file is absent or cannot be opened. It is mapped to empty()
        // rather than wrapped.
        final Pointer ptr = ResJnaLibrary.resFileOpenByteSource(Internals.ptr(fileName));
        if (ptr == null) { return PbOptional.empty(); }
        return PbOptional.of(JnaPbByteSource.wrap(ptr));
    }
    
    /**
     * Creates a sink that writes in a file, overwriting an already existing file or creating a new file otherwise.
     * @param  fileName a reference to a valid file name.
     * @return a sink if the file content can be opened for writing.
     */
    public static PbOptional<JnaPbByteSink> openByteSink(final JnaResName fileName) {
        // A null return maps to empty(), the same as openByteSource. A non-null sink is wrapped
        // directly.
        final Pointer ptr = ResJnaLibrary.resFileOpenByteSink(Internals.ptr(fileName));
        if (ptr == null) { return PbOptional.empty(); }
        return PbOptional.of(JnaPbByteSink.wrap(ptr));
    }
    
    /**
     * Determines whether a file exists.
     * @param  fileName a reference to a file name.
     * @return <code>true</code> if the file exists, <code>false</code> otherwise.
     */
    public static boolean fileExists(final JnaResName fileName) {
        // Pure passthrough. Existence is decided on the native side.
        return ResJnaLibrary.resFileExists(Internals.ptr(fileName));
    }
    
    /**
     * Deletes a file or directory.
     * @param  fileName a reference to a file name.
     * @return <code>true</code> if anything was deleted, <code>false</code> otherwise.
     */
    public static boolean fileDelete(final JnaResName fileName) {
        // Per the contract above, this covers directories as well as files. false means nothing
        // was removed.
        return ResJnaLibrary.resFileDelete(Internals.ptr(fileName));
    }
    
    /**
     * Determines the size of a file in bytes.
     * @param  fileName a reference to a file name.
     * @return the size of the file.
     */
    public static long fileSize(final JnaResName fileName) {
        // The size is returned as the native long, with no Java-side mapping of error values.
        return ResJnaLibrary.resFileSize(Internals.ptr(fileName));
    }
    
    /**
     * Determines whether a file name denotes a directory.
     * @param  fileName a reference to a file name.
     * @return <code>true</code> if the file name denotes a directory, <code>false</code> otherwise (for example if no
     *         such file exists).
     */
    public static boolean isDirectory(final JnaResName fileName) {
        // A nonexistent name yields false, the same as a regular file.
        return ResJnaLibrary.resFileIsDirectory(Internals.ptr(fileName));
    }
    
    /**
     * List the contents of a directory.
     * @param  fileName a reference to a file name.
     * @return empty() if the directory cannot be opened or if the directory content cannot be listed. A
     *         directory reference otherwise.
     */
    public static PbOptional<JnaResDirectory> listDirectory(final JnaResName fileName) {
        // null means the directory could not be opened or listed. Callers see empty() instead of a
        // wrapper around a null pointer.
        final Pointer ptr = ResJnaLibrary.resFileListDirectory(Internals.ptr(fileName));
        if (ptr == null) { return PbOptional.empty(); }
        return PbOptional.of(JnaResDirectory.wrap(ptr));
    }
    
    /**
     * Creates a directory.
     * @param  path the directory path.
     * @return <code>true</code> if the directory was created, <code>false</code> otherwise.
     */
    public static boolean createDirectory(final JnaResName path) {
        // Creation failure is reported only through the boolean result.
        return ResJnaLibrary.resFileCreateDirectory(Internals.ptr(path));
    }
    
    /**
     * Deletes a directory.
     * @param  path the path to the directory to delete.
     * @param  recursive <code>true</code> to delete a directory including contents.
     * @return <code>true</code> if the directory was deleted, <code>false</code> otherwise.
     */
    public static boolean deleteDirectory(final JnaResName path, final boolean recursive) {
        // The recursive flag is forwarded as is. Whether non-empty directories are removed depends
        // on it.
        return ResJnaLibrary.resFileDeleteDirectory(Internals.ptr(path), recursive);
    }
    
    /*
     * The same operations for a ResName. Each converts the name to a native name for the one call
     * and releases it before returning.
     */

    public static PbOptional<PbJnaByteSource> openByteSource(final ResName fileName) {
        final JnaResName name = JnaResName.create(fileName);
        try {
            final Pointer ptr = ResJnaLibrary.resFileOpenByteSource(Internals.ptr(name));
            if (ptr == null) { return PbOptional.empty(); }
            return PbOptional.of(PbJnaByteSource.wrap(ptr));
        } finally {
            References.cleanup(name);
        }
    }

    public static boolean fileExists(final ResName fileName) {
        final JnaResName name = JnaResName.create(fileName);
        try {
            return fileExists(name);
        } finally {
            References.cleanup(name);
        }
    }

    public static boolean fileDelete(final ResName fileName) {
        final JnaResName name = JnaResName.create(fileName);
        try {
            return fileDelete(name);
        } finally {
            References.cleanup(name);
        }
    }

    public static boolean isDirectory(final ResName fileName) {
        final JnaResName name = JnaResName.create(fileName);
        try {
            return isDirectory(name);
        } finally {
            References.cleanup(name);
        }
    }

    public static boolean createDirectory(final ResName path) {
        final JnaResName name = JnaResName.create(path);
        try {
            return createDirectory(name);
        } finally {
            References.cleanup(name);
        }
    }

    /**
     * Lists a directory into a ResDirectory. Entry names that are no valid name components are
     * skipped.
     * @param  path the directory path.
     * @return empty() if the directory cannot be opened or listed.
     */
    public static PbOptional<ResDirectory> listDirectory(final ResName path) {
        final JnaResName name = JnaResName.create(path);
        try {
            final PbOptional<JnaResDirectory> directory = listDirectory(name);
            if (!directory.isPresent()) { return PbOptional.empty(); }
            try {
                final ResDirectoryEntryMap.Builder entries = ResDirectoryEntryMap.Builder.newInstance();
                final long length = directory.get().length();
                for (long idx = 0; idx < length; idx++) {
                    final PbJnaString itemName = directory.get().nameAt(idx);
                    final String component;
                    try {
                        component = itemName.toString();
                    } finally {
                        References.cleanup(itemName);
                    }
                    final JnaResDirectoryEntry entry = directory.get().entryAt(idx);
                    final boolean entryIsDirectory;
                    try {
                        entryIsDirectory = entry.isDirectory();
                    } finally {
                        References.cleanup(entry);
                    }
                    final PbOptional<ResNameComponent> componentName = ResNameComponent.fromString(component);
                    if (componentName.isPresent()) {
                        entries.put(componentName.get(),
                                    ResDirectoryEntry.Builder.newInstance().setDirectory(entryIsDirectory).build());
                    }
                }
                return PbOptional.of(ResDirectory.Builder.newInstance(path).setEntries(entries.build()).build());
            } finally {
                References.cleanup(directory.get());
            }
        } finally {
            References.cleanup(name);
        }
    }

    /**
     * Wraps a native pointer to a file.
     * @param  ptr a pointer to a file.
     * @return a wrapper around a file pointer.
     */
    public static JnaResFile wrap(final Pointer ptr) { return new JnaResFile(ptr); }
    
    /**
     * The static helpers above never construct this type. Instances come only from wrap.
     */
    private JnaResFile(final Pointer ptr) { super(ptr); }
    /**
     * Target of wrapImpl for the base class.
     */
    private JnaResFile(final PointerByReference ptrByRef) { super(ptrByRef); }

    /**
     * Subtype factory required by the generic base class.
     */
    @Override
    protected JnaResFile wrapImpl(final PointerByReference ptrByRef) {
        return new JnaResFile(ptrByRef);
    }
}
