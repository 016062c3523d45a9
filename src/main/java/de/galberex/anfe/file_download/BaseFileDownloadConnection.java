/*
 * Declares a reference-counted download connection with optional file name and size, a send-ready
 * gate, asynchronous buffer sends that may fail with FileDownloadConnectionException, a running
 * total sent, and end and error states observable by polling or registered listeners.
 */
package de.galberex.anfe.file_download;

import de.galberex.base.Alertable;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface BaseFileDownloadConnection
extends
	PbRcObject {

	public void completeAnchor(TraceAnchorFactory anchorFactory);

	public PbOptional<String> getFileName();

	public void setFileName(PbOptional<String> fileName);

	public void setFileName(String fileName);

	public PbOptional<PbLongUnsigned> getFileSize();

	public void setFileSize(PbOptional<PbLongUnsigned> fileSize);

	public void setFileSize(PbLongUnsigned fileSize);

	public void setFileSize(long fileSize);

	public boolean isSendReady();

	/**
	 * Blocks the caller until the connection is send-ready; interruption surfaces as
	 * InterruptedException.
	 */
	public void sendReadyWait()
		throws
		InterruptedException;

	public void addSendReadyAlertable(Alertable alertable);

	public void removeSendReadyAlertable(Alertable alertable);

	/**
	 * The result completes later and carries either success or the send failure.
	 */
	public PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> send(PbBuffer buffer);

	public PbLongUnsigned getTotalSent();

	public boolean isEnd();

	public void addEndSignalable(Signalable signalable);

	public void removeEndSignalable(Signalable signalable);

	public boolean isError();

	public void addErrorSignalable(Signalable signalable);

	public void removeErrorSignalable(Signalable signalable);
}
