/*
 * Holds the process-wide default HTTP session plugin factory, supplied by its default factory.
 */
package de.galberex.ipcx_rest.std;

import de.galberex.ipcx_rest.http_session.IpcxRestHttpSessionPluginFactory;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxRestStdHttpSessionPluginFactory {

	/**
	 * Built at class load through getInstance, which asserts a factory is present, so
	 * IpcxRestStdHttpSessionPluginFactoryDefaultFactory._startup must run before this class is
	 * first used.
	 */
	public static final PbDefaultInstance<IpcxRestHttpSessionPluginFactory,
            IpcxRestStdHttpSessionPluginFactoryDefaultFactory> instance =
            PbDefaultInstance.newInstance(IpcxRestStdHttpSessionPluginFactoryDefaultFactory.getInstance());

    
    
    //  implementation
    
    private IpcxRestStdHttpSessionPluginFactory() {
    	
    }
}
