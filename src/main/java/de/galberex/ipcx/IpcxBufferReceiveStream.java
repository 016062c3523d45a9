/*
 * Serves one fixed buffer as a receive stream. All of its bytes are ready at construction, and
 * each receive hands out either the whole remainder or a leading part of it. When the remainder is
 * emptied, the ready alert is unset and the end signal is asserted, so exactly one of the two
 * states holds at any time. Every accessor holds isMonitor and calls checkReleased first. getError
 * always returns empty, and the error signalable methods only check release.
 */
package de.galberex.ipcx;

import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

public final class IpcxBufferReceiveStream
		extends BaseReferenceCountedObject
		implements IpcxReceiveStream {

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxBufferReceiveStream.class);

	public static IpcxBufferReceiveStream newInstance(PbBuffer buffer) {
		return new IpcxBufferReceiveStream(buffer);
	}

	private final TraceStream isTrs = Trace.newStream(IpcxBufferReceiveStream.class);

	/**
	 * Size of the buffer given at construction; it never changes and is the base for
	 * getTotalReceived.
	 */
	private PbLongUnsigned fixTotalSize;
	/**
	 * Remainder not yet received; it is replaced by shorter or empty buffers as data is taken, and
	 * set to null on release.
	 */
	private PbBuffer intBuffer;

	private final Alert extReceiveReadyAlert = Alert.newInstance();
	private final Signal extEndSignal = Signal.newInstance();

	private IpcxBufferReceiveStream(PbBuffer buffer) {
		super(SORT);

		PbArguments.checkNotNull(buffer, "buffer");
		intBuffer = buffer;
		fixTotalSize = PbLongUnsigned.valueOf(intBuffer.size());
		// An empty buffer starts the stream at end and never sets the ready alert.
		if (!intBuffer.isEmpty()) {
			extReceiveReadyAlert.set();
		} else {
			extEndSignal.setAsserted();
		}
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
	public PbOptional<PbLongUnsigned> getTotalSize() {
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.of(fixTotalSize);
		}
	}

	@Override
	public boolean isReceiveReady() {
		synchronized (isMonitor) {
			checkReleased();
			return extReceiveReadyAlert.isSet();
		}
	}

	@Override
	public void addReceiveReadyAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			extReceiveReadyAlert.addAlertable(alertable);
		}
	}

	@Override
	public void removeReceiveReadyAlertable(Alertable alertable) {
		synchronized (isMonitor) {
			checkReleased();
			extReceiveReadyAlert.removeAlertable(alertable);
		}
	}

	@Override
	public int availableBytes() {
		synchronized (isMonitor) {
			checkReleased();
			return intBuffer.size();
		}
	}

	@Override
	public PbBuffer receive() {
		synchronized (isMonitor) {
			checkReleased();
			// Once drained, the empty remainder is returned again with no change to the alert or
			// signal.
			if (intBuffer.isEmpty()) {
				return intBuffer;
			}
			final PbBuffer result = intBuffer;
			// The remainder is swapped for the empty instance before end is asserted and ready is
			// unset, so alertables and signalables see a fully drained stream.
			intBuffer = PbBuffer.getEmptyInstance();
			extEndSignal.setAsserted();
			extReceiveReadyAlert.unset();
			return result;
		}
	}

	@Override
	public PbBuffer receive(int maxBytesCount) {
		synchronized (isMonitor) {
			checkReleased();
			if (intBuffer.isEmpty()) {
				return intBuffer;
			}
			// For example, with 10 bytes left and maxBytesCount 4, bytes 0 to 3 are returned, 6
			// remain, and ready stays set; with exactly 4 left the else branch hands out
			// everything and ends the stream.
			if (intBuffer.size() > maxBytesCount) {
				final PbBuffer result = intBuffer.subBuffer(0, maxBytesCount);
				intBuffer = intBuffer.removeLeading(maxBytesCount);
				return result;
			} else {
				final PbBuffer result = intBuffer;
				intBuffer = PbBuffer.getEmptyInstance();
				extEndSignal.setAsserted();
				extReceiveReadyAlert.unset();
				return result;
			}
		}
	}

	@Override
	public PbLongUnsigned getTotalReceived() {
		synchronized (isMonitor) {
			checkReleased();
			if (intBuffer.isEmpty()) {
				return fixTotalSize;
			} else {
				// Received bytes equal the total minus the remainder; for example, 10 total with 6
				// left gives 4.
				return PbLongUnsigned.valueOf(fixTotalSize.longValue() - intBuffer.size());
			}
		}
	}

	@Override
	public PbOptional<PbException> getError() {
		synchronized (isMonitor) {
			checkReleased();
			return PbOptional.empty();
		}
	}

	@Override
	public void addErrorSignalable(Signalable signalable) {
		// The signalable is not stored, since no error is ever reported.
		synchronized (isMonitor) {
			checkReleased();
		}
	}

	@Override
	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
		}
	}

	@Override
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return extEndSignal.isAsserted();
		}
	}

	@Override
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extEndSignal.addSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			extEndSignal.removeSignalable(signalable);
		}
	}

	/**
	 * Cleans up the trace stream and drops the remaining buffer.
	 */
	protected void onRelease() {
		References.cleanup(isTrs);
		intBuffer = null;
	}

}
