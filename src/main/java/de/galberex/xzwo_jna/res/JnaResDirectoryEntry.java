package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.res.jna.ResJnaLibrary;

/**
 * JNA wrapper for an entry in a directory.
 */
public final class JnaResDirectoryEntry extends PbJnaObject<JnaResDirectoryEntry> {
    
    /**
     * Wraps a native pointer to a directory entry.
     * @param  ptr the pointer to a directory entry.
     * @return a wrapper around a directory entry.
     */
    public static JnaResDirectoryEntry wrap(final Pointer ptr) { return new JnaResDirectoryEntry(ptr); }
    
    /**
     * Only reached through wrap, which is the sole way for callers to get an entry.
     */
    private JnaResDirectoryEntry(final Pointer ptr) { super(ptr); }
    private JnaResDirectoryEntry(final PointerByReference ptrByRef) { super(ptrByRef); }
    
    /**
     * @return <code>true</code> if this entry references a subdir, <code>false</code> if this entry references a file.
     */
    public boolean isDirectory() {
        // The native flag distinguishes a subdirectory (true) from a file (false). There is no
        // third state here.
        return ResJnaLibrary.resDirectoryEntryDirectory(ptrByRef.getValue());
    }

    /**
     * Subtype factory for the base class, matching the pattern of the other wrappers.
     */
    @Override
    protected JnaResDirectoryEntry wrapImpl(PointerByReference ptrByRef) {
        return new JnaResDirectoryEntry(ptrByRef);
    }
}
