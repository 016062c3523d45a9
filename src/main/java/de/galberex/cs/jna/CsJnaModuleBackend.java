/*
 * Exposes a Java module backend to native code through JNA, as a native backend object built from
 * Java callbacks. The three create overloads all end in the last one. The backend overload and the
 * deprecated overload first adapt their inputs into ConfigFunc, SetConfigFunc, InfoFunc and
 * StatusFunc, which exchange PbJnaStore and CsStatusJna values. The last overload wraps each
 * present function in a JNA Callback, bundles the callbacks with the closure in a
 * reference-counted ClosureWrapper, boxes it, and passes the callbacks and the box pointer to
 * csModuleBackendCreate. When native code calls a callback it hands the box pointer back, which is
 * unwrapped to reach the closure passed to the Java function.
 */
package de.galberex.cs.jna;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cs.CsBaseModuleBackend;
import de.galberex.cs.CsModule;
import de.galberex.cs.module.CsModuleConfigFunc;
import de.galberex.cs.module.CsModuleInfoFunc;
import de.galberex.cs.module.CsModuleSetConfigFunc;
import de.galberex.cs.status.jna.CsStatusJna;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOverload;
import de.galberex.base.UnimplementedException;
import de.galberex.pb.jna.PbJnaBoxedJobject;
import de.galberex.pb.jna.PbJnaCallback;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class CsJnaModuleBackend extends PbJnaObject<CsJnaModuleBackend> {

    /**
     * Uses the backend itself as the closure, so each callback reads from the backend object it
     * was built for. A function is mapped only when the backend reports support for it; absent
     * ones stay empty and reach native code as null callbacks. The module is not checked here but
     * is checked by the overload this delegates to.
     */
    public static <CLOSURE> CsJnaModuleBackend create (
        final PbJnaModule module,
        final CsBaseModuleBackend backend) {

        checkNotNull(backend, "backend");


        // Map config getter.
        PbOptional<ConfigFunc<CsBaseModuleBackend>> configFuncJna = PbOptional.empty();
        if (backend.isGetConfigSupported()) {
            configFuncJna = PbOptional.of(new ConfigFunc <CsBaseModuleBackend>() {
                @Override
                public PbJnaStore run (final PbOptional<CsBaseModuleBackend> closure,
                    final boolean includeDefaults, final boolean includePrivateData) {

                    // The closure handed back is the backend wrapped in PbOptional.of by the
                    // return statement below, so it should always be present.
                    PbAsserts.assertPresent(closure, "closure");
                    // The backend returns a plain store, which is converted into a JNA store so
                    // its native pointer can be handed back to the caller.
                    return PbJnaStore.createFrom(
                        closure.get().getConfig(includeDefaults, includePrivateData));
                }
            });
        }


        // Map config setter.
        PbOptional<SetConfigFunc<CsBaseModuleBackend>> setConfigFuncJna = PbOptional.empty();
        if (backend.isSetConfigSupported()) {
            setConfigFuncJna = PbOptional.of(new SetConfigFunc <CsBaseModuleBackend>() {
                @Override
                public void run (final PbOptional<CsBaseModuleBackend> closure, final PbJnaStore config) {
                    PbAsserts.assertPresent(closure, "closure");
                    // Native code supplies the config as a JNA store, which is turned back into a
                    // plain store before the backend sees it.
                    closure.get().setConfig(config.toStore());
                }
            });
        }


        // Map info getter.
        PbOptional<InfoFunc<CsBaseModuleBackend>> infoFuncJna = PbOptional.empty();
        if (backend.isGetInfoSupported()) {
            infoFuncJna = PbOptional.of(new InfoFunc <CsBaseModuleBackend>() {
                @Override
                public PbJnaStore run (final PbOptional<CsBaseModuleBackend> closure) {
                    PbAsserts.assertPresent(closure, "closure");
                    return PbJnaStore.createFrom(closure.get().getInfo());
                }
            });
        }


        // Status getter is not supported.
        PbOptional<StatusFunc<CsBaseModuleBackend>> statusFuncJna = PbOptional.empty();
        // Throwing here, before the delegating call, means no native backend is created for a
        // backend that reports status support. When the method returns, statusFuncJna is therefore
        // always empty.
        if (backend.isGetStatusSupported()) {
            throw new UnimplementedException("Backend status function is not implemented.");
        }


        return create(module, configFuncJna, setConfigFuncJna, infoFuncJna, statusFuncJna,
            PbOptional.of(backend));
    }

    public interface ConfigFunc <CLOSURE> {
        PbJnaStore run (PbOptional<CLOSURE> closure, boolean includeDefaults, boolean includePrivateData);
    }

    public interface SetConfigFunc <CLOSURE> {
        void run (PbOptional<CLOSURE> closure, PbJnaStore config);
    }

    public interface InfoFunc <CLOSURE> {
        PbJnaStore run (PbOptional<CLOSURE> closure);
    }

    public interface StatusFunc <CLOSURE> {
        CsStatusJna run (PbOptional<CLOSURE> closure);
    }

    /**
     * The PbOverload.Nr1 parameter only tells this signature apart from the non-deprecated
     * overload with the same arity. The config and info functions return plain stores and the
     * set-config function takes one, so each is adapted with PbJnaStore.createFrom or toStore.
     * statusFunc already has the JNA form and is passed through unchanged. The module and closure
     * are checked by the delegate.
     */
    @Deprecated
    public static <CLOSURE> CsJnaModuleBackend create (
        final PbOverload.Nr1 overload,
        final PbJnaModule module,
        final PbOptional<CsModuleConfigFunc<CLOSURE>> configFunc,
        final PbOptional<CsModuleSetConfigFunc<CLOSURE>> setConfigFunc,
        final PbOptional<CsModuleInfoFunc<CLOSURE>> infoFunc,
        final PbOptional<StatusFunc<CLOSURE>> statusFunc,
        final PbOptional<CLOSURE> closure) {

        checkNotNull(configFunc, "configFunc");
        checkNotNull(setConfigFunc, "setConfigFunc");
        checkNotNull(infoFunc, "infoFunc");
        checkNotNull(statusFunc, "statusFunc");


        // Map configFunc.
        PbOptional<ConfigFunc<CLOSURE>> configFuncJna;
        if (configFunc.isPresent()) {
            configFuncJna = PbOptional.of(new ConfigFunc <CLOSURE>() {
                @Override
                public PbJnaStore run (final PbOptional<CLOSURE> closure, final boolean includeDefaults,
                    final boolean includePrivateData) {

                    // The Optional itself is captured rather than its value; get() runs on every
                    // call and cannot fail, because this branch is taken only when it is present.
                    return PbJnaStore.createFrom(
                        configFunc.get().run(closure, includeDefaults, includePrivateData));
                }
            });

        } else {
            configFuncJna = PbOptional.empty();
        }


        // Map setConfigFunc.
        PbOptional<SetConfigFunc<CLOSURE>> setConfigFuncJna;
        if (setConfigFunc.isPresent()) {
            setConfigFuncJna = PbOptional.of(new SetConfigFunc <CLOSURE>() {
                @Override
                public void run (final PbOptional<CLOSURE> closure, final PbJnaStore config) {
                    setConfigFunc.get().run(closure, config.toStore());
                }
            });

        } else {
            setConfigFuncJna = PbOptional.empty();
        }


        // Map infoFunc.
        PbOptional<InfoFunc<CLOSURE>> infoFuncJna;
        if (infoFunc.isPresent()) {
            infoFuncJna = PbOptional.of(new InfoFunc <CLOSURE>() {
                @Override
                public PbJnaStore run (final PbOptional<CLOSURE> closure) {
                    return PbJnaStore.createFrom(infoFunc.get().run(closure));
                }
            });

        } else {
            infoFuncJna = PbOptional.empty();
        }


        return create(module, configFuncJna, setConfigFuncJna, infoFuncJna, statusFunc,
            closure);
    }

    /**
     * Performs the native creation step that the other overloads end in. Every Optional must be
     * non-null, though any may be empty.
     */
    public static <CLOSURE> CsJnaModuleBackend create (
        final PbJnaModule module,
        final PbOptional<ConfigFunc<CLOSURE>> configFunc,
        final PbOptional<SetConfigFunc<CLOSURE>> setConfigFunc,
        final PbOptional<InfoFunc<CLOSURE>> infoFunc,
        final PbOptional<StatusFunc<CLOSURE>> statusFunc,
        final PbOptional<CLOSURE> closure) {

        checkNotNull(module, "module");
        checkNotNull(configFunc, "configFunc");
        checkNotNull(setConfigFunc, "setConfigFunc");
        checkNotNull(infoFunc, "infoFunc");
        checkNotNull(statusFunc, "statusFunc");
        checkNotNull(closure, "closure");


        // Wrap callbacks.
        PbOptional<ConfigFuncWrapper> configFuncWrapper = PbOptional.empty();
        PbOptional<SetConfigFuncWrapper> setConfigFuncWrapper = PbOptional.empty();
        PbOptional<InfoFuncWrapper> infoFuncWrapper = PbOptional.empty();
        PbOptional<StatusFuncWrapper> statusFuncWrapper = PbOptional.empty();

        // Only present functions get a JNA wrapper. The getters on the ClosureWrapper later turn
        // each empty one into a null callback argument.
        if (configFunc.isPresent()) {
            configFuncWrapper = PbOptional.<ConfigFuncWrapper>of(
                new ConfigFuncWrapperImpl<>(configFunc.get()));
        }

        if (setConfigFunc.isPresent()) {
            setConfigFuncWrapper = PbOptional.<SetConfigFuncWrapper>of(
                new SetConfigFuncWrapperImpl<>(setConfigFunc.get()));
        }

        if (infoFunc.isPresent()) {
            infoFuncWrapper = PbOptional.<InfoFuncWrapper>of(
                new InfoFuncWrapperImpl<>(infoFunc.get()));
        }

        if (statusFunc.isPresent()) {
            statusFuncWrapper = PbOptional.<StatusFuncWrapper>of(
                new StatusFuncWrapperImpl<>(statusFunc.get()));
        }

        // The callback objects are stored next to the closure, so they remain reachable from the
        // boxed wrapper. JNA needs callback objects that native code may call later to stay
        // referenced on the Java side.
        ClosureWrapper<CLOSURE> closureWrapper = new ClosureWrapper<>(
            configFuncWrapper, setConfigFuncWrapper, infoFuncWrapper, statusFuncWrapper,
            closure);
        // The nested finally blocks release the box first and then the wrapper. If boxing throws,
        // the wrapper is still released.
        try {
            // The box turns the wrapper into a native pointer that each callback can convert back
            // into the same Java object.
            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.create(closureWrapper);
            try {
                return wrap(CsJnaLibrary.csModuleBackendCreate(
                    module._ptr(),
                    (Callback)closureWrapper.getConfigFuncWrapper().orElse(null),
                    (Callback)closureWrapper.getSetConfigFuncWrapper().orElse(null),
                    (Callback)closureWrapper.getInfoFuncWrapper().orElse(null),
                    (Callback)closureWrapper.getStatusFuncWrapper().orElse(null),
                    closureBoxed._ptr()
                ));
            } finally {
                // Releases only this method's reference to the box, after the native create call
                // has returned. Any life beyond this point rests on references taken during
                // creation.
                References.cleanup(closureBoxed);
            }

        } finally {
            References.cleanup(closureWrapper);
        }
    }

    /**
     * Adopts an existing native backend pointer without calling into the library.
     */
    public static CsJnaModuleBackend wrap (final Pointer ptr) {
        return new CsJnaModuleBackend(ptr);
    }

    private CsJnaModuleBackend (final Pointer ptr) {
        super(ptr);
    }

    private CsJnaModuleBackend (final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    /**
     * Lets the PbJnaObject base class build new instances of this type from a pointer reference.
     */
    @Override
    protected CsJnaModuleBackend wrapImpl (final PointerByReference ptrByRef) {
        return new CsJnaModuleBackend(ptrByRef);
    }

    /**
     * JNA callback signature for the config getter. The returned Pointer is the native handle of
     * the resulting store.
     */
    private interface ConfigFuncWrapper extends Callback {
        Pointer callback (Pointer closure, boolean includeDefaults, boolean includePrivateData);
    }

    /**
     * Bridges one native config call to a ConfigFunc.
     */
    private final static class ConfigFuncWrapperImpl <CLOSURE> extends PbJnaCallback
        implements ConfigFuncWrapper {

        private final ConfigFunc<CLOSURE> configFunc;

        public ConfigFuncWrapperImpl (final ConfigFunc<CLOSURE> configFunc) {
            checkNotNull(configFunc, "configFunc");
            this.configFunc = configFunc;
        }

        @Override
        public final Pointer callback (
            final Pointer closure, final boolean includeDefaults, final boolean includePrivateData) {

            // The closure pointer is the one boxed in create. Unwrapping it yields the
            // ClosureWrapper, and the unchecked cast relies on native code passing back exactly
            // that pointer.
            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closure);
            ClosureWrapper<CLOSURE> backendClosure = (ClosureWrapper<CLOSURE>)closureBoxed.value();

            // Only the user closure is forwarded; the function never sees the wrapper or the other
            // callbacks.
            PbJnaStore result = configFunc.run(backendClosure.getClosure(),
                includeDefaults, includePrivateData);

            // Only the raw pointer of the result store is returned to native code.
            return result._ptr();
        }

    }

    private interface SetConfigFuncWrapper extends Callback {
        void callback (Pointer closure, Pointer config);
    }

    /**
     * Bridges a native set-config call, which passes the closure pointer and a store pointer and
     * expects no result.
     */
    private final static class SetConfigFuncWrapperImpl <CLOSURE> extends PbJnaCallback
        implements SetConfigFuncWrapper {

        private final SetConfigFunc<CLOSURE> setConfigFunc;

        public SetConfigFuncWrapperImpl (final SetConfigFunc<CLOSURE> setConfigFunc) {
            checkNotNull(setConfigFunc, "setConfigFunc");
            this.setConfigFunc = setConfigFunc;
        }

        @Override
        public final void callback (final Pointer closure, final Pointer config) {

            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closure);
            // The incoming config pointer is wrapped as a JNA store so the SetConfigFunc can
            // convert or read it.
            final PbJnaStore configJna = PbJnaStore.wrap(config);

            ClosureWrapper<CLOSURE> backendClosure = (ClosureWrapper<CLOSURE>)closureBoxed.value();
            setConfigFunc.run(backendClosure.getClosure(), configJna);
        }
    }

    /**
     * JNA callback signature for the info getter, with the same box unwrapping as the config
     * callback.
     */
    private interface InfoFuncWrapper extends Callback {
        Pointer callback (Pointer closure);
    }

    private final static class InfoFuncWrapperImpl <CLOSURE> extends PbJnaCallback
        implements InfoFuncWrapper {

        private final InfoFunc<CLOSURE> infoFunc;

        public InfoFuncWrapperImpl (final InfoFunc<CLOSURE> infoFunc) {
            checkNotNull(infoFunc, "infoFunc");
            this.infoFunc = infoFunc;
        }

        @Override
        public final Pointer callback (final Pointer closure) {

            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closure);
            ClosureWrapper<CLOSURE> backendClosure = (ClosureWrapper<CLOSURE>)closureBoxed.value();

            PbJnaStore result = infoFunc.run(backendClosure.getClosure());

            return result._ptr();
        }

    }

    /**
     * Although it is declared like the info callback, the returned Pointer here is the native
     * handle of a CsStatusJna rather than a store.
     */
    private interface StatusFuncWrapper extends Callback {
        Pointer callback (Pointer closure);
    }

    private final static class StatusFuncWrapperImpl <CLOSURE> extends PbJnaCallback
        implements StatusFuncWrapper {

        private final StatusFunc<CLOSURE> statusFunc;

        public StatusFuncWrapperImpl (final StatusFunc<CLOSURE> statusFunc) {
            checkNotNull(statusFunc, "statusFunc");
            this.statusFunc = statusFunc;
        }

        @Override
        public final Pointer callback (final Pointer closure) {

            final PbJnaBoxedJobject closureBoxed = PbJnaBoxedJobject.wrap(closure);
            final ClosureWrapper<CLOSURE> backendClosure =
                (ClosureWrapper<CLOSURE>)closureBoxed.value();

            // The status function receives only the user closure, as the other callbacks do.
            CsStatusJna result = statusFunc.run(backendClosure.getClosure());
            return result._ptr();
        }

    }

    /**
     * Reference-counted holder that is boxed and handed to native code. If the closure is itself a
     * PbRcObject, the holder retains it on construction and releases it in onRelease. This ties
     * the closure's lifetime to the holder's lifetime.
     */
    private static final class ClosureWrapper <CLOSURE> extends BaseReferenceCountedObject {

        /**
         * Registers this class as a reference-counted sort under CsModule.INSTANCE; each instance
         * passes it to its base constructor.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(CsModule.INSTANCE, ClosureWrapper.class);

        private final PbOptional<ConfigFuncWrapper> configFuncWrapper;

        private final PbOptional<SetConfigFuncWrapper> setConfigFuncWrapper;

        private final PbOptional<InfoFuncWrapper> infoFuncWrapper;

        private final PbOptional<StatusFuncWrapper> statusFuncWrapper;

        private final PbOptional<CLOSURE> closure;

        public ClosureWrapper (
            final PbOptional<ConfigFuncWrapper> configFuncWrapper,
            final PbOptional<SetConfigFuncWrapper> setConfigFuncWrapper,
            final PbOptional<InfoFuncWrapper> infoFuncWrapper,
            final PbOptional<StatusFuncWrapper> statusFuncWrapper,
            final PbOptional<CLOSURE> closure) {

            super(SORT);

            checkNotNull(configFuncWrapper, "configFuncWrapper");
            checkNotNull(setConfigFuncWrapper, "setConfigFuncWrapper");
            checkNotNull(infoFuncWrapper, "infoFuncWrapper");
            checkNotNull(statusFuncWrapper, "statusFuncWrapper");
            checkNotNull(closure, "closure");

            this.configFuncWrapper = configFuncWrapper;
            this.setConfigFuncWrapper = setConfigFuncWrapper;
            this.infoFuncWrapper = infoFuncWrapper;
            this.statusFuncWrapper = statusFuncWrapper;
            this.closure = closure;

            // The retain here and the cleanup in onRelease use the same test, so each retain is
            // matched by exactly one release.
            if (this.closure.isPresent() && this.closure.get() instanceof PbRcObject) {
                References.retain((PbRcObject)this.closure.get());
            }
        }

        public PbOptional<ConfigFuncWrapper> getConfigFuncWrapper () {
            return this.configFuncWrapper;
        }

        public PbOptional<SetConfigFuncWrapper> getSetConfigFuncWrapper () {
            return this.setConfigFuncWrapper;
        }

        public PbOptional<InfoFuncWrapper> getInfoFuncWrapper () {
            return this.infoFuncWrapper;
        }

        public PbOptional<StatusFuncWrapper> getStatusFuncWrapper () {
            return this.statusFuncWrapper;
        }

        public PbOptional<CLOSURE> getClosure () {
            return this.closure;
        }

        @Override
        protected void onRelease () {
            // Runs when the holder's last reference goes away, dropping the reference taken in the
            // constructor.
            if (this.closure.isPresent() && this.closure.get() instanceof PbRcObject) {
                References.cleanup((PbRcObject)this.closure.get());
            }
        }
    }
}
