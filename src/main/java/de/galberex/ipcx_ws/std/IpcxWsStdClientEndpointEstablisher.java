package de.galberex.ipcx_ws.std;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisher;
import de.galberex.pb.PbDefaultInstance;

/**
 * Standard {@link IpcxClientEndpointEstablisher} provider
 */
public final class IpcxWsStdClientEndpointEstablisher {
	// -------------------------------------------------------------------------
	//  Constant(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Default {@link IpcxClientEndpointEstablisher} instance
	 */
	public final static PbDefaultInstance<IpcxClientEndpointEstablisher, IpcxWsStdClientEndpointEstablisherDefaultFactory> instance
	= PbDefaultInstance.newInstance(IpcxWsStdClientEndpointEstablisherDefaultFactory.getInstance());
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	private IpcxWsStdClientEndpointEstablisher() {}
}
