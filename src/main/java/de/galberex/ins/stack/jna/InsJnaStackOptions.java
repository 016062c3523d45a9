/*
 * Wraps a native stack options handle, either freshly made by InsJnaLibrary or made from the raw
 * pointer of an existing options object. Instances are passed to InsJnaStack.create, which reads
 * their pointer through PbJnaObject.Internals.
 */
package de.galberex.ins.stack.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ins.jna.InsJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;

public final class InsJnaStackOptions extends PbJnaObject<InsJnaStackOptions> {

	public static InsJnaStackOptions create() {
		return wrap(InsJnaLibrary.insStackOptionsCreate());
	}

	/**
	 * Hands only src's raw pointer to the native call, which returns a separate handle.
	 */
	public static InsJnaStackOptions createFrom(InsJnaStackOptions src) {
		return wrap(InsJnaLibrary.insStackOptionsCreateFrom(PbJnaObject.Internals.ptr(src)));
	}

	public static InsJnaStackOptions wrap(Pointer ptr) {
		return new InsJnaStackOptions(ptr);
	}

	private InsJnaStackOptions(Pointer ptr) {
		super(ptr);
	}

	private InsJnaStackOptions(PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * Lets the PbJnaObject base build new wrappers of this type from a pointer reference.
	 */
	@Override
	protected InsJnaStackOptions wrapImpl(PointerByReference ptrByRef) {
		return new InsJnaStackOptions(ptrByRef);
	}
}
