/*
 * Wraps a native byte buffer and copies bytes between it and Java arrays or PbBuffer. Every create
 * path copies its source into a new native buffer. Reads go through the handle's current value.
 * Appends pass the PointerByReference itself, so the native call can replace the handle it holds.
 */
package de.galberex.pb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbIntegers;

public final class PbJnaBuffer extends PbJnaObject<PbJnaBuffer> {

    public static PbJnaBuffer create() {
        final Pointer handle = PbJnaLibrary.pbBufferCreate();
        return new PbJnaBuffer(handle);
    }

    /**
     * The native side copies src, so later changes to src do not reach the new buffer.
     */
    public static PbJnaBuffer createFrom(/*COPY*/final PbJnaBuffer src) {
        PbArguments.checkNotNull(src, "src");
        final Pointer handle = PbJnaLibrary.pbBufferCreateFrom(Internals.ptr(src));
        return new PbJnaBuffer(handle);
    }

    /**
     * Goes through a Java byte array: src is flattened with toByteArray, then the native library
     * copies those bytes.
     */
    public static PbJnaBuffer createFrom(/*COPY*/final PbBuffer src) {
        PbArguments.checkNotNull(src, "src");
        final byte[] srcBytes = src.toByteArray();
        final Pointer handle = PbJnaLibrary.pbBufferCreateFromBytesCopy(srcBytes, srcBytes.length);
        return new PbJnaBuffer(handle);
    }

    public static PbJnaBuffer createFromBytes(/*COPY*/final byte[] src) {
        PbArguments.checkNotNull(src, "src");
        final Pointer handle = PbJnaLibrary.pbBufferCreateFromBytesCopy(src, src.length);
        return new PbJnaBuffer(handle);
    }

    public static PbJnaBuffer wrap(final Pointer handle) {
        return new PbJnaBuffer(handle);
    }

    private PbJnaBuffer(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaBuffer(/*IN-OUT*/final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public long length() {
        return PbJnaLibrary.pbBufferLength(ptrByRef.getValue());
    }

    /**
     * Fills the whole of bytes, reading bytes.length bytes from the buffer starting at byteIdx.
     */
    public void readBytes(final long byteIdx, /*OUT*/final byte[] bytes) {
        PbJnaLibrary.pbBufferReadBytes(ptrByRef.getValue(), byteIdx, bytes, bytes.length);
    }

    public PbBuffer toBuffer() {
        return PbBuffer.copyOf(toByteArray());
    }

    /**
     * The length is checked first. An empty buffer returns a new zero-length array without using
     * the backing pointer, which the code only requires to be non-null when there is data.
     * Otherwise the bytes from offset 0 up to the length are copied out of native memory.
     */
    public byte[] toByteArray() {
        final long length = PbJnaLibrary.pbBufferLength(ptrByRef.getValue());
        PbIntegers.assertOk(length, "length");
        final Pointer backing = PbJnaLibrary.pbBufferBacking(ptrByRef.getValue());
        if (length == 0) {
            return new byte[0];
        }
        PbAsserts.assertNotNull(backing, "backing");
        return backing.getByteArray(0, (int)length);
    }

    /**
     * Passes ptrByRef rather than its value, so the native append may swap the handle stored in
     * this object.
     */
    public void appendBytes(final byte[] bytes) {
        PbJnaLibrary.pbBufferAppendBytes(ptrByRef, bytes, bytes.length);
    }

    public void appendBuffer(final PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        // The byte count comes from buffer.size(), which matches the length of the array that
        // buffer.toByteArray() returns.
        PbJnaLibrary.pbBufferAppendBytes(ptrByRef, buffer.toByteArray(), buffer.size());
    }

    @Override
    protected PbJnaBuffer wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        return new PbJnaBuffer(ptrByRef);
    }
}
