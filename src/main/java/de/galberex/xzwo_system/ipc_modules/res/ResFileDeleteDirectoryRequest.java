/*
 * Asks the IPC peer, through the resFileDeleteDirectory function, to delete a directory for a
 * resource name, optionally recursively, and exposes the boolean reply as a future result. The
 * constructor encodes the name and the flag, sends them on the session immediately, and attaches a
 * decoder that expects exactly one boolean back. The inputs and the future are kept so that store
 * and toString can report the request and its current result.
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

public final class ResFileDeleteDirectoryRequest
{
	public static ResFileDeleteDirectoryRequest newInstance(final IpcClientSession session, final ResName name, final boolean recursive, final PbOptional<PbDuration> timeout)
	{
		return new ResFileDeleteDirectoryRequest(session, name, recursive, timeout);
	}

	public static ResFileDeleteDirectoryRequest newInstance(final IpcClientSession session, final ResName name, final boolean recursive)
	{
		return newInstance(session, name, recursive, PbOptional.empty());
	}

	/**
	 * A purely local check against the given table. No request is sent.
	 */
	public static boolean supported(final IpcFunctionTable table)
	{
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileDeleteDirectory");
	private final ResName name;
	private final boolean recursive;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<Boolean, PbException> result;

	private ResFileDeleteDirectoryRequest(final IpcClientSession session, final ResName name, final boolean recursive, final PbOptional<PbDuration> timeout)
	{
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(timeout, "timeout");
		this.name = name;
		this.recursive = recursive;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		encoder.encodeString(name.encode());
		// The flag follows the name, so the payload is the name string and then one boolean. With
		// recursive set to true, the peer receives the name followed by true. Reordering these two
		// encode calls changes the wire layout.
		encoder.encodeBool(recursive);
		// Construction performs the send, so a new instance is needed for every attempt. The
		// timeout optional is passed through as is.
		result = PbTransformedFutureResult.<PbBuffer, Boolean, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, Boolean, PbException, PbException>() {@Override public Boolean transform(final PbBuffer data) throws PbException {
			final PbDecoder decoder = PbDecoder.newInstance(data);
			final boolean result;
			try
			{
				result = decoder.decodeBool();
				// Rejects any reply that carries more than the single boolean.
				decoder.ensureEof();
			}
			catch(final PbParsingException e)
			{
				// Wraps the parse error so that every failure seen through the future is a
				// PbException.
				throw PbException.newInstance(e);
			}
			return result;
		}

		// Failures from the session reach the caller unchanged.
		@Override public PbException transform(final PbException exception) {
			return exception;
		}});
	}

	public ResName getName()
	{
		return name;
	}

	public boolean isRecursive()
	{
		return recursive;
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
		// Unlike timeout, recursive is always stored, whether it is true or false.
		storeBuilder.setValueBool("recursive", recursive);
		if(timeout.isPresent())
		{
			// Only added when a timeout is present.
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
