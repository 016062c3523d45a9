/*
 * Reference-counted client channel setup whose result is exposed as a PbRcExpected channel,
 * notifying registered signalables when it reaches its end.
 */
package de.galberex.ipcx.client;

import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcObject;

/**
 * IPCX Client Channel Setup.
 */
public interface IpcxClientChannelSetup extends PbRcObject {

	PbRcExpected<? extends IpcxClientChannel> getResult();

	boolean isEnd();

	void addEndSignalable(Signalable signalable);

	void removeEndSignalable(Signalable signalable);
}
