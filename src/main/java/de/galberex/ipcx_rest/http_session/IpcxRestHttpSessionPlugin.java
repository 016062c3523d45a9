/*
 * Web server session plugin that owns one active-channels store, created together with the plugin
 * and released in onRelease. Callers can borrow the store or take a retained reference to it that
 * they must release themselves.
 */
package de.galberex.ipcx_rest.http_session;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerSessionPlugin;

public final class IpcxRestHttpSessionPlugin extends BaseReferenceCountedObject implements WebServerSessionPlugin {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
			IpcxRestHttpSessionPlugin.class);

	// CONSTRUCTOR
	public static IpcxRestHttpSessionPlugin newInstance() {
		return new IpcxRestHttpSessionPlugin();
	}

	// ACTIVE CHANNELS
	public IpcxRestHttpSessionActiveChannels activeChannels() {
		// Returns the store without retaining it, so the reference is usable only while the plugin
		// itself is alive.
		synchronized (isMonitor) {
			checkReleased();
			return fixActiveChannels;
		}
	}

	public IpcxRestHttpSessionActiveChannels getActiveChannels() {
		synchronized (isMonitor) {
			checkReleased();
			// The caller gets its own retained reference and must release it.
			return References.retain(fixActiveChannels);
		}
	}

	// IMPLEMENTATION
	private IpcxRestHttpSessionPlugin() {
		super(SORT);
	}

	private final TraceStream isTrs = Trace.newStream(getClass());
	/**
	 * This field is declared after isTrs because its initializer reads isTrs's anchor factory, and
	 * field initializers run in textual order.
	 */
	private final IpcxRestHttpSessionActiveChannels fixActiveChannels = IpcxRestHttpSessionActiveChannels
			.newInstance(isTrs.parentAnchorFactory());

	@Override
	protected void onRelease() {
		References.cleanup(isTrs);
		// Releases the plugin's own reference to the store; callers still holding a retained
		// reference keep theirs.
		References.cleanup(fixActiveChannels);
	}
}
