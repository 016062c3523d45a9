/*
 * Wraps a native pointer as a PbJnaObject of this type, either from an existing Pointer via wrap
 * or from a PointerByReference.
 */
package de.galberex.in.filter.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

public final class InFilterJna extends PbJnaObject<InFilterJna>
{
	public static InFilterJna wrap(final Pointer ptr)
	{
		return new InFilterJna(ptr);
	}

	private InFilterJna(final Pointer ptr)
	{
		super(ptr);
	}

	private InFilterJna(final PointerByReference ptrByRef)
	{
		super(ptrByRef);
	}

	/**
	 * Lets the base class create instances of this concrete type from a PointerByReference.
	 */
	@Override
	protected InFilterJna wrapImpl(final PointerByReference ptrByRef)
	{
		return new InFilterJna(ptrByRef);
	}
}
