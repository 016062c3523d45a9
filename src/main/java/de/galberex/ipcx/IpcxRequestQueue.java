/*
 * Holds requests in a concurrent reference-counted queue limited by a positive maximum size; the
 * no-argument factory passes PbIntPositive.MAX_VALUE as that limit.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class IpcxRequestQueue extends ReferenceCountedObjectConcurrentQueue<IpcxRequest> {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxRequestQueue.class);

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
