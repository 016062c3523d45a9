/*
 * Wraps a native IPC client pointer. It has no creator and its constructors are private, so
 * instances come only from wrap, for example the pointer returned by IpcClientJnaSession.client,
 * or from the wrapImpl hook.
 */
package de.galberex.ipc.client.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.xzwo_jna.ipc.JnaIpcLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.trace.jna.TrJnaAnchor;

public final class IpcClientJna extends PbJnaObject<IpcClientJna> {

	public static IpcClientJna wrap(final Pointer ptr) {
		return new IpcClientJna(ptr);
	}

	private IpcClientJna(final Pointer ptr) {
		super(ptr);
	}

	private IpcClientJna(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public void traceCompleteAnchor(final TrJnaAnchor anchor) {
		JnaIpcLibrary.ipcClientSessionTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
	}

	@Override
	protected IpcClientJna wrapImpl(final PointerByReference ptrByRef) {
		return new IpcClientJna(ptrByRef);
	}
	
}
