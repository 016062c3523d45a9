/*
 * Wraps a native key-info object that holds three optional attributes (type, bit count and EC
 * named curve) and exposes has, get, set and delete calls for each through CryJnaLibrary. The
 * getters and has checks pass the current pointer from ptrByRef.getValue(). The setters and
 * deletes pass ptrByRef itself, which lets the native call write a new object pointer back into
 * it. The setters that take a PbOptional set a present value and delete an empty one, so the
 * native field mirrors the optional. createFrom(CryPkeyInfo) fills a fresh native object this way,
 * and toInfo reads all three attributes back into a Java CryPkeyInfo.
 */
package de.galberex.cry.pkey.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.pkey.CryPkeyEcNamedCurve;
import de.galberex.cry.pkey.CryPkeyInfo;
import de.galberex.cry.pkey.CryPkeyType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaEnumUtils;
import de.galberex.pb.jna.PbJnaObject;

/**
 * JNA wrapper around a native {@linkplain CryPkeyInfo} object.
 */
public final class CryPkeyJnaInfo extends PbJnaObject<CryPkeyJnaInfo> {

    /**
     * Creates a new instance by calling into the native {@code cryPkeyInfoCreate()} function.
     *
     * @return Newly created instance
     */
    public static CryPkeyJnaInfo create() {
        return wrap(CryJnaLibrary.cryPkeyInfoCreate());
    }

    /**
     * Creates a new instance by calling into the native {@code cryPkeyInfoCreateFrom()} function.
     *
     * @param source Source instance of the same type to copy from
     * @return Newly created instance
     */
    public static CryPkeyJnaInfo createFrom(final CryPkeyJnaInfo source) {
        return wrap(CryJnaLibrary.cryPkeyInfoCreateFrom(source._ptr()));
    }

    /**
     * Creates a new instance from a {@linkplain CryPkeyInfo}.
     * <p>
     * This method validates the source argument for nullability and creates an empty new
     * instance to copy over all settings present in {@code source}.
     *
     * @param source Source instance to copy from
     * @return Newly created instance
     */
    public static CryPkeyJnaInfo createFrom(final CryPkeyInfo source) {
        PbArguments.checkNotNull(source, "source");

        // The result starts empty, so it carries only the three attributes copied below from
        // source.
        final CryPkeyJnaInfo result = create();

        result.setType(source.getType());
        result.setBits(source.getBits());
        result.setEcNamedCurve(source.getEcNamedCurve());

        return result;
    }

    /**
     * Wraps a pointer returned by a native create call. The PointerByReference constructor is
     * reached only through wrapImpl.
     */
    public static CryPkeyJnaInfo wrap(final Pointer ptr) {
        return new CryPkeyJnaInfo(ptr);
    }

    private CryPkeyJnaInfo(final Pointer ptr) {
        super(ptr);
    }

    private CryPkeyJnaInfo(final PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    public boolean hasType() {
        return CryJnaLibrary.cryPkeyInfoHasType(ptrByRef.getValue());
    }

    public PbOptional<CryPkeyType> type() {
        // Reads the raw numeric id from native code and resolves it with CryPkeyType.fromId, which
        // returns an optional rather than throwing as fromIdOrThrow does.
        return CryPkeyType.fromId(CryJnaLibrary.cryPkeyInfoType(ptrByRef.getValue()));
    }

    public void setType(final CryPkeyType type) {
        CryJnaLibrary.cryPkeyInfoSetType(ptrByRef, PbJnaEnumUtils.toJna(type));
    }

    /**
     * The PbOptional overload first rejects a null optional. An empty one deletes the native
     * field, so it is not left with a stale value.
     */
    public void setType(final PbOptional<CryPkeyType> type) {
        PbArguments.checkNotNull(type, "type");

        if (type.isPresent()) {
            setType(type.get());
        } else {
            delType();
        }
    }

    public void delType() {
        CryJnaLibrary.cryPkeyInfoDelType(ptrByRef);
    }

    public boolean hasBits() {
        return CryJnaLibrary.cryPkeyInfoHasBits(ptrByRef.getValue());
    }

    public PbOptional<PbIntUnsigned> bits() {
        // The native getter returns a long, which assertOk checks before it is narrowed to int.
        // For 2048, the cast keeps 2048 and the result holds PbIntUnsigned 2048. A value that
        // PbIntUnsigned.isOk rejects yields an empty optional.
        final long bits = CryJnaLibrary.cryPkeyInfoBits(ptrByRef.getValue());

        PbIntegers.assertOk(bits, "bits");

        if (!PbIntUnsigned.isOk((int) bits)) {
            return PbOptional.empty();
        }

        return PbOptional.of(PbIntUnsigned.valueOf((int) bits));
    }

    /**
     * Wraps the int in PbIntUnsigned and delegates, so every bit setter ends in the same native
     * call with intValue().
     */
    public void setBits(final int bits) {
        PbArguments.checkNotNull(bits, "bits");
        setBits(PbIntUnsigned.valueOf(bits));
    }

    public void setBits(final PbIntUnsigned bits) {
        PbArguments.checkNotNull(bits, "bits");
        CryJnaLibrary.cryPkeyInfoSetBits(ptrByRef, bits.intValue());
    }

    /**
     * Same present-sets, empty-deletes rule as the type setter.
     */
    public void setBits(final PbOptional<PbIntUnsigned> bits) {
        PbArguments.checkNotNull(bits, "bits");

        if (bits.isPresent()) {
            setBits(bits.get());
        } else {
            delBits();
        }
    }

    public void delBits() {
        CryJnaLibrary.cryPkeyInfoDelBits(ptrByRef);
    }

    public boolean hasEcNamedCurve() {
        return CryJnaLibrary.cryPkeyInfoHasEcNamedCurve(ptrByRef.getValue());
    }

    public PbOptional<CryPkeyEcNamedCurve> ecNamedCurve() {
        // The curve id is resolved the same way as the type: through the enum's fromId into an
        // optional.
        return CryPkeyEcNamedCurve.fromId(CryJnaLibrary.cryPkeyInfoEcNamedCurve(ptrByRef.getValue()));
    }

    public void setEcNamedCurve(final CryPkeyEcNamedCurve ecNamedCurve) {
        CryJnaLibrary.cryPkeyInfoSetEcNamedCurve(ptrByRef, PbJnaEnumUtils.toJna(ecNamedCurve));
    }

    /**
     * Same present-sets, empty-deletes rule as the type setter.
     */
    public void setEcNamedCurve(final PbOptional<CryPkeyEcNamedCurve> ecNamedCurve) {
        PbArguments.checkNotNull(ecNamedCurve, "ecNamedCurve");

        if (ecNamedCurve.isPresent()) {
            setEcNamedCurve(ecNamedCurve.get());
        } else {
            delEcNamedCurve();
        }
    }

    public void delEcNamedCurve() {
        CryJnaLibrary.cryPkeyInfoDelEcNamedCurve(ptrByRef);
    }

    public CryPkeyInfo toInfo() {
        // Each getter reads the native object once, and its optional is handed to the builder as
        // read.
        final CryPkeyInfo.Builder builder = CryPkeyInfo.Builder.newInstance();

        builder.setType(type()).setBits(bits()).setEcNamedCurve(ecNamedCurve());

        return builder.build();
    }

    @Override
    protected CryPkeyJnaInfo wrapImpl(final PointerByReference ptrByRef) {
        return new CryPkeyJnaInfo(ptrByRef);
    }
}
