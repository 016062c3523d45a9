/*
 * Marker type for plugins that server plugin factories create and server plugin tables hold.
 */
package de.galberex.ipcx.server;

import de.galberex.ipcx.IpcxEndpointPlugin;

public interface IpcxServerEndpointPlugin extends IpcxEndpointPlugin {}
