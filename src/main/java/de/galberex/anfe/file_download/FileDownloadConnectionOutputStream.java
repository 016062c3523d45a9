/*
 * Adapts a download connection to an OutputStream. Each write waits until the connection is
 * send-ready, copies the bytes into a buffer, sends it and blocks until that send ends, turning
 * interruption, abort and send failure into IOExceptions. The stream retains the connection from
 * construction until close releases it.
 */
package de.galberex.anfe.file_download;

import de.galberex.pb.PbAbortedIOException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.References;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * This {@link OutputStream} implementation sends (that is, writes) data to a {@link FileDownloadConnection} which sends them to the web server client.
 * 
 */
public final class FileDownloadConnectionOutputStream
extends
	OutputStream {

	public static FileDownloadConnectionOutputStream newInstance(FileDownloadConnection connection) {
		return newInstance(connection, PbOptional.<Signal>empty());
	}

	public static FileDownloadConnectionOutputStream newInstance(FileDownloadConnection connection, Signal abortSignal) {
		return newInstance(connection, PbOptional.of(abortSignal));
	}

	public static FileDownloadConnectionOutputStream newInstance(FileDownloadConnection connection, PbOptional<Signal> abortSignal) {
		return new FileDownloadConnectionOutputStream(connection, abortSignal);
	}

	/**
	 * Not final because close sets it to null, which marks the stream closed for write and flush.
	 */
	private FileDownloadConnection connection;

	private final PbOptional<Signal> abortSignal;

	private FileDownloadConnectionOutputStream(FileDownloadConnection connection, PbOptional<Signal> abortSignal) {

		PbArguments.checkNotNull(connection, "connection");
		PbArguments.checkNotNull(abortSignal, "abortSignal");

		// --

		this.connection = References.retain(connection);

		this.abortSignal = abortSignal;
	}

	@Override
	public void write(int b)
		throws
		IOException {

		// Single bytes go through the array path, so each one costs a full send and wait.
		byte[] bytes = new byte[1];
		bytes[0] = (byte) b;

		write(bytes, 0, 1);
	}

	@Override
	public void write(byte[] b)
		throws
		IOException {

		PbArguments.checkNotNull(b, "b");

		// --

		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len)
		throws
		IOException {

		if (this.connection == null) {

			throw new IllegalStateException();
		}

		try {

			this.connection.sendReadyWait();

		} catch (InterruptedException e1) {

			// Restores the interrupt flag before converting, so callers up the stack can still see
			// the interruption.
			Thread.currentThread().interrupt();

			throw new InterruptedIOException();
		}

		// --

		PbBuffer buffer = PbBuffer.copyOf(b, off, len);

		// --

		PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> sendResult = this.connection.send(buffer);

		try {

			if (this.abortSignal.isPresent()) {

				// The wait is given the abort signal; the check below tells an abort apart from a
				// finished send.
				sendResult.endWait(this.abortSignal.get());

			} else {

				sendResult.endWait();
			}

		} catch (InterruptedException e) {

			Thread.currentThread().interrupt();

			throw new InterruptedIOException();
		}

		// --

		if (this.abortSignal.isPresent() && this.abortSignal.get().isAsserted()) {

			// An asserted abort is reported before any send result is read.
			throw PbAbortedIOException.newInstance();
		}

		// --

		try {

			// Rethrows a failed send, wrapped as the cause of an IOException.
			sendResult.get();

		} catch (FileDownloadConnectionException e) {

			throw new IOException(e);
		}
	}

	@Override
	public void flush()
		throws
		IOException {

		// Does nothing else since every write already waits for its send to end.
		if (this.connection == null) {

			throw new IllegalStateException();
		}
	}

	@Override
	public void close()
		throws
		IOException {

		// Closing again is a no-op, so the release below runs at most once.
		if (this.connection == null) {

			return;
		}

		// --

		References.cleanup(this.connection);

		this.connection = null;
	}
}
