package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.rc.PbRcObjectConcurrentQueue;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Concurrent queue of reference-counted requests, bounded by maxSize.
 */
public final class IpcxRequestQueue extends PbRcObjectConcurrentQueue<IpcxRequest> {

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(IpcxModule.INSTANCE, IpcxRequestQueue.class);

	/**
	 * Effectively unbounded: the limit is the largest positive int.
	 */
	public static IpcxRequestQueue newInstance() {
		return new IpcxRequestQueue(PbIntPositive.MAX_VALUE);
	}

	public static IpcxRequestQueue newInstance(PbIntPositive maxSize) {
		return new IpcxRequestQueue(maxSize);
	}

	private IpcxRequestQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}

}
