/*
 * Wraps a native update handle in JnaPbObject. fromStore asks the native library to create an
 * update from a store's pointer and wraps the result. updateCurrent returns the update's current
 * store as a new JnaPbStore wrapper, and updateTable hands the update's reference holder to the
 * native table update.
 */
package de.galberex.xzwo_jna.cs.update;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.cs.JnaCsLibrary;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbStore;

public final class JnaCsUpdate extends JnaPbObject<JnaCsUpdate> {

    //
    // JnaCsUpdate fns
    //

    public static void updateTable(JnaCsUpdate update) {
        // Passes the PointerByReference itself rather than its value, so the native call can read
        // or replace the pointer it holds; updateCurrent passes only the current value.
        JnaCsLibrary.csUpdateTableUpdate(JnaPbObject.Internals.ptrByRef(update));
    }

    //
    // JnaCsUpdate wrap
    //

    public static JnaCsUpdate wrap(Pointer ptr) {
        return new JnaCsUpdate(ptr);
    }

    //
    // JnaCsUpdate create
    //

    public static JnaCsUpdate fromStore(JnaPbStore store) {
        return wrap(JnaCsLibrary.csUpdateCreate(JnaPbObject.Internals.ptr(store)));
    }

    //
    // JnaCsUpdate private
    //

    private JnaCsUpdate(Pointer ptr) {
        super(ptr);
    }

    private JnaCsUpdate(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    //
    // JnaCsUpdate object
    //

    public JnaPbStore updateCurrent() {
        return JnaPbStore.wrap(JnaCsLibrary.csUpdateCurrent(this.ptrByRef.getValue()));
    }

    @Override
    protected JnaCsUpdate wrapImpl(PointerByReference ptrByRef) {
        return new JnaCsUpdate(ptrByRef);
    }

}
