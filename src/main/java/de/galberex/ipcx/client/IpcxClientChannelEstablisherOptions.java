package de.galberex.ipcx.client;

import de.galberex.pb.PbToStoreConvertible;

/**
 * Interface for IPCX Client Channel Establisher Options.
 */
public interface IpcxClientChannelEstablisherOptions extends PbToStoreConvertible {
}
