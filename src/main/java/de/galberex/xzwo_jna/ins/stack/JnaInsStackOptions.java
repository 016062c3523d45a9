/*
 * Typed handle for native stack options. create asks the native side for a new object, and
 * createFrom asks for a new object based on an existing one. Both route the resulting pointer
 * through wrap, the same entry point used for pointers obtained elsewhere.
 */
package de.galberex.xzwo_jna.ins.stack;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ins.jna.InsJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;

public final class JnaInsStackOptions extends PbJnaObject<JnaInsStackOptions> {

    public static JnaInsStackOptions create() {
        // Returns a handle to a new native options object.
        return JnaInsStackOptions.wrap(InsJnaLibrary.insStackOptionsCreate());
    }

    public static JnaInsStackOptions createFrom(JnaInsStackOptions options) {
        return JnaInsStackOptions.wrap(InsJnaLibrary.insStackOptionsCreateFrom(PbJnaObject.Internals.ptr(options)));
    }

    public static JnaInsStackOptions wrap(Pointer ptr) {
        return new JnaInsStackOptions(ptr);
    }

    private JnaInsStackOptions(Pointer ptr) {
        super(ptr);
    }

    private JnaInsStackOptions(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    @Override
    protected JnaInsStackOptions wrapImpl(PointerByReference ptrByRef) {
        return new JnaInsStackOptions(ptrByRef);
    }

}
