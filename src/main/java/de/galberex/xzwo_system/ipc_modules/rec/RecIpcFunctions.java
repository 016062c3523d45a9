/*
 * Gives callers the rec forward lookup over one IPC client session, retained for the life of this
 * reference-counted object and cleaned up in onRelease. forwardLookupByLocalTelIdent runs the
 * released check under the base-class monitor and builds a RecForwardLookupByLocalTelIdentRequest,
 * which sends at construction. It then returns that request's future identifier set after leaving
 * the lock.
 */
package de.galberex.xzwo_system.ipc_modules.rec;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.tel.TelIdent;
import de.galberex.xzwo.tel.TelIdentDbLookupMode;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Provides the functions of the rec ipc module.
 */
public class RecIpcFunctions extends BaseReferenceCountedObject {
	/**
	 * Module sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, RecIpcFunctions.class);

	/**
	 * Uses an empty optional so every overload reaches the one private constructor.
	 */
	public static RecIpcFunctions newInstance(IpcClientSession session) {
		return newInstance(session, PbOptional.<TraceAnchorFactory> empty());
	}

	public static RecIpcFunctions newInstance(IpcClientSession session, TraceAnchorFactory anchorFactory) {
		return newInstance(session, PbOptional.<TraceAnchorFactory> of(anchorFactory));
	}

	public static RecIpcFunctions newInstance(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new RecIpcFunctions(session, anchorFactory);
	}

	private RecIpcFunctions(IpcClientSession session, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		fixSession = References.retain(session);
	}

	/**
	 * Requests forward local identifier lookup from the rec.
	 * 
	 * @param mode lookup mode
	 * @param ident local identifier
	 * @return forward lookup results for the searched identifier
	 */
	public PbFutureResult<PbIdentifierSet, PbException> forwardLookupByLocalTelIdent(TelIdentDbLookupMode mode, TelIdent ident) {
		PbFutureResult<PbIdentifierSet, PbException> result;
		synchronized (isMonitor) {
			checkReleased();
			// Uses the overload without a timeout, so the request is sent with an empty timeout
			// optional.
			result = RecForwardLookupByLocalTelIdentRequest.newInstance(fixSession, mode, ident).getResult();
		}
		return result;
	}

	@Override
	protected void onRelease() {
		// Balances the References.retain in the constructor.
		References.cleanup(fixSession);
	}

	/**
	 * Set once in the constructor; each lookup reads it while holding isMonitor.
	 */
	private IpcClientSession fixSession;
}
