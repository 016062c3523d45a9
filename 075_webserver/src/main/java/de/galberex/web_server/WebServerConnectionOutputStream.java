/*
 * Output stream that turns each write into a send on a web server connection and blocks until that
 * send has completed, optionally ending early through an abort signal. Every write first waits for
 * the connection to be send ready, then sends a buffer built from the given bytes, then waits on
 * the send result and maps its failure to IOException. The stream holds a counted reference to the
 * connection from construction until close, and a null connection field marks the stream as
 * closed.
 */
package de.galberex.web_server;

import de.galberex.pb.PbAbortedIOException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignal;
import de.galberex.pb.rc.PbRcReferences;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class WebServerConnectionOutputStream extends OutputStream
    {
    /**
     * Creates a stream without abort signal, so each write waits for its send until the send
     * itself ends.
     */
    public static WebServerConnectionOutputStream newInstance (final WebServerConnection        connection)
        {
        return newInstance(connection, PbOptional.empty());
        }



    public static WebServerConnectionOutputStream newInstance (final WebServerConnection        connection,
                                                               final PbSignal                   abortSignal)
        {
        return newInstance(connection, PbOptional.of(abortSignal));
        }



    public static WebServerConnectionOutputStream newInstance (final WebServerConnection        connection,
                                                               final PbOptional<PbSignal>       abortSignal)
        {
        return new WebServerConnectionOutputStream(connection, abortSignal);
        }



    /**
     * Not final because close sets it to null to mark the stream closed.
     */
    private WebServerConnection         connection;
    private final PbOptional<PbSignal>      abortSignal;



    private WebServerConnectionOutputStream (final WebServerConnection          connection,
                                             final PbOptional<PbSignal>         abortSignal)
        {
        PbArguments.checkNotNull(connection, "connection");
        PbArguments.checkNotNull(abortSignal, "abortSignal");



        this.connection = PbRcReferences.retain(connection);

        this.abortSignal = abortSignal;
        }



    /**
     * Only the low eight bits of b are sent, e.g. 0x1FF becomes the byte 0xFF, as the OutputStream
     * contract requires.
     */
    @Override
    public void write (final int b) throws IOException
        {
        final byte[] bytes = new byte[1];

        bytes[0] = (byte) b;

        write(bytes, 0, 1);
        }



    @Override
    public void write (final byte[] b) throws IOException
        {
        PbArguments.checkNotNull(b, "b");



        write(b, 0, b.length);
        }



    @Override
    public void write (final byte[] b, final int off, final int len) throws IOException
        {
        // A write after close fails with IllegalStateException rather than an IOException.
        if (this.connection == null)
            {
            throw new IllegalStateException();
            }



        /*
         * Wait for connection to be send ready.
         */

        try
            {
            this.connection.sendReadyWait();
            }
        catch (InterruptedException e)
            {
            // Restores the interrupt flag that catching the exception cleared, so callers further
            // up still see the interruption.
            Thread.currentThread().interrupt();

            throw new InterruptedIOException();
            }



        /*
         * Send buffer.
         */

        final PbBuffer buffer = PbBuffer.copyOf(b, off, len);

        final PbFutureResult<PbOptional<Void>, WebServerConnectionException> sendResult = this.connection.send(buffer);



        /*
         * Wait for sending in an interruptable way.
         */

        try
            {
            // With an abort signal present the wait also ends when that signal is asserted,
            // whether or not the send has finished.
            if (this.abortSignal.isPresent())
                {
                sendResult.endWait(this.abortSignal.get());
                }
            else
                {
                sendResult.endWait();
                }
            }
        catch (InterruptedException e)
            {
            Thread.currentThread().interrupt();

            throw new InterruptedIOException();
            }



        /*
         * Throw, if abort signal has been asserted.
         */

        if (this.abortSignal.isPresent() && this.abortSignal.get().isAsserted())
            {
            // Checked before the send result is read, so an asserted abort is reported as
            // PbAbortedIOException even if the send itself completed.
            throw PbAbortedIOException.newInstance();
            }



        /*
         * Get result and convert exception, if failed.
         */

        try
            {
            sendResult.get();
            }
        catch (WebServerConnectionException ex)
            {
            // The connection exception is kept as cause, so callers of the stream only have to
            // handle IOException.
            throw new IOException(ex);
            }
        }



    @Override
    public void flush () throws IOException
        {
        // Nothing is held back here because each write already waits for its own send, so flush
        // only rejects use after close.
        if (this.connection == null)
            {
            throw new IllegalStateException();
            }
        }



    @Override
    public void close () throws IOException
        {
        if (this.connection == null)
            {
            // Closing twice is harmless: the second call finds the field null and returns.
            return;
            }



        // Gives up the reference taken in the constructor.
        PbRcReferences.cleanup(this.connection);

        this.connection = null;
        }
    }
