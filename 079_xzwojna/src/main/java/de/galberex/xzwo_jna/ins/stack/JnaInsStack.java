package de.galberex.xzwo_jna.ins.stack;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.ins.JnaInsLibrary;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;

public final class JnaInsStack extends JnaPbObject<JnaInsStack> {

    /**
     * Creates a stack with no anchor; null goes to the native side for it.
     */
    public static JnaInsStack create(final JnaInsStackOptions options) {
        return new JnaInsStack(JnaInsLibrary.insStackCreate(JnaPbObject.Internals.ptr(options), null));
    }

    /**
     * Same as the single-argument form, but passes the anchor's native pointer along.
     */
    public static JnaInsStack create(final JnaInsStackOptions options, final JnaTrAnchor anchor) {
        return new JnaInsStack(JnaInsLibrary.insStackCreate(JnaPbObject.Internals.ptr(options),
                JnaPbObject.Internals.ptr(anchor)));
    }

    /**
     * Wraps an existing native pointer without creating a new native object.
     */
    public static JnaInsStack wrap(final Pointer ptr) {
        return new JnaInsStack(ptr);
    }

    private JnaInsStack(Pointer ptr) {
        super(ptr);
    }

    private JnaInsStack(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected JnaInsStack wrapImpl(final PointerByReference ptrByRef) {
        return new JnaInsStack(ptrByRef);
    }

}
