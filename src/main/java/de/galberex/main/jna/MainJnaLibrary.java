/*
 * Declares the native entry points that the main JNA wrappers call. The static native methods have
 * no Java body. They are bound through the registration that _startup performs with PbJnaUtils,
 * and _shutdown removes it. Task and control handles travel as JNA Pointer values. Type ids, flag
 * and state bit masks and versions travel as long, and the wrapper classes convert them to enums,
 * flag sets and unsigned ints.
 */
package de.galberex.main.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public class MainJnaLibrary {

    public static void _startup() {
        PbJnaUtils.registerXzwoLibrary(MainJnaLibrary.class);
    }

    public static void _shutdown() {
        PbJnaUtils.unregisterXzwoLibrary(MainJnaLibrary.class);
    }

    public static native Pointer j_mainModule();

    public static native void mainTerminate();

    /**
     * Each task create function takes the control pointer and an anchor pointer that may be null,
     * and returns the new task handle that the Java wrapper holds.
     */
    public static native Pointer mainConfigTaskCreateConfig(Pointer controlPtr, Pointer anchorPtr);

    public static native Pointer mainConfigTaskCreateGatherConfig(Pointer controlPtr, Pointer anchorPtr);

    public static native Pointer mainConfigTaskCreateSetConfig(Pointer controlPtr, Pointer configPtr, Pointer anchorPtr);

    public static native Pointer mainConfigTaskCreateLoadConfig(Pointer controlPtr, Pointer anchorPtr);

    public static native Pointer mainConfigTaskCreateSaveConfig(Pointer controlPtr, Pointer anchorPtr);

    public static native void mainConfigTaskTraceCompleteAnchor(Pointer taskPtr, Pointer anchorPtr);

    /**
     * Returns the task type as a numeric id that MainJnaConfigTask.type maps to
     * MainConfigTaskType.
     */
    public static native long mainConfigTaskType(Pointer taskPtr);

    public static native Pointer mainConfigTaskControl(Pointer taskPtr);

    /**
     * A null return means there is no argument config; the result config getter below follows the
     * same convention.
     */
    public static native Pointer mainConfigTaskArgumentConfig(Pointer taskPtr);

    public static native boolean mainConfigTaskArgumentHasConfig(Pointer taskPtr);

    public static native boolean mainConfigTaskEnd(Pointer taskPtr);

    public static native void mainConfigTaskEndAddSignalable(Pointer taskPtr, Pointer signalablePtr);

    public static native void mainConfigTaskEndDelSignalable(Pointer taskPtr, Pointer signalablePtr);

    public static native boolean mainConfigTaskError(Pointer taskPtr);

    public static native void mainConfigTaskErrorAddSignalable(Pointer taskPtr, Pointer signalablePtr);

    public static native void mainConfigTaskErrorDelSignalable(Pointer taskPtr, Pointer signalablePtr);

    public static native Pointer mainConfigTaskResultConfig(Pointer taskPtr);

    public static native boolean mainConfigTaskResultHasConfig(Pointer taskPtr);

    /**
     * Returned as long; MainJnaConfigTask narrows it to int before building a PbIntUnsigned.
     */
    public static native long mainConfigTaskResultConfigVersion(Pointer taskPtr);

    public static native boolean mainConfigTaskResultHasConfigVersion(Pointer taskPtr);

    /**
     * Takes the control flags as a long bit mask produced by PbJnaFlagSetUtils.
     */
    public static native Pointer mainControlCreate(long flags);

    public static native long mainControlFlags(Pointer controlPtr);

    public static native void mainControlUpdateAddSignalable(Pointer controlPtr, Pointer signalablePtr);

    public static native void mainControlUpdateDelSignalable(Pointer controlPtr, Pointer signalablePtr);

    /**
     * The state comes back as a long bit mask, in the same encoding as the flags.
     */
    public static native long mainControlState(Pointer controlPtr);

    public static native long mainControlConfigVersion(Pointer controlPtr);

}
