/*
 * Wraps a native pointer as a PbJnaObject of this type, either from an existing Pointer via wrap
 * or from a PointerByReference.
 */
package de.galberex.in.filter.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class InFilterJnaOptions extends PbJnaObject<InFilterJnaOptions>
{
	public static InFilterJnaOptions wrap(final Pointer ptr)
	{
		return new InFilterJnaOptions(ptr);
	}

	private InFilterJnaOptions(final Pointer ptr)
	{
		super(ptr);
	}

	private InFilterJnaOptions(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	/**
	 * Lets the base class produce instances of this concrete type when it wraps a
	 * PointerByReference.
	 */
	@Override
	protected InFilterJnaOptions wrapImpl(final PointerByReference ptrByRef)
	{
		return new InFilterJnaOptions(ptrByRef);
	}
}
