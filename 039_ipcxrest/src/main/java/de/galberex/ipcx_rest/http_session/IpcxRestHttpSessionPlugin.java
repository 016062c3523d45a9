package de.galberex.ipcx_rest.http_session;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;
import de.galberex.web_server.WebServerSessionPlugin;

public final class IpcxRestHttpSessionPlugin extends PbRcBaseObject implements WebServerSessionPlugin {
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(IpcxRestModule.INSTANCE,
			IpcxRestHttpSessionPlugin.class);

	// CONSTRUCTOR
	public static IpcxRestHttpSessionPlugin newInstance() {
		return new IpcxRestHttpSessionPlugin();
	}

	// ACTIVE CHANNELS
	public IpcxRestHttpSessionActiveChannels activeChannels() {
		synchronized (isMonitor) {
			checkReleased();
			return fixActiveChannels;
		}
	}

	/**
	 * Retains before returning, so the caller owns one reference and must release it.
	 */
	public IpcxRestHttpSessionActiveChannels getActiveChannels() {
		synchronized (isMonitor) {
			checkReleased();
			return PbRcReferences.retain(fixActiveChannels);
		}
	}

	// IMPLEMENTATION
	private IpcxRestHttpSessionPlugin() {
		super(SORT);
	}

	private final TraceStream isTrs = Trace.newStream(getClass());
	/**
	 * Created with the plugin and released only in onRelease, so it lives exactly as long as the
	 * plugin.
	 */
	private final IpcxRestHttpSessionActiveChannels fixActiveChannels = IpcxRestHttpSessionActiveChannels
			.newInstance(isTrs.parentAnchorFactory());

	@Override
	protected void onRelease() {
		// The trace stream is released before the active channels built from its anchor factory.
		PbRcReferences.cleanup(isTrs);
		PbRcReferences.cleanup(fixActiveChannels);
	}
}
