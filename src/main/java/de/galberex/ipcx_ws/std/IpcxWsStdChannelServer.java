package de.galberex.ipcx_ws.std;

import de.galberex.ipcx_ws.server.IpcxWsServerChannelServer;
import de.galberex.pb.PbDefaultInstance;

/**
 * Standard {@link IpcxWsServerChannelServer} provider
 */
public final class IpcxWsStdChannelServer {
	// -------------------------------------------------------------------------
	//  Constant(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Default {@link IpcxWsServerChannelServer} instance
	 */
	public final static PbDefaultInstance<IpcxWsServerChannelServer, IpcxWsStdChannelServerDefaultFactory> instance
	= PbDefaultInstance.newInstance(IpcxWsStdChannelServerDefaultFactory.getInstance());
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	private IpcxWsStdChannelServer() {}

}
