/*
 * Requests deletion of the resource named by a ResName through the resFileDelete IPC function, and
 * yields the peer's boolean answer as a future. Building an instance encodes the name, sends it on
 * the given session, and wraps the reply future with a decoder for a single boolean. Afterwards
 * the object only reports: getters return the inputs and the future, and store and toString
 * describe them.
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

public final class ResFileDeleteRequest
{
	public static ResFileDeleteRequest newInstance(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		return new ResFileDeleteRequest(session, name, timeout);
	}

	public static ResFileDeleteRequest newInstance(final IpcClientSession session, final ResName name)
	{
		return newInstance(session, name, PbOptional.empty());
	}

	/**
	 * Checks a locally held function table without any exchange with the peer.
	 */
	public static boolean supported(final IpcFunctionTable table)
	{
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileDelete");
	private final ResName name;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<Boolean, PbException> result;

	private ResFileDeleteRequest(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(timeout, "timeout");
		this.name = name;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		// The name's encoded string is the whole request payload.
		encoder.encodeString(name.encode());
		// The call goes out here, inside the constructor, once per instance. The timeout optional
		// is forwarded to the session unchanged.
		result = PbTransformedFutureResult.<PbBuffer, Boolean, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {@Override public Boolean transform(final PbBuffer data) throws PbException {
			final PbDecoder decoder = PbDecoder.newInstance(data);
			final boolean result;
			try
			{
				result = decoder.decodeBool();
				// Exactly one boolean must make up the reply, and trailing bytes cause a failure
				// here.
				decoder.ensureEof();
			}
			catch(final PbParsingException e)
			{
				// Turns a malformed reply into a PbException, the only error type the future
				// carries.
				throw PbException.newInstance(e);
			}
			return result;
		}

		// Session errors are forwarded as they are.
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
		// An absent timeout leaves out the key instead of storing a placeholder.
		if(timeout.isPresent())
		{
			storeBuilder.setValueInt("timeout", timeout.get().intValue());
		}
		// The future's own snapshot is nested under result, so its current state appears in the
		// output.
		storeBuilder.setStore("result", result.store());
		return storeBuilder.build();
	}

	@Override
	public String toString()
	{
		return store().toString();
	}
}
