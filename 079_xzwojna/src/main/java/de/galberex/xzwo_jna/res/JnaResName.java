package de.galberex.xzwo_jna.res;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbString;

/**
 * JNA wrapper for a resource name.
 */
public final class JnaResName extends JnaPbObject<JnaResName> {
    
    /**
     * Tries to create a resource name from an encoded name.
     * @param  src the encoded name.
     * @return empty() if the name could not be decoded, a name otherwise.
     */
    public static Optional<JnaResName> tryCreate(final JnaPbString src) {
        // Rejects null before the pointer is extracted for the native call.
        Arguments.checkNotNull(src, "src");
        
        // A null handle is the native signal that decoding failed.
        final Pointer handle = JnaResLibrary.resNameTryDecode(Internals.ptr(src));
        if (handle == null) { return Optional.empty(); }
        return Optional.of(JnaResName.wrap(handle));
    }
    
    /**
     * Tries to create a resource name from a java string. This method simply calls {@link
     * #tryCreate(JnaPbString)} from a java string, converting it via {@link JnaPbString#createFrom(String)}.
     * @param  src the encoded name.
     * @return empty() if the name could not be decoded, a name otherwise.
     */
    public static Optional<JnaResName> tryCreate(final String src) {
        Arguments.checkNotNull(src, "src");
        
        // The temporary native string is released in finally, so it is cleaned up whether decoding
        // succeeds, returns empty, or throws.
        final JnaPbString pbSrc = JnaPbString.createFrom(src);
        try {
            return JnaResName.tryCreate(pbSrc);
        } finally {
            // Cleans up only the temporary input string. The returned name is owned by the caller.
            References.cleanup(pbSrc);
        }
    }
    
    /**
     * Tries to create a resource name from an optional java string. If no string is present, the optional resource name
     * will not be present either.
     * @param  src an optional java string.
     * @return an optional resource name.
     */
    public static Optional<JnaResName> tryCreate(final Optional<String> src) {
        // The Optional itself must not be null. Only its content may be absent.
        Arguments.checkNotNull(src, "src");
        
        // An absent string short-circuits to empty() without allocating any native string.
        if (src.isPresent()) { return tryCreate(src.get()); }
        return Optional.empty();
    }
    
    /**
     * Wraps a native resource name pointer.
     * @param  ptr the pointer to a native resource name.
     * @return a wrapper around a resource name pointer.
     */
    public static JnaResName wrap(final Pointer ptr) { return new JnaResName(ptr); }
    
    private JnaResName(final Pointer ptr) {
        super(ptr);
    }
    private JnaResName(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }
    
    /**
     * Resolves a name to its file system path.
     * @return empty() if the path denoted by the name could not be resolved. A path otherwise.
     */
    public Optional<JnaPbString> getPath() {
        // A null result means the name has no resolvable file system path.
        final Pointer result = JnaResLibrary.resNameTryResolve(ptrByRef.getValue());
        if (result == null) { return Optional.empty(); }
        return Optional.of(JnaPbString.wrap(result));
    }

    /**
     * Subtype factory for the base class.
     */
    @Override
    protected JnaResName wrapImpl(final PointerByReference ptrByRef) {
        return new JnaResName(ptrByRef);
    }
}
