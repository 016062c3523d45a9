/*
 * Wraps a native store handle and moves data between it and the Java Store type through the binary
 * encoding. fromStore sends Encoder output through a temporary JnaPbBuffer into
 * tryDecodeFromBuffer, and toStore runs the reverse path through encodeToBuffer and Decoder.
 * Lookups take a JnaPbString address and pass the handle from ptrByRef to the matching native
 * call. Native objects created only for the duration of a method go to References.cleanup in a
 * finally block, while wrapped results are left to the caller.
 */
package de.galberex.xzwo_jna.pb;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Asserts;
import de.galberex.base.Buffer;
import de.galberex.base.Decoder;
import de.galberex.base.Encoder;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.Store;
import de.galberex.base.refcount.References;

public final class JnaPbStore extends JnaPbObject<JnaPbStore> {
    public static JnaPbStore create() {
        var handle = JnaPbLibrary.pbStoreCreate();
        return new JnaPbStore(handle);
    }

    public static JnaPbStore copyFrom(JnaPbStore store) {
        Arguments.checkNotNull(store, "store");
        var handle = JnaPbLibrary.pbStoreCreateFrom(Internals.ptr(store));
        return new JnaPbStore(handle);
    }

    public static Optional<JnaPbStore> tryDecodeFromBuffer(JnaPbBuffer buf) {
        Arguments.checkNotNull(buf, "buf");
        var handle = JnaPbLibrary.pbStoreBinaryTryDecodeFromBuffer(Internals.ptr(buf));
        // A null handle from the native decoder means the bytes did not decode as a store, so the
        // result is an empty Optional and null is never wrapped.
        if (handle == null) {
            return Optional.empty();
        } else {
            return Optional.of(new JnaPbStore(handle));
        }
    }

    /**
     * Converts a Java {@link Store} into a native store by encoding it
     * and decoding the resulting bytes through the runtime.
     */
    public static JnaPbStore fromStore(Store store) {
        Arguments.checkNotNull(store, "store");
        var encoder = Encoder.newInstance();
        encoder.encodeStore(store);
        var buf = JnaPbBuffer.createFromBytes(encoder.toBuffer().toByteArray());
        try {
            var result = tryDecodeFromBuffer(buf);
            // Bytes just produced by Encoder are expected to decode. The finally block runs on
            // both paths, so the temporary buffer is cleaned up even when the assertion fails.
            Asserts.assertPresent(result, "result");
            return result.get();
        } finally {
            References.cleanup(buf);
        }
    }

    public static JnaPbStore wrap(Pointer handle) {
        return new JnaPbStore(handle);
    }

    private JnaPbStore(Pointer handle) {
        super(handle);
    }

    private JnaPbStore(PointerByReference handlePtr) {
        super(handlePtr);
    }

    public JnaPbBuffer encodeToBuffer() {
        return JnaPbBuffer.wrap(JnaPbLibrary.pbStoreBinaryEncodeToBuffer(ptrByRef.getValue()));
    }

    public Store toStore() {
        var encoded = encodeToBuffer();
        try {
            // The native length is narrowed to int to size the array, which readBytes then fills
            // from offset 0.
            var buf = new byte[(int) encoded.length()];
            encoded.readBytes(0L, buf);
            var decoder = Decoder.newInstance(Buffer.copyOf(buf));
            Store store = decoder.decodeStore();
            // Trailing bytes after a complete store count as a parse error here, so a store
            // followed by extra data is not returned.
            decoder.ensureEof();
            return store;
        } catch (ParsingException e) {
            // A ParsingException from either decodeStore or ensureEof yields the empty store
            // instead of propagating.
            return Store.getEmptyInstance();
        } finally {
            References.cleanup(encoded);
        }
    }

    public long length() {
        return JnaPbLibrary.pbStoreLength(ptrByRef.getValue());
    }

    public boolean hasAddress(JnaPbString address) {
        return JnaPbLibrary.pbStoreHasAddress(ptrByRef.getValue(), Internals.ptr(address));
    }

    public boolean hasAddress(String address) {
        var nativeAddress = JnaPbString.createFrom(address);
        try {
            return hasAddress(nativeAddress);
        } finally {
            References.cleanup(nativeAddress);
        }
    }

    public JnaPbString getValue(JnaPbString address) {
        return JnaPbString.wrap(JnaPbLibrary.pbStoreValue(ptrByRef.getValue(), Internals.ptr(address)));
    }

    public boolean getValueBool(JnaPbString address) {
        var resultPtr = new IntByReference();
        JnaPbLibrary.pbStoreValueBool(ptrByRef.getValue(), resultPtr, Internals.ptr(address));
        // Any nonzero int written by the native call reads as true, so 1 and -1 both give true.
        return resultPtr.getValue() != 0;
    }

    public Optional<Long> getValueInt(JnaPbString address) {
        var resultPtr = new LongByReference();
        // The native return flag decides the result: the long in resultPtr is returned only when
        // the call reports success, and otherwise the result is empty.
        if (JnaPbLibrary.pbStoreValueInt(ptrByRef.getValue(), resultPtr, Internals.ptr(address))) {
            return Optional.of(resultPtr.getValue());
        } else {
            return Optional.empty();
        }
    }

    public JnaPbStore getStore(JnaPbString address) {
        return JnaPbStore.wrap(JnaPbLibrary.pbStoreStore(ptrByRef.getValue(), Internals.ptr(address)));
    }

    @Override
    protected JnaPbStore wrapImpl(PointerByReference handlePtr) {
        return new JnaPbStore(handlePtr);
    }
}
