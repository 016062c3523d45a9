/*
 * Wraps a native split object behind JNA calls to JnaTrioLibrary, with the handle kept by the
 * JnaPbObject base. create hands the options pointer and an optional anchor pointer to the native
 * constructor, and wrap adopts a pointer that already exists. Each instance method reads the
 * current handle from ptrByRef and forwards it with its argument.
 */
package de.galberex.xzwo_jna.trio.split;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class JnaTrioSplit extends JnaPbObject<JnaTrioSplit>
{

    public static JnaTrioSplit create(final JnaTrioSplitOptions options, final Optional<JnaTrAnchor> anchor)
    {
        // With no anchor present, Pointer.NULL is what the native constructor receives.
        Pointer anchorPointer = Pointer.NULL;
        if(anchor.isPresent())
        {
            anchorPointer = Internals.ptr(anchor.get());
        }

        final Pointer ptr = JnaTrioLibrary.trioSplitCreate
        (
            Internals.ptr(options), 
            anchorPointer
        );
        return new JnaTrioSplit(ptr);
    }

    public static JnaTrioSplit wrap(final Pointer ptr)
    {
        return new JnaTrioSplit(ptr);
    }

    private JnaTrioSplit(final Pointer ptr)
    {
        super(ptr);
    }

    private JnaTrioSplit(final PointerByReference ptrByRef)
    {
        super(ptrByRef);
    }

    public void completeAnchor(final JnaTrAnchor anchor)
    {
        // The null check has to come first, because Internals.ptr below would otherwise get null.
        Arguments.checkNotNull(anchor, "anchor");

        JnaTrioLibrary.trioSplitTraceCompleteAnchor(this.ptrByRef.getValue(), Internals.ptr(anchor));
    }

    public JnaTrioSplitOptions getOptions()
    {
        // The returned pointer is wrapped in a new JnaTrioSplitOptions, so two calls give separate
        // Java objects.
        return JnaTrioSplitOptions.wrap(JnaTrioLibrary.trioSplitOptions(this.ptrByRef.getValue()));
    }

    public void setOptions(final JnaTrioSplitOptions options)
    {
        JnaTrioLibrary.trioSplitSetOptions(this.ptrByRef.getValue(), Internals.ptr(options));
    }

    /**
     * The base class calls this to rebuild a JnaTrioSplit from a PointerByReference.
     */
    @Override
    protected JnaTrioSplit wrapImpl(final PointerByReference ptrByRef)
    {
        return new JnaTrioSplit(ptrByRef);
    }

}
