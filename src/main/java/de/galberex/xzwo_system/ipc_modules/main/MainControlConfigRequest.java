/*
 * Fetches the control configuration for an identifier through the "mainControlConfig" IPC
 * function. The identifier is encoded as one buffer field and the call is sent during
 * construction. The reply is decoded in fixed order, first a version long and then a PbStore, with
 * no data allowed after them. Both are packaged into MainControlConfigResponseData. Any decoding
 * problem fails the future with a PbException, while send failures keep their own exception.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class MainControlConfigRequest {
	
	public static MainControlConfigRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
		return new MainControlConfigRequest(session, identifier, timeout);
	}
	
	/**
	 * Same request without a timeout.
	 */
	public static MainControlConfigRequest newInstance(final IpcClientSession session, final PbIdentifier identifier) {
		return newInstance(session, identifier, PbOptional.empty());
	}
	
	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		
		return table.contains(FUNCTION);
	}
	
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlConfig");
	
	/**
	 * Used only for reading back and for store(). The payload is built in the constructor.
	 */
	private final PbIdentifier identifier;
	
	private final PbOptional<PbDuration> timeout;
	
	private final PbFutureResult<MainControlConfigResponseData, PbException> result;
	
	private MainControlConfigRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(timeout, "timeout");
		
		this.identifier = identifier;
		this.timeout = timeout;
		
		final PbEncoder encoder = PbEncoder.newInstance();
		// The payload is one buffer field with the identifier's own buffer form.
		encoder.encodeBuffer(identifier.toBuffer());
		// Sending happens here, so each instance stands for one call.
		this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, MainControlConfigResponseData, PbException, PbException>() {
			@Override
			public MainControlConfigResponseData transform(final PbBuffer data) throws PbException {				
				final PbDecoder decoder = PbDecoder.newInstance(data);
				// Both values are declared outside the try so they are set once inside it and
				// still usable after it for building the response.
				final PbLongUnsigned configVersion;
				final PbStore configStore;
				
				try {
					final long configVersionLong = decoder.decodeLong();
					// Versions that PbLongUnsigned rejects stop decoding, and the raw number is
					// put in the message.
					if (!PbLongUnsigned.isOk(configVersionLong)) {
						throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
					}
					configVersion = PbLongUnsigned.valueOf(configVersionLong);
					// The store is read right after the version, matching the reply layout of
					// version first and configuration second.
					configStore = decoder.decodeStore();
					
					// Extra data after the store makes the whole reply invalid.
					decoder.ensureEof();
				} catch (final PbParsingException e) {
					throw PbException.newInstance(e);
				}
				
				// The response is built only after the reply has passed every check.
				return MainControlConfigResponseData.newInstance(configVersion, configStore);
			}
			@Override
			public PbException transform(final PbException exception) {
				// Send failures are returned unchanged.
				return exception;
			}
		});
	}
	
	public PbIdentifier getIdentifier() {
		return identifier;
	}
	
	public PbOptional<PbDuration> getTimeout() {
		return timeout;
	}
	
	public PbFutureResult<MainControlConfigResponseData, PbException> getResult() {
		return result;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The identifier is always stored. The timeout is stored only when present, and the result
		// store is always stored.
		storeBuilder.setValue("identifier", identifier);
		if (timeout.isPresent()) {
			storeBuilder.setValueInt("timeout", timeout.get().intValue());
		}
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
}
