/*
 * Wraps a native config task handle so Java code can create one and then read its state through
 * MainJnaLibrary. Each static factory checks its arguments, turns the optional trace anchor into a
 * pointer that is null when the anchor is absent, calls the matching native create function and
 * wraps the pointer it returns. Instance methods pass the held handle, ptrByRef.getValue(), to
 * native calls. They convert the results: a type id becomes MainConfigTaskType, pointers become
 * wrappers, a null pointer becomes an empty optional and a long version becomes PbIntUnsigned. The
 * overloads that take or return PbStore convert between Java and native stores and release the
 * intermediate native store in a finally block.
 */
package de.galberex.main.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.main.config.MainConfigTaskType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.base.refcount.References;
import de.galberex.trace.jna.TrJnaAnchor;

public final class MainJnaConfigTask extends PbJnaObject<MainJnaConfigTask> {

    /**
     * Both arguments must be non-null; an empty anchor optional is allowed and means the task is
     * created without a trace anchor.
     */
    public static MainJnaConfigTask createConfig(final MainJnaControl control, final PbOptional<TrJnaAnchor> anchor) {
        PbArguments.checkNotNull(control, "control");
        PbArguments.checkNotNull(anchor, "anchor");

        // Stays null when the optional is empty, so the native call receives a null pointer for
        // the missing anchor.
        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }

        return new MainJnaConfigTask(
            MainJnaLibrary.mainConfigTaskCreateConfig(
                control._ptr(),
                anchorPtr
            )
        );
    }

    public static MainJnaConfigTask createGatherConfig(final MainJnaControl control, final PbOptional<TrJnaAnchor> anchor) {
        PbArguments.checkNotNull(control, "control");
        PbArguments.checkNotNull(anchor, "anchor");

        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }

        return new MainJnaConfigTask(
            MainJnaLibrary.mainConfigTaskCreateGatherConfig(
                control._ptr(),
                anchorPtr
            )
        );
    }

    /**
     * Variant that passes an already native store; the config pointer goes to the native call
     * alongside the control and anchor pointers.
     */
    public static MainJnaConfigTask createSetConfig(final MainJnaControl control, final PbJnaStore config, final PbOptional<TrJnaAnchor> anchor) {
        PbArguments.checkNotNull(control, "control");
        PbArguments.checkNotNull(config, "config");
        PbArguments.checkNotNull(anchor, "anchor");

        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }

        return new MainJnaConfigTask(
            MainJnaLibrary.mainConfigTaskCreateSetConfig(
                control._ptr(),
                config._ptr(),
                anchorPtr
            )
        );
    }

    /**
     * Converts the Java store to a native one first, so control and anchor are only checked
     * afterwards, inside the delegated overload.
     */
    public static MainJnaConfigTask createSetConfig(final MainJnaControl control, final PbStore config, final PbOptional<TrJnaAnchor> anchor) {
        final PbJnaStore configJna = PbJnaStore.createFrom(config);
        try {
            return createSetConfig(control, configJna, anchor);
        } finally {
            // Runs on both success and exception, so the temporary native store created above is
            // released either way.
            References.cleanup(configJna);
        }
    }

    public static MainJnaConfigTask createLoadConfig(final MainJnaControl control, final PbOptional<TrJnaAnchor> anchor) {
        PbArguments.checkNotNull(control, "control");
        PbArguments.checkNotNull(anchor, "anchor");

        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }

        return new MainJnaConfigTask(
            MainJnaLibrary.mainConfigTaskCreateLoadConfig(
                control._ptr(),
                anchorPtr
            )
        );
    }

    public static MainJnaConfigTask createSaveConfig(final MainJnaControl control, final PbOptional<TrJnaAnchor> anchor) {
        PbArguments.checkNotNull(control, "control");
        PbArguments.checkNotNull(anchor, "anchor");

        Pointer anchorPtr = null;
        if (anchor.isPresent()) {
            anchorPtr = anchor.get()._ptr();
        }

        return new MainJnaConfigTask(
            MainJnaLibrary.mainConfigTaskCreateSaveConfig(
                control._ptr(),
                anchorPtr
            )
        );
    }

    /**
     * Wraps an existing native pointer without any checks, as control() does on MainJnaControl.
     */
    public static MainJnaConfigTask wrap(final Pointer ptr) {
        return new MainJnaConfigTask(ptr);
    }

    private MainJnaConfigTask(final Pointer ptr) {
        super(ptr);
    }

    /**
     * Used by wrapImpl so the base class can produce typed instances from a pointer reference.
     */
    private MainJnaConfigTask(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public void traceCompleteAnchor(final TrJnaAnchor anchor) {
        PbArguments.checkNotNull(anchor, "anchor");

        MainJnaLibrary.mainConfigTaskTraceCompleteAnchor(
            ptrByRef.getValue(),
            anchor._ptr()
        );
    }

    /**
     * The native type comes back as a long id and is mapped to the enum by fromIdOrThrow.
     */
    public MainConfigTaskType type() {
        return MainConfigTaskType.fromIdOrThrow(
            MainJnaLibrary.mainConfigTaskType(
                ptrByRef.getValue()
            )
        );
    }

    public MainJnaControl control() {
        return MainJnaControl.wrap(
            MainJnaLibrary.mainConfigTaskControl(
                ptrByRef.getValue()
            )
        );
    }

    /**
     * A null pointer from the native call means the task has no argument config and yields an
     * empty optional; otherwise the pointer is wrapped as a native store.
     */
    public PbOptional<PbJnaStore> argumentConfig(final PbJnaReturnType type) {
        final Pointer argumentConfigPtr = MainJnaLibrary.mainConfigTaskArgumentConfig(
            ptrByRef.getValue()
        );

        if (argumentConfigPtr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(
            PbJnaStore.wrap(
                argumentConfigPtr
            )
        );
    }

    /**
     * Fetches the native store, copies it into a Java PbStore with toStore, and releases the
     * native wrapper in finally, including when the optional is empty.
     */
    public PbOptional<PbStore> argumentConfig() {
        final PbOptional<PbJnaStore> argumentConfigJna = argumentConfig(PbJnaReturnType.USE);
        try {
            if (!argumentConfigJna.isPresent()) {
                return PbOptional.empty();
            }

            return PbOptional.of(argumentConfigJna.get().toStore());
        } finally {
            References.cleanup(argumentConfigJna);
        }
    }

    /**
     * Answers directly from native code without fetching or wrapping the store.
     */
    public boolean argumentHasConfig() {
        return MainJnaLibrary.mainConfigTaskArgumentHasConfig(
            ptrByRef.getValue()
        );
    }

    /**
     * Polls the native end state; endAddSignalable registers an object with that end state instead
     * of polling.
     */
    public boolean end() {
        return MainJnaLibrary.mainConfigTaskEnd(
            ptrByRef.getValue()
        );
    }

    /**
     * PbJnaObject.Internals.ptr extracts the native pointer of the signalable so it can be handed
     * to the native registration.
     */
    public void endAddSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainConfigTaskEndAddSignalable(
            ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(sigb)
        );
    }

    public void endDelSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainConfigTaskEndDelSignalable(
            ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(sigb)
        );
    }

    /**
     * Polls the native error state; errorAddSignalable and errorDelSignalable register and remove
     * signalables for it.
     */
    public boolean error() {
        return MainJnaLibrary.mainConfigTaskError(
            ptrByRef.getValue()
        );
    }

    public void errorAddSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainConfigTaskErrorAddSignalable(
            ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(sigb)
        );
    }

    public void errorDelSignalable(final PbJnaSignalable sigb) {
        MainJnaLibrary.mainConfigTaskErrorDelSignalable(
            ptrByRef.getValue(),
            PbJnaObject.Internals.ptr(sigb)
        );
    }

    /**
     * Follows the same pattern as argumentConfig: a null native pointer yields an empty optional
     * and any other pointer is wrapped.
     */
    public PbOptional<PbJnaStore> resultConfig(final PbJnaReturnType type) {
        final Pointer resultConfigPtr = MainJnaLibrary.mainConfigTaskResultConfig(
            ptrByRef.getValue()
        );

        if (resultConfigPtr == null) {
            return PbOptional.empty();
        }

        return PbOptional.of(
            PbJnaStore.wrap(
                resultConfigPtr
            )
        );
    }

    /**
     * Converts to a Java store and always releases the native wrapper in finally, as
     * argumentConfig() does.
     */
    public PbOptional<PbStore> resultConfig() {
        final PbOptional<PbJnaStore> resultConfigJna = resultConfig(PbJnaReturnType.USE);
        try {
            if (!resultConfigJna.isPresent()) {
                return PbOptional.empty();
            }

            return PbOptional.of(resultConfigJna.get().toStore());
        } finally {
            References.cleanup(resultConfigJna);
        }
    }

    public boolean resultHasConfig() {
        return MainJnaLibrary.mainConfigTaskResultHasConfig(
            ptrByRef.getValue()
        );
    }

    /**
     * Unlike MainJnaControl.configVersion, a value that PbIntUnsigned.isOk rejects yields an empty
     * optional rather than a failed assertion.
     */
    public PbOptional<PbIntUnsigned> resultConfigVersion() {
        final long resultConfigVersionLong = MainJnaLibrary.mainConfigTaskResultConfigVersion(
            ptrByRef.getValue()
        );

        PbIntegers.assertOk(resultConfigVersionLong, "versionLong");

        // The (int) cast keeps the low 32 bits, so isOk and valueOf both see the narrowed value;
        // for example, 5L becomes 5.
        if (PbIntUnsigned.isOk((int) resultConfigVersionLong)) {
            return PbOptional.of(PbIntUnsigned.valueOf((int) resultConfigVersionLong));
        }

        return PbOptional.empty();
    }

    public boolean resultHasConfigVersion() {
        return MainJnaLibrary.mainConfigTaskResultHasConfigVersion(
            ptrByRef.getValue()
        );
    }

    /**
     * Lets PbJnaObject build a correctly typed wrapper around a pointer reference.
     */
    @Override
    protected MainJnaConfigTask wrapImpl(final PointerByReference ptrByRef) {
        return new MainJnaConfigTask(ptrByRef);
    }

}
