/*
 * Wraps a native byte sink and lets Java code act as one. _create puts the caller's write and
 * flush functions, in their JNA callback wrappers, into a context together with an optional
 * closure. It boxes that context, passes both wrappers and the box pointer to the native create
 * call, and wraps the pointer that comes back. Each wrapper's callback unboxes the pointer it is
 * given into that context and calls the Java function with the closure; the write callback first
 * copies the native bytes into a new array. Instance methods forward to the native sink functions
 * using the handle held by the base class.
 */
package de.galberex.pb.jna.io;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBoxedJobject;
import de.galberex.pb.jna.PbJnaCallback;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.base.refcount.References;

public final class PbJnaByteSink extends PbJnaObject<PbJnaByteSink> {
    /**
     * Receives the closure and a copy of the bytes to write; the boolean it returns is handed back
     * to native code as the callback's result.
     */
    public interface WriteFunc<CLOSURE> {
        boolean run(final PbOptional<CLOSURE> closure, final byte[] bytes);
    }

    /**
     * Like WriteFunc but with no data; its result is returned from the flush callback.
     */
    public interface FlushFunc<CLOSURE> {
        boolean run(final PbOptional<CLOSURE> closure);
    }

    /**
     * Native write signature: closure pointer, address of the bytes and their count as a 64-bit
     * length.
     */
    private interface WriteFuncWrapper extends Callback {
        boolean callback(final Pointer closurePtr, final Pointer bytesPtr, final long byteCount);
    }

    private interface FlushFuncWrapper extends Callback {
        boolean callback(final Pointer closurePtr);
    }

    public static <CLOSURE> PbJnaByteSink _create(final WriteFunc<CLOSURE> writeFunc,
                                                  final FlushFunc<CLOSURE> flushFunc,
                                                  final PbOptional<CLOSURE> closure) {
        PbArguments.checkNotNull(writeFunc, "writeFunc");
        PbArguments.checkNotNull(flushFunc, "flushFunc");
        final CreateFunctionContext<CLOSURE> createFunctionContext = new CreateFunctionContext<>(
                new WriteFuncWrapperImpl<>(writeFunc), new FlushFuncWrapperImpl<>(flushFunc), closure);
        // Boxing makes the context reachable through a pointer that both callbacks later unbox.
        // The box is cleaned up as soon as the create call returns or throws.
        final PbJnaBoxedJobject createFunctionContextBoxed = PbJnaBoxedJobject.create(createFunctionContext);
        final Pointer resultPtr;
        try {
            resultPtr = PbJnaLibrary.pb___ByteSinkCreate(createFunctionContext.getWriteFuncWrapper(),
                    createFunctionContext.getFlushFuncWrapper(), createFunctionContextBoxed._ptr());
        }
        finally {
            References.cleanup(createFunctionContextBoxed);
        }
        return wrap(resultPtr);
    }

    public static PbJnaByteSink wrap(final Pointer ptr) {
        return new PbJnaByteSink(ptr);
    }

    private PbJnaByteSink(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaByteSink(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public boolean isByteSinkError() {
        // ptrByRef.getValue() reads the current native handle from the base class on each call.
        return PbJnaLibrary.pbByteSinkError(ptrByRef.getValue());
    }

    public boolean writeBytes(final byte[] bytes, final long byteCount) {
        return PbJnaLibrary.pbByteSinkWriteBytes(ptrByRef.getValue(), bytes, byteCount);
    }

    public boolean flush() {
        return PbJnaLibrary.pbByteSinkFlush(ptrByRef.getValue());
    }

    @Override
    protected PbJnaByteSink wrapImpl(final PointerByReference ptrByRef) {
        return new PbJnaByteSink(ptrByRef);
    }

    private static final class WriteFuncWrapperImpl<CLOSURE> extends PbJnaCallback implements WriteFuncWrapper {
        private final WriteFunc<CLOSURE> writeFunc;

        public WriteFuncWrapperImpl(final WriteFunc<CLOSURE> writeFunc) {
            PbArguments.checkNotNull(writeFunc, "writeFunc");
            this.writeFunc = writeFunc;
        }

        @Override
        public final boolean callback(final Pointer closurePtr, final Pointer bytesPtr, final long byteCount) {
            // A null bytes pointer, a count failing PbIntegers.checkOk, or a negative count throws
            // before the narrowing cast to int below.
            PbArguments.checkNotNull(bytesPtr, "bytes");
            PbIntegers.checkOk(byteCount, "byteCount");
            PbArguments.checkGreaterOrEqual(byteCount, "byteCount", 0L, "0");
            final int byteCountInt = (int) byteCount;
            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closurePtr);
            @SuppressWarnings("unchecked")
            final CreateFunctionContext<CLOSURE> createFunctionContext = (CreateFunctionContext<CLOSURE>)
                    closureBoxed.value();
            // getByteArray copies byteCountInt bytes from native memory starting at offset 0. For
            // a byteCount of 16, the function gets a new 16-byte array and never holds the native
            // pointer.
            return writeFunc.run(createFunctionContext.getClosure(), bytesPtr.getByteArray(0L, byteCountInt));
        }
    }

    private static final class FlushFuncWrapperImpl<CLOSURE> extends PbJnaCallback implements FlushFuncWrapper {
        private final FlushFunc<CLOSURE> flushFunc;

        public FlushFuncWrapperImpl(final FlushFunc<CLOSURE> flushFunc) {
            PbArguments.checkNotNull(flushFunc, "flushFunc");
            this.flushFunc = flushFunc;
        }

        @Override
        public final boolean callback(final Pointer closurePtr) {
            // Same unboxing as the write callback; the closure pointer must be the box created in
            // _create.
            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closurePtr);
            @SuppressWarnings("unchecked")
            final CreateFunctionContext<CLOSURE> createFunctionContext = (CreateFunctionContext<CLOSURE>)
                    closureBoxed.value();
            return flushFunc.run(createFunctionContext.getClosure());
        }
    }

    /**
     * Plain holder shared by both callbacks; unlike the exec context, it is not reference-counted
     * and retains nothing in the closure.
     */
    private static final class CreateFunctionContext<CLOSURE> {
        private final WriteFuncWrapper writeFuncWrapper;
        private final FlushFuncWrapper flushFuncWrapper;
        private final PbOptional<CLOSURE> closure;

        public CreateFunctionContext(final WriteFuncWrapper writeFuncWrapper,
                                     final FlushFuncWrapper flushFuncWrapper, final PbOptional<CLOSURE> closure) {
            PbArguments.checkNotNull(writeFuncWrapper, "writeFuncWrapper");
            PbArguments.checkNotNull(flushFuncWrapper, "flushFuncWrapper");
            PbArguments.checkNotNull(closure, "closure");
            this.writeFuncWrapper = writeFuncWrapper;
            this.flushFuncWrapper = flushFuncWrapper;
            this.closure = closure;
        }

        public WriteFuncWrapper getWriteFuncWrapper() {
            return this.writeFuncWrapper;
        }

        public FlushFuncWrapper getFlushFuncWrapper() {
            return flushFuncWrapper;
        }

        public PbOptional<CLOSURE> getClosure() {
            return this.closure;
        }
    }
}
