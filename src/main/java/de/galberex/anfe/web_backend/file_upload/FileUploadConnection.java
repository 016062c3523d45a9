/*
 * Exposes the first file part of a multipart upload request as a bounded byte stream. A consumer
 * drains it by polling or by waiting on signals and alerts. FileUploadConnection is a
 * reference-counted facade: each method takes its monitor, rejects use after release and forwards
 * to Imp, and releasing it halts Imp. Imp schedules a task that parses the request with the
 * commons-fileupload streaming API, skips form fields, publishes the file name and copies decoded
 * bytes into a fixed-size buffer. Consumers take bytes out with receive, which frees space so the
 * task can read on, while progress, end, error and finish states are shared through signals and
 * alerts guarded by Imp's monitor.
 */
package de.galberex.anfe.web_backend.file_upload;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbAbortedIOException;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerConnection;
import de.galberex.web_server.WebServerConnectionInputStream;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.UploadContext;

/**
 * The upload starts as soon as an instance is built, because Imp.newInstance schedules the parsing
 * task before the constructor here returns.
 */
public final class FileUploadConnection
	extends
		BaseReferenceCountedObject
	implements
		FileUploadConnectionBase
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, FileUploadConnection.class );

	/**
	 * Builds a connection with no trace anchor; the three factories all end in the private
	 * constructor.
	 */
	public static FileUploadConnection newInstance( final WebServerConnection connection, final FileUploadConnectionOptions options )
	{
		return newInstance( connection, options, PbOptional.<TraceAnchorFactory>empty() );
	}

	public static FileUploadConnection newInstance( final WebServerConnection connection, final FileUploadConnectionOptions options, final TraceAnchorFactory anchorFactory )
	{
		return newInstance( connection, options, PbOptional.of( anchorFactory ) );
	}

	public static FileUploadConnection newInstance( final WebServerConnection connection, final FileUploadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory )
	{
		return new FileUploadConnection( connection, options, anchorFactory );
	}

	/**
	 * Snapshots a part's headers for tracing. String.format with %s turns a null field name,
	 * content type or file name into the text null, so the store is never given a null value.
	 */
	private static PbStore storeStreamingItem( final FileItemStream streamingItem )
	{
		PbArguments.checkNotNull( streamingItem, "streamingItem" );

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue( "fieldName", String.format( "%s", streamingItem.getFieldName() ) );
		storeBuilder.setValue( "contentType", String.format( "%s", streamingItem.getContentType() ) );
		storeBuilder.setValueBool( "formField", Boolean.valueOf( streamingItem.isFormField() ) );
		storeBuilder.setValue( "name", String.format( "%s", streamingItem.getName() ) );

		return storeBuilder.build();
	}

	private FileUploadConnection( final WebServerConnection connection, final FileUploadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory )
	{
		super( SORT );
		this.imp = Imp.newInstance( connection, options, anchorFactory );
	}

	@Override
	public void completeAnchor( final TraceAnchorFactory anchorFactory )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.completeAnchor( anchorFactory );
		}
	}

	public FileUploadConnectionOptions getOptions()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.getOptions();
		}
	}

	/**
	 * Empty until the task has found the file part; check isFileNameReady or wait on its signal
	 * first.
	 */
	@Override
	public PbOptional<String> getFileName()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.getFileName();
		}
	}

	@Override
	public boolean isFileNameReady()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.isFileNameReady();
		}
	}

	@Override
	public void addFileNameReadySignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addFileNameReadySignalable( signalable );
		}
	}

	@Override
	public void removeFileNameReadySignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeFileNameReadySignalable( signalable );
		}
	}

	/**
	 * Empty until the progress listener has seen a content length that PbLongUnsigned accepts.
	 */
	@Override
	public PbOptional<PbLongUnsigned> getTotalBytes()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.getTotalBytes();
		}
	}

	@Override
	public void addTotalBytesAvailableSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addTotalBytesAvailableSignalable( signalable );
		}
	}

	@Override
	public void removeTotalBytesAvailableSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeTotalBytesAvailableSignalable( signalable );
		}
	}

	@Override
	public PbLongUnsigned getUploadedBytes()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.getUploadedBytes();
		}
	}

	/**
	 * True while at least one byte is buffered and not yet received.
	 */
	@Override
	public boolean isReceiveReady()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.isReceiveReady();
		}
	}

	@Override
	public void addReceiveReadyAlertable( final Alertable alertable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addReceiveReadyAlertable( alertable );
		}
	}

	@Override
	public void removeReceiveReadyAlertable( final Alertable alertable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeReceiveReadyAlertable( alertable );
		}
	}

	@Override
	public boolean isReceiveFinished()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.isReceiveFinished();
		}
	}

	@Override
	public void addReceiveFinishedSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addReceiveFinishedSignalable( signalable );
		}
	}

	@Override
	public void removeReceiveFinishedSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeReceiveFinishedSignalable( signalable );
		}
	}

	@Override
	public int available()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.available();
		}
	}

	@Override
	public PbBuffer receive()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.receive();
		}
	}

	@Override
	public PbBuffer receive( final int maxBytesCount )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.receive( maxBytesCount );
		}
	}

	/**
	 * True once the task has closed its streams, released the connection and halted, on success,
	 * error or halt alike.
	 */
	@Override
	public boolean isEnd()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.isEnd();
		}
	}

	@Override
	public void addEndSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addEndSignalable( signalable );
		}
	}

	@Override
	public void removeEndSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeEndSignalable( signalable );
		}
	}

	@Override
	public boolean isError()
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			return this.imp.isError();
		}
	}

	@Override
	public void addErrorSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.addErrorSignalable( signalable );
		}
	}

	@Override
	public void removeErrorSignalable( final Signalable signalable )
	{
		synchronized ( this.isMonitor )
		{
			this.checkReleased();

			this.imp.removeErrorSignalable( signalable );
		}
	}

	/**
	 * Runs when the last reference goes: asks the task to stop, then drops this facade's reference
	 * to imp. Imp.halt fails if the halt signal is already raised, and nothing else in this code
	 * calls it.
	 */
	@Override
	protected void onRelease()
	{
		this.imp.halt();
		References.cleanup( this.imp );
	}

	private final Imp imp;

	/**
	 * Owns the worker task and all transfer state. Consumer-visible fields are guarded by
	 * isMonitor. The task drops that lock while it waits for buffer space and while it reads from
	 * the decode stream, so consumers are not blocked by slow input.
	 */
	static final class Imp
		extends
			BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE, Imp.class );

		/**
		 * The task is scheduled only after the constructor has finished, so it never sees a
		 * half-built instance.
		 */
		public static Imp newInstance( final WebServerConnection connection, final FileUploadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory )
		{
			final Imp instance = new Imp( connection, options, anchorFactory );
			instance.start();
			return instance;
		}

		private Imp( final WebServerConnection connection, final FileUploadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory )
		{
			super( SORT );

			PbArguments.checkNotNull( connection, "connection" );
			PbArguments.checkNotNull( options, "options" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			// An anchor given at creation is completed here; a later one can still be added
			// through completeAnchor.
			if ( anchorFactory.isPresent() )
				anchorFactory.get().createAndComplete( this.isTrs );

			// The retained reference is given back in TaskFunc.onEnd, not in onRelease, so the
			// connection is held until the task ends.
			this.fixConnection = References.retain( connection );
			this.fixConnection.completeAnchor( this.isTrs.parentAnchorFactory() );

			// The stream is tied to extHaltSignal; the read loop treats PbAbortedIOException from
			// it as expected only once halt was raised.
			this.fixConnectionInputStream = WebServerConnectionInputStream.newInstance( this.fixConnection, this.extHaltSignal );
			this.fixOptions = options;
			// Fixed capacity from the options; it bounds both what a consumer can take at once and
			// how much the task reads per call.
			this.intReceiveBuffer = new byte[options.getBufferSize().intValue()];
		}

		public void completeAnchor( final TraceAnchorFactory anchorFactory )
		{
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				anchorFactory.createAndComplete( this.isTrs );
			}
		}

		public FileUploadConnectionOptions getOptions()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.fixOptions;
			}
		}

		public PbOptional<String> getFileName()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extFileName;
			}
		}

		public boolean isFileNameReady()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extFileNameReadySignal.isAsserted();
			}
		}

		public void addFileNameReadySignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extFileNameReadySignal.addSignalable( signalable );
			}
		}

		public void removeFileNameReadySignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extFileNameReadySignal.removeSignalable( signalable );
			}
		}

		public PbOptional<PbLongUnsigned> getTotalBytes()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extTotalBytes;
			}
		}

		public void addTotalBytesAvailableSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extTotalBytesAvailableSignal.addSignalable( signalable );
			}
		}

		public void removeTotalBytesAvailableSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extTotalBytesAvailableSignal.removeSignalable( signalable );
			}
		}

		public PbLongUnsigned getUploadedBytes()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extUploadedBytes;
			}
		}

		public boolean isReceiveReady()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extReceiveReadyAlert.isSet();
			}
		}

		public void addReceiveReadyAlertable( final Alertable alertable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extReceiveReadyAlert.addAlertable( alertable );
			}
		}

		public void removeReceiveReadyAlertable( final Alertable alertable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extReceiveReadyAlert.removeAlertable( alertable );
			}
		}

		public boolean isReceiveFinished()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extReceiveFinishedSignal.isAsserted();
			}
		}

		public void addReceiveFinishedSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extReceiveFinishedSignal.addSignalable( signalable );
			}
		}

		public void removeReceiveFinishedSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extReceiveFinishedSignal.removeSignalable( signalable );
			}
		}

		/**
		 * Bytes buffered and not yet taken; this can be non-zero after end or error, since
		 * buffered data stays until received.
		 */
		public int available()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.intReceiveBufferOffset;
			}
		}

		/**
		 * Drains the whole buffer in one copy. If the task has already finished, emptying the
		 * buffer raises the receive-finished signal, so consumers see finished only after the last
		 * byte is taken. On an empty buffer it returns an empty copy and still marks space free.
		 */
		public PbBuffer receive()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				final PbBuffer result = PbBuffer.copyOf( this.intReceiveBuffer, 0, this.intReceiveBufferOffset );
				this.intReceiveBufferOffset = 0;
				this.extReceiveReadyAlert.unset();
				// Wakes the task if it was waiting for buffer space.
				this.intFreeBufferSpaceAlert.set();

				if ( this.intReceiveFinished )
					this.extReceiveFinishedSignal.setAsserted();

				return result;
			}
		}

		/**
		 * Takes at most maxBytesCount bytes from the front and moves the rest down. Example: with
		 * 5 bytes buffered, receive(3) returns bytes 0 to 2, leaves 2 bytes, copies old bytes 3
		 * and 4 to positions 0 and 1, and keeps receive-ready set.
		 */
		public PbBuffer receive( final int maxBytesCount )
		{
			PbArguments.checkGreaterOrEqual( maxBytesCount, "maxBytesCount", 0, "0" );

			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				// Zero returns at once, leaving the alerts and the finished signal untouched.
				if ( maxBytesCount == 0 )
					return PbBuffer.getEmptyInstance();

				final int count = Math.min( this.intReceiveBufferOffset, maxBytesCount );

				final PbBuffer result = PbBuffer.copyOf( this.intReceiveBuffer, 0, count );
				this.intReceiveBufferOffset -= count;
				// Even a partial take opens space, so the task can read again.
				this.intFreeBufferSpaceAlert.set();
				System.arraycopy( this.intReceiveBuffer, count, this.intReceiveBuffer, 0, this.intReceiveBufferOffset );

				// Only an empty buffer clears receive-ready and can complete the finished state.
				if ( this.intReceiveBufferOffset == 0 )
				{
					this.extReceiveReadyAlert.unset();

					if ( this.intReceiveFinished )
						this.extReceiveFinishedSignal.setAsserted();
				}

				return result;
			}
		}

		public boolean isEnd()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extEndSignal.addSignalable( signalable );
			}
		}

		public void removeEndSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extEndSignal.removeSignalable( signalable );
			}
		}

		public boolean isError()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				return this.extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extErrorSignal.addSignalable( signalable );
			}
		}

		public void removeErrorSignalable( final Signalable signalable )
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				this.extErrorSignal.removeSignalable( signalable );
			}
		}

		/**
		 * Requests a stop and must be called at most once, or the assertion fails. The task
		 * notices the signal at its next halt check. The same signal was given to the connection
		 * input stream and, once the file part is open, has intFreeBufferSpaceAlert added to it,
		 * so a blocked wait or read can return.
		 */
		public void halt()
		{
			synchronized ( this.isMonitor )
			{
				this.checkReleased();

				PbAsserts.assertFalse( this.extHaltSignal.isAsserted(), "extHaltSignal.isAsserted()" );
				this.extHaltSignal.setAsserted();
				this.isTrs.append( this.getClass(), "halt", "Initiate Halt..." );
			}
		}

		/**
		 * Releases only the trace stream; the connection and both input streams are closed by the
		 * task in onEnd.
		 */
		@Override
		protected void onRelease()
		{
			synchronized ( this.isMonitor )
			{
				this.isTrs.append( this.getClass(), "onRelease", "Release" );
				References.cleanup( this.isTrs );
			}
		}

		private void start()
		{
			this.isTask.setClosure( this );
			this.isTask.schedule();
		}

		private final TraceStream isTrs = Trace.newStream( FileUploadConnection.class );
		private final Task isTask = Task.newExclusiveInstance( new TaskFunc() );

		private final WebServerConnection fixConnection;
		private final FileUploadConnectionOptions fixOptions;
		/**
		 * Bytes 0 to intReceiveBufferOffset minus one hold data the consumer has not yet taken;
		 * the offset stays between 0 and the buffer length.
		 */
		private final byte[] intReceiveBuffer;

		private int intReceiveBufferOffset;
		/**
		 * Counts every byte read from the file part, for the final trace line.
		 */
		private int intTotalReceived;
		/**
		 * Set at end of the file stream or on error. The receive-finished signal needs this flag
		 * and an empty buffer, whichever comes last.
		 */
		private boolean intReceiveFinished;

		private final WebServerConnectionInputStream fixConnectionInputStream;

		/**
		 * Assigned only after a file part was opened; while null, onEnd has no decode stream to
		 * close.
		 */
		private InputStream intDecodeStream = null;

		/**
		 * Set while the buffer has room. The task waits on it before each read and unsets it when
		 * the buffer becomes full.
		 */
		private final Alert intFreeBufferSpaceAlert = Alert.newInstance();

		private PbOptional<String> extFileName = PbOptional.empty();
		/**
		 * Set once, from the first acceptable content length the progress listener reports.
		 */
		private PbOptional<PbLongUnsigned> extTotalBytes = PbOptional.empty();
		/**
		 * Last bytesRead value from the progress listener; it is not derived from
		 * intTotalReceived.
		 */
		private PbLongUnsigned extUploadedBytes = PbLongUnsigned.valueOf( 0 );

		private final Signal extFileNameReadySignal = Signal.newInstance();
		private final Signal extTotalBytesAvailableSignal = Signal.newInstance();
		private final Signal extReceiveFinishedSignal = Signal.newInstance();
		/**
		 * An alert rather than a signal because it toggles: set after each chunk arrives, unset
		 * when the buffer is drained.
		 */
		private final Alert extReceiveReadyAlert = Alert.newInstance();
		private final Signal extHaltSignal = Signal.newInstance();
		private final Signal extErrorSignal = Signal.newInstance();
		/**
		 * Raised in onEnd after the streams are closed and the connection released; every return
		 * path of run goes through onEnd.
		 */
		private final Signal extEndSignal = Signal.newInstance();

		/**
		 * Worker body: sets up the parser, finds the first file part, then copies data into the
		 * shared buffer until end of stream, halt or failure.
		 */
		private final class TaskFunc
			implements
				Task.TaskFunction
		{
			@SuppressWarnings( "boxing" )
			@Override
			public void run( final Task task )
			{
				/* Check if haling. */
				synchronized ( Imp.this.isMonitor )
				{
					// A halt raised before the task ran skips parsing entirely.
					if ( Imp.this.extHaltSignal.isAsserted() )
					{
						this.onEnd();
						return;
					}
				}

				/* Create FileUpload and initialize progress listener. */
				final FileUpload fileUpload = new FileUpload();
				// Limits from the options. Exceeding one makes the parser fail either while items
				// are iterated or while the file stream is read, and both paths end in onError.
				fileUpload.setFileSizeMax( Imp.this.fixOptions.getMaxFileSize().longValue() );
				fileUpload.setSizeMax( Imp.this.fixOptions.getMaxUploadSize().longValue() );
				fileUpload.setProgressListener( new ProgressListener()
				{
					@Override
					public void update( final long bytesRead, final long contentLength, final int item )
					{
						synchronized ( Imp.this.isMonitor )
						{
							// Values that PbLongUnsigned.isOk rejects are skipped, and the total
							// is published only the first time an acceptable one arrives.
							if ( !Imp.this.extTotalBytes.isPresent() && PbLongUnsigned.isOk( contentLength ) )
							{
								Imp.this.extTotalBytes = PbOptional.of( PbLongUnsigned.valueOf( contentLength ) );
								Imp.this.extTotalBytesAvailableSignal.setAsserted();
							}

							if ( PbLongUnsigned.isOk( bytesRead ) )
							{
								Imp.this.extUploadedBytes = PbLongUnsigned.valueOf( bytesRead );
							}
						}
					}
				} );

				/* Now parse the stream. */
				InputStream decodeStream = null;
				FileItemStream streamingItem;
				// Stays empty if the file part carries no name.
				PbOptional<String> fileName = PbOptional.empty();

				try
				{
					// Adapts the web server connection to the parser's request interface; the
					// parser reads the body through fixConnectionInputStream.
					final FileItemIterator itemIterator = fileUpload.getItemIterator( new UploadContext()
					{
						@Override
						public String getCharacterEncoding()
						{
							// Null when the request names no encoding.
							return Imp.this.fixConnection.getRequestCharacterEncoding().orElse( null );
						}

						/**
						 * The content length of the request, as returned by the containers getContentLength method. Note that the container may choose to return a long, in which case the method returns Integer.MAX_INT, for
						 * requests larger than this. For such cases, the UploadContext.contentLength() method was introduced.
						 *
						 * @deprecated Use UploadContext.contentLength() instead.
						 */
						@Deprecated
						@SuppressWarnings( { "boxing", "deprecation" } )
						@Override
						public int getContentLength()
						{
							// The cast truncates lengths above Integer.MAX_VALUE. -1 tells the
							// parser that the request length is unknown.
							if ( !Imp.this.fixConnection.getRequestContentLength().isPresent() )
								return -1;
							return ( int ) Imp.this.fixConnection.getRequestContentLength().get().longValue();
						}

						@Override
						public String getContentType()
						{
							// Null when the request has no content type.
							return Imp.this.fixConnection.getRequestContentType().orElse( null );
						}

						@Override
						public InputStream getInputStream() throws IOException
						{
							// Returns the same halt-aware stream on each call; onEnd closes it.
							return Imp.this.fixConnectionInputStream;
						}

						@SuppressWarnings( "boxing" )
						@Override
						public long contentLength()
						{
							// -1 tells the parser that the request length is unknown.
							if ( !Imp.this.fixConnection.getRequestContentLength().isPresent() )
								return -1;
							return Imp.this.fixConnection.getRequestContentLength().get().longValue();
						}
					} );

					/* Find first file entry. */
					while ( itemIterator.hasNext() )
					{
						// Parts before the file are only traced; their contents are never read.
						streamingItem = itemIterator.next();
						final PbStore itemStore = storeStreamingItem( streamingItem );

						synchronized ( Imp.this.isMonitor )
						{
							// Traced under the monitor because the trace stream is also used by
							// consumer-side calls.
							Imp.this.isTrs.appendBuffer( this.getClass(), "run", "Item parsed.", itemStore, false );
						}

						/* Get out here when we are at the payload that finally requires our attention. */
						if ( !streamingItem.isFormField() )
						{
							/* Name of external file if specified. */
							fileName = PbOptional.ofNullable( streamingItem.getName() );

							/* This is the best moment to open the input stream. */
							try
							{
								// Opened before break, while this item is still current; advancing
								// the iterator would leave its stream unusable.
								decodeStream = streamingItem.openStream();
							}
							catch ( final FileUploadBase.FileUploadIOException e )
							{
								// Unwraps the parser's own exception so it reaches the
								// FileUploadException catch below unchanged.
								throw ( org.apache.commons.fileupload.FileUploadException ) e.getCause();
							}
							catch ( final IOException e )
							{
								throw new FileUploadBase.IOFileUploadException( "Processing of " + FileUploadBase.MULTIPART_FORM_DATA + " request failed. " + e.getMessage(), e );
							}
							// Only the first file part is used; later parts are never read.
							break;
						}
					}
				}
				catch ( final org.apache.commons.fileupload.FileUploadException | IOException e )
				{
					synchronized ( Imp.this.isMonitor )
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendBuffer( this.getClass(), "run", "File upload failed.", e, false );
						this.onError();
					}
					return;
				}

				/* File item present? */
				synchronized ( Imp.this.isMonitor )
				{
					// A request with only form fields, or with no parts at all, ends as an error.
					if ( decodeStream == null )
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append( this.getClass(), "run", "No File upload found." );
						this.onError();
						return;
					}

					/* Make actual decode stream known to release (halt) function. */
					Imp.this.intDecodeStream = decodeStream;

					/* Transmit file name. */
					Imp.this.extFileName = fileName;
					// Published before any data is buffered, so file-name listeners fire ahead of
					// receive-ready.
					Imp.this.extFileNameReadySignal.setAsserted();

					/* Prime buffer space alert. */
					Imp.this.intFreeBufferSpaceAlert.set();

					/* Unblock waiting of buffer alert in case of haling */
					Imp.this.extHaltSignal.addAlert( Imp.this.intFreeBufferSpaceAlert );
				}

				/* Receive actual data. */
				int res = 0;
				// Reads go into this local array outside the monitor and are copied in afterwards,
				// so consumers can receive while the task blocks in read.
				byte[] receiveBuffer = new byte[Imp.this.intReceiveBuffer.length];

				// Ends when the decode stream reports end of input with -1; a zero-byte read just
				// loops.
				while ( res != -1 )
				{
					/* Wait until we have buffer space for receiption. */
					try
					{
						// Blocks while the buffer is full; a receive call or a halt wakes it.
						Imp.this.intFreeBufferSpaceAlert.waitSet();
					}
					catch ( final InterruptedException e )
					{
						synchronized ( Imp.this.isMonitor )
						{
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendBuffer( this.getClass(), "run", "Interrupted.", e, false );
							this.onError();
						}
						return;
					}

					final int remaining;

					/* Check if haling. */
					synchronized ( Imp.this.isMonitor )
					{
						if ( Imp.this.extHaltSignal.isAsserted() )
						{
							this.onEnd();
							return;
						}

						/* Reevaluate amount of buffer space as we are inside lock. */
						PbIntegers.assertSubOk( Imp.this.intReceiveBuffer.length, "intReceiveBuffer.length", Imp.this.intReceiveBufferOffset, "intReceiveBufferOffset" );
						// Example: a 16-byte buffer holding 10 bytes gives remaining 6, so at most
						// 6 bytes are read. The assertion below holds because the free-space alert
						// is unset as soon as the buffer fills.
						remaining = Imp.this.intReceiveBuffer.length - Imp.this.intReceiveBufferOffset;
						PbAsserts.assertGreater( remaining, "remaining", 0, "0" );
					}

					try
					{
						res = Imp.this.intDecodeStream.read( receiveBuffer, 0, remaining );
					}
					catch ( final PbAbortedIOException e )
					{
						// Expected only after halt, yet still recorded as an error, so
						// extErrorSignal is raised for a halted upload.
						PbAsserts.assertTrue( Imp.this.extHaltSignal.isAsserted(), "extHaltSignal.isAsserted()" );
						synchronized ( Imp.this.isMonitor )
						{
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendBuffer( this.getClass(), "run", "Aborted.", e, false );
							this.onError();
						}
						return;
					}
					catch ( final IOException e )
					{
						synchronized ( Imp.this.isMonitor )
						{
							Imp.this.isTrs.setNotable();
							Imp.this.isTrs.appendFmtBuffer( this.getClass(), "run", "Reading failed: %s", e, false, e.getMessage() );
							this.onError();
						}
						return;
					}

					// Only positive counts change shared state; -1 leaves the loop after this
					// pass.
					if ( res > 0 )
					{
						/* Amount of data received. */
						synchronized ( Imp.this.isMonitor )
						{
							PbAsserts.assertLessOrEqual( res, "res", remaining, "remaining" );

							/* Receive into buffer */
							System.arraycopy( receiveBuffer, 0, Imp.this.intReceiveBuffer, Imp.this.intReceiveBufferOffset, res );
							Imp.this.isTrs.appendFmt( this.getClass(), "run", "Bytes read: %d", res );

							/* Update offsets and notify. */
							PbIntegers.assertAddOk( Imp.this.intReceiveBufferOffset, "intReceiveBufferOffset", res, "res" );
							// When the offset reaches the buffer length, the free-space alert is
							// unset just below, so the next wait blocks until the consumer
							// receives.
							Imp.this.intReceiveBufferOffset += res;
							PbLongs.assertAddOk( Imp.this.intTotalReceived, "intTotalReceived", res, "res" );
							Imp.this.intTotalReceived += res;

							/* The buffer is maybe full now. */
							if ( Imp.this.intReceiveBufferOffset == Imp.this.intReceiveBuffer.length )
								Imp.this.intFreeBufferSpaceAlert.unset();

							/* A least 1 byte available now. */
							Imp.this.extReceiveReadyAlert.set();
						}
					}
				}

				/* Finished with receiving input data. */
				synchronized ( Imp.this.isMonitor )
				{
					Imp.this.isTrs.appendFmt( this.getClass(), "run", "Total bytes read: %d", Imp.this.intTotalReceived );
					Imp.this.intReceiveFinished = true;
					// If the consumer has already drained everything, finished is raised here;
					// otherwise the receive call that empties the buffer raises it.
					if ( Imp.this.intReceiveBufferOffset == 0 )
						Imp.this.extReceiveFinishedSignal.setAsserted();

					this.onEnd();
				}
			}

			/**
			 * Called with the monitor held. Bytes still buffered stay receivable after an error,
			 * so finished is delayed until the buffer is empty, as on a normal end.
			 */
			private void onError()
			{
				Imp.this.extErrorSignal.setAsserted();
				Imp.this.intReceiveFinished = true;
				if ( Imp.this.intReceiveBufferOffset == 0 )
					Imp.this.extReceiveFinishedSignal.setAsserted();

				this.onEnd();
			}

			/**
			 * Called with the monitor held on every exit from run. Close failures are traced, not
			 * propagated, so the connection is still released and the end signal still raised.
			 */
			private void onEnd()
			{
				if ( Imp.this.intDecodeStream != null )
				{
					try
					{
						Imp.this.intDecodeStream.close();
					}
					catch ( final IOException e )
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendBuffer( this.getClass(), "onEnd", "Could not close decode input stream.", e, false );
					}
				}

				if ( Imp.this.fixConnectionInputStream != null )
				{
					try
					{
						Imp.this.fixConnectionInputStream.close();
					}
					catch ( final IOException e )
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendBuffer( this.getClass(), "onEnd", "Could not close webserver connection input stream.", e, false );
					}
				}

				// Balances References.retain in the Imp constructor.
				References.cleanup( Imp.this.fixConnection );

				Imp.this.extEndSignal.setAsserted();

				Imp.this.isTrs.append( this.getClass(), "onEnd", "Task halt." );
				// Halts the task last, after all state is published.
				Imp.this.isTask.halt();
			}
		}
	}
}
