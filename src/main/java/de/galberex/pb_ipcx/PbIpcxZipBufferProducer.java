/*
 * Builds a ZIP archive from a list of file receive streams and produces it as a sequence of
 * buffers in a bounded queue. The public class delegates to Imp, an asynchronous task whose
 * runImpl is re-entered each time a stream or the queue signals readiness. Each input stream
 * becomes one ZIP entry through a ZipEntryCoroutine. That coroutine deflates received data into a
 * shared buffer output stream and offers chunks of at least MIN_BUFFER_SIZE bytes to the queue.
 * When the stream list is exhausted, the ZIP stream is closed, the trailing bytes are queued, and
 * the queue is closed, or closed with an error on failure.
 */
package de.galberex.pb_ipcx;

import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxFileBufferProducer;
import de.galberex.ipcx.IpcxFileReceiveStream;
import de.galberex.ipcx.IpcxFileReceiveStreamList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbBufferOutputStream;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbException;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PbIpcxZipBufferProducer extends AsyncHaltTaskTemplate
		implements IpcxFileBufferProducer {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			PbIpcxModule.INSTANCE, PbIpcxZipBufferProducer.class);

	public static PbIpcxZipBufferProducer newInstance(String fileName,
			IpcxFileReceiveStreamList streamList,
			TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(fileName, streamList, anchorFactory);

		// The finally releases the local reference to imp whether or not construction throws. From
		// then on the wrapper passed to super is the only holder reached through this method.
		try {
			return new PbIpcxZipBufferProducer(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private PbIpcxZipBufferProducer(Imp imp) {
		super(SORT, imp);
	}

	@Override
	public String getFileName() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getFileName();
		}
	}

	@Override
	public IpcxBufferQueue getBufferQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getBufferQueue();
		}
	}

	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp
			implements IpcxFileBufferProducer {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				PbIpcxModule.INSTANCE, Imp.class);

		/**
		 * A chunk is cut once 1024 bytes of compressed output have gathered. Smaller output stays
		 * buffered until more arrives or the entry ends.
		 */
		private static final int MIN_BUFFER_SIZE = 1 << 10;
		private static final PbIntPositive MAX_BUFFERS = PbIntPositive
				.valueOf(10);

		private final String fixFileName;
		private final IpcxFileReceiveStreamList.Builder fixStreamList;
		private final IpcxBufferQueue fixBufferQueue;

		private final PbBufferOutputStream intZipBufferOutputStream;
		private final ZipOutputStream intZipStream;
		private ZipEntryCoroutine intZipEntryCoroutine;
		private boolean intZipStreamClosed;
		private PbBuffer intZipLastBuffer;

		private Imp(String fileName, IpcxFileReceiveStreamList streamList,
				TraceAnchorFactory anchorFactory) {
			super(SORT, PbIpcxZipBufferProducer.class, anchorFactory);

			fixBufferQueue = IpcxBufferQueue.newInstance(MAX_BUFFERS);
			intZipBufferOutputStream = PbBufferOutputStream.newInstance();
			intZipStream = new ZipOutputStream(intZipBufferOutputStream);

			PbArguments.checkNotNull(fileName, "fileName");
			PbArguments.checkNotNull(streamList, "streamList");

			fixFileName = fileName;
			// Streams are taken from the front of this builder one at a time, so its emptiness
			// marks the end of the archive.
			fixStreamList = streamList.newBuilder();
		}

		@Override
		public String getFileName() {
			synchronized (isMonitor) {
				checkReleased();
				return fixFileName;
			}
		}

		@Override
		public IpcxBufferQueue getBufferQueue() {
			synchronized (isMonitor) {
				checkReleased();
				return fixBufferQueue;
			}
		}

		@Override
		protected void startImpl() {
			runImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// Deregisters the task from the queue, in case release happens while a full queue has
			// left it waiting.
			fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
			References.cleanup(fixStreamList);
		}

		@Override
		@SuppressWarnings("null")
		protected void runImpl() {
			final String trsMethod = "runImpl";

			try {
				// When halting, the running entry is halted too. If it has not yet finished,
				// runImpl returns and runs again later; only after it is done is the halt
				// exception thrown.
				if (extHalt) {
					if (intZipEntryCoroutine != null) {
						intZipEntryCoroutine.setHalt2();
						if (!intZipEntryCoroutine.process()) {
							return;
						}
						intZipEntryCoroutine = null;
					}
					throw PbHaltException.newInstance();
				}

				// Example with two streams: the first pass creates the coroutine for stream 0. The
				// next pass drives it, and once it completes, creates the coroutine for stream 1.
				// The loop ends only when the list is empty and no coroutine is left. A false from
				// process means the entry is waiting for input or queue space, so runImpl returns.
				do {
					if (intZipEntryCoroutine != null) {
						if (intZipEntryCoroutine.process()) {
							intZipEntryCoroutine.getResult();
							intZipEntryCoroutine = null;
						} else {
							return;
						}
					}

					if (!fixStreamList.isEmpty()) {
						final IpcxFileReceiveStream stream = fixStreamList
								.removeAndGet(0);

						try {
							// The coroutine retains the stream itself, so the reference taken from
							// the list is released right away.
							intZipEntryCoroutine = new ZipEntryCoroutine(stream);
						} finally {
							References.cleanup(stream);
						}
					}
				} while (intZipEntryCoroutine != null);

				// This flag keeps the ZIP stream from being closed a second time when runImpl
				// returns early on a full queue and is later re-entered.
				if (!intZipStreamClosed) {
					try {
						intZipStream.close();
					} catch (IOException e) {
						throw PbException.newInstance(
								"Closing ZIP stream failed.", e);
					}

					intZipStreamClosed = true;
				}

				// Closing the ZIP stream writes its trailing data into the output stream, and that
				// data becomes the last buffer.
				if (!intZipBufferOutputStream.isEmpty()) {
					intZipLastBuffer = intZipBufferOutputStream.toBuffer();
					intZipBufferOutputStream.clear();
				}

				// The last buffer is held across re-entries until the queue accepts it. The
				// alertable wakes the task when the queue can take an offer again.
				if (intZipLastBuffer != null) {
					if (intZipLastBuffer.isEmpty()
							|| fixBufferQueue.offer(intZipLastBuffer)) {
						intZipLastBuffer = null;
					} else {
						fixBufferQueue
								.addCanOfferAlertable(isTask.asAlertable());
						return;
					}
				}

				fixBufferQueue.close();
			} catch (PbException e) {
				fixBufferQueue.closeWithError(PbException.newInstance(
						"Creating ZIP file failed.", e));
			}

			// Both the success path and the error path reach this point. The task halts once the
			// queue is closed.
			isTrs.setProperty("totalBytes", fixBufferQueue.totalBytes());
			haltTask();
		}

		private final class ZipEntryCoroutine extends Coroutine<PbVoid> {

			private final IpcxFileReceiveStream fixStream;

			/**
			 * intInitialized makes the entry setup run only on the first call to processImpl.
			 * intZipBuffer holds a chunk that the queue refused, so the next call retries it
			 * before reading more input.
			 */
			private boolean intInitialized;
			private PbBuffer intZipBuffer;

			@SuppressWarnings("synthetic-access")
			public ZipEntryCoroutine(IpcxFileReceiveStream stream) {
				PbArguments.checkNotNull(stream, "stream");

				fixStream = References.retain(stream);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void processImpl() {
				if (!intInitialized) {
					// The end signalable re-runs the task when the stream ends, even if no more
					// data arrives.
					fixStream.addEndSignalable(isTask.asSignalable());

					try {
						intZipStream.putNextEntry(new ZipEntry(fixStream
								.getFileName()));
					} catch (IOException e) {
						setException(PbException.newInstance(
								"Creating new ZIP entry failed.", e));
						return;
					}

					intInitialized = true;
				}

				if (extHalt2) {
					setHaltException();
					return;
				}

				// The inner loop deflates received data until the stream ends or at least
				// MIN_BUFFER_SIZE bytes are buffered. An empty receive means no data is available
				// yet, so the coroutine registers for readiness and yields. A chunk of zero bytes,
				// for instance at stream end, is dropped rather than offered.
				while (true) {
					if (intZipBuffer == null) {
						while (true) {
							if (fixStream.isEnd()) {
								break;
							} else {
								final PbBuffer buffer = fixStream.receive();

								if (buffer.isEmpty()) {
									fixStream
											.addReceiveReadyAlertable(isTask
													.asAlertable());
									return;
								} else {
									try {
										buffer.read(intZipStream);
									} catch (IOException e) {
										setException(PbException
												.newInstance(
														"Writing to ZIP output stream failed.",
														e));
										return;
									}
								}
							}

							if (intZipBufferOutputStream.size() >= MIN_BUFFER_SIZE) {
								break;
							}
						}

						intZipBuffer = intZipBufferOutputStream.toBuffer();
						intZipBufferOutputStream.clear();
					}

					if (intZipBuffer != null) {
						if (intZipBuffer.isEmpty()
								|| fixBufferQueue.offer(intZipBuffer)) {
							intZipBuffer = null;
						} else {
							fixBufferQueue
									.addCanOfferAlertable(isTask.asAlertable());
							return;
						}
					}

					// After a full chunk is queued, reading goes on until the stream reports its
					// end.
					if (fixStream.isEnd()) {
						break;
					}
				}

				try {
					// Closing the entry can write more compressed bytes into the shared output
					// stream. Those bytes go out with a later entry's chunks or with the final
					// flush in runImpl.
					intZipStream.closeEntry();
				} catch (IOException e) {
					setException(PbException.newInstance(
							"Closing ZIP entry failed.", e));
					return;
				}

				// The stream's error is checked only after the entry is closed, so the ZIP stream
				// stays consistent. The failure still ends the entry with an exception.
				final PbOptional<PbException> error = fixStream.getError();

				if (error.isPresent()) {
					setException(error.get());
					return;
				}

				setResult(PbVoid.getInstance());
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected boolean releaseImpl() {
				// Removes every registration this coroutine may have made, so a released coroutine
				// no longer wakes the task.
				fixStream.removeEndSignalable(isTask.asSignalable());
				fixStream.removeReceiveReadyAlertable(isTask.asAlertable());
				fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
				References.cleanup(fixStream);
				return true;
			}

		}

	}

}
