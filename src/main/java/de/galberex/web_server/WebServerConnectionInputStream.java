/*
 * Input stream that reads from a web server connection, blocking while no data is there until data
 * arrives, receiving finishes, the connection errs or an optional abort signal is asserted.
 * read(byte[], int, int) does the work, and the other read methods funnel into it. For each wait a
 * fresh barrier is registered on the connection's receive ready alert, receive finished and error
 * signals and on the abort signal, then removed again. The connection reference is held from
 * construction until close, and a null field marks the stream closed.
 */
package de.galberex.web_server;

import de.galberex.pb.PbAbortedIOException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.refcount.References;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public final class WebServerConnectionInputStream extends InputStream
    {
    public static WebServerConnectionInputStream newInstance (final WebServerConnection connection)
        {
        return newInstance(connection, PbOptional.empty());
        }



    public static WebServerConnectionInputStream newInstance (final WebServerConnection     connection,
                                                              final Signal                abortSignal)
        {
        return newInstance(connection, PbOptional.of(abortSignal));
        }



    public static WebServerConnectionInputStream newInstance (final WebServerConnection         connection,
                                                              final PbOptional<Signal>        abortSignal)
        {
        return new WebServerConnectionInputStream(connection, abortSignal);
        }



    /**
     * Set to null by close; read and available check it first.
     */
    private WebServerConnection       connection;

    private final PbOptional<Signal>     abortSignal;



    private WebServerConnectionInputStream (final WebServerConnection         connection,
                                            final PbOptional<Signal>        abortSignal)
        {
        PbArguments.checkNotNull(connection, "connection");

        PbArguments.checkNotNull(abortSignal, "abortSignal");



        this.connection = References.retain(connection);

        this.abortSignal = abortSignal;
        }



    @Override
    public int read () throws IOException
        {
        final byte[] b = new byte[1];

        final int ret = read(b, 0, 1);

        // -1 from the array read means the end of the stream.
        if (ret == -1)
            {
            return -1;
            }

        // Masking maps the signed byte to 0..255, e.g. byte -1 becomes 255, so a real 0xFF byte is
        // not confused with end of stream.
        return b[0] & 0xFF;
        }



    @Override
    public int read (final byte[] b) throws IOException
        {
        PbArguments.checkNotNull(b, "b");



        return read(b, 0, b.length);
        }



    @Override
    public int read (final byte[] b, final int off, final int len) throws IOException
        {
        PbArguments.checkNotNull(b, "b");

        PbArrayUtils.checkOffsetAndCount(off, "off", len, "len", b.length, "b.length");

        if (this.connection == null)
            {
            throw new IllegalStateException();
            }



        // A zero-length read returns 0 without touching the connection, as InputStream requires,
        // even at end of stream.
        if (len == 0)
            {
            return 0;
            }



        // An empty buffer here means nothing is ready yet or receiving is over; the loop below
        // tells the two apart.
        PbBuffer buffer = this.connection.receive(len);

        // The loop ends once data arrives or receiving has finished; a finished connection with an
        // empty buffer falls through to end of stream.
        while (buffer.isEmpty() &&
               !(this.connection.isReceiveFinished()))
            {
            /*
             *  Throw, if connection is in error state.
             */

            if (this.connection.isError())
                {
                throw new IOException("Web server connection is in error state.");
                }



            /*
             * Throw, if abort signal is asserted.
             */

            if (this.abortSignal.isPresent() && this.abortSignal.get().isAsserted())
                {
                throw PbAbortedIOException.newInstance();
                }



            /*
             * Create barrier and add it as signalable and alertable to the
             * relevant signals and alerts.
             */

            final Barrier waitBarrier = Barrier.newInstance(true);

            if (this.abortSignal.isPresent())
                {
                this.abortSignal.get().addBarrier(waitBarrier);
                }

            // Any of these events opens the barrier, so the wait ends on new data, end of
            // receiving, error or abort; the loop head and the checks above then decide which one
            // happened.
            this.connection.addReceiveReadyAlertable(waitBarrier.asAlertable());

            this.connection.addReceiveFinishedSignalable(waitBarrier.asSignalable());

            this.connection.addErrorSignalable(waitBarrier.asSignalable());

            try
                {
                // Blocks until one of the registered events opens the barrier.
                waitBarrier.pass();
                }
            catch (InterruptedException e)
                {
                Thread.currentThread().interrupt();

                throw new InterruptedIOException();
                }
            finally
                {
                /*
                 * Remove barrier again from the relevant signals and alerts.
                 */

                if (this.abortSignal.isPresent())
                    {
                    this.abortSignal.get().removeBarrier(waitBarrier);
                    }

                this.connection.removeReceiveReadyAlertable(waitBarrier.asAlertable());

                this.connection.removeReceiveFinishedSignalable(waitBarrier.asSignalable());

                this.connection.removeErrorSignalable(waitBarrier.asSignalable());
                }



            /*
             * Receive.
             */

            buffer = this.connection.receive(len);
            }



        // Reached with an empty buffer only when receiving has finished, which is end of stream.
        if (buffer.isEmpty())
            {
            return -1;
            }



        // Copies the received bytes into b starting at off and reports how many were read, which
        // can be fewer than len.
        buffer.read(0, b, off, buffer.size());

        return buffer.size();
        }



    @Override
    public int available () throws IOException
        {
        if (this.connection == null)
            {
            throw new IllegalStateException();
            }



        return this.connection.available();
        }



    @Override
    public void close () throws IOException
        {
        // Repeated close calls are no-ops.
        if (this.connection == null)
            {
            return;
            }



        // Releases the reference taken in the constructor.
        References.cleanup(this.connection);

        this.connection = null;
        }
    }
