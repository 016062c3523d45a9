package de.galberex.xzwo_jna.trio.file;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

/**
 * JNA version of the Trio file options.
 */
public final class JnaTrioFileOptions extends JnaPbObject<JnaTrioFileOptions> {

    /**
     * Restores a set of Trio file options.
     *
     * @param options Stored options for the Trio file.
     *
     * @return The restored Trio file options.
     */
    public static JnaTrioFileOptions create(JnaPbStore options) {

        // Restores options from a saved store rather than building them from scratch.
        Pointer handle = JnaTrioLibrary.trioFileOptionsRestore(Internals.ptr(options));

        return new JnaTrioFileOptions(handle);
    }

    /**
     * {@link JnaPbObject} specific wrap method.
     *
     * @param handle The native pointer.
     *
     * @return The instance wrapper object.
     */
    public static JnaTrioFileOptions wrap(Pointer handle) {

        // Wraps an existing native pointer without restoring or copying anything.
        return new JnaTrioFileOptions(handle);
    }

    /**
     * Constructor.
     *
     * @param ptr The native pointer.
     */
    private JnaTrioFileOptions(Pointer ptr) {

        super(ptr);
    }

    /**
     * Constructor.
     *
     * @param ptrByRef The native pointer by reference.
     */
    private JnaTrioFileOptions(PointerByReference ptrByRef) {

        super(ptrByRef);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JnaTrioFileOptions wrapImpl(PointerByReference ptrByRef) {

        // Used by the base class to build a typed wrapper from a pointer reference.
        return new JnaTrioFileOptions(ptrByRef);
    }
}
