/*
 * Holds the process-wide default channel server, which its default factory supplies.
 */
package de.galberex.ipcx_rest.std;

import de.galberex.ipcx_rest.server.IpcxRestServerChannelServer;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxRestStdChannelServer {

	/**
	 * Built at class load through getInstance, which asserts a factory is present, so the
	 * factory's _startup must run first.
	 */
	public static final PbDefaultInstance<IpcxRestServerChannelServer,
            IpcxRestStdChannelServerDefaultFactory> instance =
            PbDefaultInstance.newInstance(IpcxRestStdChannelServerDefaultFactory.getInstance());

    
    //  implementation
    
    private IpcxRestStdChannelServer() {
    	
    }
}
