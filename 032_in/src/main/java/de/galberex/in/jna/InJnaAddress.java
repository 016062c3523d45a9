/*
 * Wraps native network-address handles in a Java object and forwards every operation to
 * InJnaLibrary. The static factories check their arguments, call a native constructor and wrap the
 * Pointer it returns. The Try factories turn a null handle into Optional.empty(). Overloads that
 * take a plain Java String, PbBuffer or InAddress first build a temporary native object, delegate
 * to the native-object overload, and release the temporary in a finally block. Instance methods
 * pass the handle held in the inherited ptrByRef, and the Java-value conversions copy a native
 * result before cleaning it up.
 */
package de.galberex.in.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.in.InAddress;
import de.galberex.in.InAddressVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbUnimplementedEnumError;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.pb.rc.PbRcReferences;

import java.util.Optional;

/** wrap in_address_s objects into a OO interface */
public final class InJnaAddress extends PbJnaObject<InJnaAddress> {

	/**
	 * Shared converter from a raw object pointer to a wrapper; the pointer first goes through
	 * inAddressFrom, so the wrapper holds whatever handle that call returns rather than objPtr
	 * itself.
	 */
	public static WrapFunction<InJnaAddress> WRAP_FUNCTION = new WrapFunction<InJnaAddress>() {
		@Override
		protected InJnaAddress wrap(final Pointer objPtr) {
			return InJnaAddress.wrap(InJnaLibrary.inAddressFrom(objPtr));
		}
	};

	/** InAddress.inAddressCreate */
	public static InJnaAddress create(final InAddressVersion ver) {
		PbArguments.checkNotNull(ver, "ver");
		// Only the numeric id of the version enum crosses into native code.
		return InJnaAddress.wrap(InJnaLibrary.inAddressCreate(ver.id()));
	}

	/** InAddress.inAddressCreateFrom */
	public static InJnaAddress createFrom(final InJnaAddress ina) {
		PbArguments.checkNotNull(ina, "ina");
		// Internals.ptr extracts the native handle of ina, and the native call returns a separate
		// handle for the new wrapper.
		return InJnaAddress.wrap(
			InJnaLibrary.inAddressCreateFrom(PbJnaObject.Internals.ptr(ina)));
	}

	/** InAddress.inAddressCreateFrom */
	public static InJnaAddress createFrom(final InAddress ina) {
		PbArguments.checkNotNull(ina, "ina");
		final Pointer handle;
		// Picks the native constructor by version and hands it the address bytes from toArray; a
		// version constant with no branch here fails with PbUnimplementedEnumError instead of
		// producing a handle.
		switch (ina.version()) {
		case V4:
			handle = InJnaLibrary.inAddressCreateV4(ina.toArray());
			break;
		case V6:
			handle = InJnaLibrary.inAddressCreateV6(ina.toArray());
			break;
		default:
			throw new PbUnimplementedEnumError(ina.version());
		}
		return InJnaAddress.wrap(handle);
	}

	/** InAddress.inAddressCreateV4 */
	public static InJnaAddress createV4(final byte[] addr) {
		PbArguments.checkNotNull(addr, "addr");
		// Accepts exactly 4 bytes, so an array of 3 or 16 bytes is rejected before it reaches
		// native code.
		PbArguments.checkEqual(addr.length, "addr.length", 4, "4");
		final Pointer handle = InJnaLibrary.inAddressCreateV4(addr);
		return InJnaAddress.wrap(handle);
	}

	/** InAddress.inAddressCreateV6 */
	public static InJnaAddress createV6(final byte[] addr) {
		PbArguments.checkNotNull(addr, "addr");
		// Accepts exactly 16 bytes; a 4-byte array must go through createV4 instead.
		PbArguments.checkEqual(addr.length, "addr.length", 16, "16");
		final Pointer handle = InJnaLibrary.inAddressCreateV6(addr);
		return InJnaAddress.wrap(handle);
	}

	/** InAddress.inAddressTryCreateFromChars */
	public static Optional<InJnaAddress> createFromChars(final int[] chs) {
		PbArguments.checkNotNull(chs, "chs");
		// Every code point is validated on the Java side first, and the array length is passed
		// explicitly because native code receives only the raw array.
		PbChars.checkCodePointsAllOk(chs, "chs");
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromChars(
			chs, chs.length);
		// A null handle means the characters did not parse as an address, so the result is empty
		// rather than a wrapper around null.
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateFromString */
	public static Optional<InJnaAddress> tryCreateFromString(final PbJnaString source) {
		PbArguments.checkNotNull(source, "source");
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromString(PbJnaObject.Internals.ptr(source));
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateFromString */
	public static Optional<InJnaAddress> tryCreateFromString(final String source) {
		// Converts the Java string into a temporary native string that exists only for this call.
		final PbJnaString pbs = PbJnaString.createFrom(source);
		try {
			return InJnaAddress.tryCreateFromString(pbs);
		}
		finally {
			// Runs on both normal return and exception, so the temporary string is released in
			// either case.
			PbRcReferences.cleanup(pbs);
		}
	}

	/** InAddress.inAddressTryCreateFromCstr */
	public static Optional<InJnaAddress> tryCreateFromCstr(final byte[] source) {
		PbArguments.checkNotNull(source, "source");
		// The full array length is passed as the count, so every byte of source is handed to the
		// native parser.
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromCstr(
			source, source.length);
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateFromWcstr */
	public static Optional<InJnaAddress> tryCreateFromWcstr(final char[] source) {
		PbArguments.checkNotNull(source, "source");
		// As with the byte variant, the count is the whole char array length.
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromWcstr(
			source, source.length);
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateV4FromString */
	public static Optional<InJnaAddress> tryCreateV4FromString(final PbJnaString source) {
		PbArguments.checkNotNull(source, "source");
		final Pointer handle = InJnaLibrary.inAddressTryCreateV4FromString(PbJnaObject.Internals.ptr(source));
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateV4FromString */
	public static Optional<InJnaAddress> tryCreateV4FromString(final String source) {
		final PbJnaString pbs = PbJnaString.createFrom(source);
		try {
			return InJnaAddress.tryCreateV4FromString(pbs);
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** InAddress.inAddressTryCreateV6FromString */
	public static Optional<InJnaAddress> tryCreateV6FromString(final PbJnaString source) {
		PbArguments.checkNotNull(source, "source");
		final Pointer handle = InJnaLibrary.inAddressTryCreateV6FromString(PbJnaObject.Internals.ptr(source));
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateV6FromString */
	public static Optional<InJnaAddress> tryCreateV6FromString(final String source) {
		final PbJnaString pbs = PbJnaString.createFrom(source);
		try {
			return InJnaAddress.tryCreateV6FromString(pbs);
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** InAddress.inAddressTryCreateFromHost */
	public static Optional<InJnaAddress> tryCreateFromHost(final PbJnaString source) {
		PbArguments.checkNotNull(source, "source");
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromHost(PbJnaObject.Internals.ptr(source));
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateFromHost */
	public static Optional<InJnaAddress> tryCreateFromHost(final String source) {
		final PbJnaString pbs = PbJnaString.createFrom(source);
		try {
			return InJnaAddress.tryCreateFromHost(pbs);
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** InAddress.inAddressTryCreateFromBuffer */
	public static Optional<InJnaAddress> tryCreateFromBuffer(final PbJnaBuffer source) {
		PbArguments.checkNotNull(source, "source");
		final Pointer handle = InJnaLibrary.inAddressTryCreateFromBuffer(PbJnaObject.Internals.ptr(source));
		if (handle == null) {
			return Optional.empty();
		}
		return Optional.of(InJnaAddress.wrap(handle));
	}

	/** InAddress.inAddressTryCreateFromBuffer */
	public static Optional<InJnaAddress> tryCreateFromBuffer(final PbBuffer source) {
		// The Java buffer is turned into a temporary native buffer, then released in the finally
		// block below after parsing.
		final PbJnaBuffer pbs = PbJnaBuffer.createFrom(source);
		try {
			return InJnaAddress.tryCreateFromBuffer(pbs);
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** wrap pointer into an network address */
	public static InJnaAddress wrap(final Pointer ptr) {
		// Performs no null check of its own; the Try factories check for null before they call it.
		return new InJnaAddress(ptr);
	}

	private InJnaAddress(final Pointer ptr) {
		super(ptr);
	}

	/**
	 * Used by wrapImpl to build a wrapper around an existing pointer reference.
	 */
	private InJnaAddress(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/** network address version */
	public InAddressVersion version() {
		// The native call returns a numeric id, and fromIdOrThrow throws if that id matches no
		// InAddressVersion constant.
		return InAddressVersion.fromIdOrThrow(
			InJnaLibrary.inAddressVersion(this.ptrByRef.getValue()));
	}

	/** IPv4 */
	public boolean isV4() {
		return InJnaLibrary.inAddressIsV4(this.ptrByRef.getValue());
	}

	/** IPv6 */
	public boolean isV6() {
		return InJnaLibrary.inAddressIsV6(this.ptrByRef.getValue());
	}

	/** length in bytes of the network address */
	public int length() {
		final long length = InJnaLibrary.inAddressLength(this.ptrByRef.getValue());
		// The native length is a long; it is checked with assertOk before the narrowing cast so
		// that the cast cannot silently truncate it.
		PbIntegers.assertOk(length, "length");
		return (int)length;
	}

	/** access byte at a certain index */
	public byte byteAt(final int byteIdx) {
		// The index goes straight to native code with no range check on the Java side.
		return InJnaLibrary.inAddressByteAt(this.ptrByRef.getValue(), byteIdx);
	}

	/** set byte at a certain index to a new value */
	public void setByteAt(final int byteIdx, final byte byteValue) {
		// Unlike the read-only queries, this passes the PointerByReference itself, so the native
		// call can replace the handle stored in this wrapper.
		InJnaLibrary.inAddressSetByteAt(this.ptrByRef, byteIdx, byteValue);
	}

	/** is the network address all zero
	 * maybe indicate not set or invalid */
	public boolean isAllZero() {
		return InJnaLibrary.inAddressIsAllZero(this.ptrByRef.getValue());
	}

	/** is loopback address */
	public boolean isLoopback() {
		return InJnaLibrary.inAddressIsLoopback(this.ptrByRef.getValue());
	}

	/** is multicast address */
	public boolean isMulticast() {
		return InJnaLibrary.inAddressIsMulticast(this.ptrByRef.getValue());
	}

	/** is unicast address */
	public boolean isUnicast() {
		return InJnaLibrary.inAddressIsUnicast(this.ptrByRef.getValue());
	}

	/** is link-local unicast address */
	public boolean isLinkLocalUnicast() {
		return InJnaLibrary.inAddressIsLinkLocalUnicast(this.ptrByRef.getValue());
	}

	/** is global unicast address */
	public boolean isGlobalUnicast() {
		return InJnaLibrary.inAddressIsGlobalUnicast(this.ptrByRef.getValue());
	}

	/** adopt (!) underlying byte buffer */
	public PbJnaBuffer toBuffer(final PbJnaReturnType type) {
		// Wraps the native buffer result without copying it; the caller must release it, as the
		// no-argument toBuffer does.
		return PbJnaBuffer.wrap(InJnaLibrary.inAddressToBuffer(this.ptrByRef.getValue()));
	}

	/** copy byte buffer from underlying address */
	public PbBuffer toBuffer() {
		// The native buffer is copied into a PbBuffer and then released in finally, so the caller
		// never holds native memory.
		final PbJnaBuffer pbs = toBuffer(PbJnaReturnType.USE);
		try {
			return pbs.toBuffer();
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** create printable (shrinked!) representation of this network address */
	public PbJnaString toStringShrink(final PbJnaReturnType type) {
		// Returns a native string wrapper that the caller must clean up; toStringShrink() without
		// arguments shows the copy-and-release pattern.
		return PbJnaString.wrap(InJnaLibrary.inAddressToStringShrink(this.ptrByRef.getValue()));
	}

	/** create printable (shrinked!) representation of this network address */
	public String toStringShrink() {
		// Copies the native text into a Java String, then releases the native string even if the
		// copy throws.
		final PbJnaString pbs = toStringShrink(PbJnaReturnType.USE);
		try {
			return pbs.toString();
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}
	
	/** create printable (expanded!) representation of this network address */
	public PbJnaString toStringExpand(final PbJnaReturnType type) {
		return PbJnaString.wrap(InJnaLibrary.inAddressToStringExpand(this.ptrByRef.getValue()));
	}

	/** create printable (expanded!) representation of this network address */
	public String toStringExpand() {
		// Same copy-then-release sequence as toStringShrink(), but using the expanded form.
		final PbJnaString pbs = toStringExpand(PbJnaReturnType.USE);
		try {
			return pbs.toString();
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** create a host name based on this address */
	public PbJnaString toHost(final PbJnaReturnType type) {
		return PbJnaString.wrap(InJnaLibrary.inAddressToHost(this.ptrByRef.getValue()));
	}

	/** create a host name based on this address */
	public String toHost() {
		// The host text is copied into a Java String before the native string is released.
		final PbJnaString pbs = toHost(PbJnaReturnType.USE);
		try {
			return pbs.toString();
		}
		finally {
			PbRcReferences.cleanup(pbs);
		}
	}

	/** count matching bits
	 * @param other other address to compare to
	 * @return number of matching bits */
	public int matchingBits(final Pointer other) {
		// Other must be a native address handle; the long result is checked before it is narrowed
		// to int.
		final long matchingBits = InJnaLibrary.inAddressMatchingBits(
			this.ptrByRef.getValue(), other);
		PbIntegers.assertOk(matchingBits, "matchingBits");
		return (int)matchingBits;
	}

	/** count matching bits
	 * @param other other address to compare to
	 * @return number of matching bits */
	public int matchingBits(final InAddress other) {
		// Builds a native copy of the Java address through createFrom, which also applies its
		// version switch, and releases it after the comparison.
		final InJnaAddress address = InJnaAddress.createFrom(other);
		try {
			return matchingBits(PbJnaObject.Internals.ptr(address));
		}
		finally {
			PbRcReferences.cleanup(address);
		}
	}

	/** create a (stable copy) of the address as byte array */
	public InAddress toAddress() {
		// Reads the byte count and the backing pointer separately, then copies that many bytes
		// starting at offset 0 into a new Java array. The returned InAddress therefore does not
		// depend on the native memory after this call.
		final long length = InJnaLibrary.inAddressLength(this.ptrByRef.getValue());
		PbIntegers.assertOk(length, "length");
		final Pointer backing = InJnaLibrary.inAddressBacking(this.ptrByRef.getValue());
		return InAddress.newInstance(backing.getByteArray(0, (int)length));
	}

	/**
	 * Overrides the base-class factory so that any wrapper it builds from a pointer reference is
	 * an InJnaAddress.
	 */
	@Override
	protected InJnaAddress wrapImpl(PointerByReference ptrByRef) {
		return new InJnaAddress(ptrByRef);
	}
}
