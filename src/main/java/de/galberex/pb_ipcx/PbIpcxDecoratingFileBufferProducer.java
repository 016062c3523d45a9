/*
 * Wraps another buffer producer and attaches a fixed file name to it, making it usable as a file
 * buffer producer. The object is reference counted: it retains the delegate for its whole
 * lifetime. Queue requests are forwarded to the delegate under the monitor, and each request first
 * checks that the object is not yet released. The trace stream records the file name and anchors
 * the delegate's trace beneath its own.
 */
package de.galberex.pb_ipcx;

import de.galberex.ipcx.IpcxBufferProducer;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxFileBufferProducer;
import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class PbIpcxDecoratingFileBufferProducer extends BaseReferenceCountedObject implements
		IpcxFileBufferProducer {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			PbIpcxModule.INSTANCE, PbIpcxDecoratingFileBufferProducer.class);

	public static PbIpcxDecoratingFileBufferProducer newInstance(
			String fileName, IpcxBufferProducer delegate,
			TraceAnchorFactory anchorFactory) {
		return new PbIpcxDecoratingFileBufferProducer(fileName, delegate,
				anchorFactory);
	}

	/**
	 * This trace stream is anchored in the constructor and may be anchored again through
	 * completeAnchor. It is cleaned up in onRelease.
	 */
	private final TraceStream isTrs = Trace
			.newStream(PbIpcxDecoratingFileBufferProducer.class);

	private final String fixFileName;
	private final IpcxBufferProducer fixDelegate;

	private PbIpcxDecoratingFileBufferProducer(String fileName,
			IpcxBufferProducer delegate, TraceAnchorFactory anchorFactory) {
		super(SORT);

		PbArguments.checkNotNull(fileName, "fileName");
		PbArguments.checkNotNull(delegate, "delegate");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		anchorFactory.createAndComplete(isTrs);

		fixFileName = fileName;
		// The retained reference is owned by this object and is given back in onRelease.
		fixDelegate = References.retain(delegate);

		isTrs.setProperty("fileName", fileName);
		// Anchors the delegate under this producer's trace stream, so the delegate's trace nests
		// beneath the entry that carries the file name.
		fixDelegate.completeAnchor(isTrs.parentAnchorFactory());
	}

	@Override
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (isMonitor) {
			checkReleased();
			anchorFactory.createAndComplete(isTrs);
		}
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
			return fixDelegate.getBufferQueue();
		}
	}

	/**
	 * Runs at the end of the reference count. Every getter calls checkReleased before it touches
	 * these fields.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(isTrs);
		References.cleanup(fixDelegate);
	}

}
