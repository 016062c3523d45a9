/*
 * Wraps one call of the IPC function anynodeMonitorQueryNetworkInterfaces made through an
 * IpcClientSession. The private constructor, reached through either newInstance overload, sends
 * the call at once with an empty payload. It keeps the returned future in a transformed form: a
 * reply buffer is decoded into exactly one PbStore and restored as
 * AnynodeMonitorQueryNetworkInterfacesResponseData, while session errors pass through unchanged.
 * supported lets a caller check a function table for FUNCTION before creating a request, and store
 * and toString describe the timeout together with the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryNetworkInterfacesResponseData;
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

public final class AnmMonitorQueryNetworkInterfacesRequest {
	public static AnmMonitorQueryNetworkInterfacesRequest newInstance(IpcClientSession session,
			PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryNetworkInterfacesRequest(session, timeout);
	}

	public static AnmMonitorQueryNetworkInterfacesRequest newInstance(IpcClientSession session) {
		// An empty timeout is handed to send unchanged, so the session decides how an untimed call
		// behaves.
		return newInstance(session, PbOptional.<PbDuration> empty());
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	/**
	 * Used both by supported and by the send in the constructor, so the support check and the call
	 * name the same function.
	 */
	public final static IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryNetworkInterfaces");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, PbException> result;

	private AnmMonitorQueryNetworkInterfacesRequest(IpcClientSession session, PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		this.timeout = timeout;
		// Creating the object is what issues the request, so there is no separate start step and
		// each instance stands for exactly one call.
		this.result = PbTransformedFutureResult.<PbBuffer, AnynodeMonitorQueryNetworkInterfacesResponseData, PbException, PbException> newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), //
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryNetworkInterfacesResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryNetworkInterfacesResponseData transform(PbBuffer data) throws PbException {
						final PbDecoder decoder = PbDecoder.newInstance(data);
						final PbStore resultStore;
						try {
							resultStore = decoder.decodeStore();
							// A reply with bytes left over after the first store is rejected here
							// instead of being partly read.
							decoder.ensureEof();
						} catch (PbParsingException e) {
							// Parse errors are rewrapped so that the future's only failure type
							// stays PbException.
							throw PbException.newInstance(e);
						}
						return AnynodeMonitorQueryNetworkInterfacesResponseData.restore(resultStore);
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

	public PbFutureResult<AnynodeMonitorQueryNetworkInterfacesResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.timeout.isPresent()) {
			// Only the duration's int value is written, and the key is left out entirely when no
			// timeout was given.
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
