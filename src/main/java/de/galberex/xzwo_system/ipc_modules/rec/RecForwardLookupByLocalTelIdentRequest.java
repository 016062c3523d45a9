package de.galberex.xzwo_system.ipc_modules.rec;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExceptionUtils;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.tel.TelIdent;
import de.galberex.xzwo.tel.TelIdentDbLookupMode;

/**
 * Request for rec module ipc functions.
 */
public final class RecForwardLookupByLocalTelIdentRequest {
	/**
	 * Constructs a new instance.
	 * 
	 * @param session ipc session
	 * @param mode lookup mode
	 * @param ident lookup identifier
	 * @param timeout optional timeout
	 * @return new instance
	 */
	public static RecForwardLookupByLocalTelIdentRequest newInstance(IpcClientSession session, TelIdentDbLookupMode mode, TelIdent ident,
		PbOptional<PbDuration> timeout) {
		return new RecForwardLookupByLocalTelIdentRequest(session, mode, ident, timeout);
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param session ipc session
	 * @param mode lookup mode
	 * @param ident lookup identifier
	 * @return new instance
	 */
	public static RecForwardLookupByLocalTelIdentRequest newInstance(IpcClientSession session, TelIdentDbLookupMode mode, TelIdent ident) {
		return newInstance(session, mode, ident, PbOptional.<PbDuration>empty());
	}

	/**
	 * Lets callers test a peer's function table before sending, since the function name must be
	 * present there.
	 */
	public static boolean supported(IpcFunctionTable table) {
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	private RecForwardLookupByLocalTelIdentRequest(IpcClientSession session, TelIdentDbLookupMode mode, TelIdent ident,
		PbOptional<PbDuration> timeout) {
		PbArguments.checkNotNull(session, "session");
		// Mode is not checked for null here, but encoding calls mode.toString(), so a null mode
		// still fails with a NullPointerException after the fields are set.
		PbArguments.checkNotNull(ident, "ident");
		PbArguments.checkNotNull(timeout, "timeout");
		this.mode = mode;
		this.ident = ident;
		this.timeout = timeout;

		// prepare argument data
		PbEncoder encoder = PbEncoder.newInstance();
		// Argument order on the wire is the mode name as a string, then the ident store; the
		// receiver decodes them in this order.
		encoder.encodeString(mode.toString());
		encoder.encodeStore(ident.store());

		// call
		this.result = PbTransformedFutureResult.newInstance(
			session.send(FUNCTION, encoder.toBuffer(), timeout),
			new PbTransformedFutureResult.Transformation<PbBuffer, PbIdentifierSet, PbException, PbException> (){
				// Reads identifier buffers one after another until the reply is used up; an empty
				// reply gives an empty set.
				@Override
				public PbIdentifierSet transform(PbBuffer data) throws PbException {
					PbDecoder decoder = PbDecoder.newInstance(data);
					PbIdentifierSet.Builder identifiers = PbIdentifierSet.Builder.newInstance();
					try {
						while (decoder.hasRemaining()) {
							PbBuffer identifierBuffer = decoder.decodeBuffer();
							PbOptional<PbIdentifier> identifier = PbIdentifier.fromBuffer(identifierBuffer);
							// One undecodable identifier fails the whole reply rather than being
							// skipped; the message shows at most 32 bytes of the bad buffer.
							if (! identifier.isPresent()) {
								throw PbParsingException.newInstance(
									String.format("Invalid identifier. Identifier: %s", PbExceptionUtils.bufferToString(identifierBuffer, 32)));
							}
							// Duplicate identifiers collapse because the result is a set.
							identifiers.add(identifier.get());
						}

						return identifiers.build();
					}
					catch (PbParsingException e) {
						// Parse errors, including an invalid identifier, are wrapped so the future
						// only ever fails with PbException.
						throw PbException.newInstance(e);
					}
				}

				@Override
				public PbException transform(PbException exception) {
					// Transport and remote failures pass through unchanged.
					return exception;
				}
			});
	}

	/**
	 * Gets the lookup mode.
	 * 
	 * @return Lookup mode value.
	 */
	public TelIdentDbLookupMode getMode()
	{
		return this.mode;
	}

	/**
	 * Gets the identifier of the forward rec lookup.
	 * 
	 * @return Tel ident value.
	 */
	public TelIdent getIdent()
	{
		return this.ident;
	}
	
	/**
	 * Gets the timeout.
	 * 
	 * @return Optional timeout value.
	 */
	public PbOptional<PbDuration> getTimeout()
	{
		return this.timeout;
	}

	/**
	 * Returns a future result for the `recForwardLookupByLocalTelIdent` ipc
	 * function invocation.
	 * 
	 * @return look up message handling result
	 */
	public PbFutureResult<PbIdentifierSet, PbException> getResult()
	{
		return this.result;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue("mode", this.mode);
		storeBuilder.setValue("ident", this.ident);
		// The timeout key is written only when one was given, stored as the duration's intValue().
		if (this.timeout.isPresent()) {
			storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
		}
		// The result's own store shows whether the call is still pending, done or failed.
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
	public static final IpcFunction FUNCTION = IpcFunction.newInstance("recForwardLookupByLocalTelIdent");

	// Members ******************************************************************

	private final TelIdentDbLookupMode mode;
	private final TelIdent ident;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<PbIdentifierSet, PbException> result;
}
