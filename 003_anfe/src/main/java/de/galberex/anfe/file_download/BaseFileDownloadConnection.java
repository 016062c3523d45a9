package de.galberex.anfe.file_download;

import de.galberex.base.Alertable;
import de.galberex.base.Buffer;
import de.galberex.base.Count64;
import de.galberex.base.FutureResult;
import de.galberex.base.Optional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Contract for a download sink: file metadata must be set before the first send, after which
 * headers are fixed.
 */
public interface BaseFileDownloadConnection
extends
	ReferenceCountedObject {

	public void completeAnchor(TraceAnchorFactory anchorFactory);

	public Optional<String> getFileName();

	/**
	 * Empty removes the name; setting after headers went out fails.
	 */
	public void setFileName(Optional<String> fileName);

	public void setFileName(String fileName);

	public Optional<Count64> getFileSize();

	public void setFileSize(Optional<Count64> fileSize);

	public void setFileSize(Count64 fileSize);

	public void setFileSize(long fileSize);

	/**
	 * Readiness, end and error state mirror the underlying transport connection.
	 */
	public boolean isSendReady();

	public void sendReadyWait()
		throws
		InterruptedException;

	public void addSendReadyAlertable(Alertable alertable);

	public void removeSendReadyAlertable(Alertable alertable);

	/**
	 * The first send also emits the response headers built from name and size.
	 */
	public FutureResult<Optional<Void>, FileDownloadConnectionException> send(Buffer buffer);

	public Count64 getTotalSent();

	public boolean isEnd();

	public void addEndSignalable(Signalable signalable);

	public void removeEndSignalable(Signalable signalable);

	public boolean isError();

	public void addErrorSignalable(Signalable signalable);

	public void removeErrorSignalable(Signalable signalable);
}
