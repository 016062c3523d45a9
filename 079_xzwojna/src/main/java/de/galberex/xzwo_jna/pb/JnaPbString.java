/*
 * Wraps a native string stored as an array of 32-bit code points. createFrom passes a code point
 * array to a copying native constructor, and toStringImpl reads the same layout back from the
 * backing pointer. Both length and toStringImpl run the native length through Integers.assertOk
 * before narrowing it to int.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Integers;
import de.galberex.base.Strings;

public final class JnaPbString extends JnaPbObject<JnaPbString> {
    public static JnaPbString create() {
        var handle = JnaPbLibrary.pbStringCreate();
        return new JnaPbString(handle);
    }

    public static JnaPbString createFrom(String src) {
        Arguments.checkNotNull(src, "src");
        var buf = Strings.getCodePoints(src);
        // The array's own length is the count, so the native copy takes exactly as many elements
        // as getCodePoints produced.
        var handle = JnaPbLibrary.pbStringCreateFromCharsCopy(buf, buf.length);
        return new JnaPbString(handle);
    }

    public static JnaPbString wrap(Pointer handle) {
        return new JnaPbString(handle);
    }

    private JnaPbString(Pointer handle) {
        super(handle);
    }

    private JnaPbString(PointerByReference handlePtr) {
        super(handlePtr);
    }

    public int length() {
        long result = JnaPbLibrary.pbStringLength(ptrByRef.getValue());
        Integers.assertOk(result, "length");
        return (int) result;
    }

    @Override
    protected String toStringImpl() {
        long length = JnaPbLibrary.pbStringLength(ptrByRef.getValue());
        Integers.assertOk(length, "length");
        Pointer backingPtr = JnaPbLibrary.pbStringBacking(ptrByRef.getValue());
        // we use getIntArray here since we're talking about an array of
        // 32-bit code points (basically a pointer to the character buffer.)
        var valueBuf = backingPtr.getIntArray(0L, (int) length);
        // This constructor treats the ints as Unicode code points, so a code point above 0xFFFF
        // becomes two chars and the Java length can exceed the native length.
        return new String(valueBuf, 0, valueBuf.length);
    }

    @Override
    protected JnaPbString wrapImpl(PointerByReference handlePtr) {
        return new JnaPbString(handlePtr);
    }
}
