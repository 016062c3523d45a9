/*
 * Wraps a native IPC client session created for an IpcClientJna, with or without a trace anchor,
 * and exposes its state to Java. Its two flags, error and active, can be polled or watched by
 * registering and later removing signalables, and active can also be waited on with an abort
 * signal. The session's options can be read as a native wrapper, or turned into a plain
 * IpcClientOptions through IpcClientJnaOptions.toOptions.
 */
package de.galberex.ipc.client.jna;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.ipc.client.IpcClientOptions;
import de.galberex.ipc.jna.IpcJnaLibrary;
import de.galberex.pb.jna.PbJnaObject;
import de.galberex.pb.jna.PbJnaReturnType;
import de.galberex.pb.jna.PbJnaSignal;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.jna.TrJnaAnchor;

public final class IpcClientJnaSession extends PbJnaObject<IpcClientJnaSession> {

	/**
	 * Passes a null anchor to the native creator; the two-argument overload passes the given
	 * anchor's pointer.
	 */
	public static IpcClientJnaSession create(final IpcClientJna client) {
		return wrap(IpcJnaLibrary.ipcClientSessionCreate(Internals.ptr(client), null));
	}

	public static IpcClientJnaSession create(final IpcClientJna client, final TrJnaAnchor anchor) {
		return wrap(IpcJnaLibrary.ipcClientSessionCreate(Internals.ptr(client), Internals.ptr(anchor)));
	}

	public static IpcClientJnaSession wrap(final Pointer ptr) {
		return new IpcClientJnaSession(ptr);
	}

	private IpcClientJnaSession(final Pointer ptr) {
		super(ptr);
	}

	private IpcClientJnaSession(final PointerByReference ptrByRef) {
		super(ptrByRef);
	}

	public void traceCompleteAnchor(final TrJnaAnchor anchor) {
		IpcJnaLibrary.ipcClientSessionTraceCompleteAnchor(ptrByRef.getValue(), Internals.ptr(anchor));
	}

	public IpcClientJna client() {
		return IpcClientJna.wrap(IpcJnaLibrary.ipcClientSessionClient(ptrByRef.getValue()));
	}

	public IpcClientJnaOptions options(final PbJnaReturnType type) {
		return IpcClientJnaOptions.wrap(IpcJnaLibrary.ipcClientSessionOptions(ptrByRef.getValue()));
	}

	/**
	 * Converts the session's native options with toOptions, then hands the native wrapper to
	 * cleanup in finally, so only the plain copy escapes, even if the conversion throws.
	 */
	public IpcClientOptions options() {
		final IpcClientJnaOptions options = options(PbJnaReturnType.USE);
		try {
			return options.toOptions();
		} finally {
			PbRcReferences.cleanup(options);
		}
	}

	public boolean error() {
		return IpcJnaLibrary.ipcClientSessionError(ptrByRef.getValue());
	}

	/**
	 * errorDelSignalable takes the same signalable to undo this registration; both pass its
	 * pointer through Internals.ptr.
	 */
	public void errorAddSignalable(final PbJnaSignalable sigb) {
		IpcJnaLibrary.ipcClientSessionErrorAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public void errorDelSignalable(final PbJnaSignalable sigb) {
		IpcJnaLibrary.ipcClientSessionErrorDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public boolean active() {
		return IpcJnaLibrary.ipcClientSessionActive(ptrByRef.getValue());
	}

	/**
	 * The wait happens inside the native call, and the abort signal's pointer is handed over with
	 * it.
	 */
	public void activeWait(final PbJnaSignal abortSignal) {
		IpcJnaLibrary.ipc___ClientSessionActiveWait(ptrByRef.getValue(), Internals.ptr(abortSignal));
	}

	public void activeAddSignalable(final PbJnaSignalable sigb) {
		IpcJnaLibrary.ipcClientSessionActiveAddSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	public void activeDelSignalable(final PbJnaSignalable sigb) {
		IpcJnaLibrary.ipcClientSessionActiveDelSignalable(ptrByRef.getValue(), Internals.ptr(sigb));
	}

	@Override
	protected IpcClientJnaSession wrapImpl(final PointerByReference ptrByRef) {
		return new IpcClientJnaSession(ptrByRef);
	}

}
