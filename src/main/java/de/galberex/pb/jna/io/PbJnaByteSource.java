/*
 * Thin Java view of a native byte source, where each method passes the handle held by the base
 * class to the matching native call. Both readBytes variants check the returned count with
 * PbIntegers.assertOk before narrowing it to int. readBuffer returns the native long unchanged.
 */
package de.galberex.pb.jna.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;

public final class PbJnaByteSource extends PbJnaObject<PbJnaByteSource> {
    public static PbJnaByteSource wrap(final Pointer ptr) {
        return new PbJnaByteSource(ptr);
    }

    private PbJnaByteSource(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaByteSource(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public boolean isByteSourceEnd() {
        return PbJnaLibrary.pbByteSourceEnd(ptrByRef.getValue());
    }

    public boolean isByteSourceError() {
        return PbJnaLibrary.pbByteSourceError(ptrByRef.getValue());
    }

    public long readBuffer(final PbJnaBuffer buffer, final long maxByteCount) {
        return PbJnaLibrary.pbByteSourceRead(ptrByRef.getValue(), buffer._ptrByRef(), maxByteCount);
    }

    /**
     * maxByteCount is passed through as given, while the one-argument overload uses the array
     * length instead.
     */
    public int readBytes(final byte[] bytes, final long maxByteCount) {
        final long read = PbJnaLibrary.pbByteSourceReadBytes(ptrByRef.getValue(), bytes, maxByteCount);
        PbIntegers.assertOk(read, "read");
        return (int) read;
    }

    public int readBytes(final byte[] bytes) {
        PbArguments.checkNotNull(bytes, "bytes");
        // Reads at most bytes.length bytes, so a 4096-byte array allows up to 4096 bytes per call.
        final long read = PbJnaLibrary.pbByteSourceReadBytes(ptrByRef.getValue(), bytes, bytes.length);
        PbIntegers.assertOk(read, "read");
        return (int) read;
    }

    @Override
    protected PbJnaByteSource wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaByteSource(ptrByRef);
    }
}
