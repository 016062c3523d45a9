/*
 * Asks the IPC peer, through the resFileCreateDirectory function, to create a directory for a
 * resource name, and exposes the peer's boolean reply as a future result. The constructor encodes
 * the name, sends it on the session at once, and wraps the returned future so that the reply
 * buffer is decoded into one boolean. The getters return the fixed inputs and that future, and
 * store and toString snapshot them for inspection.
 */
package de.galberex.xzwo_system.ipc_modules.res;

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
import de.galberex.xzwo.res.ResName;

public final class ResFileCreateDirectoryRequest
{
	public static ResFileCreateDirectoryRequest newInstance(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		return new ResFileCreateDirectoryRequest(session, name, timeout);
	}

	public static ResFileCreateDirectoryRequest newInstance(final IpcClientSession session, final ResName name)
	{
		return newInstance(session, name, PbOptional.empty());
	}

	/**
	 * Only looks the function up in a table the caller already holds. It does not contact the
	 * peer, so it can be used to decide whether to build a request at all.
	 */
	public static boolean supported(final IpcFunctionTable table)
	{
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileCreateDirectory");
	private final ResName name;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<Boolean, PbException> result;

	private ResFileCreateDirectoryRequest(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(timeout, "timeout");
		this.name = name;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		// The payload holds nothing but the name's encoded string.
		encoder.encodeString(name.encode());
		// The send happens here, during construction, so each instance issues exactly one call.
		// The timeout optional is handed to the session as given, even when it is empty.
		result = PbTransformedFutureResult.<PbBuffer, Boolean, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {@Override public Boolean transform(final PbBuffer data) throws PbException {
			final PbDecoder decoder = PbDecoder.newInstance(data);
			final boolean result;
			try
			{
				result = decoder.decodeBool();
				// A reply with bytes after the boolean fails here instead of having the extra data
				// ignored.
				decoder.ensureEof();
			}
			catch(final PbParsingException e)
			{
				// Parse failures are wrapped so that the future reports only PbException.
				throw PbException.newInstance(e);
			}
			return result;
		}

		// Errors raised by the send pass through unchanged.
		@Override public PbException transform(final PbException exception) {
			return exception;
		}});
	}

	public ResName getName()
	{
		return name;
	}

	public PbOptional<PbDuration> getTimeout()
	{
		return timeout;
	}

	public PbFutureResult<Boolean, PbException> getResult()
	{
		return result;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue("name", name.encode());
		if(timeout.isPresent())
		{
			// The timeout key is written only when a timeout was given, so a missing key marks an
			// empty optional.
			storeBuilder.setValueInt("timeout", timeout.get().intValue());
		}
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}

	@Override
	public String toString()
	{
		return store().toString();
	}
}
