/*
 * Wraps a web server connection so a client receives a file download. Name and size are collected
 * under the shared monitor. The first send, or release when metadata was set, writes status 200,
 * content length, an octet-stream type and a Content-Disposition header built from them. After
 * that, intHeadersSent makes both setters fail. Other queries and listener calls check that this
 * object is not released and then delegate to the wrapped connection, while send failures are
 * mapped to FileDownloadConnectionException.
 */
package de.galberex.anfe.file_download;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionException;
import de.galberex.pb.PbException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Wraps a WebServerConnection to offer a file download to the web server client.
 * 
 */
public final class FileDownloadConnection
extends
	BaseReferenceCountedObject
implements
	BaseFileDownloadConnection {

	/**
	 * Passed to the reference-counting base in the constructor; the static block assigns it when
	 * the class initializes, which happens before any instance exists.
	 */
	public static final ReferenceCountedObjectSort SORT;

	/**
	 * The three factories differ only in how the trace anchor is supplied; with none, the trace
	 * stream gets no anchor here, and completeAnchor can attach one later.
	 */
	public static FileDownloadConnection newInstance(WebServerConnection connection) {
		return new FileDownloadConnection(connection, PbOptional.<TraceAnchorFactory>empty());
	}

	public static FileDownloadConnection newInstance(WebServerConnection connection, TraceAnchorFactory anchorFactory) {
		return new FileDownloadConnection(connection, PbOptional.of(anchorFactory));
	}

	public static FileDownloadConnection newInstance(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new FileDownloadConnection(connection, anchorFactory);
	}

	static {
		SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileDownloadConnection.class);
	}

	/**
	 * Per-instance trace stream that holds the fileName property and parents the connection's
	 * trace; it is cleaned up in onRelease.
	 */
	private final TraceStream isTrs = Trace.newStream(FileDownloadConnection.class);

	private final WebServerConnection fixConnection;

	/**
	 * False until sendHeader finishes and read or written only under isMonitor; once true, both
	 * setters throw and send skips the header step.
	 */
	private boolean intHeadersSent;

	// --

	private PbOptional<String> extFileName = PbOptional.empty();

	/**
	 * Passed unchanged to setResponseContentLength, so an empty value reaches the connection as
	 * empty.
	 */
	private PbOptional<PbLongUnsigned> extFileSize = PbOptional.empty();

	// --

	private FileDownloadConnection(WebServerConnection connection, PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);

		// --

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// With an empty factory no anchor is created, and the stream stays unanchored until
		// completeAnchor is called.
		if (anchorFactory.isPresent()) {

			anchorFactory.get().createAndComplete(this.isTrs);
		}

		// This object holds its own reference to the connection and releases it in onRelease.
		this.fixConnection = References.retain(connection);

		// Parents the connection's trace under this stream's trace, so the trace anchor must be
		// set up first.
		this.fixConnection.completeAnchor(this.isTrs.parentAnchorFactory());
	}

	@Override
	public void completeAnchor(TraceAnchorFactory anchorFactory) {

		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// --

		synchronized (this.isMonitor) {

			checkReleased();

			anchorFactory.createAndComplete(this.isTrs);
		}
	}

	@Override
	public PbOptional<String> getFileName() {

		synchronized (this.isMonitor) {

			checkReleased();

			return this.extFileName;
		}
	}

	@Override
	public void setFileName(PbOptional<String> fileName) {

		PbArguments.checkNotNull(fileName, "fileName");

		// --

		synchronized (this.isMonitor) {

			checkReleased();

			// Once headers are on the wire, name and size can no longer change; this throws
			// IllegalStateException.
			checkHeadersSent();

			// Setting the same value again is a no-op and leaves the trace untouched.
			if (this.extFileName.equals(fileName)) {

				return;
			}

			this.extFileName = fileName;

			if (fileName.isPresent()) {

				this.isTrs.setProperty("fileName", fileName.get());

			} else {

				this.isTrs.delProperty("fileName");
			}
		}
	}

	@Override
	public void setFileName(String fileName) {

		// Convenience overload that goes through the same released, headers-sent and equality
		// checks as the optional form.
		setFileName(PbOptional.of(fileName));
	}

	@Override
	public PbOptional<PbLongUnsigned> getFileSize() {

		synchronized (this.isMonitor) {

			checkReleased();

			return this.extFileSize;
		}
	}

	@Override
	public void setFileSize(PbOptional<PbLongUnsigned> fileSize) {

		PbArguments.checkNotNull(fileSize, "fileSize");

		// --

		synchronized (this.isMonitor) {

			checkReleased();

			checkHeadersSent();

			// Setting the same value again is a no-op and adds no trace line.
			if (this.extFileSize.equals(fileSize)) {

				return;
			}

			this.extFileSize = fileSize;

			// Unlike the name, which is kept as a trace property, the size is recorded as a trace
			// line.
			this.isTrs.appendFmt(getClass(), "setFileSize", "File size set: %s", fileSize.toString("-"));
		}
	}

	@Override
	public void setFileSize(PbLongUnsigned fileSize) {

		setFileSize(PbOptional.of(fileSize));
	}

	@Override
	public void setFileSize(long fileSize) {

		// For example, setFileSize(1024) ends up as an optional holding 1024, which the header
		// step later passes as the content length.
		setFileSize(PbLongUnsigned.valueOf(fileSize));
	}

	@Override
	public boolean isSendReady() {

		synchronized (this.isMonitor) {

			checkReleased();

			// The wrapped connection is queried while this object's monitor is held, so the answer
			// cannot interleave with a release on another thread.
			return this.fixConnection.isSendReady();
		}
	}

	@Override
	public void sendReadyWait()
		throws
		InterruptedException {

		synchronized (this.isMonitor) {

			checkReleased();

			// This blocks while holding isMonitor, so every other synchronized call on this
			// object, including send and the setters, waits until it returns.
			this.fixConnection.sendReadyWait();
		}
	}

	@Override
	public void addSendReadyAlertable(Alertable alertable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.addSendReadyAlertable(alertable);
		}
	}

	@Override
	public void removeSendReadyAlertable(Alertable alertable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.removeSendReadyAlertable(alertable);
		}
	}

	@Override
	public PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> send(PbBuffer buffer) {

		PbArguments.checkNotNull(buffer, "buffer");

		// --

		synchronized (this.isMonitor) {

			checkReleased();

			// Headers go out lazily on the first send, so name and size must be set before then.
			if (!this.intHeadersSent) {

				sendHeader();
			}

			// The send is issued inside the monitor, so another thread cannot slip data in between
			// the header step and this buffer.
			PbFutureResult<PbOptional<Void>, PbException> sendResult = this.fixConnection.send(buffer);

			// Maps transport failures to FileDownloadConnectionException; successful data passes
			// through unchanged.
			return PbTransformedFutureResult.newInstance(sendResult, new PbTransformedFutureResult.Transformation<PbOptional<Void>, PbOptional<Void>, PbException, FileDownloadConnectionException>() {

				@Override
				public PbOptional<Void> transform(PbOptional<Void> data)
					throws
					FileDownloadConnectionException {

					// Successful results pass through unchanged; only the error type is converted.
					return data;
				}

				@Override
				public FileDownloadConnectionException transform(PbException exception) {

					return FileDownloadConnectionException.newInstance(exception);
				}
			});
		}
	}

	@Override
	public PbLongUnsigned getTotalSent() {

		synchronized (this.isMonitor) {

			checkReleased();

			return this.fixConnection.getTotalSent();
		}
	}

	@Override
	public boolean isEnd() {

		synchronized (this.isMonitor) {

			checkReleased();

			return this.fixConnection.isEnd();
		}
	}

	@Override
	public void addEndSignalable(Signalable signalable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.addEndSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(Signalable signalable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.removeEndSignalable(signalable);
		}
	}

	@Override
	public boolean isError() {

		synchronized (this.isMonitor) {

			checkReleased();

			return this.fixConnection.isError();
		}
	}

	@Override
	public void addErrorSignalable(Signalable signalable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.addErrorSignalable(signalable);
		}
	}

	@Override
	public void removeErrorSignalable(Signalable signalable) {

		synchronized (this.isMonitor) {

			checkReleased();

			this.fixConnection.removeErrorSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {

		synchronized (this.isMonitor) {

			this.isTrs.append(getClass(), "onRelease", "Release");

			// --

			if (!this.intHeadersSent && (this.extFileName.isPresent() || this.extFileSize.isPresent())) {

				// Metadata that was set but never followed by a send still produces headers on
				// release; with neither name nor size set and no send, nothing is written here.
				sendHeader();
			}

			// --

			References.cleanup(this.fixConnection);

			// The trace stream is cleaned up after the connection, so the header step and the
			// release trace line above can still use it.
			References.cleanup(this.isTrs);
		}
	}

	// --

	private void checkHeadersSent() {

		if (this.intHeadersSent) {

			// Thrown by both setters once headers are out; the read accessors do not call this
			// check.
			throw new IllegalStateException("Headers already sent.");
		}
	}

	private void sendHeader() {

		// The status is always 200; this class has no path that sets another status.
		this.fixConnection.setResponseStatus(200);

		// --

		this.fixConnection.setResponseContentLength(this.extFileSize);

		// The content type is fixed regardless of the file name.
		this.fixConnection.setResponseContentType("application/octet-stream");

		// --

		StringBuilder contentDispositionSb = new StringBuilder();

		// For example, the name "a b.txt" yields attachment; filename="a+b.txt";
		// filename*=utf-8''a%20b.txt, and with no name the header value is just attachment.
		contentDispositionSb.append("attachment");

		if (this.extFileName.isPresent()) {

			String iso_8859_1Filename;

			try {

				// filename gets the ISO-8859-1 URL-encoded name for clients that ignore filename*;
				// spaces encode as '+', so "a b" becomes "a+b".
				iso_8859_1Filename = URLEncoder.encode(this.extFileName.get(), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {

				// Both charsets are always available in Java, so this path never runs.
				throw new AssertionError(e);
			}

			// --

			String utf8Filename;

			// The next line replaces "+" with "%20" because URLEncoder uses form encoding, where a
			// space becomes "+". A literal "+" in the name is already encoded as %2B, so the
			// replace does not touch it.
			try {

				// filename* uses the RFC 5987 form utf-8''..., which clients that support it
				// prefer.
				utf8Filename = URLEncoder.encode(this.extFileName.get(), "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {

				throw new AssertionError(e);
			}

			// --

			contentDispositionSb.append("; filename=");
			contentDispositionSb.append('\"');
			// The encoded name is quoted; URLEncoder does not leave quote characters unencoded, so
			// the quotes stay balanced.
			contentDispositionSb.append(iso_8859_1Filename);
			contentDispositionSb.append('\"');

			contentDispositionSb.append("; filename*=utf-8''");
			// No quotes here, since the extended parameter form takes the percent-encoded value
			// bare.
			contentDispositionSb.append(utf8Filename);
		}

		// This is the last header set before the flag; status, length and type were already handed
		// to the connection above.
		this.fixConnection.setResponseHeader("Content-Disposition", contentDispositionSb.toString());

		// Set last so that any failure above leaves headers unsent.
		this.intHeadersSent = true;

		// The trace line comes only after the flag is set, so it marks headers that this object
		// counts as sent.
		this.isTrs.append(getClass(), "execute", "Headers set.");
	}
}
