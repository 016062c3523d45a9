/*
 * Thin wrapper over a native byte sink handle. Each method passes the current handle in ptrByRef
 * to the matching PbJnaLibrary call and returns the native boolean unchanged. Instances come only
 * from wrap or wrapImpl, because both constructors are private.
 */
package de.galberex.xzwo_jna.pb.io;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;

public final class JnaPbByteSink extends PbJnaObject<JnaPbByteSink> {
    public static JnaPbByteSink wrap(Pointer handle) {
        return new JnaPbByteSink(handle);
    }

    private JnaPbByteSink(Pointer handle) {
        super(handle);
    }

    private JnaPbByteSink(PointerByReference handlePtr) {
        super(handlePtr);
    }

    public boolean isByteSinkError() {
        return PbJnaLibrary.pbByteSinkError(ptrByRef.getValue());
    }

    /**
     * maxByteCount, not source.length, is what bounds the write passed to the native call.
     */
    public boolean writeBytes(byte[] source, long maxByteCount) {
        return PbJnaLibrary.pbByteSinkWriteBytes(ptrByRef.getValue(), source, maxByteCount);
    }

    public boolean flush() {
        return PbJnaLibrary.pbByteSinkFlush(ptrByRef.getValue());
    }

    @Override
    protected JnaPbByteSink wrapImpl(PointerByReference handlePtr) {
        return new JnaPbByteSink(handlePtr);
    }
}
