/*
 * Wraps a native stack handle made by InsJnaLibrary.insStackCreate from the raw pointer of an
 * options object and, optionally, of a trace anchor. The public wrap and the private constructors
 * hand the pointer to PbJnaObject. wrapImpl lets the base class build further instances from a
 * PointerByReference.
 */
package de.galberex.ins.stack.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ins.jna.InsJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.trace.jna.TrJnaAnchor;

public final class InsJnaStack extends PbJnaObject<InsJnaStack> {

	public static InsJnaStack create(InsJnaStackOptions options) {
		// With no anchor given, null is passed in its place.
		return wrap(
			InsJnaLibrary.insStackCreate(
				PbJnaObject.Internals.ptr(options),
				null));
	}

	public static InsJnaStack create(
		InsJnaStackOptions options,
		TrJnaAnchor anchor) {
		return wrap(
			InsJnaLibrary.insStackCreate(
				PbJnaObject.Internals.ptr(options),
				PbJnaObject.Internals.ptr(anchor)));
	}

	public static InsJnaStack wrap(Pointer ptr) {
		return new InsJnaStack(ptr);
	}

	private InsJnaStack(Pointer ptr) {
		super(ptr);
	}

	private InsJnaStack(PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * Called by PbJnaObject so that instances it derives from a reference keep this concrete type.
	 */
	@Override
	protected InsJnaStack wrapImpl(PointerByReference ptrByRef) {
		return new InsJnaStack(ptrByRef);
	}
}
