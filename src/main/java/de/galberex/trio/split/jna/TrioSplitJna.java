package de.galberex.trio.split.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.trace.jna.TrJnaAnchor;
import de.galberex.xzwo_jna.trio.JnaTrioLibrary;

/**
 * A TrioSplit splits up the traffic for an upstream trace into several
 * anchored traces.
 */
public final class TrioSplitJna extends PbJnaObject<TrioSplitJna> {

	/**
	 * Creates a new TrioSplit.
	 *
	 * @param options
	 *            The options to use.
	 * @param anchor
	 *            The anchor of the trace in which the split is used. This is
	 *            the parent trace of the anchored traces.
	 * @return A new TrioSplit.
	 */
	public static TrioSplitJna create(
			final TrioSplitJnaOptions options,
			final PbOptional<TrJnaAnchor> anchor) {
		// An absent anchor is passed to the native create call as a null pointer, so the split is
		// created without a parent trace.
		Pointer anchorPointer = Pointer.NULL;
		if (anchor.isPresent()) {
			anchorPointer = PbJnaObject.Internals.ptr(anchor.get());
		}
		// The options pointer is passed through as-is, with no null check on the Java side.
		final Pointer ptr = JnaTrioLibrary.trioSplitCreate(PbJnaObject.Internals.ptr(options), anchorPointer);
		return new TrioSplitJna(ptr);
	}

	/**
	 * Wraps the given naked pointer as a TrioSplit.
	 *
	 * @param ptr
	 *            A pointer that points to an equivalent C Split.
	 * @return A new TrioSplit.
	 */
	public static TrioSplitJna wrap(final Pointer ptr) {
		return new TrioSplitJna(ptr);
	}

	private TrioSplitJna(final Pointer ptr) {
		super(ptr);
	}

	private TrioSplitJna(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	/**
	 * Completes the given anchor of the split.
	 *
	 * @param anchor
	 *            the anchor to complete.
	 */
	public void completeAnchor(final TrJnaAnchor anchor) {
		// Only the anchor is checked here; a null anchor is rejected before any native call is
		// made.
		PbArguments.checkNotNull(anchor, "anchor");
		JnaTrioLibrary.trioSplitTraceCompleteAnchor(ptrByRef.getValue(), PbJnaObject.Internals.ptr(anchor));
	}

	/**
	 * Returns the current options of this Split.
	 *
	 * @return The current options of this Split.
	 */
	public TrioSplitJnaOptions getOptions() {
		// Each call wraps the pointer returned from native code in a new Java object, so two calls
		// never return the same instance.
		return TrioSplitJnaOptions.wrap(JnaTrioLibrary.trioSplitOptions(ptrByRef.getValue()));
	}

	/**
	 * Sets new TrioSplitOptions for this Split.
	 *
	 * @param options
	 *            The new TrioSplitOptions to use.
	 */
	public void setOptions(final TrioSplitJnaOptions options) {
		JnaTrioLibrary.trioSplitSetOptions(ptrByRef.getValue(), PbJnaObject.Internals.ptr(options));
	}

	/**
	 * The base class calls this to build a new wrapper of this type around an existing pointer
	 * reference.
	 */
	@Override
	protected TrioSplitJna wrapImpl(final PointerByReference ptrByRef) {
		return new TrioSplitJna(ptrByRef);
	}
}
