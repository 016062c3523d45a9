/*
 * Sends one "anynodeMonitorResetMessageHistory" call over an IPC client session the moment a
 * request object is built, and exposes the outcome as a future result. The constructor encodes the
 * request data's store into a buffer and passes it to the session along with the optional timeout.
 * It then wraps the returned future so that a reply buffer is decoded into response data, while
 * errors pass through unchanged. The static table check lets callers test whether the peer offers
 * this function before creating a request.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorResetMessageHistoryRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnynodeMonitorResetMessageHistoryResponseData;

public final class AnmMonitorResetMessageHistoryRequest {
	/**
	 * Arguments are checked before encoding, so a null argument throws before any call reaches the
	 * session.
	 */
	private AnmMonitorResetMessageHistoryRequest(final IpcClientSession session, final AnynodeMonitorResetMessageHistoryRequestData requestData, final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(requestData, "requestData");
		PbArguments.checkNotNull(timeout, "timeout");
		this.requestData = requestData;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		encoder.encodeStore(requestData.store());
		this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorResetMessageHistoryResponseData, PbException, PbException>() {
			public AnynodeMonitorResetMessageHistoryResponseData transform(final PbBuffer data) throws PbException {
				final PbDecoder decoder = PbDecoder.newInstance(data);
				final PbStore resultStore;
				try {
					resultStore = decoder.decodeStore();
					// Requiring the end of the buffer means the reply must hold exactly one store.
					// A parsing failure from either step is rethrown wrapped as a PbException, so
					// decoding errors reach callers as the same type as errors from the session.
					decoder.ensureEof();
				} catch (final PbParsingException parsingException) {
					throw PbException.newInstance(parsingException);
				}
				return AnynodeMonitorResetMessageHistoryResponseData.restore(resultStore);
			}

			// Errors coming from the session are already PbException, so they are returned as they
			// are.
			public PbException transform(final PbException exception) {
				return exception;
			}
		});
	}

	public static AnmMonitorResetMessageHistoryRequest newInstance(final IpcClientSession session, final AnynodeMonitorResetMessageHistoryRequestData requestData, final PbOptional<PbDuration> timeout) {
		return new AnmMonitorResetMessageHistoryRequest(session, requestData, timeout);
	}

	/**
	 * Same as the three-argument form, with an empty timeout.
	 */
	public static AnmMonitorResetMessageHistoryRequest newInstance(final IpcClientSession session, final AnynodeMonitorResetMessageHistoryRequestData requestData) {
		return newInstance(session, requestData, PbOptional.<PbDuration>empty());
	}

	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	private final AnynodeMonitorResetMessageHistoryRequestData requestData;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorResetMessageHistoryResponseData, PbException> result;
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorResetMessageHistory");

	public AnynodeMonitorResetMessageHistoryRequestData getRequestData() {
		return requestData;
	}

	public PbOptional<PbDuration> getTimeout() {
		return timeout;
	}

	public PbFutureResult<AnynodeMonitorResetMessageHistoryResponseData, PbException> getResult() {
		return result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore("requestData", requestData.store());
		// The timeout key is written only when a timeout was given, and the duration is stored as
		// its int value.
		if (timeout.isPresent()) { storeBuilder.setValueInt("timeout", timeout.get().intValue()); }
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}

	/**
	 * Builds a fresh store on each call, including the result's store.
	 */
	public String toString() {
		return store().toString();
	}
}
