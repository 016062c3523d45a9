/*
 * Issues the anynodeMonitorQueryNodes IPC call over an IpcClientSession and exposes its outcome as
 * a typed future. Construction is the send step: both newInstance overloads lead to the private
 * constructor, which validates its arguments and calls session.send with an empty buffer. The raw
 * reply buffer is then turned into AnynodeMonitorQueryNodesResponseData by decoding a single store
 * and restoring it, while failures from the session are forwarded as they are. supported checks a
 * function table for FUNCTION, and store and toString snapshot the optional timeout and the result
 * future.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryNodesRequest {
	public static AnmMonitorQueryNodesRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryNodesRequest(session, timeout);
	}

	public static AnmMonitorQueryNodesRequest newInstance(IpcClientSession session) {
		// Convenience form with no timeout; the empty optional still passes the null check in the
		// constructor.
		return newInstance(session, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * Shared by supported and the constructor, so checking support tests the same name that is
	 * sent.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryNodes");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryNodesResponseData, PbException> result;

	private AnmMonitorQueryNodesRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		this.timeout = timeout;
		// The request has no arguments, so the payload is the empty buffer and only the function
		// name and timeout travel with it.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryNodesResponseData, PbException, PbException> newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryNodesResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryNodesResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// The reply must hold exactly one encoded store; anything after it
							// makes decoding fail.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// Parsing problems become a PbException, which matches the error type
							// of the untouched session failures below.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryNodesResponseData.restore(resultStore);
					}

					@Override
					public PbException transform(PbException exception) {
						return exception;
					}
				});
	}

	public PbOptional<PbDuration> getTimeout() {
		return this.timeout;
	}

	public PbFutureResult<AnynodeMonitorQueryNodesResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.timeout.isPresent()) {
			// Present timeouts are recorded as their int value; otherwise no timeout key appears.
			storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
		}
		storeBuilder.setStore("result", this.result.store());
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}
}
