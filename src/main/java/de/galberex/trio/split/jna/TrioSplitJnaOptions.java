/*
 * Java handle for a native split-options object, created either by restoring one from a store or
 * by adopting an existing pointer, as TrioSplitJna.getOptions does.
 */
package de.galberex.trio.split.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaStore;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

public final class TrioSplitJnaOptions extends PbJnaObject<TrioSplitJnaOptions> {

	public static TrioSplitJnaOptions create(final PbJnaStore options) {
		// Only the store's raw pointer is passed; the native library builds the options from it.
		final Pointer ptr = JnaTrioLibrary.trioSplitOptionsRestore(PbJnaObject.Internals.ptr(options));
		return new TrioSplitJnaOptions(ptr);
	}

	public static TrioSplitJnaOptions wrap(final Pointer ptr) {
		return new TrioSplitJnaOptions(ptr);
	}

	private TrioSplitJnaOptions(final Pointer ptr) {
		super(ptr);
	}

	private TrioSplitJnaOptions(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}


	/**
	 * Lets the generic base class produce a typed instance from a pointer reference.
	 */
	@Override
	protected TrioSplitJnaOptions wrapImpl(final PointerByReference ptrByRef) {
		return new TrioSplitJnaOptions(ptrByRef);
	}
}
