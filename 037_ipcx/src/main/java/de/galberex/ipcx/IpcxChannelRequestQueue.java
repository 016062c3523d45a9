package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.pb.rc.PbRcObjectConcurrentQueue;
import de.galberex.pb.rc.PbRcObjectSort;

/**
 * Concurrent queue of reference-counted channel requests.
 */
public final class IpcxChannelRequestQueue extends PbRcObjectConcurrentQueue<IpcxChannelRequest> {
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelRequestQueue.class);
	
	/**
	 * Without an explicit limit the queue is capped only at the largest positive int.
	 */
	public static IpcxChannelRequestQueue newInstance() {
		return new IpcxChannelRequestQueue(PbIntPositive.MAX_VALUE);
	}
	
	public static IpcxChannelRequestQueue newInstance(PbIntPositive maxSize) {
		return new IpcxChannelRequestQueue(maxSize);
	}
	
	private IpcxChannelRequestQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
