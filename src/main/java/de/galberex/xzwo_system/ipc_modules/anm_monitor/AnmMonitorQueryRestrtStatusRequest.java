/*
 * Wraps one anynodeMonitorQueryRESTRTStatus IPC call on an IpcClientSession and provides a future
 * of its typed reply. Both newInstance overloads lead to the private constructor, which
 * null-checks the session and timeout and then sends FUNCTION with an empty payload straight away.
 * A successful reply is decoded as a single PbStore and restored into
 * AnynodeMonitorQueryRESTRTStatusResponseData, and any error from the session is forwarded
 * unchanged. supported lets a caller test a function table for FUNCTION first, and store and
 * toString render the optional timeout and the result future's state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryRESTRTStatusResponseData;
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

public final class AnmMonitorQueryRestrtStatusRequest {
	public static AnmMonitorQueryRestrtStatusRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryRestrtStatusRequest(session, timeout);
	}

	public static AnmMonitorQueryRestrtStatusRequest newInstance(IpcClientSession session) {
		// Passes an empty optional so the call is sent without a timeout and the session's own
		// behaviour applies.
		return newInstance(session, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * Used for both the support check and the send, so the two refer to one function name.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryRESTRTStatus");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, PbException> result;

	private AnmMonitorQueryRestrtStatusRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		this.timeout = timeout;
		// Because send is called here, constructing the object starts the call; there are no
		// arguments, hence the empty buffer.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryRESTRTStatusResponseData, PbException, PbException> newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryRESTRTStatusResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryRESTRTStatusResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// A reply must contain exactly one store, and leftover bytes cause a
							// failure.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// The parse error is wrapped so that callers only ever see PbException
							// from the result.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryRESTRTStatusResponseData.restore(resultStore);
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

	public PbFutureResult<AnynodeMonitorQueryRESTRTStatusResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.timeout.isPresent()) {
			// The timeout is written as its int value and only when set; an empty optional adds no
			// key.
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
