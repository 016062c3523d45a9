package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.res.jna.ResJnaLibrary;

/**
 * JNA wrapper for a directory reference from the xzwo resource API.
 */
public final class JnaResDirectory extends PbJnaObject<JnaResDirectory> {
    
    /**
     * Creates a directory reference for the directory with the given name.
     * @param  name a reference to a directory name.
     * @return a wrapper around a directory reference.
     */
    public static JnaResDirectory create(final JnaResName name) {
        // Fails early in Java, because a null name would otherwise reach the native call as a null
        // pointer.
        PbArguments.checkNotNull(name, "name");
        
        // The native handle is wrapped without a null check, so a failed create still yields a
        // wrapper around whatever pointer came back.
        final Pointer handle = ResJnaLibrary.resDirectoryCreate(Internals.ptr(name));
        return new JnaResDirectory(handle);
    }
    
    /**
     * Wraps a directory reference.
     * @param  ptr the pointer to a directory reference.
     * @return a wrapper around a directory reference.
     */
    public static JnaResDirectory wrap(final Pointer ptr) { return new JnaResDirectory(ptr); }
    
    /**
     * Used by the static factories to wrap a pointer returned from the native library.
     */
    private JnaResDirectory(final Pointer ptr) { super(ptr); }
    /**
     * Used only by wrapImpl, so the base class can build a wrapper of this exact type around a
     * pointer reference.
     */
    private JnaResDirectory(final PointerByReference ptrByRef) { super(ptrByRef); }
    
    /**
     * Retrieves the length (the number of name components in the directory reference).
     * @return the length.
     */
    public long length() {
        // Reads the current pointer on every call rather than caching it, so the call follows
        // whatever the base class holds in ptrByRef.
        return ResJnaLibrary.resDirectoryLength(ptrByRef.getValue());
    }
    
    /**
     * Retrieves the <code>idx</code>-th name component of the path referenced by the directory reference.
     * @param  idx the index of the name component in the path.
     * @return the <code>idx</code>-th name component in the path.
     */
    public PbJnaString nameAt(final long idx) {
        // The index is passed to the native side unchecked. The caller keeps it within 0 to
        // length() - 1.
        final Pointer handle = ResJnaLibrary.resDirectoryNameComponentAt(ptrByRef.getValue(), idx);
        return PbJnaString.wrap(handle);
    }
    
    /**
     * Retrieves the <code>idx</code>-th entry denoted by the directory reference.
     * @param  idx the index of the entry.
     * @return the <code>idx</code>-th entry denoted by the directory reference.
     */
    public JnaResDirectoryEntry entryAt(final long idx) {
        // The index goes to the native side unchecked, as in nameAt. The resulting handle is
        // wrapped without a null check.
        final Pointer handle = ResJnaLibrary.resDirectoryEntryAt(ptrByRef.getValue(), idx);
        return JnaResDirectoryEntry.wrap(handle);
    }

    /**
     * Lets the generic base class create wrappers of this subtype without reflection.
     */
    @Override
    protected JnaResDirectory wrapImpl(PointerByReference ptrByRef) {
        return new JnaResDirectory(ptrByRef);
    }
}
