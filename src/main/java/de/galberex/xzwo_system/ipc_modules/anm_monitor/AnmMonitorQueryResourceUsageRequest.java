/*
 * Sends one anynodeMonitorQueryResourceUsage call, with caller-supplied request data, over an
 * IpcClientSession and exposes the answer as a future. Unlike an argument-less query, the private
 * constructor encodes requestData's store into a PbEncoder and sends the resulting buffer with
 * FUNCTION and the optional timeout. The reply is decoded as exactly one PbStore and restored into
 * AnynodeMonitorQueryResourceUsageResponseData, while session errors pass through unchanged.
 * supported checks a function table for FUNCTION before a request is made, and store and toString
 * record the request data, the timeout if any, and the future's stored state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorQueryResourceUsageResponseData;
import de.galberex.ipc.IpcClientSession;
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
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryResourceUsageRequest {
	public static AnmMonitorQueryResourceUsageRequest newInstance(IpcClientSession session, AnynodeMonitorQueryResourceUsageRequestData requestData, PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryResourceUsageRequest(session, requestData, timeout);
	}

	public static AnmMonitorQueryResourceUsageRequest newInstance(IpcClientSession session, AnynodeMonitorQueryResourceUsageRequestData requestData) {
		// Omits the timeout by passing an empty optional, but the request data is still required.
		return newInstance(session, requestData, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * Serves both supported and the send in the constructor, so the checked and the called
	 * function always match.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryResourceUsage");

	/**
	 * Kept only so that getRequestData and store can report what was sent; the encoding happens
	 * once, in the constructor.
	 */
	private final AnynodeMonitorQueryResourceUsageRequestData requestData;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData, PbException> result;

	private AnmMonitorQueryResourceUsageRequest(IpcClientSession session, AnynodeMonitorQueryResourceUsageRequestData requestData, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(requestData, "requestData");
		// All three checks run before encoding, so a null argument stops construction before
		// anything reaches the session.
		PbArguments.checkNotNull(timeout, "timeout");
		this.requestData = requestData;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		// The request data travels as one encoded store, mirroring how the reply is expected to
		// come back.
		encoder.encodeStore(requestData.store());
		// The call is sent during construction, so each instance represents one call that is
		// already in progress.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryResourceUsageResponseData, PbException, PbException> newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryResourceUsageResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryResourceUsageResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// Bytes after the single reply store make decoding fail rather than
							// being ignored.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// Rewrapping keeps PbException as the only failure type the result
							// future exposes.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryResourceUsageResponseData.restore(resultStore);
					}

					@Override
					public PbException transform(PbException exception) {
						return exception;
					}
				});
	}

	public AnynodeMonitorQueryResourceUsageRequestData getRequestData() {
		return this.requestData;
	}

	public PbOptional<PbDuration> getTimeout() {
		return this.timeout;
	}

	public PbFutureResult<AnynodeMonitorQueryResourceUsageResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The request data is always part of the snapshot, unlike the timeout, which only appears
		// when present.
		storeBuilder.setStore("requestData", this.requestData.store());
		if (this.timeout.isPresent()) {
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
