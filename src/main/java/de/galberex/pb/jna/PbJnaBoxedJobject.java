/*
 * Wraps a native box around a Java object. create hands the object to the native library through
 * the current JNI environment and wraps the returned pointer. value() reads the object back out of
 * that box.
 */
package de.galberex.pb.jna;

import com.sun.jna.JNIEnv;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcObject;

public final class PbJnaBoxedJobject extends PbJnaObject<PbJnaBoxedJobject> {

    public static PbJnaBoxedJobject create(final Object obj) {
        PbArguments.checkNotNull(obj, "obj");
        return wrap(PbJnaLibrary.jadptBoxedJobjectCreate(JNIEnv.CURRENT, obj));
    }

    /**
     * The cast makes the call resolve to the Object overload; without it, the call would pick this
     * more specific overload again and recurse endlessly.
     */
    public static PbJnaBoxedJobject create(final PbRcObject obj) {
        return create((Object)obj);
    }

    public static PbJnaBoxedJobject wrap(final Pointer ptr) {
        return new PbJnaBoxedJobject(ptr);
    }

    private PbJnaBoxedJobject(final Pointer ptr) {
        super(ptr);
    }

    private PbJnaBoxedJobject(/*IN-OUT*/final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public Object value() {
        return PbJnaLibrary.jadptBoxedJobjectValue(ptrByRef.getValue());
    }

    @Override
    protected PbJnaBoxedJobject wrapImpl(/*IN-OUT*/final PointerByReference ptrByRef) {
        return new PbJnaBoxedJobject(ptrByRef);
    }
}
