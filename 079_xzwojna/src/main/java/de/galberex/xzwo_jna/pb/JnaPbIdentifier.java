/*
 * Wraps a native identifier handle that is either created empty or parsed from a native string,
 * and exposes its text. fromString turns a null handle from the native try-create call into
 * Optional.empty instead of throwing. string() gets a temporary native string from jnaString and
 * copies its text into a Java String. It releases the temporary in finally, whether or not the
 * copy succeeds.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.refcount.References;

public final class JnaPbIdentifier extends JnaPbObject<JnaPbIdentifier> {

    public static JnaPbIdentifier create() {
        Pointer handle = JnaPbLibrary.pbIdentifierCreate();
        return new JnaPbIdentifier(handle);
    }

    public static Optional<JnaPbIdentifier> fromString(JnaPbString str) {
        Arguments.checkNotNull(str, "str");

        Pointer handle = JnaPbLibrary.pbIdentifierTryCreateFromString(Internals.ptr(str));
        if (handle == null) {
            return Optional.empty();
        }

        return Optional.of(wrap(handle));
    }

    public static JnaPbIdentifier wrap(Pointer handle) {
        return new JnaPbIdentifier(handle);
    }

    //----- IMPLEMENTATION -----

    private JnaPbIdentifier(Pointer ptr) {
        super(ptr);
    }

    private JnaPbIdentifier(PointerByReference ptrByRef) {
        super(ptrByRef);
    }


    /**
     * Each call returns a new wrapper that the caller must release; string() follows that pattern.
     */
    public JnaPbString jnaString() {
        return JnaPbString.wrap(JnaPbLibrary.pbIdentifierString(ptrByRef.getValue()));
    }

    public String string() {
        JnaPbString pbs = jnaString();
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    @Override
    protected JnaPbIdentifier wrapImpl(PointerByReference ptrByRef) {
        return new JnaPbIdentifier(ptrByRef);
    }
}
