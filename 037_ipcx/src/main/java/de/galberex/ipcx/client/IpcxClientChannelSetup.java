package de.galberex.ipcx.client;

import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcObject;

/**
 * IPCX Client Channel Setup.
 */
public interface IpcxClientChannelSetup extends PbRcObject {

	/**
	 * Result of the setup; check isEnd or wait on an end signalable before relying on it.
	 */
	PbRcExpected<? extends IpcxClientChannel> getResult();

	boolean isEnd();

	void addEndSignalable(PbSignalable signalable);

	void removeEndSignalable(PbSignalable signalable);
}
