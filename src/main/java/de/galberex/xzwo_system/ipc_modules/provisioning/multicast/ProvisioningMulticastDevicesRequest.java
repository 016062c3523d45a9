/*
 * Sends the provisioningMulticastDevices IPC call with an empty argument buffer as soon as an
 * instance is built, and exposes the reply as a future multicast device list. A successful reply
 * must decode to exactly one store, which is restored into a ProvisioningMulticastDeviceList,
 * while IPC errors pass through unchanged. Callers can use supported to test a function table
 * before sending. store and toString render the result for diagnostics.
 */
package de.galberex.xzwo_system.ipc_modules.provisioning.multicast;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.provisioning.multicast.ProvisioningMulticastDeviceList;

public final class ProvisioningMulticastDevicesRequest {
	public static ProvisioningMulticastDevicesRequest newInstance(IpcClientSession session) {
		return new ProvisioningMulticastDevicesRequest(session);
	}

	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		// True only when the table lists this exact function; nothing is sent.
		return table.contains(FUNCTION);
	}

	private ProvisioningMulticastDevicesRequest(IpcClientSession session) {
		PbArguments.checkNotNull(session, "session");

		// call
		this.result = PbTransformedFutureResult.newInstance(
			session.send(FUNCTION, PbBuffer.getEmptyInstance()),
			new PbTransformedFutureResult.Transformation<PbBuffer, ProvisioningMulticastDeviceList, PbException, PbException> (){
				@Override
				public ProvisioningMulticastDeviceList transform(PbBuffer data) throws PbException {
					PbDecoder decoder = PbDecoder.newInstance(data);
					PbStore resultStore;
					try {
						resultStore = decoder.decodeStore();
						// Rejects any bytes after the store, so a reply holding one store plus
						// extra data fails instead of being partly read.
						decoder.ensureEof();
					}
					catch (PbParsingException e) {
						// Wrapping keeps the future's error type as PbException, so callers handle
						// parse failures and IPC failures through the same type.
						throw PbException.newInstance(e);
					}

					return ProvisioningMulticastDeviceList.restore(resultStore);
				}

				@Override
				public PbException transform(PbException exception) {
					// IPC errors reach the caller unchanged.
					return exception;
				}
			});
	}

	/**
	 * Returns a future result for the `provisioningMulticastDevices` ipc
	 * function invocation.
	 * 
	 * @return multicast device list result
	 */
	public PbFutureResult<ProvisioningMulticastDeviceList, PbException> getResult() {
		return result;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Nests the future's own store under the single key result.
		storeBuilder.setStore("result", result.store());

		return storeBuilder.build();
	};

	@Override
	public String toString() {
		return store().toString();
	}

	// Constants ****************************************************************

	/**
	 * Ipc function.
	 */
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("provisioningMulticastDevices");

	// Members ******************************************************************

	private final PbFutureResult<ProvisioningMulticastDeviceList, PbException> result;
}
