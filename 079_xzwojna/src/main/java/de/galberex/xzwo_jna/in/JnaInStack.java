package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.Optional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.xzwo_jna.cs.status.JnaCsStatus;
import de.galberex.xzwo_jna.pb.JnaPbObject;
import de.galberex.xzwo_jna.pb.JnaPbSignalable;
import de.galberex.xzwo_jna.tr.JnaTrAnchor;

/**
 * JNA wrapper over a native in-stack; methods forward to the native library with the current
 * pointer taken from ptrByRef.
 */
public final
class JnaInStack extends JnaPbObject<JnaInStack>
{
	/**
	 * Passes null as the base anchor, which is the same as the two-argument form without an
	 * anchor.
	 */
	public static JnaInStack create(
		final JnaInOptions options)
	{
		return new JnaInStack(JnaInLibrary.inStackCreate(Internals.ptr(options), null));
	}

	public static JnaInStack create(
		final JnaInOptions options,
		final JnaTrAnchor baseAnchor)
	{
		return new JnaInStack(JnaInLibrary.inStackCreate(Internals.ptr(options), Internals.ptr(baseAnchor)));
	}

	public static JnaInStack wrap(final Pointer ptr)
	{
		return new JnaInStack(ptr);
	}

	private JnaInStack(final Pointer ptr)
	{
		super(ptr);
	}

	private JnaInStack(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	public void traceCompleteAnchor(
		final JnaTrAnchor anchor)
	{
		JnaInLibrary.inStackTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
	}

	public JnaCsStatus csStatus()
	{
		return JnaCsStatus.wrap(JnaInLibrary.inStackCsStatus(ptrByRef.getValue()));
	}

	public void updateAddSignalable(
		final JnaPbSignalable sigb)
	{
		JnaInLibrary.inStackUpdateAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public void updateDelSignalable(
		final JnaPbSignalable sigb)
	{
		JnaInLibrary.inStackUpdateDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	/**
	 * Wraps the pointer the native getter returns; the result is a separate wrapper, not a copy
	 * held by this object.
	 */
	public JnaInOptions options()
	{
		return JnaInOptions.wrap(JnaInLibrary.inStackOptions(ptrByRef.getValue()));
	}

	public void setOptions(
		final JnaInOptions opt)
	{
		JnaInLibrary.inStackSetOptions(ptrByRef.getValue(), Internals.ptr(opt));
	}

	/**
	 * Returns empty when the native getter yields a null pointer, meaning the stack has no
	 * address.
	 */
	public Optional<JnaInAddress> address(final XzwoJnaReturnType type)
	{
		final Pointer addressPtr = JnaInLibrary.inStackAddress(ptrByRef.getValue());
		if (addressPtr == null)
			return Optional.empty();

		return Optional.of(JnaInAddress.wrap(addressPtr));
	}

	/**
	 * Converts to a plain InAddress and releases the wrapper in finally, even if conversion
	 * throws.
	 */
	public Optional<InAddress> address()
	{
		final Optional<JnaInAddress> address = address(XzwoJnaReturnType.USE);
		try
		{
			return address.isPresent()
				  ? Optional.of(address.get().toAddress())
				  : Optional.empty();
		}
		finally
		{
			References.cleanup(address);
		}
	}

	public boolean hasAddress()
	{
		return JnaInLibrary.inStackHasAddress(ptrByRef.getValue());
	}

	public boolean hasPrimaryInterface()
	{
		return JnaInLibrary.inStackHasPrimaryInterface(ptrByRef.getValue());
	}

	public boolean up()
	{
		return JnaInLibrary.inStackUp(ptrByRef.getValue());
	}

	/**
	 * Used by the base class to create a new instance from a pointer reference.
	 */
	@Override
	protected JnaInStack wrapImpl(final PointerByReference ptrByRef) { return new JnaInStack(ptrByRef); }
}
