package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;
import de.galberex.base.Chars;
import de.galberex.base.Integers;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressVersion;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.pb.JnaPbBuffer;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbString;

import java.util.Optional;

/**
 * Java wrapper over a native internet address handle; creators return null from native code on bad
 * input, which the try methods turn into an empty Optional.
 */
public final class JnaInAddress extends JnaPbObject<JnaInAddress> {

    //
    // JnaInAddress functions
    //

    public static JnaPbObject.FromFunction<JnaInAddress> FROM_FUNCTION = new JnaPbObject.FromFunction<JnaInAddress>() {
        // Converts a generic native object pointer into an address handle and wraps it.
        @Override
        protected JnaInAddress from(Pointer objPtr) {
            return JnaInAddress.wrap(JnaInLibrary.inAddressFrom(objPtr));
        }
    };

    public static JnaPbObject.ObjFunction<JnaInAddress> OBJ_FUNCTION = new JnaPbObject.ObjFunction<JnaInAddress>() {
        @Override
        protected Pointer obj(JnaInAddress obj) {
            // Gives the generic native object pointer for this address, the reverse of the
            // conversion above.
            return JnaInLibrary.inAddressObj(JnaPbObject.Internals.ptr(obj));
        }
    };

    //
    // JnaInAddress create
    //

    public static JnaInAddress create(InAddressVersion ver) {
        Arguments.checkNotNull(ver, "ver");
        return wrap(JnaInLibrary.inAddressCreate(ver.id()));
    }

    public static JnaInAddress createFrom(JnaInAddress ina) {
        Arguments.checkNotNull(ina, "ina");
        return wrap(JnaInLibrary.inAddressCreateFrom(JnaPbObject.Internals.ptr(ina)));
    }

    public static JnaInAddress createFrom(InAddress ina) {
        Arguments.checkNotNull(ina, "ina");
        Pointer handle;
        // Only V4 and V6 are mapped; any new version constant fails loudly here instead of
        // building a wrong-sized address.
        switch (ina.version()) {
            case V4:
                handle = JnaInLibrary.inAddressCreateV4(ina.toArray());
                break;
            case V6:
                handle = JnaInLibrary.inAddressCreateV6(ina.toArray());
                break;
            default:
                // Reached only if the version enum gains a value this switch does not handle.
                throw new UnimplementedEnumError(ina.version());
        }
        return wrap(handle);
    }

    public static JnaInAddress createV4(byte[] addr) {
        Arguments.checkNotNull(addr, "addr");
        // IPv4 addresses are exactly 4 bytes; the native side reads that many without a length
        // argument.
        Arguments.checkEqual(addr.length, "addr.length", 4, "4");
        Pointer handle = JnaInLibrary.inAddressCreateV4(addr);
        return wrap(handle);
    }

    public static JnaInAddress createV6(byte[] addr) {
        Arguments.checkNotNull(addr, "addr");
        // IPv6 addresses are exactly 16 bytes, matching the fixed-size native copy.
        Arguments.checkEqual(addr.length, "addr.length", 16, "16");
        Pointer handle = JnaInLibrary.inAddressCreateV6(addr);
        return wrap(handle);
    }

    public static Optional<JnaInAddress> createFromChars(int[] chs) {
        Arguments.checkNotNull(chs, "chs");
        // Rejects invalid code points before they reach native code, which gets only the array and
        // its length.
        Chars.checkCodePointsAllOk(chs, "chs");
        Pointer handle = JnaInLibrary.inAddressTryCreateFromChars(chs, chs.length);
        // A null handle means the characters did not parse as an address.
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromString(JnaPbString source) {
        Arguments.checkNotNull(source, "source");
        Pointer handle = JnaInLibrary.inAddressTryCreateFromString(JnaPbObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromString(String source) {
        // The temporary native string is released in finally, whether parsing succeeds, fails or
        // throws.
        JnaPbString pbs = JnaPbString.createFrom(source);
        try {
            return tryCreateFromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromCstr(byte[] source) {
        Arguments.checkNotNull(source, "source");
        // The byte array length is passed explicitly, so the native side need not find a
        // terminator.
        Pointer handle = JnaInLibrary.inAddressTryCreateFromCstr(source, source.length);
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromWcstr(char[] source) {
        Arguments.checkNotNull(source, "source");
        // Same as the byte variant, with 16-bit chars and their count.
        Pointer handle = JnaInLibrary.inAddressTryCreateFromWcstr(source, source.length);
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV4FromString(JnaPbString source) {
        Arguments.checkNotNull(source, "source");
        Pointer handle = JnaInLibrary.inAddressTryCreateV4FromString(JnaPbObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV4FromString(String source) {
        JnaPbString pbs = JnaPbString.createFrom(source);
        try {
            return tryCreateV4FromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateV6FromString(JnaPbString source) {
        Arguments.checkNotNull(source, "source");
        Pointer handle = JnaInLibrary.inAddressTryCreateV6FromString(JnaPbObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateV6FromString(String source) {
        JnaPbString pbs = JnaPbString.createFrom(source);
        try {
            return tryCreateV6FromString(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromHost(JnaPbString source) {
        Arguments.checkNotNull(source, "source");
        Pointer handle = JnaInLibrary.inAddressTryCreateFromHost(JnaPbObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromHost(String source) {
        JnaPbString pbs = JnaPbString.createFrom(source);
        try {
            return tryCreateFromHost(pbs);
        } finally {
            References.cleanup(pbs);
        }
    }

    public static Optional<JnaInAddress> tryCreateFromBuffer(JnaPbBuffer source) {
        Arguments.checkNotNull(source, "source");
        Pointer handle = JnaInLibrary.inAddressTryCreateFromBuffer(JnaPbObject.Internals.ptr(source));
        if (handle == null) {
            return Optional.empty();
        }
        return Optional.of(wrap(handle));
    }

    public static Optional<JnaInAddress> tryCreateFromBuffer(Buffer source) {
        // The temporary native buffer is always released after the attempt.
        JnaPbBuffer pbs = JnaPbBuffer.createFrom(source);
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
        // Throws if the native side reports a version id this enum does not know.
        return InAddressVersion.fromIdOrThrow(JnaInLibrary.inAddressVersion(this.ptrByRef.getValue()));
    }

    public boolean isV4() {
        return JnaInLibrary.inAddressIsV4(this.ptrByRef.getValue());
    }

    public boolean isV6() {
        return JnaInLibrary.inAddressIsV6(this.ptrByRef.getValue());
    }

    public int length() {
        // The native length is a long; checking it first keeps the int cast below from silently
        // truncating.
        long length = JnaInLibrary.inAddressLength(this.ptrByRef.getValue());
        Integers.assertOk(length, "length");
        return (int) length;
    }

    public byte byteAt(int byteIdx) {
        return JnaInLibrary.inAddressByteAt(this.ptrByRef.getValue(), byteIdx);
    }

    public JnaInAddress setByteAt(int byteIdx, byte byteValue) {
        // Mutates in place through the reference cell and returns this so calls can be chained.
        JnaInLibrary.inAddressSetByteAt(this.ptrByRef, byteIdx, byteValue);
        return this;
    }

    public boolean isAllZero() {
        return JnaInLibrary.inAddressIsAllZero(this.ptrByRef.getValue());
    }

    public boolean isLoopback() {
        return JnaInLibrary.inAddressIsLoopback(this.ptrByRef.getValue());
    }

    public boolean isMulticast() {
        return JnaInLibrary.inAddressIsMulticast(this.ptrByRef.getValue());
    }

    public boolean isUnicast() {
        return JnaInLibrary.inAddressIsUnicast(this.ptrByRef.getValue());
    }

    public boolean isLinkLocalUnicast() {
        return JnaInLibrary.inAddressIsLinkLocalUnicast(this.ptrByRef.getValue());
    }

    public boolean isGlobalUnicast() {
        return JnaInLibrary.inAddressIsGlobalUnicast(this.ptrByRef.getValue());
    }

    /**
     * The type argument is not used; the returned wrapper always takes the native result as is.
     */
    public JnaPbBuffer toBuffer(XzwoJnaReturnType type) {
        return JnaPbBuffer.wrap(JnaInLibrary.inAddressToBuffer(this.ptrByRef.getValue()));
    }

    public Buffer toBuffer() {
        // USE asks for a temporary native buffer, which is copied into a Java Buffer and then
        // released.
        JnaPbBuffer buffer = toBuffer(XzwoJnaReturnType.USE);
        try {
            return buffer.toBuffer();
        } finally {
            References.cleanup(buffer);
        }
    }

    public JnaPbString toStringShrink(XzwoJnaReturnType type) {
        return JnaPbString.wrap(JnaInLibrary.inAddressToStringShrink(this.ptrByRef.getValue()));
    }

    public String toStringShrink() {
        // The native string is copied into a Java String before the finally block frees it.
        JnaPbString pbs = toStringShrink(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public JnaPbString toStringExpand(XzwoJnaReturnType type) {
        return JnaPbString.wrap(JnaInLibrary.inAddressToStringExpand(this.ptrByRef.getValue()));
    }

    public String toStringExpand() {
        JnaPbString pbs = toStringExpand(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    public JnaPbString toHost(XzwoJnaReturnType type) {
        return JnaPbString.wrap(JnaInLibrary.inAddressToHost(this.ptrByRef.getValue()));
    }

    public String toHost() {
        JnaPbString pbs = toHost(XzwoJnaReturnType.USE);
        try {
            return pbs.toString();
        } finally {
            References.cleanup(pbs);
        }
    }

    /**
     * The other pointer must be a native address handle; the count is range-checked before
     * narrowing to int.
     */
    public int matchingBits(Pointer other) {
        long matchingBits = JnaInLibrary.inAddressMatchingBits(this.ptrByRef.getValue(), other);
        Integers.assertOk(matchingBits, "matchingBits");
        return (int) matchingBits;
    }

    public int matchingBits(InAddress other) {
        // Builds a temporary native copy of the Java address and frees it after comparing.
        JnaInAddress address = createFrom(other);
        try {
            return matchingBits(JnaPbObject.Internals.ptr(address));
        } finally {
            References.cleanup(address);
        }
    }

    /**
     * Copies length bytes from the native backing storage into a new Java address, so the result
     * does not depend on this handle staying alive.
     */
    public InAddress toAddress() {
        long length = JnaInLibrary.inAddressLength(this.ptrByRef.getValue());
        Integers.assertOk(length, "length");
        Pointer backing = JnaInLibrary.inAddressBacking(this.ptrByRef.getValue());
        // The read is bounded by the checked length, e.g. 4 bytes for V4 and 16 for V6.
        return InAddress.newInstance(backing.getByteArray(0, (int) length));
    }

    @Override
    protected JnaInAddress wrapImpl(PointerByReference ptrByRef) {
        return new JnaInAddress(ptrByRef);
    }

}
