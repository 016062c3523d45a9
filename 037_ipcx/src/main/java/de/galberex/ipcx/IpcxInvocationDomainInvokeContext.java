package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;

/**
 * Holds one retained reference each to a channel and a request queue, both released when this
 * context is released.
 */
public final class IpcxInvocationDomainInvokeContext extends PbRcBaseObject {
	// SORT

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(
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

		// Arguments are checked before retaining, so a null argument throws without leaving a
		// reference to clean up.
		this.channel = PbRcReferences.retain(channel);
		this.requestQueue = PbRcReferences.retain(requestQueue);
	}

	// getters

	public IpcxChannel channel() {
		synchronized (isMonitor) {
			checkReleased();
			return channel;
		}
	}

	/**
	 * Unlike channel(), the caller owns the returned reference and must release it.
	 */
	public IpcxChannel getChannel() {
		synchronized (isMonitor) {
			checkReleased();
			return PbRcReferences.retain(channel);
		}
	}

	public IpcxChannelRequestQueue requestQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return requestQueue;
		}
	}

	/**
	 * Unlike requestQueue(), the caller owns the returned reference and must release it.
	 */
	public IpcxChannelRequestQueue getRequestQueue() {
		synchronized (isMonitor) {
			checkReleased();
			return PbRcReferences.retain(requestQueue);
		}
	}

	// PbRcBaseObject

	@Override
	protected void onRelease() {
		PbRcReferences.cleanup(channel);
		PbRcReferences.cleanup(requestQueue);
	}
}
