package de.galberex.ipcx_ws.std;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherRootOptionsProvider;
import de.galberex.pb.PbDefaultInstance;

/**
 * Standard {@link IpcxClientEndpointEstablisherRootOptionsProvider} provider
 */
public final class IpcxWsStdClientEndpointEstablisherRootOptionsProvider {
	// -------------------------------------------------------------------------
	//  Constant(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Default {@link IpcxClientEndpointEstablisherRootOptionsProvider} instance
	 */
	public final static PbDefaultInstance<IpcxClientEndpointEstablisherRootOptionsProvider, IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory> instance
	= PbDefaultInstance.newInstance(IpcxWsStdClientEndpointEstablisherRootOptionsProviderDefaultFactory.getInstance());
	
	// -------------------------------------------------------------------------
	//  Constructor(s)
	// -------------------------------------------------------------------------
	
	/**
	 * Creates new instance
	 */
	private IpcxWsStdClientEndpointEstablisherRootOptionsProvider() {}
}
