/*
 * Wraps a native network object, an address plus an optional prefix length, behind Java methods
 * that forward each call through InJnaLibrary to the pointer held by the PbJnaObject base.
 * Overloads that take plain InAddress or InNetwork values first build a temporary native
 * counterpart and pass it to the native overload. They then release it with References.cleanup in
 * a finally block, so the temporary is freed even when the call throws. An absent prefix length
 * crosses the native boundary as -1L in both directions.
 */
package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InNetwork;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaString;
import de.galberex.in.jna.InJnaLibrary;

public final class JnaInNetwork extends PbJnaObject<JnaInNetwork>
{
	/**
	 * Used by generic code in PbJnaObject to convert a native object pointer into this type.
	 */
	public static PbJnaObject.WrapFunction<JnaInNetwork> WRAP_FUNCTION = new WrapFunction<JnaInNetwork>() {
		@Override
		protected JnaInNetwork wrap(Pointer objPtr)
		{
			// Narrows a generic object pointer to a network pointer with inNetworkFrom before
			// wrapping; OBJ_FUNCTION below does the reverse step.
			return JnaInNetwork.wrap(InJnaLibrary.inNetworkFrom(objPtr));
		}
	};

	public static PbJnaObject.ObjFunction<JnaInNetwork> OBJ_FUNCTION = new ObjFunction<JnaInNetwork>() {
		@Override
		protected Pointer obj(JnaInNetwork obj)
		{
			return InJnaLibrary.inNetworkObj(Internals.ptr(obj));
		}
	};

	public static JnaInNetwork create(JnaInAddress ina)
	{
		// -1L stands for no prefix length, the same value that prefixLength() maps back to an
		// empty optional.
		return wrap(InJnaLibrary.inNetworkCreate(Internals.ptr(ina), -1L));
	}

	public static JnaInNetwork create(JnaInAddress ina, PbIntUnsigned prefixLength)
	{
		// Null is rejected before the native call; callers without a prefix use the address-only
		// or PbOptional overload instead.
		PbArguments.checkNotNull(prefixLength, "prefixLength");
		return wrap(InJnaLibrary.inNetworkCreate(Internals.ptr(ina), prefixLength.intValue()));
	}

	public static JnaInNetwork create(JnaInAddress ina, PbOptional<PbIntUnsigned> prefixLength)
	{
		PbArguments.checkNotNull(prefixLength, "prefixLength");
		// Dispatches to the one-value overload when present and to the address-only one otherwise,
		// so an empty optional ends up as -1L.
		if (prefixLength.isPresent())
			return create(ina, prefixLength.get());
		else
			return create(ina);
	}

	public static JnaInNetwork create(InAddress ina)
	{
		// The native copy of the address is needed only for the call; the finally block releases
		// it whether create returns or throws.
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			return create(jnaIna);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public static JnaInNetwork create(InAddress ina, PbIntUnsigned prefixLength)
	{
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			return create(jnaIna, prefixLength);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public static JnaInNetwork create(InAddress ina, PbOptional<PbIntUnsigned> prefixLength)
	{
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			return create(jnaIna, prefixLength);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public static JnaInNetwork createFrom(JnaInNetwork source)
	{
		return JnaInNetwork.wrap(InJnaLibrary.inNetworkCreateFrom(Internals.ptr(source)));
	}

	public static JnaInNetwork createFrom(InNetwork source)
	{
		PbArguments.checkNotNull(source, "source");
		// Rebuilds the prefix as a fresh PbIntUnsigned from its int value, keeps an empty prefix
		// empty, and goes through the InAddress overload, which builds and frees a temporary
		// native address.
		return JnaInNetwork.create(source.getAddress(), source.getPrefixLength().isPresent()
			? PbOptional.of(PbIntUnsigned.valueOf(source.getPrefixLength().get().intValue()))
			: PbOptional.<PbIntUnsigned>empty());
	}

	public static PbOptional<JnaInNetwork> tryCreateFromString(PbJnaString source)
	{
		Pointer ptr = InJnaLibrary.inNetworkTryCreateFromString(Internals.ptr(source));
		// A null pointer from the native side means no network could be made from the string, and
		// it becomes an empty optional rather than a wrapped null.
		if (ptr == null)
			return PbOptional.empty();

		return PbOptional.of(wrap(ptr));
	}

	public static JnaInNetwork wrap(Pointer ptr)
	{
		return new JnaInNetwork(ptr);
	}

	private JnaInNetwork(Pointer ptr) {
		super(ptr);
	}

	private JnaInNetwork(PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public JnaInAddress address(XzwoJnaReturnType type)
	{
		return JnaInAddress.wrap(InJnaLibrary.inNetworkAddress(ptrByRef.getValue()));
	}

	public InAddress address()
	{
		// Takes the native address, converts it to InAddress, then releases the native wrapper in
		// finally, so the caller receives only the Java value.
		JnaInAddress address = address(XzwoJnaReturnType.USE);
		try {
			return address.toAddress();
		} finally {
			References.cleanup(address);
		}
	}

	public boolean hasPrefixLength()
	{
		return InJnaLibrary.inNetworkHasPrefixLength(ptrByRef.getValue());
	}

	public PbOptional<PbIntUnsigned> prefixLength()
	{
		long prefixLength = InJnaLibrary.inNetworkPrefixLength(ptrByRef.getValue());
		// The raw value is passed to assertOk before the -1L test; for example, a native 24 gives
		// an optional holding 24, while -1L gives an empty optional.
		PbIntegers.assertOk(prefixLength, "prefixLength");

		if (prefixLength == -1L)
			return PbOptional.empty();
		else
			return PbOptional.of(PbIntUnsigned.valueOf((int)prefixLength));
	}

	public void setAddressAndPrefixLength(JnaInAddress ina)
	{
		// Unlike the getters, passes the PointerByReference itself rather than its current value,
		// so the native side can replace the held pointer.
		InJnaLibrary.inNetworkSetAddressAndPrefixLength(ptrByRef, Internals.ptr(ina), -1L);
	}

	public void setAddressAndPrefixLength(JnaInAddress ina, PbIntUnsigned prefixLength)
	{
		PbArguments.checkNotNull(prefixLength, "prefixLength");
		InJnaLibrary.inNetworkSetAddressAndPrefixLength(ptrByRef, Internals.ptr(ina), prefixLength.intValue());
	}

	public void setAddressAndPrefixLength(JnaInAddress ina, PbOptional<PbIntUnsigned> prefixLength)
	{
		PbArguments.checkNotNull(prefixLength, "prefixLength");
		// Same dispatch as the optional create overload: an empty optional becomes the -1L call.
		if (prefixLength.isPresent())
			setAddressAndPrefixLength(ina, prefixLength.get());
		else
			setAddressAndPrefixLength(ina);
	}

	public void setAddressAndPrefixLength(InAddress ina)
	{
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			setAddressAndPrefixLength(jnaIna);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public void setAddressAndPrefixLength(InAddress ina, PbIntUnsigned prefixLength)
	{
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			setAddressAndPrefixLength(jnaIna, prefixLength);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public void setAddressAndPrefixLength(InAddress ina, PbOptional<PbIntUnsigned> prefixLength)
	{
		JnaInAddress jnaIna = JnaInAddress.createFrom(ina);
		try {
			setAddressAndPrefixLength(jnaIna, prefixLength);
		} finally {
			References.cleanup(jnaIna);
		}
	}

	public boolean containsAddress(JnaInAddress containedAddress)
	{
		return InJnaLibrary.inNetworkContainsAddress(ptrByRef.getValue(), Internals.ptr(containedAddress));
	}

	public boolean containsAddress(InAddress containedAddress)
	{
		// The temporary native address lives only for the containment check and is freed in
		// finally.
		JnaInAddress jnaContainedAddress = JnaInAddress.createFrom(containedAddress);
		try {
			return containsAddress(jnaContainedAddress);
		} finally {
			References.cleanup(jnaContainedAddress);
		}
	}

	public boolean containsNetwork(JnaInNetwork containedNetwork)
	{
		return InJnaLibrary.inNetworkContainsNetwork(ptrByRef.getValue(), Internals.ptr(containedNetwork));
	}

	public boolean containsNetwork(InNetwork containedNetwork)
	{
		// Converts the Java network, including its address, into a temporary native network and
		// frees it after the check.
		JnaInNetwork jnaContainedNetwork = JnaInNetwork.createFrom(containedNetwork);
		try {
			return containsNetwork(jnaContainedNetwork);
		} finally {
			References.cleanup(jnaContainedNetwork);
		}
	}

	public InNetwork toNetwork()
	{
		// Reads the prefix once and re-wraps it; address() builds and releases its own temporary
		// native address.
		final PbOptional<PbIntUnsigned> prefixLength = prefixLength();
		return InNetwork.newInstance(address(), prefixLength.isPresent()
			? PbOptional.of(PbIntUnsigned.valueOf(prefixLength.get().intValue()))
			: PbOptional.<PbIntUnsigned>empty());
	}

	@Override
	protected JnaInNetwork wrapImpl(PointerByReference ptrByRef)
	{
		// Counterpart of wrap(Pointer) for base-class code that holds a reference holder instead
		// of a bare pointer.
		return new JnaInNetwork(ptrByRef);
	}
}
