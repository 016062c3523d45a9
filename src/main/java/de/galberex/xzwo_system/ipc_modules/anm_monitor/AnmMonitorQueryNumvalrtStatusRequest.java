/*
 * Performs the anynodeMonitorQueryNUMVALRTStatus IPC call through an IpcClientSession and hands
 * back a future of the decoded answer. Both newInstance overloads end in the private constructor,
 * which checks its arguments and immediately sends FUNCTION with an empty argument buffer. A
 * successful reply is decoded as one PbStore, with trailing bytes treated as an error, and
 * restored into AnynodeMonitorQueryNUMVALRTStatusResponseData, while session errors are passed on
 * unchanged. supported tests a function table for FUNCTION, and store and toString describe the
 * optional timeout alongside the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNUMVALRTStatusResponseData;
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

public final class AnmMonitorQueryNumvalrtStatusRequest {
	public static AnmMonitorQueryNumvalrtStatusRequest newInstance(IpcClientSession session, PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryNumvalrtStatusRequest(session, timeout);
	}

	public static AnmMonitorQueryNumvalrtStatusRequest newInstance(IpcClientSession session) {
		// Builds the call without a timeout by supplying an empty optional, which the constructor
		// accepts.
		return newInstance(session, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * The same constant is used for the support check and for sending, so they cannot disagree
	 * about the function name.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryNUMVALRTStatus");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException> result;

	private AnmMonitorQueryNumvalrtStatusRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		this.timeout = timeout;
		// Sending here means the call is already under way when the constructor finishes; the
		// empty buffer reflects that this query takes no arguments.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException, PbException> newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryNUMVALRTStatusResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// Fails the result when the reply holds anything beyond the single
							// decoded store.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// Turns a parse failure into a PbException, the one error type this
							// result future can carry.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryNUMVALRTStatusResponseData.restore(resultStore);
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

	public PbFutureResult<AnynodeMonitorQueryNUMVALRTStatusResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.timeout.isPresent()) {
			// When a timeout is present its int value is stored under timeout; otherwise the key
			// is omitted.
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
