/*
 * Bundles a channel and a request queue in a reference-counted holder. The constructor rejects
 * nulls and retains one reference to each, and onRelease drops both again. Each getter takes the
 * monitor and checks that the context has not been released. The plain getters hand out the held
 * reference without retaining it. The get-prefixed getters retain a new reference, which the
 * caller then owns.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

public final class IpcxInvocationDomainInvokeContext extends BaseReferenceCountedObject {
	// SORT

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	    IpcxModule.INSTANCE, IpcxInvocationDomainInvokeContext.class);

	// newInstance

	public static IpcxInvocationDomainInvokeContext newInstance(
	    IpcxChannel channel, IpcxChannelRequestQueue requestQueue) {
		return new IpcxInvocationDomainInvokeContext(channel, requestQueue);
	}

	// constructor fields

	private final IpcxChannel channel;
	private final IpcxChannelRequestQueue requestQueue;

	// constructor

	private IpcxInvocationDomainInvokeContext(
	    IpcxChannel channel, IpcxChannelRequestQueue requestQueue) {
		super(SORT);

		PbArguments.checkNotNull(channel, "channel");
		PbArguments.checkNotNull(requestQueue, "requestQueue");

		// Each retain here is balanced by a cleanup in onRelease; changing one side without the
		// other unbalances the reference counts.
		this.channel = References.retain(channel);
		this.requestQueue = References.retain(requestQueue);
	}

	// getters

	public IpcxChannel channel() {
		synchronized (isMonitor) {
			checkReleased();
			// Not retained, so the caller does not own this reference and must not release it.
			return channel;
		}
	}

	public IpcxChannel getChannel() {
		synchronized (isMonitor) {
			checkReleased();
			// Retained, so the caller owns this reference and must release it.
			return References.retain(channel);
		}
	}

	public IpcxChannelRequestQueue requestQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return requestQueue;
		}
	}

	public IpcxChannelRequestQueue getRequestQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return References.retain(requestQueue);
		}
	}

	// PbRcBaseObject

	@Override
	protected void onRelease() {
		References.cleanup(channel);
		References.cleanup(requestQueue);
	}
}
