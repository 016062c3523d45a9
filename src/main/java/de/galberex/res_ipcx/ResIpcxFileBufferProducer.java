/*
 * Fills a bounded queue of byte buffers with the content of a resource file, as an exclusive task.
 * The public class is a thin wrapper: each getter takes the monitor, checks release and delegates
 * to the nested Imp, which holds all state. Imp's runImpl does the work. It checks that the name
 * is an existing non-directory file, opens a byte source, reads it in chunks of at most
 * maxBufferSize bytes and offers each chunk to the queue, waiting for space. It then closes the
 * queue normally or with an error, records the total bytes and halts the task.
 */
package de.galberex.res_ipcx;

import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxFileBufferProducer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.pb.jna.io.PbJnaByteSource;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.task.ExclusiveTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Producer for a queue of <code>IpcxBuffer</code> objects filled with the
 * content of a file.
 */
public final class ResIpcxFileBufferProducer
extends    ExclusiveTaskTemplate
implements IpcxFileBufferProducer {

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(ResIpcxModule.INSTANCE,
		                           ResIpcxFileBufferProducer.class);

	// ---------- static ----------
	public static ResIpcxFileBufferProducer newInstance(ResName            name,
	                                                    PbIntUnsigned      maxBufferSize,
	                                                    TraceAnchorFactory anchorFactory) {

		final Imp result = new Imp(name, maxBufferSize, anchorFactory);
		try {
			return new ResIpcxFileBufferProducer(result);
		} finally {
			// The finally drops the reference created on the line above, whether or not the
			// wrapper constructor throws.
			References.cleanup(result);
		}
	}

	// ---------- constructor ----------
	private ResIpcxFileBufferProducer(Imp imp) {
		super(SORT, imp);
	}

	// ---------- interface -> IpcxFileBufferProducer ----------
	public ResName getName() {

		// Same pattern in all three getters: a released producer fails in checkReleased before Imp
		// is touched.
		synchronized (isMonitor) {
			checkReleased();

			return imp().getName();
		}
	}

	public String getFileName() {

		synchronized (isMonitor) {
			checkReleased();

			return imp().getFileName();
		}
	}

	public IpcxBufferQueue getBufferQueue() {

		synchronized (isMonitor) {
			checkReleased();

			return imp().getBufferQueue();
		}
	}

	// ---------- private ----------
   private Imp imp() {
   	return (Imp) imp;
   }

	// ========== nested ==========
	private static final class Imp
	extends    ExclusiveTaskTemplate.Imp
   implements IpcxFileBufferProducer {

		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(ResIpcxModule.INSTANCE, Imp.class);

		/**
		 * Passed to IpcxBufferQueue.newInstance as the buffer count; offerWait in runImpl blocks
		 * while the queue cannot take another buffer.
		 */
		private static final PbIntPositive MAX_BUFFERS =
			PbIntPositive.valueOf(10);

		// ---------- instance ----------
		private final PbJnaSignalable isTaskSignalable;

		private final ResName fixName;
		private final String  fixFileName;

		private final PbIntUnsigned fixMaxBufferSize;

		private final IpcxBufferQueue fixBufferQueue;

		// ---------- constructor ----------
		private Imp(ResName            name,
		            PbIntUnsigned      maxBufferSize,
		            TraceAnchorFactory anchorFactory) {
			super(SORT, ResIpcxFileBufferProducer.class, anchorFactory);

			// Wraps the task's signalable for JNA use; onReleaseImpl releases it.
			this.isTaskSignalable = PbJnaSignalable.create(isTask.asSignalable());
			this.fixBufferQueue   = IpcxBufferQueue.newInstance(MAX_BUFFERS);

			PbArguments.checkNotNull(name, "name");
			// The name needs at least one component, so the ternary below always takes its first
			// branch. For components a, b, c the file name is "c".
			PbArguments.checkGreater(name.getComponents().size(), "name.getComponents().size()",
			                         0, "0");

			this.fixName          = name;
			this.fixFileName      =
				(!fixName.getComponents().isEmpty()) ?
					fixName.getComponents().get(fixName.getComponents().size() - 1)
						    .toString() :
					"";
			// Used unchecked: the intValue call below and the read array in runImpl both depend on
			// it.
			this.fixMaxBufferSize = maxBufferSize;

			isTrs.setProperty("name", fixName);
			isTrs.setProperty("maxBufferSize",
			                  fixMaxBufferSize.intValue());
		}

		// ---------- interface -> IpcxFileBufferProducer ----------
      public ResName getName() {

			synchronized (isMonitor) {
				checkReleased();

				return this.fixName;
			}
		}

		@Override
      public String getFileName() {

			synchronized (isMonitor) {
				checkReleased();

				return this.fixFileName;
			}
		}

		@Override
      public IpcxBufferQueue getBufferQueue() {

			synchronized (isMonitor) {
				checkReleased();

				return this.fixBufferQueue;
			}
		}

		// ---------- ExclusiveTaskTemplate.Imp ----------
		@Override
		protected void onReleaseImpl() {

			// Detaches the task from the queue's can-offer alerts, then frees the signalable made
			// in the constructor.
			fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());
			References.cleanup(isTaskSignalable);
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			// ---------- read file content ----------
			try {

				// Failures throw PbException so the outer catch closes the queue with an error
				// instead of leaving readers waiting.
				if (!JnaResFile.fileExists(fixName)) {
					throw PbException.newInstance("File does not exist.");
				}
				if (JnaResFile.isDirectory(fixName)) {
					throw PbException.newInstance("The name does not refer to " +
					                              "a file but to a directory");
				}

				// ---------- open byte source ----------
				final PbJnaByteSource byteSource =
					JnaResFile.openByteSource(fixName).orElse(null);
				try {

					// openByteSource returned an empty Optional; the finally still runs, which is
					// why it uses the nullable cleanup.
					if (byteSource == null) {
						throw PbException.newInstance("File byte source could not " +
						                              "be opened.");
					}

					// ---------- read buffers ----------
					final byte[] bytes = new byte[fixMaxBufferSize.intValue()];

					// Each pass reads up to bytes.length bytes into the same array.
					while (!byteSource.isByteSourceEnd()) {

						final int read = byteSource.readBytes(bytes);

						// ---------- offer buffer, waiting for queue space ----------
						try {
							// Only the first read bytes form the buffer. If each read fills the
							// array, a 10000-byte file with maxBufferSize 4096 yields buffers of
							// 4096, 4096 and 1808 bytes.
							fixBufferQueue.offerWait(PbBuffer.copyOf(bytes, 0, read));
						} catch (InterruptedException e) {
							// An interrupted wait becomes a PbException, so the queue is closed
							// with an error.
							throw PbException.newInstance("Offering buffer halted.", e);
						}

						// Checked after offering, so bytes from the failing read are already
						// queued when the queue closes with an error.
						if (byteSource.isByteSourceError()) {
							throw PbException.newInstance("Byte source error detected.");
						}
					}
				} finally {
					References.cleanupNullable(byteSource);
				}

				// Reached only after the whole source was read; any PbException skips it and goes
				// to closeWithError.
				fixBufferQueue.close();

			} catch (PbException e) {
				fixBufferQueue.closeWithError(
					PbException.newInstance("Reading resource file failed.", e));
			}

			// Set on both the success and the error path.
			isTrs.setProperty("totalBytes",
			                  fixBufferQueue.totalBytes());

			// The queue is already closed here, on either path, before the task halts.
			haltTask();
		}
	} // Imp
}
