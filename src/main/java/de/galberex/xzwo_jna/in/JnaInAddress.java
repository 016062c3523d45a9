/*
 * Wraps a native network address handle in PbJnaObject and exposes its creation, queries and
 * conversions. Factories check their Java arguments first, then call an InJnaLibrary constructor
 * and wrap the returned pointer; the try variants turn a null pointer into Optional.empty instead
 * of wrapping it. Overloads that take plain Java values (String, PbBuffer, InAddress) build a
 * temporary native object, delegate to the native-typed overload, and release the temporary in a
 * finally block. Instance methods read the current handle through the inherited ptrByRef.
 * Conversions come in pairs: one returns a native wrapper, and the other copies that wrapper into
 * a Java value and releases it.
 */
package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbIntegers;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressVersion;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;

import java.util.Optional;
import de.galberex.in.jna.InJnaLibrary;

public final class JnaInAddress extends PbJnaObject<JnaInAddress> {

    //
    // JnaInAddress functions
    //

    public static PbJnaObject.WrapFunction<JnaInAddress> WRAP_FUNCTION = new PbJnaObject.WrapFunction<JnaInAddress>() {
        @Override
        protected JnaInAddress wrap(Pointer objPtr) {
            return JnaInAddress.wrap(InJnaLibrary.inAddressFrom(objPtr));
        }
    };

    public static PbJnaObject.ObjFunction<JnaInAddress> OBJ_FUNCTION = new PbJnaObject.ObjFunction<JnaInAddress>() {
        @Override
        protected Pointer obj(JnaInAddress obj) {
            return InJnaLibrary.inAddressObj(PbJnaObject.Internals.ptr(obj));
        }
    };

    //
    // JnaInAddress create
    //

    public static JnaInAddress create(InAddressVersion ver) {
        PbArguments.checkNotNull(ver, "ver");
        return wrap(InJnaLibrary.inAddressCreate(ver.id()));
    }

    public static JnaInAddress createFrom(JnaInAddress ina) {
        PbArguments.checkNotNull(ina, "ina");
        return wrap(InJnaLibrary.inAddressCreateFrom(PbJnaObject.Internals.ptr(ina)));
    }

    public static JnaInAddress createFrom(InAddress ina) {
        PbArguments.checkNotNull(ina, "ina");
        Pointer handle;
        // Dispatches on the Java address's version: V4 and V6 pass the bytes from toArray to the
        // matching native constructor, and any other enum constant throws UnimplementedEnumError
        // before any native call is made.
        switch (ina.version()) {
            case V4:
                handle = InJnaLibrary.inAddressCreateV4(ina.toArray());
                break;
            case V6:
                handle = InJnaLibrary.inAddressCreateV6(ina.toArray());
                break;
            default:
                throw new UnimplementedEnumError(ina.version());
        }
        return wrap(handle);
    }

    public static JnaInAddress createV4(byte[] addr) {
        PbArguments.checkNotNull(addr, "addr");
        // The length check runs before the native call, so only an array of exactly 4 bytes
        // reaches inAddressCreateV4; a 16-byte array fails here, just as a 4-byte array fails in
        // createV6, which demands 16.
        PbArguments.checkEqual(addr.length, "addr.length", 4, "4");
        Pointer handle = InJnaLibrary.inAddressCreateV4(addr);
        return wrap(handle);
    }

    public static JnaInAddress createV6(byte[] addr) {
        PbArguments.checkNotNull(addr, "addr");
        PbArguments.checkEqual(addr.length, "addr.length", 16, "16");
        Pointer handle = InJnaLibrary.inAddressCreateV6(addr);
        return wrap(handle);
    }

    public static Optional<JnaInAddress> createFromChars(int[] chs) {
        PbArguments.checkNotNull(chs, "chs");
        // Every code point is checked before the array and its length go to the native parser; a
        // null handle back from the parser means no address was produced and becomes
        // Optional.empty.
        PbChars.checkCodePointsAllOk(chs, "chs");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromChars(chs, chs.length);
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromString(PbJnaString source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromString(PbJnaObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromString(String source) {
        // Converts the Java string into a temporary native string, delegates to the PbJnaString
        // overload, and passes the temporary to References.cleanup in finally, so it is released
        // on a normal return and on an exception alike; the other String and PbBuffer overloads
        // below follow the same pattern.
        PbJnaString pbs = PbJnaString.createFrom(source);
        try {
            return tryCreateFromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromCstr(byte[] source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromCstr(source, source.length);
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromWcstr(char[] source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromWcstr(source, source.length);
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV4FromString(PbJnaString source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateV4FromString(PbJnaObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV4FromString(String source) {
        PbJnaString pbs = PbJnaString.createFrom(source);
        try {
            return tryCreateV4FromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateV6FromString(PbJnaString source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateV6FromString(PbJnaObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV6FromString(String source) {
        PbJnaString pbs = PbJnaString.createFrom(source);
        try {
            return tryCreateV6FromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromHost(PbJnaString source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromHost(PbJnaObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromHost(String source) {
        PbJnaString pbs = PbJnaString.createFrom(source);
        try {
            return tryCreateFromHost(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromBuffer(PbJnaBuffer source) {
        PbArguments.checkNotNull(source, "source");
        Pointer handle = InJnaLibrary.inAddressTryCreateFromBuffer(PbJnaObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromBuffer(PbBuffer source) {
        PbJnaBuffer pbs = PbJnaBuffer.createFrom(source);
        try {
            return tryCreateFromBuffer(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    //
    // JnaInAddress wrap
    //

    public static JnaInAddress wrap(Pointer ptr) {
        return new JnaInAddress(ptr);
    }

    //
    // JnaInAddress private:
    //

    private JnaInAddress(Pointer ptr) {
        super(ptr);
    }

    private JnaInAddress(PointerByReference ptrByRef) {
        super(ptrByRef);
    }

    //
    // JnaInAddress object:
    //

    public InAddressVersion version() {
        // Maps the native numeric version id back to the enum via fromIdOrThrow, the reverse of
        // the ver.id() value passed to inAddressCreate.
        return InAddressVersion.fromIdOrThrow(InJnaLibrary.inAddressVersion(this.ptrByRef.getValue()));
    }

    public boolean isV4() {
        return InJnaLibrary.inAddressIsV4(this.ptrByRef.getValue());
    }

    public boolean isV6() {
        return InJnaLibrary.inAddressIsV6(this.ptrByRef.getValue());
    }

    public int length() {
        // The native length arrives as a long and is checked by PbIntegers.assertOk before the
        // narrowing cast to int; matchingBits and toAddress use the same check.
        long length = InJnaLibrary.inAddressLength(this.ptrByRef.getValue());
        PbIntegers.assertOk(length, "length");
        return (int) length;
    }

    public byte byteAt(int byteIdx) {
        // byteIdx is not range-checked on the Java side; it goes to the native call as given.
        return InJnaLibrary.inAddressByteAt(this.ptrByRef.getValue(), byteIdx);
    }

    public JnaInAddress setByteAt(int byteIdx, byte byteValue) {
        // Unlike the read-only queries, this passes the PointerByReference itself, so the native
        // call may replace the held handle and this wrapper then refers to whatever pointer the
        // reference holds; returning this allows chained calls.
        InJnaLibrary.inAddressSetByteAt(this.ptrByRef, byteIdx, byteValue);
        return this;
    }

    public boolean isAllZero() {
        return InJnaLibrary.inAddressIsAllZero(this.ptrByRef.getValue());
    }

    public boolean isLoopback() {
        return InJnaLibrary.inAddressIsLoopback(this.ptrByRef.getValue());
    }

    public boolean isMulticast() {
        return InJnaLibrary.inAddressIsMulticast(this.ptrByRef.getValue());
    }

    public boolean isUnicast() {
        return InJnaLibrary.inAddressIsUnicast(this.ptrByRef.getValue());
    }

    public boolean isLinkLocalUnicast() {
        return InJnaLibrary.inAddressIsLinkLocalUnicast(this.ptrByRef.getValue());
    }

    public boolean isGlobalUnicast() {
        return InJnaLibrary.inAddressIsGlobalUnicast(this.ptrByRef.getValue());
    }

    public PbJnaBuffer toBuffer(XzwoJnaReturnType type) {
        return PbJnaBuffer.wrap(InJnaLibrary.inAddressToBuffer(this.ptrByRef.getValue()));
    }

    public PbBuffer toBuffer() {
        // Obtains a native buffer wrapper, copies it into a Java PbBuffer, and releases the
        // wrapper in finally; toStringShrink, toStringExpand and toHost follow the same pattern
        // with native strings.
        PbJnaBuffer buffer = toBuffer(XzwoJnaReturnType.USE);
        try {
            return buffer.toBuffer();
        } finally {
            References.cleanup(buffer);
        }
    }

    public PbJnaString toStringShrink(XzwoJnaReturnType type) {
        return PbJnaString.wrap(InJnaLibrary.inAddressToStringShrink(this.ptrByRef.getValue()));
    }

    public String toStringShrink() {
        PbJnaString pbs = toStringShrink(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public PbJnaString toStringExpand(XzwoJnaReturnType type) {
        return PbJnaString.wrap(InJnaLibrary.inAddressToStringExpand(this.ptrByRef.getValue()));
    }

    public String toStringExpand() {
        PbJnaString pbs = toStringExpand(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public PbJnaString toHost(XzwoJnaReturnType type) {
        return PbJnaString.wrap(InJnaLibrary.inAddressToHost(this.ptrByRef.getValue()));
    }

    public String toHost() {
        PbJnaString pbs = toHost(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    /**
     * other must be a raw native address handle; it is passed to the native call without any
     * check.
     */
    public int matchingBits(Pointer other) {
        long matchingBits = InJnaLibrary.inAddressMatchingBits(this.ptrByRef.getValue(), other);
        PbIntegers.assertOk(matchingBits, "matchingBits");
        return (int) matchingBits;
    }

    public int matchingBits(InAddress other) {
        // Builds a temporary native address from the Java value, so the version rules of
        // createFrom apply here too, and releases it in finally once the count has been taken.
        JnaInAddress address = createFrom(other);
        try {
            return matchingBits(PbJnaObject.Internals.ptr(address));
        } finally {
            References.cleanup(address);
        }
    }

    public InAddress toAddress() {
        // The length is read first, and exactly that many bytes are then copied from the native
        // backing storage into a new Java array; a length of 4, for example, gives getByteArray(0,
        // 4), copying bytes 0 to 3 into the new InAddress.
        long length = InJnaLibrary.inAddressLength(this.ptrByRef.getValue());
        PbIntegers.assertOk(length, "length");
        Pointer backing = InJnaLibrary.inAddressBacking(this.ptrByRef.getValue());
        return InAddress.newInstance(backing.getByteArray(0, (int) length));
    }

    @Override
    protected JnaInAddress wrapImpl(PointerByReference ptrByRef) {
        return new JnaInAddress(ptrByRef);
    }

}
