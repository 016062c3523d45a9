/*
 * A bounded queue of PbRcPendingOperation objects is kept in an internal PbRcObjectList.Builder
 * and retried in bulk by processAll. add refuses new entries once the configured maximum is
 * reached, and releasing the list also releases the internal builder.
 */
package de.galberex.pb.rc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbModule;

import java.util.Iterator;

public final class PbRcPendingOperationList extends PbRcBaseObject implements
		Iterable<PbRcPendingOperation> {

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
			PbModule.INSTANCE, PbRcPendingOperationList.class);

	public static PbRcPendingOperationList newInstance() {
		// PbIntPositive.MAX_VALUE is used as the limit when the caller gives no bound.
		return new PbRcPendingOperationList(PbIntPositive.MAX_VALUE);
	}

	public static PbRcPendingOperationList newInstance(
			final PbIntPositive maxSize) {
		return new PbRcPendingOperationList(maxSize);
	}

	private final PbIntPositive fixMaxSize;
	private final PbRcObjectList.Builder<PbRcPendingOperation> intList = PbRcObjectList.Builder
			.newInstance();

	private PbRcPendingOperationList(final PbIntPositive maxSize) {
		super(SORT);

		PbArguments.checkNotNull(maxSize, "maxSize");
		fixMaxSize = maxSize;
	}

	public boolean isEmpty() {
		synchronized (isMonitor) {
			checkReleased();
			return intList.isEmpty();
		}
	}

	public int size() {
		synchronized (isMonitor) {
			checkReleased();
			return intList.size();
		}
	}

	public boolean add(final PbRcPendingOperation pendingOperation) {
		synchronized (isMonitor) {
			checkReleased();

			// When the list is full, add returns false and does not store the operation, so the
			// caller still owns it. Example: with maxSize 2 and two entries stored, a third add
			// returns false.
			if (intList.size() == fixMaxSize.intValue()) {
				return false;
			}
			intList.add(pendingOperation);
			return true;
		}
	}

	public void clear() {
		synchronized (isMonitor) {
			checkReleased();
			intList.clear();
		}
	}

	@Override
	public Iterator<PbRcPendingOperation> iterator() {
		synchronized (isMonitor) {
			checkReleased();
			return intList.iterator();
		}
	}

	/**
	 * Operations returning true are removed and cleaned up; failed ones stay for the next call. The
	 * lock and the released check are taken here.
	 */
	public void processAll() {
		synchronized (isMonitor) {
			checkReleased();
			for (final Iterator<PbRcPendingOperation> it = intList.iterator(); it
					.hasNext();) {
				final PbRcPendingOperation pendingOperation = it.next();
				// Iterates in list order and calls process on each operation.
				if (pendingOperation.process()) {
					it.remove();
				}
			}
		}
	}

	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(intList);
	}
}
