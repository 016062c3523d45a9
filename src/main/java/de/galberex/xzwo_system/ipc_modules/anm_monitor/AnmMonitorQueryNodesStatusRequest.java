/*
 * Represents a single anynodeMonitorQueryNodesStatus call on an IpcClientSession, started when the
 * object is constructed. The private constructor rejects a null session or timeout, sends FUNCTION
 * with an empty payload and wraps the pending reply. A successful reply buffer is decoded as
 * exactly one PbStore and restored into AnynodeMonitorQueryNodesStatusResponseData, and any
 * exception from the session is forwarded unchanged. Callers can use supported to test a function
 * table for FUNCTION first, then read getResult; store and toString report the timeout and the
 * future's stored state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNodesStatusResponseData;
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

public final class AnmMonitorQueryNodesStatusRequest {
	public static AnmMonitorQueryNodesStatusRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryNodesStatusRequest(session, timeout);
	}

	public static AnmMonitorQueryNodesStatusRequest newInstance(IpcClientSession session) {
		// Delegates with an empty timeout, leaving any default waiting behaviour to the session.
		return newInstance(session, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * One constant feeds both supported and send, keeping the capability check and the actual call
	 * in step.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryNodesStatus");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData, PbException> result;

	private AnmMonitorQueryNodesStatusRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		this.timeout = timeout;
		// send runs inside the constructor, so every instance has already issued its call by the
		// time newInstance returns.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryNodesStatusResponseData, PbException, PbException> newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryNodesStatusResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryNodesStatusResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// Requiring end of input rejects a reply whose buffer carries more
							// than the one expected store.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// Wrapping the parse error keeps PbException as the future's single
							// failure type.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryNodesStatusResponseData.restore(resultStore);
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

	public PbFutureResult<AnynodeMonitorQueryNodesStatusResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.timeout.isPresent()) {
			// The timeout key is only written when a timeout exists, and then as the duration's
			// int value.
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
