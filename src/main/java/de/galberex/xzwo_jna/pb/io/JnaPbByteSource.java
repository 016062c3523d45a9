/*
 * Wraps a native byte source handle and forwards each call to PbJnaLibrary with the handle from
 * ptrByRef, returning the native results unchanged. A read goes either into a native buffer or
 * into a Java array, each bounded by maxByteCount, and isByteSourceEnd and isByteSourceError
 * report the source's state between reads.
 */
package de.galberex.xzwo_jna.pb.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;

public final class JnaPbByteSource extends PbJnaObject<JnaPbByteSource> {
    public static JnaPbByteSource wrap(Pointer handle) {
        return new JnaPbByteSource(handle);
    }

    private JnaPbByteSource(Pointer handle) {
        super(handle);
    }

    private JnaPbByteSource(PointerByReference handlePtr) {
        super(handlePtr);
    }

    public boolean isByteSourceEnd() {
        return PbJnaLibrary.pbByteSourceEnd(ptrByRef.getValue());
    }

    public boolean isByteSourceError() {
        return PbJnaLibrary.pbByteSourceError(ptrByRef.getValue());
    }

    public long readBuffer(PbJnaBuffer buffer, long maxByteCount) {
        // The buffer is passed by reference rather than as a plain pointer, so the native read can
        // replace the handle the buffer holds, not only fill it.
        var bufferReferecence = Internals.ptrByRef(buffer);
        return PbJnaLibrary.pbByteSourceRead(ptrByRef.getValue(), bufferReferecence, maxByteCount);
    }

    public long readBytes(byte[] dest, long maxByteCount) {
        return PbJnaLibrary.pbByteSourceReadBytes(ptrByRef.getValue(), dest, maxByteCount);
    }

    @Override
    protected JnaPbByteSource wrapImpl(PointerByReference handlePtr) {
        return new JnaPbByteSource(handlePtr);
    }
}
