/*
 * Wraps a native buffer handle as a reference-counted Java object. The static factories get a
 * handle from the native library, either empty, copied from another native buffer or copied from
 * Java bytes, and pass it to the private constructor. The instance methods pass the held pointer
 * back to native calls. wrapImpl reaches the PointerByReference constructor when the base class
 * retains a new reference.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Integers;

public final class JnaPbBuffer extends JnaPbObject<JnaPbBuffer> {

    public static JnaPbBuffer create() {
        Pointer handle = JnaPbLibrary.pbBufferCreate();
        return new JnaPbBuffer(handle);
    }

    public static JnaPbBuffer createFrom(JnaPbBuffer src) {
        Arguments.checkNotNull(src, "src");

        Pointer handle = JnaPbLibrary.pbBufferCreateFrom(Internals.ptr(src));

        return new JnaPbBuffer(handle);
    }

    public static JnaPbBuffer createFrom(Buffer src) {
        Arguments.checkNotNull(src, "src");

        byte[] srcBytes = src.toByteArray();
        Pointer handle = JnaPbLibrary.pbBufferCreateFromBytesCopy(srcBytes, srcBytes.length);

        return new JnaPbBuffer(handle);
    }

    public static JnaPbBuffer createFromBytes(byte[] src) {
        Arguments.checkNotNull(src, "src");

        Pointer handle = JnaPbLibrary.pbBufferCreateFromBytesCopy(src, src.length);

        return new JnaPbBuffer(handle);
    }

    public static JnaPbBuffer wrap(Pointer handle) {
        return new JnaPbBuffer(handle);
    }

    //----- IMPLEMENTATION -----

    private JnaPbBuffer(Pointer ptr) {
        super(ptr);
    }

    private JnaPbBuffer(PointerByReference ptrByRef) {
        super(ptrByRef);
    }


    public long length() {
        return JnaPbLibrary.pbBufferLength(ptrByRef.getValue());
    }

    /**
     * Reads bytes.length bytes, starting at byteIdx, into the array.
     */
    public void readBytes(long byteIdx, byte[] bytes) {
        JnaPbLibrary.pbBufferReadBytes(ptrByRef.getValue(), byteIdx, bytes, bytes.length);
    }

    public Buffer toBuffer() {
        // Integers.assertOk checks the native length before it is narrowed to int for
        // getByteArray, which reads straight from the backing memory into a new Java array.
        long length = JnaPbLibrary.pbBufferLength(ptrByRef.getValue());
        Integers.assertOk(length, "length");

        Pointer backing = JnaPbLibrary.pbBufferBacking(ptrByRef.getValue());

        return Buffer.copyOf(backing.getByteArray(0, (int) length));
    }

    @Override
    protected JnaPbBuffer wrapImpl(PointerByReference ptrByRef) {
        return new JnaPbBuffer(ptrByRef);
    }
}
