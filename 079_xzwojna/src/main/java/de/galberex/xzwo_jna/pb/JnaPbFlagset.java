/*
 * Wraps a native flagset handle that maps flag names to numeric values and converts between a
 * flags value and its string form. Each method that takes a Java String first creates a temporary
 * native string. It then calls the JnaPbString overload and cleans the temporary up in a finally
 * block, so the temporary is released even when the native call throws.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.References;

public final class JnaPbFlagset extends JnaPbObject<JnaPbFlagset> {

    public static JnaPbFlagset create() {
        Pointer handle = JnaPbLibrary.pbFlagsetCreate();
        return new JnaPbFlagset(handle);
    }

    public static JnaPbFlagset wrap(Pointer handle) {
        return new JnaPbFlagset(handle);
    }

    //----- IMPLEMENTATION -----

    private JnaPbFlagset(Pointer ptr) {
        super(ptr);
    }

    private JnaPbFlagset(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * A null flag is rejected by Internals.ptr before the native call is made.
     */
    public long valueOf(JnaPbString flag) {
        return JnaPbLibrary.pbFlagsetFlag(ptrByRef.getValue(), Internals.ptr(flag));
    }

    public long valueOf(String flag) {
        JnaPbString pbFlag = JnaPbString.createFrom(flag);

        try {
            return valueOf(pbFlag);
        } finally {
            References.cleanup(pbFlag);
        }
    }

    public boolean hasFlag(JnaPbString name) {
        return JnaPbLibrary.pbFlagsetHasFlag(ptrByRef.getValue(), Internals.ptr(name));
    }

    /**
     * The native result is wrapped directly in a new JnaPbString, which the caller releases with
     * References.cleanup, as the String overloads do with their temporaries.
     */
    public JnaPbString generateFlagset(long flags) {
        return JnaPbString.wrap(JnaPbLibrary.pbFlagsetGenerate(ptrByRef.getValue(), flags));
    }

    public long parse(JnaPbString flags) {
        return JnaPbLibrary.pbFlagsetParse(ptrByRef.getValue(), Internals.ptr(flags));
    }

    public long parse(String flags) {
        JnaPbString pbFlags = JnaPbString.createFrom(flags);

        try {
            return parse(pbFlags);
        } finally {
            References.cleanup(pbFlags);
        }
    }

    @Override
    protected JnaPbFlagset wrapImpl(PointerByReference ptrByRef) {
        return new JnaPbFlagset(ptrByRef);
    }
}
