/*
 * Wraps a native module version object held through a JNA pointer, and converts between it and the
 * heap-based PbModuleVersion. The factories check their arguments, pass the four parts as ints to
 * the native library and wrap the pointer it returns. The string factory builds a temporary native
 * string and releases it once the call is done. Each part has two accessors: a raw one that
 * returns the native long as it is, and a checked one that asserts the long through PbIntegers and
 * narrows it to int before building the typed value.
 */
package de.galberex.pb.jna.runtime;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbModuleVersionInsert;
import de.galberex.pb.jna.PbJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.base.refcount.References;

public final class PbJnaModuleVersion extends PbJnaObject<PbJnaModuleVersion> {

    public static PbJnaModuleVersion create(PbIntUnsigned major, PbModuleVersionInsert majorInsert, PbIntUnsigned minor,
            PbModuleVersionInsert minorInsert) {
        // All four null checks run before the native call, so a null part fails in Java and no
        // native object is created.
        PbArguments.checkNotNull(major, "major");
        PbArguments.checkNotNull(majorInsert, "majorInsert");
        PbArguments.checkNotNull(minor, "minor");
        PbArguments.checkNotNull(minorInsert, "minorInsert");

        final Pointer result = PbJnaLibrary.pbModuleVersionCreate(major.intValue(), majorInsert.intValue(),
                minor.intValue(), minorInsert.intValue());
        return wrap(result);
    }

    public static PbJnaModuleVersion create(int major, int majorInsert, int minor, int minorInsert) {
        // Plain ints go through the typed valueOf factories and then the checked overload, so both
        // entry points reach the native library the same way.
        return create(PbIntUnsigned.valueOf(major), PbModuleVersionInsert.valueOf(majorInsert),
                PbIntUnsigned.valueOf(minor), PbModuleVersionInsert.valueOf(minorInsert));
    }

    public static PbJnaModuleVersion tryCreateFromString(PbJnaString pbs) {
        PbArguments.checkNotNull(pbs, "pbs");
        // The native result is wrapped without any check in Java.
        final Pointer result = PbJnaLibrary.pbModuleVersionTryCreateFromString(pbs._ptr());
        return wrap(result);
    }

    public static PbJnaModuleVersion tryCreateFromString(String str) {
        PbArguments.checkNotNull(str, "str");

        final PbJnaString strJna = PbJnaString.createFrom(str);
        // The temporary native string is released in finally, even if the native parse throws.
        try {
            return tryCreateFromString(strJna);
        } finally {
            References.cleanup(strJna);
        }
    }

    /**
     * Copies a heap version into a new native object through the four typed getters.
     */
    public static PbJnaModuleVersion createFrom(PbModuleVersion source) {
        PbArguments.checkNotNull(source, "source");
        return create(source.getMajor(), source.getMajorInsert(), source.getMinor(), source.getMinorInsert());
    }

    public static PbJnaModuleVersion wrap(Pointer ptr) {
        // The pointer goes straight to the constructor, with no null check.
        return new PbJnaModuleVersion(ptr);
    }

    private PbJnaModuleVersion(Pointer ptr) {
        super(ptr);
    }

    private PbJnaModuleVersion(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public long major(PbJnaReturnType type) {
        // Raw accessor that returns the native long with no check.
        return PbJnaLibrary.pbModuleVersionMajor(ptrByRef.getValue());
    }

    public PbIntUnsigned major() {
        // The assert runs before the (int) cast; without it, a long outside int range would lose
        // its high bits.
        long result = this.major(PbJnaReturnType.USE);
        PbIntegers.assertOk(result, "result");
        return PbIntUnsigned.valueOf((int) result);
    }

    public long majorInsert(PbJnaReturnType type) {
        return PbJnaLibrary.pbModuleVersionMajorInsert(ptrByRef.getValue());
    }

    public PbModuleVersionInsert majorInsert() {
        long result = this.majorInsert(PbJnaReturnType.USE);
        PbIntegers.assertOk(result, "result");
        return PbModuleVersionInsert.valueOf((int) result);
    }

    public long minor(PbJnaReturnType type) {
        return PbJnaLibrary.pbModuleVersionMinor(ptrByRef.getValue());
    }

    public PbIntUnsigned minor() {
        long result = this.minor(PbJnaReturnType.USE);
        PbIntegers.assertOk(result, "result");
        return PbIntUnsigned.valueOf((int) result);
    }

    public long minorInsert(PbJnaReturnType type) {
        return PbJnaLibrary.pbModuleVersionMinorInsert(ptrByRef.getValue());
    }

    public PbModuleVersionInsert minorInsert() {
        long result = this.minorInsert(PbJnaReturnType.USE);
        PbIntegers.assertOk(result, "result");
        return PbModuleVersionInsert.valueOf((int) result);
    }

    /**
     * 
     * @return a module version present on heap (java).
     */
    public PbModuleVersion toModuleVersion() {
        // Makes four separate native reads, in major, majorInsert, minor, minorInsert order, each
        // through its checked accessor.
        return PbModuleVersion.newInstance(this.major(), this.majorInsert(), this.minor(), this.minorInsert());
    }

    /**
     * Gives the base class a wrapper of this exact type, built from a pointer reference.
     */
    @Override
    protected PbJnaModuleVersion wrapImpl(PointerByReference ptrByRef) {
        return new PbJnaModuleVersion(ptrByRef);
    }

}
