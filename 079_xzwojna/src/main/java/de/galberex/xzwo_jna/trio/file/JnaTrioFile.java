package de.galberex.xzwo_jna.trio.file;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

/**
 * JNA version of the Trio file.
 */
public final class JnaTrioFile extends JnaPbObject<JnaTrioFile> {

    /**
     * Creates a new Trio file object.
     *
     * @param options Options for the Trio file.
     * @param anchor  Optional anchor for completing missing anchor information.
     *
     * @return The new Trio file object.
     */
    public static JnaTrioFile create(JnaTrioFileOptions options, Optional<JnaTrAnchor> anchor) {

        Arguments.checkNotNull(options, "options");
        // The Optional itself must not be null; absence is expressed as an empty Optional.
        Arguments.checkNotNull(anchor, "anchor");

        // An absent anchor is passed to native code as a null pointer.
        Pointer anchorPtr = Pointer.NULL;

        if (anchor.isPresent()) {

            anchorPtr = Internals.ptr(anchor.get());
        }

        // Options and anchor are passed as pointers; ownership of them stays with the caller's
        // wrappers.
        Pointer ptr = JnaTrioLibrary.trioFileCreate(Internals.ptr(options), anchorPtr);

        return new JnaTrioFile(ptr);
    }

    /**
     * {@link de.galberex.xzwo_jna.pb.JnaPbObject} specific wrap method.
     *
     * @param ptr The native pointer.
     *
     * @return The instance wrapper object.
     */
    public static JnaTrioFile wrap(Pointer ptr) {

        return new JnaTrioFile(ptr);
    }

    /**
     * Constructor.
     *
     * @param ptr The native pointer.
     */
    private JnaTrioFile(Pointer ptr) {

        super(ptr);
    }

    /**
     * Constructor.
     *
     * @param ptrByRef The native pointer by reference.
     */
    private JnaTrioFile(PointerByReference ptrByRef) {

        super(ptrByRef);
    }

    /**
     * Forwards the given trace anchor to the anchor completer.
     *
     * @param anchor The trace anchor.
     */
    public void completeAnchor(JnaTrAnchor anchor) {

        Arguments.checkNotNull(anchor, "anchor");

        // The null check above keeps a null anchor from reaching the native completer.
        JnaTrioLibrary.trioFileTraceCompleteAnchor(this.ptrByRef.getValue(), Internals.ptr(anchor));
    }

    /**
     * Returns the options of the Trio file.
     *
     * @return The options of the Trio file.
     */
    public JnaTrioFileOptions getOptions() {

        // Each call wraps the returned native pointer in a new options object.
        return JnaTrioFileOptions.wrap(JnaTrioLibrary.trioFileOptions(this.ptrByRef.getValue()));
    }

    /**
     * Sets the options of the Trio file.
     *
     * @param options Options for the Trio file.
     */
    public void setOptions(JnaTrioFileOptions options) {

        // The options are not checked for null before the pointer is taken.
        JnaTrioLibrary.trioFileSetOptions(this.ptrByRef.getValue(), Internals.ptr(options));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JnaTrioFile wrapImpl(PointerByReference ptrByRef) {

        return new JnaTrioFile(ptrByRef);
    }
}
