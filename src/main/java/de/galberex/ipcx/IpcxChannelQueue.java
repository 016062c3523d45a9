/*
 * Concurrent queue of reference-counted IpcxChannel objects with a size limit, tagged with its own
 * ReferenceCountedObjectSort and created only through the static factories.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class IpcxChannelQueue extends ReferenceCountedObjectConcurrentQueue<IpcxChannel> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelQueue.class);
	
	public static IpcxChannelQueue newInstance() {
		// The factory without arguments uses the largest size limit that PbIntPositive allows.
		return new IpcxChannelQueue(PbIntPositive.MAX_VALUE);
	}
	
	public static IpcxChannelQueue newInstance(PbIntPositive maxSize) {
		return new IpcxChannelQueue(maxSize);
	}
	
	private IpcxChannelQueue(PbIntPositive maxSize) {
		super(SORT, maxSize);
	}
}
