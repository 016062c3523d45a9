/*
 * Wraps a native internet stack that is created from a JnaInOptions and, optionally, a trace
 * anchor. Each method forwards to the native library using the stack's current handle,
 * ptrByRef.getValue(). Unlike JnaInOptions, setOptions passes that value rather than the holder.
 * Results come back either as new wrappers around native handles (options, status, address) or as
 * plain booleans. address() converts the native address to a plain InAddress and releases the
 * temporary wrapper.
 */
package de.galberex.xzwo_jna.in;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo_jna.XzwoJnaReturnType;
import de.galberex.cs.status.jna.CsStatusJna;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.in.jna.InJnaLibrary;

public final
class JnaInStack extends PbJnaObject<JnaInStack>
{
	public static JnaInStack create(
		final JnaInOptions options)
	{
		// No base trace anchor is passed in this overload; the native create receives null for it.
		return new JnaInStack(InJnaLibrary.inStackCreate(Internals.ptr(options), null));
	}

	public static JnaInStack create(
		final JnaInOptions options,
		final TrJnaAnchor baseAnchor)
	{
		return new JnaInStack(InJnaLibrary.inStackCreate(Internals.ptr(options), Internals.ptr(baseAnchor)));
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
		final TrJnaAnchor anchor)
	{
		InJnaLibrary.inStackTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
	}

	public CsStatusJna csStatus()
	{
		return CsStatusJna.wrap(InJnaLibrary.inStackCsStatus(ptrByRef.getValue()));
	}

	public void updateAddSignalable(
		final PbJnaSignalable sigb)
	{
		InJnaLibrary.inStackUpdateAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public void updateDelSignalable(
		final PbJnaSignalable sigb)
	{
		InJnaLibrary.inStackUpdateDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public JnaInOptions options()
	{
		// Returns a new wrapper around the handle the native stack reports for its options.
		return JnaInOptions.wrap(InJnaLibrary.inStackOptions(ptrByRef.getValue()));
	}

	public void setOptions(
		final JnaInOptions opt)
	{
		InJnaLibrary.inStackSetOptions(ptrByRef.getValue(), Internals.ptr(opt));
	}

	public PbOptional<JnaInAddress> address(final XzwoJnaReturnType type)
	{
		// Null from the native getter means the stack has no address, which becomes an empty
		// optional.
		final Pointer addressPtr = InJnaLibrary.inStackAddress(ptrByRef.getValue());
		if (addressPtr == null)
			return PbOptional.empty();

		return PbOptional.of(JnaInAddress.wrap(addressPtr));
	}

	/**
	 * Copies the native address into a plain InAddress and releases the wrapper in finally; no
	 * address gives an empty optional.
	 */
	public PbOptional<InAddress> address()
	{
		final PbOptional<JnaInAddress> address = address(XzwoJnaReturnType.USE);
		try
		{
			return address.isPresent()
				  ? PbOptional.of(address.get().toAddress())
				  : PbOptional.empty();
		}
		finally
		{
			References.cleanup(address);
		}
	}

	public boolean hasAddress()
	{
		return InJnaLibrary.inStackHasAddress(ptrByRef.getValue());
	}

	public boolean hasPrimaryInterface()
	{
		return InJnaLibrary.inStackHasPrimaryInterface(ptrByRef.getValue());
	}

	public boolean up()
	{
		// Passes through the native library's report of whether the stack is up.
		return InJnaLibrary.inStackUp(ptrByRef.getValue());
	}

	/**
	 * Lets the base class make a new JnaInStack around a given reference holder.
	 */
	@Override
	protected JnaInStack wrapImpl(final PointerByReference ptrByRef) { return new JnaInStack(ptrByRef); }
}
