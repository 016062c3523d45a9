/*
 * Concurrent queue of reference-counted IpcxChannelRequest objects with a size limit, tagged with
 * its own ReferenceCountedObjectSort and created only through the static factories.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class IpcxChannelRequestQueue extends ReferenceCountedObjectConcurrentQueue<IpcxChannelRequest> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelRequestQueue.class);
	
	public static IpcxChannelRequestQueue newInstance() {
		// Without an argument, the queue takes the largest size limit that PbIntPositive allows.
		return new IpcxChannelRequestQueue(PbIntPositive.MAX_VALUE);
	}
	
	public static IpcxChannelRequestQueue newInstance(PbIntPositive maxSize) {
		return new IpcxChannelRequestQueue(maxSize);
	}
	
	private IpcxChannelRequestQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
