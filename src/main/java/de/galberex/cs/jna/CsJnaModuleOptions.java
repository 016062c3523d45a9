/*
 * Wraps a native module options object, reading its identifier and include-private-data flag and
 * setting the flag through CsJnaLibrary calls on the held pointer.
 */
package de.galberex.cs.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaIdentifier;
import de.galberex.pb.jna.PbJnaObject;

public final class CsJnaModuleOptions extends PbJnaObject<CsJnaModuleOptions> {

    public static CsJnaModuleOptions wrap (final Pointer ptr) {
        return new CsJnaModuleOptions(ptr);
    }

    private CsJnaModuleOptions (final Pointer ptr) {
        super(ptr);
    }

    private CsJnaModuleOptions (final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public PbJnaIdentifier getIdentifier () {
        // Reads the pointer currently held in ptrByRef.
        return PbJnaIdentifier.wrap(CsJnaLibrary.csOptionsSystemIdentifier(ptrByRef.getValue()));
    }

    public boolean isIncludePrivateData () {
        return CsJnaLibrary.csOptionsIncludePrivateData(ptrByRef.getValue());
    }

    public void setIncludePrivateData (final boolean value) {
        // Passes the reference itself, not its value, so the native call gets the slot holding the
        // pointer. The getters read that slot's current value on each call.
        CsJnaLibrary.csOptionsSetIncludePrivateData(ptrByRef, value);
    }

    @Override
    protected CsJnaModuleOptions wrapImpl (final PointerByReference ptrByRef) {
        return new CsJnaModuleOptions(ptrByRef);
    }

}
