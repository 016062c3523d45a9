/*
 * Requests the LDAP status from the peer through an IPC session and offers the decoded answer as a
 * future of LDAP status response data. Instances exist only through the factories, and each one
 * sends the function once, during construction, with no payload. The reply goes through a
 * transformation that decodes a single store, fails on leftover bytes or malformed data, and
 * restores the typed response. Failures reported by the session reach the caller unchanged.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryLdapStatusResponseData;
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

public final class AnmMonitorQueryLdapStatusRequest {
	public static AnmMonitorQueryLdapStatusRequest newInstance(
			final IpcClientSession session,
			final PbOptional<PbDuration> timeout) {
		return new AnmMonitorQueryLdapStatusRequest(session, timeout);
	}

	public static AnmMonitorQueryLdapStatusRequest newInstance(
			final IpcClientSession session) {
		return newInstance(session, PbOptional.empty());
	}

	/**
	 * Checking first avoids sending a function that the peer's table does not list, because the
	 * constructor sends without any such check.
	 */
	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");

		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION =
			IpcFunction.newInstance("anynodeMonitorQueryLDAPStatus");

	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData, PbException> result;

	private AnmMonitorQueryLdapStatusRequest(final IpcClientSession session,
			final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");

		this.timeout = timeout;

		this.result = PbTransformedFutureResult.newInstance(
				session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
				new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorQueryLdapStatusResponseData, PbException, PbException>() {
					@Override
					public AnynodeMonitorQueryLdapStatusResponseData transform(
							final PbBuffer data) throws PbException {
						PbDecoder decoder = PbDecoder.newInstance(data);
						PbStore resultStore;

						try {
							resultStore = decoder.decodeStore();
							decoder.ensureEof();
						} catch (PbParsingException ex) {
							throw PbException.newInstance(ex);
						}

						return AnynodeMonitorQueryLdapStatusResponseData.restore(resultStore);
					}

					@Override
					public PbException transform(final PbException exception) {
						return exception;
					}
		});
	}

	public PbOptional<PbDuration> getTimeout() {
		return this.timeout;
	}

	public PbFutureResult<AnynodeMonitorQueryLdapStatusResponseData, PbException> getResult() {
		return this.result;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.timeout.isPresent()) {
			storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
		}

		// The future's own store is nested under "result", which gives the snapshot the future's
		// state as of this call rather than as of construction.
		storeBuilder.setStore("result", this.result.store());

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return this.store().toString();
	}
}
