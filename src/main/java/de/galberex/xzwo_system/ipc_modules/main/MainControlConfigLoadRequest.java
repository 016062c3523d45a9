/*
 * Calls the "mainControlConfigLoad" IPC function with an identifier and returns the configuration
 * version from the reply. The identifier goes into an encoded buffer field, and the constructor
 * sends the call immediately. The reply is then decoded into a PbLongUnsigned. Replies that hold
 * an unacceptable version or trailing data fail the future with a PbException, while send failures
 * keep their own exception. The getters and store() report the identifier, the timeout and the
 * result's state.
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

public final class MainControlConfigLoadRequest {
	
	public static MainControlConfigLoadRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
		return new MainControlConfigLoadRequest(session, identifier, timeout);
	}
	
	/**
	 * Delegates with an empty timeout.
	 */
	public static MainControlConfigLoadRequest newInstance(final IpcClientSession session, final PbIdentifier identifier) {
		return newInstance(session, identifier, PbOptional.empty());
	}
	
	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		
		return table.contains(FUNCTION);
	}
	
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlConfigLoad");
	
	/**
	 * Kept so it can be read back and written by store(). It plays no part in decoding the reply.
	 */
	private final PbIdentifier identifier;
	
	private final PbOptional<PbDuration> timeout;
	
	private final PbFutureResult<PbLongUnsigned, PbException> result;
	
	private MainControlConfigLoadRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(identifier, "identifier");
		PbArguments.checkNotNull(timeout, "timeout");
		
		this.identifier = identifier;
		this.timeout = timeout;
		
		final PbEncoder encoder = PbEncoder.newInstance();
		// The identifier is sent as a single buffer field in its own buffer form.
		encoder.encodeBuffer(identifier.toBuffer());
		// Constructing the object sends the call. The future returned by the session is wrapped so
		// callers only ever see the decoded version.
		this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbLongUnsigned, PbException, PbException>() {
			@Override
			public PbLongUnsigned transform(final PbBuffer data) throws PbException {				
				final PbDecoder decoder = PbDecoder.newInstance(data);
				
				try {
					// The first reply field is the version as a long.
					final long configVersionLong = decoder.decodeLong();
					// A value that PbLongUnsigned rejects stops decoding, and the message includes
					// the raw number.
					if (!PbLongUnsigned.isOk(configVersionLong)) {
						throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
					}
					final PbLongUnsigned configVersion = PbLongUnsigned.valueOf(configVersionLong);
					// Checked after the version is read, so data after it makes the reply invalid.
					decoder.ensureEof();
				
					return configVersion;
				} catch (final PbParsingException e) {
					throw PbException.newInstance(e);
				}
			}
			@Override
			public PbException transform(final PbException exception) {
				// Errors from sending are not changed.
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
	
	public PbFutureResult<PbLongUnsigned, PbException> getResult() {
		return result;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue("identifier", identifier);
		// The timeout is written as an int only when present. The identifier above is always
		// written.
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
