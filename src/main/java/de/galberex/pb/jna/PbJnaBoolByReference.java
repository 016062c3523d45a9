package de.galberex.pb.jna;

import com.sun.jna.ptr.ByReference;

/**
 * Reference to a native pb boolean (an int: 0 is false, any other value true), used as an out
 * parameter of the native calls.
 */
public final class PbJnaBoolByReference extends ByReference {

    public static PbJnaBoolByReference newInstance() {
        return new PbJnaBoolByReference(false);
    }

    public PbJnaBoolByReference() {
        this(false);
    }

    private PbJnaBoolByReference(boolean value) {
        // Allocates 4 bytes, one native int at offset 0, which setValue and getValue read and
        // write.
        super(4);
        setValue(value);
    }

    public void setValue(boolean value) {
        // Writes exactly 1 for true and 0 for false.
        getPointer().setInt(0, value ? 1 : 0);
    }

    public boolean getValue() {
        return getPointer().getInt(0) != 0;
    }
}
