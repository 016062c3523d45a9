/*
 * Calls the "mainConfigLoad" IPC function with an empty payload and expects an empty reply. The
 * constructor sends the call at once and keeps a future that resolves to an empty PbOptional<Void>
 * when the call succeeds. The timeout given at creation goes to the send call, and store() reports
 * it together with the result's own store.
 */
package de.galberex.xzwo_system.ipc_modules.main;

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

public final class MainConfigLoadRequest {
	
	public static MainConfigLoadRequest newInstance(final IpcClientSession session, final PbOptional<PbDuration> timeout) {
		return new MainConfigLoadRequest(session, timeout);
	}
	
	/**
	 * Sends with an empty timeout.
	 */
	public static MainConfigLoadRequest newInstance(final IpcClientSession session) {
		return newInstance(session, PbOptional.empty());
	}
	
	/**
	 * Callers can check this against the peer's function table before building a request.
	 */
	public static boolean supported(final IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		
		return table.contains(FUNCTION);
	}
	
	/**
	 * The same constant is used for the support check and for the send call, so the two cannot
	 * drift apart.
	 */
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainConfigLoad");
	
	private final PbOptional<PbDuration> timeout;
	
	private final PbFutureResult<PbOptional<Void>, PbException> result;
	
	private MainConfigLoadRequest(final IpcClientSession session, final PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(timeout, "timeout");
		
		this.timeout = timeout;
		// Building the object sends the call, so creating two instances sends it twice.
		this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
			@Override
			public PbOptional<Void> transform(final PbBuffer data) throws PbException {				
				final PbDecoder decoder = PbDecoder.newInstance(data);
				
				try {
					// A successful reply must carry no data. Any bytes left over make ensureEof
					// throw, and that error is wrapped into a PbException.
					decoder.ensureEof();
				} catch (final PbParsingException e) {
					throw PbException.newInstance(e);
				}
				
				// An empty optional only marks success, because the call returns no value.
				return PbOptional.empty();
			}
			@Override
			public PbException transform(final PbException exception) {
				// Failures from the session are handed on unchanged.
				return exception;
			}
		});
	}
	
	public PbOptional<PbDuration> getTimeout() {
		return timeout;
	}
	
	public PbFutureResult<PbOptional<Void>, PbException> getResult() {
		return result;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The timeout entry is written only when a timeout was given, so its absence in the store
		// means none was set.
		if (timeout.isPresent()) {
			storeBuilder.setValueInt("timeout", timeout.get().intValue());
		}
		// The result's store is always included, whatever state the future is in.
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
}
