package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxChannel;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Creation interface for an {@link IpcxClientValueEventSession}.
 *
 * @see IpcxClientValueEventSession
 */
public interface IpcxClientValueEventSessionFactory<VALUE extends PbToStoreConvertible> {
	
	
	/**
	 * Returns a new instance of an {@link IpcxClientValueEventSession}.
	 * 
	 * @param channel The IPC channel on which the event queue will be registered.
	 * @param params The parameters for the register and deregister functions.
	 * @param implTrsAnchorFactory Factory for trace anchor.
	 *
	 * @return Returned object is properly retained once.
	 */
	public IpcxClientValueEventSession<VALUE> newInstance(IpcxChannel channel, IpcxClientValueEventSessionParams params,
			TraceAnchorFactory implTrsAnchorFactory);
}
