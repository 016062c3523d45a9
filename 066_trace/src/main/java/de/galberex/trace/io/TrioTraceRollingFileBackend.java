package de.galberex.trace.io;

import de.galberex.pb.PbExecutorsThreadFactory;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.deprecated.PbDeprecatedBufferOutputStream;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace backend implementation that writes output files to a certain directory.
 * It is ensured that there is always a minimum set of essential messages present
 * in every file. If the fie size is large enough multiple files are generated and
 * these files are written in a rolling manner.<br/>
 */
public class TrioTraceRollingFileBackend implements TrioTrace
{
   /**
    * Logging facility.
    */
   private static final Logger LOGGER = Logger.getLogger(TrioTraceRollingFileBackend.class.getName());

   /**
    * Queue used for asynchronous writing of events.
    */
   private final LinkedBlockingQueue<Operation> writeQueue = new LinkedBlockingQueue<Operation>(1000);

   /**
    * Service that writes queued events to files.
    */
   private final ExecutorService writingService = Executors
      .newSingleThreadExecutor(PbExecutorsThreadFactory.newInstance("TRIO_TRACE_ROLLING_FILE_BACKEND_WRITER"));

   /**
    * Future that is used to stop the writing service when
    * the backend will be shutdown.
    */
   private final Future<Void> writingFuture;

   /**
    * Maximum used file number. File numbers range is 0 to MAX_FILE_NUMBER.
    */
   private static final int MAX_FILE_NUMBER = 999;

   /**
    * Constructor.
    *
    * @param productName name of the product using this library.
    * @param productVersion version of the product using this library.
    * @param traceDir directory where to write new files to. If traceDir does not exist, all outgoing trace calls will be lost.
    * @param filePrefix this file prefix will be used for every file written to the filesystem.
    * @param maxFileSize maximum size of a rolling file.
    * @param numFiles number of files to be used before recycling the files again.
    */
   public TrioTraceRollingFileBackend(final String productName, final String productVersion, final File traceDir, final String filePrefix, final int maxFileSize, final int numFiles)
   {
      // Argument checks run in the WritingServiceCallable constructor, so an invalid argument
      // throws here, before any task is submitted to the writer thread.
      writingFuture = writingService.submit(new WritingServiceCallable(productName, productVersion, traceDir, filePrefix, maxFileSize, numFiles, writeQueue));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#streamCreate(int)
    */
   @Override
   public void streamCreate(final int streamId)
   {
      // offer never blocks. When the 1000-entry queue is full, the event is dropped and the return
      // value is ignored, so tracing cannot stall the caller.
      writeQueue.offer(new StreamCreateOperation(streamId));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#streamDestroy(int)
    */
   @Override
   public void streamDestroy(final int streamId)
   {
      writeQueue.offer(new StreamDestroyOperation(streamId));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#streamSetProperty(int, java.lang.String, java.lang.String)
    */
   @Override
   public void streamSetProperty(final int streamId, final String name, final String value)
   {
      writeQueue.offer(new StreamSetPropertyOperation(streamId, name, value));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#streamMessage(int, long, de.galberex.pb.deprecated.PbDeprecatedBuffer, java.lang.String)
    */
   @Override
   public void streamMessage(final int streamId, final long timestamp, final PbBuffer optionalPayload, final String optionalText)
   {
      writeQueue.offer(new StreamMessageOperation(streamId, timestamp, optionalPayload, optionalText));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#streamLink(int, java.lang.String, int, java.lang.String)
    */
   @Override
   public void streamLink(final int sourceStreamId, final String optionalSourceStreamAnnotation, final int destinationStreamId, final String optionalDestinationStreamAnnotation)
   {
      writeQueue.offer(new StreamLinkOperation(sourceStreamId, optionalSourceStreamAnnotation, destinationStreamId, optionalDestinationStreamAnnotation));
   }

   /**
    * @see de.galberex.trace.io.TrioTrace#shutdown()
    */
   @Override
   public void shutdown()
   {
      // The level check avoids building the log record when FINE logging is off.
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.log(Level.FINE, "Shutdown tracing.");
      }

      // Cancelling with interruption wakes the writer out of writeQueue.take(). Events still
      // queued at that point are not written.
      writingFuture.cancel(true);
      // No further tasks are accepted after this, and the single writer thread ends once the
      // cancelled task has stopped.
      writingService.shutdown();
   }

   /**
    * Generic trace operation class.
    */
   private static abstract class Operation
   {
      /**
       * Constructor.
       */
      public Operation()
      {
      }

      /**
       * @return binary representation of the operation.
       */
      public abstract PbBuffer getBuffer();
   }

   /**
    * Encapsulates an encoded trio-create-stream event.
    */
   private static class StreamCreateOperation extends Operation
   {
      /**
       * Trace stream ID.
       */
      private int streamId;

      /**
       * Encoded trio-create-stream event.
       */
      private PbBuffer buffer;

      /**
       * Constructor.
       *
       * @param streamId new trace stream ID.
       */
      public StreamCreateOperation(final int streamId)
      {
         this.streamId = streamId;
         buffer = createBuffer();
      }

      /**
       * @return trace stream ID.
       */
      public int streamId()
      {
         return streamId;
      }

      /**
       * Creates the encoded trio-create-stream event.
       *
       * @return encoded stream-create event.
       */
      private PbBuffer createBuffer()
      {
         final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
         final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);

         try
         {
            encoder.encodeStreamCreate(streamId);
            encoder.flush();
         }
         catch (IOException e)
         {
            // The encoder writes into an in-memory buffer, so an IOException is not expected here
            // and is treated as a broken invariant.
            throw new AssertionError(e);
         }

         return bufferOutputStream.getBuffer();
      }

      /**
       * Calculates the size required to persist a trio-destroy-stream command.
       *
       * @return size required to persist a trio-destroy-stream.
       */
      public int calcStreamDestroyLength()
      {
         // A destroy event is created only to learn its encoded size for this stream ID. It is
         // never queued or written.
         final StreamDestroyOperation operation = new StreamDestroyOperation(streamId);
         return operation.getBuffer().length();
      }

      /**
       * @see de.galberex.trace.io.TrioTraceRollingFileBackend.Operation#getBuffer()
       */
      @Override
      public PbBuffer getBuffer()
      {
         return buffer;
      }
   }

   /**
    * Encapsulates an encoded trio-destroy-stream event.
    */
   private static class StreamDestroyOperation extends Operation
   {
      /**
       * Trace stream ID.
       */
      private int streamId;

      /**
       * Encoded trio-destroy-stream event.
       */
      private PbBuffer buffer;

      /**
       * Constructor.
       *
       * @param streamId trace stream ID to destroy.
       */
      public StreamDestroyOperation(final int streamId)
      {
         this.streamId = streamId;
         buffer = createBuffer();
      }

      /**
       * @return trace stream ID.
       */
      public int streamId()
      {
         return streamId;
      }

      /**
       * Creates the encoded trio-destroy-stream event.
       *
       * @return encoded stream-destroy event.
       */
      private PbBuffer createBuffer()
      {
         final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
         final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);

         try
         {
            encoder.encodeStreamDestroy(streamId);
            encoder.flush();
         }
         catch (IOException e)
         {
            throw new AssertionError(e);
         }

         return bufferOutputStream.getBuffer();
      }

      /**
       * Calculates the size required to persist a trio-create-stream command.
       *
       * @return size required to persist a trio-create-stream.
       */
      public int calcStreamCreateLength()
      {
         // A create event is created only to learn its encoded size for this stream ID. It is
         // never queued or written.
         final StreamCreateOperation operation = new StreamCreateOperation(streamId);
         return operation.getBuffer().length();
      }

      /**
       * @see de.galberex.trace.io.TrioTraceRollingFileBackend.Operation#getBuffer()
       */
      @Override
      public PbBuffer getBuffer()
      {
         return buffer;
      }
   }

   /**
    * Encapsulates an encoded trio-set-property event.
    */
   private static class StreamSetPropertyOperation extends Operation
   {
      /**
       * Trace stream ID.
       */
      private int streamId;

      /**
       * Name of the property.
       */
      private String name;

      /**
       * Value of the property.
       */
      private String value;

      /**
       * Encoded trio-set-property event.
       */
      private PbBuffer buffer;

      /**
       * Constructor.
       *
       * @param streamId trace stream ID.
       * @param name name of the property.
       * @param value value of the property.
       */
      public StreamSetPropertyOperation(final int streamId, final String name, final String value)
      {
         this.streamId = streamId;
         this.name = name;
         this.value = value;
         buffer = createBuffer();
      }

      /**
       * @return trace stream ID.
       */
      public int streamId()
      {
         return streamId;
      }

      /**
       * @return name of the property.
       */
      public String name()
      {
         return name;
      }

      /**
       * @return value of the property.
       */
      public String value()
      {
         return value;
      }

      /**
       * Creates the encoded trio-set-property event.
       *
       * @return encoded stream-set-property event.
       */
      private PbBuffer createBuffer()
      {
         final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
         final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);

         try
         {
            encoder.encodeSetProperty(streamId, name, value);
            encoder.flush();
         }
         catch (IOException e)
         {
            throw new AssertionError(e);
         }

         return bufferOutputStream.getBuffer();
      }

      /**
       * @see de.galberex.trace.io.TrioTraceRollingFileBackend.Operation#getBuffer()
       */
      @Override
      public PbBuffer getBuffer()
      {
         return buffer;
      }
   }

   /**
    * Encapsulates an encoded trio-encode-message event.
    */
   private static class StreamMessageOperation extends Operation
   {
      /**
       * Trace stream ID.
       */
      private int streamId;

      /**
       * Timestamp of the event.
       */
      private long timestamp;

      /**
       * Optional payload buffer.
       */
      private PbBuffer optionalPayload;

      /**
       * Optional text message
       */
      private String optionalText;

      /**
       * Encoded trio-encode-message event.
       */
      private PbBuffer buffer;

      /**
       * Constructor.
       *
       * @param streamId trace stream ID.
       * @param timestamp timestamp of the event.
       * @param optionalPayload optional payload buffer.
       * @param optionalText optional text message
       */
      public StreamMessageOperation(final int streamId, final long timestamp, final PbBuffer optionalPayload, final String optionalText)
      {
         this.streamId = streamId;
         this.timestamp = timestamp;
         this.optionalPayload = optionalPayload;
         this.optionalText = optionalText;
         buffer = createBuffer();
      }

      /**
       * Creates the encoded trio-message event.
       *
       * @return encoded stream-message event.
       */
      private PbBuffer createBuffer()
      {
         final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
         final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);

         try
         {
            encoder.encodeStreamMessage(streamId, timestamp, optionalPayload, optionalText);
            encoder.flush();
         }
         catch (IOException e)
         {
            throw new AssertionError(e);
         }

         return bufferOutputStream.getBuffer();
      }

      /**
       * @see de.galberex.trace.io.TrioTraceRollingFileBackend.Operation#getBuffer()
       */
      @Override
      public PbBuffer getBuffer()
      {
         return buffer;
      }
   }

   /**
    * Encapsulates an encoded trio-encode-stream-link event.
    */
   private static class StreamLinkOperation extends Operation
   {
      /**
       * Trace source stream ID.
       */
      private int sourceStreamId;

      /**
       * Optional source stream annotation.
       */
      private String optionalSourceStreamAnnotation;

      /**
       * Trace destination stream ID.
       */
      private int destinationStreamId;

      /**
       * Optional destination stream annotation.
       */
      private String optionalDestinationStreamAnnotation;

      /**
       * Encoded trio-encode-stream-link event.
       */
      private PbBuffer buffer;

      /**
       * Constructor.
       *
       * @param sourceStreamId trace stream ID.
       * @param optionalSourceStreamAnnotation optional source stream annotation.
       * @param destinationStreamId trace stream ID.
       * @param optionalDestinationStreamAnnotation optional destination stream annotation.
       */
      public StreamLinkOperation(final int sourceStreamId, final String optionalSourceStreamAnnotation, final int destinationStreamId, final String optionalDestinationStreamAnnotation)
      {
         this.sourceStreamId = sourceStreamId;
         this.optionalSourceStreamAnnotation = optionalSourceStreamAnnotation;
         this.destinationStreamId = destinationStreamId;
         this.optionalDestinationStreamAnnotation = optionalDestinationStreamAnnotation;
         buffer = createBuffer();
      }

      /**
       * Creates the encoded trio-link event.
       *
       * @return encoded stream-link event.
       */
      private PbBuffer createBuffer()
      {
         final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
         final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);

         try
         {
            encoder.encodeStreamLink(sourceStreamId, optionalSourceStreamAnnotation, destinationStreamId, optionalDestinationStreamAnnotation);
            encoder.flush();
         }
         catch (IOException e)
         {
            throw new AssertionError(e);
         }

         return bufferOutputStream.getBuffer();
      }

      /**
       * @see de.galberex.trace.io.TrioTraceRollingFileBackend.Operation#getBuffer()
       */
      @Override
      public PbBuffer getBuffer()
      {
         return buffer;
      }
   }

   /**
    * Callable that will be executed to write queued trace operations into the files.
    */
   private static class WritingServiceCallable implements Callable<Void>
   {
      /**
       * Active trace streams with their optional titles.
       */
      private HashMap<Integer, String> activeStreams = new HashMap<Integer, String>();

      /**
       * Buffer length used for streams create operations.
       */
      private int activeStreamsCreateLength = 0;

      /**
       * Buffer length used for streams destroy operations.
       */
      private int activeStreamsDestroyLength = 0;

      /**
       * Queue that will be used to read events for asynchronous file writing.
       */
      private LinkedBlockingQueue<Operation> writeQueue;

      /**
       * Name of the product using this library.
       */
      private String productName;

      /**
       * Version of the product using this library.
       */
      private String productVersion;

      /**
       * Directory where traces will be written to.
       */
      private File traceDir;

      /**
       * Prefix for every generated trace file.
       */
      private String filePrefix;

      /**
       * Maximum size of the trace files.
       */
      private int maxFileSize;

      /**
       * Number of files to be recycled.
       */
      private int numFiles;

      /**
       * Number of bytes written in current file.
       */
      private int written = 0;

      /**
       * Constructor.
       *
       * @param productName name of the product using this library.
       * @param productVersion version of the product using this library.
       * @param traceDir directory where traces will be written to.
       * @param filePrefix prefix for every generated trace file.
       * @param maxFileSize maximum size of the trace files.
       * @param numFiles number of files to be recycled.
       * @param writeQueue queue that will be used to read events for asynchronous file writing.
       */
      protected WritingServiceCallable(final String productName, final String productVersion, final File traceDir, final String filePrefix, final int maxFileSize, final int numFiles, final LinkedBlockingQueue<Operation> writeQueue)
      {
         if (productName == null)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("productName"));
         }
         if (productVersion == null)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("productVersion"));
         }
         if (traceDir == null)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("traceDir"));
         }
         if (filePrefix == null)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("filePrefix"));
         }
         if (maxFileSize <= 0)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gt("maxFileSize", maxFileSize, "0", 0));
         }
         if (numFiles <= 0)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gt("numFiles", numFiles, "0", 0));
         }
         // More than MAX_FILE_NUMBER + 1 files cannot be given distinct three-digit names, so this
         // is treated as an invariant rather than an argument error.
         if (numFiles > MAX_FILE_NUMBER)
         {
            throw new AssertionError(PbDeprecatedExceptionStrings.lte("numFiles", numFiles, "MAX_FILE_NUMBER", MAX_FILE_NUMBER));
         }
         if (writeQueue == null)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("writeQueue"));
         }

         this.productName = productName;
         this.productVersion = productVersion;
         this.traceDir = traceDir;
         this.filePrefix = filePrefix;
         this.maxFileSize = maxFileSize;
         this.numFiles = numFiles;
         this.writeQueue = writeQueue;
      }

      /**
       * Checks whether the file reaches or exceeds its maximum allowed size after writing an appending buffer.
       * If there are already more bytes written to the file than maxFileSize we return true;
       *
       * @param appendingBuffer buffer that will be written out.
       * @param optionalOverhead optional overhead that must be reserved in order to reach the maximum file size
       *
       * @return has the file will reach or exceed its maximum allowed size.
       */
      private boolean isFileOverflow(final PbBuffer appendingBuffer, final int optionalOverhead)
      {

         // The subtractions are checked first so that a large overhead or buffer cannot wrap the
         // int and make the comparison falsely pass.
         if (!PbIntegers.isSubOk(maxFileSize, optionalOverhead))
         {
            throw new AssertionError(PbDeprecatedExceptionStrings.intSubOk("maxFileSize", maxFileSize, "optionalOverhead", optionalOverhead));
         }
         if (!PbIntegers.isSubOk(maxFileSize - optionalOverhead, appendingBuffer.length()))
         {
            throw new AssertionError(PbDeprecatedExceptionStrings.intSubOk("maxFileSize - optionalOverhead", maxFileSize - optionalOverhead, "appendingBuffer.length()", appendingBuffer.length()));
         }

         // This is true when written + optionalOverhead + appendingBuffer.length() would exceed
         // maxFileSize. For example, with max 1000, overhead 30 and a buffer of 50, the check is
         // 920 < written, so 921 bytes already written overflows and 920 fits exactly.
         return (maxFileSize - optionalOverhead - appendingBuffer.length()) < written;
      }

      /**
       * Creates a file that is used for the rolling file backend.
       *
       * @param fileNumber file number to use.
       *
       * @return new file that is supposed to be used.
       */
      private File createFile(final int fileNumber)
      {
         if (fileNumber < 0)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.gte("fileNumber", fileNumber, "0", 0));
         }
         if (fileNumber > MAX_FILE_NUMBER)
         {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.lte("fileNumber", fileNumber, "MAX_FILE_NUMBER", MAX_FILE_NUMBER));
         }

         // Names have three zero-padded digits, so prefix "trc" with number 7 gives
         // "trc007.xztrace". This is why numbers are limited to 0..999.
         return new File(traceDir, filePrefix + String.format("%03d", fileNumber) + ".xztrace");
      }

      /**
       * @see java.util.concurrent.Callable#call()
       */
      @Override
      public Void call() throws Exception
      {
         OutputStream out = null;

         int fileNumber = 0;
         File currentFile = createFile(fileNumber);

         // The highest numbered file serves as the predecessor of file 000 when the walk over the
         // existing files starts.
         int maxFileNumber = numFiles - 1;
         File lastFile = createFile(maxFileNumber);

         // Walk over the existing files as long as their timestamps ascend and continue
         // with the file following the most recent one.
         while (currentFile.exists() && (numFiles != 1) && (!lastFile.exists() || (lastFile.lastModified() < currentFile.lastModified())))
         {
            lastFile = currentFile;
            fileNumber = (fileNumber + 1) % numFiles;
            currentFile = createFile(fileNumber);

            if (fileNumber == 0)
            {
               // The walk must stop before wrapping around to file 0. Coming back to 0 would mean
               // every file in the ring is newer than the one before it, which cannot be true of
               // modification times.
               throw new AssertionError(PbDeprecatedExceptionStrings.unequal("fileNumber", fileNumber, "0", 0));
            }
         }

         while (true)
         {
            // This blocks until an event arrives. An interrupt from shutdown ends the loop with an
            // InterruptedException.
            final Operation operation = writeQueue.take();
            final PbBuffer buffer = operation.getBuffer();

            // When the operation would overflow the current file, create a new one.
            if (isFileOverflow(buffer, activeStreamsDestroyLength))
            {
               if (out == null)
               {
                  // If no file is open yet, the operation does not fit even in an empty file with
                  // only the destroy reserve. No header has been written, so this is reported as a
                  // failure rather than opening a file.
                  throw new IOException("Max file size (" + maxFileSize + ") is to small. Cannot write any data.");
               }

               // Close all currently active streams.
               final Iterator<Integer> iterator = activeStreams.keySet().iterator();
               while (iterator.hasNext())
               {
                  final StreamDestroyOperation streamDestroyOperation = new StreamDestroyOperation(iterator.next());
                  final PbBuffer streamDestroyBuffer = streamDestroyOperation.getBuffer();
                  // A destroy event is written for each active stream. activeStreams itself is
                  // left unchanged, so the same streams are recreated at the top of the next file.
                  streamDestroyBuffer.readBytes(0, out, streamDestroyBuffer.length());
                  written += streamDestroyBuffer.length();

                  out.flush();
               }

               // Close old and create a new file.
               out.close();
               out = null;

               // The ring advances, so after numFiles - 1 the next file is 000 again.
               fileNumber = (fileNumber + 1) % numFiles;
               currentFile = createFile(fileNumber);

               // Reset before the new file is opened, because the header and recreated streams are
               // counted from zero.
               written = 0;
            }

            // When there is no trace file open we have to create a new one.
            if (out == null)
            {
               final PbDeprecatedBufferOutputStream bufferOutputStream = new PbDeprecatedBufferOutputStream();
               final TrioEncoder encoder = new TrioEncoder(bufferOutputStream);
               try
               {
                  // Each file gets its own random UUID in the header, so every file in the ring
                  // can be read without the others.
                  encoder.encodeVersion(productName, productVersion, UUID.randomUUID());
                  encoder.encodeTimeNow();
               }
               catch (IOException e)
               {
                  throw new AssertionError(e);
               }

               // FileOutputStream truncates an existing file with this number, which is how the
               // oldest file in the ring gets overwritten.
               out = new BufferedOutputStream(new FileOutputStream(currentFile));
               final PbBuffer headerBuffer = bufferOutputStream.getBuffer();

               // The header check reserves room to recreate every active stream and its title.
               // Those events are written straight after the header without any further check.
               if (isFileOverflow(headerBuffer, activeStreamsCreateLength))
               {
                  throw new IOException("Max file size (" + maxFileSize + ") is to small. Cannot write header.");
               }

               headerBuffer.readBytes(0, out, headerBuffer.length());
               written += headerBuffer.length();

               // Recreate all active streams together with their titles in the new file.
               final Iterator<Map.Entry<Integer, String>> iterator = activeStreams.entrySet().iterator();
               while (iterator.hasNext())
               {
                  final Map.Entry<Integer, String> entry = iterator.next();

                  final StreamCreateOperation streamCreateOperation = new StreamCreateOperation(entry.getKey());
                  final PbBuffer streamCreateBuffer = streamCreateOperation.getBuffer();
                  streamCreateBuffer.readBytes(0, out, streamCreateBuffer.length());
                  written += streamCreateBuffer.length();

                  // A title is only resent when one was recorded by a "trTitle" property on an
                  // active stream.
                  if (entry.getValue() != null)
                  {
                     final StreamSetPropertyOperation streamSetTitleOperation = new StreamSetPropertyOperation(streamCreateOperation.streamId(), "trTitle", entry.getValue());
                     final PbBuffer streamSetTitleBuffer = streamSetTitleOperation.getBuffer();
                     streamSetTitleBuffer.readBytes(0, out, streamSetTitleBuffer.length());
                     written += streamSetTitleBuffer.length();
                  }
               }

               out.flush();
            }

            // Check if the current operation exceeds the file size.
            if (isFileOverflow(buffer, activeStreamsDestroyLength))
            {
               throw new IOException("Max file size (" + maxFileSize + ") is to small. Cannot write any data.");
            }

            // Write the actual operation.
            buffer.readBytes(0, out, buffer.length());
            // The file is flushed after every operation so that what has been written up to a
            // crash or shutdown stays in the file.
            out.flush();

            written += buffer.length();

            // Is it a stream create operation?
            if (operation instanceof StreamCreateOperation)
            {
               final StreamCreateOperation streamCreateOperation = (StreamCreateOperation) operation;

               // A repeated create for an already active stream is still written to the file, but
               // it does not change the reserves again.
               if (!activeStreams.containsKey(streamCreateOperation.streamId()))
               {
                  activeStreams.put(streamCreateOperation.streamId(), null);

                  // The buffer being written is this stream's create event, so its length is
                  // exactly what recreating the stream costs in a new file.
                  final int streamCreateLength = buffer.length();
                  if (!PbIntegers.isAddOk(activeStreamsCreateLength, streamCreateLength))
                  {
                     throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("activeStreamsCreateLength", activeStreamsCreateLength, "streamCreateLength", streamCreateLength));
                  }
                  activeStreamsCreateLength += streamCreateLength;

                  // A destroy event is built only to measure its length, which is reserved for
                  // closing this stream at rollover.
                  final int streamDestroyLength = streamCreateOperation.calcStreamDestroyLength();
                  if (!PbIntegers.isAddOk(activeStreamsDestroyLength, streamDestroyLength))
                  {
                     throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("activeStreamsDestroyLength", activeStreamsDestroyLength, "streamDestroyLength", streamDestroyLength));
                  }
                  activeStreamsDestroyLength += streamDestroyLength;
               }
            }
            else if (operation instanceof StreamDestroyOperation)
            {
               final StreamDestroyOperation streamDestroyOperation = (StreamDestroyOperation) operation;

               // A destroy for a stream that is not active is written to the file, but it leaves
               // the reserves unchanged.
               if (activeStreams.containsKey(streamDestroyOperation.streamId()))
               {
                  final String title = activeStreams.remove(streamDestroyOperation.streamId());
                  if (title != null)
                  {
                     activeStreamsCreateLength -= new StreamSetPropertyOperation(streamDestroyOperation.streamId(), "trTitle", title).getBuffer().length();
                  }

                  final int streamCreateLength = streamDestroyOperation.calcStreamCreateLength();
                  if (!PbIntegers.isSubOk(activeStreamsCreateLength, streamCreateLength))
                  {
                     throw new AssertionError(PbDeprecatedExceptionStrings.intSubOk("activeStreamsCreateLength", activeStreamsCreateLength, "streamCreateLength", streamCreateLength));
                  }
                  activeStreamsCreateLength -= streamCreateLength;

                  // This buffer is the destroy event just written, so its length matches what was
                  // reserved when the stream was created.
                  final int streamDestroyLength = buffer.length();
                  if (!PbIntegers.isSubOk(activeStreamsDestroyLength, streamDestroyLength))
                  {
                     throw new AssertionError(PbDeprecatedExceptionStrings.intSubOk("activeStreamsDestroyLength", activeStreamsDestroyLength, "streamDestroyLength", streamDestroyLength));
                  }
                  activeStreamsDestroyLength -= streamDestroyLength;
               }
            }
            else if (operation instanceof StreamSetPropertyOperation)
            {
               final StreamSetPropertyOperation streamSetPropertyOperation = (StreamSetPropertyOperation) operation;

               // Only the "trTitle" property is remembered, and only for active streams, because
               // it is the one property replayed into each new file.
               if ("trTitle".equals(streamSetPropertyOperation.name()))
               {
                  if (activeStreams.containsKey(streamSetPropertyOperation.streamId()))
                  {
                     final String oldTitle = activeStreams.put(streamSetPropertyOperation.streamId(), streamSetPropertyOperation.value());
                     if (oldTitle != null)
                     {
                        activeStreamsCreateLength -= new StreamSetPropertyOperation(streamSetPropertyOperation.streamId(), "trTitle", oldTitle).getBuffer().length();
                     }

                     // The encoded set-property length is added to the create reserve, because the
                     // title is written again after the header of every new file.
                     final int titleLength = streamSetPropertyOperation.getBuffer().length();
                     if (!PbIntegers.isAddOk(activeStreamsCreateLength, titleLength))
                     {
                        throw new AssertionError(PbDeprecatedExceptionStrings.intAddOk("activeStreamsCreateLength", activeStreamsCreateLength, "titleLength", titleLength));
                     }
                     activeStreamsCreateLength += titleLength;
                  }
               }
            }
         }
      }
   }
}
