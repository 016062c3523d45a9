/*
 * Runs a Java function through the native library's encapsulate call and hands it an optional
 * argument. encapsulate packs the function's callback wrapper and the argument into a
 * reference-counted context, boxes that context into a native pointer and passes both the wrapper
 * and the pointer to the library. When the wrapper's callback fires, it unboxes that pointer back
 * into the context and runs the function with the stored argument. The box and the context are
 * each cleaned up in finally blocks, box first, whether or not the native call throws.
 */
package de.galberex.pb.jna.exec;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModule;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaBoxedJobject;
import de.galberex.pb.jna.PbJnaCallback;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class PbJnaExec {
    /**
     * Java-side body to run; it receives the optional passed to encapsulate, which may be empty.
     */
    public interface EncapsulatedFunc<ARGUMENT> {
        void run(final PbOptional<ARGUMENT> argument);
    }

    /**
     * JNA callback shape the native side calls, with the boxed context pointer as its only
     * parameter.
     */
    private static interface EncapsulatedFuncWrapper extends Callback {
        void callback(final Pointer argument);
    }

    public static <ARGUMENT> void encapsulate(final EncapsulatedFunc<ARGUMENT> encapsulatedFunc,
                                              final PbOptional<ARGUMENT> argument) {
        // The wrapper is stored in the context, so the same instance that is handed to native code
        // stays reachable from the context until cleanup.
        final EncapsulateFuncContext<ARGUMENT> encapsulateFuncContext =
                new EncapsulateFuncContext<>(new EncapsulatedFuncWrapperImpl<>(encapsulatedFunc), argument);
        try {
            final PbJnaBoxedJobject contextBoxed = PbJnaBoxedJobject.create(encapsulateFuncContext);
            try {
                PbJnaLibrary.pb___ExecEncapsulate(encapsulateFuncContext.getEncapsulatedFuncWrapper(),
                        contextBoxed._ptr());
            }
            finally {
                // The box is released before the context it points at, and the nested finally
                // blocks make both cleanups run even if the native call throws.
                References.cleanup(contextBoxed);
            }
        }
        finally {
            References.cleanup(encapsulateFuncContext);
        }
    }

    private static final class EncapsulatedFuncWrapperImpl<ARGUMENT> extends PbJnaCallback
            implements EncapsulatedFuncWrapper {
        private final EncapsulatedFunc<ARGUMENT> encapsulatingFunc;

        public EncapsulatedFuncWrapperImpl(final EncapsulatedFunc<ARGUMENT> encapsulatingFunc) {
            PbArguments.checkNotNull(encapsulatingFunc, "encapsulatingFunc");
            this.encapsulatingFunc = encapsulatingFunc;
        }

        @Override
        public void callback(final Pointer argument) {
            // The pointer must be the one boxed in encapsulate, since its value is cast to
            // EncapsulateFuncContext and a different class would throw ClassCastException.
            final PbJnaBoxedJobject contextBoxed = PbJnaBoxedJobject.wrap(argument);
            @SuppressWarnings("unchecked")
            final EncapsulateFuncContext<ARGUMENT> context = (EncapsulateFuncContext<ARGUMENT>)
                    contextBoxed.value();
            this.encapsulatingFunc.run(context.getArgument());
        }
    }

    private static final class EncapsulateFuncContext<ARGUMENT> extends BaseReferenceCountedObject {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, EncapsulateFuncContext.class);

        private final EncapsulatedFuncWrapper encapsulatedFuncWrapper;
        private final PbOptional<ARGUMENT> argument;

        public EncapsulateFuncContext(final EncapsulatedFuncWrapper encapsulatedFuncWrapper,
                                      final PbOptional<ARGUMENT> argument) {
            super(SORT);
            PbArguments.checkNotNull(encapsulatedFuncWrapper, "encapsulatedFuncWrapper");
            PbArguments.checkNotNull(argument, "argument");
            this.encapsulatedFuncWrapper = encapsulatedFuncWrapper;
            this.argument = argument;
            // Only a present argument that is a PbRcObject gets an extra retain; empty optionals
            // and other objects are stored as they are. onRelease repeats this exact test, so each
            // retain is matched by one cleanup.
            if (this.argument.isPresent() && this.argument.get() instanceof PbRcObject) {
                References.retain((PbRcObject) this.argument.get());
            }
        }

        public EncapsulatedFuncWrapper getEncapsulatedFuncWrapper() {
            return this.encapsulatedFuncWrapper;
        }

        public PbOptional<ARGUMENT> getArgument() {
            return this.argument;
        }

        @Override
        protected void onRelease() {
            if (argument.isPresent() && argument.get() instanceof PbRcObject) {
                References.cleanup((PbRcObject) argument.get());
            }
        }
    }

    private PbJnaExec() {
    }
}
