package de.galberex.ipcx.server;

import de.galberex.ipcx.IpcxChannel;

/**
 * The server-side IPCX channel of one client.
 * 
 */
public interface IpcxServerClientChannel
  extends IpcxChannel
{
}
