/*
 * Adapts an upload connection to a blocking InputStream. The connection is retained on creation
 * and released once on close. Each read asks the connection for at most the requested length. If
 * nothing is buffered and receiving has not finished, the thread waits on a barrier until the
 * connection reports receive-ready or error, then tries again.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbArrayUtils;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.base.refcount.References;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileUploadConnectionInputStream extends InputStream{

    public static FileUploadConnectionInputStream newInstance(FileUploadConnection connection){
        return new FileUploadConnectionInputStream(connection);
    }

    private final FileUploadConnection connection;
    private final AtomicBoolean closed = new AtomicBoolean(false);
    
    private FileUploadConnectionInputStream(FileUploadConnection connection){
        super();
        PbArguments.checkNotNull(connection, "connection");
        // Retained here and released in close, so the connection stays alive while the stream is
        // open.
        this.connection = References.retain(connection);
    }
    
    @Override
    public int read() throws IOException{
        // Delegates to the bulk read. Masking with 0xFF maps the signed byte to 0..255, so a byte
        // of -1 reads as 255, not end of stream.
        final byte[] b = new byte[1];
        final int count = read(b, 0, 1);
        if (count < 0){
            return -1;
        }
        return b[0] & 0xFF;
    }
    
    @Override
    public int read(byte[] b) throws IOException{
        PbArguments.checkNotNull(b, "b");
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException{
        PbArguments.checkNotNull(b, "b");
        PbArrayUtils.checkOffsetAndCount(off, "off", len, "len", b.length, "b.length");
        if (len == 0){
            return 0;
        }
        // Wait until data arrives, the upload is finished or the connection fails
        PbBuffer buffer = connection.receive(len); 
        // An empty buffer after receiving has finished means end of stream. An empty buffer before
        // that means wait and retry.
        while (buffer.isEmpty() && !connection.isReceiveFinished()){
            if (connection.isError()){
                throw new IOException("Web server connection is in error state.");
            }
            // The barrier listens for both events and is removed in finally, so no barrier stays
            // attached after the wait ends or is interrupted.
            final Barrier waitBarrier = Barrier.newInstance(true);
            connection.addReceiveReadyAlertable(waitBarrier.asAlertable());
            connection.addErrorSignalable(waitBarrier.asSignalable());
            try{
                waitBarrier.pass();
            } catch (final InterruptedException ex){
                // Restores the interrupt flag before raising the exception InputStream callers
                // expect.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            } finally{
                connection.removeReceiveReadyAlertable(waitBarrier.asAlertable());
                connection.removeErrorSignalable(waitBarrier.asSignalable());
            }
            
            buffer = connection.receive(len);
        }
        
        if (buffer.isEmpty()){
            return -1;
        } else{
            buffer.read(0, b, off, buffer.size());
            return buffer.size();
        }
    }

    @Override
    public int available() throws IOException{
        return connection.available();
    }    

    /**
     * The reference is released on the first close only; later calls do nothing.
     */
    @Override
    public void close() throws IOException{
        if (closed.compareAndSet(false, true)){
            References.cleanup(connection);
        }
    }
}
