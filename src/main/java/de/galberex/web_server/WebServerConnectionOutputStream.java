/*
 * Adapts a web server connection to a blocking OutputStream. Each write waits until the connection
 * is ready, sends a buffer built from the given bytes, and waits for that send to end, optionally
 * bounded by an abort signal. Send failures become IOExceptions, and thread interruption becomes
 * InterruptedIOException with the interrupt flag restored. close releases the connection, after
 * which write and flush throw IllegalStateException.
 */
package de.galberex.web_server;

import de.galberex.pb.PbAbortedIOException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.References;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class WebServerConnectionOutputStream extends OutputStream {

  public static WebServerConnectionOutputStream newInstance(
      WebServerConnection connection) {
    return newInstance(connection, PbOptional.empty());
  }

  public static WebServerConnectionOutputStream newInstance(
      WebServerConnection connection, Signal abortSignal) {
    return newInstance(connection, PbOptional.of(abortSignal));
  }

  public static WebServerConnectionOutputStream newInstance(
      WebServerConnection connection, PbOptional<Signal> abortSignal) {
    return new WebServerConnectionOutputStream(connection, abortSignal);
  }

  /**
   * Null after close; it is the only marker of the closed state.
   */
  private WebServerConnection connection;

  private final PbOptional<Signal> abortSignal;

  private WebServerConnectionOutputStream(WebServerConnection connection,
      PbOptional<Signal> abortSignal) {
    super();
    PbArguments.checkNotNull(connection, "connection");
    PbArguments.checkNotNull(abortSignal, "abortSignal");

    this.connection = References.retain(connection);
    this.abortSignal = abortSignal;
  }

  // //////////////////////////////////////////////////////////////////////////
  // OutputStream methods.
  //
  @Override
  public void write(int b) throws IOException {
    // Only the low 8 bits are kept, so write(0x1FF) sends the byte 0xFF.
    byte[] bytes = new byte[1];
    bytes[0] = (byte)b;

    write(bytes, 0, 1);
  }

  @Override
  public void write(byte[] b) throws IOException {
    PbArguments.checkNotNull(b, "b");

    write(b, 0, b.length);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (this.connection == null) {
      throw new IllegalStateException();
    }

    // Wait until connection is ready to send.

    try {
      this.connection.sendReadyWait();
    } catch (InterruptedException e) {
      // Received thread interruption.

      Thread.currentThread().interrupt();
      // The interrupt flag is set again before throwing, so callers higher up still see the
      // interruption.
      throw new InterruptedIOException();
    }

    // Send.

    PbBuffer buffer = PbBuffer.copyOf(b, off, len);
    PbFutureResult<PbOptional<Void>, PbException> sendResult = this.connection.
        send(buffer);

    try {
      if (this.abortSignal.isPresent()) {
        // With a signal, the wait is tied to it; the check below then tells an abort apart from a
        // finished send.
        sendResult.endWait(this.abortSignal.get());
      } else {
        sendResult.endWait();
      }
    } catch (InterruptedException e) {
      // Received thread interruption.

      Thread.currentThread().interrupt();
      throw new InterruptedIOException();
    }

    // Check cancellation.

    if (this.abortSignal.isPresent() && this.abortSignal.get().isAsserted()) {
      // The abort check comes before reading the send result, so an aborted send reports
      // PbAbortedIOException even if the send also failed.
      throw PbAbortedIOException.newInstance();
    }

    // Check send error.

    try {
      // get rethrows the send's PbException, which becomes the cause of the IOException.
      sendResult.get();
    } catch (PbException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void flush() throws IOException {
    // Nothing is buffered here, since every write waits for its send, so flush only rejects use
    // after close.
    if (this.connection == null) {
      throw new IllegalStateException();
    }
  }

  @Override
  public void close() throws IOException {
    // Closing twice is allowed; the second call finds the connection already released.
    if (this.connection == null) {
      return;
    }

    References.cleanup(this.connection);
    this.connection = null;
  }
}
