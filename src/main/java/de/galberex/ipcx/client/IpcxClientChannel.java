package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxChannel;

/**
 * IpcxClientChannel.
 */
public interface IpcxClientChannel extends IpcxChannel {
}
