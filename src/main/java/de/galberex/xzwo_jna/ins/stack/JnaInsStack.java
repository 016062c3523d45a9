/*
 * Typed handle for a native stack built from stack options and an optional trace anchor. Each
 * create overload unwraps its arguments to raw pointers, calls the native create function and
 * wraps the returned pointer. wrap adopts a pointer obtained elsewhere, and wrapImpl rebuilds an
 * instance from a pointer reference.
 */
package de.galberex.xzwo_jna.ins.stack;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ins.jna.InsJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.trace.jna.TrJnaAnchor;

public final class JnaInsStack extends PbJnaObject<JnaInsStack> {

    public static JnaInsStack create(final JnaInsStackOptions options) {
        // With no anchor given, null is passed in its place.
        return new JnaInsStack(InsJnaLibrary.insStackCreate(PbJnaObject.Internals.ptr(options), null));
    }

    public static JnaInsStack create(final JnaInsStackOptions options, final TrJnaAnchor anchor) {
        // Both handles are reduced to raw pointers through PbJnaObject.Internals.
        return new JnaInsStack(InsJnaLibrary.insStackCreate(PbJnaObject.Internals.ptr(options),
                PbJnaObject.Internals.ptr(anchor)));
    }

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
