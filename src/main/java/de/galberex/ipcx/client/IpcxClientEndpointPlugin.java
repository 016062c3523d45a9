package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxEndpointPlugin;

/**
 * Base plugin for {@link IpcxClientEndpoint} instances.
 *
 */
public interface IpcxClientEndpointPlugin
    extends
        IpcxEndpointPlugin {

}
