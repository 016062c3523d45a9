/*
 * Sends the metadata query IPC function with encoded request data and hands back the reply as an
 * untyped store. Construction checks the session, request data and timeout, encodes the request
 * data's store as the payload and sends it at once. Unlike the typed responses, the decoded store
 * is returned as it is, so interpreting its keys is left to the caller. A reply that is not
 * exactly one store fails with a PbException, and session errors are forwarded. store() records
 * the request data, the optional timeout and the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryMetaDataRequestData;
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

public final class AnmMonitorQueryMetaDataRequest {
	public static AnmMonitorQueryMetaDataRequest newInstance(
			final IpcClientSession session,
			final AnynodeMonitorQueryMetaDataRequestData requestData,
			final PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryMetaDataRequest(session, requestData, timeout);
	}

	public static AnmMonitorQueryMetaDataRequest newInstance(
			final IpcClientSession session,
			final AnynodeMonitorQueryMetaDataRequestData requestData) {
		return newInstance(session, requestData, PbOptional.empty());
	}

	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");

		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION =
			IpcFunction.newInstance("anynodeMonitorQueryMetaData");

	private final AnynodeMonitorQueryMetaDataRequestData requestData;
	private final PbOptional<PbDuration> timeout;
	/**
	 * Holds a raw store rather than a restored response object, because the transformation below
	 * stops after decoding.
	 */
	private final PbFutureResult<PbStore, PbException> result;

	private AnmMonitorQueryMetaDataRequest(final IpcClientSession session,
			final AnynodeMonitorQueryMetaDataRequestData requestData,
			final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(requestData, "requestData");
		PbArguments.checkNotNull(timeout, "timeout");

		this.requestData = requestData;
		this.timeout = timeout;

		PbEncoder encoder = PbEncoder.newInstance();
		// The request data is encoded before the send so that the buffer passed to send already
		// holds it; the constructor leaves no way to change the payload afterwards.
		encoder.encodeStore(this.requestData.store());

		this.result = PbTransformedFutureResult.newInstance(
				session.send(FUNCTION, encoder.toBuffer(), timeout),
				new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>() {
					@Override
					public PbStore transform(final PbBuffer data) throws PbException {
						PbDecoder decoder = PbDecoder.newInstance(data);

						try {
							PbStore resultStore = decoder.decodeStore();
							decoder.ensureEof();

							// Returning inside the try means the store is handed out only after
							// ensureEof confirms that no bytes follow it.
							return resultStore;
						} catch (PbParsingException ex) {
							throw PbException.newInstance(ex);
						}
					}

					@Override
					public PbException transform(final PbException exception) {
						return exception;
					}
		});
	}

	public AnynodeMonitorQueryMetaDataRequestData getRequestData() {
		return this.requestData;
	}

	public PbOptional<PbDuration> getTimeout() {
		return this.timeout;
	}

	public PbFutureResult<PbStore, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Embedding the request data's store lets the snapshot show which query produced the
		// result.
		storeBuilder.setStore("requestData", this.requestData.store());

		if (this.timeout.isPresent()) {
			storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
		}

		storeBuilder.setStore("result", this.result.store());

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return this.store().toString();
	}
}
