/*
 * Asks the IPC peer, through the resFileListDirectory function, for the listing of a named
 * directory, and exposes it as a future optional ResDirectory. The constructor encodes the name,
 * sends it on the session, and attaches a transformation that reads an optional store from the
 * reply and restores a ResDirectory from it. The getters and the store and toString methods report
 * the inputs and the future.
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
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResName;

public final class ResFileListDirectoryRequest
{
	public static ResFileListDirectoryRequest newInstance(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		return new ResFileListDirectoryRequest(session, name, timeout);
	}

	public static ResFileListDirectoryRequest newInstance(final IpcClientSession session, final ResName name)
	{
		return newInstance(session, name, PbOptional.empty());
	}

	/**
	 * Checks support against a local table without sending anything.
	 */
	public static boolean supported(final IpcFunctionTable table)
	{
		PbArguments.checkNotNull(table, "table");
		return table.contains(FUNCTION);
	}

	public static final IpcFunction FUNCTION = IpcFunction.newInstance("resFileListDirectory");
	private final ResName name;
	private final PbOptional<PbDuration> timeout;
	private final PbFutureResult<PbOptional<ResDirectory>, PbException> result;

	private ResFileListDirectoryRequest(final IpcClientSession session, final ResName name, final PbOptional<PbDuration> timeout)
	{
		PbArguments.checkNotNull(session, "session");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(timeout, "timeout");
		this.name = name;
		this.timeout = timeout;
		final PbEncoder encoder = PbEncoder.newInstance();
		encoder.encodeString(name.encode());
		// The call is sent during construction, once per instance. Unlike the boolean-returning
		// requests, this future yields an optional directory.
		result = PbTransformedFutureResult.<PbBuffer, PbOptional<ResDirectory>, PbException, PbException>newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<ResDirectory>, PbException, PbException>() {@Override public PbOptional<ResDirectory> transform(final PbBuffer data) throws PbException {
			final PbDecoder decoder = PbDecoder.newInstance(data);
			final PbOptional<PbStore> optStore;
			try
			{
				// The reply is a single optional store, and any bytes after it fail at ensureEof.
				optStore = decoder.decodeOptionalStore();
				decoder.ensureEof();
			}
			catch(final PbParsingException e)
			{
				// Only wire-level parse failures become errors here; restoration problems are
				// handled further down.
				throw PbException.newInstance(e);
			}
			if(optStore.isPresent())
			{
				try
				{
					// A store that restores cleanly becomes a present directory.
					return PbOptional.of(ResDirectory.restore(optStore.get()));
				}
				catch(final PbRestorationException e)
				{
					// A store that cannot be restored yields empty instead of an error. As a
					// result, an empty result covers both an absent store and an unusable one, and
					// callers cannot tell these apart.
					return PbOptional.empty();
				}
			}
			else
			{
				// The peer sent no store at all.
				return PbOptional.empty();
			}
		}

		// Session failures are returned unchanged.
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

	public PbFutureResult<PbOptional<ResDirectory>, PbException> getResult()
	{
		return result;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue("name", name.encode());
		if(timeout.isPresent())
		{
			// Written only when a timeout was given.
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
