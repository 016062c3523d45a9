/*
 * Static helpers that resolve a backend for an RPC request, and from it one of three system
 * sessions: anynode, anynodemon or anynodead. Each lookup either returns a retained object, which
 * the caller must clean up, or handles the missing case itself. In that case it writes a notable
 * trace line, completes the request with an INFO-severity reason error, and throws
 * RpcRequestCompletedException so the caller stops without answering again. The overloads that
 * take a backend name chain lookupBackend and the matching session lookup, then release the
 * temporary backend reference in a finally block.
 */
package de.galberex.anfe.rpc;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_system.XzwoSystemSession;

/**
 * Not meant to be instantiated; see the private constructor.
 */
public final class RpcLookupUtils {
	/**
	 * An empty backendName is resolved by backendService and, if nothing is found, reported as
	 * "<local>". The resulting message is "The selected backend (ID: <local>) could not be
	 * found.".
	 */
	public static Backend<?, ?> lookupBackend(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final PbOptional<AnynodefeBackendName> backendName, final BackendsService backendService) throws RpcRequestCompletedException {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(backendName, "backendName");
		PbArguments.checkNotNull(backendService, "backendService");

		// The optional returned here holds its own reference, which the finally block cleans up on
		// both the success path and the error path.
		final PbOptional<? extends Backend<?, ?>> backend = backendService.getBackend(backendName);

		try {
			if(!backend.isPresent()) {
				final String id;
				if(!backendName.isPresent()) {
					id = "<local>";
				}
				else {
					id = backendName.get().toString();
				}

				final String msg  = String.format("The selected backend (ID: %s) could not be found.", id);

				trs.appendNotable(clazz, trsMethod, msg);
				request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));

				// Thrown only after the request has been completed with an error, so callers must
				// not send another response.
				throw RpcRequestCompletedException.newInstance();			
			}

			// The retain is evaluated before the finally block runs, so the backend stays alive
			// for the caller after the optional's reference is dropped.
			return (Backend<?, ?>) References.retain((PbRcObject) backend.get());
		}
		finally {
			References.cleanup(backend);
		}
	}

	/**
	 * Same pattern as lookupBackend, but for the backend's anynode session. The backend is only
	 * read here, neither retained nor released.
	 */
	public static XzwoSystemSession lookupAnynodeSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final Backend<?, ?> backend) throws RpcRequestCompletedException {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(backend, "backend");

		final PbOptional<XzwoSystemSession> session = backend.anynodeSessionEstablisher().getSession();

		try {
			if(!session.isPresent()) {
				final String msg = String.format("There is currently no connection to anynode (Backend: \"%s\").", backend.getDisplayName());

				trs.appendNotable(clazz, trsMethod, msg);

				request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));

				throw RpcRequestCompletedException.newInstance();			
			}

			// Retained before the session optional is cleaned up, which gives the caller its own
			// reference.
			return (XzwoSystemSession) References.retain((PbRcObject) session.get());
		}
		finally {
			References.cleanup(session);
		}
	}

	/**
	 * Identical to the anynode variant, except that it asks anynodemonSessionEstablisher and names
	 * anynodemon in the message.
	 */
	public static XzwoSystemSession lookupAnynodemonSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final Backend<?, ?> backend) throws RpcRequestCompletedException {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(backend, "backend");

		final PbOptional<XzwoSystemSession> session = backend.anynodemonSessionEstablisher().getSession();

		try {
			if(!session.isPresent()) {
				final String msg = String.format("There is currently no connection to anynodemon (Backend: \"%s\").", backend.getDisplayName());

				trs.appendNotable(clazz, trsMethod, msg);

				request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));

				throw RpcRequestCompletedException.newInstance();			
			}

			return (XzwoSystemSession) References.retain((PbRcObject) session.get());
		}
		finally {
			References.cleanup(session);
		}
	}

	/**
	 * Identical to the anynode variant, except that it asks anynodeadSessionEstablisher and names
	 * anynodead in the message.
	 */
	public static XzwoSystemSession lookupAnynodeadSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final Backend<?, ?> backend) throws RpcRequestCompletedException {
		PbArguments.checkNotNull(request, "request");
		PbArguments.checkNotNull(trs, "trs");
		PbArguments.checkNotNull(clazz, "clazz");
		PbArguments.checkNotNull(backend, "backend");

		final PbOptional<XzwoSystemSession> session = backend.anynodeadSessionEstablisher().getSession();

		try {
			if(!session.isPresent()) {
				final String msg = String.format("There is currently no connection to anynodead (Backend: \"%s\").", backend.getDisplayName());

				trs.appendNotable(clazz, trsMethod, msg);

				request.completeWithError(AnynodefeReasonRpcException.newInstance(msg, AnynodefeReasonRpcExceptionSeverity.INFO));

				throw RpcRequestCompletedException.newInstance();			
			}

			return (XzwoSystemSession) References.retain((PbRcObject) session.get());
		}
		finally {
			References.cleanup(session);
		}
	}

	/**
	 * The backend is resolved before the try block. If it is missing, lookupBackend has already
	 * completed the request and its exception propagates, so no cleanup of an unset backend is
	 * attempted.
	 */
	public static XzwoSystemSession lookupAnynodeSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final PbOptional<AnynodefeBackendName> backendName, final BackendsService backendService) throws RpcRequestCompletedException {
		final Backend<?, ?> backend = lookupBackend(request, trs, clazz, trsMethod, backendName, backendService);

		try {
			return lookupAnynodeSession(request, trs, clazz, trsMethod, backend);
		}
		finally {
			// Drops the temporary backend reference; the returned session was retained separately
			// and outlives it.
			References.cleanup(backend);
		}
	}

	/**
	 * Same two-step lookup as the anynode overload, ending in the anynodemon session.
	 */
	public static XzwoSystemSession lookupAnynodemonSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final PbOptional<AnynodefeBackendName> backendName, final BackendsService backendService) throws RpcRequestCompletedException {
		final Backend<?, ?> backend = lookupBackend(request, trs, clazz, trsMethod, backendName, backendService);

		try {
			return lookupAnynodemonSession(request, trs, clazz, trsMethod, backend);
		}
		finally {
			References.cleanup(backend);
		}
	}

	/**
	 * Same two-step lookup as the anynode overload, ending in the anynodead session.
	 */
	public static XzwoSystemSession lookupAnynodeadSession(final RpcRequest request, final TraceStream trs, final Class<?> clazz, final String trsMethod, final PbOptional<AnynodefeBackendName> backendName, final BackendsService backendService) throws RpcRequestCompletedException {
		final Backend<?, ?> backend = lookupBackend(request, trs, clazz, trsMethod, backendName, backendService);

		try {
			return lookupAnynodeadSession(request, trs, clazz, trsMethod, backend);
		}
		finally {
			References.cleanup(backend);
		}
	}


	/**
	 * Private so the class cannot be instantiated; all its members are static.
	 */
	private RpcLookupUtils() {
		// Nothing to do
	}
}
