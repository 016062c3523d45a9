/*
 * Wraps a native directory entry and exposes only whether it is itself a directory, read through
 * ResJnaLibrary on each call.
 */
package de.galberex.res.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaObject;

@SuppressWarnings("javadoc")
public final class ResJnaDirectoryEntry extends PbJnaObject<ResJnaDirectoryEntry> {

	public static ResJnaDirectoryEntry wrap(final Pointer ptr) {
		return new ResJnaDirectoryEntry(ptr);
	}

	private ResJnaDirectoryEntry(final Pointer ptr) {
		super(ptr);
	}

	private ResJnaDirectoryEntry(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public boolean isDirectory() {
		return ResJnaLibrary.resDirectoryEntryDirectory(ptrByRef.getValue());
	}

	@Override
	protected ResJnaDirectoryEntry wrapImpl(final PointerByReference ptrByRef) {
		return new ResJnaDirectoryEntry(ptrByRef);
	}
}
